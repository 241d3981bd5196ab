/*
 * Builds and shows three kinds of dialog from static helpers: a single-choice list of file names,
 * a purchase dialog fragment for a product code, and a confirmation dialog with a custom layout.
 * None of them keeps state. Each call creates and shows a new dialog, and results come back only
 * through the listener passed in.
 */
package app.data;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import app.ui.dialog.BuyDialogFragment;
import app.ui.dialog.ResultDialogFragment;

import com.sytefen.android.R;

import java.io.File;
import java.util.List;

public class DialogHelper {

    public static void showFileChooser(Context context,
                                       List<File> files,
                                       DialogInterface.OnClickListener selectListener) {
        // Labels are the file names only, in list order, so the index passed to selectListener
        // matches the position in files. An empty list gives a dialog with no choices.
        CharSequence[] items = new CharSequence[files.size()];
        for (int i = 0; i < files.size(); i++) {
            items[i] = files.get(i).getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dlg_backup_chooser);
        // -1 preselects nothing, so the listener fires only when the user taps an item, and it
        // receives the dialog and the tapped index.
        builder.setSingleChoiceItems(items, -1, selectListener);
        // A null listener on the negative button just closes the dialog.
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.show();
    }

    public static void showBuyDialog(FragmentManager fragmentManager, String sku, ResultDialogFragment.ResultListener<String> listener) {
        final BuyDialogFragment dialogFragment = BuyDialogFragment.newInstance(sku);
        // The listener is attached before show() so the fragment has it when it reports a result.
        dialogFragment.setResultListener(listener);
        // The tag is the sku followed by ".dialog".
        dialogFragment.show(fragmentManager, String.format("%s.dialog", sku));
    }
    public static void showConfirmDialog(Context context, String title, String message, View.OnClickListener listener) {
        // Inflated with a null parent because the AlertDialog supplies the window. Title, message
        // and buttons are looked up in this view, so the lookups work after show().
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_backup, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setView(view);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();

        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvDescription)).setText(message);
        ((Button) view.findViewById(R.id.dialog_buy_ok)).setOnClickListener(v->{
            // OK runs the caller's listener first, with the tapped button as argument, then
            // dismisses. Cancel only dismisses.
            listener.onClick(v);
            dialog.dismiss();
        });
        ((Button) view.findViewById(R.id.dialog_buy_cancel)).setOnClickListener(v->dialog.dismiss());
    }
}
