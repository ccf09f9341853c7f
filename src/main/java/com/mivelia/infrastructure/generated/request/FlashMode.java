/*
 * Flash modes; a flash-mode set request sends the ordinal, so the order AUTO, ON, OFF matters.
 */
package com.mivelia.infrastructure.generated.request;

public enum FlashMode {
    /**
     * Auto-flash.
     */
    AUTO,
    /**
     * On.
     */
    ON,
    /**
     * Off.
     */
    OFF;
}
