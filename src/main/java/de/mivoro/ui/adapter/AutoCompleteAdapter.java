/*
 * Abstract string adapter for auto-completion that loads its suggestions through Volley. update
 * stores the constraint, calls onRequestStart and adds the subclass's request for that constraint
 * to the app-wide request queue. Volley then calls onResponse, which hands the result to
 * onRequestResult, calls onRequestStop and runs the filter again with the stored constraint.
 * onErrorResponse reports the error through ErrorListener and also calls onRequestStop, so every
 * started request is paired with a stop. Each row shows its string in the text1 view of the layout
 * resource given to the constructor.
 */
package de.mivoro.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.mivoro.App;
import de.mivoro.request.ErrorListener;

public abstract class AutoCompleteAdapter<T> extends ArrayAdapter<String> implements
		Response.Listener<T>, Response.ErrorListener {

	private final LayoutInflater mInflater;
	private int mResId;
	private CharSequence mConstraint;
	private boolean mIsFirstLoaded = false;

	public AutoCompleteAdapter(Context context, int resource) {
		super(context, resource);
		mInflater = LayoutInflater.from(context);
		mResId = resource;
	}

	/**
	 * A recycled row brings its holder as its tag, so the layout is inflated and bound only for
	 * new rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mResId, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(item);
		return convertView;
	}

	public abstract void onRequestStart();

	public abstract void onRequestStop();

	public abstract void onRequestResult(T response);

	public abstract Request<T> getRequest(CharSequence constraint);

	public void update(CharSequence constraint) {
		mConstraint = constraint;
		onRequestStart();
		App.getRequestQueue().add(getRequest(constraint));
	}

	@Override
	public void onResponse(T response) {
		onRequestResult(response);
		onRequestStop();
		updateFilterIfNeeded();
	}
	
	private void updateFilterIfNeeded() {
		if (!mIsFirstLoaded) {
			getFilter().filter(mConstraint);
			mIsFirstLoaded = false;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The cast requires that the adapter was built with an Activity context; any other context
		// throws ClassCastException here.
		ErrorListener listener = new ErrorListener((Activity) getContext());
		listener.onErrorResponse(error);
		onRequestStop();
	}

	static class ViewHolder {

		@InjectView(android.R.id.text1)
		TextView name;

		private ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
