/*
 * A navigation drawer panel that inflates its own layout and shows a header with the current
 * user's name and banner, two menu lists built from string arrays, and a list of users. The host
 * passes in users through setUserData and picks what is visible with setState. When signed in,
 * tapping the header name switches between the menu view and the users view. Clicks go to one
 * NavigationListener. Menu positions form one flat index in which secondary items follow primary
 * ones, and getSelectedItem and setSelectedItem use the same numbering.
 */
package com.sytefen.android.view.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FormatUtils;
import app.data.PhotoPicker;
import app.base.core.view.adapter.MenuAdapter;

import com.sytefen.android.R;
import com.sytefen.android.database.model.User;

import java.util.ArrayList;
import java.util.List;

public class CustomNavigationView extends ConstraintLayout {

    public View headerContainer;
    public TextView usernameView;
    public ImageView headerImage;
    public ImageButton editButton;

    public RecyclerView primaryList;
    public RecyclerView secondaryList;
    public RecyclerView usersList;

    public View divider;
    public View createUserButton;
    public View logoutButton;

    public MenuAdapter primaryAdapter;
    public MenuAdapter secondaryAdapter;
    public MenuAdapter usersAdapter;

    /**
     * Starts empty so the users list built in the constructor has no items until setUserData
     * supplies some.
     */
    public List<User> users = new ArrayList<>();
    /**
     * Null means nobody is signed in: the header shows the welcome text and the default banner,
     * and no user row is highlighted.
     */
    public User currentUser;

    public NavigationListener navigationListener;

    public CustomNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout must be inflated before the findViewById lookups below, or they would find no
        // views.
        inflate(context, R.layout.nav_menu_view, this);
        setClickable(true);

        headerContainer = findViewById(R.id.nav_header_container);
        usernameView = findViewById(R.id.nav_header_username);
        headerImage = findViewById(R.id.nav_header_image);
        editButton = findViewById(R.id.nav_header_edit);

        primaryList = findViewById(R.id.nav_list_primary);
        secondaryList = findViewById(R.id.nav_list_secondary);
        usersList = findViewById(R.id.nav_list_users);

        divider = findViewById(R.id.nav_lists_divider);
        createUserButton = findViewById(R.id.nav_create_user_btn);
        logoutButton = findViewById(R.id.nav_logout_btn);

        primaryAdapter = new MenuAdapter();
        secondaryAdapter = new MenuAdapter();
        usersAdapter = new MenuAdapter();

        // The header's top padding grows by the status bar height; for example, a 16px margin and
        // a 24px status bar give 40px at the top and 16px on the other sides.
        if (FormatUtils.isLollipopOrLater()) {
            int padding = getResources().getDimensionPixelSize(R.dimen.margin_default);
            headerContainer.setPadding(padding, padding + FormatUtils.getStatusBarHeight(getContext()), padding, padding);
        }

        usernameView.setOnClickListener(this::onHeaderClick);
        editButton.setOnClickListener(this::onEditClick);
        createUserButton.setOnClickListener(this::onCreateUserClick);
        logoutButton.setOnClickListener(this::onLogoutClick);

        // Runs last so the adapters and the users field already exist when the lists are filled.
        setupPrimaryList();
        setupSecondaryList();
        setupUsersList();
    }

    /**
     * The position indexes users directly, because updateUsersList builds one item per user in the
     * same order.
     */
    private void onUserItemClick(int position) {
        if (navigationListener != null) {
            navigationListener.onUserSelected(users.get(position));
        }
    }

    /**
     * Toggles only between the two signed-in states; in ANON a tap does nothing.
     */
    private void onHeaderClick(View view) {
        if (state.equals(NavigationState.AUTH_MENU)) {
            setState(NavigationState.AUTH_USERS);
        } else if (state.equals(NavigationState.AUTH_USERS)) {
            setState(NavigationState.AUTH_MENU);
        }
    }

    private void onEditClick(View view) {
        if (navigationListener != null) {
            navigationListener.onEdit();
        }
    }

    private void onCreateUserClick(View view) {
        if (navigationListener != null) {
            navigationListener.onCreateUser();
        }
    }

    /**
     * Logout is reported as selecting a null user, not through a separate callback.
     */
    private void onLogoutClick(View view) {
        if (navigationListener != null) {
            navigationListener.onUserSelected(null);
        }
    }

    /**
     * Clearing the secondary selection keeps at most one row highlighted across both menu lists.
     */
    private void onPrimaryItemClick(int position) {
        secondaryAdapter.setSelectedPosition(-1);
        if (navigationListener != null) {
            navigationListener.onItemSelected(position);
        }
    }

    /**
     * Secondary positions are offset by the primary count; with 6 primary items, secondary
     * position 1 is reported as 7.
     */
    private void onSecondaryItemClick(int position) {
        primaryAdapter.setSelectedPosition(-1);
        if (navigationListener != null) {
            navigationListener.onItemSelected(primaryAdapter.getItemCount() + position);
        }
    }

    /**
     * The list reference is stored as given. The users list is rebuilt before the header so the
     * highlight and the header both reflect the new current user.
     */
    public void setUserData(User user, List<User> users) {
        currentUser = user;
        this.users = users;

        updateUsersList();
        updateHeader();
    }

    public final void updateHeader() {
        if (currentUser == null) {
            usernameView.setText(R.string.nav_welcome);
            headerImage.setImageDrawable(getResources().getDrawable(R.drawable.banner_hello));
        } else {
            usernameView.setText(currentUser.getName());
            String imagePath = currentUser.getImagePath();
            // An empty or missing path falls back to the default banner.
            if (TextUtils.isEmpty(imagePath)) {
                headerImage.setImageDrawable(getResources().getDrawable(R.drawable.banner_hello));
            } else {
                PhotoPicker.loadImage(headerImage, imagePath, R.drawable.banner_hello);
            }
        }
    }

    /**
     * The current user's row is found by id; with no current user or no match the selection stays
     * -1. If ids repeat, the last match wins.
     */
    public final void updateUsersList() {
        int selected = -1;
        List<MenuAdapter.Item> items = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            if (currentUser != null && user.getId().equals(currentUser.getId())) {
                selected = i;
            }
            items.add(new MenuAdapter.Item(user.getName(), true));
        }

        usersAdapter.setItems(items);
        usersAdapter.setSelectedPosition(selected);
    }

    /**
     * Does nothing while the secondary list has 3 or fewer items; otherwise it drops the last one
     * and redraws the list.
     */
    public void removeLastSecondaryItem() {
        if (secondaryAdapter.getItemCount() < 4) {
            return;
        }
        secondaryAdapter.removeItemAt(secondaryAdapter.getItemCount() - 1);
        secondaryAdapter.notifyDataSetChanged();
    }

    /**
     * A primary selection takes precedence. With 6 primary items and secondary position 2
     * selected, the result is 8; with nothing selected it is -1.
     */
    public int getSelectedItem() {
        if (primaryAdapter.getSelectedPosition() > -1) {
            return primaryAdapter.getSelectedPosition();
        } else if (secondaryAdapter.getSelectedPosition() > -1) {
            return primaryAdapter.getItemCount() + secondaryAdapter.getSelectedPosition();
        }
        return -1;
    }

    public void setOnNavigationItemClickListener(NavigationListener listener) {
        this.navigationListener = listener;
    }

    // Indices past the primary list address the secondary list, as in getSelectedItem().
    public void setSelectedItem(int selected) {
        // A value at or past the combined item count matches neither branch, so both selections
        // stay as they were.
        if (selected < primaryAdapter.getItemCount()) {
            primaryAdapter.setSelectedPosition(selected);
            secondaryAdapter.setSelectedPosition(-1);
        } else if (selected < primaryAdapter.getItemCount() + secondaryAdapter.getItemCount()) {
            primaryAdapter.setSelectedPosition(-1);
            secondaryAdapter.setSelectedPosition(selected - primaryAdapter.getItemCount());
        }
    }

    /**
     * Null until the first setState call.
     */
    public NavigationState state;

    public void setState(NavigationState state) {
        // Repeating the current state returns early, so neither the visibility nor the header is
        // applied again.
        if (state.equals(this.state)) {
            return;
        }

        this.state = state;

        if (NavigationState.ANON.equals(state)) {
            primaryList.setVisibility(GONE);
            secondaryList.setVisibility(GONE);
            usersList.setVisibility(VISIBLE);
            createUserButton.setVisibility(VISIBLE);
            editButton.setVisibility(GONE);
            usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            logoutButton.setVisibility(GONE);
            // In the two users views the divider appears only when there are users to separate; in
            // AUTH_MENU it is always shown.
            divider.setVisibility(users.isEmpty() ? GONE : VISIBLE);

        } else if (NavigationState.AUTH_USERS.equals(state)) {
            primaryList.setVisibility(GONE);
            secondaryList.setVisibility(GONE);
            usersList.setVisibility(VISIBLE);
            createUserButton.setVisibility(VISIBLE);
            editButton.setVisibility(VISIBLE);
            // The arrow beside the name points up in the users view and down in the menu view,
            // matching the toggle done in onHeaderClick.
            usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_white, 0);
            logoutButton.setVisibility(VISIBLE);
            divider.setVisibility(users.isEmpty() ? GONE : VISIBLE);

        } else if (NavigationState.AUTH_MENU.equals(state)) {
            primaryList.setVisibility(VISIBLE);
            secondaryList.setVisibility(VISIBLE);
            usersList.setVisibility(GONE);
            createUserButton.setVisibility(GONE);
            editButton.setVisibility(VISIBLE);
            usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_white, 0);
            logoutButton.setVisibility(GONE);
            divider.setVisibility(VISIBLE);
        }

        // The header is refreshed on every real state change, after the visibility is set.
        updateHeader();
    }

    public final void setupPrimaryList() {
        List<MenuAdapter.Item> items = new ArrayList<>();

        for (String title : getResources().getStringArray(R.array.nav_menu_primary)) {
            // Entries whose title starts with a tab get a false flag, and the tab stays in the
            // title. All secondary items get false and all user items get true.
            items.add(new MenuAdapter.Item(title, !title.startsWith("\t")));
        }

        primaryAdapter.setItems(items);
        primaryAdapter.setOnItemClickListener(this::onPrimaryItemClick);

        setupList(primaryList, primaryAdapter);
    }

    /**
     * Each list is measured to its items and has nested scrolling turned off, so the lists can sit
     * stacked in one layout. The LinearLayoutManager is an anonymous subclass only so auto-measure
     * can be switched on when it is created.
     */
    public final void setupList(RecyclerView list, MenuAdapter adapter) {
        list.setAdapter(adapter);
        list.setHasFixedSize(false);
        list.setNestedScrollingEnabled(false);
        list.setLayoutManager(new LinearLayoutManager(getContext()) {{ setAutoMeasureEnabled(true);  }});
    }

    public final void setupSecondaryList() {
        List<MenuAdapter.Item> items = new ArrayList<>();

        for (String title : getResources().getStringArray(R.array.nav_menu_secondary)) {
            items.add(new MenuAdapter.Item(title, false));
        }

        secondaryAdapter.setItems(items);
        secondaryAdapter.setOnItemClickListener(this::onSecondaryItemClick);

        setupList(secondaryList, secondaryAdapter);
    }

    public final void setupUsersList() {
        // Fills the adapter from the current fields; in the constructor this gives an empty list
        // with nothing selected.
        updateUsersList();

        usersAdapter.setOnItemClickListener(this::onUserItemClick);

        setupList(usersList, usersAdapter);
    }

    /**
     * onItemSelected receives the flat index described for getSelectedItem, and onUserSelected
     * receives null for logout.
     */
    public interface NavigationListener {

        void onItemSelected(int position);

        void onEdit();

        void onUserSelected(User user);

        void onCreateUser();
    }

    /**
     * ANON shows only the users list and the create button, AUTH_USERS adds edit and logout to
     * that, and AUTH_MENU shows the two menu lists with edit.
     */
    public enum NavigationState {
        ANON, AUTH_MENU, AUTH_USERS
    }

}
