/*
 * Shows the user's favorite ingredients in a list under a fixed, non-clickable header and opens a
 * restaurant search for the tapped ingredient. A FavoriteIngredientsRequest is queued when the
 * view is created and again from the refresh menu item. While it runs, the loading indicator shows
 * and the list and refresh item are disabled; onResponse or the error listener re-enables them.
 * Results are copied into mIngredients, the list the adapter was built on, so the adapter only
 * needs a notify.
 */
package de.mivoro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.Ingredient;
import de.mivoro.model.Ingredients;
import de.mivoro.request.ErrorListener;
import de.mivoro.request.FavoriteIngredientsRequest;
import de.mivoro.ui.RestaurantSearchResultActivity;
import de.mivoro.ui.adapter.FavoriteIngredientsNearbyAdapter;

import java.util.ArrayList;
import java.util.List;

public class FavoriteIngredientsNearbyFragment extends BaseFragment implements Response.Listener<Ingredients> {

    /**
     * Passed as the int "radius" extra of every search started here.
     */
    private static final int SEARCH_RADIUS_IN_KM = 10;

    /**
     * Backing list handed to the adapter; it is refilled in place and never replaced, so the
     * adapter keeps seeing it.
     */
    private List<Ingredient> mIngredients = new ArrayList<Ingredient>();
    private FavoriteIngredientsNearbyAdapter mAdapter;
    /**
     * Last state from setUiEnabled, kept so a menu created afterwards can enable its refresh item.
     */
    private boolean mIsUiEnabled;
    private MenuItem mRefreshIcon;

    @InjectView(R.id.favorite_ingredients_nearby_lv)
    ListView mListView;


    public static FavoriteIngredientsNearbyFragment newInstance() {
        return new FavoriteIngredientsNearbyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorite_ingredients_nearby, container, false);
        ButterKnife.inject(this, v);

        mAdapter = new FavoriteIngredientsNearbyAdapter(getActivity(), mIngredients);

        View header = inflater.inflate(R.layout.list_header_favorite_ingredients_nearby, null);
        mListView.addHeaderView(header, null, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The header added above occupies list position 0, so list position 3 maps to adapter
            // item 2.
            private static final int HEADER_OFFSET = 1;
            private static final int HEADER_POS = 0;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position != HEADER_POS) {
                    Ingredient item = mAdapter.getItem(position - HEADER_OFFSET);
                    startRestaurantSearch(item);
                }
            }
        });

        return v;
    }

    private void startRestaurantSearch(final Ingredient item) {
        Intent i = new Intent(getActivity(), RestaurantSearchResultActivity.class);
        // Builds a one-element list holding only the tapped ingredient's name.
        final ArrayList<String> ingredients = new ArrayList<String>() {{
            add(item.getName());
        }};

        i.putExtra("radius", SEARCH_RADIUS_IN_KM);
        i.putStringArrayListExtra("ingredients", ingredients);
        startActivity(i);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getFavoriteIngredients();
    }

    /**
     * Either view may not exist yet: the first request starts in onViewCreated, before the options
     * menu is created, so at that point only the flag is stored.
     */
    private void setUiEnabled(boolean enabled) {
        mIsUiEnabled = enabled;
        if(mRefreshIcon != null) {
            mRefreshIcon.setEnabled(enabled);
        }
        if(mListView != null) {
            mListView.setClickable(enabled);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favorite_ingredients_nearby_menu, menu);
        mRefreshIcon = menu.findItem(R.id.action_refresh);
        // Enables refresh only if loading has already finished; otherwise the item keeps its state
        // from the menu resource until setUiEnabled(true) reaches it through mRefreshIcon.
        if(mIsUiEnabled) {
            mRefreshIcon.setEnabled(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_refresh:
                handled = true;
                getFavoriteIngredients();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean isAuthorizationRequired() {
        return true;
    }

    public void updateFavoriteIngredients(Ingredients favoriteIngredients) {
        // A null response leaves the current list unchanged.
        if(favoriteIngredients != null) {
            mIngredients.clear();
            mIngredients.addAll(favoriteIngredients.getIngredients());
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void getFavoriteIngredients() {
        // start loading animation.
        showLoadingIndicator();
        setUiEnabled(false);

        // Volley calls onResponse on success or this listener on failure; the failure path runs
        // the shared error handling first, then hides the indicator and re-enables the UI.
        App.getRequestQueue().add(new FavoriteIngredientsRequest(this, new ErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);

                // stop animation.
                hideLoadingIndicator();
                setUiEnabled(true);
            }
        }));
    }

    @Override
    public void onResponse(Ingredients favoriteIngredients) {
        updateFavoriteIngredients(favoriteIngredients);

        // stop loading animation.
        hideLoadingIndicator();
        setUiEnabled(true);
    }
}
