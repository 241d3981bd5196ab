/*
 * Shows challenge notes, each with its text and its formatted date, in the note item layout. With
 * no constructor taking a list, items starts as the base class's empty list and is filled through
 * addItem or addAll. Rows have no click handling.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.FormatUtils;

import com.sytefen.android.R;
import com.sytefen.android.database.model.ChallengeNote;

public class ChallengeNoteAdapter extends HeaderRecyclerAdapter<ChallengeNote> {

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_challenge_note, parent, false);
        return new ChallengeNoteViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(ItemViewHolder viewHolder, ChallengeNote note, int position) {
        ChallengeNoteViewHolder holder = (ChallengeNoteViewHolder) viewHolder;
        holder.noteView.setText(note.getText());
        // The date is formatted with the row's own context, so no context field is needed.
        holder.dateView.setText(FormatUtils.formatDateTime(holder.itemView.getContext(), note.getDate()));
    }

    public class ChallengeNoteViewHolder extends ItemViewHolder {
        public TextView dateView;
        public TextView noteView;

        public ChallengeNoteViewHolder(View v) {
            super(v);
            dateView = v.findViewById(R.id.item_note_date);
            noteView = v.findViewById(R.id.item_note_text);
        }
    }

}
