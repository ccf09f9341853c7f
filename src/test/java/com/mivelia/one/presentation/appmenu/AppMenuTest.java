/*
 * Drives the app under Robolectric from launch to the capture screen, then the gallery, then the
 * app menu, clicking views as a user does and waiting on the looper between steps. Other tests in
 * this package reuse its `gallery`, `menu`, `click`, `text` and `webView` helpers. The test checks
 * that the menu's links start view intents with the expected addresses. It also checks that the
 * about screen shows the values the simulator reports and that the legal screen loads its text
 * into a WebView. Finally, it checks that the close icon steps back through stacked screens before
 * it finishes the menu.
 */
package com.mivelia.one.presentation.appmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;
import com.mivelia.one.presentation.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppMenuTest {

    /** Starts the app on the simulator, opens the gallery from the capture toolbar and returns it. */
    static Activity gallery() {
        // `AppStartTest.launch()` uses the camera from the system property, the simulator by
        // default; `follow` then yields the capture screen that `MainActivity` opened.
        return gallery(AppHost.follow(AppStartTest.launch()));
    }

    /** Opens the gallery from the capture toolbar and returns it. */
    static Activity gallery(Activity capture) {
        // The toolbar button can appear after the activity starts, so the code waits for it;
        // clicking at once could hit a null view.
        AppHost.runUntil(() -> capture.findViewById(R.id.capture_toolbar_gallery_button) != null);
        click(capture, R.id.capture_toolbar_gallery_button);
        Activity gallery = AppHost.follow(capture);
        assertTrue(gallery instanceof GalleryActivity);
        return gallery;
    }

    /**
     * Builds on `gallery()` and asserts that the menu button opens a `ConnectedAppMenuActivity`,
     * the connected variant of the menu.
     */
    static Activity menu() {
        Activity gallery = gallery();
        click(gallery, R.id.gallery_menu_button);
        Activity menu = AppHost.follow(gallery);
        assertTrue(menu instanceof ConnectedAppMenuActivity);
        return menu;
    }

    /** Clicks as a user does; ButterKnife takes one click per frame, so the looper runs after it. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws if the id is missing or the view is not a `TextView`.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutLegalLinksCloseAndDeveloperButton() throws Exception {
        Activity menu = menu();
        AppHost.runUntil(() -> menu.findViewById(R.id.app_menu_developer_menu_button).getVisibility() == View.VISIBLE);
        AppStartTest.save(menu, "app_menu");

        click(menu, R.id.app_menu_support_button);
        // `getNextStartedActivity` removes the intent it returns, so the next call below sees only
        // the shop intent.
        Intent support = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals(menu.getString(R.string.support_url), support.getDataString());
        click(menu, R.id.app_menu_shop_button);
        assertEquals("http://store.example", shadowOf(menu).getNextStartedActivity().getDataString());

        click(menu, R.id.app_menu_about_button);
        // The serial number first reads "not available"; the wait ends only once the simulator's
        // reply has replaced it.
        AppHost.runUntil(() -> menu.findViewById(R.id.about_serial_number) != null
                && !text(menu, R.id.about_serial_number).equals(menu.getString(R.string.about_not_available)));
        AppStartTest.save(menu, "app_menu_about");
        assertEquals("1.3", text(menu, R.id.about_app_version));
        assertEquals("1.0.0 (s1mul4t0r)", text(menu, R.id.about_fw_version));
        assertEquals("C-SIMULATOR", text(menu, R.id.about_serial_number));

        click(menu, R.id.about_privacy_policy_button);
        assertEquals("https://docs.example/privacy_policy.html", shadowOf(menu).getNextStartedActivity().getDataString());

        click(menu, R.id.about_legal_button);
        // The legal button disappearing shows that the legal screen has replaced the about screen
        // in the fragment container.
        AppHost.runUntil(() -> menu.findViewById(R.id.about_legal_button) == null);
        WebView legal = webView(menu.findViewById(R.id.app_menu_fragment));
        // The WebView gets the header, body and footer strings joined in that order, with nothing
        // between them.
        assertEquals(menu.getString(R.string.legal_header) + menu.getString(R.string.legal_body) + menu.getString(R.string.legal_footer),
                shadowOf(legal).getLastLoadData().data);

        // The close icon is a back arrow while screens are stacked: it steps back, as Back does.
        ImageButton close = menu.findViewById(R.id.app_menu_close_button);
        assertEquals(R.drawable.ic_back, shadowOf(close.getDrawable()).getCreatedFromResId());
        click(menu, R.id.app_menu_close_button);
        AppHost.runUntil(() -> menu.findViewById(R.id.about_legal_button) != null);
        // Back pops the about screen, leaving the menu's root, where the icon turns into a close
        // cross.
        menu.onBackPressed();
        AppHost.runUntil(() -> menu.findViewById(R.id.app_menu_about_button) != null);
        assertEquals(R.drawable.ic_close, shadowOf(close.getDrawable()).getCreatedFromResId());
        click(menu, R.id.app_menu_close_button);
        // At the root, the close button finishes the activity instead of stepping back.
        assertTrue(menu.isFinishing());
    }

    /**
     * Depth-first search that returns the first WebView in pre-order, or null when there is none;
     * a null view also gives null, because `instanceof` fails on null.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
