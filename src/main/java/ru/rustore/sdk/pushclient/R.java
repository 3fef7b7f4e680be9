package ru.rustore.sdk.pushclient;

public final class R {
    private R() {}

    public static final class drawable {
        public static int vkpns_default_notification_icon=0x7f0800bb;

        private drawable() {}
    }

    public static final class string {
        public static int push_client_common_cancel=0x7f1000b5;
        public static int push_client_common_close=0x7f1000b6;
        public static int push_client_common_not_now=0x7f1000b7;
        public static int push_client_common_ok=0x7f1000b8;
        public static int push_client_default_open_error=0x7f1000b9;
        public static int ru_store_push_client_background_work_unavailable_button=0x7f1000ba;
        public static int ru_store_push_client_background_work_unavailable_text=0x7f1000bb;
        public static int ru_store_push_client_background_work_unavailable_title=0x7f1000bc;
        public static int ru_store_push_client_not_installed_button=0x7f1000bd;
        public static int ru_store_push_client_not_installed_text=0x7f1000be;
        public static int ru_store_push_client_not_installed_title=0x7f1000bf;
        public static int ru_store_push_client_outdated_button=0x7f1000c0;
        public static int ru_store_push_client_outdated_text=0x7f1000c1;
        public static int ru_store_push_client_outdated_title=0x7f1000c2;
        public static int ru_store_push_client_unknown_feature_text=0x7f1000c3;
        public static int ru_store_push_client_unknown_feature_title=0x7f1000c4;
        public static int ru_store_push_client_user_unauthorized_button=0x7f1000c5;
        public static int ru_store_push_client_user_unauthorized_text=0x7f1000c6;
        public static int ru_store_push_client_user_unauthorized_title=0x7f1000c7;
        public static int vkpns_default_notification_channel_name=0x7f1000cd;

        private string() {}
    }
}
