/*
 * Inflates a four-line chart header layout into this vertical LinearLayout and keeps each line's
 * text in a field next to its TextView. The constructor finds the four child views before applying
 * XML attributes, because every setter writes both the field and the view. Getters return the
 * stored field, so text set directly on one of the public TextViews is not reflected by them.
 */
package com.sytefen.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AttrIds;

import com.sytefen.android.R;

/**
 * Chart header showing a title, a value, a sub-title and a sub-value.
 */
public class ChartHeaderView extends LinearLayout {

    public TextView titleView;
    public String titleText;

    public TextView valueView;
    public String valueText;

    public TextView subTitleView;
    public String subTitleText;

    public TextView subValueView;
    public String subValueText;

    public ChartHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout's children are added under this view, which lets the findViewById calls below
        // find them.
        LinearLayout.inflate(context, R.layout.view_chart_header, this);

        titleView = findViewById(R.id.chart_header_title);
        valueView = findViewById(R.id.chart_header_value);
        subTitleView = findViewById(R.id.chart_header_sub_title);
        subValueView = findViewById(R.id.chart_header_sub_value);

        setOrientation(LinearLayout.VERTICAL);

        if (attrs != null) {
            // Indices 0 to 3 of AttrIds.panelAttrs are read as title, value, sub-title and
            // sub-value. An absent attribute yields null, which clears that line.
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.panelAttrs);
            try {
                setTitleText(a.getString(0));
                setValueText(a.getString(1));
                setSubTitleText(a.getString(2));
                setSubValueText(a.getString(3));
            } finally {
                // Recycling in finally releases the TypedArray even if a setter throws.
                a.recycle();
            }
        }
    }

    public String getSubTitleText() {
        return subTitleText;
    }

    public String getSubValueText() {
        return subValueText;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getValueText() {
        return valueText;
    }

    /**
     * Set subtitle text.
     *
     * @param text Text to set.
     */
    public void setSubTitleText(final String text) {
        this.subTitleText = text;
        subTitleView.setText(text);
    }

    /**
     * Set subvalue text.
     *
     * @param text Text to set.
     */
    public void setSubValueText(final String text) {
        this.subValueText = text;
        subValueView.setText(text);
    }

    /**
     * Set title text.
     *
     * @param text Text to set.
     */
    public void setTitleText(final String text) {
        this.titleText = text;
        titleView.setText(text);
    }

    /**
     * Set value text.
     *
     * @param text Text to set.
     */
    public void setValueText(final String text) {
        this.valueText = text;
        valueView.setText(text);
    }
}
