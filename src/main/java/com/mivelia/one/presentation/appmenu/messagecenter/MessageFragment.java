/*
 * Shows one message in full: its title, creation time, an HTML body with tappable links, and a
 * button that opens the message's content URL when there is one. The Message travels in the
 * fragment arguments under "EXTRA_MESSAGE". newInstance sets it and onCreate reads it back, so it
 * must be present before onInflateView runs, and it survives fragment recreation with the
 * arguments. When the notification service connects, the message is marked read through it.
 */
package com.mivelia.one.presentation.appmenu.messagecenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivelia.one.R;
import com.mivelia.one.app.NotificationService;
import com.mivelia.one.app.messagecenter.Message;
import com.mivelia.one.base.BaseFragment;

public class MessageFragment extends BaseFragment {
    @BindView(R.id.message_layout)
    LinearLayout mLayout;

    @BindView(R.id.message_image)
    ImageView mImageView;

    @BindView(R.id.message_title)
    TextView mTitleView;

    @BindView(R.id.message_timestamp)
    TextView mDateView;

    @BindView(R.id.message_text)
    TextView mContentView;

    @BindView(R.id.message_url)
    Button mUrlButton;

    private Unbinder mUnbinder;

    private Message mMessage;

    /**
     * Use this rather than the constructor, so the message lands in the arguments bundle that
     * onCreate reads.
     */
    public static MessageFragment newInstance(Message message) {
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_MESSAGE", message);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mMessage = args.getParcelable("EXTRA_MESSAGE");
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // Without LinkMovementMethod, links in the HTML body would render but not respond to taps.
        mContentView.setMovementMethod(LinkMovementMethod.getInstance());
        mImageView.setVisibility(View.GONE);
        mTitleView.setText(mMessage.getTitle());
        mDateView.setText(mMessage.getCreatedAt());

        Spanned spanned;
        // Android N added the flags overload of Html.fromHtml. FROM_HTML_MODE_LEGACY keeps the
        // parsing behaviour of the older single-argument form used below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(mMessage.getHtmlText(), Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(mMessage.getHtmlText());
        }

        mContentView.setText(spanned);

        // Only a null URL hides the button. Otherwise it stays visible as laid out.
        if (mMessage.getContentUrl() == null) {
            mUrlButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    protected String getLogTag() {
        return "MessageFragment";
    }

    @Override
    public void onDestroyView() {
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onNotificationServiceConnected(NotificationService service) {
        super.onNotificationServiceConnected(service);
        // Marking waits for the service connection rather than running at creation, since the
        // service is what records the read state.
        service.setMessageRead(mMessage);
    }

    @OnClick(R.id.message_url)
    public void onUrlButton() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URL goes to the system as an ACTION_VIEW intent, so whichever installed app handles
        // that URI opens it.
        intent.setData(Uri.parse(mMessage.getContentUrl()));
        startActivity(intent);
    }
}
