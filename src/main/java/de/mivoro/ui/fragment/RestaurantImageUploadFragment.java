/*
 * Lets a signed-in user upload one image, given by its URI, for a restaurant, with a description.
 * When the view is created the image is decoded in the background to a bounded size. The
 * restaurant comes from the arguments or is picked in a selection activity. The upload menu item
 * is enabled only once the menu, the restaurant and the decoded bitmap all exist, and enableUpload
 * is called at each point where one of them can arrive. Uploading writes the bitmap to a JPEG file
 * and sends it. mIsBusy blocks a second upload, and on success the activity finishes with
 * RESULT_OK.
 */
package de.mivoro.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obreto.android.ui.widget.SilkTextView;

import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.Restaurant;
import de.mivoro.model.RestaurantImage;
import de.mivoro.request.ErrorListener;
import de.mivoro.request.RestaurantImageUploadRequest;
import de.mivoro.ui.RestaurantSelectionActivity;
import de.mivoro.util.ImageDecodeTask;
import de.mivoro.util.ImageSourceHelper;

import java.io.File;

public class RestaurantImageUploadFragment extends BaseFragment implements Response.Listener<RestaurantImage> {

    private static final int REQUEST_CODE_RESTAURANT_SELECTION = 1;
    /**
     * The size bound given to ImageDecodeTask when it decodes the picked image.
     */
    private static final int MAX_IMAGE_SIZE = 640;
    /**
     * The quality passed to ImageSourceHelper.convert together with the JPEG format when the
     * bitmap is written to a file for upload.
     */
    private static final int IMAGE_COMPRESS_QUALITY = 50;
    private static final String ARG_IMAGE_URI = "image_uri";
    private static final String ARG_RESTAURANT = "restaurant";
    @InjectView(R.id.image)
    ImageView mImageView;
    @InjectView(R.id.restaurant_image_upload_description_et)
    EditText mDescriptionEditText;
    @InjectView(R.id.restaurant_image_upload_choose_btn_title)
    SilkTextView mChooseRestaurantBtnTitle;
    @InjectView(R.id.restaurant_image_upload_choose_btn)
    View mChooseRestaurantBtn;
    @InjectView(R.id.restaurant_image_upload_preview_container)
    View mImageContainerView;
    private Restaurant mRestaurant;
    /**
     * Null until decoding succeeds. Both enableUpload and uploadImage need it.
     */
    private Bitmap mImage;
    private MenuItem mUploadMenuItem;
    /**
     * True from the start of an upload until its response or error arrives.
     */
    private boolean mIsBusy;
    private Uri mImageUri;

    /**
     * The restaurant may be null, in which case the user must pick one before upload is enabled.
     */
    public static Fragment newInstance(Uri imageUri, Restaurant restaurant) {
        Fragment fragment = new RestaurantImageUploadFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGE_URI, imageUri);
        args.putSerializable(ARG_RESTAURANT, restaurant);
        fragment.setArguments(args);

        return fragment;
    }

    public static Fragment newInstance(Uri imageUri) {
        return newInstance(imageUri, null);
    }

    public RestaurantImageUploadFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The menu can be created before or after decoding finishes, which is why enableUpload
        // runs both from onDecoded and from onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restaurant_image_upload, container, false);
        ButterKnife.inject(this, view);

        // Arguments are read before decodeImage, because the task needs mImageUri.
        mRestaurant = (Restaurant) getArguments().getSerializable(ARG_RESTAURANT);
        mImageUri = getArguments().getParcelable(ARG_IMAGE_URI);

        // Decoding starts after ButterKnife has injected the views, since the callbacks write to
        // mImageView and mImageContainerView.
        decodeImage();

        mChooseRestaurantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRestaurantSelection();
            }
        });

        // A restaurant passed in arguments is shown on the choose button right away.
        if (mRestaurant != null) {
            mChooseRestaurantBtnTitle.setText(mRestaurant.getName());
        }

        return view;
    }

    private void decodeImage() {
        ImageDecodeTask task = new ImageDecodeTask(getActivity(), MAX_IMAGE_SIZE);
        task.setOnImageDecodedListener(new ImageDecodeTask.OnImageDecodedListener() {
            @Override
            public void onDecoded(Bitmap bitmap) {
                mImageView.setImageBitmap(bitmap);
                // mImage is assigned before enableUpload so that the check there sees the bitmap.
                mImage = bitmap;
                enableUpload();
            }

            @Override
            public void onError() {
                // On error mImage stays null, so the upload item stays disabled.
                Toast.makeText(getActivity(), getString(R.string.restaurant_image_upload_error_info), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgressStateChanged(boolean isCompleted) {
                if (isCompleted) {
                    // The preview container appears only once the task reports completion.
                    mImageContainerView.setVisibility(View.VISIBLE);
                    hideLoadingIndicator();
                    // Re-enables the controls; the image is handed over only after this, so the
                    // menu item is enabled in onDecoded.
                    onLoadingStateChanged(false);
                } else {
                    showLoadingIndicator();
                    onLoadingStateChanged(true);
                }
            }
        });
        task.execute(mImageUri);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.restaurant_image_upload_menu, menu);
        mUploadMenuItem = menu.findItem(R.id.action_upload_image);

        // Covers the case where the image was decoded and the restaurant set before the menu
        // existed.
        enableUpload();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;

        switch (item.getItemId()) {
            case R.id.action_upload_image:
                isConsumed = true;
                uploadImage();
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
        }

        return isConsumed;
    }

    /**
     * While busy, the restaurant button and description are disabled and the upload item is turned
     * off. When work ends, the upload item is turned back on only through enableUpload, so it
     * stays off without both a restaurant and an image.
     */
    private void onLoadingStateChanged(boolean isLoading) {
        mChooseRestaurantBtn.setEnabled(!isLoading);
        mDescriptionEditText.setEnabled(!isLoading);
        if (isLoading) {
            if (mUploadMenuItem != null) {
                mUploadMenuItem.setEnabled(false);
            }
        } else {
            enableUpload();
        }
    }

    private void uploadImage() {
        // Stops a second tap from sending another upload while one is queued.
        if (!mIsBusy) {
            mIsBusy = true;
            showLoadingIndicator();
            onLoadingStateChanged(true);
            // The description is read before the request is built. It may be empty.
            String description = mDescriptionEditText.getText().toString();
            if (mImage != null) {
                File image = ImageSourceHelper.convert(getActivity(), mImage, IMAGE_COMPRESS_QUALITY, Bitmap.CompressFormat.JPEG);
                if (image != null) {
                    // mRestaurant is used directly here. The menu item that reaches this path is
                    // enabled only by enableUpload, which requires a restaurant.
                    RestaurantImageUploadRequest request = new RestaurantImageUploadRequest(mRestaurant.getId(), image, description, this, new ErrorListener(getActivity()) {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            super.onErrorResponse(volleyError);

                            hideLoadingIndicator();
                            onLoadingStateChanged(false);
                            mIsBusy = false;
                        }
                    });
                    App.getRequestQueue().add(request);
                    // Returning skips the fallback below. State is reset later in onResponse or in
                    // the error listener.
                    return;
                }
            }
            // If the image is missing or cannot be written to a file, no request is sent and the
            // screen is given back as on an error.
            hideLoadingIndicator();
            onLoadingStateChanged(false);
            mIsBusy = false;
            Toast.makeText(getActivity(), getString(R.string.restaurant_image_upload_error_info), Toast.LENGTH_LONG).show();
        }
    }

    private void openRestaurantSelection() {
        Intent intent = new Intent(getActivity(), RestaurantSelectionActivity.class);
        // The chosen restaurant comes back in onActivityResult under this request code.
        startActivityForResult(intent, REQUEST_CODE_RESTAURANT_SELECTION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled selection keeps the earlier restaurant, if any.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RESTAURANT_SELECTION:
                    setRestaurant(data);
                    enableUpload();
                    break;
                default:
                    break;
            }
        }
    }

    private void enableUpload() {
        if (mUploadMenuItem != null && mRestaurant != null && mImage != null) {
            mUploadMenuItem.setEnabled(true);
        }
    }

    private void setRestaurant(Intent data) {
        // A result without the extra leaves mRestaurant and the button title unchanged.
        if (data.hasExtra("restaurant")) {
            mRestaurant = (Restaurant) data.getExtras().getSerializable("restaurant");
            mChooseRestaurantBtnTitle.setText(mRestaurant.getName());
        }
    }

    @Override
    public boolean isAuthorizationRequired() {
        return true;
    }

    @Override
    public void onResponse(RestaurantImage restaurantImage) {
        hideLoadingIndicator();
        onLoadingStateChanged(false);

        Toast.makeText(getActivity(), getString(R.string.restaurant_image_upload_success_info), Toast.LENGTH_LONG).show();

        mIsBusy = false;

        // An empty intent with RESULT_OK tells the calling activity the upload succeeded before
        // this screen closes.
        getActivity().setResult(Activity.RESULT_OK, new Intent());
        getActivity().finish();
    }
}
