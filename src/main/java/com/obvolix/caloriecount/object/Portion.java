package com.obvolix.caloriecount.object;

/**
 * A named serving of a product, weighing a whole number of grams. The count is how many of these
 * servings the user has picked; it lives in memory only and never goes below 0.
 */
public class Portion {
    private int id = 0;
    private String name = "";
    private int weight = 0;
    private int productId = 0;
    private String databaseName = "";
    private int count = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Adds with no floor or ceiling; only minusCount keeps the count at 0 or above.
     */
    public void plusCount(int count) {
        this.count += count;
    }

    /**
     * Clamps at 0 rather than going negative: a count of 2 minus 3 leaves 0, not -1.
     */
    public void minusCount(int count) {
        this.count = Math.max(0, this.count - count);
    }
}
