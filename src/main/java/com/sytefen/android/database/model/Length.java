/*
 * User-linked measurement taken on a date, holding four float values labelled front, back, left
 * and right, each starting at 0.
 */
package com.sytefen.android.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "lengths")
public class Length extends BaseLinkedEntity {

    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date date;
    @DatabaseField
    private float valueBack = 0.0f;
    @DatabaseField
    private float valueFront = 0.0f;
    @DatabaseField
    private float valueLeft = 0.0f;
    @DatabaseField
    private float valueRight = 0.0f;

    public Length() {
    }

    public Date getDate() {
        return date;
    }

    /**
     * Largest of the four values, boxed as Float: front 10, back 12, left 8 and right 9 give 12.
     * With none set the result is 0, and a NaN in any value makes the result NaN, since Math.max
     * passes NaN through.
     */
    public Float getMaxLength() {
        return Math.max(Math.max(valueFront, valueBack), Math.max(valueLeft, valueRight));
    }

    public float getValueBack() {
        return valueBack;
    }

    public float getValueFront() {
        return valueFront;
    }

    public float getValueLeft() {
        return valueLeft;
    }

    public float getValueRight() {
        return valueRight;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setValueBack(float valueBack) {
        this.valueBack = valueBack;
    }

    public void setValueFront(float valueFront) {
        this.valueFront = valueFront;
    }

    public void setValueLeft(float valueLeft) {
        this.valueLeft = valueLeft;
    }

    public void setValueRight(float valueRight) {
        this.valueRight = valueRight;
    }

    public Length(Integer userId) {
        super(userId);
    }
}
