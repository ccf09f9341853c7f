package com.mivelia.camera.simulator.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

/**
 * Encodes the simulated camera's photo: a picture drawn from its settings, laid out as the camera
 * writes it. The Exif APP1 segment follows SOI (orientation, embedded thumbnail), then an MPF APP2
 * segment whose second image, the screennail, is appended after the main image.
 */
public class SimulatorJpeg {

    /** The size of the camera's picture, in whose pixels it also takes a region of interest. */
    public static final int WIDTH = 640, HEIGHT = 480;

    public static byte[] encode(Map<String, String> settings, int quality) {
        byte[] main = compress(draw(settings, WIDTH, HEIGHT), quality);
        byte[] thumbnail = compress(draw(settings, 160, 120), quality);
        byte[] screennail = compress(draw(settings, 320, 240), quality);

        // Exif: big-endian TIFF, IFD0 with the orientation, IFD1 with the thumbnail's place.
        ByteBuffer exif = ByteBuffer.allocate(14 + 18 + 42 + thumbnail.length).order(ByteOrder.BIG_ENDIAN);
        exif.put("Exif\0\0".getBytes()).put("MM".getBytes()).putShort((short) 42).putInt(8);
        exif.putShort((short) 1).putShort((short) 274).putShort((short) 3).putInt(1).putShort((short) 1).putShort((short) 0);
        exif.putInt(8 + 18);
        exif.putShort((short) 3);
        exif.putShort((short) 259).putShort((short) 3).putInt(1).putShort((short) 6).putShort((short) 0);
        exif.putShort((short) 513).putShort((short) 4).putInt(1).putInt(8 + 18 + 42);
        exif.putShort((short) 514).putShort((short) 4).putInt(1).putInt(thumbnail.length);
        exif.putInt(0);
        exif.put(thumbnail);

        // MPF: little-endian TIFF, IFD0 with version, image count and the two 16-byte entries.
        int app1Size = 4 + exif.capacity();
        ByteBuffer mpf = ByteBuffer.allocate(4 + 8 + 2 + 36 + 4 + 32).order(ByteOrder.LITTLE_ENDIAN);
        int mpStart = 2 + app1Size + 4 + 4;
        int screennailOffset = 2 + app1Size + 4 + mpf.capacity() + main.length - 2 - mpStart;
        mpf.put("MPF\0".getBytes()).put("II".getBytes()).putShort((short) 42).putInt(8);
        mpf.putShort((short) 3);
        mpf.putShort((short) 0xB000).putShort((short) 7).putInt(4).put("0100".getBytes());
        mpf.putShort((short) 0xB001).putShort((short) 4).putInt(1).putInt(2);
        mpf.putShort((short) 0xB002).putShort((short) 7).putInt(32).putInt(8 + 2 + 36 + 4);
        mpf.putInt(0);
        mpf.putInt(0x20030000).putInt(main.length).putInt(0).putInt(0);
        mpf.putInt(0x00010001).putInt(screennail.length).putInt(screennailOffset).putInt(0);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(main, 0, 2);
        segment(out, 0xE1, exif.array());
        segment(out, 0xE2, mpf.array());
        out.write(main, 2, main.length - 2);
        out.write(screennail, 0, screennail.length);
        return out.toByteArray();
    }

    /** A frame of the live view: the same picture, drawn from the settings, as a plain JPEG. */
    public static byte[] frame(Map<String, String> settings) {
        return compress(draw(settings, WIDTH, HEIGHT), 80);
    }

    private static void segment(ByteArrayOutputStream out, int marker, byte[] data) {
        int length = data.length + 2;
        out.write(0xFF);
        out.write(marker);
        out.write(length >> 8);
        out.write(length & 0xFF);
        out.write(data, 0, data.length);
    }

    /** A colour from the settings, with the exposure settings written on it. */
    private static Bitmap draw(Map<String, String> settings, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.HSVToColor(new float[]{Math.abs(settings.hashCode() % 360), 0.5f, 0.8f}));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(height / 10f);
        canvas.drawText(settings.get("exposure_time") + "  f/" + settings.get("aperture") + "  ISO " + settings.get("iso"),
                width / 20f, height / 2f, paint);
        return bitmap;
    }

    private static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
