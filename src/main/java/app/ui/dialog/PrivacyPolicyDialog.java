/*
 * Shows the privacy policy with accept and decline buttons and reports the choice to an optional
 * listener. Accepting is stored in the app preferences; declining is not. Once the policy is
 * accepted, later showings hide decline and relabel accept as OK. The dialog cannot be canceled,
 * so only a button closes it.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.prefs.AppPreferences;

import com.sytefen.android.R;

public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {

    public PrivacyChoiceListener listener;

    public PrivacyPolicyDialog(Context ctx, PrivacyChoiceListener listener)
    {
        super(ctx, R.style.DialogCustom);

        this.listener = listener;
    }

    /**
     * Either button dismisses the dialog after the listener runs. When the policy is already
     * accepted, the OK button records acceptance again and reports true.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_dialog_accept)
        {
            // Accepted
            AppPreferences.getInstance(getContext()).acceptPrivacyPolicy();

            if (listener != null)
                listener.onChoice(true);
        }

        else if (view.getId() == R.id.btn_dialog_decline)
        {
            // Declined
            if (listener != null)
                listener.onChoice(false);

        }

        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacypolicy);

        Button btnAccept = findViewById(R.id.btn_dialog_accept);
        btnAccept.setOnClickListener(this);

        Button btnDecline = findViewById(R.id.btn_dialog_decline);
        btnDecline.setOnClickListener(this);

        if (AppPreferences.getInstance(getContext()).isPrivacyPolicyAccepted())
        {
            btnDecline.setOnClickListener(null);
            btnDecline.setVisibility(View.GONE);

            btnAccept.setText(R.string.common_ok);
        }

        setCancelable(false);
    }

    public interface PrivacyChoiceListener{

        void onChoice(boolean accepted);
    }

}
