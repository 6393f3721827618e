package com.bradero.ghsdk;

public final class R {
  private R() {}

  public static final class attr {
    public static int fullscreenBackgroundColor = 0x7f0401f7;
    public static int fullscreenTextColor = 0x7f0401f8;
        public static final int adSize = 2130772045;
        public static final int adSizes = 2130772046;
        public static final int adUnitId = 2130772047;
        public static final int buttonSize = 2130772251;
        public static final int circleCrop = 2130772221;
        public static final int colorScheme = 2130772252;
        public static final int imageAspectRatio = 2130772220;
        public static final int imageAspectRatioAdjust = 2130772219;
        public static final int scopeUris = 2130772253;
    private attr() {}
  }

  public static final class color {
    public static int black_overlay = 0x7f060038;
    public static int light_blue_600 = 0x7f0600a2;
    public static int light_blue_900 = 0x7f0600a3;
    public static int light_blue_A200 = 0x7f0600a4;
    public static int light_blue_A400 = 0x7f0600a5;
        public static final int common_google_signin_btn_text_dark = 2131361907;
        public static final int common_google_signin_btn_text_dark_default = 2131361833;
        public static final int common_google_signin_btn_text_dark_disabled = 2131361834;
        public static final int common_google_signin_btn_text_dark_focused = 2131361835;
        public static final int common_google_signin_btn_text_dark_pressed = 2131361836;
        public static final int common_google_signin_btn_text_light = 2131361908;
        public static final int common_google_signin_btn_text_light_default = 2131361837;
        public static final int common_google_signin_btn_text_light_disabled = 2131361838;
        public static final int common_google_signin_btn_text_light_focused = 2131361839;
        public static final int common_google_signin_btn_text_light_pressed = 2131361840;
    private color() {}
  }

  public static final class drawable {
    public static int ghsdk_abc_ic_clear_mtrl_alpha = 0x7f0800da;
        public static final int common_full_open_on_phone = 2130837613;
        public static final int common_google_signin_btn_icon_dark = 2130837614;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837615;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837616;
        public static final int common_google_signin_btn_icon_light = 2130837619;
        public static final int common_google_signin_btn_icon_light_focused = 2130837620;
        public static final int common_google_signin_btn_icon_light_normal = 2130837621;
        public static final int common_google_signin_btn_text_dark = 2130837623;
        public static final int common_google_signin_btn_text_dark_focused = 2130837624;
        public static final int common_google_signin_btn_text_dark_normal = 2130837625;
        public static final int common_google_signin_btn_text_light = 2130837628;
        public static final int common_google_signin_btn_text_light_focused = 2130837629;
        public static final int common_google_signin_btn_text_light_normal = 2130837630;
    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0f0000;
    private mipmap() {}
  }

  public static final class string {
    public static int agree = 0x7f12001c;
    public static int agree_opt_out = 0x7f12001d;
    public static int disagree = 0x7f120056;
    public static int disagree_cancel = 0x7f120057;
    public static int disagree_optIn = 0x7f120058;
    public static int dummy_button = 0x7f120059;
    public static int dummy_content = 0x7f12005a;
    public static int gdpr_consent_message = 0x7f12006e;
    public static int gdpr_consent_title = 0x7f12006f;
    public static int gdpr_optout_message = 0x7f120070;
    public static int gdpr_optout_title = 0x7f120071;
    public static int gdpr_prefs = 0x7f120072;
        public static final int common_google_play_services_enable_button = 2131099684;
        public static final int common_google_play_services_enable_text = 2131099685;
        public static final int common_google_play_services_enable_title = 2131099686;
        public static final int common_google_play_services_install_button = 2131099687;
        public static final int common_google_play_services_install_text = 2131099688;
        public static final int common_google_play_services_install_title = 2131099689;
        public static final int common_google_play_services_notification_ticker = 2131099690;
        public static final int common_google_play_services_unknown_issue = 2131099691;
        public static final int common_google_play_services_unsupported_text = 2131099692;
        public static final int common_google_play_services_update_button = 2131099693;
        public static final int common_google_play_services_update_text = 2131099694;
        public static final int common_google_play_services_update_title = 2131099695;
        public static final int common_google_play_services_updating_text = 2131099696;
        public static final int common_google_play_services_wear_update_text = 2131099697;
        public static final int common_open_on_phone = 2131099698;
        public static final int common_signin_button_text = 2131099699;
        public static final int common_signin_button_text_long = 2131099700;
    private string() {}
  }

  public static final class style {
    public static int AppFullScreenTheme = 0x7f13000b;
    public static int BackgroundTitle = 0x7f13000c;
    public static int GDPR_Alert_Opt_IN = 0x7f130125;
    public static int ThemeOverlay_BradeRoSDK_FullscreenContainer = 0x7f13028e;
    public static int Title = 0x7f1302f7;
    public static int Widget_Theme_BradeRoSDK_ButtonBar_Fullscreen = 0x7f130478;
        public static final int Theme_IAPTheme = 2131231028;
    private style() {}
  }

  public static final class styleable {
    public static int[] FullscreenAttrs = {
      0x7f0401f7, 0x7f0401f8
    };
    /**
      <p>This symbol is the offset where the {@link
      com.bradero.ghsdk.R.attr#fullscreenBackgroundColor}
      attribute's value can be found in the {@link #FullscreenAttrs} array.
    */
    public static int FullscreenAttrs_fullscreenBackgroundColor = 0;
    /**
      <p>This symbol is the offset where the {@link
      com.bradero.ghsdk.R.attr#fullscreenTextColor}
      attribute's value can be found in the {@link #FullscreenAttrs} array.
    */
    public static int FullscreenAttrs_fullscreenTextColor = 1;
        public static final int[] AdsAttrs = new int[] {
            2130772045,
            2130772046,
            2130772047
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[] {
            2130772219,
            2130772220,
            2130772221
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = new int[] {
            2130772251,
            2130772252,
            2130772253
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    private styleable() {}
  }

    public static final class integer
    {
        public static final int google_play_services_version = 2131492868;

        private integer()
        {

        }
    }

    public static final class id
    {
        public static final int adjust_height = 2131427375;
        public static final int adjust_width = 2131427376;
        public static final int auto = 2131427391;
        public static final int dark = 2131427392;
        public static final int icon_only = 2131427388;
        public static final int light = 2131427393;
        public static final int none = 2131427350;
        public static final int standard = 2131427389;
        public static final int wide = 2131427390;

        private id()
        {

        }
    }
}
