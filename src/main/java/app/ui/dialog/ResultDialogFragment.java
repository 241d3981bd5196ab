package app.ui.dialog;

import a.l.d.c_2;

/**
 * Dialog that hands at most one result to a listener and then closes.
 */
public abstract class ResultDialogFragment<RESULT> extends c_2 {

    public ResultListener<RESULT> listener;

    public void setResultListener(ResultListener<RESULT> listener){

        this.listener = listener;
    }

    @Override
    public void M0() {

        listener = null;
        super.M0();
    }

    /**
     * With no listener the result is dropped, but the dialog still closes.
     */
    public void deliverResult(RESULT result){

        if (listener != null){

            listener.onResult(result);
        }

        h2();
    }

    public interface ResultListener<RESULT>{

        void onResult(RESULT result);
    }
}
