/*
 * Shows the user's length record for today next to the date of the earlier one, and places a
 * marker strip by comparing the largest length with the user's body height. onViewCreated binds
 * the views, wires the click listeners and calls refreshViews. refreshViews calls loadLengths,
 * which sets the shared currentLength and previousLength fields, and then fills the texts and the
 * strip from them. Tapping a side wrapper opens an edit dialog on currentLength, and a save reruns
 * refreshViews. Charts open only when they are unlocked and an earlier record exists.
 */
package app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.FormatUtils;
import app.data.DialogHelper;
import app.data.UserSession;
import app.prefs.AppPreferences;
import app.ui.dialog.LengthDialogFragment;

import com.sytefen.android.R;
import com.sytefen.android.activity.ChartActivity;
import com.sytefen.android.database.DatabaseUtil;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Length;
import com.sytefen.android.database.model.User;
import com.sytefen.android.view.TileView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LengthFragment extends ToolbarFragment implements View.OnClickListener {

    public TileView maxText;
    public View strip;
    public View charts;
    public View chartsPadlock;

    /**
     * Tap targets for the four sides; onClick passes the tapped wrapper's view id to the dialog.
     */
    public View wrapperFront;
    public View wrapperLeft;
    public View wrapperRight;
    public View wrapperBack;

    public TextView editFront;
    public TextView editLeft;
    public TextView editRight;
    public TextView editBack;

    /**
     * These labels only get the dd.MM date of previousLength, not its values.
     */
    public TextView editFrontPast;
    public TextView editLeftPast;
    public TextView editRightPast;
    public TextView editBackPast;

    // data
    public Length currentLength;
    /**
     * Null when no earlier record exists; openCharts then shows a toast, and refreshViews leaves
     * the past-date labels as they are.
     */
    public Length previousLength;

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_main_length, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.title_length);

        maxText = view.findViewById(R.id.length_max_text);
        strip = view.findViewById(R.id.length_strip);

        charts = view.findViewById(R.id.length_charts);
        chartsPadlock = view.findViewById(R.id.length_charts_padlock);

        wrapperFront = view.findViewById(R.id.length_wrapper_front);
        wrapperLeft = view.findViewById(R.id.length_wrapper_left);
        wrapperRight = view.findViewById(R.id.length_wrapper_rigth);
        wrapperBack = view.findViewById(R.id.length_wrapper_back);

        editFront = view.findViewById(R.id.length_edit_front);
        editLeft = view.findViewById(R.id.length_edit_left);
        editRight = view.findViewById(R.id.length_edit_right);
        editBack = view.findViewById(R.id.length_edit_back);

        editFrontPast = view.findViewById(R.id.length_edit_front_past);
        editLeftPast = view.findViewById(R.id.length_edit_left_past);
        editRightPast = view.findViewById(R.id.length_edit_right_past);
        editBackPast = view.findViewById(R.id.length_edit_back_past);

        charts.setOnClickListener(this::onChartsClicked);
        wrapperFront.setOnClickListener(this);
        wrapperLeft.setOnClickListener(this);
        wrapperRight.setOnClickListener(this);
        wrapperBack.setOnClickListener(this);

        refreshViews();
    }

    @Override
    public void onToolbarReady() {
        // The padlock is hidden once charts are unlocked and shown otherwise.
        chartsPadlock.setVisibility(getMainActivity().isChartsUnlocked() ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads two Length objects: current (today's) and previous
     */
    public final void loadLengths() {
        // Starts empty, so a SQLException falls through to the branch that creates a blank current
        // record.
        List<Length> lengths = new ArrayList<>();

        try {
            // Asks for at most two records of the session user.
            lengths = DatabaseUtil.getLast(HelperFactory.getDbHelper().getLengthDao(), UserSession.getInstance(getContext()).getUserId(), 2L);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        if(!lengths.isEmpty()) {
            // latest is first in list - check if it's current measure (today's)

            Length latest = lengths.get(0);
            // Example: if the latest record is dated yesterday, it becomes previousLength and a
            // new blank Length becomes current, so the first save today edits a new object.
            if(DateUtils.isToday(latest.getDate().getTime())) {
                currentLength = latest;
                // Only when today's record exists can the second record serve as previous.
                previousLength = (lengths.size() > 1) ? lengths.get(1) : null;
            }
            else {
                currentLength = new Length();
                previousLength = latest;
            }
        }
        else {
            currentLength = new Length();
            previousLength = null;
        }

        // Runs on every path, so a record loaded for today also gets its date reset to now.
        currentLength.setUserId(UserSession.getInstance(getContext()).getUserId());
        currentLength.setDate(new Date());
    }

    /**
     * Measures the view with its width capped at the parent's width minus its horizontal padding
     * and with no height limit, then returns the measured height. The view's parent must be a
     * View.
     */
    public final int measureHeight(View view) {
        View parent = (View)view.getParent();

        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public final void refreshViews() {
        loadLengths();

        // calculate body category
        float maxLength = currentLength.getMaxLength();
        // This fallback feeds only the category and the strip; the value text below still shows
        // the current record's own max.
        if(maxLength == 0 && previousLength != null) {
            maxLength = previousLength.getMaxLength();
        }

        String measure = AppPreferences.getInstance(getContext()).getMeasure();
        maxText.setValueText(FormatUtils.formatFloatWithUnit(currentLength.getMaxLength(), measure));

        // Map current length to category
        final int[] stepsPercent = getResources().getIntArray(R.array.steps_percentage);
        final String[] stepsArray = getResources().getStringArray(R.array.list_steps);

        Float bodyHeight = UserSession.getInstance(getContext()).getUser().getBodyHeight();
        // Without a stored body height, the average is assumed.
        float height = (bodyHeight != null) ? bodyHeight : User.AVG_BODY_HEIGHT;

        String measureKey = getResources().getStringArray(R.array.common_list_measure)[1];

        if(measure.equals(measureKey)) {
            height *= 2.54f;
            maxLength *= 2.54f;
        }
        // calculate length/height percent
        int percent = (int)((maxLength / height) * 100f);
        
		int step = 0;
		
		String label = getString(R.string.overview_length_empty);

		// The arrays must be non-empty and of equal length, or the label stays the empty text and
		// step stays 0. The loop keeps the last threshold that percent reaches. Example:
		// thresholds {0, 5, 10} and percent 8 pick index 1, so step is 5. Index 0 always yields
		// step 0.
		if(stepsPercent.length > 0 && stepsPercent.length == stepsArray.length) {
			for(int i = 0; i < stepsPercent.length; i++){
                if (percent >= stepsPercent[i]) {
                    label = stepsArray[i];
                    step = (i > 0) ? stepsPercent[i] : 0;
                }
            }

		}


        // Capped so the strip's margin cannot pass maxMargin.
        if (step > 100) {
            step = 100;
        }

        maxText.setText(Html.fromHtml("<u>" + label + "</u>"));

        // position strip
        View parent = (View)strip.getParent();

        // The smallest top margin, eight default margins.
        int min = getResources().getDimensionPixelSize(R.dimen.margin_default)*8;

        int maxMargin = measureHeight(parent) - min;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) strip.getLayoutParams();
        // Integer math. Example: the parent measures 500, min is 64 and maxMargin is 436; step 5
        // gives 436*5/100 = 21, so topMargin is 85.
        lp.topMargin = (maxMargin * step / 100) + min;

        strip.setLayoutParams(lp);

        editFront.setText(FormatUtils.formatFloatWithUnit(currentLength.getValueFront(), measure));
        editLeft.setText(FormatUtils.formatFloatWithUnit(currentLength.getValueLeft(), measure));
        editRight.setText(FormatUtils.formatFloatWithUnit(currentLength.getValueRight(), measure));
        editBack.setText(FormatUtils.formatFloatWithUnit(currentLength.getValueBack(), measure));

        // Without an earlier record, the past labels keep their layout text.
        if(previousLength != null) {
            String date = DateFormat.format("dd.MM", previousLength.getDate()).toString();
            editFrontPast.setText(date);
            editLeftPast.setText(date);
            editRightPast.setText(date);
            editBackPast.setText(date);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the four wrappers use this listener, so the id names the side to edit.
        showLengthDialog(view.getId());
    }

    private void onChartsClicked(View view) {
        openCharts();
    }

    /**
     * The saved object is ignored; refreshViews reloads both records from the database.
     */
    private void onLengthSaved(Length length) {
        refreshViews();
    }

    public final void openCharts() {
        if(getMainActivity().isChartsUnlocked()) {
            // At least two records are needed before charts open.
            if(previousLength == null) {
                Toast.makeText(getContext(), R.string.msg_length_not_enough, Toast.LENGTH_SHORT).show();
            }
            else {
                startActivity(new Intent(getContext(), ChartActivity.class));
            }
        }
        else {
            // Offers the charts purchase; the activity handles completion.
            DialogHelper.showBuyDialog(getChildFragmentManager(), "com.sytefen.android.charts",
                    getMainActivity()::onPurchaseCompleted);
        }
    }

    public void showLengthDialog(int id) {
        // The dialog gets currentLength, which may be a new blank Length that has not been saved.
        LengthDialogFragment dialog = LengthDialogFragment.newInstance(currentLength, id);
        dialog.setResultListener(this::onLengthSaved);
        dialog.show(getFragmentManager(), "lengthDialog");
    }


}
