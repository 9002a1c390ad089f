package ro.priderix.boditrax.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.fragments.SnapFragment;
import ro.priderix.boditrax.metric.MetricFormatter;
import ro.priderix.boditrax.model.Snap;
import ro.boditrax.fitnessfirst.R;

/**
 * Adapter for the snap grid. Each tile shows the metric name, the change since the previous scan
 * in the snap colour, and the unit symbols. A snap with no symbols and both change and end at 0 is
 * empty: its tile is faded, and SnapFragment opens nothing for it.
 */
public class SnapAdapter extends BaseAdapter {

    public static final String TAG = SnapAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private List<Snap> snaps;
    private MyApplication app;

    public SnapAdapter(Collection<Snap> snaps, SnapFragment fragment) {
        // Copied, so later changes to the caller's collection do not reach the grid.
        this.snaps = new ArrayList<>(snaps);
        this.app = (MyApplication) fragment.getActivity().getApplication();
        this.inflater = LayoutInflater.from(fragment.getActivity());
    }

    /**
     * The change as shown on the tile: "+" before a positive change, the decimals of the unit, and
     * for "st lb" the change in pounds split into whole stones and the remaining pounds, where a
     * rounded 14 pounds (either sign) carries into the stones. Example: -7.6 lb gives "0 -8", 20 lb
     * gives "+1 6".
     */
    private String formatChange(Snap snap) {
        // A negative change already carries its minus sign from the number, so only "+" is added.
        String sign = snap.getChange() > 0.0 ? "+" : "";
        if ("st lb".equals(snap.getUnit().getSymbols())) {
            double stones = snap.getChange() * 0.071428;
            // The int cast truncates toward zero, so the stone part and the leftover pounds both
            // keep the sign of the change.
            int stonePart = (int) stones;
            int leftPound = (int) Math.round((stones - stonePart) * 14.0);
            if (leftPound >= 14) {
                stonePart = stonePart + 1;
                leftPound = 0;
            } else if (leftPound <= -14) {
                stonePart = stonePart - 1;
                leftPound = 0;
            }
            return sign + stonePart + " " + leftPound;
        }
        // The number of decimals comes from the unit, e.g. 1 gives "%.1f" and 2.345 shows as 2.3;
        // the default locale chooses the decimal separator.
        return sign + String.format("%." + snap.getUnit().getDecimals() + "f", snap.getChange());
    }

    private boolean isEmpty(Snap snap) {
        // These are exact comparisons with 0.0, so any nonzero change or end keeps the tile at
        // full opacity.
        return snap.getUnit().getSymbols() == null && snap.getChange() == 0.0 && snap.getEnd() == 0.0;
    }

    @Override
    public int getCount() {
        return snaps.size();
    }

    @Override
    public Object getItem(int position) {
        return snaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class SnapViewHolder {
        private TextView metric;
        private TextView value;
        private TextView symbol;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SnapViewHolder holder;
        View tileView;
        if (convertView == null) {
            tileView = inflater.inflate(R.layout.snap_adapter, parent, false);
            holder = new SnapViewHolder();
            holder.metric = (TextView) tileView.findViewById(R.id.metricSnapText);
            holder.value = (TextView) tileView.findViewById(R.id.valueSnapText);
            holder.symbol = (TextView) tileView.findViewById(R.id.symbolSnapText);
            holder.metric.setTypeface(app.getGillSansTypeface());
            holder.value.setTypeface(app.getGillSansLightTypeface());
            holder.symbol.setTypeface(app.getGillSansLightTypeface());
            // The holder rides on the tile, so a recycled tile skips the lookups and the typeface
            // setup.
            tileView.setTag(holder);
        } else {
            tileView = convertView;
            holder = (SnapViewHolder) convertView.getTag();
        }

        // Every field is set for every position, so a recycled tile keeps nothing of the snap it
        // showed before.
        Snap snap = snaps.get(position);
        holder.metric.setText(MetricFormatter.getDisplayName(snap.getMetric()));
        holder.value.setText(formatChange(snap));
        // The colour is hex without '#'; Color.parseColor throws on a string it cannot read.
        holder.value.setTextColor(Color.parseColor("#" + snap.getColor()));
        if (snap.getUnit().getSymbols() != null) {
            holder.symbol.setText("(" + snap.getUnit().getSymbols() + ")");
        } else {
            holder.symbol.setText("");
        }
        // The same alpha goes on all three texts, so an empty tile fades as a whole.
        float alpha = isEmpty(snap) ? .30f : 1f;
        holder.metric.setAlpha(alpha);
        holder.value.setAlpha(alpha);
        holder.symbol.setAlpha(alpha);
        return tileView;
    }
}
