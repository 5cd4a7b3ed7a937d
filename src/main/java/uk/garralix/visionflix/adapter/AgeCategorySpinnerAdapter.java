/*
 * Spinner adapter that shows a list of plain strings, inflating one labelled row for each entry.
 */
package uk.garralix.visionflix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import uk.garralix.visionflix.R;

public class AgeCategorySpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<String> categories;

    private TextView lblSpinner;

    public AgeCategorySpinnerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must be called before the spinner asks for its count, since categories starts out null and
     * getCount reads its size.
     */
    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return this.categories.size();
    }

    @Override
    public Object getItem(int i) {
        return this.categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call; the recycled view passed in is not reused.
        view = LayoutInflater.from(this.context).inflate(R.layout.layout_spinner_item, viewGroup, false);

        this.lblSpinner = view.findViewById(R.id.lbl_spinner);

        this.lblSpinner.setText(this.categories.get(i));

        return view;
    }
}
