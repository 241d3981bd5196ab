/*
 * Drives the length section of MainActivity under Robolectric. Entries are either stored through
 * the DAO or typed into the length dialog, and the tests read back the fragment's texts, the
 * strip's margin, the charts padlock and the started ChartActivity. Each UI step is followed by
 * idle() so posted work runs before the assertions. A charts purchase recorded in AppPreferences
 * decides between the locked dialog and the chart screen.
 */
package com.sytefen.android;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.dashboard.LengthFragment;
import app.prefs.AppPreferences;
import app.ui.dialog.LengthDialogFragment;

import com.sytefen.android.activity.ChartActivity;
import com.sytefen.android.activity.MainActivity;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Length;
import com.sytefen.android.database.model.User;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Length and charts, and the rules under them: category by share of body height, two decimals. */
public class LengthTest extends AppTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    @Before
    public void clockToNow() {
        // The framework's clock (DateUtils.isToday) follows the app's, as on a device.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * The entry is dated ago milliseconds before now and stored for the given user. It is returned
     * so a test can read its id or date, or update it later.
     */
    private Length store(User user, long ago, float front, float back) throws Exception {
        Length length = new Length(user.getId());
        length.setDate(new Date(System.currentTimeMillis() - ago));
        length.setValueFront(front);
        length.setValueBack(back);
        HelperFactory.getDbHelper().getLengthDao().create(length);
        return length;
    }

    private LengthFragment openLength(MainActivity activity) {
        activity.findViewById(R.id.overview_item_length).performClick();
        idle();
        return (LengthFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Clicking the back-value wrapper shows the dialog, which is found afterwards by its tag.
     */
    private LengthDialogFragment openDialog(MainActivity activity, LengthFragment fragment) {
        fragment.wrapperBack.performClick();
        idle();
        return (LengthDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("lengthDialog");
    }

    /**
     * Appending one character at a time makes each keystroke pass the input's filters separately;
     * the expected texts in inputKeepsTwoDecimalsAtMost are per keystroke.
     */
    private static void type(EditText input, String text) {
        input.getText().clear();
        for (char c : text.toCharArray()) input.getText().append(String.valueOf(c));
    }

    // Today's values typed in the dialog, category, previous date; charts locked, then bought
    // (a second measurement on the same day keeps later days on the charts).
    @Test
    public void todaysLengthShowsCategoryAndChartsOnceBought() throws Exception {
        User user = logIn("Ann");
        Length old = store(user, 3 * DAY, 20f, 30f);
        // The two entries from three days ago get consecutive ids, so the one saved from the
        // dialog is expected at old's id plus 2.
        store(user, 3 * DAY, 20f, 30f);
        MainActivity activity = startMain();
        LengthFragment fragment = openLength(activity);

        LengthDialogFragment dialog = openDialog(activity, fragment);
        type(dialog.frontInput, "40.5");
        // The input refuses the third decimal, so 62.505 is saved as 62.5 and shown with two
        // decimals.
        type(dialog.backInput, "62.505");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Length today = HelperFactory.getDbHelper().getLengthDao().queryForId(old.getId() + 2);
        assertEquals(62.5f, today.getValueBack(), 0f);
        assertEquals(40.5f, today.getValueFront(), 0f);
        assertEquals("62.50 cm", fragment.maxText.getValueText().toString());
        // With no body height set, 62.5 cm is about 38% of the 165 cm default, which the category
        // text names Mid-back length.
        assertEquals("Mid-back length", fragment.maxText.getText().toString());
        assertEquals("40.50 cm", fragment.editFront.getText().toString());
        String oldDate = android.text.format.DateFormat.format("dd.MM", old.getDate()).toString();
        // The previous-value field shows the date of the earlier entry in day.month form.
        assertEquals(oldDate, fragment.editBackPast.getText().toString());

        fragment.charts.performClick();
        idle();
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("com.sytefen.android.charts.dialog"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        AppPreferences.getInstance(context).addPurchase("com.sytefen.android.charts");
        // Section 1 is reopened so that a new fragment reads the purchase and hides the padlock.
        fragment = (LengthFragment) openSection(activity, 1);
        assertEquals(android.view.View.GONE, fragment.chartsPadlock.getVisibility());
        fragment.charts.performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The started intent is replayed into a separately built ChartActivity, since Robolectric
        // does not launch it on its own.
        ChartActivity charts = Robolectric.buildActivity(ChartActivity.class, next).setup().get();
        assertEquals("Charts", ((Toolbar) charts.findViewById(R.id.toolbar)).getTitle().toString());

        assertEquals("40.50 cm", charts.frontHeader.valueView.getText().toString());
        // Each header shows today's value and its change from the first entry: 40.5 − 20 = +20.50
        // and 62.5 − 30 = +32.50.
        assertEquals("+20.50 cm", charts.frontHeader.subValueView.getText().toString());
        assertEquals("62.50 cm", charts.backHeader.valueView.getText().toString());
        assertEquals("+32.50 cm", charts.backHeader.subValueView.getText().toString());
        assertEquals("0 cm", charts.leftHeader.valueView.getText().toString());
        // Four labels cover three days ago through today. Each chart has one point per measured
        // day (two), and today's point sits at x index 3.
        assertEquals(4, charts.labels.size());
        for (LineChart chart : new LineChart[]{charts.frontChart, charts.leftChart, charts.rightChart, charts.backChart}) {
            assertEquals(2, chart.getData().getDataSets().get(0).getYVals().size());
        }
        assertEquals(3, charts.backChart.getData().getDataSets().get(0).getYVals().get(1).getXIndex());
    }

    // Rule: category = max length as share of body height (165 cm without one), inches scaled alike.
    @Test
    public void categoryFollowsShareOfBodyHeight() throws Exception {
        User user = logIn("Ann");
        MainActivity activity = startMain();
        LengthFragment fragment = openLength(activity);
        // With no entries, the category is Short and the strip sits at its minimum top margin of
        // eight default margins.
        assertEquals("Short", fragment.maxText.getText().toString());
        int min = context.getResources().getDimensionPixelSize(R.dimen.margin_default) * 8;
        assertEquals(min, ((FrameLayout.LayoutParams) fragment.strip.getLayoutParams()).topMargin);

        store(user, 2 * DAY, 17f, 0f);
        fragment.refreshViews();
        // 17 cm is about 10.3% of the 165 cm default height, and the strip's top margin grows past
        // the minimum.
        assertEquals("Chin length", fragment.maxText.getText().toString());
        assertEquals(true, ((FrameLayout.LayoutParams) fragment.strip.getLayoutParams()).topMargin > min);

        // Today's entry, which starts at zero, now supplies the values the category is computed
        // from.
        Length today = store(user, 0, 0f, 0f);

        user.setBodyHeight(160f);
        HelperFactory.getDbHelper().getUserDao().update(user);
        today.setValueLeft(15.9f);
        HelperFactory.getDbHelper().getLengthDao().update(today);
        fragment.refreshViews();
        // 15.9 of 160 cm is about 9.9%, below the 10.3% that gave Chin length above.
        assertEquals("Short", fragment.maxText.getText().toString());

        today.setValueLeft(200f);
        HelperFactory.getDbHelper().getLengthDao().update(today);
        fragment.refreshViews();
        // 200 cm is 125% of the 160 cm height.
        assertEquals("Knee length", fragment.maxText.getText().toString());

        AppPreferences.getInstance(context).setMeasure(1);
        fragment.refreshViews();
        assertEquals("Knee length", fragment.maxText.getText().toString());
        // Inches keep the category, since the share of height is unchanged, and show 200 / 2.54 =
        // 78.74 in.
        assertEquals("78.74 in", fragment.maxText.getValueText().toString());
    }

    // Rule: charts bought but with no earlier entry only ask for more measurements.
    @Test
    public void chartsNeedAnEarlierEntry() throws Exception {
        User user = logIn("Ann");
        store(user, 0, 30f, 0f);
        AppPreferences.getInstance(context).addPurchase("com.sytefen.android.charts");
        MainActivity activity = startMain();
        LengthFragment fragment = openLength(activity);

        fragment.charts.performClick();
        idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        // A single entry from today leaves nothing to compare, so only a toast appears.
        assertEquals(context.getString(R.string.msg_length_not_enough), ShadowToast.getTextOfLatestToast());
    }

    // Rule: the inputs take digits with at most two decimals; deleting always works.
    @Test
    public void inputKeepsTwoDecimalsAtMost() throws Exception {
        logIn("Ann");
        MainActivity activity = startMain();
        EditText input = openDialog(activity, openLength(activity)).backInput;

        // Each rejected keystroke is dropped on its own: the third decimal, a leading dot, a
        // second dot, and letters, commas or minus signs.
        type(input, "12.345");
        assertEquals("12.34", input.getText().toString());
        type(input, ".5");
        assertEquals("5", input.getText().toString());
        type(input, "1.2.3");
        assertEquals("1.23", input.getText().toString());
        type(input, "7a,-");
        assertEquals("7", input.getText().toString());

        type(input, "12.34");
        input.getText().delete(0, 2);
        // Deletion passes even when it leaves a leading dot that could not have been typed.
        assertEquals(".34", input.getText().toString());
    }
}
