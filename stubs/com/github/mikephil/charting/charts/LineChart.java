// Stand-in for MPAndroidChart 2.x's LineChart, because the MPAndroidChart library is not served by
// the package registries here. A plain view: it keeps the data and styling it is given, draws each
// data set as a straight polyline scaled to the view, and shows the marker over the entry touched.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private LineData data;
    private String description;
    private MarkerView markerView;
    private Highlight highlight;
    private Entry highlightedEntry;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private boolean touchEnabled = true;
    /**
     * Drag and x-scaling flags are only stored; unlike the library, this chart never pans or
     * zooms.
     */
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean drawGridBackground = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        highlightedEntry = null;
    }

    public LineData getData() {
        return data;
    }

    /**
     * Kept but never drawn, while the library draws the description text on the chart.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /** Extra offsets around the plot, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** No animation here: the chart is simply redrawn. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float xPos(int xIndex) {
        float left = dp(offsetLeft);
        float width = getWidth() - dp(offsetRight) - left;
        int count = data.getXValCount();
        return count > 1 ? left + width * xIndex / (count - 1) : left + width / 2;
    }

    private float yPos(float val) {
        float bottom = getHeight() - dp(offsetBottom);
        float height = bottom - dp(offsetTop);
        float min = data.getYMin();
        float max = data.getYMax();
        return max > min ? bottom - height * (val - min) / (max - min) : bottom - height / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        int action = event.getActionMasked();
        // Every down or move touch highlights the entry nearest in x. In the library, tapping the
        // entry that is already highlighted clears the highlight instead.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The entry nearest to the touch, across the highlightable data sets.
            float best = Float.MAX_VALUE;
            for (int i = 0; i < data.getDataSets().size(); i++) {
                LineDataSet set = data.getDataSets().get(i);
                if (!set.isHighlightEnabled()) {
                    continue;
                }
                for (Entry e : set.getYVals()) {
                    float distance = Math.abs(xPos(e.getXIndex()) - event.getX());
                    if (distance < best) {
                        best = distance;
                        highlight = new Highlight(e.getXIndex(), i);
                        highlightedEntry = e;
                    }
                }
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        // Only the grid background, lines, circles, highlight line and marker are drawn here.
        // Axes, grid lines, labels and the legend are not, though the library draws them.
        float bottom = getHeight() - dp(offsetBottom);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(dp(offsetLeft), dp(offsetTop), getWidth() - dp(offsetRight), bottom, paint);
        }
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            path.reset();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (i == 0) {
                    path.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
                } else {
                    path.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(xPos(entries.get(entries.size() - 1).getXIndex()), bottom);
                fill.lineTo(xPos(entries.get(0).getXIndex()), bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                for (Entry e : entries) {
                    canvas.drawCircle(xPos(e.getXIndex()), yPos(e.getVal()), dp(set.getCircleRadius()), paint);
                }
            }
        }
        if (highlight != null) {
            float x = xPos(highlightedEntry.getXIndex());
            float y = yPos(highlightedEntry.getVal());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1f));
            paint.setColor(data.getDataSets().get(highlight.getDataSetIndex()).getHighLightColor());
            canvas.drawLine(x, dp(offsetTop), x, bottom, paint);
            if (markerView != null) {
                markerView.refreshContent(highlightedEntry, highlight);
                markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
                markerView.draw(canvas, x, y);
            }
        }
    }
}
