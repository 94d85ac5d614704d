/*
 * Screen that shows the change log of an Update received as a serializable intent extra and lets
 * the user accept or decline it. Done starts a download of the update's APK URL through
 * DownloadHelper and finishes with RESULT_OK, Discard finishes with RESULT_CANCELED, and the home
 * button simply finishes.
 */
package com.obreto.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obreto.android.R;
import com.obreto.android.model.Update;
import com.obreto.android.util.DownloadHelper;

/**
 * An activity for updating app when a new version is available.
 *
 */
public class UpdateActivity extends ActionBarActivity {
    /**
     * Key the launching intent must carry an Update under; onCreate reads it before building the
     * list.
     */
    public static String INTENT_EXTRA_UPDATE = "update";

    private Update mUpdate;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Do data extraction
        mUpdate = (Update) getIntent().getSerializableExtra(INTENT_EXTRA_UPDATE);

        // Get array adapter
        final String[] changeLog = mUpdate.getChangeLog();
        // Rows come from the already URL-decoded change log; isEnabled returning false makes every
        // row non-selectable.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.select_dialog_item, changeLog) {
            /**
             * {@inheritDoc}
             */
            @Override
            public boolean isEnabled(int position) {
                // Disable auto select
                return false;
            }
        };

        // Setup adapter
        getListView().setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed here; other items fall through to the superclass result.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Looked up by id on each call, so the activity_update layout must contain a ListView with
     * android.R.id.list.
     */
    ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    public void onClickDone(final View view) {
        // Set result and finish
        setResult(Activity.RESULT_OK);

        // Start download
        DownloadHelper.downloadFile(getApplicationContext(), mUpdate.getUrlApk());

        // Finish
        finish();
    }

    public void onClickDiscard(final View view) {
        // Set result and finish
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
