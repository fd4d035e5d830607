package com.draberio.darkmode.fb;

/**
 * Class containing the configurations.
 */
public final class BuildConfig {
    public static final Boolean LIMIT_TIME                  = false;
    public static final boolean DEBUG                       = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID               = "com.draberio.darkmode.fb";
    public static final String BUILD_TYPE                   = "release";
    public static final String FLAVOR                       = "fb";
    public static final int    VERSION_CODE                 = 31;
    public static final String VERSION_NAME                 = "3.0.1";
    public static final String BACKGROUND_COLOR             = "#000000";
    public static final String TEXT_COLOR                   = "#c0c0c0";
    public static final String SPECIAL_TEXT_COLOR           = "#90e0f0";
    public static final String DOMAIN                       = "facebook.com";
    public static final String WEBSITE                      = "https://touch.facebook.com";
    public static final String USER_AGENT                   = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1312 Safari/537.36";

    public static final String ACTIVATION_BUTTON_TEXT       = "Dark Mode";

    public static final Boolean PRO                         = BuildConfig.LIMIT_TIME;

    public static final Boolean START_EXTERNAL_APP          = BuildConfig.PRO;

    public static final Boolean SHOW_WEB_BUTTON = true;

    public static final String EXTERNAL_APP                 = "";

    /**
     * The css file name (in assets) that is injected for the dark mode.
     */
    public static final String CSS_FILE = "fb.css";

    public static final String SHARED_CONFIG_NAME = "darkmodefb";


    public static final String TARGET_AD_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String INTERSTITIAL_AD_ID = "ca-app-pub-0000000000000000/1111111111";
    public static final String REWARDED_AD_ID = "ca-app-pub-0000000000000000/2222222222";
    public static final String TARGET = "facebook";

}
