/*
 * Provides static helpers that turn resources, numbers and dates into display strings, parse
 * number input, open a dialog to create a backup file, check the OS version and convert between
 * centimetres and inches. No state is shared: each formatter is created per call, and the date
 * helpers build on clearTime to zero the time of day.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;

import com.sytefen.android.R;

import app.prefs.AppPreferences;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    /** Gets an item from a string array based on its position. */
    public static String getArrayItem(Context context, int arrayResID, int position) {
        // A negative position yields an empty string instead of an index error.
        if (position < 0)
            return "";

        String[] array = context.getResources().getStringArray(arrayResID);
        // A position past the end also yields an empty string.
        if (array.length <= position)
            return "";

        return array[position];
    }

    public static void createBackupFile(Activity activity, int requestCode) {
        Date date = new Date();
        // Locale.ENGLISH keeps the digits of the timestamp in the file name in a fixed form
        // whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HHmmss", Locale.ENGLISH);
        String name = activity.getString(R.string.app_name).toLowerCase()
                + "_backup_" + sdf.format(date) + ".afl";
        // The system picker lets the user choose where to save, and its result comes back to the
        // activity under requestCode.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, name);
        activity.startActivityForResult(intent, requestCode);
    }

    public static String formatCurrency(Context context, Float number) {
        if(number == null)
            return "";

        AppPreferences prefs = AppPreferences.getInstance(context);
        String currency = prefs.getCurrency();

        // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 3.456 becomes
        // "3.46" and 3.50 becomes "3.5", followed by the stored currency.
        return String.format(Locale.getDefault(),
                "%s %s", new DecimalFormat("#.##").format(number), currency);
    }

    public static String formatMonthYear(Date t) {
        SimpleDateFormat monthFormat = new SimpleDateFormat("LLLL", Locale.getDefault());
        SimpleDateFormat yearFormat = new SimpleDateFormat("yy", Locale.getDefault());
        // Gives the stand-alone month name, then an apostrophe and the two-digit year.
        return String.format("%s '%s", monthFormat.format(t), yearFormat.format(t));
    }

    public static String formatDateTime(Context context, Date t) {
        return DateUtils.formatDateTime(context, t.getTime(),
                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_SHOW_DATE);
    }

    public static String formatYear(Date t) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy", Locale.getDefault());
        return fmt.format(t);
    }

    public static String formatNumber(Float number) {
        if(number == null)
            return "";

        // Locale.US fixes the separators, so 1234.567 gives "1,234.57".
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        formatter.setMaximumFractionDigits(2);
        return formatter.format(number);
    }

    public static String formatFloat(float number) {
        // Casting to int and comparing tests for a whole value: 5.0 gives "5" and 5.25 gives
        // "5.25". The default locale may print a comma decimal, which the replace turns into a
        // dot.
        if((int)number == number)
            return String.format("%d", (int)number);
        else
            return String.format("%.2f", number).replace(",", ".");
    }

    /**
     * Unlike formatFloat, the decimal separator here follows the default locale.
     */
    public static String formatFloatWithUnit(float number, String unit) {
        if((int)number == number)
            return String.format("%d %s", (int)number, unit);
        else
            return String.format("%.2f %s", number, unit);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when no such dimension exists, so the result stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0)
            result = context.getResources().getDimensionPixelSize(resourceId);

        return result;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * The plus flag always prints a sign, so 3 gives "+3" and -1.5 gives "-1.50", each followed by
     * the unit.
     */
    public static String formatSignedFloat(float number, String unit) {
        if((int)number == number)
            return String.format("%+d %s", (int)number, unit);
        else
            return String.format("%+.2f %s", number, unit);
    }

    /**
     * Changes the given calendar in place and returns that same object.
     */
    public static Calendar clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static Date startOfDay(Date t) {
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        clearTime(c);
        return c.getTime();
    }

    public static Date startOfThisMonth() {
        return startOfMonth(new Date());
    }

    public static Date startOfMonth(Date t) {
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        clearTime(c);
        // Setting DATE to 1 after clearing the time gives midnight on the first of the month.
        c.set(Calendar.DATE, 1);
        return c.getTime();
    }

    public static Date startOfToday() {
        return startOfDay(new Date());
    }

    public static Float parseFloatSafe(String number) {
        try {
            // Commas are removed as thousands separators, so "1,234.5" parses as 1234.5. Null or
            // text that cannot be parsed yields 0f.
            number = number.replace(",", "");
            return Float.parseFloat(number);
        } catch (Exception ignored) {}
        return 0f;
    }

    public static Integer parseIntSafe(String number) {
        try {
            // Unlike parseFloatSafe, a failure here returns null rather than zero.
            return Integer.parseInt(number);
        } catch (Exception ignored) {}
        return null;
    }

    public static float cmToInches(float value) {
        return value / 2.54f;
    }

    public static float inchesToCm(float value) {
        return value * 2.54f;
    }
}
