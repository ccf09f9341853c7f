package com.mivelia.camera.simulator.protocol.datamodel.params;

public class StartWifiParam {
    /**
     * mode defaults to "access_point"; country starts null yet is mandatory, so set it before
     * sending.
     */
    public String mode = "access_point";
    // The OPTIONAL wifi SSID.
    public String ssid;
    // The OPTIONAL wifi Passphrase.
    public String passphrase;
    // MANDATORY. The country code used on the photog app
    public String country;
    // OPTIONAL. The wifi token requested, as requested by the camera.
    public String wifi_token;
}
