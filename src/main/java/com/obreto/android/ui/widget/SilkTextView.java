package com.obreto.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The library's text view, used in layouts in place of a plain {@link TextView}.
 */
public class SilkTextView extends TextView {

    public SilkTextView(Context context) {
        super(context);
    }

    public SilkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SilkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
