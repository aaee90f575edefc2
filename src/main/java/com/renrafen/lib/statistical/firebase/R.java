package com.renrafen.lib.statistical.firebase;

public final class R {
    public static final class attr {
        public static final int adSize = 2130968610;
        public static final int adSizes = 2130968611;
        public static final int adUnitId = 2130968612;
        public static final int buttonSize = 2130968659;
        public static final int circleCrop = 2130968673;
        public static final int colorScheme = 2130968690;
        public static final int imageAspectRatio = 2130968791;
        public static final int imageAspectRatioAdjust = 2130968792;
        public static final int scopeUris = 2130968974;
    }

    public static final class color {
        public static final int black = 2131099687;
        public static final int black_10 = 2131099688;
        public static final int black_20 = 2131099691;
        public static final int black_60 = 2131099699;
        public static final int black_80 = 2131099702;
        public static final int common_google_signin_btn_text_dark = 2131099750;
        public static final int common_google_signin_btn_text_dark_default = 2131099751;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099752;
        public static final int common_google_signin_btn_text_dark_focused = 2131099753;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099754;
        public static final int common_google_signin_btn_text_light = 2131099755;
        public static final int common_google_signin_btn_text_light_default = 2131099756;
        public static final int common_google_signin_btn_text_light_disabled = 2131099757;
        public static final int common_google_signin_btn_text_light_focused = 2131099758;
        public static final int common_google_signin_btn_text_light_pressed = 2131099759;
        public static final int common_google_signin_btn_tint = 2131099760;
        public static final int green = 2131099793;
        public static final int transparent = 2131099864;
        public static final int white = 2131099877;
        public static final int white_100 = 2131099879;
        public static final int white_50 = 2131099883;
    }

    public static final class drawable {
        public static final int bg_privacy_dialog = 2131230821;
        public static final int bg_privacy_dialog_btn = 2131230822;
        public static final int bg_privacy_dialog_btn_selector = 2131230823;
        public static final int bg_privacy_dialog_btn_unselect = 2131230824;
        public static final int bg_privacy_dialog_scrollview = 2131230825;
        public static final int common_full_open_on_phone = 2131230872;
        public static final int common_google_signin_btn_icon_dark = 2131230873;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230874;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230875;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230876;
        public static final int common_google_signin_btn_icon_disabled = 2131230877;
        public static final int common_google_signin_btn_icon_light = 2131230878;
        public static final int common_google_signin_btn_icon_light_focused = 2131230879;
        public static final int common_google_signin_btn_icon_light_normal = 2131230880;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230881;
        public static final int common_google_signin_btn_text_dark = 2131230882;
        public static final int common_google_signin_btn_text_dark_focused = 2131230883;
        public static final int common_google_signin_btn_text_dark_normal = 2131230884;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230885;
        public static final int common_google_signin_btn_text_disabled = 2131230886;
        public static final int common_google_signin_btn_text_light = 2131230887;
        public static final int common_google_signin_btn_text_light_focused = 2131230888;
        public static final int common_google_signin_btn_text_light_normal = 2131230889;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230890;
        public static final int googleg_disabled_color_18 = 2131230923;
        public static final int googleg_standard_color_18 = 2131230924;
    }

    public static final class id {
        public static final int adjust_height = 2131296307;
        public static final int adjust_width = 2131296308;
        public static final int auto = 2131296316;
        public static final int bg_privacy_dialog_btn = 2131296321;
        public static final int button = 2131296348;
        public static final int center = 2131296355;
        public static final int clear_log = 2131296364;
        public static final int close_log_btn = 2131296368;
        public static final int dark = 2131296387;
        public static final int event_name = 2131296412;
        public static final int event_value = 2131296413;
        public static final int icon_only = 2131296459;
        public static final int light = 2131296522;
        public static final int log_list = 2131296536;
        public static final int none = 2131296562;
        public static final int normal = 2131296563;
        public static final int privacy_dialog_action_no = 2131296586;
        public static final int privacy_dialog_action_no_desc = 2131296587;
        public static final int privacy_dialog_desc_tv = 2131296588;
        public static final int privacy_dialog_title = 2131296589;
        public static final int progressBar = 2131296590;
        public static final int radio = 2131296600;
        public static final int standard = 2131296667;
        public static final int text = 2131296703;
        public static final int text2 = 2131296704;
        public static final int toolbar = 2131296736;
        public static final int wide = 2131296799;
        public static final int window_layout = 2131296800;
        public static final int wrap_content = 2131296803;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361802;
    }

    public static final class layout {
        public static final int float_window = 2131427402;
        public static final int item_log_list = 2131427426;
        public static final int layout_privacy_dialog = 2131427430;
    }

    public static final class string {
        public static final int app_name = 2131558464;
        public static final int common_google_play_services_enable_button = 2131558525;
        public static final int common_google_play_services_enable_text = 2131558526;
        public static final int common_google_play_services_enable_title = 2131558527;
        public static final int common_google_play_services_install_button = 2131558528;
        public static final int common_google_play_services_install_text = 2131558529;
        public static final int common_google_play_services_install_title = 2131558530;
        public static final int common_google_play_services_notification_ticker = 2131558531;
        public static final int common_google_play_services_unknown_issue = 2131558532;
        public static final int common_google_play_services_unsupported_text = 2131558533;
        public static final int common_google_play_services_update_button = 2131558534;
        public static final int common_google_play_services_update_text = 2131558535;
        public static final int common_google_play_services_update_title = 2131558536;
        public static final int common_google_play_services_updating_text = 2131558537;
        public static final int common_google_play_services_wear_update_text = 2131558538;
        public static final int common_open_on_phone = 2131558539;
        public static final int common_signin_button_text = 2131558540;
        public static final int common_signin_button_text_long = 2131558541;
        public static final int gdpr_dialog_desc = 2131558601;
        public static final int gdpr_dialog_title = 2131558602;
        public static final int lib_name = 2131558645;
        public static final int privacy_dialog_action_no = 2131558712;
        public static final int privacy_dialog_action_no_desc = 2131558713;
        public static final int privacy_dialog_action_yes = 2131558714;
        public static final int privacy_dialog_desc = 2131558715;
        public static final int privacy_policy_dialog_title = 2131558716;
        public static final int s1 = 2131558736;
        public static final int s2 = 2131558737;
        public static final int s3 = 2131558738;
        public static final int s4 = 2131558739;
        public static final int s5 = 2131558740;
        public static final int s6 = 2131558741;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131624274;
        public static final int privacy_dialog_style = 2131624384;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130968610, 2130968611, 2130968612};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{2130968673, 2130968791, 2130968792};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = new int[]{2130968659, 2130968690, 2130968974};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
