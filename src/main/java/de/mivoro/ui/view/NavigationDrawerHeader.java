/*
 * A drawer header with a profile image, a headline and a subheadline. The image can be set from a
 * bitmap, a drawable, a resource id or a URL loaded through the app's Volley ImageLoader. Each
 * image change starts an async Palette pass. That pass colors the container background, both text
 * lines and the image border from the vibrant swatch, or from the muted swatch when there is no
 * vibrant one. The background setters are overridden so they color the inner container, not this
 * frame.
 */
package de.mivoro.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;
import de.mivoro.App;
import de.mivoro.R;

public class NavigationDrawerHeader extends FrameLayout {

	private View mHeaderContainer;
	private CircleImageView mProfileImage;
	private TextView mHeadLine;
	private TextView mSubHeadLine;

	public NavigationDrawerHeader(Context context) {
		this(context, null);
	}

	public NavigationDrawerHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other two constructors chain here with null attrs and defStyle 0.
	 */
	public NavigationDrawerHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View.inflate(context, R.layout.navigation_drawer_header, this);
		mHeaderContainer = findViewById(R.id.headerContainer);
		mProfileImage = (CircleImageView) findViewById(R.id.profileImage);
		mHeadLine = (TextView) findViewById(R.id.headLine);
		mSubHeadLine = (TextView) findViewById(R.id.subHeadLine);
		// Runs on the image from the inflated layout, which must already hold a BitmapDrawable for
		// the cast in updateColors to succeed.
		updateColors();
	}

	public void setHeadLine(String text) {
		// Null or empty text hides the line instead of showing a blank one.
		if (TextUtils.isEmpty(text)) {
			mHeadLine.setVisibility(View.GONE);
		} else {
			mHeadLine.setVisibility(View.VISIBLE);
			mHeadLine.setText(text);
		}
	}

	public void setSubHeadLine(String text) {
		if (TextUtils.isEmpty(text)) {
			mSubHeadLine.setVisibility(View.GONE);
		} else {
			mSubHeadLine.setVisibility(View.VISIBLE);
			mSubHeadLine.setText(text);
		}
	}
	
	/**
	 * A null or empty URL leaves the current image. Load errors are ignored.
	 */
	public void setImageUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			ImageLoader loader = App.getImageLoader();
			loader.get(url, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// Volley may call this first with isImmediate true and a null bitmap when the
					// image is not cached. That clears the image and skips recoloring; a second
					// call later brings the loaded bitmap.
					setImageBitmap(response.getBitmap());
				}
			});
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void setBackground(Drawable background) {
		// Goes to the inner container, so the Palette colors and an explicit background both land
		// on the same view.
		mHeaderContainer.setBackgroundDrawable(background);
	}

	@Override
	public void setBackgroundColor(int color) {
		mHeaderContainer.setBackgroundColor(color);
	}
	
	public void setImageBitmap(Bitmap bm) {
		mProfileImage.setImageBitmap(bm);
		updateColors(bm);
	}
	
	public void setImageDrawable(Drawable drawable) {
		mProfileImage.setImageDrawable(drawable);
		// The drawable must be a BitmapDrawable, because updateColors() casts the image's
		// drawable.
		updateColors();
	}
	
	public void setImageDrawable(int id) {
		mProfileImage.setImageResource(id);
		updateColors();
	}

	private void updateColors() {
		// A drawable of any other type throws ClassCastException, and an empty image leaves bd
		// null.
		BitmapDrawable bd = (BitmapDrawable) mProfileImage.getDrawable();
		Bitmap bm = bd.getBitmap();
		updateColors(bm);
	}

	private void updateColors(Bitmap bm) {
		if (bm != null) {
			// The colors are applied later in the callback. A null bitmap leaves the current
			// colors unchanged.
			Palette.generateAsync(bm, new Palette.PaletteAsyncListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGenerated(Palette palette) {
					Palette.Swatch primary = palette.getVibrantSwatch();
					Palette.Swatch secondary = palette.getMutedSwatch();
					// The swatch's title text color is used for both text lines and the border, so
					// all three match the chosen background. With neither swatch present, nothing
					// changes.
					if (primary != null) {
						mHeaderContainer.setBackgroundColor(primary.getRgb());
						mHeadLine.setTextColor(primary.getTitleTextColor());
						mSubHeadLine.setTextColor(primary.getTitleTextColor());
						mProfileImage.setBorderColor(primary.getTitleTextColor());
					} else if (secondary != null) {
						mHeaderContainer.setBackgroundColor(secondary.getRgb());
						mHeadLine.setTextColor(secondary.getTitleTextColor());
						mSubHeadLine.setTextColor(secondary.getTitleTextColor());
						mProfileImage.setBorderColor(secondary.getTitleTextColor());
					}
				}
			});
		}
	}
}
