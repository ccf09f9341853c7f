package com.mivelia.infrastructure.generated.request;

/** Wifi mode. */
public enum WifiMode {
    /** Access point mode. */
    ACCESS_POINT,
    /** Client mode. */
    CLIENT,
}
