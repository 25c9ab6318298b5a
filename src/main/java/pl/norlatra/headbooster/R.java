package pl.norlatra.headbooster;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_coffee = 0x7f0700a8;
        public static int ic_dialog = 0x7f0700a9;
        public static int ic_eq = 0x7f0700aa;
        public static int ic_launcher_fg_empty = 0x7f0700ad;
        public static int ic_splash = 0x7f0700b6;
        public static int ic_stat_boost = 0x7f0700b7;
        public static int ic_volume = 0x7f0700b8;

        private drawable() {}
    }

    public static final class id {
        public static int adContainer = 0x7f080047;
        public static int appTitle = 0x7f080054;
        public static int bandContainer = 0x7f08005d;
        public static int bandLabel = 0x7f08005e;
        public static int bandSlider = 0x7f08005f;
        public static int bandValue = 0x7f080060;
        public static int coffeeButton = 0x7f080088;
        public static int dialogButton = 0x7f0800b0;
        public static int eqButton = 0x7f0800cf;
        public static int eqSwitch = 0x7f0800d0;
        public static int gainText = 0x7f0800e6;
        public static int knob = 0x7f08010b;
        public static int languageButton = 0x7f08010d;
        public static int preset100 = 0x7f08018b;
        public static int preset150 = 0x7f08018c;
        public static int presetGroup = 0x7f08018d;
        public static int presetMax = 0x7f08018e;
        public static int presetOff = 0x7f08018f;
        public static int presetRow = 0x7f080190;
        public static int titleAccent = 0x7f080202;
        public static int toolsRow = 0x7f080206;
        public static int volumeRow = 0x7f080224;
        public static int volumeSlider = 0x7f080225;
        public static int warningCard = 0x7f080226;
        public static int waveBackground = 0x7f080227;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int row_eq_band = 0x7f0b006d;
        public static int sheet_equalizer = 0x7f0b0071;

        private layout() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f001d;
        public static int boost_label = 0x7f0f0026;
        public static int boost_unsupported = 0x7f0f0027;
        public static int dialog_mode = 0x7f0f004c;
        public static int eq_enable = 0x7f0f004d;
        public static int eq_unsupported = 0x7f0f004e;
        public static int equalizer = 0x7f0f004f;
        public static int gain_active = 0x7f0f0058;
        public static int gain_inactive = 0x7f0f0059;
        public static int language = 0x7f0f005d;
        public static int notification_channel_name = 0x7f0f00c5;
        public static int notification_stop = 0x7f0f00c6;
        public static int notification_text = 0x7f0f00c7;
        public static int notification_text_eq = 0x7f0f00c8;
        public static int notification_title = 0x7f0f00c9;
        public static int preset_max = 0x7f0f00da;
        public static int preset_off = 0x7f0f00db;
        public static int support_me = 0x7f0f00ea;
        public static int volume_label = 0x7f0f00eb;
        public static int warning_banner = 0x7f0f00ec;
        public static int warning_message = 0x7f0f00ed;
        public static int warning_ok = 0x7f0f00ee;
        public static int warning_title = 0x7f0f00ef;

        private string() {}
    }

    public static final class color {
        public static int boost_safe = 0x7f050024;
        public static int boost_warn = 0x7f050025;
        public static int boost_danger = 0x7f050023;
        public static int knob_track = 0x7f050076;
        public static int knob_tick = 0x7f050075;
        public static int ic_launcher_background = 0x7f050074;

        private color() {}
    }

    public static final class style {
        public static int Theme_HeadBooster = 0x7f10022b;

        private style() {}
    }

    public static final class xml {
        public static int locales_config = 0x7f120002;

        private xml() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0003;
        public static int ic_launcher_bg = 0x7f0d0001;
        public static int ic_launcher_fg = 0x7f0d0002;

        private mipmap() {}
    }
}
