/*
 * Shows the gallery's media in a swipeable pager and offers share, download and delete for the
 * item on screen. When the camera media service connects, it registers a local broadcast receiver
 * and loads the filtered media keys from MediaManager into the pager adapter. It then opens either
 * the position given at creation or the last page. Media-list broadcasts repeat that refresh, and
 * download broadcasts show or hide the transfer overlay. Share and download start a camera file
 * download whose listener opens a share chooser or a viewer, and the page-change listener tracks
 * the selected child page, whose taps come back to onTap to toggle fullscreen.
 */
package com.mivelia.one.presentation.gallery.mediascreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;

import butterknife.BindAnim;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivelia.infrastructure.camera.CameraMediaService;
import com.mivelia.infrastructure.medias.Media;
import com.mivelia.infrastructure.medias.MediaManager;
import com.mivelia.infrastructure.medias.requests.DownloadFileRequest;
import com.mivelia.infrastructure.medias.requests.MediaRequest;
import com.mivelia.infrastructure.medias.requests.SimpleMediaRequestListener;
import com.mivelia.one.R;
import com.mivelia.one.app.StateService;
import com.mivelia.one.app.device.DeviceFileDownloader;
import com.mivelia.one.app.device.PublicDeviceFileDownloader;
import com.mivelia.one.base.BaseFragment;
import com.mivelia.one.presentation.gallery.GalleryMediaFilter;
import com.mivelia.one.presentation.utils.Permissions;

import java.io.File;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements OnTapListener so the selected pager page can report taps; onPageSelected registers
 * this fragment on each page it selects.
 */
public class GalleryMediaScreenFragment extends BaseFragment
        implements OnTapListener
{
    /**
     * Argument key for the initial page. onCameraMediaServiceConnected reads it once and then
     * clears the arguments, so a later reconnect does not jump back to it.
     */
    private static final String ARG_CURRENT_POSITION = "ARG_CURRENT_POSITION";

    /**
     * Chooses which spinner showTransferOverlay animates. A button handler sets the value before
     * it starts a download, so the following download-start broadcast shows the matching spinner.
     */
    private static final int OVERLAY_STATE_SHARE = 0;
    private static final int OVERLAY_STATE_DOWNLOAD = 1;

    /**
     * Page that was last told onPageSelect. It is null until onPageSelected finds the page
     * fragment, and onDestroyView resets it; setCurrentPosition treats null as "nothing selected
     * yet" and calls onPageSelected itself.
     */
    private GalleryPagerFragment mSelectedPage;

    // View binding

    @BindView(R.id.gallery_media_view_pager)
    HackyViewPager mViewPager;
    @BindView(R.id.gallery_media_share_button)
    ImageButton mShareButton;
    @BindView(R.id.gallery_media_download_button)
    ImageButton mDownloadButton;
    @BindView(R.id.gallery_media_delete_button)
    ImageButton mDeleteButton;
    @BindView(R.id.gallery_media_share_spinner)
    ImageButton mShareSpinner;
    @BindView(R.id.gallery_media_download_spinner)
    ImageButton mDownloadSpinner;
    @BindView(R.id.gallery_media_overlay)
    View mOverlay;
    @BindAnim(R.anim.spinner_rotation)
    Animation mSpinnerAnimation;

    private Unbinder mUnbinder;
    private MediaPagerAdapter mViewPagerAdapter;
    /**
     * Defaults to download, so an overlay restored in onCameraMediaServiceConnected before any
     * button press shows the download spinner.
     */
    private int mOverlayState = OVERLAY_STATE_DOWNLOAD;

    /**
     * Flipped by onTap; when true the three sidebar buttons are GONE.
     */
    private boolean mIsInFullscreen = false;
    /**
     * While true, each media-list refresh moves to the last page. It is set on view creation and
     * cleared when a start position is given or when the pager reports an idle scroll state.
     */
    private boolean mKeepLastPageDisplay;

    private Listener mListener;
    /**
     * Valid only between onAttach and onDetach; the download button uses it for the permission
     * check, the snackbar action and the settings intent.
     */
    private Context mContext;
    private ConstraintLayout mRootLayout;

    public static GalleryMediaScreenFragment newInstance ()
    {
        return new GalleryMediaScreenFragment();
    }

    /**
     * The position is not checked here; setCurrentPosition later clamps it, so 7 with 5 items
     * opens item 4.
     */
    public static GalleryMediaScreenFragment newInstance (int position)
    {
        GalleryMediaScreenFragment fragment = new GalleryMediaScreenFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CURRENT_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach (Context context)
    {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach ()
    {
        mContext = null;
        super.onDetach();
    }

    /////////////////////////////////////////////////////////////////////////
    /// Fragment LifeCycle //////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    @Override
    public View onInflateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_gallery_media_screen, container, false);
        mUnbinder = ButterKnife.bind(this,
                view);
        // The listener is attached before the adapter so that selections made through
        // setCurrentPosition reach mPageChangeListener.
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mViewPagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        // Follow the newest (last) item until a start position or a user scroll turns this off.
        mKeepLastPageDisplay = true;
        mRootLayout = view.findViewById(R.id.gallery_media_root_layout);
        return view;
    }

    @Override
    public void onDestroyView ()
    {
        // Listener and adapter are released before unbind, which nulls mViewPager and the other
        // bound views.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.setAdapter(null);
        mViewPagerAdapter = null;
        mSelectedPage = null;
        // After this the bound views are null, which is why the fade-out listener in
        // showTransferOverlay checks mOverlay before using it.
        mUnbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Returns -1 for an empty adapter, which getCurrentMedia and onCameraMediaServiceConnected
     * treat as "no media"; otherwise the pager's current item.
     */
    public int getCurrentPosition ()
    {
        if (mViewPagerAdapter.getCount() > 0)
        {
            return mViewPager.getCurrentItem();
        }
        return -1;
    }

    public void setListener (Listener listener)
    {
        mListener = listener;
    }

    @Override
    protected String getLogTag ()
    {
        return "GalleryMediaScreenFragment";
    }

    /////////////////////////////////////////////////////////////////////////
    /// CameraMediaServiceConnection ////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    @Override
    public void onCameraMediaServiceConnected (CameraMediaService cameraMediaService)
    {
        super.onCameraMediaServiceConnected(cameraMediaService);
        // Only these four actions reach mReceiver, which switches on exactly them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("EVENT_MEDIA_LIST_CHANGE");
        filter.addAction("EVENT_FILE_DOWNLOAD_START");
        filter.addAction("EVENT_FILE_DOWNLOAD_ERROR");
        filter.addAction("EVENT_FILE_DOWNLOAD_COMPLETE");
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mReceiver,
                        filter);
        // The adapter is filled first so setCurrentPosition below has a count to clamp against.
        updateMediaList();
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_CURRENT_POSITION))
        {
            // An explicit start position replaces the follow-last-page behaviour.
            mKeepLastPageDisplay = false;
            setCurrentPosition(args.getInt(ARG_CURRENT_POSITION));
            // Clearing the arguments applies the start position only once, even if the service
            // reconnects.
            args.clear();
        }
        // A download of the shown media may already be running, for example after a reconnect, so
        // the overlay is restored at once without a fade.
        if (getCurrentPosition() >= 0)
        {
            Media media = MediaManager.INSTANCE.get(mViewPagerAdapter.getMediaKey(getCurrentPosition()));
            if (media != null)
            {
                showTransferOverlay(media.isDownloading(),
                        false);
            }
        }
    }

    @Override
    public void onCameraMediaServiceDisconnected (CameraMediaService cameraMediaService)
    {
        // Paired with the registerReceiver(mReceiver, filter) call in onCameraMediaServiceConnected.
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(mReceiver);
        super.onCameraMediaServiceDisconnected(cameraMediaService);
    }

    /////////////////////////////////////////////////////////////////////////
    /// Events //////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    @Override
    public void onTap ()
    {
        // Taps are ignored while no listener is set, so mIsInFullscreen only changes when the
        // listener is told about it.
        if (mListener != null)
        {
            // XOR with true flips the flag: false becomes true and true becomes false.
            mIsInFullscreen ^= true;
            setSidebarVisible(!mIsInFullscreen);
            mListener.onSwitchFullscreen(mIsInFullscreen);
        }
    }

    /**
     * Being sticky, this receives the last posted StatesEvent as soon as the subscription is
     * registered; updateMediaList also calls it directly with the current states.
     */
    @Subscribe(sticky = true)
    public void onEvent (StateService.StatesEvent event)
    {
        boolean noStates = event.getStates().isEmpty();
        boolean noMedias = MediaManager.INSTANCE.isEmpty();
        // The buttons are enabled only when no camera states are pending and at least one media
        // exists: empty states with 3 media gives true, and one pending state gives false.
        setSidebarEnabled(noStates && !noMedias);
    }

    @OnClick(R.id.gallery_media_share_button)
    public void onShareButton ()
    {
        Media media = getCurrentMedia();
        // getCurrentMedia returns null when the pager is empty or the key has no media, and
        // requireNonNull turns that into a NullPointerException.
        Objects.requireNonNull(media);
        // Set before the download starts so the start broadcast animates the share spinner.
        mOverlayState = OVERLAY_STATE_SHARE;
        // DeviceFileDownloader stores the file on the device and reports to ShareMediaListener,
        // which reads the downloader's temp file on success.
        ShareMediaListener listener = new ShareMediaListener(getContext());
        DeviceFileDownloader deviceFileDownloader = new DeviceFileDownloader(getDeviceMediaService(),
                listener);
        // Images are fetched as JPEG and videos as MOVIE; any other media type throws.
        if (media.getKey()
                .getMediaType() == Media.MediaType.IMAGE)
        {
            getCameraMediaService().downloadFile(media,
                    Media.FileType.IMAGE_JPEG,
                    deviceFileDownloader);
        } else if (media.getKey()
                .getMediaType() == Media.MediaType.VIDEO)
        {
            getCameraMediaService().downloadFile(media,
                    Media.FileType.MOVIE,
                    deviceFileDownloader);
        } else
        {
            throw new RuntimeException("Invalid type: " + media.getKey()
                    .getMediaType());
        }
    }

    @OnClick(R.id.gallery_media_download_button)
    public void onDownloadButton ()
    {

        // Saving to public storage needs WRITE_EXTERNAL_STORAGE; without it an indefinite snackbar
        // offers to enable it and nothing is downloaded.
        if (!Permissions.isGranted((Activity) mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            Snackbar.make(mRootLayout,
                    "Permission to access storage is missing.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("TURN ON",
                            v -> {
                                // Missing preference defaults to true, so the settings screen
                                // below is never opened on a first request.
                                boolean firstRequest = PreferenceManager.getDefaultSharedPreferences(mContext)
                                        .getBoolean("is_first_time_request_permission_write_external_storage",
                                                true);
                                // Request code 1 is what the hosting activity receives in its
                                // permission result callback.
                                Permissions.requestPermission((Activity) mContext,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        1);
                                // Permission permanently denied: open the application settings
                                if (!firstRequest && !android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // Opens the settings screen for package "com.mivelia.one", so this
                                    // string must match the application's package name.
                                    intent.setData(Uri.fromParts("package",
                                            "com.mivelia.one",
                                            null));
                                    mContext.startActivity(intent);
                                }
                            })
                    .show();
            return;
        }

        Media media = getCurrentMedia();
        Objects.requireNonNull(media);
        // Set before the download so the start broadcast animates the download spinner.
        mOverlayState = OVERLAY_STATE_DOWNLOAD;
        // PublicDeviceFileDownloader saves into public device storage; DownloadMediaListener then
        // opens the saved file in a viewer.
        DownloadMediaListener listener = new DownloadMediaListener(mContext);
        PublicDeviceFileDownloader deviceFileDownloader =
                new PublicDeviceFileDownloader(getDeviceMediaService(),
                        listener);
        if (media.getKey()
                .getMediaType() == Media.MediaType.IMAGE)
        {
            getCameraMediaService().downloadFile(media,
                    Media.FileType.IMAGE_JPEG,
                    deviceFileDownloader);
        } else if (media.getKey()
                .getMediaType() == Media.MediaType.VIDEO)
        {
            getCameraMediaService().downloadFile(media,
                    Media.FileType.MOVIE,
                    deviceFileDownloader);
        } else
        {
            throw new RuntimeException("Invalid type: " + media.getKey()
                    .getMediaType());
        }

    }

    @OnClick(R.id.gallery_media_delete_button)
    public void onDeleteButton ()
    {
        final Media media = getCurrentMedia();
        Objects.requireNonNull(media);
        String title;
        if (media.getKey()
                .getMediaType() == Media.MediaType.IMAGE)
        {
            // Quantity 1 selects the singular form, and the result is placed into the delete
            // message below.
            title = getResources().getQuantityString(R.plurals.delete_photo,
                    1,
                    1);
        } else if (media.getKey()
                .getMediaType() == Media.MediaType.VIDEO)
        {
            title = getResources().getQuantityString(R.plurals.delete_video,
                    1,
                    1);
        } else
        {
            throw new RuntimeException("Invalid type: " + media.getKey()
                    .getMediaType());
        }
        new android.support.v7.app.AlertDialog.Builder(getContext(),
                R.style.DxoAlertDialogTheme).setTitle(getResources().getText(R.string.delete_media_title))
                .setMessage(getResources().getString(R.string.delete_media_message,
                        title))
                .setPositiveButton(android.R.string.yes,
                        (dialog, which) -> getCameraMediaService().remove(media))
                .setNegativeButton(android.R.string.no,
                        (dialog, which) -> {

                        })
                .create()
                .show();
    }

    public boolean hasTransferOverlay ()
    {
        // True while either spinner is visible, which only showTransferOverlay(true, ...) causes.
        return mDownloadSpinner.getVisibility() == View.VISIBLE || mShareSpinner.getVisibility() == View.VISIBLE;
    }

    public void showTransferOverlay (boolean visible, boolean fade)
    {
        // Both spinners are stopped and hidden first, so at most one is visible after this call.
        mShareSpinner.setAnimation(null);
        mShareSpinner.setVisibility(View.GONE);
        mDownloadSpinner.setAnimation(null);
        mDownloadSpinner.setVisibility(View.GONE);
        if (visible)
        {
            mShareSpinner.setVisibility(View.GONE);
            mDownloadSpinner.setVisibility(View.GONE);
            // mOverlayState picks the spinner; with neither value set, only the dimming overlay
            // would show.
            if (mOverlayState == OVERLAY_STATE_SHARE)
            {
                mShareSpinner.startAnimation(mSpinnerAnimation);
                mShareSpinner.setVisibility(View.VISIBLE);
            } else if (mOverlayState == OVERLAY_STATE_DOWNLOAD)
            {
                mDownloadSpinner.startAnimation(mSpinnerAnimation);
                mDownloadSpinner.setVisibility(View.VISIBLE);
            }
            mOverlay.setVisibility(View.VISIBLE);
            if (fade)
            {
                // Fade-in starts from fully transparent. Clearing the listener drops one left by
                // an earlier fade-out, so it cannot hide the overlay after this fade-in.
                mOverlay.setAlpha(0.f);
                mOverlay.animate()
                        .alpha(1.f)
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setListener(null);
            } else
            {
                // Resets alpha in case an earlier fade left the overlay partly transparent.
                mOverlay.setAlpha(1.f);
            }
        } else
        {
            if (fade)
            {
                // The overlay stays VISIBLE while fading out and becomes GONE only when the
                // animation ends.
                mOverlay.animate()
                        .alpha(0.f)
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setListener(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd (Animator animation)
                            {
                                // The view may have been unbound during the animation, leaving
                                // mOverlay null.
                                if (mOverlay != null)
                                {
                                    mOverlay.setVisibility(View.GONE);
                                }
                            }
                        });
            } else
            {
                mOverlay.setVisibility(View.GONE);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////
    /// Private static classes //////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        @SuppressWarnings("ConstantConditions")
        public void onReceive (Context context, Intent intent)
        {
            // Only the actions registered in the filter arrive here, so the action is not null.
            switch (intent.getAction())
            {
                case "EVENT_MEDIA_LIST_CHANGE":
                    updateMediaList();
                    break;
                case "EVENT_FILE_DOWNLOAD_START":
                    // Download start fades the overlay in; completion and error both hide it at
                    // once without a fade.
                    showTransferOverlay(true,
                            true);
                    break;
                case "EVENT_FILE_DOWNLOAD_COMPLETE":
                case "EVENT_FILE_DOWNLOAD_ERROR":
                    showTransferOverlay(false,
                            false);
                    break;
            }
        }
    };

    /**
     * Opens the downloaded image or movie in a viewer app. It keeps the application context, so
     * starting the activity needs FLAG_ACTIVITY_NEW_TASK.
     */
    private static class DownloadMediaListener extends SimpleMediaRequestListener
    {
        private final Context mContext;

        private DownloadMediaListener (final Context context)
        {
            mContext = context.getApplicationContext();
        }

        @Override
        public void onSuccess (MediaRequest request)
        {
            // The cast holds because this listener is only passed to downloadFile through
            // PublicDeviceFileDownloader.
            DownloadFileRequest downloadRequest = (DownloadFileRequest) request;
            Media media = downloadRequest.getMedia();
            final Media.FileType fileType = downloadRequest.getFileType();
            if (fileType == Media.FileType.IMAGE_JPEG || fileType == Media.FileType.MOVIE)
            {
                // Launch view intent
                String filePath = media.getFilePath(Media.StorageType.DEVICE,
                        fileType);
                // No device path means nothing is launched.
                if (filePath != null)
                {
                    // The authority string must match the app's declared FileProvider. The content
                    // URI and the read-grant flag let the viewer read a private file.
                    Uri uri = FileProvider.getUriForFile(mContext,
                            "com.mivelia.one",
                            new File(filePath));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri,
                            Media.Companion.getMime(fileType));
                    mContext.startActivity(intent);
                }
            }
        }

        @Override
        public void onError (final MediaRequest request)
        {
            // Failure is reported with a long toast and no retry.
            android.widget.Toast.makeText(mContext,
                    mContext.getResources()
                            .getString(R.string.media_download_error),
                    android.widget.Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Shares the downloaded file through a chooser. The file comes from the DeviceFileDownloader
     * attached to the request, not from the media's device path.
     */
    private static class ShareMediaListener extends SimpleMediaRequestListener
    {
        private final Context mContext;

        private ShareMediaListener (final Context context)
        {
            mContext = context.getApplicationContext();
        }

        @Override
        @SuppressWarnings("ConstantConditions")
        public void onSuccess (MediaRequest request)
        {
            // The request's listener is the DeviceFileDownloader built in onShareButton, which
            // holds the temp file.
            DeviceFileDownloader listener = (DeviceFileDownloader) request.getListener();
            Objects.requireNonNull(listener);
            File file = listener.getTempFile();
            Objects.requireNonNull(file);
            final Media.FileType fileType = ((DownloadFileRequest) request).getFileType();
            if (fileType == Media.FileType.IMAGE_JPEG || fileType == Media.FileType.MOVIE)
            {
                // Launch share intent
                Uri uri = FileProvider.getUriForFile(mContext,
                        "com.mivelia.one",
                        file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The read grant is set on the inner send intent, which carries the stream URI.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType(Media.Companion.getMime(fileType));
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        uri);
                // createChooser wraps the send intent, so the new-task flag is set on the chooser
                // that is actually started from the application context.
                shareIntent = Intent.createChooser(shareIntent,
                        null);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(shareIntent);
            }
            // Marks the temp file for deletion when the VM exits, whether or not a chooser was
            // launched.
            file.deleteOnExit();
        }

        @Override
        public void onError (final MediaRequest request)
        {
            android.widget.Toast.makeText(mContext,
                    mContext.getResources()
                            .getString(R.string.media_download_error),
                    android.widget.Toast.LENGTH_LONG)
                    .show();
        }
    }

    /////////////////////////////////////////////////////////////////////////
    /// Private methods /////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    private void updateMediaList ()
    {
        // Keys come from MediaManager and pass through GalleryMediaFilter before reaching the
        // adapter, so pager positions index the filtered list.
        Media.Key[] mediaKeys = MediaManager.INSTANCE.getKeys();
        mediaKeys = GalleryMediaFilter.INSTANCE.filterKeys(mediaKeys);
        mViewPagerAdapter.setMediaKeys(mediaKeys);
        if (mKeepLastPageDisplay)
        {
            // -1 is out of range, and setCurrentPosition clamps it to the last page.
            setCurrentPosition(-1);
        }
        // The sidebar state is recomputed because whether any media exists may have changed.
        onEvent(new StateService.StatesEvent(getStates()));
    }

    /**
     * Does nothing on an empty adapter. Out-of-range positions go to the last item: with 5 items,
     * -1 and 7 both become 4, and the move is made without smooth scrolling.
     */
    private void setCurrentPosition (int position)
    {
        if (mViewPagerAdapter.getCount() > 0)
        {
            if (position < 0 || position >= mViewPagerAdapter.getCount())
            {
                position = mViewPagerAdapter.getCount() - 1;
            }
            mViewPager.setCurrentItem(position,
                    false);
            // The pager does not report a selection for the item it is already on, such as page 0
            // at start, so the listener is called directly when nothing is selected yet.
            if (mSelectedPage == null)
            {
                mPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * Null when the pager is empty or when MediaManager has no media for the key at the current
     * position.
     */
    private Media getCurrentMedia ()
    {
        int position = getCurrentPosition();
        if (position >= 0)
        {
            return MediaManager.INSTANCE.get(mViewPagerAdapter.getMediaKey(position));
        }
        return null;
    }

    private void setSidebarVisible (boolean visible)
    {
        // GONE rather than INVISIBLE, so the buttons take no space in fullscreen.
        int GONE_OR_VISIBLE = visible ? View.VISIBLE : View.GONE;
        mShareButton.setVisibility(GONE_OR_VISIBLE);
        mDeleteButton.setVisibility(GONE_OR_VISIBLE);
        mDownloadButton.setVisibility(GONE_OR_VISIBLE);
    }

    private void setSidebarEnabled (boolean enabled)
    {
        // Unlike setSidebarVisible, this leaves the buttons shown but not clickable.
        mShareButton.setEnabled(enabled);
        mDeleteButton.setEnabled(enabled);
        mDownloadButton.setEnabled(enabled);
    }

    private final ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener()
    {

        @Override
        public void onPageScrollStateChanged (int state)
        {
            // Scroll state idle
            if (state == ViewPager.SCROLL_STATE_IDLE)
            {
                // Once the pager reports idle after scrolling, new media no longer move the view
                // to the last page.
                mKeepLastPageDisplay = false;
            }
        }

        @Override
        public void onPageSelected (int position)
        {
            // The previous page is deselected first so at most one page is active.
            if (mSelectedPage != null)
            {
                mSelectedPage.onPageDeselect();
                mSelectedPage = null;
            }
            // Pager fragment tag formated internally by the platform
            String foregroundTag = "android:switcher:" + mViewPager.getId() + ":" +
                                   mViewPagerAdapter.getItemId(position);
            // Find the foreground fragment
            Fragment foregroundFragment = getChildFragmentManager().findFragmentByTag(foregroundTag);
            // The page fragment may not exist yet, for example before the pager's first layout.
            // mSelectedPage then stays null, and the next setCurrentPosition tries again.
            if (foregroundFragment != null)
            {
                // Every page found under this tag is treated as a GalleryPagerFragment;
                // registering this fragment routes the page's taps to onTap.
                mSelectedPage = (GalleryPagerFragment) foregroundFragment;
                mSelectedPage.setOnTapListener(GalleryMediaScreenFragment.this);
                mSelectedPage.onPageSelect();
            }
        }
    };

    /////////////////////////////////////////////////////////////////////////
    /// Public static classes ///////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    public interface Listener
    {
        /**
         * Receives the new fullscreen state after each tap handled by onTap.
         */
        void onSwitchFullscreen (boolean isInFullscreen);
    }


}
