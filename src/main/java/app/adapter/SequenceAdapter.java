/*
 * Edits the ordered step list of a regimen, shown as one row per step plus a trailing row with
 * product and tool buttons. Tapping a button opens a single-choice dialog over the matching picker
 * list. The chosen item becomes a new step, inserted at the tapped row's position. Tapping a
 * step's value removes that step. Both changes redraw every row, and the step numbers shown come
 * from row positions, not from the steps themselves.
 */
package app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sytefen.android.R;
import com.sytefen.android.database.model.ProductToolItem;
import com.sytefen.android.database.model.RegimenStep;

import java.util.ArrayList;
import java.util.List;

public class SequenceAdapter extends RecyclerView.Adapter<SequenceAdapter.SequenceViewHolder> {

    /**
     * The adapter owns this list and changes it in place through the picker and the remove click.
     * Callers read the result through getStepList.
     */
    public List<RegimenStep> steps = new ArrayList<>();
    public List<ProductToolItem> products = new ArrayList<>();
    public List<ProductToolItem> tools = new ArrayList<>();

    /**
     * The items are split once into the two picker lists, so later changes to items do not show
     * up here.
     */
    public SequenceAdapter(List<ProductToolItem> items) {
        // Anything that is not a product is a tool
        for (ProductToolItem item : items)
            if (item.getType() == ProductToolItem.TYPE_PRODUCT) products.add(item);
            else tools.add(item);
    }

    @Override
    public SequenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sequence_new, parent, false);
        // Each newly created row fades in from fully transparent.
        v.setAlpha(0);
        v.animate().alpha(1).start();
        return new SequenceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SequenceViewHolder holder, int position) {
        // A null step marks the trailing add row.
        RegimenStep step = getStepAt(position);
        if (step == null) {
            holder.productView.setVisibility(View.VISIBLE);
            holder.toolView.setVisibility(View.VISIBLE);
            holder.valueView.setVisibility(View.GONE);
        } else {
            holder.productView.setVisibility(View.GONE);
            holder.toolView.setVisibility(View.GONE);
            holder.valueView.setVisibility(View.VISIBLE);
            if (step.getProductTool() != null) holder.valueView.setText(step.getProductTool().getTitle());
        }

        // Labels are the row position plus one, so every row is renumbered after an insert or a
        // removal. For example, with two steps the add row is labelled step 3.
        holder.stepView.setText(holder.stepView.getContext().getString(R.string.regimen_sequence_step, position + 1));
    }

    @Override
    public int getItemCount() {
        // The extra row holds the add buttons, so an empty step list still shows one row.
        return steps.size() + 1;
    }

    public List<RegimenStep> getStepList() {
        // Returns the live list the adapter edits, not a copy.
        return steps;
    }

    // The extra last row has no step; it holds the add buttons
    public final RegimenStep getStepAt(int position) {
        return (position == steps.size()) ? null : steps.get(position);
    }

    /**
     * Dialog labels are the item titles in the same order, so the chosen index maps straight back
     * into items. An empty list gives a dialog with no choices.
     */
    public final void showItemPicker(Context ctx, final List<ProductToolItem> items, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        CharSequence[] choiceItems = new CharSequence[items.size()];
        for (int i = 0;i<items.size();i++) {
            choiceItems[i] = items.get(i).getTitle();
        }

        // An index of -1 preselects nothing. Picking an entry acts at once, with no confirm
        // button.
        builder.setSingleChoiceItems(choiceItems, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                RegimenStep step = new RegimenStep();
                step.setTitle(items.get(which).getTitle());
                step.setProductTool(items.get(which));
                // Inserting at the tapped position puts the new step before the step already
                // there. From the trailing row, position equals steps.size(), so the step is
                // appended.
                steps.add(position, step);
                notifyDataSetChanged();
                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton(R.string.common_cancel, null);
        builder.show();
    }

    public class SequenceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView stepView;
        public TextView productView;
        public TextView toolView;
        public TextView valueView;

        public SequenceViewHolder(View v) {
            super(v);

            stepView = v.findViewById(R.id.item_sequence_step);
            productView = v.findViewById(R.id.item_sequence_product);
            toolView = v.findViewById(R.id.item_sequence_tool);
            valueView = v.findViewById(R.id.item_sequence_value);

            productView.setOnClickListener(this);
            toolView.setOnClickListener(this);
            valueView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_sequence_product:
                    // Only the add row shows these buttons, so the position here is steps.size().
                    showItemPicker(v.getContext(), products, getAdapterPosition());
                    break;

                case R.id.item_sequence_tool:
                    showItemPicker(v.getContext(), tools, getAdapterPosition());
                    break;

                case R.id.item_sequence_value:
                    // Only step rows show the value view, so this position points at an existing
                    // step.
                    steps.remove(getAdapterPosition());
                    notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    }
}
