/*
 * Application start-up that plants a Timber tree and installs a configured default EventBus. The
 * planted tree passes only ERROR-level messages to its log method, which does nothing with them.
 */
package com.mivelia.one;

import timber.log.Timber;

import android.app.Application;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public class DxOApplication extends Application {

    private static class TimberCrashlyticsTree extends Timber.Tree {

        @Override
        protected boolean isLoggable(String tag, int priority) {
            return priority == Log.ERROR;
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Messages are discarded.
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Setup logging
        Timber.plant(new TimberCrashlyticsTree());
        // Setup eventbus
        try {
            // No-subscriber events and logs are turned off, so posts nobody listens to stay
            // silent. installDefaultEventBus throws EventBusException once a default bus exists;
            // swallowing it keeps that bus.
            EventBus.builder()
                    .sendNoSubscriberEvent(false)
                    .logNoSubscriberMessages(false).installDefaultEventBus();
        } catch (EventBusException e) {
        }
    }
}
