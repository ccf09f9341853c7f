/*
 * Marks a file packet as the first or last chunk of a file.
 */
package com.mivelia.infrastructure.generated.transport;

public enum FilePacketFlags {
    START_OF_FILE,
    END_OF_FILE,
}
