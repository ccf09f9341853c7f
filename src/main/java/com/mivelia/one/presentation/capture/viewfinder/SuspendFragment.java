/*
 * Shows a full-screen suspend view whose touch listener wakes the app. Any touch asks the camera
 * service for a fresh camera status and clears the suspended state in the state service, skipping
 * whichever service is not connected.
 */
package com.mivelia.one.presentation.capture.viewfinder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.one.R;
import com.mivelia.one.app.StateService;
import com.mivelia.one.base.BaseFragment;

public class SuspendFragment extends BaseFragment
        implements View.OnTouchListener
{
    @Override
    public View onInflateView(LayoutInflater inflater,
                              ViewGroup      container,
                              Bundle         savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_capture_suspend, container, false);
        view.setOnTouchListener(this);
        return view;
    }

    /**
     * Called for every touch event, not just the first, so these requests repeat during a gesture.
     * Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(
            View v,
            MotionEvent event)
    {
        CameraService cameraService = getCameraService();
        if (cameraService != null)
        {
            cameraService.requestCameraStatus();
        }
        StateService stateService = getStateService();
        if (stateService != null)
        {
            stateService.setSuspendedState(false);
        }
        return false;
    }

    @Override
    protected String getLogTag()
    {
        return "SuspendFragment";
    }
}
