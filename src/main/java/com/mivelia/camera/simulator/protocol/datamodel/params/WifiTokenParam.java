/*
 * Carries one wifi_token string, which stays null until the caller assigns it.
 */
package com.mivelia.camera.simulator.protocol.datamodel.params;

public class WifiTokenParam {
    // UUID
    public String wifi_token;
}
