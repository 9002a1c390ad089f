/*
 * Links each metric to its code string. fromCode does the reverse lookup with a linear scan of
 * values() that returns the first constant whose code equals the argument exactly. MetricFormatter
 * builds its labels on this lookup by matching constant names.
 */
package ro.priderix.boditrax.metric;

@SuppressWarnings("unused")
public enum MetricType {
    AGE("b18"),
    HEIGHT("b25"),
    IMPEDANCE("b26"),
    BODYWEIGHT("b1"),
    FATPERCENTAGE("b2"),
    FATMASS("b3"),
    FATFREEMASS("b4"),
    MUSCLEMASS("b5"),
    MUSCLEPERCENTAGE("b28"),
    MUSCLESCORE("b6"),
    BONEMASS("b7"),
    BONEPERCENTAGE("b29"),
    BODYWATER("b8"),
    BODYWATERPERCENTAGE("b9"),
    BMI("b10"),
    IDEALBODYWEIGHT("b27"),
    DEGREEOFOBESITY("b11"),
    VISCERALFATRATING("b12"),
    BASALMETABOLICRATE("b13"),
    BMRSCORE("b14"),
    METABOLICAGE("b15"),
    INTRACELLULARWATERMASS("b42"),
    EXTRACELLULARWATERMASS("b40"),
    EXTRACELLULARWATERPERCENTAGE("b41"),
    IDEALFATPERCENTAGE("b35"),
    IDEALMUSCLEMASS("b37"),
    LEGMUSCLESCORE("b30"),
    MUSCLEMASSBALANCEARM("b38"),
    MUSCLEMASSBALANCELEG("b39"),
    RIGHTLEGFATPERCENTAGE("b72"),
    RIGHTLEGFATMASS("b71"),
    RIGHTLEGMUSCLEMASS("b74"),
    RIGHTLEGFATPERCENTAGESCORE("b73"),
    RIGHTLEGMUSCLEMASSSCORE("b75"),
    LEFTLEGFATPERCENTAGE("b67"),
    LEFTLEGFATMASS("b66"),
    LEFTLEGMUSCLEMASS("b69"),
    LEFTLEGFATPERCENTAGESCORE("b68"),
    LEFTLEGMUSCLEMASSSCORE("b70"),
    RIGHTARMFATPERCENTAGE("b62"),
    RIGHTARMFATMASS("b61"),
    RIGHTARMMUSCLEMASS("b64"),
    RIGHTARMFATPERCENTAGESCORE("b63"),
    RIGHTARMMUSCLEMASSSCORE("b65"),
    LEFTARMFATPERCENTAGE("b57"),
    LEFTARMFATMASS("b56"),
    LEFTARMMUSCLEMASS("b59"),
    LEFTARMFATPERCENTAGESCORE("b58"),
    LEFTARMMUSCLEMASSSCORE("b60"),
    TRUNKFATPERCENTAGE("b47"),
    TRUNKFATMASS("b46"),
    TRUNKMUSCLEMASS("b49"),
    TRUNKFATPERCENTAGESCORE("b48"),
    TRUNKMUSCLEMASSSCORE("b50"),
    PHASEANGLEACROSSLEGS("b76"),
    PHASEANGLEARMTOLEG("b77"),
    PHASEANGLERIGHTLEG("b78"),
    PHASEANGLELEFTLEG("b79"),
    PHASEANGLERIGHTARM("b80"),
    PHASEANGLELEFTARM("b81"),
    WAISTCIRCUMFERENCE("b85"),
    HIPCIRCUMFERENCE("b86"),
    HIPTOWAISTRATIO("b87"),
    RESTINGHEARTRATE("b88"),
    BLOODCARBONMONOXIDE("b89"),
    SYSTOLICPRESSURE("b90"),
    DIASTOLICPRESSURE("b91"),
    ALS("b92"),
    PHYSICALACTIVITYMEASURE("b93"),
    ADDGOAL("AddGoal");



    /**
     * Code string matched by fromCode; every constant here has a different code.
     */
    private String code;

    MetricType(String code) {
        this.code = code;
    }

    /**
     * Matching is exact and case-sensitive, so "B1" returns null while "b1" returns BODYWEIGHT. A
     * null argument matches nothing, because equals(null) is false, and also yields null. Callers
     * must therefore handle a null result.
     */
    public static MetricType fromCode(String code){
        for (MetricType metric : values())
            if (metric.getCode().equals(code))
                return metric;
        return null;
    }

    public String getCode() {
        return this.code;
    }

}
