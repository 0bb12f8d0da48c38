package com.jh.common.location;

/**
 * Wrapper class for the resources directory.
 */
public final class R {
    public static final class layout {
        public static final int activity_main = 0x7f030039;
    }
    public static final class string {
        public static final int app_name = 0x7f080000;
        public static final int menu_settings = 0x7f080003;
        public static final int hello_world = 0x7f080002;
    }
    public static final class style {
        public static final int AppTheme = 0x7f090001;
        public static final int AppBaseTheme = 0x7f090000;
    }
}
