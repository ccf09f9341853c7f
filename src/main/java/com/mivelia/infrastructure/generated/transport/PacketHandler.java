/*
 * Receives each whole packet that PacketReader.JavaImpl decodes, one method per packet type. Each
 * method is called synchronously from inside read, on the thread that fed the bytes.
 */
package com.mivelia.infrastructure.generated.transport;

public abstract class PacketHandler {

    public abstract void onPingPacket(PingPacket packet);

    public abstract void onPongPacket(PongPacket packet);

    public abstract void onJsonPacket(JsonPacket packet);

    public abstract void onWifiPacket(WifiPacket packet);

    public abstract void onDebugPacket(DebugPacket packet);

    public abstract void onFramePacket(FramePacket packet);

    public abstract void onFilePacket(FilePacket packet);

    public abstract void onPicturePacket(PicturePacket packet);
}
