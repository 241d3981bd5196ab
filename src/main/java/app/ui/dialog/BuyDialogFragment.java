/*
 * Shows a purchase prompt whose layout depends on the SKU passed in the arguments. Buy hands the
 * SKU to the result listener and closes the dialog; Cancel only closes it.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.sytefen.android.R;

public class BuyDialogFragment extends ResultDialogFragment<String> {

    public static BuyDialogFragment newInstance(String sku){

        BuyDialogFragment f = new BuyDialogFragment();

        Bundle b = new Bundle();
        b.putString("sku", sku);

        f.setArguments(b);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(buildView());

        return  builder.create();
    }

    public final View buildView(){

        // A missing SKU becomes the empty string, which matches no case and falls to the default
        // branch.
        String sku = getArguments().getString("sku", "");
        int id = 0;

        switch (sku){

            case "com.sytefen.android.noads":
                id = R.layout.dialog_buy_no_ads;

                break;

            case "com.sytefen.android.charts":
                id = R.layout.dialog_buy_chart;
                break;

            case "com.sytefen.android.expenses":
                id = R.layout.dialog_buy_expense;
                break;

            // For an unknown SKU the dialog is dismissed and the builder receives a null view.
            default:

                dismiss();
                return null;
        }

        View v = LayoutInflater.from(getContext()).inflate(id, null);
        Button btnBuy = v.findViewById(R.id.dialog_buy_ok);
        Button btnCancel = v.findViewById(R.id.dialog_buy_cancel);

        // Each layout chosen above needs views with both button ids. The SKU captured here is what
        // deliverResult passes on.
        btnBuy.setOnClickListener(v1 -> onBuyClick(sku, v1));
        btnCancel.setOnClickListener(this::onCancelClick);

        return v;

    }

    private void onBuyClick(String sku, View view){

        deliverResult(sku);
    }

    private void onCancelClick(View view){

        dismiss();
    }
}
