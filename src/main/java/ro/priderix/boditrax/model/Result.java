/*
 * ORMLite row for one measured result: a metric name, a value, a unit serialized into its column,
 * and an eagerly loaded collection of markers. It is Serializable and gets a generated id on
 * insert.
 */
package ro.priderix.boditrax.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

@DatabaseTable
public class Result implements Serializable {

    public Result() {
    }

    @DatabaseField(columnName = "id", generatedId = true, useGetSet = true)
    private Long id;

    /**
     * Filled on load from MarkersBean rows whose result column holds this row's id; loading is
     * eager, so every query on Result also reads its markers.
     */
    @ForeignCollectionField(eager = true)
    private Collection<MarkersBean> markers;

    @DatabaseField
    private String metric;

    @DatabaseField
    private double value;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private UnitBean unit;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Collection<MarkersBean> getMarkers() {
        return markers;
    }

    public void setMarkers(Collection<MarkersBean> markers) {
        this.markers = markers;
    }

    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public UnitBean getUnit() {
        return unit;
    }

    public void setUnit(UnitBean unit) {
        this.unit = unit;
    }


}
