package com.obreto.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.ex.photo.PhotoViewCallbacks;
import com.android.ex.photo.PhotoViewPager;
import com.android.ex.photo.adapters.PhotoPagerAdapter;
import com.android.ex.photo.fragments.PhotoViewFragment;
import com.android.ex.photo.views.PhotoView;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obreto.android.App;
import com.obreto.android.R;
import com.obreto.android.ui.adapter.ImageAdapter;
import com.obreto.android.util.BitmapLruCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An Activity to display the image gallery.
 *
 */
public class GalleryActivity extends ActionBarActivity implements PhotoViewPager.OnInterceptTouchListener,
    ViewPager.OnPageChangeListener, PhotoViewCallbacks {

    public static final String INTENT_EXTRA_DATA = "data";
    public static final String INTENT_EXTRA_POSITION = "position";

    private PhotoViewPager mPhotoViewPager;
    private List<Image> mImages;

    private final Handler mHandler = new Handler();
    /** A set of {@link com.android.ex.photo.PhotoViewCallbacks.OnScreenListener} instances. */
    private Set<PhotoViewCallbacks.OnScreenListener> mScreenListeners = new HashSet<PhotoViewCallbacks.OnScreenListener>();
    private int mStartPage = 0;

    /* Flag for whether or not we are in "full screen" mode (aka lights-out). */
    private boolean mFullScreen = false;

    private long mEnterFullScreenDelayTime = 5000;

    private Runnable mEnterFullScreenRunnable = new Runnable() {
        @Override
        public void run() {
            setFullScreen(true, true);
        }
    };

    /**
     * An interface for retrieving photo content to be displayed in the
     * {@link GalleryActivity}.
     */
    public interface Image {
        /**
         * Returns the photo uri.
         *
         * @param context application context
         * @return the photo {@link android.net.Uri}
         */
        Uri getImageUri(final Context context);
    }

    /**
     * A {@link android.support.v4.app.Fragment} subclass for displaying an image.
     */
    public static class ImageFragment extends Fragment implements PhotoViewCallbacks.OnScreenListener,
        ImageLoader.ImageListener, View.OnClickListener {
        private ImageLoader mImageLoader;
        private PhotoView mPhotoView;
        /** The URI to display in this {@link android.support.v4.app.Fragment} */
        public Uri mUri;

        /**
         * Return a new instance of this fragment with the proper {@link android.net.Uri}.
         *
         * @param uri  the artwork to display within this {@link android.support.v4.app.Fragment}.
         * @return a new instance of this fragment
         */
        public static ImageFragment instantiate(final Uri uri) {
            Bundle args = new Bundle();
            args.putParcelable("uri", uri);
            ImageFragment f = new ImageFragment();
            f.setArguments(args);
            f.setRetainInstance(true);
            return f;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The app's one queue, so that no page starts threads of its own.
            RequestQueue queue = App.getRequestQueue();
            mImageLoader = new ImageLoader(queue, new BitmapLruCache());

            mUri = getArguments().getParcelable("uri");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.gallery_item, container, false);
            return rootView;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onViewCreated(final View view, final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mPhotoView = (PhotoView)view.findViewById(R.id.image);
            mPhotoView.enableImageTransforms(false);
            mPhotoView.setOnClickListener(this);

            Resources resource = getActivity().getApplicationContext().getResources();
            DisplayMetrics displayMetrics = resource.getDisplayMetrics();
            mImageLoader.get(mUri.toString(), this, displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
            mPhotoView.bindPhoto(response.getBitmap());
            mPhotoView.setMaxInitialScale(1.0f);
            mPhotoView.enableImageTransforms(true);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onErrorResponse(final VolleyError error) {
            // Change max scale
            mPhotoView.setMaxInitialScale(1.0f);
            // disable all gestures
            mPhotoView.enableImageTransforms(false);
        }

        /**
         * Reset the views.
         */
        public void resetViews() {
            if (mPhotoView != null) {
                mPhotoView.resetTransformations();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onFullScreenChanged(final boolean fullScreen) {

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onViewActivated() {
            if (getGalleryActivity() == null) {
                return;
            }
            if (!getGalleryActivity().isFragmentActive(this)) {
                resetViews();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onInterceptMoveLeft(final float origX, final float origY) {
            if (getGalleryActivity() == null) {
                return false;
            }
            if (getGalleryActivity().isFragmentActive(this) && mPhotoView != null) {
                return mPhotoView.interceptMoveLeft(origX, origY);
            }
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onInterceptMoveRight(final float origX, final float origY) {
            if (getGalleryActivity() == null) {
                return false;
            }
            if (getGalleryActivity().isFragmentActive(this) && mPhotoView != null) {
                return mPhotoView.interceptMoveRight(origX, origY);
            }
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPause() {
            super.onPause();

            // Remove screen listener
            getGalleryActivity().mScreenListeners.remove(this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onResume() {
            super.onResume();

            // Add screen listener
            getGalleryActivity().mScreenListeners.add(this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onDestroy() {
            super.onDestroy();

        }

        /**
         * Returns the {@link GalleryActivity} instance that created this {@link ImageFragment}.
         *
         * @return This {@link ImageFragment}'s parent {@link GalleryActivity}
         */
        public GalleryActivity getGalleryActivity() {
            return (GalleryActivity)getActivity();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onClick(final View v) {
            getGalleryActivity().toggleFullScreen();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Initialize the pager and the adapter
        mPhotoViewPager = (PhotoViewPager)findViewById(R.id.photo_view_pager);

        // Set the touch interceptor so the {@link PhotoView} has a chance to
        // intercept touch events.
        mPhotoViewPager.setOnInterceptTouchListener(this);
        mPhotoViewPager.setOnPageChangeListener(this);
        mPhotoViewPager.setOffscreenPageLimit(0);

        // Do data extraction
        final Bundle args = getIntent().getExtras();
        mStartPage = args.getInt(INTENT_EXTRA_POSITION);

        // Get list of images
        mImages = (List<Image>) getIntent().getSerializableExtra(INTENT_EXTRA_DATA);

        // Set images uris adapter
        List<Uri> uris = new ArrayList<Uri>(mImages.size());
        for(Image i : mImages) {
            uris.add(i.getImageUri(GalleryActivity.this));
        }
        mPhotoViewPager.setAdapter(new ImageAdapter(getSupportFragmentManager(), uris));

        // Set current page
        mPhotoViewPager.setCurrentItem(mStartPage);
        if(mStartPage == 0) {
            onPageSelected(mStartPage);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Short hand to reset the full screen state.
        setFullScreen(mFullScreen, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PhotoViewPager.InterceptType onTouchIntercept(final float origX, final float origY) {
        boolean leftIntercepted = false;
        boolean rightIntercepted = false;

        for (PhotoViewCallbacks.OnScreenListener listener : mScreenListeners) {
            if (!leftIntercepted) {
                leftIntercepted = listener.onInterceptMoveLeft(origX, origY);
            }

            if (!rightIntercepted) {
                rightIntercepted = listener.onInterceptMoveRight(origX, origY);
            }

            listener.onViewActivated();
        }

        PhotoViewPager.InterceptType intercept = PhotoViewPager.InterceptType.NONE;

        if (leftIntercepted) {
            if (rightIntercepted) {
                // Both sides were intercepted.
                intercept = PhotoViewPager.InterceptType.BOTH;
            }
            else {
                intercept = PhotoViewPager.InterceptType.LEFT;
            }
        }
        else if (rightIntercepted) {
            intercept = PhotoViewPager.InterceptType.RIGHT;
        }

        return intercept;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // Do nothing.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageSelected(final int position) {
        getSupportActionBar().setSubtitle(getString(R.string.gallery_position,
                position + 1, mImages.size()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageScrollStateChanged(final int state) {
        // Do nothing.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFragmentActive(final Fragment fragment) {
        if (mPhotoViewPager != null && mPhotoViewPager.getAdapter() != null) {
            return mPhotoViewPager.getCurrentItem() == mPhotoViewPager.getAdapter().getItemPosition(fragment);
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFragmentVisible(final Fragment fragment) {
        // Do nothing.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFragmentFullScreen(final Fragment fragment) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCursorChanged(final PhotoViewFragment fragment, final Cursor cursor) {
        // Do nothing.
    }

    @Override
    public PhotoPagerAdapter getAdapter() {
        return null;
    }

    /**
     * Sets the full screen state to the given boolean.
     *
     * @param fullScreen The new value for the full screen state.
     * @param setDelayedRunnable If <code>true</code> a delayed runnable will be set to enter full screen after
     * a certain time.
     */
    protected void setFullScreen(final boolean fullScreen, final boolean setDelayedRunnable) {
        boolean fullScreenChanged = (fullScreen != mFullScreen);
        mFullScreen = fullScreen;

        if (mFullScreen) {
            // Set the lights out mode.
            setLightsOutMode(true);

            cancelEnterFullScreenRunnable();
        }
        else {
            // Clear the lights out mode.
            setLightsOutMode(false);

            // Set the runnable
            if (setDelayedRunnable) {
                postEnterFullScreenRunnableWithDelay();
            }
        }

        if (fullScreenChanged) {
            for (PhotoViewCallbacks.OnScreenListener listener : mScreenListeners) {
                listener.onFullScreenChanged(mFullScreen);
            }

        }
    }

    private void postEnterFullScreenRunnableWithDelay() {
        mHandler.postDelayed(mEnterFullScreenRunnable, mEnterFullScreenDelayTime);
    }

    private void cancelEnterFullScreenRunnable() {
        mHandler.removeCallbacks(mEnterFullScreenRunnable);
    }

    /**
     * The flag setting for light's out mode below Android API 16.
     */
    private static final int LIGHTS_OUT_FLAG = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    /**
     * The flag setting for non light's out mode below Android API 16.
     */
    private static final int NO_LIGHTS_OUT_FLAG = View.SYSTEM_UI_FLAG_VISIBLE;

    /**
     * Flag settings for light's out mode on API 16 and up. Also hides the status bar
     * while keeping the layout stable.
     */
    private static final int LIGHTS_OUT_FLAG_API16 = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LOW_PROFILE;

    /**
     * Flag settings for non light's out mode on API 16 and up.
     */
    private static final int NO_LIGHTS_OUT_FLAG_API16 = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    /**
     * Sets the lights out flag.
     */
    protected void setLightsOutMode(final boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mPhotoViewPager.setSystemUiVisibility(enabled ?
                    LIGHTS_OUT_FLAG_API16 : NO_LIGHTS_OUT_FLAG_API16);
        } else {
            ActionBar actionBar = getSupportActionBar();
            if (enabled) {
                actionBar.hide();
            } else {
                actionBar.show();
            }

            int newFlag = (enabled ? LIGHTS_OUT_FLAG : NO_LIGHTS_OUT_FLAG);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mPhotoViewPager.setSystemUiVisibility(newFlag);
            }
        }
    }

    @Override
    public void addScreenListener(final int requestCode,
                                  final PhotoViewCallbacks.OnScreenListener screenListener) {
        // Do nothing, the {@link android.support.v4.app.Fragment} versions of these methods.
    }

    @Override
    public void removeScreenListener(final int requestCode) {
        // Do nothing, the {@link android.support.v4.app.Fragment} versions of these methods.
    }

    @Override
    public void addCursorListener(final PhotoViewCallbacks.CursorChangedListener listener) {
        // Do nothing, the {@link android.support.v4.app.Fragment} versions of these methods.
    }

    @Override
    public void removeCursorListener(final PhotoViewCallbacks.CursorChangedListener listener) {
        // Do nothing, the {@link android.support.v4.app.Fragment} versions of these methods.
    }

    @Override
    public void setViewActivated(final int position) {

    }

    @Override
    public void onNewPhotoLoaded(final int index) {

    }

    /**
     * Toggles the full screen state.
     * @see GalleryActivity#setFullScreen(boolean, boolean)
     */
    @Override
    public void toggleFullScreen() {
        setFullScreen(!mFullScreen, true);
    }

    @Override
    public void onBackPressed() {
        // Check if full screen
        if(mFullScreen) {
            toggleFullScreen();
            return;
        }

        // Go back as before
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
