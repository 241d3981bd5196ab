/*
 * Wraps the default SharedPreferences as a process-wide singleton for the privacy agreement,
 * purchased SKUs, currency and measure indexes, and the user id. Every write uses commit(), which
 * saves synchronously. Currency and measure are stored as indexes into string arrays, and the
 * getters map them back to text. setMeasure converts the user's body height and latest two length
 * records when the index changes, then saves the new index.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.FormatUtils;
import app.data.UserSession;

import com.sytefen.android.R;
import com.sytefen.android.database.DatabaseUtil;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Length;
import com.sytefen.android.database.model.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("CommitPrefEdits")
public class AppPreferences {

    private static final String KEY_PRIVACY_POLICY_AGREEMENT = "com.sytefen.android.KEY_PRIVACY_POLICY_AGREEMENT";
    private static final String KEY_SKU_PURCHASES = "com.sytefen.android.KEY_SKU_PURCHASES";
    private static final String KEY_CURRENCY = "com.sytefen.android.KEY_CURRENCY";
    private static final String KEY_MEASURE = "com.sytefen.android.KEY_MEASURE";
    private static final String KEY_USER_ID = "com.sytefen.android.KEY_USER_ID";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    public static volatile AppPreferences instance;

    public final Context context;
    public final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public static AppPreferences getInstance(Context context) {
        // One volatile read on the fast path; the second check inside the lock stops two threads
        // from each creating an instance.
        AppPreferences i = instance;
        if (i == null) {
            synchronized (AppPreferences.class) {
                i = instance;
                if (i == null) {
                    // Holds the application context so the singleton does not keep an Activity
                    // alive.
                    instance = i = new AppPreferences(context.getApplicationContext());
                }
            }
        }
        return i;
    }

    public void acceptPrivacyPolicy() {
        prefs.edit().putBoolean(KEY_PRIVACY_POLICY_AGREEMENT, true).commit();
    }


    public void addPurchase(String sku) {
        // The stored set must not be modified in place, so a copy is edited
        Set<String> skus = new HashSet<>(prefs.getStringSet(KEY_SKU_PURCHASES, new HashSet<>()));
        if (!skus.contains(sku)) {
            skus.add(sku);
        }
        // Committed even when the SKU was already present.
        prefs.edit().putStringSet(KEY_SKU_PURCHASES, skus).commit();
    }

    public String getCurrency() {
        // Defaults to index 0, the first array entry; a stored 1 returns the second entry of
        // common_list_currency.
        int currency = prefs.getInt(KEY_CURRENCY, 0);
        return context.getResources().getStringArray(R.array.common_list_currency)[currency];
    }

    public String getMeasure() {
        int measure = prefs.getInt(KEY_MEASURE, 0);
        return context.getResources().getStringArray(R.array.common_list_measure)[measure];
    }

    public Set<String> getPurchases() {
        // Returns the set held by SharedPreferences, so callers must not edit it.
        return prefs.getStringSet(KEY_SKU_PURCHASES, new HashSet<>());
    }

    public int getUserId() {
        // 0 when nothing is stored, including after clearUserId.
        return prefs.getInt(KEY_USER_ID, 0);
    }

    public boolean isPrivacyPolicyAccepted() {
        return prefs.getBoolean(KEY_PRIVACY_POLICY_AGREEMENT, false);
    }

    /**
     * Converts the user's body height and the last two length records to the given measure
     * @param newMeasure new measure index, 0 or 1
     */
    public final void convertMeasurements(int newMeasure) {
        // The id comes from UserSession, not from KEY_USER_ID.
        int userId = UserSession.getInstance(context).getUserId();

        List<Length> lengths = new ArrayList<>();
        try {
            // getLast is given a limit of 2, so at most two length records are converted.
            lengths = DatabaseUtil.getLast(HelperFactory.getDbHelper().getLengthDao(), userId, 2L);
            User user = HelperFactory.getDbHelper().getUserDao().queryForId(userId);
            // Height is converted only when set: 0 converts inches to cm, 1 converts cm to inches,
            // and other values save it unchanged.
            if (user.getBodyHeight() != null) {
                if (newMeasure == 0) {
                    user.setBodyHeight(FormatUtils.inchesToCm(user.getBodyHeight()));
                } else if (newMeasure == 1) {
                    user.setBodyHeight(FormatUtils.cmToInches(user.getBodyHeight()));
                }
                HelperFactory.getDbHelper().getUserDao().createOrUpdate(user);
                // Refreshes the session's cached user so it matches the converted height.
                UserSession.getInstance(context).setUser(user);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // lengths stays empty when no records exist or the query failed.
        if (lengths.size() < 1) {
            return;
        }

        for (Length length : lengths) {
            if (newMeasure == 0) {
                length.setValueBack(FormatUtils.inchesToCm(length.getValueBack()));
                length.setValueFront(FormatUtils.inchesToCm(length.getValueFront()));
                length.setValueLeft(FormatUtils.inchesToCm(length.getValueLeft()));
                length.setValueRight(FormatUtils.inchesToCm(length.getValueRight()));
            } else if (newMeasure == 1) {
                length.setValueBack(FormatUtils.cmToInches(length.getValueBack()));
                length.setValueFront(FormatUtils.cmToInches(length.getValueFront()));
                length.setValueLeft(FormatUtils.cmToInches(length.getValueLeft()));
                length.setValueRight(FormatUtils.cmToInches(length.getValueRight()));
            }
            // Each record is saved separately; a failure is printed and the rest are still saved.
            try {
                HelperFactory.getDbHelper().getLengthDao().createOrUpdate(length);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    public void clearUserId() {
        prefs.edit().remove(KEY_USER_ID).commit();
    }

    public void setCurrency(int currency) {
        prefs.edit().putInt(KEY_CURRENCY, currency).commit();
    }

    public void setMeasure(int measure) {
        // An unchanged index returns early so values are not converted twice: with 0 stored,
        // setMeasure(0) does nothing, while setMeasure(1) converts cm to inches and then stores 1.
        int oldMeasure = prefs.getInt(KEY_MEASURE, 0);
        if (oldMeasure == measure) {
            return;
        }
        convertMeasurements(measure);
        prefs.edit().putInt(KEY_MEASURE, measure).commit();
    }

    public void setUserId(Integer userId) {
        // putInt takes an int, so a null userId throws NullPointerException on unboxing.
        prefs.edit().putInt(KEY_USER_ID, userId).commit();
    }


}
