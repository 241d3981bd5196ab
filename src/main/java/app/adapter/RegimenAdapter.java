/*
 * Binds regimen records into rows of a header-capable list. Each row shows the title, then either
 * a repeat frequency or a gray "does not repeat" text, then a numbered list of the steps that have
 * a product or tool. Row and button clicks go to the listener inherited from
 * HeaderRecyclerAdapter, together with the row's adapter position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytefen.android.R;
import com.sytefen.android.database.model.Regimen;
import com.sytefen.android.database.model.RegimenStep;

import app.util.FormatUtils;

import java.util.List;

public class RegimenAdapter extends HeaderRecyclerAdapter<Regimen> {

    public RegimenAdapter(List<Regimen> items) {
        super(items);
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_regimen, parent, false);
        return new RegimenViewHolder(v);
    }

    @Override
    public void bindItemViewHolder(ItemViewHolder viewHolder, Regimen item, int position) {
        RegimenViewHolder holder = (RegimenViewHolder) viewHolder;
        Context ctx = holder.itemView.getContext();
        // The frequency period index is looked up in the list_frequency_periods resource array.
        // The frequency text is built only when both this label and the frequency value are
        // non-null.
        String frequencyPeriod = FormatUtils.getArrayItem(ctx, R.array.list_frequency_periods, item.getFrequencyPeriod());

        holder.titleView.setText(item.getTitle());
        if (item.getFrequencyValue() != null && frequencyPeriod != null) {
            holder.frequencyView.setText(
                    ctx.getString(R.string.regimen_mask, item.getFrequencyValue(), frequencyPeriod));
            // A recycled row may still be gray; the title has the layout's own colour.
            holder.frequencyView.setTextColor(holder.titleView.getTextColors());
        } else {
            holder.frequencyView.setText(R.string.regimen_not_repeat);
            holder.frequencyView.setTextColor(ctx.getResources().getColor(R.color.gray_normal));
        }

        // Each step with a product or tool adds "number. title" and a newline, so steps 1 and 3
        // give "1. A\n3. B\n". Steps without one are skipped, which can leave gaps in the
        // numbering.
        String steps = "";
        if (item.getSteps() != null) {
            for (RegimenStep step : item.getSteps()) {
                if (step.getProductTool() != null)
                    steps += (step.getNumber() + ". " + step.getProductTool().getTitle() + "\n");
            }
        }

        // The trailing newline is trimmed before display. When no step qualified, the text is
        // cleared and the view collapsed, so a recycled row shows no stale steps.
        if (!steps.isEmpty()) {
            steps = steps.trim();
            holder.stepView.setText(steps);
            holder.stepView.setVisibility(View.VISIBLE);
        } else {
            holder.stepView.setText(null);
            holder.stepView.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter keeps the caller's list reference, then redraws every row.
     */
    public void setItems(List<Regimen> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public class RegimenViewHolder extends ItemViewHolder implements View.OnClickListener {

        public TextView titleView;
        public TextView frequencyView;
        public TextView stepView;
        public ImageButton editButton;
        public ImageButton deleteButton;

        public RegimenViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.item_regimen_title);
            frequencyView = v.findViewById(R.id.item_regimen_frequency);
            stepView = v.findViewById(R.id.item_regimen_step);
            editButton = v.findViewById(R.id.item_regimen_edit);
            deleteButton = v.findViewById(R.id.item_regimen_delete);

            v.setOnClickListener(this);
            editButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped until a listener has been set.
            if (listener == null) return;

            // The edit and delete buttons have their own callbacks. Any other click, including one
            // on the row itself, goes to onItemClicked.
            if (v.getId() == R.id.item_regimen_edit) listener.onItemEdited(getAdapterPosition());
            else if (v.getId() == R.id.item_regimen_delete) listener.onItemRemoved(getAdapterPosition());
            else listener.onItemClicked(getAdapterPosition());
        }
    }
}
