/*
 * Activity that replaces the action bar with a Done/Discard custom view and ends with a result:
 * Done returns RESULT_OK with the launching intent as data, and Discard returns RESULT_CANCELED
 * without data.
 */
package com.obreto.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.obreto.android.R;

/**
 * An activity for picking a user location.
 *
 */
public class LocationPickerActivity extends ActionBarActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate so the support action bar exists.
        addDoneDiscardActions();
    }

    public void onClickDone(final View view) {
        // Create intent
        Intent intent = getIntent();

        // Set result and finish
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void onClickDiscard(final View view) {
        // Set result and finish
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    protected void addDoneDiscardActions() {
        // Inflating through the action bar's themed context makes the custom view take the action
        // bar's theme.
        LayoutInflater inflater =
                (LayoutInflater)getSupportActionBar().getThemedContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.actionbar_done_discard, null);
        ActionBar actionbar = getSupportActionBar();

        // The mask clears SHOW_HOME and SHOW_TITLE while setting SHOW_CUSTOM, so only the
        // Done/Discard view remains.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME |
                        ActionBar.DISPLAY_SHOW_TITLE);
        actionbar.setCustomView(
                v,
                new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT));
    }
}
