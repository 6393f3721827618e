package com.bradero.ghsdk;

public final class R {
  private R() {}

  public static final class attr {
    public static int fullscreenBackgroundColor = 0x7f0401f7;
    public static int fullscreenTextColor = 0x7f0401f8;
    private attr() {}
  }

  public static final class color {
    public static int black_overlay = 0x7f060038;
    public static int light_blue_600 = 0x7f0600a2;
    public static int light_blue_900 = 0x7f0600a3;
    public static int light_blue_A200 = 0x7f0600a4;
    public static int light_blue_A400 = 0x7f0600a5;
    private color() {}
  }

  public static final class drawable {
    public static int ghsdk_abc_ic_clear_mtrl_alpha = 0x7f0800da;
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
    private string() {}
  }

  public static final class style {
    public static int AppFullScreenTheme = 0x7f13000b;
    public static int BackgroundTitle = 0x7f13000c;
    public static int GDPR_Alert_Opt_IN = 0x7f130125;
    public static int ThemeOverlay_BradeRoSDK_FullscreenContainer = 0x7f13028e;
    public static int Title = 0x7f1302f7;
    public static int Widget_Theme_BradeRoSDK_ButtonBar_Fullscreen = 0x7f130478;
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
    private styleable() {}
  }
}
