/*
 * Runs the app's main screen. The drawer reports taps as section numbers, and showSection turns
 * each number into a fragment in the content frame or, for the privacy, no-ads and locked expenses
 * entries, into a dialog. Purchases are kept as SKU strings in AppPreferences: the buy dialogs
 * start the billing flow, and onSkusPurchased records the result, trims the drawer and reshows the
 * section. Users come from the database and the session, and the drawer is refreshed from them
 * after login, logout or a profile edit. Challenge photo paths go from PhotoPicker to whatever
 * PathCallback a fragment has set.
 */
package com.sytefen.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.activity.BaseActivity;
import app.activity.BaseEntityActivity;
import app.dashboard.AlbumsFragment;
import app.dashboard.ArchivedChallengesFragment;
import app.dashboard.ChallengeFragment;
import app.dashboard.ExpensesFragment;
import app.dashboard.LengthFragment;
import app.dashboard.OverviewFragment;
import app.dashboard.RegimenFragment;
import app.dashboard.SettingsFragment;
import app.dashboard.ToolsFragment;
import app.data.BackupUtils;
import app.data.BillingManager;
import app.data.DialogHelper;
import app.data.PhotoPicker;
import app.data.UserSession;
import app.prefs.AppPreferences;
import app.ui.dialog.PrivacyPolicyDialog;

import com.sytefen.android.R;
import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.User;
import com.sytefen.android.view.navigation.CustomNavigationView;

import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the dashboard sections in a content frame beside the navigation drawer. Section numbers
 * follow the drawer: primary items first, then secondary ones.
 */
public class MainActivity extends BaseActivity implements CustomNavigationView.NavigationListener,
        BillingManager.BillingListener, PhotoPicker.PhotoCallback, PhotoPicker.GalleryCallback {

    public DrawerLayout drawerLayout;
    public CustomNavigationView navigationView;
    public ActionBarDrawerToggle drawerToggle;
    public BillingManager billingManager;
    public PhotoPicker photoPicker;
    /**
     * Set by a fragment that wants the next picked photo path; while it is null, picked photos are
     * dropped.
     */
    public PathCallback pathCallback;
    /**
     * The section last put in the content frame; dialog sections leave it unchanged.
     */
    public int currentSection = 0;

    public interface PathCallback {
        void onPathSelected(String path);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setOnNavigationItemClickListener(this);

        photoPicker = new PhotoPicker(this, "challenges", this, this);
        billingManager = new BillingManager(this, this);

        // Removes the drawer's last secondary entry for users who already own the no-ads purchase,
        // before the first section is shown.
        if (isAdsRemoved()) {
            navigationView.removeLastSecondaryItem();
        }
        loadUsers();
        showSection(0);
    }

    public void loadUsers() {
        List<User> users = new ArrayList<>();
        try {
            // On a database error users stays an empty list, so the drawer always gets a list,
            // never null.
            users = HelperFactory.getDbHelper().getUserDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        User user = UserSession.getInstance(this).getUser();
        navigationView.setUserData(user, users);
        // The drawer shows the signed-in menu only while the session has a user.
        navigationView.setState(user == null ? CustomNavigationView.NavigationState.ANON : CustomNavigationView.NavigationState.AUTH_MENU);
    }

    /**
     * A null toolbar, handed over when a section's view goes, detaches the action bar and the toggle.
     */
    public void setupDrawer(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // The old toggle is removed before a new one is made, so the drawer never holds two
        // toggles at once.
        if (drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
            drawerToggle = null;
        }
        if (toolbar != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.main_drawer_open, R.string.main_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            // Matches the toolbar icon to whether the drawer is open right now.
            drawerToggle.syncState();
        }
    }

    public void openSection(int section) {
        showSection(section);
    }

    /**
     * Sections 9 and 10, and expenses until they are bought, open dialogs and keep the shown
     * section marked. Without a user only the overview shows.
     */
    public void showSection(int section) {
        if (UserSession.getInstance(this).getUser() == null) {
            // Without a user, any request, even a dialog section, becomes the overview.
            section = 0;
        }
        if (section == 9) {
            new PrivacyPolicyDialog(this, null).show();
        } else if (section == 10) {
            DialogHelper.showBuyDialog(getSupportFragmentManager(), "com.sytefen.android.noads", this::onPurchaseCompleted);
        } else if (section == 6 && !isExpensesUnlocked()) {
            DialogHelper.showBuyDialog(getSupportFragmentManager(), "com.sytefen.android.expenses", this::onPurchaseCompleted);
        } else {
            currentSection = section;
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createFragment(section)).commit();
        }
        // Runs in every branch, so after a dialog the drawer goes back to marking the section
        // still on screen; tapping 10 while 4 is shown leaves 4 marked.
        navigationView.setSelectedItem(currentSection);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public final Fragment createFragment(int section) {
        switch (section) {
            case 1:
                return new LengthFragment();
            case 2:
                return new ChallengeFragment();
            case 3:
                return new ArchivedChallengesFragment();
            case 4:
                return new ToolsFragment();
            case 5:
                return new RegimenFragment();
            case 6:
                return new ExpensesFragment();
            case 7:
                return new AlbumsFragment();
            case 8:
                return new SettingsFragment();
            // 0 and any number without a case give the overview; 9 and 10 never reach here from
            // showSection.
            default:
                return new OverviewFragment();
        }
    }

    public void setChallengesVisible() {
        // Marks section 2 without a fragment transaction; a later onSkusPurchased then reshows
        // section 2.
        currentSection = 2;
        navigationView.setSelectedItem(2);
    }

    public void setPathCallback(PathCallback pathCallback) {
        this.pathCallback = pathCallback;
    }

    /**
     * Lets the user pick a challenge photo; its path goes to the path callback.
     */
    public void pickChallengePhoto() {
        photoPicker.showSourceDialog();
    }

    @Override
    public void onPhotoPicked(Uri uri) {
        if (pathCallback != null) {
            pathCallback.onPathSelected(BaseEntityActivity.getPathFromUri(this, uri));
        }
    }

    /**
     * PhotoPicker hands the same uri to both callbacks; onPhotoPicked alone passes it on.
     */
    @Override
    public void onGalleryPicked(Uri uri) {
    }

    public boolean isChartsUnlocked() {
        // Each check reads the stored purchases anew, so a SKU added in onSkusPurchased counts at
        // once.
        return AppPreferences.getInstance(this).getPurchases().contains("com.sytefen.android.charts");
    }

    public boolean isExpensesUnlocked() {
        return AppPreferences.getInstance(this).getPurchases().contains("com.sytefen.android.expenses");
    }

    public boolean isAdsRemoved() {
        return AppPreferences.getInstance(this).getPurchases().contains("com.sytefen.android.noads");
    }

    public void onPurchaseCompleted(String sku) {
        // The buy dialogs call this with their SKU to start the in-app purchase flow.
        billingManager.launchInAppPurchase(this, sku);
    }

    @Override
    public void onSkusPurchased(String... skus) {
        for (String sku : skus) {
            AppPreferences.getInstance(this).addPurchase(sku);
        }
        if (isAdsRemoved()) {
            navigationView.removeLastSecondaryItem();
        }
        // Reshows the section that was on screen. A locked section bought from its dialog is not
        // opened here, since the dialog left currentSection unchanged.
        showSection(currentSection);
    }

    @Override
    public void showMessage(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemSelected(int position) {
        showSection(position);
    }

    @Override
    public void onEdit() {
        startActivityForResult(EditProfileActivity.createEditIntent(this, UserSession.getInstance(this).getUserId()), 100);
    }

    /**
     * A null user logs out.
     */
    @Override
    public void onUserSelected(User user) {
        UserSession.getInstance(this).setUser(user);
        loadUsers();
        // After a switch or a logout the overview is shown, which is also all an anonymous session
        // can reach.
        showSection(0);
    }

    @Override
    public void onCreateUser() {
        startActivityForResult(EditProfileActivity.createIntent(this), 100);
    }

    /**
     * 100 comes from the profile editor, 778 from the backup document SettingsFragment creates.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PhotoPicker sees every result first, so its own request codes are handled whatever this
        // method does next.
        photoPicker.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadUsers();
            showSection(0);
        } else if (requestCode == 778 && resultCode == RESULT_OK && data != null) {
            try {
                // The backup goes to the document the user chose; a false return and a stream that
                // cannot be opened both show the same failure message.
                if (!BackupUtils.writeBackup(this, getContentResolver().openOutputStream(data.getData()))) {
                    showMessage(getString(R.string.msg_backup_failed));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showMessage(getString(R.string.msg_backup_failed));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        photoPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        // The billing connection is closed before the activity is torn down.
        billingManager.disconnect();
        super.onDestroy();
    }
}
