/*
 * Carries a single type string that stays null unless a caller sets it.
 */
package com.mivelia.camera.simulator.protocol.datamodel.params;

public class GetSettingParam {
    public String type;
}
