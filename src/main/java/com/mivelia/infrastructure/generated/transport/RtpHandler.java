/*
 * Receives reassembled frames and once-a-second bitrate reports from RtpReader.
 */
package com.mivelia.infrastructure.generated.transport;

public abstract class RtpHandler {

    public abstract void onRtpFrame(RtpFrame frame);

    public abstract void onRtpFeedback(int incomingBitrate, int outgoingBitrate);
}
