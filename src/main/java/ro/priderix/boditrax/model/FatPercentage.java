/*
 * Carries the fat-percentage series from the fatpercentage key: a name, one unit, a goal and rows
 * of values, set by Gson through the field names.
 */
package ro.priderix.boditrax.model;

import java.util.List;

/**
 * Model class for fatpercentage
 */

public class FatPercentage {
    private String primary_unit;
    private double goal;
    private String name;
    /**
     * Each inner list is one parsed row; null if the key is missing.
     */
    private List<List<Double>> data;

    public List<List<Double>> getData() {
        return data;
    }

    public double getGoal() {
        return goal;
    }

    public String getName() {
        return name;
    }

    public String getPrimaryunit() {
        return primary_unit;
    }

    public void setData(List<List<Double>> data) {
        this.data = data;
    }

    public void setGoal(double goal) {
        this.goal = goal;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryunit(String primary_unit) {
        this.primary_unit = primary_unit;
    }
}
