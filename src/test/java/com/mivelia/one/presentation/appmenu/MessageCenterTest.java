/*
 * Tests the app menu's message center, counting the message list events that `NotificationService`
 * posts on the default EventBus. The first test opens an empty message center and checks its empty
 * state. It then pulls the list down and drives the spinner's animation by hand until a new list
 * event arrives. The second test builds a `Message` from a Parcel and opens the menu with it. It
 * then checks that the menu's fragment back stack keeps the same depth after the activity is
 * recreated.
 */
package com.mivelia.one.presentation.appmenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.mivelia.one.AppHost;
import com.mivelia.one.R;
import com.mivelia.one.app.NotificationService;
import com.mivelia.one.app.messagecenter.Message;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageCenterTest {

    /**
     * Number of list events received while this test is registered; the refresh is detected by it
     * growing.
     */
    private final AtomicInteger lists = new AtomicInteger();

    @Subscribe
    public void onEvent(NotificationService.MessageListEvent event) {
        lists.incrementAndGet();
    }

    @Test
    public void showsTheEmptyListAfterLoadAndRefreshWithNoBadge() {
        Activity menu = AppMenuTest.menu();
        View button = menu.findViewById(R.id.app_menu_message_center_button);
        // The condition is true at once, so this call only lets `AppHost` do its one pass before
        // the badge is read.
        AppHost.runUntil(() -> true);
        assertEquals(View.GONE, button.findViewById(R.id.app_menu_button_badge).getVisibility());

        // Registered before opening the screen, so the initial load's event is counted; `loaded`
        // is the baseline for the refresh.
        EventBus.getDefault().register(this);
        AppMenuTest.click(menu, R.id.app_menu_message_center_button);
        AppHost.runUntil(() -> menu.findViewById(R.id.message_center_no_message_text) != null
                && menu.findViewById(R.id.message_center_no_message_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, menu.findViewById(R.id.message_center_progress_bar).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.message_center_recycler_view).getVisibility());
        int loaded = lists.get();

        // Pull down to refresh: the list is asked again and stays empty.
        View swipe = menu.findViewById(R.id.message_center_swipe_to_refresh_layout);
        long t = SystemClock.uptimeMillis();
        // Each row is an action and a y coordinate: down at 20, moves to 40 then 400, up at 400.
        // All use x 100 and the same event time `t`.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
        }
        assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
        // The spinner's animation runs as frames are drawn (no surface draws them here); its end starts the refresh.
        Canvas canvas = new Canvas(Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888));
        AppHost.runUntil(() -> {
            // Updating `mDrawingTime` before each draw makes the view see time pass, so the
            // spinner's animation advances with every loop.
            ReflectionHelpers.setField(ReflectionHelpers.getField(swipe, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            swipe.draw(canvas);
            return lists.get() > loaded;
        });
        assertEquals(View.VISIBLE, menu.findViewById(R.id.message_center_no_message_text).getVisibility());
        assertFalse(((SwipeRefreshLayout) swipe).isRefreshing());
        // The default bus is shared across the process, so leaving this instance subscribed would
        // keep counting events after the test.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aMessageOpenedFromTheToasterIsStackedOnceAfterRotation() {
        Activity gallery = AppMenuTest.gallery();
        // The values are written in the order `Message.CREATOR` reads them: three strings, a
        // serialized `Date`, a null string and an int 0. Rewinding to position 0 is needed, or
        // reading would start past the written data.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("Title");
        parcel.writeString("Text");
        parcel.writeString("<p>Text</p>");
        parcel.writeSerializable(new Date(1_700_000_000_000L));
        parcel.writeString(null);
        parcel.writeInt(0);
        parcel.setDataPosition(0);
        Message message = Message.CREATOR.createFromParcel(parcel);
        gallery.startActivity(new Intent(gallery, AppMenuActivity.class).putExtra("EXTRA_MESSAGE", message));
        AppCompatActivity menu = (AppCompatActivity) AppHost.follow(gallery);
        shadowOf(Looper.getMainLooper()).idle();
        // The message opened from the intent leaves two entries on the support fragment back
        // stack.
        assertEquals(2, menu.getSupportFragmentManager().getBackStackEntryCount());

        // Recreating the activity as a rotation does must leave the count at 2. Replaying the
        // intent's message on recreation would push a third entry.
        AppCompatActivity rotated = (AppCompatActivity) AppHost.controller(menu).recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rotated.getSupportFragmentManager().getBackStackEntryCount());
    }
}
