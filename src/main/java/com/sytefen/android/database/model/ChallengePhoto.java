/*
 * A titled, dated picture of one challenge, kept in the challenge_photos table as an image file
 * path rather than image data. The challenge is set here but not read back.
 */
package com.sytefen.android.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Only the challenge id is stored, in the challenge_id column.
 */
@DatabaseTable(tableName = "challenge_photos")
public class ChallengePhoto extends BaseEntity {

    @DatabaseField(foreign = true)
    private Challenge challenge;
    /**
     * DATE_LONG stores the date as epoch milliseconds, so rows sort by date numerically.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date date;
    @DatabaseField
    private String imagePath;
    @DatabaseField
    private String title;

    public String getImagePath() {
        return imagePath;
    }

    public String getTitle() {
        return title;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
