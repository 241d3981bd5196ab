/*
 * Query helpers that fetch the newest rows of a user-linked entity, where newest means highest id
 * rather than any date column.
 */
package com.sytefen.android.database;

import com.sytefen.android.database.model.BaseLinkedEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class DatabaseUtil {

    /**
     * Newest single row for the user, or null when the user has none; delegates to the list
     * version with a limit of 1.
     */
    public static <T extends BaseLinkedEntity> T getLast(Dao<T, Integer> dao, Integer userId) throws SQLException {
        List<T> list = getLast(dao, userId, 1L);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Filters on the user_id column, sorts by id descending and caps the result at limit rows, so
     * a limit of 3 returns that user's three highest ids, highest first.
     */
    public static <T extends BaseLinkedEntity> List<T> getLast(Dao<T, Integer> dao, Integer userId, long limit) throws SQLException {
        QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("user_id", userId);
        queryBuilder.orderBy("id", false);
        queryBuilder.limit(limit);
        return dao.query(queryBuilder.prepare());
    }

    /**
     * Sets the limit on the caller's builder to 1, which stays on the builder for later use;
     * filters and ordering are left to the caller. Returns null on an empty result.
     */
    public static <T extends BaseLinkedEntity> T getLast(Dao<T, Integer> dao, QueryBuilder<T, Integer> queryBuilder) throws SQLException {
        queryBuilder.limit(1L);
        List<T> list = dao.query(queryBuilder.prepare());
        return list.isEmpty() ? null : list.get(0);
    }
}
