package xyz.braravio.driver;

public final class R {

  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int rn_edit_text_material = 0x7f080110;

    public static int assets_bakkiepassengernobadgev0990 = 0x7f080077;
    public static int assets_ridebakkie3dv0990 = 0x7f080078;
    public static int assets_ridevehiclesv0610 = 0x7f080079;
    public static int assets_ridexlluxuryblackv0990 = 0x7f08007a;
    public static int assets_ridexxlluxuryblackv0990 = 0x7f08007b;
    public static int assets_servicepicturesv0580 = 0x7f08007c;
    public static int ic_launcher_background = 0x7f0800b4;
    public static int splashscreen_logo = 0x7f080111;
    public static int src_assets_authmap = 0x7f080112;
  }

  public static final class style {
    private style() {}

    public static int Theme_App_SplashScreen = 0x7f130261;
    public static int AppTheme = 0x7f13000d;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f0a0047;
  }

  public static final class string {
    private string() {}

    public static int google_app_id = 0x7f120085;
    public static int gcm_defaultSenderId = 0x7f120080;
    public static int google_api_key = 0x7f120084;
    public static int google_crash_reporting_api_key = 0x7f120086;
    public static int google_storage_bucket = 0x7f120087;
    public static int project_id = 0x7f12010b;
    public static int react_native_dev_server_ip = 0x7f12010d;
    public static int expo_splash_screen_resize_mode = 0x7f12006f;
    public static int app_name = 0x7f12001d;
  }

  public static final class color {
    private color() {}

    public static int notification_icon_color = 0x7f0603af;
    public static int iconBackground = 0x7f060073;
    public static int colorPrimary = 0x7f060032;
    public static int splashscreen_background = 0x7f0603be;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0000;
    public static int ic_launcher_round = 0x7f0f0002;
    public static int ic_launcher_foreground = 0x7f0f0001;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 0x7f110001;
    public static int ping_offer = 0x7f110002;
  }
}
