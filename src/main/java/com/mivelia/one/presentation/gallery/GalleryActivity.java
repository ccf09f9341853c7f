/*
 * Hosts the gallery by swapping a single container between a media screen and a thumbnails grid.
 * It tracks which one is showing in mGalleryState so the choice survives recreation. Thumbnail
 * clicks and the thumbnails button call back here; the activity replaces the fragment and flips
 * the button's visibility, and the media screen asks it to hide or show the toolbar for
 * fullscreen. Event-bus subscriptions update the menu badge, the thumbnails button's enabled state
 * and a message toaster. Service callbacks start a media scan, request messages or open the app
 * menu during firmware work, and back cancels an active file transfer instead of leaving.
 */
package com.mivelia.one.presentation.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivelia.infrastructure.camera.CameraMediaService;
import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.generated.request.CameraMode;
import com.mivelia.infrastructure.medias.MediaManager;
import com.mivelia.one.R;
import com.mivelia.one.app.NotificationService;
import com.mivelia.one.app.StateService;
import com.mivelia.one.app.messagecenter.Message;
import com.mivelia.one.app.utils.Elements;
import com.mivelia.one.base.BaseActivity;
import com.mivelia.one.presentation.appmenu.AppMenuActivity;
import com.mivelia.one.presentation.appmenu.ConnectedAppMenuActivity;
import com.mivelia.one.presentation.appmenu.messagecenter.MessageView;
import com.mivelia.one.presentation.gallery.mediascreen.GalleryMediaScreenFragment;
import com.mivelia.one.presentation.gallery.thumbnailsscreen.GalleryThumbnailsScreenFragment;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

public class GalleryActivity extends BaseActivity implements GalleryMediaScreenFragment.Listener,
                                                             GalleryThumbnailsScreenFragment.Listener {

    /**
     * Bundle key under which mGalleryState is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String KEY_GALLERY_STATE = "KEY_GALLERY_STATE";
    /**
     * Tag given to every media-screen fragment added or replaced into the container, so
     * onRequestPermissionsResult can find it by tag; the thumbnails fragment is added without a
     * tag.
     */
    private static final String GALLERY_MEDIA_SCREEN = "GalleryMediaScreenFragment";

    /**
     * Values for mGalleryState; on restore, GALLERY_THUMBNAILS hides the thumbnails button because
     * the grid is already on screen.
     */
    private static final int GALLERY_MEDIA = 1;
    private static final int GALLERY_THUMBNAILS = 2;

    /**
     * Shows unread messages plus notifications as one number, hidden when the sum is zero.
     */
    @BindView(R.id.gallery_menu_badge)
    TextView mMenuBadge;
    /**
     * Visible only while the media screen shows, and enabled only when no camera state is reported
     * and media exist.
     */
    @BindView(R.id.gallery_thumbnails_button)
    ImageButton mThumbnailsButton;
    @BindView(R.id.gallery_message_toaster)
    MessageView mMessageToaster;
    /**
     * Slid and faded in and out by showToolbar whenever the media screen toggles fullscreen.
     */
    @BindView(R.id.gallery_toolbar)
    View mToolbar;

    /**
     * Stays 0 until onCreate runs. After that it is only ever set to GALLERY_MEDIA or
     * GALLERY_THUMBNAILS.
     */
    private int mGalleryState = 0;

    //region Lifecycle Management

    @Override
    protected String getLogTag() {
        return "GalleryActivity";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        // Binding has to follow setContentView because it looks views up in the inflated layout,
        // and the restore branch below already uses mThumbnailsButton.
        ButterKnife.bind(this);

        // On recreation the fragment manager restores the existing fragment itself, so only the
        // state is read back and applied, and a restored media screen gets its listener again.
        // Adding a fragment here would stack a second one in the container.
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, so mGalleryState can remain 0 here.
            mGalleryState = savedInstanceState.getInt(KEY_GALLERY_STATE);
            if (mGalleryState == GALLERY_THUMBNAILS) {
                mThumbnailsButton.setVisibility(View.INVISIBLE);
            }
            if (galleryFragment() instanceof GalleryMediaScreenFragment) {
                ((GalleryMediaScreenFragment) galleryFragment()).setListener(this);
            }
        }
        else {
            final GalleryMediaScreenFragment fragment = GalleryMediaScreenFragment.newInstance();
            fragment.setListener(this);

            // The commit runs asynchronously, so galleryFragment() may not return this fragment
            // until the transaction has executed.
            getSupportFragmentManager().beginTransaction().add(R.id.gallery_fragment,
                                                               fragment,
                                                               GALLERY_MEDIA_SCREEN).commit();

            mGalleryState = GALLERY_MEDIA;
        }
    }

    /**
     * Save the state of the interface to restore it if the screen orientation is changed
     *
     * @param bundle the bundle containing the saved state
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        bundle.putInt(KEY_GALLERY_STATE, mGalleryState);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any running slide-in and hides the toaster, so it is not left on screen when the
        // activity returns; it only reappears for a new important unread message.
        Animation animation = mMessageToaster.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        mMessageToaster.setVisibility(View.GONE);
    }

    /**
     * Sticky, so the last posted counts arrive right after registration as well as on each change.
     * Example: 2 unread messages and 1 notification show "3"; 0 and 0 hide the badge.
     */
    @Subscribe(sticky = true)
    public void onEvent(final NotificationService.NotificationsEvent event) {
        int messageCount = event.getUnreadMessageCount() + event.getNotifications().getLength();
        if (messageCount > 0) {
            mMenuBadge.setText(String.valueOf(messageCount));
            mMenuBadge.setVisibility(View.VISIBLE);
        }
        else {
            mMenuBadge.setVisibility(View.GONE);
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(final StateService.StatesEvent event) {
        // The button is enabled only when the state list is empty and the media manager holds at
        // least one media; any reported state, or no media, disables it.
        final boolean available = event.getStates().isEmpty();
        final boolean noMedias = MediaManager.INSTANCE.isEmpty();
        mThumbnailsButton.setEnabled(available && !noMedias);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions,
                                         grantResults);

        // Only request code 1 is handled. If the first result is anything but denied, the tagged
        // media screen retries its download; otherwise, including an empty result array, the
        // preference flag is stored as false.
        if (requestCode == 1) {
            if (grantResults.length != 0 &&
                grantResults[0] != PackageManager.PERMISSION_DENIED) {

                Fragment fragment = getSupportFragmentManager().findFragmentByTag(GALLERY_MEDIA_SCREEN);
                if (fragment instanceof GalleryMediaScreenFragment) {
                    GalleryMediaScreenFragment galleryFragment = (GalleryMediaScreenFragment) fragment;
                    galleryFragment.onDownloadButton();
                }
            }
            else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                prefs.edit()
                     .putBoolean("is_first_time_request_permission_write_external_storage", false)
                     .apply();
            }
        }
    }
    //endregion

    //region BaseActivity

    @Override
    protected CameraMode getCameraMode() {
        return CameraMode.ALBUM;
    }

    @Override
    public void onStateServiceConnected(final StateService stateService) {
        super.onStateServiceConnected(stateService);

        Elements<StateService.State> states = stateService.getStates();
        // While firmware is being copied or flashed, the connected app menu is opened without a
        // transition; this activity does not finish itself.
        if (states.contains(StateService.State.FIRMWARE_COPYING)
            || states.contains(StateService.State.FIRMWARE_FLASHING)) {
            // Display the firmware update notice
            final Intent intent = new Intent(this, ConnectedAppMenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    @Override
    public void onNotificationServiceConnected(final NotificationService notificationService) {
        super.onNotificationServiceConnected(notificationService);
        // Messages are requested again on every connection of this service.
        notificationService.requestMessages();
    }

    @Override
    public void onCameraMediaServiceConnected(final CameraMediaService cameraMediaService) {
        super.onCameraMediaServiceConnected(cameraMediaService);
        // Media are rescanned on every connection of this service.
        cameraMediaService.scan();
    }

    @Override
    public void onBackPressed() {
        final Fragment fragment = galleryFragment();
        // A transfer counts as running only when the container holds the media screen and it
        // reports a transfer overlay. Back then cancels the camera's file request and stays here,
        // doing nothing if no camera service is connected.
        final boolean isTransferring = fragment != null
                                       && fragment instanceof GalleryMediaScreenFragment
                                       && ((GalleryMediaScreenFragment) fragment).hasTransferOverlay();

        if (isTransferring) {
            CameraService service = getCameraService();
            if (service != null) {
                service.cancelFileRequest();
            }
        }
        else {
            super.onBackPressed();
        }
    }
    //endregion

    //region GalleryThumbnailsScreenFragment.Listener

    @Override
    public void onThumbnailClick(int position) {
        // Opens the media screen at the clicked position, replacing the grid with a fade; no
        // back-stack entry is added, so back does not return to the grid.
        final GalleryMediaScreenFragment fragment = GalleryMediaScreenFragment.newInstance(position);
        fragment.setListener(this);

        getSupportFragmentManager().beginTransaction()
                                   .setCustomAnimations(R.anim.fade_in,
                                                        R.anim.fade_out,
                                                        R.anim.fade_in,
                                                        R.anim.fade_out)
                                   .replace(R.id.gallery_fragment, fragment, GALLERY_MEDIA_SCREEN)
                                   .commit();

        // store the current state to restore if the screen orientation is changed
        mGalleryState = GALLERY_MEDIA;

        mThumbnailsButton.setVisibility(View.VISIBLE);
    }


    //endregion

    //region GalleryMediaScreenFragment.Listener

    @Override
    public void onSwitchFullscreen(final boolean fullscreen) {
        // The toolbar is shown when leaving fullscreen and hidden when entering it.
        showToolbar(!fullscreen);
    }

    /**
     * Not sticky, so only message lists posted while registered are handled. Only the first unread
     * important message is shown; later ones wait for another event.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(NotificationService.MessageListEvent event) {
        for (Message message : event.getMessages()) {
            if (!message.isRead() && message.isImportant()) {
                showMessageToaster(message);
                break;
            }
        }
    }

    //endregion

    //region Click Handlers

    @OnClick(R.id.gallery_menu_button)
    public void onMenuButton() {
        startActivity(new Intent(this, ConnectedAppMenuActivity.class));
    }

    @OnClick(R.id.gallery_thumbnails_button)
    public void onThumbnailsButton() {
        // The button is visible only while the media screen shows, so the cast expects that
        // fragment; requireNonNull throws if the container is empty. Its current position is
        // passed so the grid can start there.
        GalleryMediaScreenFragment fragment = (GalleryMediaScreenFragment) galleryFragment();
        Objects.requireNonNull(fragment);
        int pos = fragment.getCurrentPosition();

        final GalleryThumbnailsScreenFragment newFragment = GalleryThumbnailsScreenFragment.newInstance(pos);

        // Replaced without a tag, so while the grid shows, findFragmentByTag(GALLERY_MEDIA_SCREEN)
        // finds nothing and a granted permission result is ignored.
        getSupportFragmentManager().beginTransaction()
                                   .setCustomAnimations(R.anim.fade_in,
                                                        R.anim.fade_out,
                                                        R.anim.fade_in,
                                                        R.anim.fade_out)
                                   .replace(R.id.gallery_fragment, newFragment)
                                   .commit();

        // store the current state to restore if the screen orientation is changed
        mGalleryState = GALLERY_THUMBNAILS;

        mThumbnailsButton.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.gallery_capture_button)
    public void onCaptureButton() {
        // The capture button only closes the gallery; no other screen is started for it.
        finish();
    }

    //endregion

    //region Helpers

    private void showMessageToaster(final Message message) {
        // Each call replaces the click listener, which captures this message and opens the app
        // menu with it as an extra, so a tap opens the message currently shown.
        mMessageToaster.setMessage(message);
        mMessageToaster.setOnClickListener(view -> {
            final Intent intent = new Intent(GalleryActivity.this,
                                             AppMenuActivity.class);
            intent.putExtra("EXTRA_MESSAGE", message);
            GalleryActivity.this.startActivity(intent);
        });
        mMessageToaster.setVisibility(View.VISIBLE);
        mMessageToaster.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.message_toaster_in));
    }

    private Fragment galleryFragment() {
        // Looks up by container id, so it returns whichever screen is showing, or null before the
        // first commit has run.
        return getSupportFragmentManager().findFragmentById(R.id.gallery_fragment);
    }

    private void showToolbar(final boolean display) {
        if (display) {
            // Starts one toolbar width off the left edge and fully transparent, then slides to 0
            // and fades in over the platform short animation time. Clearing the listener keeps an
            // earlier hide from setting GONE after this show.
            mToolbar.setTranslationX(-mToolbar.getWidth());
            mToolbar.setAlpha(0.0f);
            mToolbar.setVisibility(View.VISIBLE);
            mToolbar.animate()
                    .alpha(1.0f)
                    .translationX(0.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
        } else {
            mToolbar.animate()
                    .alpha(0.0f)
                    .translationX(-mToolbar.getWidth())
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            // mToolbar is nulled when bindings are cleared, so a hide that ends
                            // after that skips the view.
                            if (mToolbar != null) {
                                mToolbar.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }
    //endregion
}
