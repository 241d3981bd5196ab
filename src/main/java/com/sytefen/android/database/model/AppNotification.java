/*
 * Persisted notification setting linked to a user, with a type code, a referenced entity id and a
 * day; it has no @DatabaseTable annotation, so ORMLite derives its table name from the class.
 */
package com.sytefen.android.database.model;

import com.j256.ormlite.field.DatabaseField;

public class AppNotification extends BaseLinkedEntity {

    /**
     * Values for notificationType; the field itself is an Integer and nothing here limits it to
     * these two.
     */
    public static final int TYPE_REGIMEN_MONTH = 1;
    public static final int TYPE_REGIMEN_WEEK = 0;

    /**
     * Starts at -1 for objects built with the no-arg constructor; the four-argument constructor
     * replaces it with its argument, null included.
     */
    @DatabaseField
    private Integer day = -1;
    @DatabaseField
    private Integer entityId;
    @DatabaseField
    private Integer notificationType;

    public AppNotification() {
    }

    public Integer getDay() {
        return day;
    }

    public Integer getEntityId() {
        return entityId;
    }

    public Integer getNotificationType() {
        return notificationType;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }

    public void setNotificationType(Integer notificationType) {
        this.notificationType = notificationType;
    }

    public AppNotification(Integer userId, Integer notificationType, Integer entityId, Integer day) {
        super(userId);
        this.notificationType = notificationType;
        this.entityId = entityId;
        this.day = day;
    }
}
