/*
 * String-only form of a sport entry that handles names as Sport does: setName keeps the raw name
 * and a default-locale lowercase copy, both trimmed only when read. Id and calorie stay unparsed
 * strings.
 */
package com.obvolix.caloriecount.object;

import java.util.Locale;

public class SportString {
    private String id = "";
    private String name = "";
    private String lowercaseName = "";
    private String calorie = "";
    private String databaseName = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name.trim();
    }

    /**
     * A null name throws NullPointerException when lowercasing.
     */
    public void setName(String name) {
        this.name = name;

        setLowercaseName(name.toLowerCase(Locale.getDefault()));
    }

    public String getLowercaseName(){
        return lowercaseName.trim();
    }

    public void setLowercaseName(String name){
        this.lowercaseName = name;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public boolean isFromUser() {
        if (databaseName.equals("User.db")) return true;
        return false;
    }

    /**
     * True only for an exact "Main.db"; isFromUser checks "User.db", so any other database name
     * fails both.
     */
    public boolean isFromMain() {
        if (databaseName.equals("Main.db")) return true;
        return false;
    }
}
