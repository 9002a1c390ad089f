/*
 * ORMLite row for one coloured marker value. It links to its owner through one of four foreign
 * columns, and the owner's eager markers collection is built by querying on that column, so a
 * marker appears only under the owner whose field is set.
 */
package ro.priderix.boditrax.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class MarkersBean implements Serializable {
    public MarkersBean() {
    }

    @DatabaseField(generatedId = true, useGetSet = true)
    private Long id;

    @DatabaseField
    private String color;

    @DatabaseField
    private double value;

    /**
     * ORMLite stores just the owner's id here; a loaded marker's owner object carries only its id
     * unless refreshed.
     */
    @DatabaseField(foreign = true)
    private Result result;

    @DatabaseField(foreign = true)
    private Baseline baseline;

    @DatabaseField(foreign = true)
    private Composition composition;

    @DatabaseField(foreign = true)
    private SegmentsBean segmentsBean;


    /**
     * Leaves every owner field null; the right one must be set before the row is saved, or no
     * collection will find it.
     */
    public MarkersBean(String color, double value) {
        this.color = color;
        this.value = value;
    }

    public Baseline getBaseline() {
        return baseline;
    }

    public void setBaseline(Baseline baseline) {
        this.baseline = baseline;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public Composition getComposition() {
        return composition;
    }

    public void setComposition(Composition composition) {
        this.composition = composition;
    }

    public SegmentsBean getSegmentsBean() {
        return segmentsBean;
    }

    public void setSegmentsBean(SegmentsBean segmentsBean) {
        this.segmentsBean = segmentsBean;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
