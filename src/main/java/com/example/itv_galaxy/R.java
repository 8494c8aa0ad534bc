package com.example.itv_galaxy;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int banner = 2131230842;
        public static int ic_launcher_background = 2131230945;
        public static int ic_launcher_foreground = 2131230946;
        public static int lband1 = 2131230955;
        public static int lband5 = 2131230956;
        public static int myindia = 2131231015;
        public static int videowall = 2131231033;
        public static int watermark = 2131231034;

        private drawable() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131558428;
        public static int dialog_login = 2131558445;
        public static int ticker_player_view = 2131558528;
        public static int tickers = 2131558529;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int ticker11 = 2131820544;

        private raw() {
        }
    }

    public static final class font {
        public static int noto_nastaliq_urdu = 2131296256;

        private font() {
        }
    }

    public static final class string {
        public static int app_name = 2131886108;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_ITV_GALAXY = 2131952204;

        private style() {
        }
    }

    public static final class id {
        public static int btnLogin = 2131361881;
        public static int et_password = 2131361952;
        public static int et_username = 2131361953;
        public static int main_layout = 2131362065;
        public static int tickerPlayerView = 2131362277;
        public static int ticker_container = 2131362278;
        public static int video_container = 2131362300;

        private id() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int purple_200 = 2131100414;
        public static int purple_500 = 2131100415;
        public static int purple_700 = 2131100416;
        public static int teal_200 = 2131100429;
        public static int teal_700 = 2131100430;
        public static int white = 2131100433;

        private color() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int file_paths = 2132082690;

        private xml() {
        }
    }
}
