/*
 * Pager adapter with one tab page per expense list. titles and expenseLists are parallel lists set
 * by the caller; titles decides the page count, so expenseLists needs at least as many entries.
 * Each page is a new ExpenseTabView that lists the expenses under an "add" header row and shows
 * the item count, the total price and a bar filled by the product share. POSITION_NONE makes
 * notifyDataSetChanged rebuild every page.
 */
package app.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import app.prefs.AppPreferences;
import app.util.FormatUtils;
import app.ui.decoration.DividerItemDecoration;

import com.sytefen.android.R;
import com.sytefen.android.database.model.Expense;
import com.sytefen.android.database.model.ProductToolItem;
import com.sytefen.android.view.HeaderTextView;

import java.util.ArrayList;
import java.util.List;

public class ExpensePagerAdapter extends PagerAdapter {

    public final Context context;
    public List<String> titles = new ArrayList<>();
    /**
     * Index i holds the expenses for the tab titled titles.get(i).
     */
    public List<List<Expense>> expenseLists = new ArrayList<>();
    public AddExpenseListener listener;

    public static class ExpenseTabView extends CoordinatorLayout {
        public TextView countView;
        public TextView priceView;
        public ProgressBar progressBar;
        public RecyclerView recyclerView;
        public ExpenseAdapter expenseAdapter;

        public ExpenseTabView(Context context) {
            super(context);
            initViews(context);
        }

        public final void initViews(Context context) {
            // Inflates the list layout into this view itself, then finds its parts and adds
            // dividers between rows.
            ViewGroup.inflate(context, R.layout.fragment_expenses_list, this);
            progressBar = findViewById(R.id.expenses_progress_bar);
            countView = findViewById(R.id.expenses_overall_count);
            priceView = findViewById(R.id.expenses_overall_price);
            recyclerView = findViewById(R.id.expenses_list);
            recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.divider_line)));
        }

        public void bindExpenses(List<Expense> expenses, View headerView) {
            // A new adapter is created on every bind, with the header view placed at position 0.
            expenseAdapter = new ExpenseAdapter(expenses);
            expenseAdapter.setHeaderView(headerView);
            recyclerView.setAdapter(expenseAdapter);

            float price = 0;
            float usedPrice = 0;
            for (Expense expense : expenses) {
                // Expenses without a price are left out of both totals but still counted at the
                // item count below.
                if (expense.getPrice() == null) {
                    continue;
                }

                price += expense.getPrice();
                // Only expenses for a product add to the used total shown on the bar.
                if (expense.getToolItem().getType() == ProductToolItem.TYPE_PRODUCT) {
                    usedPrice += expense.getPrice();
                }
            }

            String currency = AppPreferences
                    .getInstance(getContext())
                    .getCurrency();
            countView.setText(getContext().getString(R.string.expenses_mask_items, expenses.size()));
            priceView.setText(FormatUtils.formatFloatWithUnit(price, currency));

            // The floats are scaled by 100 before the int cast, so cents survive. For example, a
            // total of 12.50 and products worth 5.25 give max 1250 and target 525, a 42% bar. With
            // no priced expenses the maximum is 0.
            progressBar.setMax((int) (price * 100));
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, (int) (usedPrice * 100));
            animation.setDuration(500);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();

            // The list fades in from fully transparent.
            recyclerView.setAlpha(0f);
            recyclerView.animate().alpha(1f).start();
        }

    }

    public ExpensePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // toUpperCase() uses the device's default locale.
        return titles.get(position).toUpperCase();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ExpenseTabView tabView = new ExpenseTabView(context);
        List<Expense> expenses = expenseLists.get(position);

        // Each page gets its own add button. Its click goes through handleAddClick, which does
        // nothing while no listener is set.
        TextView addButton = new HeaderTextView(context, R.string.expenses_add);
        addButton.setOnClickListener(this::handleAddClick);

        tabView.bindExpenses(expenses, addButton);

        // The view is added and returned, because isViewFromObject matches pages by identity.
        container.addView(tabView);
        return tabView;
    }

    private void handleAddClick(View v) {
        if (listener != null) {
            listener.onAddExpense();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on every data change
        return POSITION_NONE;
    }

    public void setListener(AddExpenseListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the reference. The pager picks up the new data only after notifyDataSetChanged.
     */
    public void setExpenseLists(List<List<Expense>> expenseLists) {
        this.expenseLists = expenseLists;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public interface AddExpenseListener {
        void onAddExpense();
    }

}
