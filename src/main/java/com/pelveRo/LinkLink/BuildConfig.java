package com.pelveRo.LinkLink;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelveRo.LinkLink";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.05";
  public static final int VERSION_CODE = 5;
}
