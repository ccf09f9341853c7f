/*
 * Shows the developer options fragment under a close button that finishes the activity.
 */
package com.mivelia.one.presentation.main.developermenu;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivelia.one.R;
import com.mivelia.one.base.BaseActivity;

/**
 * Activity for developer menu allowing to change various options
 * available only to developer.
 */

public class DeveloperMenuActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_developer_menu);

        ButterKnife.bind(this);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.developer_menu_fragment, new DeveloperMenuFragment())
                    .commit();
        }
    }

    @Override
    protected String getLogTag() {

        return "DeveloperMenuActivity";
    }

    @Override
    protected boolean isAvailableOnlyWhenConnected() {

        return false;
    }

    @OnClick(R.id.developer_menu_close_button)
    public void onCloseButton() {
        finish();
    }
}
