/*
 * Feeds a RecyclerView with drawer rows from a list of Items, marking at most one row as selected
 * by its index. A tap reads the row's current adapter position and stores it as the selection. It
 * then rebinds every row and tells the registered listener. setItems and setSelectedPosition are
 * the calls that redraw the rows.
 */
package app.base.core.view.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytefen.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the navigation drawer. Top-level rows are bold; the selected row is shown activated.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    public List<Item> items = new ArrayList<>();
    /**
     * -1 means no row is activated; any index outside the list has the same effect, since no row's
     * position matches it.
     */
    public int selectedPosition = -1;
    public OnItemClickListener listener;

    public void setItems(List<Item> items) {
        // The list is kept as given, not copied, so removeItemAt changes the caller's list too.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void removeItemAt(int position) {
        // Only the list changes here; rows on screen follow at the next setItems or
        // setSelectedPosition, both of which call notifyDataSetChanged.
        items.remove(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Item item = items.get(position);
        holder.titleView.setText(item.title);
        holder.titleView.setTypeface(null, item.topLevel ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setActivated(position == selectedPosition);
        // The position is read when the row is tapped, not when it is bound, so a row that moved
        // since binding still reports its present index.
        holder.itemView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
    }

    private void onItemClick(int position) {
        // The selection is updated before the listener runs, so getSelectedPosition already
        // returns the tapped index inside the callback.
        setSelectedPosition(position);
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    public static class Item {
        public String title;
        public boolean topLevel;

        public Item(String title, boolean topLevel) {
            this.title = title;
            this.topLevel = topLevel;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.menu_item_title);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
