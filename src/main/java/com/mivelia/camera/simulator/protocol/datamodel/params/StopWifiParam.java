package com.mivelia.camera.simulator.protocol.datamodel.params;

/**
 * Defaults to a user request; use "QUIT" when the camera enters standby.
 */
public class StopWifiParam {
    // Param reason for the wifi access point closing. The value is either "USER_REQUEST", to indicate the user has requested the wifi access point stop, or "QUIT", to indicate the camera is going on standby.
    public String param = "USER_REQUEST";
}
