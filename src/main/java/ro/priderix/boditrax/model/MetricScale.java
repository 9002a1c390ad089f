/*
 * Plain holder, with no persistence annotations, for a metric's current reading placed on a
 * min–max range with a unit description. The nested range and unit classes are static, so they can
 * be built without an outer instance.
 */
package ro.priderix.boditrax.model;

public class MetricScale {
    private double current;
    private MetricScaleRange range;
    private MetricScaleUnit unit;


    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public MetricScaleRange getRange() {
        return range;
    }

    public void setRange(MetricScaleRange range) {
        this.range = range;
    }

    public MetricScaleUnit getUnit() {
        return unit;
    }

    public void setUnit(MetricScaleUnit unit) {
        this.unit = unit;
    }

    /**
     * Bounds are doubles, but setMin and setMax take int, so setting 12 stores 12.0 and only whole
     * bounds pass through the setters.
     */
    public static class MetricScaleRange{
        private double min;
        private double max;

        public double getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public double getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }
    }


    /**
     * Describes a primary symbol, a secondary symbol with a secondary size, and how many decimals
     * to show; id is a plain int, not a generated key.
     */
    public static class MetricScaleUnit{
        private String primary_symbol;
        private int secondary_size;
        private String secondary_symbol;
        private int decimals;
        private int id;

        public String getPrimary_symbol() {
            return primary_symbol;
        }

        public void setPrimary_symbol(String primary_symbol) {
            this.primary_symbol = primary_symbol;
        }

        public int getSecondary_size() {
            return secondary_size;
        }

        public void setSecondary_size(int secondary_size) {
            this.secondary_size = secondary_size;
        }

        public String getSecondary_symbol() {
            return secondary_symbol;
        }

        public void setSecondary_symbol(String secondary_symbol) {
            this.secondary_symbol = secondary_symbol;
        }

        public int getDecimals() {
            return decimals;
        }

        public void setDecimals(int decimals) {
            this.decimals = decimals;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
