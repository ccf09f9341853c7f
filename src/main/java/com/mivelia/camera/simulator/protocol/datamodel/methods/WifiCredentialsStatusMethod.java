package com.mivelia.camera.simulator.protocol.datamodel.methods;

/**
 * How the camera took the Wi-Fi credentials it was given: its access point is up with them, or not.
 */
public class WifiCredentialsStatusMethod {
    // true when the credentials are taken.
    public boolean param;
}
