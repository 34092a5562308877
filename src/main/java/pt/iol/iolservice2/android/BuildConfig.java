package pt.iol.iolservice2.android;

public final class BuildConfig {
  @Deprecated
  public static final String APPLICATION_ID = "pt.iol.iolservice2.android";
  
  public static final String AUTH_PASSWORD = "YOUR_AUTH_PASSWORD";
  
  public static final String AUTH_USERNAME = "YOUR_AUTH_USERNAME";
  
  public static final String BUILD_TYPE = "release";
  
  public static final boolean DEBUG = false;
  
  public static final String FLAVOR = "production";
  
  public static final String LIBRARY_PACKAGE_NAME = "pt.iol.iolservice2.android";
  
  public static final int VERSION_CODE = 1;
  
  public static final String VERSION_NAME = "1.0";
}
