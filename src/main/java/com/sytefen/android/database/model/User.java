/*
 * Persisted user profile with a name, an image path, an optional body height, a chop date and
 * integer codes for hair and scalp attributes. It extends BaseEntity rather than BaseLinkedEntity
 * and has only the implicit no-arg constructor.
 */
package com.sytefen.android.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "users")
public class User extends BaseEntity {

    /**
     * The body height assumed where none is stored; bodyHeight itself may be null.
     */
    public static final float AVG_BODY_HEIGHT = 165.0f;

    @DatabaseField
    private Float bodyHeight;
    /**
     * No dataType is given, so ORMLite's default Date mapping applies here, unlike the DATE_LONG
     * fields on the other entities.
     */
    @DatabaseField
    private Date chopDate;
    /**
     * The four hair codes and scalpConduction all start at -1 on a new user, and that -1 is what
     * gets stored until a setter changes it.
     */
    @DatabaseField
    private int hairColor = -1;
    @DatabaseField
    private int hairPorosity = -1;
    @DatabaseField
    private int hairStatus = -1;
    @DatabaseField
    private int hairTexture = -1;
    @DatabaseField
    private String imagePath;
    @DatabaseField
    private String name;
    @DatabaseField
    private int scalpConduction = -1;

    public Float getBodyHeight() {
        return bodyHeight;
    }

    public Date getChopDate() {
        return chopDate;
    }

    public int getHairColor() {
        return hairColor;
    }

    public int getHairPorosity() {
        return hairPorosity;
    }

    public int getHairStatus() {
        return hairStatus;
    }

    public int getHairTexture() {
        return hairTexture;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getName() {
        return name;
    }

    public int getScalpConduction() {
        return scalpConduction;
    }

    public void setBodyHeight(Float bodyHeight) {
        this.bodyHeight = bodyHeight;
    }

    public void setChopDate(Date chopDate) {
        this.chopDate = chopDate;
    }

    public void setHairColor(int hairColor) {
        this.hairColor = hairColor;
    }

    public void setHairPorosity(int hairPorosity) {
        this.hairPorosity = hairPorosity;
    }

    public void setHairStatus(int hairStatus) {
        this.hairStatus = hairStatus;
    }

    public void setHairTexture(int hairTexture) {
        this.hairTexture = hairTexture;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScalpConduction(int scalpConduction) {
        this.scalpConduction = scalpConduction;
    }
}
