/*
 * Builds a full-width, centred, upper-case header row with pink text on a gray item selector
 * background. It can be created from code with a string or a string resource, or from XML.
 */
package com.sytefen.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytefen.android.R;

/**
 * {@link TextView} imitation of header item containing text.
 */
public class HeaderTextView extends TextView {

    public HeaderTextView(Context context, String text) {
        super(context);
        applyStyle(text);
    }

    public HeaderTextView(Context context, int stringResId) {
        super(context);
        applyStyle(getContext().getResources().getString(stringResId));
    }

    public HeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(null);
    }

    public final void applyStyle(String text) {
        int padding = getResources().getDimensionPixelSize(R.dimen.margin_large);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.selector_item_gray);
        setTextColor(getResources().getColor(R.color.pink_bright));
        setAllCaps(true);
        setGravity(Gravity.CENTER);
        setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        // A null text, as passed by the XML constructor, leaves any text already set from layout
        // attributes in place.
        if (text != null) {
            setText(text);
        }
    }
}
