package com.syteza.notes;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syteza.notes";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "release_signature";
  public static final int VERSION_CODE = 65020405;
  public static final String VERSION_NAME = "6.5.2.0405.230918_3.0.2_3.1.8_2.2.0";
}
