// Stand-in for MPAndroidChart 2.x's CandleEntry, because the MPAndroidChart library is not served by the package registries here.
// Only the high is kept: it is all the app reads.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float high;

    public CandleEntry(int xIndex, float shadowH, float shadowL, float open, float close) {
        super((shadowH + shadowL) / 2f, xIndex);
        this.high = shadowH;
    }

    public float getHigh() {
        return high;
    }
}
