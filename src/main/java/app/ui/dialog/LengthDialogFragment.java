/*
 * Edits the four measurements of one Length record (front, left, right and back) in a dialog and
 * saves them. The record arrives serialized in the arguments and is read back in onCreateDialog.
 * buildView fills the fields with the record's formatted values and attaches a filter that allows
 * at most two decimal places. OK parses each field, writing 0 for any that gives no number, stores
 * the record with createOrUpdate and hands it to the result listener; Cancel only closes the
 * dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.util.FormatUtils;

import com.sytefen.android.R;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Length;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LengthDialogFragment extends ResultDialogFragment<Length> {

    /**
     * Set directly by newInstance rather than stored in the arguments. A value matching none of
     * the four wrapper ids leaves focus where the dialog puts it.
     */
    public int focusTargetId;

    public EditText frontInput, leftInput, rightInput, backInput;
    /**
     * Deserialized from the arguments in onCreateDialog, so buildView and saveLengths must run
     * after that. This is the object that is updated, saved and delivered.
     */
    public Length length;

    public static LengthDialogFragment newInstance(Length length, int focusId){

        LengthDialogFragment f = new LengthDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("length", length);

        f.setArguments(args);

        f.focusTargetId = focusId;

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        length = (Length)getArguments().getSerializable("length");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View content = buildView();
        builder.setView(content);

        builder.setPositiveButton(R.string.common_ok, (dialog, which) -> onOkClick(dialog, which));
        builder.setNegativeButton(R.string.common_cancel, (dialog, which) -> onCancelClick(dialog, which));

        Dialog dialog = builder.create();

        dialog.show();

        switch (focusTargetId){

            case R.id.length_wrapper_front:

                frontInput.requestFocus();
                break;

            case R.id.length_wrapper_left:

                leftInput.requestFocus();
                break;

            case R.id.length_wrapper_rigth:

                rightInput.requestFocus();
                break;

            case R.id.length_wrapper_back:

                backInput.requestFocus();
                break;
        }

        return dialog;
    }

    public final View buildView(){

        View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_length, null);

        frontInput = content.findViewById(R.id.length_edit_front);
        leftInput = content.findViewById(R.id.length_edit_left);
        rightInput = content.findViewById(R.id.length_edit_right);
        backInput = content.findViewById(R.id.length_edit_back);

        frontInput.setText(FormatUtils.formatFloat(length.getValueFront()));
        leftInput.setText(FormatUtils.formatFloat(length.getValueLeft()));
        rightInput.setText(FormatUtils.formatFloat(length.getValueRight()));
        backInput.setText(FormatUtils.formatFloat(length.getValueBack()));

        frontInput.setFilters(new InputFilter[] { decimalFilter });
        leftInput.setFilters(new InputFilter[] { decimalFilter });
        rightInput.setFilters(new InputFilter[] { decimalFilter });
        backInput.setFilters(new InputFilter[] { decimalFilter });

        Toolbar toolbar = content.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.length_tracking);

        return content;
    }

    // Accepts only decimal numbers with at most two fraction digits
    public InputFilter decimalFilter = new InputFilter() {

        // Requires one or more digits, then optionally a dot and up to two digits: "12", "12." and
        // "12.50" match, while "12.505" and ".5" do not.
        public Pattern pattern = Pattern.compile("\\d+(\\.\\d{0,2})?");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The filter tests the text as it would look after the edit, which is dest with
            // dstart..dend replaced by the new characters. Example: with "12.5" showing and "7"
            // typed at the end, the candidate "12.57" matches, so returning null keeps the input.
            // Typing "1" next gives "12.571", which fails, so returning "" drops that character.
            StringBuilder input = new StringBuilder(dest);

            input.replace(dstart, dend, source.subSequence(start, end).toString());

            Matcher matcher=pattern.matcher(input.toString());
            if(!matcher.matches())
                return "";
            else
                return null;

        }
    };

    private void onOkClick(DialogInterface dialog, int which){

        saveLengths();
    }

    private void onCancelClick(DialogInterface dialog, int which){

        dismiss();
    }

    /**
     * A field for which parseFloatSafe returns null is stored as 0. createOrUpdate inserts the
     * record if it is new and updates the existing row otherwise, and only a successful save
     * reaches deliverResult.
     */
    public final void saveLengths(){

        Float frontValue = FormatUtils.parseFloatSafe(frontInput.getText().toString());
        Float leftValue = FormatUtils.parseFloatSafe(leftInput.getText().toString());
        Float rightValue = FormatUtils.parseFloatSafe(rightInput.getText().toString());
        Float backValue = FormatUtils.parseFloatSafe(backInput.getText().toString());

        length.setValueFront(frontValue != null ? frontValue : 0);
        length.setValueLeft(leftValue != null ? leftValue : 0);
        length.setValueRight(rightValue != null ? rightValue : 0);
        length.setValueBack(backValue != null ? backValue : 0);

        try {

            HelperFactory.getDbHelper().getLengthDao().createOrUpdate(length);

        } catch (SQLException e) {
            e.printStackTrace();
            // A failed save delivers nothing, so the listener only receives stored values.
            return;
        }

        deliverResult(length);
    }
}
