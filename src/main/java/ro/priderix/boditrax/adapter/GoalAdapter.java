/*
 * Lists goals as rows that show an arc progress bar with start, current and target readings, and
 * pads the list with placeholder goals up to at least six rows. On each bind, getView first copies
 * the goal into adapter-wide fields through captureValues. bindHeader, updateProgress, splitValue
 * and bindValues then read those fields, so captureValues must run first. Rows whose metric is
 * "AddGoal" get only the header treatment, with a fixed 3.14 arc value. Readings in the "st lb",
 * "' \"" and "m cm" units are split into two whole parts for display.
 */
package ro.priderix.boditrax.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.customViews.ColorArcProgressBar;
import ro.priderix.boditrax.fragments.GoalFragment;
import ro.priderix.boditrax.metric.MetricFormatter;
import ro.priderix.boditrax.metric.MetricType;
import ro.priderix.boditrax.model.Goal;
import ro.boditrax.fitnessfirst.R;

public class GoalAdapter extends BaseAdapter {

    public static final String TAG = CompositionAdapter.class.getSimpleName();
    /**
     * Static, yet assigned through this in every constructor call, so all instances share the
     * inflater created last.
     */
    private static LayoutInflater inflater = null;
    private GoalFragment fragment;
    /**
     * Copied from the constructor's collection and then padded, so it can be longer than
     * goalCount.
     */
    private List<Goal> goals;
    private MyApplication app;
    /**
     * Number of real goals, counted before any padding.
     */
    private final int goalCount;
    /**
     * This field and the ones below hold the goal last seen by captureValues; placeholder rows
     * update only title.
     */
    private String unit;
    private String title;
    private double startValue;
    private double goalValue;
    private double currentValue;
    /**
     * Last computed progress, written by updateProgress just before it goes to the arc bar.
     */
    private int progressPercent;


    public GoalAdapter(Collection<Goal> goals, GoalFragment fragment) {
        this.goals = new ArrayList<>(goals);
        this.fragment = fragment;
        this.app = (MyApplication) fragment.getActivity().getApplicationContext();
        this.inflater = (LayoutInflater) fragment.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        goalCount = goals.size();
        // Real goals keep their positions, and any placeholders are appended after them.
        padGoals();

    }



    /**
     * Whole major unit of a rounded reading. For "' \"" it multiplies by 0.0833330005 (just under
     * 1/12) and truncates, so 70 gives 5. For any other unit it takes the hundreds digit, so 185
     * gives 1, and 1234 gives 2 because of the % 10.
     */
    private int unitPart(double val, String unit) {

        int result;
        if (unit.equals("' \"")) {
            result = (int) (val * 0.08333300054073334);
        } else {
            result = (int) ((val / 100) % 10);
        }
        return result;
    }

    /**
     * Appends 6 - goalCount references to one shared placeholder Goal. For example, 2 real goals
     * gain 4 placeholders, for 6 rows in total; six or more goals are left unchanged.
     */
    private void padGoals() {
        if (goalCount < 6) {
            Goal fake = new Goal();
            fake.setMetric(MetricType.ADDGOAL.getCode());
            int fakeGoals = 6 - goalCount;
            for (int i = 0; i < fakeGoals; i++) {
                goals.add(fake);
            }
        }
    }


    // show the start, current and goal readings
    private void bindValues(int position, GoalViewHolder holder) {
        // Splitting uses the unit field set by captureValues, so the field must already hold this
        // goal's unit.
        double[] startValues = splitValue(goals.get(position).getStart());
        double[] currentValues = splitValue(goals.get(position).getCurrent());
        // Stays empty when there is no goal; it is only indexed under the same null check.
        double[] goalValues = new double[0];
        if (goals.get(position).getGoal() != null) {
            // Double.parseDouble throws NumberFormatException when the goal string is not a
            // number.
            goalValues = splitValue(Double.parseDouble(goals.get(position).getGoal()));
        }

        int decimals = goals.get(position).getUnit().getDecimals();
        if (title != null) {
            // Two-part units print both parts as whole numbers, e.g. 150 in "st lb" shows as 10
            // 10.
            if ("st lb".equals(unit)) {
                holder.pastReading.setText(String.format("%.0f", startValues[0]) + " " + String.format("%.0f", startValues[1]));
                holder.presentReading.setText(String.format("%.0f", currentValues[0]) + " " + String.format("%.0f", currentValues[1]));
                if (goals.get(position).getGoal() != null) {
                    holder.futureTarget.setText(String.format("%.0f", goalValues[0]) + " " + String.format("%.0f", goalValues[1]));
                } else {
                    holder.futureTarget.setText("N/A");
                }
            } else if ("' \"".equals(unit) || "m cm".equals(unit)) {
                holder.pastReading.setText(String.format("%.0f", startValues[0]) + " " + String.format("%.0f", startValues[1]));
                holder.presentReading.setText(String.format("%.0f", currentValues[0]) + " " + String.format("%.0f", currentValues[1]));
                if (goals.get(position).getGoal() != null) {
                    holder.futureTarget.setText(String.format("%.0f", goalValues[0]) + " " + String.format("%.0f", goalValues[1]));
                } else {
                    holder.futureTarget.setText("N/A");
                }
            } else {
                // A plain "lb" unit lands here as a single value; any non-zero decimals count
                // gives one decimal place, and only 0 gives whole numbers.
                if (decimals == 0) {
                    holder.pastReading.setText(String.format("%.0f", startValues[0]));
                    holder.presentReading.setText(String.format("%.0f", currentValues[0]));
                    if (goals.get(position).getGoal() != null) {
                        holder.futureTarget.setText(String.format("%.0f", goalValues[0]));
                    } else {
                        holder.futureTarget.setText("N/A");
                    }
                } else {
                    holder.pastReading.setText(String.format("%.1f", startValues[0]));
                    holder.presentReading.setText(String.format("%.1f", currentValues[0]));
                    if (goals.get(position).getGoal() != null) {
                        holder.futureTarget.setText(String.format("%.1f", goalValues[0]));
                    } else {
                        holder.futureTarget.setText("N/A");
                    }
                }
            }
        }

    }


    /**
     * Placeholder rows get the 3.14 arc value and no unit; they and rows with a null title are
     * faded to 30% alpha. Real rows with a title are set back to full alpha, as the view may be a
     * recycled placeholder.
     */
    private void bindHeader(int position, GoalViewHolder holder, boolean emptyMock) {
        if (emptyMock) {
            holder.arcBar.setCurrentValues(3.14f);
            holder.arcBar.setTitle(MetricFormatter.getDisplayName(goals.get(position).getMetric()).toUpperCase());
            holder.arcBar.setUnit("");
        } else if (title != null) {
            holder.arcBar.setTitle(MetricFormatter.getDisplayName(goals.get(position).getMetric()).toUpperCase());
            holder.arcBar.setAlpha(1f);
            holder.presentReading.setAlpha(1f);
            holder.pastReading.setAlpha(1f);
            holder.futureTarget.setAlpha(1f);
            return;
        }
        holder.arcBar.setAlpha(.30f);
        holder.presentReading.setAlpha(.30f);
        holder.pastReading.setAlpha(.30f);
        holder.futureTarget.setAlpha(.30f);
    }

    /**
     * Binds the views once per inflated row.
     */
    private void initHolder(View row, GoalViewHolder holder) {

        holder.arcBar = (ColorArcProgressBar) row.findViewById(R.id.arcProgressBar);
        holder.pastReading = (TextView) row.findViewById(R.id.pastReadingTextView);
        holder.presentReading = (TextView) row.findViewById(R.id.presentReadingTextView);
        holder.futureTarget = (TextView) row.findViewById(R.id.futureTargetTextView);
        holder.pastReading.setTypeface(app.getGillSansLightTypeface());
        holder.presentReading.setTypeface(app.getGillSansLightTypeface());
        holder.futureTarget.setTypeface(app.getGillSansLightTypeface());
    }

    /**
     * Captures the goal fields of a position into adapter-wide state, on every bind, so a recycled
     * row shows its own goal.
     */
    private void captureValues(int position) {
        if (!("AddGoal").equals(goals.get(position).getMetric())) {
            title = MetricFormatter.getDisplayName(goals.get(position).getMetric());
            unit = goals.get(position).getUnit().getSymbols();
            startValue = goals.get(position).getStart();
            currentValue = goals.get(position).getCurrent();
            if (goals.get(position).getGoal() != null) {
                goalValue = Double.parseDouble(goals.get(position).getGoal());
            }else {
                // 0.0 marks a missing goal, which updateProgress then treats as no progress.
                goalValue = 0.0;
            }
        } else {
            // Placeholders change only title, so unit, start, current and goal keep the last real
            // goal's values.
            title = goals.get(position).getMetric();
        }
    }

    /*
     * Percentage of the way from the start value to the goal value;
     * 0 when no goal is set, when start equals goal, or when the current
     * value moved away from the goal.
     */
    private void updateProgress(GoalViewHolder holder) {
        // Title is non-null after any captureValues call, because placeholders set it to their metric
        // name.
        if (title != null) {
            // A parsed goal of exactly 0 is treated the same as a missing one.
            if (goalValue != 0) {
                // Decreasing goal: start 90, goal 80 and current 85 give (90 - 85) * 100 / 10 =
                // 50, while a current of 95 is above start and gives 0.
                if (startValue > goalValue) {
                    if (currentValue > startValue) {
                        progressPercent = 0;
                    } else {
                        progressPercent = (int) Math.round((((startValue - currentValue) * 100) / (startValue - goalValue)));
                    }
                } else if (startValue < goalValue) {
                    if (currentValue < startValue) {
                        progressPercent = 0;
                    } else {
                        progressPercent = (int) Math.round((((currentValue - startValue) * 100) / (goalValue - startValue)));
                    }
                } else {
                    progressPercent = 0;
                }
            } else {
                progressPercent = 0;
            }

            holder.arcBar.setCurrentValues(progressPercent);
            if (progressPercent == 0) {
                holder.arcBar.setCurrentValues(0.1F);
            }
        } else {
            holder.arcBar.setCurrentValues(3.14F);
        }

    }

    /**
     * Splits a reading by the unit field. "st lb" becomes whole stones and leftover pounds (150
     * gives 10 and 10). "' \"" and "m cm" become unitPart and remainderPart of the rounded value.
     * Any other unit keeps the value in slot 0 with slot 1 at 0.
     */
    private double[] splitValue(double value) {
        double[] values = new double[2];
        double result = 0.0;
        if ("st lb".equals(unit)) {
            result = value * 0.071428;
            int stonePart = (int) result;
            int leftPound = (int) Math.round((result - stonePart) * 14.0);
            // Rounding can reach 14 lb, which carries into the next stone.
            if (leftPound >= 14) {
                stonePart = (int) (result + 1.0);
                leftPound = 0;
            }
            values[0] = stonePart;
            values[1] = leftPound;
            return values;
        } else if ("' \"".equals(unit) || "m cm".equals(unit)) {
            // Example: 71.9 rounds to 72, whose feet part is 5 because the factor is just under
            // 1/12, while its inch part rounds 11.9996 to 12; the check below turns this into 6
            // and 0. For "m cm", 185 gives 1 and 85.
            values[0] = unitPart(Math.round(value), unit);
            values[1] = remainderPart(Math.round(value), unit);
            // Rounding can give 12 inches, so that case carries over to the next whole foot.
            if ("' \"".equals(unit) && values[1] >= 12) {
                values[1] = 0;
                values[0] = values[0] + 1;
            }
        } else {
            values[0] = value;
        }
        return values;
    }

    /**
     * Minor part of a rounded reading. For "' \"" it gives the rounded twelfths left after the
     * whole feet, so 70 gives round(0.8333 * 12) = 10. For any other unit it gives the value mod
     * 100, so 185 gives 85.
     */
    private int remainderPart(double value, String units) {
        int result;
        if (units.equals("' \"")) {
            result = (int) Math.round((value * 0.08333300054073334 - (int) (value * 0.08333300054073334)) * 12.0);
        } else {
            result = (int) (value % 100);
        }
        return result;
    }

    /**
     * Shows the unit in parentheses, e.g. "(kg)", or an empty unit when the goal's unit has no
     * symbols.
     */
    private void bindUnit(int position, GoalViewHolder holder) {
        if (goals.get(position).getUnit().getSymbols() != null) {
            holder.arcBar.setUnit("(" + goals.get(position).getUnit().getSymbols() + ")");
        } else {
            holder.arcBar.setUnit("");
        }
    }

    @Override
    public int getCount() {
        return goals.size();
    }

    @Override
    public Object getItem(int position) {
        return goals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    // view holder class
    private class GoalViewHolder {
        private ColorArcProgressBar arcBar;
        private TextView pastReading;
        private TextView presentReading;
        private TextView futureTarget;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // create a ViewHolder reference
        final GoalViewHolder holder;
        View rowView;

        // check to see if the reused view is null or not, if is not null then reuse it
        if (convertView == null) {
            holder = new GoalViewHolder();

            // get a new view and inflate xml goal_adapter layout
            rowView = inflater.inflate(R.layout.goal_adapter, null);

            // init the item view's
            initHolder(rowView, holder);


            // store the holder with the view.
            rowView.setTag(holder);
        } else {
            // avoid calling findViewById() on resource every time so just use the viewHolder
            // recycle the already inflated view
            rowView = convertView;
            // get the ViewHolder back to get fast access to the TextViews
            holder = (GoalViewHolder) convertView.getTag();
        }
        // Must come before the bind calls below, which read the fields it sets.
        captureValues(position);

        if (!("AddGoal").equals(goals.get(position).getMetric())) {
            bindHeader(position, holder, false);
            bindUnit(position, holder);
            updateProgress(holder);
            bindValues(position, holder);
        } else {
            Log.d(TAG, "Created mock GOAL item");
            // Placeholders skip the unit, progress and readings; bindHeader alone sets their arc
            // value, title and fading.
            bindHeader(position, holder, true);
        }
        return rowView;
    }
}
