package com.sytefen.android.database.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A row owned by one user, through the user_id column.
 */
public class BaseLinkedEntity extends BaseEntity {

    @DatabaseField(columnName = "user_id")
    private Integer userId;

    public BaseLinkedEntity() {
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public BaseLinkedEntity(Integer userId) {
        this.userId = userId;
    }
}
