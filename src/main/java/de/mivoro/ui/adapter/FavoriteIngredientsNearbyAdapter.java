package de.mivoro.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.mivoro.model.Ingredient;

import java.util.List;

/**
 * One row per favourite ingredient, showing its name. Works on the caller's list, which the
 * caller refills before calling notifyDataSetChanged().
 */
public class FavoriteIngredientsNearbyAdapter extends ArrayAdapter<Ingredient> {

    public FavoriteIngredientsNearbyAdapter(Context context, List<Ingredient> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
