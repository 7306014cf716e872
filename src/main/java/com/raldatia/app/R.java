package com.raldatia.app;

public final class R {
    private R() { }

    public static final class drawable {
        public static int ic_close = 0x7f06005e;
        public static int ic_launcher_foreground = 0x7f06005f;
        public static int ic_monitor_start = 0x7f060060;
        public static int ic_monitor_stop = 0x7f060061;
        public static int ic_play_triangle = 0x7f060062;
        public static int ic_settings = 0x7f060063;

        private drawable() { }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_round = 0x7f0b0001;

        private mipmap() { }
    }

    public static final class color {
        public static int launcher_background = 0x7f040032;

        private color() { }
    }

    public static final class style {
        public static int AppTheme = 0x7f0d0005;

        private style() { }
    }

    public static final class string {
        public static int payment_email = 0x7f0c001c;

        private string() { }
    }

    public static final class xml {
        public static int network_security_config = 0x7f0f0000;

        private xml() { }
    }
}
