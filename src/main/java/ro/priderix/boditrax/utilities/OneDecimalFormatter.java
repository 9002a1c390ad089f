/*
 * Chart axis formatter that renders each axis value with exactly one decimal place.
 */
package ro.priderix.boditrax.utilities;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class OneDecimalFormatter implements IAxisValueFormatter {

    public OneDecimalFormatter() {
    }

    /**
     * Reports one decimal digit to the chart, matching the format below.
     */
    @Override
    public int getDecimalDigits() { return 1; }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Rounds to one place using the default locale's separator, so 12.34 gives 12.3 and 3
        // gives 3.0.
        return "" + String.format("%.1f", value);
    }
}
