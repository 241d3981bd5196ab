/*
 * Holds four public int arrays of attribute ids for panels, charts, spinners and tiles; within
 * each array the order of entries fixes the index each id sits at.
 */
package app.util;

import com.sytefen.android.R;

public final class AttrIds {

    public static final int[] panelAttrs = {
            R.attr.panelTitle,
            R.attr.panelValue,
            R.attr.panelSubTitle,
            R.attr.panelSubValue
    };

    /**
     * Unlike the other three arrays, holds eighteen integer literals instead of R.attr references.
     */
    public static final int[] chartAttrs = {
            2130969204, 2130969205,
            2130969206, 2130969207,
            2130969208, 2130969209,
            2130969210, 2130969211,
            2130969212, 2130969213,
            2130969214, 2130969215,
            2130969216, 2130969217,
            2130969218, 2130969219,
            2130969220, 2130969221
    };

    public static final int[] spinnerAttrs = {
            R.attr.spinnerEntries,
            R.attr.spinnerRequired
    };

    public static final int[] tileAttrs = {
            R.attr.tileSubtext, R.attr.tileText,
            R.attr.tileTitle, R.attr.tileValue
    };
}
