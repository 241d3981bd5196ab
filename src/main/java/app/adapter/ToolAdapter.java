/*
 * Binds product or tool records into rows of a header-capable list; listType chooses whether
 * category labels come from the product arrays or the tool array. Each row shows the title,
 * category, brand and price as HTML-formatted property lines, an optional mark, and an image
 * loaded by PhotoPicker with a placeholder. Row and button clicks go to the inherited listener
 * with the row's adapter position.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytefen.android.R;
import com.sytefen.android.database.model.ProductToolItem;

import app.data.PhotoPicker;
import app.util.FormatUtils;

import java.util.List;

public class ToolAdapter extends HeaderRecyclerAdapter<ProductToolItem> {

    /**
     * Compared against ProductToolItem.TYPE_PRODUCT, and any other value uses tool categories. The
     * field is read on each bind, so a change shows on the next redraw.
     */
    public int listType;

    public ToolAdapter(List<ProductToolItem> items, int listType) {
        super(items);
        this.listType = listType;
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool, parent, false);
        return new ToolViewHolder(v);
    }

    @Override
    public void bindItemViewHolder(ItemViewHolder viewHolder, ProductToolItem item, int position) {
        ToolViewHolder holder = (ToolViewHolder) viewHolder;
        Context ctx = holder.itemView.getContext();
        Resources res = ctx.getResources();

        holder.titleView.setText(item.getTitle());

        String category;
        // For products, a non-empty subcategory label is appended in brackets, giving "Type
        // (Subtype)". Tools show only their category label.
        if (listType == ProductToolItem.TYPE_PRODUCT) {
            category = FormatUtils.getArrayItem(ctx, R.array.list_product_types, item.getCategory());
            String subcategory = FormatUtils.getArrayItem(ctx, R.array.list_product_subtypes, item.getSubcategory());
            if (!subcategory.isEmpty()) {
                category += (" (" + subcategory + ")");
            }
        }
        else category = FormatUtils.getArrayItem(ctx, R.array.list_tool_types, item.getCategory());
        holder.categoryView.setText(category);

        String brandText = ctx.getString(R.string.tool_hint_brand);
        String priceText = ctx.getString(R.string.tool_hint_price);

        // The property masks go through Html.fromHtml, so the resource strings can carry markup.
        // The price uses the pink mask and is formatted by FormatUtils.formatCurrency first.
        holder.brandView.setText(Html.fromHtml(res.getString(R.string.common_property_mask, brandText, item.getBrand())));
        holder.priceView.setText(Html.fromHtml(res.getString(R.string.common_property_mask_pink, priceText, FormatUtils.formatCurrency(holder.itemView.getContext(), item.getPrice()))));

        // A mark of -1 means no mark. The view is also set back to visible in the other branch,
        // because a recycled row may have hidden it.
        if (item.getMark() == -1) {
            holder.markView.setVisibility(View.GONE);
        } else {
            holder.markView.setVisibility(View.VISIBLE);
            holder.markView.setText(FormatUtils.getArrayItem(ctx, R.array.list_marks, item.getMark()));
        }

        // PhotoPicker.loadImage is given placeholder_image along with the item's image path.
        PhotoPicker.loadImage(holder.imageView, item.getImagePath(), R.drawable.placeholder_image);
    }

    public void setItems(List<ProductToolItem> items) {
        // The adapter keeps the caller's list reference, then redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    public class ToolViewHolder extends ItemViewHolder implements View.OnClickListener {

        public TextView titleView;
        public TextView categoryView;
        public TextView brandView;
        public TextView priceView;
        public TextView markView;
        public ImageView imageView;
        public ImageButton editButton;
        public ImageButton shareButton;
        public ImageButton deleteButton;

        public ToolViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.item_tool_title);
            categoryView = v.findViewById(R.id.item_tool_category);
            brandView = v.findViewById(R.id.item_tool_brand);
            priceView = v.findViewById(R.id.item_tool_price);
            markView = v.findViewById(R.id.item_tool_mark);
            imageView = v.findViewById(R.id.item_tool_image);
            editButton = v.findViewById(R.id.item_tool_edit);
            shareButton = v.findViewById(R.id.item_tool_share);
            deleteButton = v.findViewById(R.id.item_tool_delete);

            v.setOnClickListener(this);
            editButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped until a listener has been set.
            if (listener == null) return;

            // Edit, share and delete each have their own callback. Any other click, the row itself
            // included, goes to onItemClicked.
            if (v.getId() == R.id.item_tool_edit) listener.onItemEdited(getAdapterPosition());
            else if (v.getId() == R.id.item_tool_share) listener.onItemShared(getAdapterPosition());
            else if (v.getId() == R.id.item_tool_delete) listener.onItemRemoved(getAdapterPosition());
            else listener.onItemClicked(getAdapterPosition());
        }
    }
}
