/*
 * Enumerates aperture choices as constants; AUTO comes first, so its ordinal is 0.
 */
package com.mivelia.infrastructure.generated.request;

public enum Aperture {
    AUTO,
    F_1_8,
    F_2_0,
    F_2_2,
    F_2_5,
    F_2_8,
    F_3_2,
    F_3_5,
    F_4_0,
    F_4_5,
    F_5_0,
    F_5_6,
    F_6_3,
    F_7_1,
    F_8_0,
    F_9_0,
    F_10_0,
    F_11_0;
}
