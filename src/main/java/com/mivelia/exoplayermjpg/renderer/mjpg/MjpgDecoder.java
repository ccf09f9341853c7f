/*
 * Decodes each JPEG frame of an MJPEG stream into an ARGB_8888 Bitmap on ExoPlayer's SimpleDecoder
 * machinery, using pooled input and output buffers. An output buffer carries the decoded bitmap
 * and is handed back through its own release method, and its previous bitmap is offered to
 * BitmapFactory for reuse on the next decode.
 */
package com.mivelia.exoplayermjpg.renderer.mjpg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.exoplayer2.decoder.SimpleDecoder;

import java.nio.ByteBuffer;

final class MjpgDecoder extends SimpleDecoder<MjpgInputBuffer, MjpgOutputBuffer, MjpgDecoderException> {
    /**
     * Sizes both buffer pools; initialInputBufferSize sets the starting capacity of each input
     * buffer's data.
     */
    public MjpgDecoder(int numInputBuffers, int numOutputBuffers, int initialInputBufferSize) {
        super(new MjpgInputBuffer[numInputBuffers], new MjpgOutputBuffer[numOutputBuffers]);
        setInitialInputBufferSize(initialInputBufferSize);
    }

    @Override
    protected MjpgInputBuffer createInputBuffer() {
        return new MjpgInputBuffer();
    }

    @Override
    protected MjpgOutputBuffer createOutputBuffer() {
        return new MjpgOutputBuffer(this);
    }

    /**
     * Overriding here makes this protected method reachable from MjpgOutputBuffer in this package,
     * which is how a released output buffer returns to the pool.
     */
    @Override
    protected void releaseOutputBuffer(MjpgOutputBuffer buffer) {
        super.releaseOutputBuffer(buffer);
    }

    @Override
    protected MjpgDecoderException createUnexpectedDecodeException(Throwable error) {
        return new MjpgDecoderException("Unexpected decode error", error);
    }

    /**
     * Returning null tells SimpleDecoder the frame succeeded; a returned exception marks it
     * failed.
     */
    @Override
    protected MjpgDecoderException decode(MjpgInputBuffer inputBuffer, MjpgOutputBuffer outputBuffer, boolean reset) {
        ByteBuffer inputByteBuffer = inputBuffer.data;
        int imageSize = inputByteBuffer.limit();

        // Decode jpeg stream to bitmap
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            decodeOptions.inSampleSize = 1;
            decodeOptions.inMutable = true;
            // A fresh buffer has a null bitmap, so BitmapFactory allocates one; a recycled
            // buffer's bitmap is decoded into when compatible.
            decodeOptions.inBitmap = outputBuffer.bitmap;
            bitmap = BitmapFactory.decodeByteArray(inputByteBuffer.array(), inputByteBuffer.arrayOffset() + inputByteBuffer.position(), imageSize, decodeOptions);
        } catch (IllegalArgumentException e) {
            // Decoding into the reused bitmap can fail; bitmap stays null and is reported below.
        }
        if (bitmap == null) {
            return new MjpgDecoderException("Decode error");
        }

        // Decode-only frames are still decoded but leave the output buffer's timestamp and bitmap
        // untouched.
        if (!inputBuffer.isDecodeOnly()) {
            outputBuffer.init(inputBuffer.timeUs, bitmap);
        }
        return null;
    }

    @Override
    public void release() {
        super.release();
    }

    public String getName() {
        return "exoplayer-mjpg";
    }
}
