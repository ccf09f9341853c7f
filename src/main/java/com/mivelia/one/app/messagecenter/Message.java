/*
 * Holds one message-center entry (title, plain and HTML text, creation date, content link, read
 * flag) and moves it between components as a Parcelable. Instances come only from a Parcel,
 * through the constructor or CREATOR, and writeToParcel writes the fields in the same order the
 * constructor reads them. The getters present the data for display: the title loses its "**"
 * markers, and the date is formatted as text. setRead is package-private, so only code in this
 * package can change the read flag.
 */
package com.mivelia.one.app.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Message implements Parcelable {
    /**
     * Day, full month name and four-digit year, using the default locale captured once when the
     * class loads; getCreatedAt shares this single instance.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

    private String mTitle;
    private String mText;
    private String mHtmlText;
    private Date mCreatedAt;
    private String mContentUrl;
    private boolean mIsRead;

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * field.
     */
    public Message(Parcel parcel) {
        mTitle = parcel.readString();
        mText = parcel.readString();
        mHtmlText = parcel.readString();
        mCreatedAt = (Date) parcel.readSerializable();
        mContentUrl = parcel.readString();
        // The flag travels as an int: 1 for true, 0 for false.
        mIsRead = parcel.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mTitle);
        parcel.writeString(mText);
        parcel.writeString(mHtmlText);
        parcel.writeSerializable(mCreatedAt);
        parcel.writeString(mContentUrl);
        parcel.writeInt(mIsRead ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Message{" +
                "mTitle='" + mTitle + '\'' +
                ", mText='" + mText + '\'' +
                ", mHtmlText='" + mHtmlText + '\'' +
                ", mCreatedAt=" + mCreatedAt +
                ", mContentUrl='" + mContentUrl + '\'' +
                ", mIsRead=" + mIsRead +
                '}';
    }

    /**
     * Return title without starred markers which point to important messages
     *
     * @return the title of the message without markers
     */
    public String getTitle() {
        // Every "**" is removed, not only the leading one, so "**New**" becomes "New".
        return mTitle.replace("**", "");
    }

    public String getText() {
        return mText;
    }

    public String getHtmlText() {
        return mHtmlText;
    }

    public String getCreatedAt() {
        return SIMPLE_DATE_FORMAT.format(mCreatedAt);
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public boolean isRead() {
        return mIsRead;
    }

    /**
     * Package-private, so MockMessageCenterApi can mark messages read but UI code outside this
     * package cannot.
     */
    void setRead(boolean isRead) {
        mIsRead = isRead;
    }

    public boolean isImportant() {
        // Checks the raw title, so "**Update" counts as important even though getTitle shows
        // "Update".
        return mTitle.startsWith("**");
    }
}
