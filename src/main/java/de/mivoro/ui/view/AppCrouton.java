/*
 * Shows the stored message as a short red crouton inside the activity's fragment container. The
 * duration and style are built once in the constructor, and the same values are applied each time
 * show() is called.
 */
package de.mivoro.ui.view;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import de.mivoro.R;

public class AppCrouton {
	
	private Activity mActivity;
	private final Configuration mConfiguration;
	private final Style mStyle;
	private String mMessage;
	
	public AppCrouton(Activity activity, String message) {
		mActivity = activity;
		mMessage = message;
		mConfiguration = new Configuration.Builder()
			.setDuration(Configuration.DURATION_SHORT)
			.build();
		mStyle = new Style.Builder()
			.setBackgroundColor(R.color.sk_red)
			.build();
	}
	
	public void show() {
		// The crouton is attached to the view with id fragmentContainer, so the activity's layout
		// must contain that view.
		Crouton crouton = Crouton.makeText(mActivity, mMessage, mStyle, R.id.fragmentContainer);
		crouton.setConfiguration(mConfiguration);
		crouton.show();
	}
	
}
