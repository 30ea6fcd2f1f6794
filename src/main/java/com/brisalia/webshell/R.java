package com.brisalia.webshell;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001c;
        public static int activity_settings = 0x7f0b001d;
    }

    public static final class id {
        private id() {}
        public static int root = 0x7f080151;
        public static int urlInput = 0x7f0801c0;
        public static int btnOpenSettings = 0x7f080058;
        public static int btnReset = 0x7f080059;
        public static int btnSave = 0x7f08005b;
        public static int progress = 0x7f080145;
        public static int webView = 0x7f0801c9;
        public static int btnRetry = 0x7f08005a;
        public static int errorPanel = 0x7f0800a0;
        public static int errorText = 0x7f0800a1;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0f001c;
        public static int settings_title = 0x7f0f00ae;
        public static int settings_hint = 0x7f0f00ab;
        public static int settings_save = 0x7f0f00ad;
        public static int settings_reset = 0x7f0f00ac;
        public static int menu_settings = 0x7f0f0061;
        public static int menu_reload = 0x7f0f0060;
        public static int load_error = 0x7f0f0039;
        public static int open_settings = 0x7f0f00a1;
        public static int open_link_failed = 0x7f0f00a0;
        public static int choose_file = 0x7f0f002e;
        public static int file_chooser_unavailable = 0x7f0f0035;
    }

    public static final class color {
        private color() {}
        public static int ink = 0x7f050060;
        public static int input_bg = 0x7f050061;
        public static int accent = 0x7f050019;
        public static int text_primary = 0x7f050308;
        public static int text_muted = 0x7f050307;
        public static int panel = 0x7f0502f2;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_full = 0x7f070090;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_background = 0x7f0d0001;
        public static int ic_launcher_foreground = 0x7f0d0002;
        public static int ic_launcher_round = 0x7f0d0003;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f120000;
        public static int network_security_config = 0x7f120001;
    }

    public static final class style {
        private style() {}
        public static int Theme_BrisaLiaWebShell = 0x7f10020b;
    }
}
