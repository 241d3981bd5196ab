/*
 * One numbered step of a Regimen, optionally tied to a ProductToolItem; it extends BaseEntity
 * rather than BaseLinkedEntity, so the DatabaseUtil helpers, whose type bound needs a linked
 * entity, cannot take its DAO.
 */
package com.sytefen.android.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "regimen_steps")
public class RegimenStep extends BaseEntity {

    @DatabaseField
    private Integer number;
    /**
     * Auto-refreshed, so the full item is loaded with the step; the regimen field below is not, so
     * a step that was read carries a regimen with only its id filled.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ProductToolItem productTool;
    @DatabaseField(foreign = true)
    private Regimen regimen;
    @DatabaseField
    private String title;

    public Integer getNumber() {
        return number;
    }

    public ProductToolItem getProductTool() {
        return productTool;
    }

    public Regimen getRegimen() {
        return regimen;
    }

    public String getTitle() {
        return title;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setProductTool(ProductToolItem productTool) {
        this.productTool = productTool;
    }

    public void setRegimen(Regimen regimen) {
        this.regimen = regimen;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
