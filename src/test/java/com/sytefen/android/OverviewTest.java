/*
 * Fills the database through the DAOs for one logged-in user, starts MainActivity and checks each
 * overview tile's value and text, the expenses lock and the ad slot. It then clicks each tile and
 * checks the section number, the drawer's selection and the fragment shown. The static helpers
 * build entities dated a whole number of days from now; a new user with no data gives the empty
 * texts.
 */
package com.sytefen.android;

import android.view.View;

import app.dashboard.ChallengeFragment;
import app.dashboard.ExpensesFragment;
import app.dashboard.LengthFragment;
import app.dashboard.RegimenFragment;
import app.prefs.AppPreferences;

import com.sytefen.android.activity.MainActivity;
import com.sytefen.android.database.DatabaseHelper;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.Challenge;
import com.sytefen.android.database.model.Expense;
import com.sytefen.android.database.model.Length;
import com.sytefen.android.database.model.ProductToolItem;
import com.sytefen.android.database.model.Regimen;
import com.sytefen.android.database.model.User;
import com.sytefen.android.view.TileView;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The overview's tiles, their sections and the ad slot. */
public class OverviewTest extends AppTest {

    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private static final long DAY = 86400000L;

    // Tiles show the latest length, the running challenge, this month's expenses and the last regimen; each opens its section.
    @Test
    public void tilesShowLatestDataAndOpenTheirSections() throws Exception {
        User user = logIn("Anna");
        // The expenses purchase makes the expenses tile show in place of its locked version.
        AppPreferences.getInstance(context).addPurchase("com.sytefen.android.expenses");
        DatabaseHelper db = HelperFactory.getDbHelper();
        db.getLengthDao().create(length(user, -30, 40f));
        db.getLengthDao().create(length(user, 0, 41.5f));
        // Grow runs from two days ago to seven days ahead; Ended finished two days ago and is not
        // the running one.
        db.getChallengeDao().create(challenge(user, "Grow", -2, 7));
        db.getChallengeDao().create(challenge(user, "Ended", -9, -2));
        ProductToolItem oil = new ProductToolItem();
        oil.setUserId(user.getId());
        db.getProductToolDao().create(oil);
        db.getExpenseDao().create(expense(user, oil, 0, 9.5f));
        db.getExpenseDao().create(expense(user, oil, 0, 15f));
        // The expense 40 days back falls in an earlier month whatever today is, so only 9.5 + 15 =
        // 24.5 counts.
        db.getExpenseDao().create(expense(user, oil, -40, 100f));
        Regimen once = new Regimen(user.getId());
        once.setTitle("Mask");
        db.getRegimenDao().create(once);
        Regimen daily = new Regimen(user.getId());
        daily.setTitle("Oil");
        // Frequency 2 with period 0 is shown as twice a day; Mask, created first with no
        // frequency, is not the one the tile shows.
        daily.setFrequencyValue(2);
        daily.setFrequencyPeriod(0);
        db.getRegimenDao().create(daily);

        MainActivity main = startMain();
        // The value is the newer 41.5 cm entry and the text is its 1.50 cm gain over the 40 cm
        // one.
        assertTile(main, R.id.overview_item_length, "41.50 cm", "1.50 cm");
        // Grow spans days −2 to 7, ten days counting both ends; today is its third day and seven
        // days remain.
        assertTile(main, R.id.overview_item_challenge, "3/10", "7 days left");
        assertTile(main, R.id.overview_item_expenses, "24.5 USD", "Spent this month");
        assertTile(main, R.id.overview_item_regimen, "Oil", "2 times a day");
        assertEquals(View.GONE, main.findViewById(R.id.overview_item_expenses_locked).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());

        int[] tiles = {R.id.overview_item_length, R.id.overview_item_challenge, R.id.overview_item_regimen, R.id.overview_item_expenses};
        // The tile at index i must open section sections[i] with fragment screens[i], so the three
        // arrays have to stay in step.
        int[] sections = {1, 2, 5, 6};
        Class<?>[] screens = {LengthFragment.class, ChallengeFragment.class, RegimenFragment.class, ExpensesFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            // Each round returns to section 0 first, because the tiles live on the overview.
            openSection(main, 0);
            main.findViewById(tiles[i]).performClick();
            idle();
            assertEquals(sections[i], main.currentSection);
            assertEquals(sections[i], main.navigationView.getSelectedItem());
            assertTrue(screens[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        }
    }

    // Rule: a new user's tiles show the empty texts, expenses stay locked and the ad slot hidden.
    @Test
    public void emptyTilesLockedExpensesAndHiddenAd() throws Exception {
        logIn("Anna");
        MainActivity main = startMain();
        assertTile(main, R.id.overview_item_length, "0", "No measurements yet");
        assertTile(main, R.id.overview_item_challenge, "0/0", "No active challenge");
        assertTile(main, R.id.overview_item_regimen, "None", "No regimen yet");
        // Without the purchase, the expenses tile is hidden and its locked version is shown.
        assertEquals(View.GONE, main.findViewById(R.id.overview_item_expenses).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.overview_item_expenses_locked).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }

    private static void assertTile(MainActivity main, int id, String value, String text) {
        TileView tile = main.findViewById(id);
        assertEquals(View.VISIBLE, tile.getVisibility());
        assertEquals(value, tile.valueView.getText().toString());
        assertEquals(text, tile.textView.getText().toString());
    }

    /**
     * The int offset is multiplied by the long DAY, so the product is a long and does not overflow
     * for day counts like these.
     */
    private static Date days(int offset) {
        return new Date(System.currentTimeMillis() + offset * DAY);
    }

    private static Length length(User user, int day, float back) {
        Length length = new Length(user.getId());
        length.setDate(days(day));
        length.setValueBack(back);
        // Front is always back minus 10 cm, so only the back value needs choosing.
        length.setValueFront(back - 10);
        return length;
    }

    private static Challenge challenge(User user, String title, int start, int end) {
        Challenge challenge = new Challenge(user.getId());
        challenge.setTitle(title);
        challenge.setStartDate(days(start));
        challenge.setEndDate(days(end));
        return challenge;
    }

    private static Expense expense(User user, ProductToolItem item, int day, float price) {
        Expense expense = new Expense(user.getId());
        expense.setToolItem(item);
        expense.setDate(days(day));
        expense.setPrice(price);
        return expense;
    }
}
