package com.android.volley;

public final class R {
  private R() {}

  public static final class string {
    public static final int auth_failed = 2131689503;
    public static final int generic_error = 2131689544;
    public static final int generic_server_down = 2131689545;
    public static final int generic_server_timeout = 2131689546;
    public static final int no_internet = 2131689594;
    public static final int no_network_connection = 2131689595;
    public static final int parsing_failed = 2131689597;
    private string() {}
  }

  public static final class dimen {
    public static final int photo_crop_stroke_width = 2131100132;
    public static final int photo_crop_width = 2131100133;
    public static final int photo_preview_size = 2131100134;
    private dimen() {}
  }

  public static final class color {
    public static final int photo_crop_dim_color = 2131034314;
    public static final int photo_crop_highlight_color = 2131034315;
    public static final int solid_black = 2131034342;
    private color() {}
  }
}
