package com.torrolia.vplay;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 2131099681;
        public static int vplay_background = 2131099745;
        public static int vplay_divider = 2131099746;
        public static int vplay_error = 2131099747;
        public static int vplay_panel = 2131099748;
        public static int vplay_primary = 2131099749;
        public static int vplay_secondary = 2131099750;
        public static int vplay_text_secondary = 2131099751;
        public static int white = 2131099752;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2131230894;
        public static int ic_launcher_foreground = 2131230895;
        public static int ic_launcher_legacy = 2131230896;
        public static int input_background = 2131230897;
        public static int tv_banner = 2131230914;
    }

    public static final class id {
        private id() {}

        public static int buttonBackActivation = 2131361858;
        public static int buttonChangeList = 2131361859;
        public static int buttonCheck = 2131361860;
        public static int buttonClearLocal = 2131361861;
        public static int buttonSaveApi = 2131361863;
        public static int buttonUseM3u = 2131361864;
        public static int buttonUseXtream = 2131361865;
        public static int channelList = 2131361868;
        public static int channelTitle = 2131361869;
        public static int editApiUrl = 2131361882;
        public static int editM3uUrl = 2131361883;
        public static int editXtreamHost = 2131361884;
        public static int editXtreamPass = 2131361885;
        public static int editXtreamUser = 2131361886;
        public static int groupList = 2131361950;
        public static int imageActivationQr = 2131361959;
        public static int logoImage = 2131361968;
        public static int logoSmall = 2131361969;
        public static int mainRoot = 2131361970;
        public static int playerView = 2131361984;
        public static int progress = 2131361986;
        public static int progressActivation = 2131361987;
        public static int setupRoot = 2131362009;
        public static int splashImage = 2131362017;
        public static int textAdminVersion = 2131362041;
        public static int textAppName = 2131362042;
        public static int textCatalogMode = 2131362043;
        public static int textDeviceCode = 2131362044;
        public static int textDeviceModel = 2131362045;
        public static int textQrHint = 2131362046;
        public static int textSplashMessage = 2131362049;
        public static int textStatus = 2131362050;
        public static int textSupport = 2131362051;
        public static int textTagline = 2131362052;
        public static int textVersion = 2131362053;
    }

    public static final class layout {
        private layout() {}

        public static int activity_admin_local = 2131558428;
        public static int activity_main = 2131558429;
        public static int activity_player = 2131558430;
        public static int activity_setup = 2131558431;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131755036;
    }

    public static final class style {
        private style() {}

        public static int Theme_Vplay = 2131820842;
    }
}
