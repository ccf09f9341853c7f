/*
 * Holds a protocol method name that must be given at construction; a null name is rejected there
 * with a NullPointerException.
 */
package com.mivelia.camera.simulator.protocol;

import java.util.Objects;

public class Receivable {

    public static final int INVALID_ID = -1;
    private String mMethod;

    public Receivable(String method) {
        Objects.requireNonNull(method);
        mMethod = method;
    }

    public String getMethod() {
        return mMethod;
    }

}
