package com.example;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.aistudio.snaptext.kmqvrx";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1003002;
  public static final String VERSION_NAME = "1.3.2";
}
