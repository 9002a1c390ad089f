package ro.priderix.boditrax.adapter;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import ro.priderix.boditrax.callback.SparseBooleanListener;
import ro.priderix.boditrax.model.TermsAndConditions;
import ro.boditrax.fitnessfirst.R;

/**
 * Adapter for the terms list: one row per term, with a CheckBox and the term's title. Every
 * toggle records the row's state by position and hands all recorded states to the listener, so
 * positions never touched have no entry.
 */
public class AppSupport extends BaseAdapter {

    private List<TermsAndConditions> items;
    private SparseBooleanListener listener;
    /**
     * States are keyed by list position, not by item, so they stay on their positions if the items
     * change.
     */
    private SparseBooleanArray checked = new SparseBooleanArray();

    public AppSupport(List<TermsAndConditions> items, SparseBooleanListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.terms_item, parent, false);
        }
        TextView text = (TextView) rowView.findViewById(R.id.terms_item_text);
        text.setText(items.get(position).getTitle());

        CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.terms_item_checkbox);
        // A recycled row shows this position's state; the listener is detached meanwhile, so
        // setting that state is not taken for a toggle.
        checkBox.setOnCheckedChangeListener(null);
        // A position with no entry reads as false, so a row never toggled shows unchecked.
        checkBox.setChecked(checked.get(position));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is the one this row was bound to in this getView call; rebinding
                // replaces this listener, so a recycled row records under its new position.
                checked.put(position, isChecked);
                // The listener gets the adapter's own array, not a copy, so later toggles also
                // show in it.
                listener.onCheckedItemsChanged(checked);
            }
        });
        return rowView;
    }
}
