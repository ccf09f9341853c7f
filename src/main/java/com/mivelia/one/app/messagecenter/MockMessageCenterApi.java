/*
 * In-memory MessageCenterApi backed by the static MESSAGES list, which every instance shares. It
 * counts and delivers messages straight from that list.
 */
package com.mivelia.one.app.messagecenter;

import java.util.ArrayList;

public class MockMessageCenterApi implements MessageCenterApi {
    /**
     * Static and initially empty; all instances read the same list, and nothing here fills it.
     */
    public static final ArrayList<Message> MESSAGES = new ArrayList<>();

    @Override
    public int getUnreadMessageCount() {
        int unreadMessageCount = 0;
        for (Message message : MESSAGES) {
            // Each message whose read flag is false adds one to the count.
            if (!message.isRead()) {
                unreadMessageCount++;
            }
        }
        return unreadMessageCount;
    }

    @Override
    public void setMessageRead(Message message) {
        message.setRead(true);
    }

    @Override
    public void requestMessages(MessageRequestListener listener) {
        // The listener is called synchronously with a copy, so it can modify its list without
        // changing MESSAGES.
        listener.onSuccess(new ArrayList<>(MESSAGES));
    }
}
