package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter with an optional single header. View type 0 is the header at position 0;
 * type 1 is every item.
 */
public abstract class HeaderRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemActionListener {
        void onItemClicked(int position);
        void onItemAdded(int position);
        void onItemEdited(int position);
        void onItemRemoved(int position);
        void onItemShared(int position);
    }

    public View headerView;
    public List<T> items = new ArrayList<>();
    public ItemActionListener listener;

    public HeaderRecyclerAdapter() {
    }

    public HeaderRecyclerAdapter(List<T> items) {
        // Keeps the caller's list object, so changes the caller makes to it show up here.
        this.items = items;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The header takes one extra slot, so 5 items with a header give 6 rows.
        return items.size() + (headerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return (headerView != null) && (position == 0) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            T item = getItem(position);
            // position is the adapter position, header included, not the index into items.
            bindItemViewHolder((ItemViewHolder) holder, item, position);
        } else if (getItemViewType(position) == 0) {
            bindHeaderViewHolder((HeaderViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return createItemViewHolder(parent);
        } else if (viewType == 0) {
            // The one header view is wrapped as-is; it must not already have a parent.
            return new HeaderViewHolder(headerView);
        }

        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    /**
     * Handle ViewHolder for adapters items, e.g. by inflating and binding to
     * specific ViewHolder instance.
     *
     * @param parent parent ViewGroup for this item
     * @return ItemViewHolder The new ViewHolder instance for this item
     */
    public abstract ItemViewHolder createItemViewHolder(ViewGroup parent);

    /**
     * Handle ViewHolder for adapters items, e.g. by binding to specific
     * ViewHolder instance.
     *
     * @param holder ItemViewHolder instance
     * @param item   The item for this place (position)
     * @param position The position of this item
     */
    public abstract void bindItemViewHolder(ItemViewHolder holder, T item, int position);

    /**
     * Handle ViewHolder for adapters header view. By default nothing is
     * bound; subclasses may override this method.
     */
    public void bindHeaderViewHolder(HeaderViewHolder holder) {
    }

    /**
     * These only change the list; callers must notify the RecyclerView themselves.
     */
    public void addItem(int pos, T item) {
        items.add(pos, item);
    }

    public void addAll(Collection<T> items) {
        this.items.addAll(items);
    }

    public void clearItems() {
        this.items.clear();
    }

    /**
     * Get the item for an adapter position. Considers if adapter
     * list has a header view or not. For this reason you can't use
     * <code>items.get(position)</code>.
     *
     * @param position Adapter position of the given item
     * @return T The item at this position
     */
    public T getItem(int position) {
        // With a header, adapter position 3 maps to items index 2.
        return items.get(position - (headerView !=  null ? 1 : 0));
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View v) {
            super(v);
        }

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View v) {
            super(v);
        }

    }

}
