/*
 * Converts between slash paths and C:-prefixed backslash paths, so /a/b becomes C:\a\b and back.
 */
package com.mivelia.camera.simulator.protocol.utils;

public class PathUtils {

    public static final String driveLetter = "C";

    public static String pathToCamera(String path) {
        return driveLetter+":"+path.replace("/", "\\");
    }

    /**
     * Removes both C: and c:, and turns doubled backslashes into a slash before single ones, so
     * C:\a\\b becomes /a/b.
     */
    public static String pathToApplication(String path) {
        return path
                .replace(driveLetter.toLowerCase() + ":", "")
                .replace(driveLetter + ":", "")
                .replace("\\\\", "/")
                .replace("\\", "/");
    }
}
