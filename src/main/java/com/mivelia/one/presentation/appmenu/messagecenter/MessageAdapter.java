/*
 * Feeds a list of Message objects into a RecyclerView, inflating one MessageView per row and
 * binding each row's holder to the message at its position. One adapter instance is the click
 * listener for every row. Each row view carries its holder as its tag, so a click can be traced
 * back to the holder's current adapter position and from there to the Message handed to the
 * Listener. The whole list is replaced through setMessages, which redraws every row.
 */
package com.mivelia.one.presentation.appmenu.messagecenter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivelia.one.R;
import com.mivelia.one.app.messagecenter.Message;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> implements View.OnClickListener {
    public interface Listener {
        void onItemClick(Message message);
    }

    /**
     * Held by reference, not copied. It stays null until setMessages is first called, and
     * getItemCount reports that as zero rows.
     */
    private List<Message> mMessages;

    private final Listener mListener;

    MessageAdapter(Listener listener) {
        mListener = listener;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageView messageView = (MessageView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_message_item, parent, false);

        messageView.setOnClickListener(this);
        MessageViewHolder viewHolder = new MessageViewHolder(messageView);
        // onClick reads this tag to find the row's holder, so it must be set on the same view that
        // received the click listener.
        messageView.setTag(viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.bindMessage(mMessages.get(position));
    }

    @Override
    public int getItemCount() {
        return mMessages == null ? 0 : mMessages.size();
    }

    @Override
    public void onClick(View view) {
        // With no listener a click does nothing, so the adapter still works when constructed with
        // null.
        if (mListener == null) {
            return;
        }

        // get the viewHolder for this view
        MessageViewHolder viewHolder = (MessageViewHolder) view.getTag();

        // get the position of the view from the ViewHolder
        int position = viewHolder.getAdapterPosition();

        // the item may have been removed before the UI was updated
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // The position is looked up in the list held now, so a click maps to whatever message
        // currently occupies that slot.
        Message message = mMessages.get(position);

        mListener.onItemClick(message);

    }

    void setMessages(List<Message> messages) {
        mMessages = messages;
        // Signals a full data change, so every visible row is rebound. No per-item differences are
        // computed.
        notifyDataSetChanged();
    }
}
