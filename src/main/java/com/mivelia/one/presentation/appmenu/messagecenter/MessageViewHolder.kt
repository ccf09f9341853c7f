/*
 * Wraps a MessageView for a RecyclerView so that recycled rows are rebound by passing each Message
 * to setMessage.
 */
package com.mivelia.one.presentation.appmenu.messagecenter

import android.support.v7.widget.RecyclerView
import com.mivelia.one.app.messagecenter.Message

class MessageViewHolder(private val view: MessageView) : RecyclerView.ViewHolder(view) {
  fun bindMessage(message: Message) {
    view.setMessage(message)
  }
}
