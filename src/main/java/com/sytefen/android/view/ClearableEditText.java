/*
 * Adds a clear button to a text field. A drawable on the left or right is shown while the field is
 * focused and not empty, and tapping it empties the text. The view registers itself as its own
 * touch and focus listener and forwards events to the public touchListener and focusListener
 * fields, so outside code sets those. A text watcher keeps the icon in step with the content and
 * clears errors when characters are typed.
 */
package com.sytefen.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sytefen.android.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ClearableEditText extends TextInputEditText implements View.OnTouchListener,
        View.OnFocusChangeListener {
    public OnClearListener clearListener;
    public OnTouchListener touchListener;
    public OnFocusChangeListener focusListener;

    public Drawable clearIcon;
    public IconLocation iconLocation = IconLocation.RIGHT;

    public enum IconLocation {
        LEFT(0),
        RIGHT(2);

        /**
         * Index into the array from getCompoundDrawables, which is ordered left, top, right,
         * bottom.
         */
        public final int offset;

        IconLocation(int offset) {
            this.offset = offset;
        }
    }

    /**
     * TextWatcher with empty before and after callbacks.
     */
    public static abstract class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Returns the drawable that is displayed at iconLocation.
     *
     * @return Displayable drawable that is in use, null if none
     */
    private Drawable getDisplayedDrawable() {
        // Returns whatever drawable occupies the icon side, which need not be clearIcon.
        return iconLocation != null ? getCompoundDrawables()[iconLocation.offset] : null;
    }

    public final void init() {
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);

        addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ClearableEditText.this.isFocused()) {
                    ClearableEditText.this.setClearIconVisible(!TextUtils.isEmpty(getText()));
                }

                // count is the number of characters just inserted, so errors on the field and its
                // TextInputLayout are cleared when text is typed or pasted, not when it is only
                // deleted.
                if (count > 0) {
                    if (ClearableEditText.this.getError() != null) {
                        ClearableEditText.this.setError(null);
                    }

                    if (ClearableEditText.this.getParent() != null && ClearableEditText.this.getParent() instanceof TextInputLayout) {
                        TextInputLayout inputLayout = (TextInputLayout) ClearableEditText.this.getParent();
                        if (inputLayout.isErrorEnabled()) {
                            inputLayout.setErrorEnabled(false);
                            inputLayout.setError(null);
                        }
                    }
                }
            }
        });

        setupClearIcon();

        // Hide clear icon initially
        setClearIconVisible(false);
    }

    public final void setupClearIcon() {
        // Prevent loading of resources during layout editing
        if (isInEditMode()) {
            return;
        }

        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.ic_clear);
        }

        // setCompoundDrawables draws a drawable with its current bounds, so the icon is sized to
        // its intrinsic size before it is ever shown.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        // Minimum height for the control is at least the height of clear icon
        int clearIconHeight = getPaddingTop() + clearIcon.getIntrinsicHeight() + getPaddingBottom();
        // For example, 8 px top and bottom padding with a 24 px icon raise the minimum height to
        // 40 px when the suggested minimum is smaller.
        if (getSuggestedMinimumHeight() < clearIconHeight) {
            setMinimumHeight(clearIconHeight);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(!TextUtils.isEmpty(getText()));
        } else {
            setClearIconVisible(false);
        }

        if (focusListener != null) {
            focusListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (getDisplayedDrawable() != null) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // The hit area spans the full height. On the right it runs from the icon's left edge
            // to the view's edge: for a 300 px wide view with 16 px right padding and a 24 px
            // icon, x from 260 to 300 counts. On the left it runs from 0 to the left padding plus
            // the icon width.
            int left =
                    (iconLocation == IconLocation.LEFT) ? 0 :
                            (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth());
            int right = (iconLocation == IconLocation.LEFT) ?
                    getPaddingLeft() + clearIcon.getIntrinsicWidth() : getWidth();
            boolean tappedClearIcon = (x >= left) && (x <= right) && (y >= 0) &&
                    (y <= (getBottom() - getTop()));
            if (tappedClearIcon) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                    if (clearListener != null) {
                        clearListener.onClear();
                    }
                }
                // Every event inside the area is consumed, including ACTION_DOWN, so the text is
                // cleared once on ACTION_UP and the touch is not passed on.
                return true;
            }
        }

        return touchListener != null ? touchListener.onTouch(view, motionEvent) : false;
    }

    /**
     * Show or hide clear icon
     *
     * @param isVisible is clear icon visible
     */
    public void setClearIconVisible(boolean isVisible) {
        // Prevent loading of resources during layout editing
        if (isInEditMode()) {
            return;
        }

        Drawable[] compoundDrawables = getCompoundDrawables();

        Drawable displayedDrawable = getDisplayedDrawable();
        boolean wasVisible = (displayedDrawable != null);

        // If clearIcon is not changing then do not update anything
        if (!isVisible && !clearIcon.equals(displayedDrawable)) {
            return;
        }
        // The check above keeps a drawable other than clearIcon on the icon side when hiding. This
        // check skips showing when clearIcon is already in place.
        if (isVisible == wasVisible && clearIcon.equals(displayedDrawable)) {
            return;
        }

        Drawable icon = isVisible ? clearIcon : null;

        // Calls the super method directly so the override below does not rerun setupClearIcon. The
        // other three sides are kept as they are.
        super.setCompoundDrawables(
                (iconLocation == IconLocation.LEFT) ? icon : compoundDrawables[0],
                compoundDrawables[1],
                (iconLocation == IconLocation.RIGHT) ? icon : compoundDrawables[2],
                compoundDrawables[3]);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right,
            Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // Reapplying the bounds and minimum height after any outside drawable change keeps the
        // clear icon ready for the next toggle.
        setupClearIcon();
    }

    public void setIconLocation(IconLocation iconLocation) {
        this.iconLocation = iconLocation;
        setupClearIcon();
    }

    public interface OnClearListener {
        void onClear();
    }
}
