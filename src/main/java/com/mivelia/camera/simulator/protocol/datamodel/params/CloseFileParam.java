/*
 * Carries an int handle naming the file to close; it defaults to zero.
 */
package com.mivelia.camera.simulator.protocol.datamodel.params;

public class CloseFileParam {
    public int handle;
}
