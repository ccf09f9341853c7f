package com.mivelia.infrastructure.generated.transport;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Turns RTP datagrams into frames. create returns the Java reader; CppProxy wraps a native one.
 */
public abstract class RtpReader {

    public abstract void setRtpHandler(RtpHandler inHandler);

    public abstract void read(byte[] inData, int inOffset, int inLength);

    public static RtpReader create()
    {
        return new JavaImpl();
    }

    /**
     * Reads one RTP datagram (RFC 3550) per call. The payloads of the packets that share a
     * timestamp are joined into one frame, handed on at the packet with the marker bit; a frame
     * whose marker packet is lost is dropped. A frame is continuous when no sequence number is
     * missing since the packet before it. Once a second at most, the handler gets the incoming
     * bitrate (datagrams read) and the outgoing one (frames handed on), in bits per second; frames
     * carry the last incoming bitrate. RTCP datagrams are skipped.
     */
    static final class JavaImpl extends RtpReader
    {
        private RtpHandler handler;
        private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
        private int frameTimestamp;
        private boolean frameContinuous;
        private int nextSequenceNumber = -1;
        private int bitrate;
        private long windowStart = System.currentTimeMillis();
        private long windowReadBytes;
        private long windowFrameBytes;

        @Override
        public void setRtpHandler(RtpHandler inHandler)
        {
            this.handler = inHandler;
        }

        @Override
        public void read(byte[] inData, int inOffset, int inLength)
        {
            int second = inLength < 12 ? 0 : inData[inOffset + 1] & 0xFF;
            if (inLength < 12 || (inData[inOffset] & 0xC0) != 0x80 || (second >= 192 && second <= 223)) return;
            ByteBuffer packet = ByteBuffer.wrap(inData);
            int first = inData[inOffset] & 0xFF;
            int sequenceNumber = packet.getShort(inOffset + 2) & 0xFFFF;
            int timestamp = packet.getInt(inOffset + 4);
            // Fixed header, CSRC list, header extension; padding at the end.
            int headerSize = 12 + 4 * (first & 0x0F);
            if ((first & 0x10) != 0) headerSize += 4 + 4 * (packet.getShort(inOffset + headerSize + 2) & 0xFFFF);
            int paddingSize = (first & 0x20) != 0 ? inData[inOffset + inLength - 1] & 0xFF : 0;

            boolean continuous = this.nextSequenceNumber < 0 || sequenceNumber == this.nextSequenceNumber;
            this.nextSequenceNumber = (sequenceNumber + 1) & 0xFFFF;
            if (this.frame.size() == 0 || timestamp != this.frameTimestamp) {
                this.frame.reset();
                this.frameTimestamp = timestamp;
                this.frameContinuous = continuous;
            } else {
                this.frameContinuous &= continuous;
            }
            this.frame.write(inData, inOffset + headerSize, inLength - headerSize - paddingSize);
            this.windowReadBytes += inLength;

            if ((second & 0x80) != 0) {
                this.windowFrameBytes += this.frame.size();
                this.handler.onRtpFrame(new RtpFrame.JavaImpl(this.frame.toByteArray(), this.bitrate, timestamp, this.frameContinuous));
                this.frame.reset();
            }

            long elapsed = System.currentTimeMillis() - this.windowStart;
            if (elapsed >= 1000) {
                this.bitrate = (int) (this.windowReadBytes * 8000 / elapsed);
                this.handler.onRtpFeedback(this.bitrate, (int) (this.windowFrameBytes * 8000 / elapsed));
                this.windowStart += elapsed;
                this.windowReadBytes = 0;
                this.windowFrameBytes = 0;
            }
        }
    }

    private static final class CppProxy extends RtpReader
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle means native creation failed. Rejecting it keeps zero out of every
            // native call.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet lets only the first caller free the native reader. Later calls do nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable
        {
            // This frees the reader if destroy was never called. Do not call read after destroy.
            destroy();
            super.finalize();
        }

        @Override
        public void setRtpHandler(RtpHandler inHandler)
        {
            native_setRtpHandler(this.nativeRef, inHandler);
        }
        private native void native_setRtpHandler(long _nativeRef, RtpHandler inHandler);

        @Override
        public void read(byte[] inData, int inOffset, int inLength)
        {
            // inOffset and inLength go to native code unchecked. Callers must keep inOffset +
            // inLength within inData.length.
            native_read(this.nativeRef, inData, inOffset, inLength);
        }
        private native void native_read(long _nativeRef, byte[] inData, int inOffset, int inLength);

        private native void nativeDestroy(long _nativeRef);
    }
}
