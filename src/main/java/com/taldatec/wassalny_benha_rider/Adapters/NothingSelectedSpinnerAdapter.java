/*
 * Subclasses supply the data rows through the three data hooks and the placeholder text through
 * getNothingSelectedText. This class adds one to the count and subtracts one from each position
 * before it calls those hooks. The closed spinner and its drop-down both build rows through
 * rowView and differ only in the framework layout they inflate. Row 0 is disabled, so it can show
 * as the current selection but cannot be picked from the list.
 */
package com.taldatec.wassalny_benha_rider.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Spinner adapter whose first row means "nothing selected" (text from the spinner's prompt) and
 * cannot be chosen from the list. Row n + 1 shows data item n.
 */
public abstract class NothingSelectedSpinnerAdapter<T> extends BaseAdapter implements android.widget.SpinnerAdapter {
    /**
     * Kept so its prompt can be read each time row 0 is drawn, which means a prompt changed later
     * shows on the next redraw.
     */
    private final Spinner spinner;

    public NothingSelectedSpinnerAdapter(Spinner spinner) {
        this.spinner = spinner;
    }

    protected abstract String getDataItemText(int position);

    protected abstract int getDataItemCount();

    protected abstract T getDataItem(int position);

    /**
     * Text of the first row; gets the spinner's prompt, or "" without one.
     */
    protected abstract String getNothingSelectedText(String nothingSelected);

    @Override
    public int getCount() {
        // One extra row for the placeholder: 3 items give a count of 4, and no items still give 1.
        return getDataItemCount() + 1;
    }

    @Override
    public T getItem(int position) {
        // Row 0 has no data item, so callers must expect null here. Position 3 returns data item
        // 2.
        return position == 0 ? null : getDataItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The id is the spinner position, not the data index, so data item 0 has id 1.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled about each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowView(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return rowView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View rowView(int layout, int position, View convertView, ViewGroup parent) {
        // The cast relies on the root of the row layout being a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        if (position == 0) {
            CharSequence prompt = spinner.getPrompt();
            view.setText(getNothingSelectedText(prompt == null ? "" : prompt.toString()));
        } else {
            view.setText(getDataItemText(position - 1));
        }
        return view;
    }
}
