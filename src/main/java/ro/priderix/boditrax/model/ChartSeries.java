/*
 * Plain holder for one named chart series with its unit, goal and points; it has no persistence
 * annotations.
 */
package ro.priderix.boditrax.model;

import java.util.List;

public class ChartSeries {

    private String name;

    /**
     * Each inner list is one point of Double values; nothing here fixes their number or order.
     */
    private List<List<Double>> data;

    private String primary_unit;

    private double goal;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<List<Double>> getData() {
        return data;
    }

    public void setData(List<List<Double>> data) {
        this.data = data;
    }

    public String getPrimaryunit() {
        return primary_unit;
    }

    public void setPrimaryunit(String primary_unit) {
        this.primary_unit = primary_unit;
    }


    public double getGoal() {
        return goal;
    }

    public void setGoal(double goal) {
        this.goal = goal;
    }
}
