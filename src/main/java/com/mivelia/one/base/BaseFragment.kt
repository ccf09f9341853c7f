/*
 * Abstract base for fragments that ties six app services and the default EventBus to the fragment
 * lifecycle. The communication service is bound while the view exists (onCreateView to
 * onDestroyView), and the other five services plus EventBus registration follow the started period
 * (onStart to onStop). Each service has a protected connected and disconnected hook that only logs
 * by default, for subclasses to override. The service connectors come from the BaseContext
 * delegate, and Timber logging uses the subclass's logTag.
 */
package com.mivelia.one.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.mivelia.infrastructure.camera.CameraMediaService
import com.mivelia.infrastructure.camera.CameraService
import com.mivelia.infrastructure.communication.CommunicationService
import com.mivelia.one.app.NotificationService
import com.mivelia.one.app.StateService
import com.mivelia.one.app.device.DeviceMediaService

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException

import timber.log.Timber

/**
 * The BaseContext members, including every connector used below, are delegated to a
 * BaseContextImpl created once for each fragment instance.
 */
abstract class BaseFragment : Fragment(), BaseContext by BaseContextImpl() {
    /**
     * Used as both the Timber tag and the message argument, and read as early as onCreate, so
     * subclasses must have it set by then.
     */
    protected abstract val logTag: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(logTag)
                .v("Creating %s", logTag)
    }

    override fun onDestroy() {
        Timber.tag(logTag)
                .v("Destroyed %s", logTag)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Binding here rather than in onStart keeps the communication service for the view's whole
        // life, even while the fragment is stopped; context!! throws if the fragment is not
        // attached.
        communicationServiceConnector.bind(context!!, null, false, this::onCommunicationServiceConnected)

        // Subclasses build their view in onInflateView instead of overriding onCreateView, so this
        // binding cannot be skipped by accident.
        return onInflateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        // Pairs with the bind in onCreateView; the disconnect hook is passed in so subclasses can
        // release anything that depends on the service.
        communicationServiceConnector.unbind(this::onCommunicationServiceDisconnected)

        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(logTag)
                .v("Starting %s", logTag)

        // EventBus throws EventBusException when the subscriber has no @Subscribe methods or is
        // already registered; swallowing it lets subclasses without subscriptions use this base
        // unchanged.
        try {
            EventBus.getDefault().register(this)
        } catch (e: EventBusException) {
            // Nothing to do
        }

        // All five bind calls run on every start, and onStop undoes each of them, so a connected
        // hook may fire again after each restart.
        stateServiceConnector.bind(context!!, null, false, this::onStateServiceConnected)
        notificationServiceConnector.bind(context!!, null, false, this::onNotificationServiceConnected)
        cameraServiceConnector.bind(context!!, null, false, this::onCameraServiceConnected)
        cameraMediaServiceConnector.bind(context!!, null, false, this::onCameraMediaServiceConnected)
        deviceMediaServiceConnector.bind(context!!, null, false, this::onDeviceMediaServiceConnected)
    }

    override fun onStop() {
        // Services are unbound in the reverse order of binding in onStart, before EventBus is
        // unregistered.
        deviceMediaServiceConnector.unbind(this::onDeviceMediaServiceDisconnected)
        cameraMediaServiceConnector.unbind(this::onCameraMediaServiceDisconnected)
        cameraServiceConnector.unbind(this::onCameraServiceDisconnected)
        notificationServiceConnector.unbind(this::onNotificationServiceDisconnected)
        stateServiceConnector.unbind(this::onStateServiceDisconnected)

        EventBus.getDefault().unregister(this)

        Timber.tag(logTag)
                .v("Stopped %s", logTag)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(logTag)
                .v("Resuming %s", logTag)
    }

    override fun onPause() {
        Timber.tag(logTag)
                .v("Paused %s", logTag)
        super.onPause()
    }

    protected open fun onInflateView(inflater: LayoutInflater,
                                     container: ViewGroup?,
                                     savedInstanceState: Bundle?): View? {
        // Returning null by default leaves the fragment without a view, though the communication
        // service is still bound.
        return null
    }

    /**
     * Each hook below only logs; subclasses override a hook to keep or drop their reference to the
     * service.
     */
    protected open fun onCameraServiceConnected(cameraService: CameraService) {
        Timber.tag(logTag)
                .v("Camera service connected")
    }

    protected open fun onCameraServiceDisconnected(cameraService: CameraService) {
        Timber.tag(logTag)
                .v("Camera service disconnected")
    }

    protected open fun onCameraMediaServiceConnected(cameraMediaService: CameraMediaService) {
        Timber.tag(logTag)
                .v("Camera media service connected")
    }

    protected open fun onCameraMediaServiceDisconnected(cameraMediaService: CameraMediaService) {
        Timber.tag(logTag)
                .v("Camera media service disconnected")
    }

    protected open fun onCommunicationServiceConnected(communicationService: CommunicationService) {
        Timber.tag(logTag)
                .v("Communication service connected")
    }

    protected open fun onCommunicationServiceDisconnected(communicationService: CommunicationService) {
        Timber.tag(logTag)
                .v("Communication service disconnected")
    }

    protected open fun onDeviceMediaServiceConnected(deviceMediaService: DeviceMediaService) {
        Timber.tag(logTag)
                .v("Device media service connected")
    }

    protected open fun onDeviceMediaServiceDisconnected(deviceMediaService: DeviceMediaService) {
        Timber.tag(logTag)
                .v("Device media service disconnected")
    }

    protected open fun onNotificationServiceConnected(notificationService: NotificationService) {
        Timber.tag(logTag)
                .v("Notification service connected")
    }

    protected open fun onNotificationServiceDisconnected(notificationService: NotificationService) {
        Timber.tag(logTag)
                .v("Notification service disconnected")
    }

    protected open fun onStateServiceConnected(stateService: StateService) {
        Timber.tag(logTag)
                .v("State service connected")
    }

    protected open fun onStateServiceDisconnected(stateService: StateService) {
        Timber.tag(logTag)
                .v("State service disconnected")
    }
}
