/*
 * Spinner adapter that lists either provinces or cities by name from one row layout. Every method
 * checks provinceEntities first: when it is set, the province list wins and any city list is
 * ignored. Only when it is null are cities used. The setters return the adapter, so a caller can
 * chain one of them straight after the constructor.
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
import uk.garralix.visionflix.common.entity.CityEntity;
import uk.garralix.visionflix.common.entity.ProvinceEntity;

public class SpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<ProvinceEntity> provinceEntities;
    private List<CityEntity> cityEntities;

    private TextView lblSpinner;

    public SpinnerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Setting provinces switches the adapter to provinces, even if cities were set earlier.
     */
    public SpinnerAdapter setProvinceEntities(List<ProvinceEntity> provinceEntities) {
        this.provinceEntities = provinceEntities;
        return this;
    }

    /**
     * Cities are used only while provinceEntities is null; at least one of the two lists must be
     * set before the spinner asks for its count.
     */
    public SpinnerAdapter setCityEntities(List<CityEntity> cityEntities) {
        this.cityEntities = cityEntities;
        return this;
    }

    @Override
    public int getCount() {
        // Example: with 3 provinces and 40 cities set, the count is 3 and the cities are never
        // read.
        return this.provinceEntities != null ? this.provinceEntities.size() : this.cityEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return this.provinceEntities != null ? this.provinceEntities.get(i) : this.cityEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the label is filled from whichever list is
        // active.
        view = LayoutInflater.from(this.context).inflate(R.layout.layout_spinner_item, viewGroup, false);

        this.lblSpinner = view.findViewById(R.id.lbl_spinner);

        if (this.provinceEntities != null) {
            this.lblSpinner.setText(this.provinceEntities.get(i).getName());
        } else {
            this.lblSpinner.setText(this.cityEntities.get(i).getName());
        }

        return view;
    }
}
