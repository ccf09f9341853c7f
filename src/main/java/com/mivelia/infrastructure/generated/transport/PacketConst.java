/*
 * Holds the fixed header length that PacketReader adds to each payload size.
 */
package com.mivelia.infrastructure.generated.transport;

public final class PacketConst {

    /**
     * Header size on stream
     */
    public final static int HEADER_SIZE = 32;

    @Override
    public String toString() {
        return "PacketConst{" +
        "}";
    }

}
