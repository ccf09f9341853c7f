/*
 * Compound menu entry built from a layout of icon, label and badge. When inflated from XML, its
 * icon, label and badge come from the AppMenuButton styleable attributes. The badge is hidden
 * whenever it has nothing to show.
 */
package com.mivelia.one.presentation.appmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivelia.one.R;

public class AppMenuButton extends FrameLayout {
    @BindView(R.id.app_menu_button_badge)
    TextView mBadgeView;

    public AppMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflation attaches the layout's children to this FrameLayout, and binding then fills
        // mBadgeView from them.
        View view = inflate(context, R.layout.view_app_menu_button, this);
        ButterKnife.bind(this, view);
        // With no attributes, the icon, label and badge keep their layout defaults.
        if (attrs != null) {
            TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AppMenuButton, 0, 0);
            Drawable icon = array.getDrawable(R.styleable.AppMenuButton_menuIcon);
            String label = array.getString(R.styleable.AppMenuButton_menuLabel);
            String badge = array.getString(R.styleable.AppMenuButton_menuBadge);

            ImageView iconView = view.findViewById(R.id.app_menu_button_icon);
            iconView.setImageDrawable(icon);

            TextView labelView = view.findViewById(R.id.app_menu_button_label);
            labelView.setText(label);

            setBadge(badge);

            // Recycled after the last read, since the TypedArray must not be used afterwards.
            array.recycle();
        }
    }

    public void setBadge(String text) {
        // Null and "" both hide the badge rather than show an empty bubble.
        if (text == null || text.isEmpty()) {
            mBadgeView.setVisibility(View.GONE);
        } else {
            mBadgeView.setVisibility(View.VISIBLE);
            mBadgeView.setText(text);
        }
    }

    public void setBadge(int number) {
        // Zero or negative hides the badge; 3 shows "3".
        if (number <= 0) {
            mBadgeView.setVisibility(View.GONE);
        } else {
            mBadgeView.setVisibility(View.VISIBLE);
            mBadgeView.setText(String.valueOf(number));
        }
    }

    /**
     * Returns the badge text even when the badge is hidden, such as a leftover "3" after
     * setBadge(0).
     */
    public String getDescription() {
        return mBadgeView.getText().toString();
    }
}
