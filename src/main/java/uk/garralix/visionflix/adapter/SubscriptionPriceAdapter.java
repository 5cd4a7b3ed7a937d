/*
 * RecyclerView adapter that inflates a subscription price row for each SubscriptionPriceModel and
 * lets SubscriptionPriceViewHolder.bind fill it.
 */
package uk.garralix.visionflix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import uk.garralix.common.network.response.SubscriptionPriceModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.view.holder.SubscriptionPriceViewHolder;

public class SubscriptionPriceAdapter extends RecyclerView.Adapter<SubscriptionPriceViewHolder> {

    private Context context;
    private ArrayList<SubscriptionPriceModel> subscriptionPriceModels = new ArrayList<>();

    public SubscriptionPriceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Takes an ArrayList and keeps the reference itself, sending no change notification. Later
     * edits to that list change what the rows show once the RecyclerView is notified.
     */
    public void setSubscriptionPriceModels(ArrayList<SubscriptionPriceModel> subscriptionPriceModels) {
        this.subscriptionPriceModels = subscriptionPriceModels;
    }

    @Override
    public SubscriptionPriceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SubscriptionPriceViewHolder(this.context,
                LayoutInflater.from(this.context).inflate(R.layout.view_holder_subscription_price, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SubscriptionPriceViewHolder subscriptionPriceViewHolder, int i) {
        // Row i binds subscriptionPriceModels.get(i), with the count read from the same list.
        subscriptionPriceViewHolder.bind(this.subscriptionPriceModels.get(i));
    }

    @Override
    public int getItemCount() {
        return this.subscriptionPriceModels.size();
    }
}
