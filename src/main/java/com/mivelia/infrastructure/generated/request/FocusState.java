/*
 * Focus states that FocusStatus pairs with a Roi; their order gives each constant its ordinal.
 */
package com.mivelia.infrastructure.generated.request;

public enum FocusState {
    NONE,
    FOCUSED,
    FOCUSING_ON_TAP,
    FOCUSED_ON_TAP;
}
