/*
 * Base for activities that show a single fragment supplied by a subclass inside the
 * activity_fragment layout. The home button closes the activity. Before Lollipop, onResume takes
 * the homeAsUpIndicator drawable from AppTheme, tints it with the toolbar arrow color and sets it
 * on the support action bar.
 */
package de.mivoro.ui;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import de.mivoro.R;

public abstract class BaseActivity extends ActionBarActivity {

    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Only one attribute is requested, so it is read at index 0. The array is recycled as
            // soon as the resource id has been read.
            TypedArray ta = getTheme().obtainStyledAttributes(R.style.AppTheme, new int[] { R.attr.homeAsUpIndicator});

            Drawable upArrow = getResources().getDrawable(ta.getResourceId(0, 0));
            ta.recycle();
            // SRC_IN keeps the arrow's shape and replaces its pixels with the tint color.
            upArrow.setColorFilter(getResources().getColor(R.color.app_compat_toolbar_arrow_color), PorterDuff.Mode.SRC_IN);

            ActionBar ab = getSupportActionBar();
            ab.setHomeAsUpIndicator(upArrow);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        if (savedInstanceState == null) {
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            // Subclasses supply the fragment; it is added into R.id.content of activity_fragment
            // once, as the fragment manager restores it after a recreation.
            tx.add(R.id.content, getFragment());
            tx.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Up finishes this activity instead of navigating to a parent, and the item is
                // reported as handled.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }

        return result;
    }

    /**
     * Package-private, so only subclasses in de.mivoro.ui can supply the fragment; it is called
     * only when there is no saved state.
     */
    abstract Fragment getFragment();
}
