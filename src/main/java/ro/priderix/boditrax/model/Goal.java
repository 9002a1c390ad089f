/*
 * ORMLite table row for one goal on a metric: a date and goal kept as text, start and current
 * numbers, and a unit. It is Serializable and has a database-generated id set on insert.
 */
package ro.priderix.boditrax.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable()
public class Goal implements Serializable {

    public Goal() {
    }

    @DatabaseField(columnName = "id", generatedId = true, useGetSet = true)
    private Long id;

    /**
     * Kept as raw text; no parsing or format check happens here.
     */
    @DatabaseField()
    private String date;

    /**
     * The goal is text while start and current are doubles, so any numeric use must parse it
     * first.
     */
    @DatabaseField()
    private String goal;

    @DatabaseField()
    private String metric;

    @DatabaseField()
    private double start;

    @DatabaseField()
    private double current;

    /**
     * Serialized into this row's column, not linked to a UnitBean row.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private UnitBean unit;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public UnitBean getUnit() {
        return unit;
    }

    public void setUnit(UnitBean unit) {
        this.unit = unit;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public double getStart() {
        return start;
    }

    public void setStart(double start) {
        this.start = start;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

}
