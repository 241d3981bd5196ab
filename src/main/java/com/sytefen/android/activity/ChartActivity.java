/*
 * Plots one user's body measurements over time. loadLengths reads all Length rows of the session
 * user in date order. Four headers show the newest front, left, right and back values, each with
 * its change from the previous measurement. Four line charts plot each value across a continuous
 * run of day labels. onCreate fills the shared labels list before any populateChart call reads it,
 * and ChartMarkerView draws the popup for a selected point.
 */
package com.sytefen.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.activity.BaseActivity;
import app.data.UserSession;
import app.prefs.AppPreferences;
import app.util.FormatUtils;

import com.sytefen.android.R;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Length;
import com.sytefen.android.view.ChartHeaderView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChartActivity extends BaseActivity {

	/**
	 * Held in ascending date order; onCreate relies on that order when it picks the first, last
	 * and second-to-last entries.
	 */
	public List<Length> lengths;
	/**
	 * Holds one dd.MM label per day from the first measurement to the last. Each Entry's x index
	 * points into this list, and all four charts share it.
	 */
	public List<String> labels;
	public ChartHeaderView frontHeader;
	public ChartHeaderView leftHeader;
	public ChartHeaderView rightHeader;
	public ChartHeaderView backHeader;
	public LineChart frontChart;
	public LineChart leftChart;
	public LineChart rightChart;
	public LineChart backChart;

	/**
	 * Popup drawn over a highlighted point. The two offset methods center it horizontally and
	 * place it directly above the point.
	 */
	public static class ChartMarkerView extends MarkerView{

		public TextView markerText;

		public ChartMarkerView(Context context) {
			super(context, R.layout.view_marker);
			markerText = findViewById(R.id.marker_text);
		}

		@Override
		public int getXOffset(float xpos) {
			// A negative half width shifts the marker left so its middle sits on the point. The y
			// offset of negative height lifts the marker so its bottom edge meets the point.
			return -(getWidth() / 2);
		}

		@Override
		public int getYOffset(float ypos) {
			return -getHeight();
		}

		@Override
		public void refreshContent(Entry e, Highlight highlight) {
			// The unit is read from preferences on every highlight, so a changed unit shows on the
			// next one.
			String measure = AppPreferences.getInstance(getContext()).getMeasure();
			if (e instanceof CandleEntry){
				CandleEntry ce = (CandleEntry)e;
				markerText.setText(FormatUtils.formatFloatWithUnit(ce.getHigh(), measure));
			} else {
				// Line entries are cast to int, so 62.7 shows as 62 followed by the unit. Candle
				// entries instead format their high value with formatFloatWithUnit.
				markerText.setText(String.format("%d %s", (int) e.getVal(), measure));
			}
		}
	}

	/**
	 * Gives all four charts the same look. Touch, drag and horizontal scaling are on, the x axis
	 * sits at the bottom with dashed grid lines, the left axis aims for six labels without forcing
	 * them, and the right axis is hidden.
	 */
	public final void styleChart(LineChart chart){
		chart.setBackgroundColor(getResources().getColor(R.color.gray_light_extra));
		chart.setDescription(null);
		float offset = getResources().getDimension(R.dimen.margin_small);
		chart.setExtraOffsets(offset, offset, offset, offset);
		chart.setTouchEnabled(true);
		chart.setDragEnabled(true);
		chart.setScaleXEnabled(true);
		chart.setDrawGridBackground(true);
		chart.setMarkerView(new ChartMarkerView(this));

		XAxis xl = chart.getXAxis();
		xl.setTextColor(getResources().getColor(R.color.gray_dark_extra));
		xl.enableGridDashedLine(10f, 10f, 0f);
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setDrawGridLines(true);
		xl.setAxisLineColor(getResources().getColor(R.color.gray_normal));

		YAxis yl = chart.getAxisLeft();
		yl.setLabelCount(6, false);
		yl.setTextColor(getResources().getColor(R.color.gray_normal));
		yl.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		yl.setDrawGridLines(true);
		yl.setAxisLineColor(getResources().getColor(R.color.gray_normal));

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setEnabled(false);
	}

	/**
	 * Filters on the column user_id and sorts by date ascending. On SQLException the stack trace
	 * is printed and lengths keeps its earlier value.
	 */
	public final void loadLengths(){
		try {
			Integer userId = UserSession.getInstance(this).getUserId();
			Dao<Length, Integer> dao = HelperFactory.getDbHelper().getLengthDao();
			QueryBuilder<Length, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("user_id", userId);
			queryBuilder.orderBy("date", true);
			lengths = dao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps one series in a data set over the shared labels and styles it as a filled cubic line
	 * with circles and no value text. It then animates the y axis over 1000 ms and redraws.
	 */
	public final void populateChart(LineChart chart, List<Entry> values){

		LineDataSet set1 = new LineDataSet(values, "Dates");

		set1.setDrawCubic(true);
		set1.setDrawFilled(true);
		set1.setDrawCircles(true);
		set1.setLineWidth(1.8f);
		set1.setCircleRadius(4f);
		set1.setCubicIntensity(0.1f);
		set1.setHighlightEnabled(true);
		set1.setColor(getResources().getColor(R.color.pink_normal));
		set1.setHighLightColor(getResources().getColor(R.color.purple));
		set1.setCircleColor(getResources().getColor(R.color.pink_normal));
		set1.setFillColor(getResources().getColor(R.color.pink_normal_alpha));

		LineData data = new LineData(labels, set1);
		data.setValueTextSize(9f);
		data.setDrawValues(false);

		chart.setData(data);
		chart.getLegend().setEnabled(false);
		chart.animateY(1000);
		chart.invalidate();
	}

	@Override
	public void onCreate( final Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		setContentView( R.layout.activity_chart );

		frontHeader = findViewById(R.id.chart_front_header);
		leftHeader = findViewById(R.id.chart_left_header);
		rightHeader = findViewById(R.id.chart_right_header);
		backHeader = findViewById(R.id.chart_back_header);

		frontChart = findViewById(R.id.chart_front);
		leftChart = findViewById(R.id.chart_left);
		rightChart = findViewById(R.id.chart_right);
		backChart = findViewById(R.id.chart_back);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		loadLengths();

		// Header values come from the newest measurement. With a single measurement, the previous
		// one is a freshly constructed Length, so each delta is taken against that object's
		// initial values.
		Length lastLength = lengths.get(lengths.size()-1);
		Length preLastLength;
		if (lengths.size() > 1) {
			preLastLength = lengths.get(lengths.size()-2);
		} else {
			preLastLength = new Length();
		}

		String measure = AppPreferences.getInstance(this).getMeasure();
		frontHeader.setValueText(FormatUtils.formatFloatWithUnit(lastLength.getValueFront(), measure));
		leftHeader.setValueText(FormatUtils.formatFloatWithUnit(lastLength.getValueLeft(), measure));
		rightHeader.setValueText(FormatUtils.formatFloatWithUnit(lastLength.getValueRight(), measure));
		backHeader.setValueText(FormatUtils.formatFloatWithUnit(lastLength.getValueBack(), measure));

		// The change is shown with its sign: 64.0 after 65.5 gives -1.5.
		float deltaFront = lastLength.getValueFront() - preLastLength.getValueFront();
		float deltaLeft = lastLength.getValueLeft() - preLastLength.getValueLeft();
		float deltaRight = lastLength.getValueRight() - preLastLength.getValueRight();
		float deltaBack = lastLength.getValueBack() - preLastLength.getValueBack();

		frontHeader.setSubValueText(FormatUtils.formatSignedFloat(deltaFront, measure));
		leftHeader.setSubValueText(FormatUtils.formatSignedFloat(deltaLeft, measure));
		rightHeader.setSubValueText(FormatUtils.formatSignedFloat(deltaRight, measure));
		backHeader.setSubValueText(FormatUtils.formatSignedFloat(deltaBack, measure));

		styleChart(frontChart);
		styleChart(leftChart);
		styleChart(rightChart);
		styleChart(backChart);

		labels = new ArrayList<>();
		List<Entry> frontValues = new ArrayList<>();
		List<Entry> leftValues = new ArrayList<>();
		List<Entry> rightValues = new ArrayList<>();
		List<Entry> backValues = new ArrayList<>();
		// Days run from the first measurement's day, with its time cleared to midnight, up to the
		// last measurement's timestamp.
		Date minDate = lengths.get(0).getDate();
		Date maxDate = lengths.get(lengths.size() - 1).getDate();
		Calendar cal = Calendar.getInstance();
		cal.setTime(minDate);
		FormatUtils.clearTime(cal);
		int i = 0;
		int j = 0;
		// One label per day; a measurement is placed on the day it was taken
		while (cal.getTimeInMillis() <= maxDate.getTime()){
			// Example: measurements on 01.03, 01.03 and 03.03 give labels 01.03, 02.03 and 03.03,
			// with entries at x 0 and 2. The first 01.03 row in date order is the one plotted.
			String label = DateFormat.format("dd.MM", cal.getTime()).toString();
			labels.add(i, label);
			if (j < lengths.size()) {
				// j advances only on a match, so at most one measurement is placed per day label.
				// Days without a match get a label but no entry. Further measurements of a placed
				// day are skipped, so the next label is compared with the next day's measurement.
				if (label.equals(DateFormat.format("dd.MM", lengths.get(j).getDate()).toString())) {
					frontValues.add(new Entry(lengths.get(j).getValueFront(), i));
					leftValues.add(new Entry(lengths.get(j).getValueLeft(), i));
					rightValues.add(new Entry(lengths.get(j).getValueRight(), i));
					backValues.add(new Entry(lengths.get(j).getValueBack(), i));
					while (j < lengths.size() && label.equals(DateFormat.format("dd.MM", lengths.get(j).getDate()).toString())) j++;
				}
			}
			// i is both the label index and the x value of that day's entries. It advances every
			// day, whether or not a measurement matched.
			i++;
			cal.add(Calendar.DATE, 1);
		}

		populateChart(frontChart, frontValues);
		populateChart(leftChart, leftValues);
		populateChart(rightChart, rightValues);
		populateChart(backChart, backValues);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home){
			finish();
			return true;
		}

		return super.onOptionsItemSelected( item );
	}
}
