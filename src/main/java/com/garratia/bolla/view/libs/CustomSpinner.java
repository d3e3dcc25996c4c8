/*
 * Adds no behavior to Spinner; it passes its context, and its XML attributes when inflated,
 * straight to the Spinner constructors.
 */
package com.garratia.bolla.view.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The Spinner used for the tournament status filter and the tournament type. It behaves like a
 * plain Spinner; the two constructors let it be created in code or inflated from XML.
 */
public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
