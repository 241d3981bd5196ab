/*
 * Base for dialog fragments that send one typed result to a listener and then dismiss. The
 * listener is dropped in onDestroyView, so a later result only dismisses.
 */
package app.ui.dialog;

import androidx.fragment.app.DialogFragment;

public abstract class ResultDialogFragment<RESULT> extends DialogFragment {

    public ResultListener<RESULT> listener;

    public void setResultListener(ResultListener<RESULT> listener){

        this.listener = listener;
    }

    @Override
    public void onDestroyView() {

        listener = null;
        super.onDestroyView();
    }

    public void deliverResult(RESULT result){

        if (listener != null){

            listener.onResult(result);
        }

        dismiss();
    }

    public interface ResultListener<RESULT>{

        void onResult(RESULT result);
    }
}
