/*
 * User-linked challenge with start and end dates stored as epoch milliseconds, plus text fields
 * and active and notify flags. The progress methods count whole days inclusively from startDate,
 * using the device clock for the current day, and need both dates set.
 */
package com.sytefen.android.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@DatabaseTable(tableName = "challenges")
public class Challenge extends BaseLinkedEntity {

    @DatabaseField
    private boolean active;
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date endDate;
    @DatabaseField
    private String expectation;
    @DatabaseField
    private boolean notify = false;
    @DatabaseField
    private String rules;
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date startDate;
    @DatabaseField
    private String status;
    @DatabaseField
    private String title;

    public Challenge() {
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getExpectation() {
        return expectation;
    }

    /**
     * Days remaining as max minus value, which goes negative once the current day passes endDate;
     * for example max 10 and value 12 give -2.
     */
    public long getProgressLeft() {
        return getProgressMax() - getProgressValue();
    }

    /**
     * Whole days from start to end, truncated, plus one so both end days count: an end 9 days and
     * 23 hours after the start gives 9 + 1 = 10.
     */
    public long getProgressMax() {
        return TimeUnit.DAYS.convert(endDate.getTime() - startDate.getTime(), TimeUnit.MILLISECONDS) + 1;
    }

    /**
     * Formats value over max, for example 3/10.
     */
    public String getProgressString() {
        return String.format("%d/%d", getProgressValue(), getProgressMax());
    }

    /**
     * Day number of the current time within the challenge, 1 on the start day. Before the start, a
     * gap under one day truncates to 0 and still gives 1, while a start exactly two days ahead
     * gives -2 + 1 = -1.
     */
    public long getProgressValue() {
        return TimeUnit.DAYS.convert(new Date().getTime() - startDate.getTime(), TimeUnit.MILLISECONDS) + 1;
    }

    public String getRules() {
        return rules;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setExpectation(String expectation) {
        this.expectation = expectation;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Challenge(Integer userId) {
        super(userId);
    }
}
