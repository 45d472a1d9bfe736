/*
 * Shows a list of strings in a spinner through the NothingSelectedSpinnerAdapter hooks, which read
 * item text, count and values straight from the held list; updateItems swaps the list and calls
 * notifyDataSetChanged so the spinner refreshes.
 */
package com.taldatec.wassalny_benha_rider.Adapters;

import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends NothingSelectedSpinnerAdapter<String> {

    private List<String> items = new ArrayList<>();

    public SpinnerAdapter(Spinner spinner) {
        super(spinner);
    }

    public SpinnerAdapter(Spinner spinner, List<String> items) {
        this(spinner);
        // The caller's list is kept by reference, not copied, so later changes to it show up in
        // the spinner only after notifyDataSetChanged.
        this.items = items;
    }

    public void updateItems(List<String> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    protected String getDataItemText(int position) {
        return items.get(position);
    }

    @Override
    protected int getDataItemCount() {
        return items.size();
    }

    @Override
    protected String getDataItem(int position) {
        return items.get(position);
    }

    @Override
    protected String getNothingSelectedText(String nothingSelected) {
        return nothingSelected;
    }
}
