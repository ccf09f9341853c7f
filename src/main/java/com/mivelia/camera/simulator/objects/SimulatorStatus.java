/*
 * Reports a fixed simulated card and battery status. The class has no setters, so the getters
 * always return the initial values, for example a battery level of 100.
 */
package com.mivelia.camera.simulator.objects;

public class SimulatorStatus {

    private int mCardExist = 1;
    private int mCardError = 0;
    private int mCardCapacity = 8388608;
    private int mBatteryLevel = 100;

    public int getCardExist() {
        return mCardExist;
    }

    public int getCardError() {
        return mCardError;
    }

    public int getCardCapacity() {
        return mCardCapacity;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }
}
