package ru.cytanex.android.merchant.portal;

public final class R {
    private R() {}

    public static final class drawable {
        public static int launch_background=0x7f08008b;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher=0x7f0d0000;
        public static int ic_launcher_background=0x7f0d0001;
        public static int ic_launcher_foreground=0x7f0d0002;
        public static int ic_launcher_monochrome=0x7f0d0003;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name=0x7f10001c;

        private string() {}
    }

    public static final class style {
        public static int LaunchTheme=0x7f110115;
        public static int NormalTheme=0x7f110129;

        private style() {}
    }
}
