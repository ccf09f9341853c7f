/*
 * Turns an MP4 or QuickTime input into MJPEG samples in two phases, keyed on whether samples is
 * still null. Until then, read walks the top-level boxes, skipping each one and loading moov
 * whole. parseMoov then registers one track output per usable trak and lists all their samples
 * sorted by file offset. After that, each read writes one sample. Both phases move through skipTo,
 * which either reads past a short gap or returns RESULT_SEEK with the target in seekPosition. init
 * must run before read, since parsing calls the ExtractorOutput.
 */
package com.mivelia.exoplayermjpg.extractor.mp4withmjpg;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.TrackOutput;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads MP4 / QuickTime movies whose video is motion JPEG. The moov box gives each track's sample
 * table; every sample of an MJPEG track is one JPEG frame and goes out as one "video/mjpeg"
 * sample, in file order. Other tracks are left out.
 */
public final class Mp4WithMjpgExtractor implements Extractor {

    /**
     * Each call yields a new extractor, so no parse state is shared between inputs.
     */
    public static final ExtractorsFactory FACTORY = () -> new Extractor[]{new Mp4WithMjpgExtractor()};

    private static final String MIME_TYPE = "video/mjpeg";

    /**
     * Forward skips up to this many bytes are read through; longer ones and backward ones reopen
     * the input at the target.
     */
    private static final long RELOAD_MINIMUM_SEEK_DISTANCE = 256 * 1024;

    /**
     * Box types as big-endian ints, compared directly with ByteBuffer.getInt, whose default order
     * is big-endian.
     */
    private static final int TYPE_moov = fourCc("moov");
    private static final int TYPE_trak = fourCc("trak");
    private static final int TYPE_mdia = fourCc("mdia");
    private static final int TYPE_mdhd = fourCc("mdhd");
    private static final int TYPE_hdlr = fourCc("hdlr");
    private static final int TYPE_minf = fourCc("minf");
    private static final int TYPE_stbl = fourCc("stbl");
    private static final int TYPE_stsd = fourCc("stsd");
    private static final int TYPE_stts = fourCc("stts");
    private static final int TYPE_stsz = fourCc("stsz");
    private static final int TYPE_stsc = fourCc("stsc");
    private static final int TYPE_stco = fourCc("stco");
    private static final int TYPE_co64 = fourCc("co64");
    private static final int TYPE_vide = fourCc("vide");
    private static final int TYPE_jpeg = fourCc("jpeg");
    private static final int TYPE_mjpa = fourCc("mjpa");
    private static final int TYPE_MJPG = fourCc("MJPG");

    /**
     * offset is an absolute input position; timeUs is the presentation time in microseconds.
     */
    private static final class Sample {
        final TrackOutput output;
        final long offset;
        final int size;
        final long timeUs;

        Sample(TrackOutput output, long offset, int size, long timeUs) {
            this.output = output;
            this.offset = offset;
            this.size = size;
            this.timeUs = timeUs;
        }
    }

    /**
     * 16 bytes holds the largest box header: 32-bit size, type, and a 64-bit size.
     */
    private final byte[] headerBuffer = new byte[16];
    private ExtractorOutput output;
    /**
     * Null until the moov box is read; then every sample to output, in file order.
     */
    private List<Sample> samples;
    private int nextSampleIndex;

    @Override
    public void init(ExtractorOutput output) {
        this.output = output;
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        if (samples == null) {
            return readTopLevelBox(input, seekPosition);
        }
        return readSample(input, seekPosition);
    }

    private int readTopLevelBox(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        long boxStart = input.getPosition();
        // An end of input before the first header byte means the file ended without a moov box; a
        // short read is completed by readFully.
        int read = input.read(headerBuffer, 0, 8);
        if (read == C.RESULT_END_OF_INPUT) {
            // No moov box: nothing to play.
            endWithoutTracks();
            return RESULT_END_OF_INPUT;
        }
        input.readFully(headerBuffer, read, 8 - read);
        ByteBuffer header = ByteBuffer.wrap(headerBuffer);
        long size = header.getInt() & 0xFFFFFFFFL;
        int type = header.getInt();
        int headerSize = 8;
        // After the two getInt calls the buffer position is 8, so getLong reads the 64-bit size
        // just filled into bytes 8 to 15.
        if (size == 1) {
            input.readFully(headerBuffer, 8, 8);
            size = header.getLong();
            headerSize = 16;
        } else if (size == 0) {
            // The box runs to the end of the input.
            long length = input.getLength();
            if (length == C.LENGTH_UNSET) {
                if (type == TYPE_moov) {
                    throw new IOException("moov box of unknown size");
                }
                endWithoutTracks();
                return RESULT_END_OF_INPUT;
            }
            // For example, a box starting at 1000 in a 5000-byte input has size 4000.
            size = length - boxStart;
        }
        if (size < headerSize) {
            throw new IOException("Invalid box size " + size);
        }

        if (type == TYPE_moov) {
            // moov is held whole in memory, so its payload must fit an int-sized array.
            byte[] moov = new byte[(int) (size - headerSize)];
            input.readFully(moov, 0, moov.length);
            parseMoov(ByteBuffer.wrap(moov));
            return RESULT_CONTINUE;
        }

        // In the simulator's files, mdat precedes moov and is skipped or sought over; the first
        // sample then lies behind the input, which forces a seek back.
        long boxEnd = boxStart + size;
        return skipTo(input, boxEnd, seekPosition) ? RESULT_CONTINUE : RESULT_SEEK;
    }

    private int readSample(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        if (nextSampleIndex >= samples.size()) {
            return RESULT_END_OF_INPUT;
        }
        Sample sample = samples.get(nextSampleIndex);
        // nextSampleIndex moves only after the sample is written, so after RESULT_SEEK the same
        // sample is tried again.
        if (!skipTo(input, sample.offset, seekPosition)) {
            return RESULT_SEEK;
        }
        int written = 0;
        // sampleData may take fewer bytes than asked, so the loop repeats until the whole sample
        // is written.
        while (written < sample.size) {
            written += sample.output.sampleData(input, sample.size - written, false);
        }
        // Every JPEG frame stands alone.
        sample.output.sampleMetadata(sample.timeUs, C.BUFFER_FLAG_KEY_FRAME, sample.size, 0);
        nextSampleIndex++;
        return RESULT_CONTINUE;
    }

    /**
     * Moves the input to position by reading through a short gap; false when the input must be
     * reopened there instead, with seekPosition set.
     */
    private static boolean skipTo(ExtractorInput input, long position, PositionHolder seekPosition)
            throws IOException {
        // For example, at 1000 with a target of 101000 the gap is read through; a target behind
        // the input, or 262144 bytes or more ahead, needs a seek. The int cast is within range
        // because the skip is under 262144 bytes.
        long skip = position - input.getPosition();
        if (skip >= 0 && skip < RELOAD_MINIMUM_SEEK_DISTANCE) {
            input.skipFully((int) skip);
            return true;
        }
        seekPosition.position = position;
        return false;
    }

    private void endWithoutTracks() {
        // Non-null samples means tracks were already ended, so endTracks runs at most once.
        if (samples == null) {
            samples = new ArrayList<>();
            output.endTracks();
        }
    }

    private void parseMoov(ByteBuffer moov) throws IOException {
        List<Sample> allSamples = new ArrayList<>();
        // IDs count every trak in order, including ones parseTrak skips, so the IDs may have gaps.
        int trackId = 0;
        for (ByteBuffer trak : findChildren(moov, TYPE_trak)) {
            parseTrak(trak, trackId++, allSamples);
        }
        // File order, so the input is read forwards.
        Collections.sort(allSamples, (a, b) -> Long.compare(a.offset, b.offset));
        samples = allSamples;
        nextSampleIndex = 0;
        // endTracks comes only after every track has been registered.
        output.endTracks();
    }

    private void parseTrak(ByteBuffer trak, int trackId, List<Sample> allSamples) throws IOException {
        ByteBuffer mdia = findChild(trak, TYPE_mdia);
        ByteBuffer hdlr = mdia == null ? null : findChild(mdia, TYPE_hdlr);
        ByteBuffer mdhd = mdia == null ? null : findChild(mdia, TYPE_mdhd);
        ByteBuffer minf = mdia == null ? null : findChild(mdia, TYPE_minf);
        ByteBuffer stbl = minf == null ? null : findChild(minf, TYPE_stbl);
        // A trak missing these boxes is skipped, but a trak that passes the checks yet has an
        // incomplete sample table throws below.
        if (hdlr == null || mdhd == null || stbl == null) {
            return;
        }
        // hdlr: version and flags, pre_defined, handler type
        if (hdlr.getInt(8) != TYPE_vide) {
            return;
        }

        ByteBuffer stsd = findChild(stbl, TYPE_stsd);
        // The stsd payload holds version and flags, then the entry count at 4, then the first
        // entry at 8; only that first entry is looked at.
        if (stsd == null || stsd.getInt(4) < 1) {
            return;
        }
        // First sample entry: size, format, 6 reserved bytes, data reference index, 16 bytes,
        // then width and height.
        int entryStart = 8;
        int format = stsd.getInt(entryStart + 4);
        if (format != TYPE_jpeg && format != TYPE_mjpa && format != TYPE_MJPG) {
            return;
        }
        // Entry offsets 32 and 34 are buffer offsets 40 and 42.
        int width = stsd.getShort(entryStart + 32) & 0xFFFF;
        int height = stsd.getShort(entryStart + 34) & 0xFFFF;

        // Version 1 has 64-bit creation and modification times, which moves the timescale from 12
        // to 20. A zero timescale would divide by zero when times are converted.
        long timescale = mdhd.get(0) == 1 ? mdhd.getInt(20) & 0xFFFFFFFFL : mdhd.getInt(12) & 0xFFFFFFFFL;
        if (timescale == 0) {
            throw new IOException("Invalid timescale");
        }

        ByteBuffer stsz = findChild(stbl, TYPE_stsz);
        ByteBuffer stts = findChild(stbl, TYPE_stts);
        ByteBuffer stsc = findChild(stbl, TYPE_stsc);
        ByteBuffer stco = findChild(stbl, TYPE_stco);
        ByteBuffer co64 = findChild(stbl, TYPE_co64);
        if (stsz == null || stts == null || stsc == null || (stco == null && co64 == null)) {
            throw new IOException("Incomplete sample table");
        }

        // Sample sizes
        int fixedSampleSize = stsz.getInt(4);
        int sampleCount = stsz.getInt(8);
        int[] sizes = new int[sampleCount];
        int maxSize = 0;
        for (int i = 0; i < sampleCount; i++) {
            sizes[i] = fixedSampleSize != 0 ? fixedSampleSize : stsz.getInt(12 + 4 * i);
            maxSize = Math.max(maxSize, sizes[i]);
        }

        // Sample times, in timescale units
        long[] times = new long[sampleCount];
        long time = 0;
        int sample = 0;
        // The stts holds (count, delta) pairs from 8. One entry of 2 by 1001 gives times 0 and
        // 1001, and a duration of 2002.
        int timeEntryCount = stts.getInt(4);
        for (int i = 0; i < timeEntryCount && sample < sampleCount; i++) {
            int count = stts.getInt(8 + 8 * i);
            long delta = stts.getInt(12 + 8 * i) & 0xFFFFFFFFL;
            for (int j = 0; j < count && sample < sampleCount; j++) {
                times[sample++] = time;
                time += delta;
            }
        }
        long duration = time;

        // Sample offsets: chunks hold consecutive samples, as many as the stsc entry in force says.
        int chunkCount = stco != null ? stco.getInt(4) : co64.getInt(4);
        // The stsc holds 12-byte entries of first chunk, samples per chunk and description index.
        // An entry stays in force until the next entry's first chunk. With (1,4) and (3,2), chunks
        // 1 and 2 hold four samples each, and chunks from 3 on hold two.
        int chunkEntryCount = stsc.getInt(4);
        long[] offsets = new long[sampleCount];
        sample = 0;
        int entry = 0;
        for (int chunk = 1; chunk <= chunkCount && sample < sampleCount; chunk++) {
            while (entry + 1 < chunkEntryCount && stsc.getInt(8 + 12 * (entry + 1)) <= chunk) {
                entry++;
            }
            int samplesPerChunk = stsc.getInt(8 + 12 * entry + 4);
            // The stco holds unsigned 32-bit offsets and the co64 holds 64-bit ones. Samples
            // within a chunk follow each other, so with a chunk at 28 and frames of size n, the
            // samples sit at 28 and 28+n.
            long offset = stco != null
                    ? stco.getInt(8 + 4 * (chunk - 1)) & 0xFFFFFFFFL
                    : co64.getLong(8 + 8 * (chunk - 1));
            for (int j = 0; j < samplesPerChunk && sample < sampleCount; j++) {
                offsets[sample] = offset;
                offset += sizes[sample];
                sample++;
            }
        }

        // For example, 2 samples, timescale 30000 and duration 2002 give about 29.97 frames per
        // second.
        float frameRate = duration > 0 ? sampleCount * (float) timescale / duration : 0;
        TrackOutput trackOutput = output.track(trackId, C.TRACK_TYPE_VIDEO);
        trackOutput.format(Format.createVideoSampleFormat(Integer.toString(trackId), MIME_TYPE, maxSize,
                width, height, frameRate));
        // Only the samples that got an offset from a chunk are added.
        for (int i = 0; i < sample; i++) {
            // At timescale 30000, time 1001 becomes 33366 µs, since the integer division drops the
            // fraction.
            allSamples.add(new Sample(trackOutput, offsets[i], sizes[i], times[i] * 1000000L / timescale));
        }
    }

    /**
     * The payload of the first child box of this type, or null.
     */
    private static ByteBuffer findChild(ByteBuffer parent, int type) throws IOException {
        List<ByteBuffer> children = findChildren(parent, type);
        return children.isEmpty() ? null : children.get(0);
    }

    /**
     * The payloads of the child boxes of this type, each a buffer of its own from position 0.
     */
    private static List<ByteBuffer> findChildren(ByteBuffer parent, int type) throws IOException {
        // Only direct children are scanned; nested boxes are reached by calling again on a child.
        List<ByteBuffer> children = new ArrayList<>();
        int position = 0;
        int limit = parent.limit();
        while (position + 8 <= limit) {
            long size = parent.getInt(position) & 0xFFFFFFFFL;
            int childType = parent.getInt(position + 4);
            int headerSize = 8;
            if (size == 1) {
                size = parent.getLong(position + 8);
                headerSize = 16;
            } else if (size == 0) {
                // A size of 0 runs the box to the end of the parent.
                size = limit - position;
            }
            // A box that runs past its parent throws, so the later int cast and limit stay inside
            // the parent.
            if (size < headerSize || position + size > limit) {
                throw new IOException("Invalid box size " + size);
            }
            if (childType == type) {
                ByteBuffer child = parent.duplicate();
                child.position(position + headerSize);
                child.limit((int) (position + size));
                // slice gives the payload its own indexes from 0, so the fixed offsets in
                // parseTrak are relative to the payload start.
                children.add(child.slice());
            }
            position += (int) size;
        }
        return children;
    }

    /**
     * Packs four ASCII characters, the first in the top byte.
     */
    private static int fourCc(String type) {
        return (type.charAt(0) << 24) | (type.charAt(1) << 16) | (type.charAt(2) << 8) | type.charAt(3);
    }
}
