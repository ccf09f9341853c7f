/*
 * Wires MessageCenterFragment's view fields to views in its inflated layout by id, and clears them
 * again. The constructor looks up each required view, checking its type where the field has one;
 * the progress bar is taken as a plain View. unbind nulls every field and drops the fragment
 * reference, so the binding serves one view lifetime.
 */
package com.mivelia.one.presentation.appmenu.messagecenter;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class MessageCenterFragment_ViewBinding implements Unbinder {
    private MessageCenterFragment target;

    public MessageCenterFragment_ViewBinding(MessageCenterFragment target, View source) {
        this.target = target;

        // Each lookup fails if the id is absent or the view has the wrong type. The quoted text
        // names the field in that error.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.message_center_swipe_to_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.message_center_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mNoMessagesImageView = Utils.findRequiredViewAsType(source, R.id.message_center_no_message_image, "field 'mNoMessagesImageView'", ImageView.class);
        target.mNoMessagesTextView = Utils.findRequiredViewAsType(source, R.id.message_center_no_message_text, "field 'mNoMessagesTextView'", TextView.class);
        target.mProgressBar = Utils.findRequiredView(source, R.id.message_center_progress_bar, "field 'mProgressBar'");
    }

    @Override
    public void unbind() {
        MessageCenterFragment target = this.target;
        // A second unbind throws rather than doing nothing, because the first call sets target to
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwipeRefreshLayout = null;
        target.mRecyclerView = null;
        target.mNoMessagesImageView = null;
        target.mNoMessagesTextView = null;
        target.mProgressBar = null;
    }
}
