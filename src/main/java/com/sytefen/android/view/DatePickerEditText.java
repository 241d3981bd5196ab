/*
 * Turns a text field into a date picker. Typing is disabled, the keyboard is hidden on focus, and
 * releasing a touch opens a DatePickerDialog whose chosen day is stored in date and shown
 * formatted. setDate sets a value from code and also clears any error on the field or its
 * TextInputLayout.
 */
package com.sytefen.android.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;

import app.util.FormatUtils;

import com.sytefen.android.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;
import java.util.Date;

public class DatePickerEditText extends TextInputEditText implements View.OnTouchListener,
        DatePickerDialog.OnDateSetListener {
    public Date date;

    public DatePickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public final void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getContext().getSystemService(Context
                            .INPUT_METHOD_SERVICE);
            // Failures, such as a missing input method service, are printed and ignored.
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void init(AttributeSet attrs) {
        // Skip the setup during layout editing
        if (isInEditMode()) {
            return;
        }

        // TYPE_NULL stops the soft keyboard from offering text input, so the field changes only
        // through the dialog or setDate.
        setInputType(InputType.TYPE_NULL);
        setOnTouchListener(this);
    }

    public Date getDate() {
        return date;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        // month is zero-based as DatePicker reports it, which matches Calendar.MONTH. Hour, minute
        // and second keep the current time of day from getInstance.
        date = cal.getTime();
        setText(FormatUtils.formatDateTime(getContext(), date));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            hideKeyboard();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            hideKeyboard();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            // The dialog always opens on today's date, not on the stored date.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style
                    .CalendarDatePickerDialog, this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setCancelable(true);

            datePickerDialog.show();
            return true;
        }
        // Other actions return false, so default handling such as taking focus on ACTION_DOWN
        // still runs.
        return false;
    }

    public void setDate(Date date) {
        this.date = date;

        if (date == null) {
            // A null date is stored, but the displayed text and any error stay unchanged.
            return;
        }

        setText(FormatUtils.formatDateTime(getContext(), date));
        if (getError() != null) {
            setError(null);
        }

        if (getParent() != null && getParent() instanceof TextInputLayout) {
            TextInputLayout inputLayout = (TextInputLayout) getParent();
            if (inputLayout.isErrorEnabled()) {
                inputLayout.setErrorEnabled(false);
                inputLayout.setError(null);
            }
        }
    }
}
