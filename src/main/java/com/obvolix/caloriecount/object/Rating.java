/*
 * Holds one rating record for an item: its category, its id, the name of the database it comes
 * from and the rating number. Every field starts at 0 or an empty string until its setter runs.
 */
package com.obvolix.caloriecount.object;

/**
 * How often the user picked one item (category, item id and the database it comes from).
 */
public class Rating {
    private int id = 0;
    private String category = "";
    /**
     * Nothing here bounds this value, so a caller may store any int, including a negative one.
     */
    private int rating = 0;
    private int itemId = 0;
    private String databaseName = "";

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }
}
