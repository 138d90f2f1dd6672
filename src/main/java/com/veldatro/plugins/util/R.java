package com.veldatro.plugins.util;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static int provider_paths = 0x7f160009;
    }

    public static final class string {
        private string() {}

        public static int rg_iap_verification_dialog_msg = 0x7f130213;
        public static int rg_iap_verification_dialog_title = 0x7f130214;
        public static int rg_retry = 0x7f130228;
        public static int build_piracy_popup_msg = 0x7f130071;
        public static int app_settings_popup_title = 0x7f130050;
        public static int education_popup_title = 0x7f1300c2;
        public static int rg_app_settings = 0x7f130210;
        public static int rg_not_now = 0x7f130226;
        public static int rg_proceed = 0x7f130227;
    }

    public static final class style {
        private style() {}

        public static int RGPluginsTheme_Transparent = 0x7f14019f;
        public static int Theme_AppCompat_Dialog = 0x7f140120;
    }

    public static final class layout {
        private layout() {}

        public static int obb_downloader_dialog = 0x7f0e0040;
    }

    public static final class id {
        private id() {}

        public static int downloadConsentView = 0x7f0b0090;
        public static int quitButton = 0x7f0b0150;
        public static int startButton = 0x7f0b01b0;
    }
}
