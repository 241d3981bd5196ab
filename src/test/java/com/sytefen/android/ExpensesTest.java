/*
 * Robolectric tests for the expenses screen, which shows one pager page per month or year with an
 * item count and a total. openExpenses seeds a user, two items and any expenses given, records the
 * expenses purchase, starts MainActivity and opens the expenses section. It must run before any
 * check, because it also sets activity. pages turns every page into a "label: count | total"
 * string, so whole screens are compared in one assertion.
 */
package com.sytefen.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ExpensePagerAdapter.ExpenseTabView;
import app.dashboard.ExpensesFragment;
import app.prefs.AppPreferences;
import app.util.FormatUtils;

import com.sytefen.android.activity.EditExpenseActivity;
import com.sytefen.android.activity.MainActivity;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Expense;
import com.sytefen.android.database.model.ProductToolItem;
import com.sytefen.android.database.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Expenses, behind the "expenses" purchase. */
public class ExpensesTest extends AppTest {

    private MainActivity activity;
    private ProductToolItem shampoo;

    /**
     * Expenses come as triples of Boolean (true for shampoo, false for brush), Date and Float
     * price; a length that is not a multiple of three throws.
     */
    private ExpensesFragment openExpenses(Object... expenses) throws Exception {
        User user = logIn("Ann");
        user.setImagePath("");
        HelperFactory.getDbHelper().getUserDao().update(user);
        shampoo = new ProductToolItem(user.getId(), 0);
        shampoo.setTitle("Shampoo");
        shampoo.setPrice(7.5f);
        HelperFactory.getDbHelper().getProductToolDao().create(shampoo);
        ProductToolItem brush = new ProductToolItem(user.getId(), 1);
        brush.setTitle("Brush");
        HelperFactory.getDbHelper().getProductToolDao().create(brush);
        for (int i = 0; i < expenses.length; i += 3) {
            Expense expense = new Expense(user.getId());
            expense.setToolItem((Boolean) expenses[i] ? shampoo : brush);
            expense.setDate((Date) expenses[i + 1]);
            expense.setPrice((Float) expenses[i + 2]);
            HelperFactory.getDbHelper().getExpenseDao().create(expense);
        }
        // The purchase is recorded before MainActivity starts, so the expenses section is
        // reachable when the overview item is clicked.
        AppPreferences.getInstance(context).addPurchase("com.sytefen.android.expenses");
        activity = startMain();
        activity.findViewById(R.id.overview_item_expenses).performClick();
        idle();
        return (ExpensesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static List<String> pages(ExpensesFragment fragment) {
        ViewPager pager = fragment.viewPager;
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Page i is read as child i of the pager, with its label from tab i.
            ExpenseTabView page = (ExpenseTabView) pager.getChildAt(i);
            pages.add(fragment.tabLayout.getTabAt(i).getText() + ": " + page.countView.getText() + " | " + page.priceView.getText());
        }
        return pages;
    }

    private static Date date(int year, int month, int day) {
        // month - 1 turns the 1-based month into GregorianCalendar's zero-based one, and the time
        // is fixed at 10:00; for example, date(2023, 11, 20) is 20 November 2023 at 10:00.
        return new GregorianCalendar(year, month - 1, day, 10, 0).getTime();
    }

    // Add an expense for a picked product, price required, picked date.
    @Test
    public void expenseIsAddedForAPickedProductOnAPickedDate() throws Exception {
        ExpensesFragment fragment = openExpenses();
        String thisMonth = FormatUtils.formatMonthYear(new Date()).toUpperCase();
        // With no expenses there is a single page for the current month showing zero.
        assertEquals(List.of(thisMonth + ": 0 items | 0 USD"), pages(fragment));

        ExpenseTabView page = (ExpenseTabView) fragment.viewPager.getChildAt(0);
        // Row 0 opens the editor for a new expense, and the saved expense later shows as row 1.
        row(page.recyclerView, 0).performClick();
        EditExpenseActivity edit = Robolectric.buildActivity(EditExpenseActivity.class, shadowOf(activity).peekNextStartedActivity()).setup().get();
        assertFalse(edit.saveButton.isEnabled());
        edit.productTypeButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("Shampoo", edit.valueText.getText().toString());
        assertEquals("7.5", edit.priceEdit.getText().toString());
        edit.priceEdit.setText("");
        edit.saveButton.performClick();
        assertEquals("This field is required", edit.priceEdit.getError().toString());
        edit.priceEdit.setText("12.5");
        long t = SystemClock.uptimeMillis();
        edit.dateEdit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 10 is zero-based November, hence 11/20/2023.
        picker.updateDate(2023, 10, 20);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("11/20/2023", edit.dateEdit.getText().toString());
        edit.saveButton.performClick();
        assertTrue(edit.isFinishing());
        // The editor's result is sent back to MainActivity, and the fragment is fetched again
        // afterwards to read the refreshed view.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        idle();

        fragment = (ExpensesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(List.of("NOVEMBER '23: 1 items | 12.50 USD"), pages(fragment));
        View row = row(((ExpenseTabView) fragment.viewPager.getChildAt(0)).recyclerView, 1);
        assertEquals("Shampoo", text(row, R.id.expense_title));
        assertEquals("11/20/2023", text(row, R.id.expense_date));
        assertEquals("12.5 USD", text(row, R.id.expense_price));
    }

    // Rules: expenses grouped and totalled by month, then by year.
    @Test
    public void expensesAreGroupedAndTotalledByMonthOrByYear() throws Exception {
        // November has 12.5 + 0.25 = 12.75 over 2 items, December has 3, and January has 7.5 plus
        // a null price, which still counts as an item but adds nothing.
        ExpensesFragment fragment = openExpenses(
                true, date(2023, 11, 20), 12.5f,
                true, date(2024, 1, 3), 7.5f,
                false, date(2023, 11, 2), 0.25f,
                false, date(2023, 12, 31), 3f,
                true, date(2024, 1, 28), null);
        assertEquals(List.of("JANUARY '24: 2 items | 7.50 USD", "DECEMBER '23: 1 items | 3 USD",
                "NOVEMBER '23: 2 items | 12.75 USD"), pages(fragment));
        ExpenseTabView november = (ExpenseTabView) fragment.viewPager.getChildAt(2);
        // The bar's maximum is the month total in cents: 12.75 USD gives 1275.
        assertEquals(1275, november.progressBar.getMax());

        fragment.calendarButton.performClick();
        // Item 1 of the period popup regroups by year: 2023 sums 12.5 + 0.25 + 3 = 15.75 over 3
        // items.
        fragment.periodPopup.performItemClick(1);
        idle();
        assertEquals(List.of("2024: 2 items | 7.50 USD", "2023: 3 items | 15.75 USD"), pages(fragment));
    }
}
