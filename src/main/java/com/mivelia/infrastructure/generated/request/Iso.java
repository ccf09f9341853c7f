/*
 * ISO choices with AUTO first; a set request passes the ordinal, so ISO_100 is 1 and ISO_400 is 7.
 */
package com.mivelia.infrastructure.generated.request;

public enum Iso {
    /**
     * Auto-iso selection.
     */
    AUTO,
    ISO_100,
    ISO_125,
    ISO_160,
    ISO_200,
    ISO_250,
    ISO_320,
    ISO_400,
    ISO_500,
    ISO_640,
    ISO_800,
    ISO_1000,
    ISO_1250,
    ISO_1600,
    ISO_2000,
    ISO_2500,
    ISO_3200,
    ISO_4000,
    ISO_5000,
    ISO_6400,
    ISO_8000,
    ISO_10000,
    ISO_12800,
    ISO_25600,
    ISO_51200;
}
