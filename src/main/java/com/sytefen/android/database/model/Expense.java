/*
 * User-linked purchase record with a date stored as epoch milliseconds, a nullable price and a
 * reference to a ProductToolItem.
 */
package com.sytefen.android.database.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "expenses")
public class Expense extends BaseLinkedEntity {

    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date date;
    @DatabaseField
    private Float price;
    /**
     * Stored as the item's id; foreignAutoRefresh makes ORMLite load the full item whenever an
     * expense is read. The version 5 migration deletes expenses whose item cannot be found.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ProductToolItem toolItem;

    public Expense() {
    }

    public Date getDate() {
        return date;
    }

    public Float getPrice() {
        return price;
    }

    public ProductToolItem getToolItem() {
        return toolItem;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public void setToolItem(ProductToolItem toolItem) {
        this.toolItem = toolItem;
    }

    public Expense(Integer userId) {
        super(userId);
    }
}
