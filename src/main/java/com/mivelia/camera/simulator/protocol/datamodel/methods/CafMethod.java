/*
 * Data holder whose public int array param is stored without any checks.
 */
package com.mivelia.camera.simulator.protocol.datamodel.methods;

public class CafMethod {
    // From 0 to 1
    public int[] param;
}
