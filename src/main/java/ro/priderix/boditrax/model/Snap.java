/*
 * ORMLite row for one metric's change snapshot: the change, an end value, a colour and a unit
 * serialized into its column. It is Serializable, which lets the snap fragment read it back from
 * its arguments under "snapObject".
 */
package ro.priderix.boditrax.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Snap implements Serializable {

    public Snap() {
    }

    @DatabaseField(columnName = "id", generatedId = true, useGetSet = true)
    private Long id;

    @DatabaseField()
    private String metric;

    @DatabaseField()
    private double change;

    /**
     * The fragment only checks end for zero, together with change, when the unit has no symbol.
     */
    @DatabaseField()
    private double end;

    /**
     * Hex colour text without a leading '#'; the snap fragment prefixes one before
     * Color.parseColor.
     */
    @DatabaseField()
    private String color;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private UnitBean unit;

    public double getChange() {
        return change;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public double getEnd() {
        return end;
    }

    public void setEnd(double end) {
        this.end = end;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public UnitBean getUnit() {
        return unit;
    }

    public void setUnit(UnitBean unit) {
        this.unit = unit;
    }

}
