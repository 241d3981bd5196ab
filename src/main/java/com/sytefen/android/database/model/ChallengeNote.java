/*
 * A dated text note kept in the challenge_notes table and linked to one challenge through
 * setChallenge; only the date and the text can be read back.
 */
package com.sytefen.android.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Only the challenge id is stored, in the challenge_id column.
 */
@DatabaseTable(tableName = "challenge_notes")
public class ChallengeNote extends BaseEntity {

    @DatabaseField(foreign = true)
    private Challenge challenge;
    /**
     * DATE_LONG stores the date as epoch milliseconds in a numeric column.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date date;
    @DatabaseField
    private String text;

    public Date getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setText(String text) {
        this.text = text;
    }
}
