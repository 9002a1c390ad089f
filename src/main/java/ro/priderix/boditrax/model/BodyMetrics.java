/*
 * Holds one parsed body-metrics response. ResponseParser.parseBodyMetrics passes the whole JSON
 * object to Gson, which fills each field from the key with the same name, and callers then read
 * each series through the getters. A key missing from the response leaves its field null, so every
 * getter may return null.
 */
package ro.priderix.boditrax.model;

public class BodyMetrics {
    /**
     * Gson matches fields by name, so these lower-case names must equal the response keys, and
     * renaming a field (not its getter) breaks the mapping. Only bmi uses the ChartSeries type;
     * the others have their own classes.
     */
    private ChartSeries bmi;
    private Bodyweight bodyweight;
    private Bonemass bonemass;

    /**
     * With no annotations, degreeofobesity and the fields below bind to keys spelled exactly the
     * same way.
     */
    private DegreeOfObesity degreeofobesity;
    private FatMass fatmass;
    private FatPercentage fatpercentage;
    private MetabolicAge metabolicage;
    private MuscleMass musclemass;
    private VisceralFatRating visceralfatrating;
    private WaterPercentage waterpercentage;

    public ChartSeries getBmi() {
        return bmi;
    }

    public Bodyweight getBodyweight() {
        return bodyweight;
    }

    public Bonemass getBonemass() {
        return bonemass;
    }

    public DegreeOfObesity getDegreeofobesity() {
        return degreeofobesity;
    }

    public FatMass getFatmass() {
        return fatmass;
    }

    public FatPercentage getFatpercentage() {
        return fatpercentage;
    }

    public MetabolicAge getMetabolicage() {
        return metabolicage;
    }

    public MuscleMass getMusclemass() {
        return musclemass;
    }

    public VisceralFatRating getVisceralfatrating() {
        return visceralfatrating;
    }

    public WaterPercentage getWaterpercentage() {
        return waterpercentage;
    }

    public void setBmi(ChartSeries bmi) {
        this.bmi = bmi;
    }

    public void setBodyweight(Bodyweight bodyweight) {
        this.bodyweight = bodyweight;
    }

    public void setBonemass(Bonemass bonemass) {
        this.bonemass = bonemass;
    }

    public void setDegreeofobesity(DegreeOfObesity degreeofobesity) {
        this.degreeofobesity = degreeofobesity;
    }

    public void setFatmass(FatMass fatmass) {
        this.fatmass = fatmass;
    }

    public void setFatpercentage(FatPercentage fatpercentage) {
        this.fatpercentage = fatpercentage;
    }

    public void setMetabolicage(MetabolicAge metabolicage) {
        this.metabolicage = metabolicage;
    }

    public void setMusclemass(MuscleMass musclemass) {
        this.musclemass = musclemass;
    }

    public void setVisceralfatrating(VisceralFatRating visceralfatrating) {
        this.visceralfatrating = visceralfatrating;
    }

    public void setWaterpercentage(WaterPercentage waterpercentage) {
        this.waterpercentage = waterpercentage;
    }
}
