/*
 * Mutable static flags that show or hide the flash capture setting and the developer about menu.
 */
package com.mivelia.one.app;

public class AppDefines {

    public static boolean SHOW_CAPTURE_SETTINGS_FLASH = false;
    public static boolean SHOW_ABOUT_DEVELOPER_MENU = false;
}
