/*
 * Adds a text note to a challenge through a dialog. The challenge travels serialized in the
 * arguments and is read in onCreateDialog. OK builds a note stamped with the current time, inserts
 * it and passes it to the result listener; Cancel only closes the dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.sytefen.android.R;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Challenge;
import com.sytefen.android.database.model.ChallengeNote;

import java.sql.SQLException;
import java.util.Date;

public class NoteDialogFragment extends ResultDialogFragment<ChallengeNote> {

    public EditText noteText;
    /**
     * Read from the arguments in onCreateDialog; saveNote links the new note to it.
     */
    public Challenge challenge;

    public static NoteDialogFragment newInstance(Challenge c){

        NoteDialogFragment f = new NoteDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("challenge", c);

        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        challenge = (Challenge)getArguments().getSerializable("challenge");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View content = buildView();
        builder.setView(content);
        builder.setPositiveButton(R.string.common_ok, (dialog, which) -> onOkClick(dialog, which));
        builder.setNegativeButton(R.string.common_cancel, (dialog, which) -> onCancelClick(dialog, which));

        Dialog dialog = builder.create();

        dialog.show();

        return dialog;
    }

    public final View buildView(){

        View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_note, null);

        noteText = content.findViewById(R.id.item_note_text);

        Toolbar toolbar = content.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.challenge_note_add);

        return content;
    }

    private void onOkClick(DialogInterface dialog, int which){

        saveNote();
    }

    private void onCancelClick(DialogInterface dialog, int which){

        dismiss();
    }

    /**
     * The text is saved as typed, even when empty. On success the listener gets the inserted note;
     * if the insert throws it gets null, so a listener must treat null as a failed save. Either
     * way deliverResult closes the dialog.
     */
    public final void saveNote(){

        try {


            ChallengeNote note = new ChallengeNote();
            note.setDate(new Date());
            note.setText(noteText.getText().toString());
            note.setChallenge(challenge);
            HelperFactory.getDbHelper().getChallengeNoteDao().create(note);

            deliverResult(note);

        } catch (SQLException e) {
            e.printStackTrace();

            deliverResult(null);
        }
    }

}
