package com.sytefen.android.database.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Base of every model. The id is generated on insert, so null means the row is not stored yet.
 */
public class BaseEntity implements Serializable {

    @DatabaseField(generatedId = true)
    private Integer id;

    public Integer getId() {
        return id;
    }
}
