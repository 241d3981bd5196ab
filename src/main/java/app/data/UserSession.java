/*
 * Holds the logged-in user as a process-wide singleton, loaded once from the database by the user
 * id stored in preferences. getInstance creates it lazily with double-checked locking on the
 * volatile field, and passes it the application context rather than the caller's. setUser updates
 * both the cached user and the stored id, and clears the stored id when given null.
 */
package app.data;

import android.content.Context;

import app.prefs.AppPreferences;

import com.sytefen.android.database.HelperFactory;
import com.sytefen.android.database.model.User;

import java.sql.SQLException;

public class UserSession {
    public Context context;

    public static volatile UserSession instance;

    public User user;

    public UserSession(Context context) {
        this.context = context;

        AppPreferences preferences = AppPreferences.getInstance(context);
        int userId = preferences.getUserId();
        try {
            // If no user has that id, or the query throws, user stays null and getUserId returns
            // null.
            user = HelperFactory.getDbHelper().getUserDao().queryForId(userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static UserSession getInstance(Context context) {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public User getUser() {
        return user;
    }

    public Integer getUserId() {
        return user == null ? null : user.getId();
    }

    public void setUser(User user) {
        this.user = user;

        if (this.user == null) {
            AppPreferences.getInstance(context).clearUserId();
        } else {
            AppPreferences.getInstance(context).setUserId(user.getId());
        }
    }
}
