/*
 * User-linked catalogue entry that is either a product or a tool according to type, with brand,
 * title, image path, ingredient text, a nullable price and integer codes for category, subcategory
 * and mark.
 */
package com.sytefen.android.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "products_tools")
public class ProductToolItem extends BaseLinkedEntity {

    /**
     * Values for type. The no-arg constructor leaves type at the int default 0, which equals
     * TYPE_PRODUCT, so a tool has to be set explicitly or built with the two-argument constructor.
     */
    public static final int TYPE_PRODUCT = 0;
    public static final int TYPE_TOOL = 1;

    /**
     * category, subcategory and mark start at -1 on new objects; the version 3 migration adds
     * subcategory with the same -1 default so older rows match.
     */
    @DatabaseField
    private int category = -1;
    @DatabaseField
    private int subcategory = -1;
    @DatabaseField
    private String brand;
    @DatabaseField
    private String imagePath;
    @DatabaseField
    private String ingridients;
    @DatabaseField
    private int mark = -1;
    /**
     * Boxed Float, so an unset price is null rather than 0.
     */
    @DatabaseField
    private Float price;
    @DatabaseField
    private String title;
    @DatabaseField
    private int type;

    public ProductToolItem() {
    }

    public String getBrand() {
        return brand;
    }

    public int getCategory() {
        return category;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getIngridients() {
        return ingridients;
    }

    public int getMark() {
        return mark;
    }

    public Float getPrice() {
        return price;
    }

    public int getSubcategory() {
        return subcategory;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setIngridients(String ingridients) {
        this.ingridients = ingridients;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public void setSubcategory(int subcategory) {
        this.subcategory = subcategory;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ProductToolItem(Integer userId, int type) {
        super(userId);
        this.type = type;
    }
}
