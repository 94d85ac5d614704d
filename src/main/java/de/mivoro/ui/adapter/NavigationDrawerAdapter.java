/*
 * Fills navigation drawer rows from a list of items, each a title and an icon. getView inflates
 * list_item_navigation_drawer only for new rows. It caches the row's icon and text views in a
 * holder stored as the row's tag. It then sets both views on every call, so a recycled row always
 * shows the current item.
 */
package de.mivoro.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.mivoro.R;

import java.util.List;

public class NavigationDrawerAdapter extends ArrayAdapter<NavigationDrawerAdapter.NavigationDrawerItem> {
	private Context mContext;

	public NavigationDrawerAdapter(Context context, List<NavigationDrawerItem> items) {
		super(context, R.layout.list_item_navigation_drawer, items);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ContactsViewHolder viewHolder;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.list_item_navigation_drawer, parent, false);
			viewHolder = new ContactsViewHolder();
			viewHolder.icon = (ImageView) v.findViewById(R.id.icon);
			viewHolder.text = (TextView) v.findViewById(R.id.text);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ContactsViewHolder) v.getTag();
		}

		NavigationDrawerItem item = getItem(position);

		viewHolder.icon.setImageDrawable(item.getIcon());
		viewHolder.text.setText(item.getTitle());

		return v;
	}

	/**
	 * Caches the row's icon and text views so findViewById runs once per inflated row rather than
	 * on every bind.
	 */
	static class ContactsViewHolder {
		ImageView icon;
		TextView text;
	}

	/**
	 * Holds the title and icon shown by one drawer row; it has no setters, so neither changes
	 * after construction.
	 */
	public final static class NavigationDrawerItem {
		private String title;
		private Drawable icon;

		public NavigationDrawerItem(String title, Drawable icon) {
			this.title = title;
			this.icon = icon;
		}

		public String getTitle() {
			return title;
		}

		public Drawable getIcon() {
			return icon;
		}
	}
}
