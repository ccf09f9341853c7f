/*
 * Keeps the app's pending notifications and publishes them, with the message center's unread
 * count, as a sticky NotificationsEvent on the default EventBus. A local broadcast receiver turns
 * firmware-update check results into the FIRMWARE_UPDATE entry of an Elements.Set. The set's hooks
 * republish the event, drop the sticky copy on clear, and start or stop the service as the set
 * fills or empties. Bound clients use the binder to mark messages read or to fetch the message
 * list, which arrives as a plain MessageListEvent.
 */
package com.mivelia.one.app

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager
import com.mivelia.infrastructure.communication.DeviceConnectionStateEvent
import com.mivelia.infrastructure.utils.ServiceConnector
import com.mivelia.one.app.messagecenter.Message
import com.mivelia.one.app.messagecenter.MessageCenterApi
import com.mivelia.one.app.messagecenter.MockMessageCenterFactory
import com.mivelia.one.app.utils.Elements
import app.logging.AppLog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class NotificationService : Service() {
    class NotificationsEvent internal constructor(
            val notifications: Elements<Notification>, val unreadMessageCount: Int)

    class MessageListEvent internal constructor(val messages: ArrayList<Message>)

    enum class Notification {
        /**
         * New firmware update available.
         */
        FIRMWARE_UPDATE
    }

    /**
     * Returned from onBind to every client; getService hands back this instance so callers can
     * invoke its public methods directly.
     */
    private val binder: IBinder = object : Binder(), ServiceConnector.Binder<NotificationService> {
        override fun getService() = this@NotificationService
    }
    private var messageCenterApi: MessageCenterApi = MockMessageCenterFactory().createMessageCenterApiInstance()
    private val notificationSet = object : Elements.Set<Notification>("NotificationService") {
        override fun onAdd(element: Notification) {}
        override fun onRemove(element: Notification) {}
        // Removing the sticky event stops subscribers that register later from receiving a
        // notification list that no longer applies.
        override fun onClear() {
            EventBus.getDefault().removeStickyEvent(NotificationsEvent::class.java)
        }

        override fun onListChanged() {
            broadcastNotifications()
        }

        // Calling startService on itself keeps the service running while notifications exist, even
        // after all clients unbind; stopSelf lets it end once the set is empty and no client
        // remains bound.
        override fun onEmptyChanged() {
            if (isEmpty())
                stopSelf()
            else
                startService(Intent(this@NotificationService, NotificationService::class.java))
        }
    }
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "EVENT_FIRMWARE_UPDATE_CHECKED" -> {
                    // A missing result extra falls back to -1. Only a result equal to
                    // FirmwareUpdateService.EXTRA_FIRMWARE_UPDATE_AVAILABLE passes true for
                    // FIRMWARE_UPDATE; any other value passes false.
                    val firmwareUpdateAvailable = intent.getIntExtra(
                            "EXTRA_FIRMWARE_UPDATE_CHECK_RESULT",
                            -1) == FirmwareUpdateService.EXTRA_FIRMWARE_UPDATE_AVAILABLE

                    notificationSet.set(arrayOf(Notification.FIRMWARE_UPDATE), firmwareUpdateAvailable)
                }
            }
        }
    }
    val notifications
        get() = notificationSet.elements

    override fun onCreate() {
        AppLog.log("Creating %s", "NotificationService")

        super.onCreate()
        EventBus.getDefault().register(this)

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter().apply {
            addAction("EVENT_FIRMWARE_UPDATE_CHECKED")
        })

        requestUnreadMessagesCount()
    }

    override fun onDestroy() {
        AppLog.log("Destroying %s", "NotificationService")

        // The receiver is unregistered before the clear, so a late broadcast cannot add a
        // notification back after the set has been emptied.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        EventBus.getDefault().unregister(this)

        notificationSet.clear()
        super.onDestroy()
    }

    override fun onBind(intent: Intent) = binder

    @Subscribe
    fun onEvent(event: DeviceConnectionStateEvent) {
        if (!event.isConnected)
            notificationSet.clear()
    }

    fun setMessageRead(message: Message) {
        messageCenterApi.setMessageRead(message)
        broadcastNotifications()
    }

    fun requestMessages() {
        messageCenterApi.requestMessages(MessageRequestListener())
    }

    fun requestUnreadMessagesCount() {

        broadcastNotifications()
    }

    /**
     * postSticky replaces the previous NotificationsEvent, so a subscriber that registers later
     * receives the latest list and unread count at once.
     */
    private fun broadcastNotifications() {
        EventBus.getDefault().postSticky(NotificationsEvent(notifications, messageCenterApi.unreadMessageCount))
    }

    /**
     * On success it first republishes the notifications event, then posts the messages as a
     * non-sticky event, which only current subscribers receive.
     */
    private inner class MessageRequestListener : MessageCenterApi.MessageRequestListener {
        override fun onSuccess(messages: ArrayList<Message>) {
            broadcastNotifications()
            EventBus.getDefault().post(MessageListEvent(messages))
        }

    }
}
