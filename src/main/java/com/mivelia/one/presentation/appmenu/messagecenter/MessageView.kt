/*
 * Shows one message center entry as a ConstraintLayout that inflates its own child layout and is
 * filled through setMessage. The title, content and date properties hold no state of their own:
 * they read and write the text of child TextViews found by id. They therefore only work after init
 * has inflated the layout.
 */
package com.mivelia.one.presentation.appmenu.messagecenter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.mivelia.one.R
import com.mivelia.one.app.messagecenter.Message
import com.mivelia.one.presentation.utils.AttributeUtils

class MessageView
@JvmOverloads
constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
  private var title: CharSequence
    get() = findViewById<TextView>(R.id.message_title).text
    set(value) {
      findViewById<TextView>(R.id.message_title).text = value
    }

  private var content: CharSequence
    get() = findViewById<TextView>(R.id.message_content).text
    set(value) {
      findViewById<TextView>(R.id.message_content).text = value
    }

  private var date: CharSequence
    get() = findViewById<TextView>(R.id.message_date).text
    set(value) {
      findViewById<TextView>(R.id.message_date).text = value
    }

  private var isRead: Boolean = true
    set(value) {
      // Read messages give the indicator the theme's background color and unread ones the theme's
      // primary color, both resolved from the view's context.
      val color = if (value) android.R.attr.colorBackground else R.attr.colorPrimary
      findViewById<View>(R.id.message_read).setBackgroundColor(AttributeUtils.getColor(context, color))
      field = value
    }

  init {
    // Passing this as the root attaches the inflated children here, so the findViewById lookups in
    // the properties resolve against them.
    inflate(context, R.layout.view_message, this)
  }

  fun setMessage(message: Message) {
    title = message.title
    content = message.text
    date = message.createdAt
    isRead = message.isRead
  }
}
