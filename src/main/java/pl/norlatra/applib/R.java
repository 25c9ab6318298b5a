package pl.norlatra.applib;

public final class R {
    private R() {}

    public static final class color {
        public static int badge_bg = 2131034145;
        public static int bg = 2131034146;
        public static int brand = 2131034150;
        public static int neon_cyan = 2131034885;
        public static int neon_lime = 2131034886;
        public static int neon_orange = 2131034887;
        public static int neon_pink = 2131034888;
        public static int neon_purple = 2131034889;
        public static int neon_yellow = 2131034890;
        public static int surface = 2131034907;
        public static int surface_stroke = 2131034908;
        public static int text_primary = 2131034915;
        public static int text_secondary = 2131034916;
        public static int warning_bg = 2131034919;
        public static int warning_fg = 2131034920;

        private color() {}
    }

    public static final class drawable {
        public static int ic_close = 2131165351;
        public static int ic_coffee = 2131165352;
        public static int ic_language = 2131165356;
        public static int ic_warning = 2131165369;

        private drawable() {}
    }

    public static final class layout {
        public static int activity_support = 2131427357;
        public static int view_compatibility_card = 2131427443;
        public static int view_house_ad = 2131427444;

        private layout() {}
    }

    public static final class id {
        public static int compatClose = 2131230858;
        public static int compatItems = 2131230859;
        public static int compatTitle = 2131230860;
        public static int crossPromoCard = 2131230873;
        public static int crossPromoDivider = 2131230874;
        public static int crossPromoIcon = 2131230875;
        public static int crossPromoName = 2131230876;
        public static int crossPromoTagline = 2131230877;
        public static int crossPromoTitle = 2131230878;
        public static int houseAdBadge = 2131230967;
        public static int houseAdCta = 2131230968;
        public static int houseAdText = 2131230969;
        public static int supportAlready = 2131231195;
        public static int supportAppName = 2131231196;
        public static int supportCountdown = 2131231197;
        public static int supportDonate = 2131231198;
        public static int supportIcon = 2131231199;
        public static int supportMessage = 2131231200;

        private id() {}
    }

    public static final class style {
        private style() {}

        public static int CyberSlider = 2131755298;
        public static int PresetButton = 2131755333;
        public static int ShapeCut = 2131755413;
        public static int ShapeCutSmall = 2131755414;
        public static int Theme_Norlatra = 2131755643;
    }

    public static final class string {
        public static int ad_badge = 2131689499;
        public static int applib_crosspromo_title = 2131689503;
        public static int applib_dismiss = 2131689504;
        public static int applib_support_already = 2131689505;
        public static int applib_support_button = 2131689506;
        public static int applib_support_countdown = 2131689507;
        public static int applib_support_message = 2131689508;
        public static int applib_unsupported_title = 2131689509;

        private string() {}
    }
}
