package de.mivoro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.mivoro.R;

/**
 * Favourite toggle: an icon that is filled while the view is selected. The owner sets the selected
 * state from its model and handles clicks itself. While a request runs, setProgressEnabled(true)
 * shows a spinner in place of the icon and ignores clicks.
 * <p/>
 * Not focusable, so a list row that contains it still receives its item clicks.
 */
public class ToggleButton extends FrameLayout {

    private ImageView mIcon;
    private ProgressBar mProgress;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Children take the selected and pressed state from this view, and the icon's state list
        // shows the filled icon while selected.
        mIcon = new ImageView(context);
        mIcon.setImageResource(R.drawable.ic_favorite_selector);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(View.GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shows the spinner instead of the icon and ignores clicks meanwhile; switching it off also
     * releases the pressed state.
     */
    public void setProgressEnabled(boolean enabled) {
        mProgress.setVisibility(enabled ? View.VISIBLE : View.GONE);
        mIcon.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        setEnabled(!enabled);
        if (!enabled) {
            setPressed(false);
        }
    }
}
