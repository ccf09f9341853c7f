/*
 * Enumerates frequency values; UNKNOWN comes first, the two Hz constants follow.
 */
package com.mivelia.infrastructure.generated.request;

public enum CurrentFrequency {
    UNKNOWN,
    FREQ_50_HZ,
    FREQ_60_HZ;
}
