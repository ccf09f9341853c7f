/*
 * Callback contract for camera events: a subclass implements each abstract method to receive
 * camera infos, status, Wi-Fi credential results, the protocol number, and power-off or idle-exit
 * notices.
 */
package com.mivelia.infrastructure.generated.request;

public abstract class CameraRequestReceptionHandler {
    public abstract void onCameraInfos(CameraInfos data);

    public abstract void onCameraPowerOff();

    public abstract void onCameraStatus(CameraStatus data);

    public abstract void onIdleModeExited();

    public abstract void onWifiCredentialsAcceptanceStatus(boolean status);

    public abstract void onWifiCredentialsSharingStatus(boolean status);

    public abstract void onWifiProtocolNumber(int protocolNumber);
}
