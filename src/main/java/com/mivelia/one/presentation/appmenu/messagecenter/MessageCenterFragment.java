/*
 * Shows the message list screen: a pull-to-refresh RecyclerView, a progress bar, and an
 * empty-state image and text. Once the notification service connects, messages are requested, and
 * each swipe requests them again. Results arrive as a MessageListEvent through an EventBus
 * subscriber, which fills the adapter and switches between the list and the empty state. Tapping a
 * row replaces the app menu container with a MessageFragment for that message and pushes it on the
 * back stack, so Back returns here.
 */
package com.mivelia.one.presentation.appmenu.messagecenter;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivelia.one.R;
import com.mivelia.one.app.NotificationService;
import com.mivelia.one.base.BaseFragment;

import org.greenrobot.eventbus.Subscribe;

public class MessageCenterFragment extends BaseFragment {

    @BindView(R.id.message_center_swipe_to_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.message_center_recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.message_center_no_message_image)
    ImageView mNoMessagesImageView;

    @BindView(R.id.message_center_no_message_text)
    TextView mNoMessagesTextView;

    @BindView(R.id.message_center_progress_bar)
    View mProgressBar;

    private Unbinder mUnbinder;

    private MessageAdapter mMessageAdapter;

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_center, container, false);
        // Binding must happen before the bound views are touched below. The returned Unbinder is
        // released in onDestroyView.
        mUnbinder = ButterKnife.bind(this, view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The animations are given in the order enter, exit, pop-enter, pop-exit. Opening a
        // message therefore slides in from the right, and going back slides in from the left.
        mMessageAdapter = new MessageAdapter(message -> getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.app_menu_fragment, MessageFragment.newInstance(message))
                .addToBackStack(null)
                .commit()
        );

        mRecyclerView.setAdapter(mMessageAdapter);

        return view;
    }

    @Override
    protected String getLogTag() {
        return "MessageCenterFragment";
    }

    @Override
    public void onDestroyView() {
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onNotificationServiceConnected(NotificationService service) {
        super.onNotificationServiceConnected(service);

        service.requestMessages();

        // The listener captures this service instance, which is why it is cleared again on
        // disconnect.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            service.requestMessages();
        });
    }

    @Override
    public void onNotificationServiceDisconnected(NotificationService service) {
        // Cleared before super runs, so a swipe can no longer reach the disconnected service.
        mSwipeRefreshLayout.setOnRefreshListener(null);
        super.onNotificationServiceDisconnected(service);
    }

    @Subscribe
    public void onEvent(NotificationService.MessageListEvent event) {
        mMessageAdapter.setMessages(event.getMessages());
        // Ends both the swipe spinner and the first-load progress bar, whichever one was showing.
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);

        // An empty list swaps the RecyclerView for the empty-state image and text. Any other size
        // shows the list and hides them.
        if (event.getMessages().size() == 0) {
            mNoMessagesImageView.setVisibility(View.VISIBLE);
            mNoMessagesTextView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);

        } else {
            mNoMessagesImageView.setVisibility(View.GONE);
            mNoMessagesTextView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
