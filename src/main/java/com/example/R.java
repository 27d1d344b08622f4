package com.example;

public final class R {
  private R() {}
  public static final class color {
    private color() {}
    public static int black = 2131034145;
    public static int purple_200 = 2131034203;
    public static int purple_500 = 2131034204;
    public static int purple_700 = 2131034205;
    public static int teal_200 = 2131034218;
    public static int teal_700 = 2131034219;
    public static int white = 2131034224;
  }
  public static final class drawable {
    private drawable() {}
    public static int ic_launcher_background = 2131165300;
    public static int ic_launcher_foreground = 2131165301;
    public static int snaptext_logo_1792574743675 = 2131165316;
  }
  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 2131492864;
    public static int ic_launcher_round = 2131492865;
  }
  public static final class string {
    private string() {}
    public static int app_name = 2131623964;
    public static int recaptcha_site_key = 2131624062;
  }
  public static final class style {
    private style() {}
    public static int Theme_MyApplication = 2131689750;
    public static int Theme_MyApplication_Starting = 2131689751;
  }
  public static final class xml {
    private xml() {}
    public static int backup_rules = 2131820544;
    public static int data_extraction_rules = 2131820545;
    public static int file_paths = 2131820546;
  }
}
