/*
 * ORMLite table row for one composition metric: a value, a percentage, a unit, and two eagerly
 * loaded child collections. Markers and segments are matched back to this row through the
 * composition column that MarkersBean and SegmentsBean each declare. The class does not implement
 * Serializable.
 */
package ro.priderix.boditrax.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable
public class Composition {
    public Composition() {
    }

    @DatabaseField(columnName = "id", generatedId = true, useGetSet = true)
    private Long id;

    @DatabaseField
    private String metric;

    @DatabaseField
    private double value;

    @DatabaseField
    private double percentage;

    /**
     * Serialized into this table's own column rather than stored as a separate UnitBean row.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private UnitBean unit;

    @ForeignCollectionField(eager = true)
    private Collection<MarkersBean> markers;

    /**
     * Each SegmentsBean also carries its own marker collection, loaded eagerly too, so loading one
     * Composition pulls in the whole tree.
     */
    @ForeignCollectionField(eager = true)
    private Collection<SegmentsBean> segments;

    public Long getId() {
        return id;
    }

    public Collection<MarkersBean> getMarkers() {
        return markers;
    }

    public String getMetric() {
        return metric;
    }

    public double getPercentage() {
        return percentage;
    }

    public Collection<SegmentsBean> getSegments() {
        return segments;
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

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public void setSegments(Collection<SegmentsBean> segments) {
        this.segments = segments;
    }

    public void setUnit(UnitBean unit) {
        this.unit = unit;
    }

    public void setValue(double value) {
        this.value = value;
    }

}
