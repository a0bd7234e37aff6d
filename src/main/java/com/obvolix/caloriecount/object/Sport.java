/*
 * Base exercise entry with id, name, calorie value, source database name and locale. setName
 * stores the name as given plus a default-locale lowercase copy, and both getters trim on read, so
 * nameComparator sorts on the trimmed lowercase form.
 */
package com.obvolix.caloriecount.object;

import java.util.Comparator;
import java.util.Locale;

public class Sport {
    public static Comparator<Sport> nameComparator = new Comparator<Sport>() {
        @Override
        public int compare(Sport sport, Sport anotherSport) {
            return sport.getLowercaseName().compareTo(anotherSport.getLowercaseName());
        }
    };
    private String locale = "";
    private int id = 0;
    private String name = "";
    private String lowercaseName = "";
    private float calorie = 0;
    private String databaseName = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Trims on every read while the stored name keeps its spaces, unlike Product, which trims on
     * set.
     */
    public String getName() {
        return name.trim();
    }

    public void setName(String name) {
        this.name = name;

        setLowercaseName(name.toLowerCase(Locale.getDefault()));
    }

    public String getLowercaseName(){
        return lowercaseName.trim();
    }

    /**
     * Stores the value unchanged; setName passes it already lowercased, and a null name there
     * throws NullPointerException.
     */
    public void setLowercaseName(String name){
        this.lowercaseName = name;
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

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
