/*
 * Builds a two-frame QuickTime movie in memory from one JPEG frame. The box and ints helpers make
 * big-endian boxes and fields, and the byte offsets they produce are the ones Mp4WithMjpgExtractor
 * reads back.
 */
package com.mivelia.camera.simulator.objects;

import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes the simulated camera's movie, a QuickTime file: ftyp, mdat with the frame twice, then moov
 * with one motion JPEG track whose frames each last 1001 units of the timescale.
 */
public class SimulatorMovie {

    public static byte[] encode(byte[] frame, int timescale) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(frame, 0, frame.length, size);
        // The 86-byte sample entry is zero apart from its size and format, the data reference
        // index at 14, and the width and height at 32 and 34, read from the JPEG's bounds alone.
        ByteBuffer entry = ByteBuffer.allocate(86).putInt(86).put("jpeg".getBytes());
        entry.putShort(14, (short) 1).putShort(32, (short) size.outWidth).putShort(34, (short) size.outHeight);
        // The stts has one entry of 2 samples of 1001 units each. The stsz has size 0, so it takes
        // the per-sample table. The stsc puts both samples in chunk 1, and the stco points that
        // chunk at 28: the 20-byte ftyp plus the 8-byte mdat header.
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), entry.array()),
                box("stts", ints(0, 1, 2, 1001)),
                box("stsz", ints(0, 0, 2, frame.length, frame.length)),
                box("stsc", ints(0, 1, 1, 2, 1)),
                box("stco", ints(0, 1, 20 + 8)));
        // The mdhd is version 0, so the timescale sits at payload offset 12 and the duration is
        // 2002 units, about 66.7 ms at 30000. The hdlr's "vide" sits at payload offset 8.
        byte[] mdia = box("mdia", box("mdhd", ints(0, 0, 0, timescale, 2 * 1001, 0)),
                box("hdlr", ints(0, 0), "vide".getBytes(), ints(0, 0, 0)),
                box("minf", stbl));
        ByteArrayOutputStream movie = new ByteArrayOutputStream();
        movie.write(new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'q', 't', ' ', ' ', 0, 0, 0, 0, 'q', 't', ' ', ' '}, 0, 20);
        // The mdat must come right after ftyp for the stco offset of 28 to hold.
        byte[] mdat = box("mdat", frame, frame);
        movie.write(mdat, 0, mdat.length);
        byte[] moov = box("moov", box("trak", mdia));
        movie.write(moov, 0, moov.length);
        return movie.toByteArray();
    }

    /**
     * The 32-bit size counts the 8-byte header plus every content array.
     */
    private static byte[] box(String type, byte[]... contents) {
        int size = 8;
        for (byte[] content : contents) size += content.length;
        ByteBuffer box = ByteBuffer.allocate(size).putInt(size).put(type.getBytes());
        for (byte[] content : contents) box.put(content);
        return box.array();
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length);
        for (int value : values) buffer.putInt(value);
        return buffer.array();
    }
}
