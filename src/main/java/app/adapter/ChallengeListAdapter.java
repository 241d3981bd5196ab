/*
 * Recycler adapter listing challenges by title and start–end date, using the note item layout. It
 * inherits header support from HeaderRecyclerAdapter. A tap on a row reports the row's adapter
 * position to the inherited ItemActionListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.FormatUtils;

import com.sytefen.android.R;
import com.sytefen.android.database.model.Challenge;

import java.util.List;

public class ChallengeListAdapter extends HeaderRecyclerAdapter<Challenge> {

    public ChallengeListAdapter(List<Challenge> items) {
        super(items);
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_challenge_note, parent, false);
        return new ChallengeViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(ItemViewHolder viewHolder, Challenge challenge, int position) {
        ChallengeViewHolder holder = (ChallengeViewHolder) viewHolder;
        holder.titleView.setText(challenge.getTitle());

        Context context = holder.itemView.getContext();
        // Both dates are formatted without the null or order check that the header adapter makes.
        holder.dateView.setText(String.format("%s - %s",
                FormatUtils.formatDateTime(context, challenge.getStartDate()),
                FormatUtils.formatDateTime(context, challenge.getEndDate())));
    }

    public class ChallengeViewHolder extends ItemViewHolder {
        public TextView titleView;
        public TextView dateView;

        public ChallengeViewHolder(View v) {
            super(v);
            dateView = v.findViewById(R.id.item_note_date);
            titleView = v.findViewById(R.id.item_note_text);
            // The listener is attached once, when the holder is created. The position is read at
            // click time, so it matches whatever the holder shows then.
            v.setOnClickListener(view -> onItemClick(view));
        }

        private void onItemClick(View view) {
            // getAdapterPosition counts the header row, so with a header set the item index is
            // position − 1. A listener must be set through setItemActionListener before rows are
            // tapped.
            listener.onItemClicked(getAdapterPosition());
        }
    }

}
