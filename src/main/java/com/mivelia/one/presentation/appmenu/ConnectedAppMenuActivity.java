/*
 * The app menu variant for use while connected: it keeps the whole AppMenuActivity behaviour but
 * reports that it needs a connection and uses the ALBUM camera mode.
 */
package com.mivelia.one.presentation.appmenu;

import com.mivelia.infrastructure.generated.request.CameraMode;

public class ConnectedAppMenuActivity extends AppMenuActivity {
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isAvailableOnlyWhenConnected() {
        // Reversed from AppMenuActivity, where false lets the menu run without a connection.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CameraMode getCameraMode() {
        return CameraMode.ALBUM;
    }
}
