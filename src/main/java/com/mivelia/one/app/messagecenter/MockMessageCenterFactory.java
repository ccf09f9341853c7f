/*
 * Hands out a new MockMessageCenterApi on every call, as the MessageCenterApi implementation.
 */
package com.mivelia.one.app.messagecenter;

public class MockMessageCenterFactory {
    public MessageCenterApi createMessageCenterApiInstance() {
        return new MockMessageCenterApi();
    }
}
