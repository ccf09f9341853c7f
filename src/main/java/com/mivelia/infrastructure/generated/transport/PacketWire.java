package com.mivelia.infrastructure.generated.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumSet;

/**
 * One packet on the stream: a header of PacketConst.HEADER_SIZE bytes holding little-endian ints,
 * then the payload. Header offsets: 0 type, 4 payload size, 8 flags (bit n is the flag of ordinal
 * n), 12 sequence number, 16 width, 20 height, 24 protocol number, 28 unused (0).
 */
final class PacketWire {
    static final int PING = 1, PONG = 2, JSON = 3, WIFI = 4, DEBUG = 5, FRAME = 6, FILE = 7, PICTURE = 8;

    static final int TYPE = 0, PAYLOAD_SIZE = 4, FLAGS = 8, SEQUENCE_NUMBER = 12, WIDTH = 16, HEIGHT = 20, PROTOCOL_NUMBER = 24;

    private PacketWire() {
    }

    static byte[] pack(int type, byte[] payload, int offset, int length, int flags, int sequenceNumber) {
        ByteBuffer packet = ByteBuffer.allocate(PacketConst.HEADER_SIZE + length).order(ByteOrder.LITTLE_ENDIAN);
        packet.putInt(TYPE, type).putInt(PAYLOAD_SIZE, length).putInt(FLAGS, flags).putInt(SEQUENCE_NUMBER, sequenceNumber);
        System.arraycopy(payload, offset, packet.array(), PacketConst.HEADER_SIZE, length);
        return packet.array();
    }

    static byte[] pack(int type, String text, int flags) {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        return pack(type, payload, 0, payload.length, flags, 0);
    }

    /** Reads the header field at that offset of a packet that starts at start. */
    static int get(byte[] data, int start, int field) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(start + field);
    }

    static int get(byte[] packet, int field) {
        return get(packet, 0, field);
    }

    static byte[] payload(byte[] packet) {
        return Arrays.copyOfRange(packet, PacketConst.HEADER_SIZE, packet.length);
    }

    static String string(byte[] packet) {
        return new String(packet, PacketConst.HEADER_SIZE, packet.length - PacketConst.HEADER_SIZE, StandardCharsets.UTF_8);
    }

    static <E extends Enum<E>> int bits(EnumSet<E> flags) {
        int bits = 0;
        for (E flag : flags) bits |= 1 << flag.ordinal();
        return bits;
    }

    static <E extends Enum<E>> EnumSet<E> flags(byte[] packet, Class<E> type) {
        EnumSet<E> flags = EnumSet.noneOf(type);
        for (E flag : type.getEnumConstants()) {
            if ((get(packet, FLAGS) & 1 << flag.ordinal()) != 0) flags.add(flag);
        }
        return flags;
    }
}
