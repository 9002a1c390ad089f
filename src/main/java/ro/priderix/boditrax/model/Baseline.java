/*
 * An ORMLite-mapped table row holding one metric's baseline value with its unit and markers; it is
 * also Serializable. The id is generated by the database on insert.
 */
package ro.priderix.boditrax.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

@DatabaseTable
public class Baseline implements Serializable {
    public Baseline() {
    }

    @DatabaseField(columnName = "id", generatedId = true, useGetSet = true)
    private Long id;

    @DatabaseField
    private String metric;

    @DatabaseField
    private double value;

    /**
     * Stored as a serialized blob in this table, not as a link to a UnitBean row.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private UnitBean unit;

    /**
     * Filled eagerly on load from MarkersBean rows whose baseline column points at this row.
     */
    @ForeignCollectionField(eager = true)
    private Collection<MarkersBean> markers;

    /**
     * Leaves id null until the row is created; the given list is kept as the markers collection.
     */
    public Baseline(String metric, UnitBean unit, double value, List<MarkersBean> markers) {
        this.metric = metric;
        this.unit = unit;
        this.value = value;
        this.markers = markers;
    }

    public Long getId() {
        return id;
    }

    public Collection<MarkersBean> getMarkers() {
        return markers;
    }

    public String getMetric() {
        return metric;
    }

    public UnitBean getUnit() {
        return unit;
    }

    public double getValue() {
        return value;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMarkers(Collection<MarkersBean> markers) {
        this.markers = markers;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public void setUnit(UnitBean unit) {
        this.unit = unit;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
