package ru.weldavel.ebs_sdk_client;

public final class R {
    private R() {}
    public static final class color {
        private color() {}

        public static int black = 0x7f060023;
        public static int purple_200 = 0x7f06025c;
        public static int purple_500 = 0x7f06025d;
        public static int purple_700 = 0x7f06025e;
        public static int teal_200 = 0x7f06026c;
        public static int teal_700 = 0x7f06026d;
        public static int white = 0x7f060273;
    }
    public static final class style {
        private style() {}

        public static int Ebs_Transparent = 0x7f110113;
    }
}
