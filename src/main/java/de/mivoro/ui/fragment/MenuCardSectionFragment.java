/*
 * Shows one menu card section as a list of entry cards under an optional header built from the
 * section's name and description. The section comes serialized in the arguments set by newInstance
 * and is read in onCreateView. Selection is held twice, as mCurrentSelection in the fragment and
 * as mSelection in the adapter; setSelection and undoSelection keep them equal and redraw the rows
 * only when the value changes. The adapter binds each entry's name, description, image, sorted
 * prices and numbered courses, plus a favorite toggle for logged-in users that queues an add or
 * delete request.
 */
package de.mivoro.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.MenuCardSection;
import de.mivoro.model.MenuCardSectionEntry;
import de.mivoro.model.Price;
import de.mivoro.request.FavoriteDishesRequest;
import de.mivoro.ui.view.ToggleButton;
import de.mivoro.util.AppPreferences;

import java.util.Collections;
import java.util.List;

public class MenuCardSectionFragment extends ListFragment {

    private static final String ARG_SECTION = "section";

    private MenuCardSection mMenuCardSection;

    /**
     * Last position handed to the adapter.
     */
    private int mCurrentSelection = Adapter.SELECTION_NONE;

    public MenuCardSectionFragment() {
    }

    /**
     * Stores the section under ARG_SECTION, the only place onCreateView looks for it.
     */
    public static MenuCardSectionFragment newInstance(MenuCardSection section) {
        MenuCardSectionFragment fragment = new MenuCardSectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    public void undoSelection() {
        final MenuCardSectionFragment.Adapter adapter = (MenuCardSectionFragment.Adapter) getListAdapter();

        // Does nothing while no list adapter is set, before onViewCreated or after onDestroyView.
        if (adapter != null) {
            // Both fields are reset, but rows are redrawn only if something was selected before.
            adapter.setSelection(MenuCardSectionFragment.Adapter.SELECTION_NONE);
            if (mCurrentSelection != MenuCardSectionFragment.Adapter.SELECTION_NONE) {
                adapter.notifyDataSetChanged();
            }
            mCurrentSelection = MenuCardSectionFragment.Adapter.SELECTION_NONE;
        }
    }

    /**
     * Updates the adapter's highlight, then passes the position on to ListFragment; e.g. calling
     * it with 3 twice redraws the rows once, since the second call finds mCurrentSelection already
     * 3.
     */
    @Override
    public void setSelection(int position) {
        final MenuCardSectionFragment.Adapter adapter = (MenuCardSectionFragment.Adapter) getListAdapter();
        if (adapter != null) {
            adapter.setSelection(position);
            if (mCurrentSelection != position) {
                adapter.notifyDataSetChanged();
            }
            mCurrentSelection = position;
        }

        super.setSelection(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reread on each view creation, so a recreated view uses the same section from the
        // arguments.
        mMenuCardSection = (MenuCardSection) getArguments().get(ARG_SECTION);

        View v = inflater.inflate(R.layout.fragment_menu_card_section, container, false);
        ButterKnife.inject(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only do stuff when no adapter has been set yet
        // create header, if we have a name
        if (getListAdapter() == null && getListView() != null && getListView().getHeaderViewsCount() == 0 &&
                mMenuCardSection != null && !TextUtils.isEmpty(mMenuCardSection.getName())) {
            // Reaching here requires a non-empty section name; the header-count check keeps the
            // same list from getting a second header.
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View header = inflater
                    .inflate(R.layout.list_item_menu_card_section_header, null, true);
            TextView name = ButterKnife.findById(header, R.id.text01);
            name.setText(mMenuCardSection.getName());

            TextView detail = ButterKnife.findById(header, R.id.text02);
            // An empty description hides the second line instead of leaving a blank one.
            if (!TextUtils.isEmpty(mMenuCardSection.getDescription())) {
                detail.setText(mMenuCardSection.getDescription());
            } else {
                detail.setVisibility(View.GONE);
            }

            // Added before setListAdapter below, as ListView requires on older platform versions.
            getListView().addHeaderView(header);
        }

        Adapter adapter = new Adapter(getActivity(), mMenuCardSection.getEntries());
        setListAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter and its selection go with the list, so a new view gets its header again.
        setListAdapter(null);
        mCurrentSelection = MenuCardSectionFragment.Adapter.SELECTION_NONE;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Array adapter over the section's entries using the row view-holder pattern; every bound view
     * property is set on each getView call, because rows are reused across positions.
     */
    static class Adapter extends ArrayAdapter<MenuCardSectionEntry> {

        public static final int SELECTION_NONE = -1;

        /**
         * Adapter position drawn with the selected card background, or SELECTION_NONE.
         */
        private int mSelection = SELECTION_NONE;

        /**
         * Text placed on its own line between the options of one course, read once from resources.
         */
        private String mCourseSeparator;

        public Adapter(Context context, List<MenuCardSectionEntry> items) {
            super(context, R.layout.list_item_menu_card_section_entry, items);

            mCourseSeparator = context.getResources().getString(R.string.restaurant_menu_card_course_separator);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // assign the view we are converting to a local variable
            View v = convertView;
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder holder;

            // first check to see if the view is null. if so, we have to inflate it.
            if (v == null) {
                v = mInflater.inflate(R.layout.list_item_menu_card_section_entry, parent, false);
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                // A reused row carries the holder created with it in its tag.
                holder = (ViewHolder)v.getTag();
            }

            final MenuCardSectionEntry menuCardSectionEntry = getItem(position);

            holder.name.setText(menuCardSectionEntry.getName());
            holder.description.setText(menuCardSectionEntry.getDescription());
            // Visibility is set in both cases so a reused row does not keep the state of its
            // previous entry.
            holder.description.setVisibility(TextUtils.isEmpty(menuCardSectionEntry.getDescription()) ? View.GONE : View.VISIBLE);
            final String image = menuCardSectionEntry.getImage(getContext());
            holder.image.setImageUrl(image, App.getImageLoader());
            holder.image.setVisibility(TextUtils.isEmpty(image) ? View.GONE : View.VISIBLE);

            holder.price.setText(buildPricesText(menuCardSectionEntry.getPrices()));

            // Login state is read from preferences on each bind, so a notifyDataSetChanged after
            // login or logout shows or hides the toggles.
            if (isLoggedIn()) {
                holder.favorite.setVisibility(View.VISIBLE);
                holder.separator.setVisibility(View.VISIBLE);
                holder.favorite.setSelected(menuCardSectionEntry.getIsFavorite());
                // A new listener is attached on each bind so the click acts on the entry now shown
                // in this row, not on one the row showed before.
                holder.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleFavoriteDish(holder.favorite, menuCardSectionEntry);
                    }
                });
            } else {
                holder.favorite.setVisibility(View.GONE);
                holder.separator.setVisibility(View.GONE);
            }

            // Every row sets one of the two backgrounds, so a reused row never keeps an old
            // highlight.
            if (isSelected(position)) {
                holder.card.setBackgroundResource(R.drawable.card_selected);
            } else {
                holder.card.setBackgroundResource(R.drawable.card_selector);
            }

            // Recycled rows get their course views anew; see addCourses.
            addCourses(mInflater, holder.courses, menuCardSectionEntry.getCourses());

            return v;
        }

        private boolean isLoggedIn() {
            return AppPreferences.getInstance(getContext()).isLoggedIn();
        }

        /**
         * Sends a delete when the entry is a favorite and an add otherwise, showing progress on
         * the button meanwhile. On success the entry's flag flips and the list redraws, so getView
         * sets the button's selected state from the new value; e.g. a favorite entry gets a Delete
         * request and afterwards shows as not selected. On failure the flag stays and the button's
         * progress and pressed state are cleared.
         */
        private void toggleFavoriteDish(final ToggleButton button, final MenuCardSectionEntry
                menuCardSectionEntry) {
            button.setProgressEnabled(true);
            button.setPressed(true);

            Response.Listener responseListener = new Response.Listener(){
                @Override
                public void onResponse(Object response) {
                    button.setProgressEnabled(false);
                    menuCardSectionEntry.setIsFavorite(!menuCardSectionEntry.getIsFavorite());
                    notifyDataSetChanged();
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The context must be an Activity or this cast throws.
                    new de.mivoro.request.ErrorListener((Activity) getContext()).onErrorResponse(error);
                    button.setProgressEnabled(false);
                    button.setPressed(false);
                }
            };

            if (menuCardSectionEntry.getIsFavorite()) {
                App.getRequestQueue().add(new FavoriteDishesRequest.Delete(menuCardSectionEntry.getId(),
                        responseListener, errorListener));
            } else {
                App.getRequestQueue().add(new FavoriteDishesRequest.Add(menuCardSectionEntry.getId(),
                        responseListener, errorListener));
            }
        }

        public void setSelection(int position) {
            mSelection = position;
        }

        /**
         * With SELECTION_NONE (-1) no row matches; otherwise only the single position equal to
         * mSelection does.
         */
        private boolean isSelected(int position) {
            return mSelection != SELECTION_NONE && mSelection == position;
        }


        /**
         * Adds one row per course, labelled with its 1-based number through format_course and
         * showing its options via buildCourse; an empty course list leaves the container empty.
         */
        private void addCourses(LayoutInflater inflater, LinearLayout viewGroup, List<List<String>> courses) {
            // A recycled row's course views belong to an earlier entry, so they are removed
            // before every course of this entry is appended.
            viewGroup.removeAllViews();
            // After removeAllViews the count is 0, so this holds for any non-empty course list.
            if (viewGroup.getChildCount() < courses.size()) {
                int i = 1;
                for (List<String> course : courses) {
                    View v = inflater.inflate(R.layout.list_item_courses, null);
                    CoursesViewHolder holder = new CoursesViewHolder(v);
                    holder.course.setText(getContext().getString(R.string.format_course, i++));
                    holder.menu.setText(buildCourse(course));

                    viewGroup.addView(v);
                }
            }
        }

        /**
         * Joins the options with the separator on a line of its own, then drops the trailing
         * newline; e.g. options Soup and Salad give Soup, newline, separator, newline, Salad, and
         * an empty list gives an empty string.
         */
        private String buildCourse(List<String> course) {
            StringBuilder builder = new StringBuilder();
            int i = 0;

            for (String option : course) {
                if(i > 0) {
                    builder.append(mCourseSeparator).append("\n");
                }
                builder.append(option).append("\n");

                ++i;
            }

            String courseString = builder.toString();
            // Every option is followed by a newline, so the last newline is always the final
            // character here.
            if(courseString.length() > 0) {
                final int end = courseString.lastIndexOf("\n");
                courseString = builder.replace(end, end + 1, "").toString();
            }

            return courseString;
        }

        /**
         * Returning false for every position makes no row clickable through the list, so taps act
         * only on views inside a row such as the favorite toggle.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Returns the first price after sorting, wrapped in format_price_from when there are
         * several, or null for a null or empty list; e.g. three prices give the format_price_from
         * text around the first one.
         */
        private String buildPricesText(List<Price> prices) {
            if (prices != null) {
                // Sorts in place by Price's own ordering, so the entry's list keeps that order
                // afterwards.
                Collections.sort(prices);
            }
            String price = prices != null && prices.size() > 0 ?
                    getContext().getString(R.string.format_price, prices.get(0).getValue()) :
                    null;
            if (price != null && prices.size() > 1) {
                price = getContext().getString(R.string.format_price_from, price);
            }
            return price;
        }

        /**
         * Holds one entry row's views, bound by ButterKnife from the row in the constructor.
         */
        static class ViewHolder {

            @InjectView(R.id.courses)
            LinearLayout courses;

            @InjectView(R.id.name)
            TextView name;

            @InjectView(R.id.price)
            TextView price;

            @InjectView(R.id.description)
            TextView description;

            @InjectView(R.id.icon)
            NetworkImageView image;

            @InjectView(R.id.favorite)
            ToggleButton favorite;

            @InjectView(R.id.separator)
            View separator;

            @InjectView(R.id.inner_frame)
            View card;

            public ViewHolder(View v) {
                ButterKnife.inject(this, v);
            }
        }

        /**
         * Holds the label and option text of one course row added by addCourses.
         */
        static class CoursesViewHolder {

            @InjectView(R.id.course)
            TextView course;

            @InjectView(R.id.menu)
            TextView menu;

            public CoursesViewHolder(View v) {
                ButterKnife.inject(this,v);
            }
        };

    }
}
