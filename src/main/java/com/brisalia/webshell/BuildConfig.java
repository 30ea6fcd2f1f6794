package com.brisalia.webshell;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "ai.Exa_sigma";
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "1.2.6";
    public static final int VERSION_CODE = 9;
}
