/*
 * Shows a challenge's status, rules, start date and end date as labelled lines, with an edit
 * button unless read-only. Callers must call setChallenge and setReadOnly before the view is
 * created, because onViewCreated reads readOnly once and then calls updateViews. Editing starts
 * from the parent fragment with request code 101, so the result goes to that parent.
 */
package app.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.FormatUtils;

import com.sytefen.android.R;
import com.sytefen.android.activity.EditChallengeActivity;
import com.sytefen.android.database.model.Challenge;

public class ChallengeGeneralFragment extends Fragment {

    public Challenge challenge;
    public TextView statusText;
    public TextView rulesText;
    public TextView startDateText;
    public TextView endDateText;
    public View editButton;
    public boolean readOnly = false;

    private void onEditClick(View view) {
        // Uses getParentFragment so that the parent receives the result with code 101. This
        // fragment therefore has to be nested inside another fragment.
        getParentFragment().startActivityForResult(EditChallengeActivity.createEditIntent(getActivity(), challenge.getId()), 101);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenge_general, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editButton = view.findViewById(R.id.challenge_general_edit_btn);
        statusText = view.findViewById(R.id.challenge_general_status);
        rulesText = view.findViewById(R.id.challenge_general_rules);
        startDateText = view.findViewById(R.id.challenge_general_startdate);
        endDateText = view.findViewById(R.id.challenge_general_enddate);

        if (!readOnly) {
            editButton.setOnClickListener(v -> onEditClick(v));
        } else {
            editButton.setVisibility(View.GONE);
        }

        updateViews();
    }

    /**
     * Can be called again after setChallenge to show a different challenge. It writes to the text
     * views found in onViewCreated, so it must run after that, and it does nothing while challenge
     * is null.
     */
    public void updateViews() {
        if (challenge == null) {
            return;
        }

        String statusHint = getString(R.string.challenge_hint_status);
        String rulesHint = getString(R.string.challenge_hint_rules);
        String startDateHint = getString(R.string.challenge_hint_startdate);
        String endDateHint = getString(R.string.challenge_hint_enddate);

        // Each line fills common_property_mask with a hint label and a value, then renders the
        // result with Html.fromHtml.
        statusText.setText(Html.fromHtml(getString(R.string.common_property_mask, statusHint, challenge.getStatus())));
        rulesText.setText(Html.fromHtml(getString(R.string.common_property_mask, rulesHint, challenge.getRules())));
        startDateText.setText(Html.fromHtml(getString(R.string.common_property_mask, startDateHint, FormatUtils.formatDateTime(getContext(), challenge.getStartDate()))));
        endDateText.setText(Html.fromHtml(getString(R.string.common_property_mask, endDateHint, FormatUtils.formatDateTime(getContext(), challenge.getEndDate()))));

        // Fades the whole view in from transparent on every refresh. This is skipped when there is
        // no view.
        if (getView() != null) {
            getView().setAlpha(0);
            getView().animate().alpha(1).start();
        }
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
