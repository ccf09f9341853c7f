/*
 * Marks a JSON packet as the start or end of a message.
 */
package com.mivelia.infrastructure.generated.transport;

public enum JsonPacketFlags {
    JSON_START,
    JSON_END,
}
