package com.selnelor.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selnelor.nsw.rider.demo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lappNswmotorcycleFree";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.0";
  public static final boolean demo_release = true;
  public static final int full_data_clean_version = 0;
  public static final boolean nsw_release = true;
  public static final int update_data_version = 0;
  public static final int mock_test_time = 50;
  public static final int test_max_questions = 45;
  public static final String FLAVOR_brand = "lapp";
  public static final String FLAVOR_licenceType = "nswmotorcycle";
  public static final String FLAVOR_mode = "free";
}
