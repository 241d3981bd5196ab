/*
 * User-linked routine with a title, a frequency value and period, a notify flag and an ordered
 * list of steps.
 */
package com.sytefen.android.database.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "regimens")
public class Regimen extends BaseLinkedEntity {

    @DatabaseField
    private Integer frequencyValue;
    @DatabaseField
    private int frequencyPeriod = -1;
    /**
     * Filled by ORMLite from regimen_steps rows whose regimen field points at this row; eager
     * loading reads them together with the regimen, sorted by each step's number ascending, so
     * step order follows number alone.
     */
    @ForeignCollectionField(eager = true, orderColumnName = "number", orderAscending = true)
    private ForeignCollection<RegimenStep> steps;
    @DatabaseField
    private String title;
    /**
     * Defaults to false; rows migrated from version 4 get the column's DEFAULT 0, which also reads
     * as false.
     */
    @DatabaseField
    private boolean notify = false;

    public Regimen() {
    }

    public int getFrequencyPeriod() {
        return frequencyPeriod;
    }

    public Integer getFrequencyValue() {
        return frequencyValue;
    }

    public ForeignCollection<RegimenStep> getSteps() {
        return steps;
    }

    public String getTitle() {
        return title;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setFrequencyPeriod(int frequencyPeriod) {
        this.frequencyPeriod = frequencyPeriod;
    }

    public void setFrequencyValue(Integer frequencyValue) {
        this.frequencyValue = frequencyValue;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setSteps(ForeignCollection<RegimenStep> steps) {
        this.steps = steps;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Regimen(Integer userId) {
        super(userId);
    }
}
