/*
 * Wires MessageFragment's view fields to its inflated layout and routes clicks on the URL button
 * to onUrlButton. The constructor finds each required view by id and casts it to the field's type.
 * It keeps its own reference to the button so that unbind can detach the click listener after the
 * fragment's fields are nulled. unbind throws if called a second time.
 */
package com.mivelia.one.presentation.appmenu.messagecenter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class MessageFragment_ViewBinding implements Unbinder {
    private MessageFragment target;

    /**
     * Kept separately because target.mUrlButton is nulled during unbind before the listener is
     * removed.
     */
    private View mUrlButtonView;

    public MessageFragment_ViewBinding(final MessageFragment target, View source) {
        this.target = target;

        target.mLayout = Utils.findRequiredViewAsType(source, R.id.message_layout, "field 'mLayout'", LinearLayout.class);
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.message_image, "field 'mImageView'", ImageView.class);
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.message_title, "field 'mTitleView'", TextView.class);
        target.mDateView = Utils.findRequiredViewAsType(source, R.id.message_timestamp, "field 'mDateView'", TextView.class);
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'mContentView'", TextView.class);
        // The URL view is found once and reused for both the field and the click handler. The
        // description names both, so a missing-view error points at either use.
        View urlView = Utils.findRequiredView(source, R.id.message_url, "field 'mUrlButton' and method 'onUrlButton'");
        target.mUrlButton = Utils.castView(urlView, R.id.message_url, "field 'mUrlButton'", Button.class);

        mUrlButtonView = urlView;
        // DebouncingOnClickListener filters out repeat clicks that arrive in quick succession, so
        // a fast double tap does not start two view intents.
        mUrlButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onUrlButton();
            }
        });
    }

    @Override
    public void unbind() {
        MessageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayout = null;
        target.mImageView = null;
        target.mTitleView = null;
        target.mDateView = null;
        target.mContentView = null;
        target.mUrlButton = null;

        // Removing the listener stops a late click from calling onUrlButton on a fragment whose
        // views are gone.
        mUrlButtonView.setOnClickListener(null);
        mUrlButtonView = null;
    }
}
