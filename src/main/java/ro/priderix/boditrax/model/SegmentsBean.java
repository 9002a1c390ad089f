/*
 * ORMLite row for one segment of a Composition: initials, a value, a percentage and its own
 * markers. It belongs to its parent through the composition column, which the parent's segments
 * collection queries, and its markers come back through MarkersBean's segmentsBean column.
 */
package ro.priderix.boditrax.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.List;

@DatabaseTable
public class SegmentsBean {
    public SegmentsBean() {
    }

    @DatabaseField(generatedId = true, useGetSet = true)
    private Long id;

    @DatabaseField
    private String initials;

    @DatabaseField
    private double percentage;

    @DatabaseField
    private double value;

    @ForeignCollectionField(eager = true)
    private Collection<MarkersBean> markers;

    /**
     * Holds only the parent's id when stored; must be set before saving for the segment to appear
     * under that Composition.
     */
    @DatabaseField(foreign = true)
    private Composition composition;

    /**
     * Leaves composition and id null; the given markers list is kept as the collection.
     */
    public SegmentsBean(List<MarkersBean> markers, double percentage, double value, String initials) {
        this.markers = markers;
        this.percentage = percentage;
        this.value = value;
        this.initials = initials;
    }

    public Composition getComposition() {
        return composition;
    }

    public void setComposition(Composition composition) {
        this.composition = composition;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public Collection<MarkersBean> getMarkers() {
        return markers;
    }

    public void setMarkers(Collection<MarkersBean> markers) {
        this.markers = markers;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

}
