/*
 * Recycler adapter for expense rows. Each row shows the linked tool item's title, the expense date
 * and the price formatted as currency. Header handling and item storage come from
 * HeaderRecyclerAdapter.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.FormatUtils;

import com.sytefen.android.R;
import com.sytefen.android.database.model.Expense;

import java.util.List;

public class ExpenseAdapter extends HeaderRecyclerAdapter<Expense> {

    public ExpenseAdapter(List<Expense> items) {
        super(items);
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expense, parent, false);
        return new ExpenseViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(ItemViewHolder viewHolder, Expense expense, int position) {
        ExpenseViewHolder holder = (ExpenseViewHolder) viewHolder;
        // The title comes from the expense's tool item, not from the expense itself.
        holder.titleView.setText(expense.getToolItem().getTitle());
        holder.dateView.setText(FormatUtils.formatDateTime(holder.itemView.getContext(), expense.getDate()));
        // The price is formatted with the row's context through FormatUtils.formatCurrency.
        holder.priceView.setText(FormatUtils.formatCurrency(holder.itemView.getContext(), expense.getPrice()));
    }

    public class ExpenseViewHolder extends ItemViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView priceView;

        public ExpenseViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.expense_title);
            dateView = v.findViewById(R.id.expense_date);
            priceView = v.findViewById(R.id.expense_price);
        }
    }

}
