/*
 * Stores simulated media files by path in a single map. removeFile reports whether the path was
 * present, and getFiles returns the live map, through which callers add entries.
 */
package com.mivelia.camera.simulator.objects;

import java.util.Date;
import java.util.HashMap;

public class SimulatorMedias {

    private final HashMap<String, SimulatorMediaFile> mFileStorage = new HashMap<>();

    public boolean removeFile(String filePath) {
        return mFileStorage.remove(filePath) != null;
    }

    public SimulatorMediaFile getFile(String filePath) {
        return mFileStorage.get(filePath);
    }

    public HashMap<String, SimulatorMediaFile> getFiles() {
        return mFileStorage;
    }

    public class SimulatorMediaFile {

        public byte[] content;
        public Date date;
    }
}
