/*
 * Shows a list of category names inside a holder row. bind wraps the given list in an inner
 * adapter and sets it on the list view that initWidgets looked up, so initWidgets must have run
 * before bind or listView is still null. Tapping a row opens a new VitrinFragment whose
 * "PARENT_ID" argument is that category's id, pushed onto the HomeActivity's current tab.
 */
package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.List;

import uk.garralix.common.network.response.CategoryModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.fragment.VitrinFragment;
import uk.garralix.visionflix.view.BaseListView;
import uk.garralix.visionflix.view.BaseTextView;

public class VitrinCategoryViewHolder extends BaseViewHolder {

    private BaseListView listView;
    private List<CategoryModel> categoryModels;

    public VitrinCategoryViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(Object obj) {
        // Unchecked cast: obj must be a List of CategoryModel, or the error surfaces only when
        // a row reads an element.
        this.categoryModels = (List<CategoryModel>) obj;
        ListViewAdapter adapter = new ListViewAdapter(categoryModels);
        // Each bind builds a fresh adapter over the new list instead of updating the old one.
        listView.setAdapter(adapter);
    }

    @Override
    public void setListeners(View view) {

    }

    @Override
    public void initWidgets(View view) {
        listView = view.findViewById(R.id.list_view);
    }

    class ListViewAdapter extends BaseAdapter {

        List<CategoryModel> categoryModels;

        /**
         * Holds the caller's list reference, not a copy.
         */
        ListViewAdapter(List<CategoryModel> categoryModels){
            this.categoryModels = categoryModels;
        }

        @Override
        public int getCount() {
            return categoryModels.size();
        }

        @Override
        public Object getItem(int position) {
            // Always null; rows read their data straight from categoryModels by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position, so ids shift if the list changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call; convertView is not reused, and with a null root
            // the row gets no layout params from parent.
            View rowView = inflater.inflate(R.layout.view_holder_category_item,null);
            BaseTextView title = rowView.findViewById(R.id.title);
            RelativeLayout categoryLayout = rowView.findViewById(R.id.category_layout);

            title.setText(categoryModels.get(position).getName());

            categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category id is read from the list at click time, using the captured
                    // final position. The context must be a HomeActivity, or the casts below throw
                    // ClassCastException.
                    VitrinFragment vitrin = new VitrinFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("PARENT_ID",categoryModels.get(position).getId());
                    vitrin.setArguments(bundle);
                    ((HomeActivity)context).pushFragments(((HomeActivity)context).getCurrentTab(),vitrin,true,true);
                }
            });
            return rowView;
        }
    }
}
