package com.sytefen.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AttrIds;

import com.sytefen.android.R;

/**
 * Clickable tile with title, value, text and subtext. Each setter stores the value and shows it in
 * its view.
 */
public class TileView extends LinearLayout {

    public TextView titleView;
    public CharSequence titleText;

    public TextView valueView;
    public CharSequence valueText;

    public TextView subtextView;
    public CharSequence subtext;

    public TextView textView;
    public CharSequence text;

    public TileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must run before the findViewById calls, because the child views exist only after
        // inflation.
        LinearLayout.inflate(context, R.layout.view_tile, this);

        titleView = findViewById(R.id.tile_title);
        valueView = findViewById(R.id.tile_value);
        textView = findViewById(R.id.tile_text);
        subtextView = findViewById(R.id.tile_subtext);

        setOrientation(LinearLayout.VERTICAL);
        // The selector background reacts to pressed state, which needs the view to be clickable,
        // as set below.
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_item_white));
        setClipToPadding(false);
        setClickable(true);

        if (attrs != null) {
            // Reads attributes by index into AttrIds.tileAttrs: 2 title, 3 value, 1 text, 0
            // subtext. The indices follow that array's order, not the order of the setters. An
            // absent attribute gives null.
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.tileAttrs);
            try {
                setTitleText(a.getString(2));
                setValueText(a.getString(3));
                setText(a.getString(1));
                setSubtext(a.getString(0));
            } finally {
                // Runs even if a setter throws, so the TypedArray is always recycled.
                a.recycle();
            }
        }
    }

    /**
     * Getters return the value last passed to a setter. Because the view fields are public, text
     * set directly on a view is not reflected here.
     */
    public CharSequence getSubtext() {
        return subtext;
    }

    public CharSequence getText() {
        return text;
    }

    public CharSequence getTitleText() {
        return titleText;
    }

    public CharSequence getValueText() {
        return valueText;
    }

    /**
     * Set subtext.
     *
     * @param text Text to set.
     */
    public void setSubtext(final CharSequence text) {
        this.subtext = text;
        subtextView.setText(text);
    }

    /**
     * Set text.
     *
     * @param text Text to set.
     */
    public void setText(final CharSequence text) {
        this.text = text;
        textView.setText(text);
    }

    /**
     * Set title text.
     *
     * @param text Text to set.
     */
    public void setTitleText(final CharSequence text) {
        this.titleText = text;
        titleView.setText(text);
    }

    /**
     * Set value text.
     *
     * @param text Text to set.
     */
    public void setValueText(final CharSequence text) {
        this.valueText = text;
        valueView.setText(text);
    }
}
