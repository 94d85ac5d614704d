/*
 * Binds the seven widget fields of RestaurantFragment by looking up each id in source through
 * ButterKnife's Finder and casting the view to the field's type. reset sets the same seven fields
 * back to null. findRequiredView gets the quoted field description, which ButterKnife uses in its
 * error when an id is not found.
 */
package de.mivoro.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;

import de.mivoro.R;

public class RestaurantFragment$$ViewInjector {
    /**
     * Each lookup is followed by a cast, so the view under each id must be the field's type, such
     * as a Volley NetworkImageView for profileImage.
     */
    public static void inject(ButterKnife.Finder finder, final RestaurantFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.primary_cuisine, "field 'mPrimaryCuisine'");
        target.mPrimaryCuisine = (TextView) view;
        view = finder.findRequiredView(source, R.id.name, "field 'mName'");
        target.mName = (TextView) view;
        view = finder.findRequiredView(source, R.id.menu, "field 'mMenuCard'");
        target.mMenuCard = (Button) view;
        view = finder.findRequiredView(source, R.id.images, "field 'mImagesBtn'");
        target.mImagesBtn = (Button) view;
        view = finder.findRequiredView(source, R.id.direction, "field 'mDirectionBtn'");
        target.mDirectionBtn = (Button) view;
        view = finder.findRequiredView(source, R.id.ratings, "field 'mRatingsBtn'");
        target.mRatingsBtn = (Button) view;
        view = finder.findRequiredView(source, R.id.profileImage, "field 'mImage'");
        target.mImage = (NetworkImageView) view;
    }

    /**
     * Clears exactly the fields inject sets, so the fragment no longer holds views from a layout
     * that has gone.
     */
    public static void reset(RestaurantFragment target) {
        target.mPrimaryCuisine = null;
        target.mName = null;
        target.mMenuCard = null;
        target.mImagesBtn = null;
        target.mDirectionBtn = null;
        target.mRatingsBtn = null;
        target.mImage = null;
    }
}
