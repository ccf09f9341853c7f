/*
 * Contract for a message source: it counts unread messages, marks a message read, and delivers the
 * message list through a callback.
 */
package com.mivelia.one.app.messagecenter;

import java.util.ArrayList;

public interface MessageCenterApi {
    interface MessageRequestListener {
        void onSuccess(ArrayList<Message> messages);
    }

    int getUnreadMessageCount();

    void setMessageRead(Message message);

    void requestMessages(MessageRequestListener listener);
}
