/*
 * Makes a text field act as a drop-down chooser. Typing is disabled, an expand icon is shown, and
 * a non-modal ListPopupWindow anchored to the field lists the choices. setDataset keeps an
 * unmodified copy of the strings and builds the popup adapter, adding a "not chosen" entry at
 * position 0 when the field is optional. Item clicks are mapped back to an index into the stored
 * dataset, or -1 for "not chosen", which setSelectedItem displays and the listener receives.
 */
package com.sytefen.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import androidx.appcompat.widget.ListPopupWindow;

import app.util.AttrIds;

import com.sytefen.android.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpinnerEditText extends TextInputEditText implements View.OnTouchListener,
        AdapterView.OnItemClickListener {
    public ListPopupWindow dropdown;
    public OnItemChosenListener itemClickListener;

    public String[] dataset;
    /**
     * Index into dataset, not into the popup list. -1 means nothing is chosen.
     */
    public int selectedIndex = -1;

    public boolean required = false;

    public SpinnerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Measures the widest item view of the adapter.
     */
    public final int measureContentWidth(ListAdapter adapter) {
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int itemCount = adapter.getCount();
        // A view is reused as convertView only while consecutive items share a view type. One
        // FrameLayout is created lazily as the parent so getView can build layout params. Each
        // item is measured unconstrained and the largest width wins: widths 120, 200 and 150 give
        // 200, and an empty adapter gives 0.
        int itemType = 0;
        int width = 0;
        View itemView = null;
        FrameLayout measureParent = null;
        for (int i = 0; i < itemCount; i++) {
            final int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            if (measureParent == null) {
                measureParent = new FrameLayout(getContext());
            }
            itemView = adapter.getView(i, itemView, measureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            final int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > width) {
                width = itemWidth;
            }
        }
        return width;
    }

    public final void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getContext().getSystemService(Context
                            .INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void init(AttributeSet attrs) {
        // Prevent loading of resources during layout editing
        if (isInEditMode()) {
            return;
        }

        setInputType(InputType.TYPE_NULL);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand, 0);
        setOnTouchListener(this);

        // The popup is non-modal and needs no input method, and this view receives its item
        // clicks.
        dropdown = new ListPopupWindow(getContext());
        dropdown.setAnchorView(this);
        dropdown.setModal(false);
        dropdown.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        dropdown.setOnItemClickListener(this);

        if (attrs == null) {
            return;
        }

        TypedArray attrsArray = getContext().getTheme().obtainStyledAttributes(attrs,
                AttrIds.spinnerAttrs, 0, 0);

        try {
            // Index 0 of AttrIds.spinnerAttrs is the string array resource and index 1 the required
            // flag. required is read first so that setDataset adds or omits the "not chosen" entry
            // accordingly.
            int datasetResId = attrsArray.getResourceId(0, 0);
            required = attrsArray.getBoolean(1, false);

            if (datasetResId != 0) {
                setDataset(datasetResId);
            }
        } finally {
            attrsArray.recycle();
        }
    }

    public void showDropdown() {
        hideKeyboard();

        if (!dropdown.isShowing()) {
            dropdown.show();
        }
    }

    public String[] getDataset() {
        return dataset;
    }

    public int getSelectedItem() {
        return selectedIndex;
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Gaining focus opens the list, so the first tap works through focus and later taps go
        // through onTouch.
        if (focused) {
            showDropdown();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // On an optional field, popup position 0 is "not chosen". For dataset {A, B} the popup
        // shows {not chosen, A, B}, so tapping B at 2 gives 1, and tapping the first entry gives
        // -1.
        if (!required) {
            // Adjust for the un-chosen option.
            index--;
        }

        setSelectedItem(index);

        if (itemClickListener != null) {
            itemClickListener.onItemChosen(index);
        }

        dropdown.dismiss();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only a release on an already focused field opens the list here, and the event is then
        // consumed.
        if (event.getAction() == MotionEvent.ACTION_UP && isFocused()) {
            showDropdown();
            return true;
        }

        return false;
    }

    public void setDataset(int datasetResId) {
        setDataset(getContext().getResources().getStringArray(datasetResId));
    }

    public void setItemClickListener(OnItemChosenListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setRequired(boolean required) {
        // The adapter is rebuilt only when the value changes and a dataset exists. selectedIndex
        // indexes dataset, which never holds the extra entry, so it keeps pointing at the same
        // item.
        if (this.required != required) {
            this.required = required;
            if (this.dataset != null) {
                setDataset(this.dataset);
            }
        }
    }

    public void setSelectedItem(int position) {
        this.selectedIndex = position;

        String item = null;
        // position must be -1 or within dataset, and a larger value throws
        // ArrayIndexOutOfBoundsException. A value of -1, or a missing dataset, clears the text.
        if (dataset != null && position >= 0) {
            item = dataset[position];
        }

        setText(item);

        if (getError() != null) {
            setError(null);
            // After the error is cleared, the expand icon is set again on the right.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand, 0);
        }

        if (getParent() != null && getParent() instanceof TextInputLayout) {
            TextInputLayout inputLayout = (TextInputLayout) getParent();
            if (inputLayout.isErrorEnabled()) {
                inputLayout.setErrorEnabled(false);
                inputLayout.setError(null);
            }
        }
    }

    public void setDataset(String[] dataset) {
        // The clone keeps later changes to the caller's array out of the stored copy.
        this.dataset = dataset.clone();

        String[] modifiedDataset;

        if (!required) {
            // Optional spinners need a "not chosen" option.
            List<String> items = new ArrayList<>(Arrays.asList(dataset));
            items.add(0, getResources().getString(R.string.common_spinner_not_chosen));
            modifiedDataset = items.toArray(new String[items.size()]);
        } else {
            modifiedDataset = dataset;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1, modifiedDataset);
        dropdown.setAdapter(adapter);
        // The popup width follows the widest item, including the "not chosen" entry.
        dropdown.setContentWidth(measureContentWidth(adapter));
    }

    public interface OnItemChosenListener {
        /**
         * index follows the same rule as selectedIndex: a dataset index, or -1 when "not chosen"
         * is picked.
         */
        void onItemChosen(int index);
    }
}
