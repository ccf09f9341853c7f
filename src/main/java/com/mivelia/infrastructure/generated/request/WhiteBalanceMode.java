package com.mivelia.infrastructure.generated.request;

/** White balance mode. */
public enum WhiteBalanceMode {
    /** automatic */
    AUTO,
    /** incandescent light */
    INCANDESCENT,
    /** fluorescent light */
    FLUORESCENT,
    /** sunny weather */
    SUNNY,
    /** cloudy weather */
    CLOUDY,
    /** shade */
    SHADE,
}
