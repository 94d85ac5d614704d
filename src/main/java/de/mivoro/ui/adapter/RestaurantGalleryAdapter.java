/*
 * Shows a list of restaurant images as thumbnails loaded through the app's shared Volley image
 * loader. getView resolves each item's thumbnail URI. It reuses the holder tagged on a recycled
 * row, or inflates list_item_gallery for a new one. It then sets either the URL or null on the
 * row's NetworkImageView.
 */
package de.mivoro.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.NetworkImageView;

import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.RestaurantImage;

import java.util.List;

public class RestaurantGalleryAdapter extends ArrayAdapter<RestaurantImage> {

	private final LayoutInflater mInflater;

	public RestaurantGalleryAdapter(Context context, List<RestaurantImage> objects) {
		super(context, R.layout.list_item_gallery, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RestaurantImage img = getItem(position);
		Uri imgUri = null;
		// A null item leaves the URI null, so the row is cleared instead of failing.
		if (img != null) {
			imgUri = img.getThumbnailUri(getContext());
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_gallery, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Without a URI the NetworkImageView gets a null URL, which clears a recycled row's image.
		if (imgUri != null) {
			holder.image.setImageUrl(imgUri.toString(), App.getImageLoader());
		} else {
			holder.image.setImageUrl(null, App.getImageLoader());
		}
		return convertView;
	}

	/**
	 * Holds the row's NetworkImageView, which ButterKnife binds from the view passed in.
	 */
	static class ViewHolder {
		@InjectView(R.id.image)
		NetworkImageView image;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

}
