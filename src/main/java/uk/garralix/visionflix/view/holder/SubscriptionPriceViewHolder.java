/*
 * Shows one subscription plan as a card with an icon, a title and a "$"-prefixed price. Tapping
 * the card branches on the plan's type string. For "BANK" with a session cookie, it fetches the
 * account and opens a bank URL built from the plan's day value and the encoded username. Without a
 * cookie, it starts AuthenticationActivity with that URL minus the username. For "VOUCHER" it
 * starts VoucherPaymentActivity or AuthenticationActivity, depending on the cookie. Starting for a
 * result needs context to be a SubscriptionActivity.
 */
package uk.garralix.visionflix.view.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.squareup.picasso.Picasso;

import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.common.Constant;
import uk.garralix.common.enums.ResponseStatus;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.response.AccountModel;
import uk.garralix.common.network.response.BaseProvider;
import uk.garralix.common.network.response.SubscriptionPriceModel;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.AuthenticationActivity;
import uk.garralix.visionflix.activity.SubscriptionActivity;
import uk.garralix.visionflix.activity.VoucherPaymentActivity;
import uk.garralix.visionflix.view.BaseImageView;
import uk.garralix.visionflix.view.BaseTextView;
import uk.garralix.visionflix.view.dialog.MessageDialog;

public class SubscriptionPriceViewHolder extends BaseViewHolder {
    private BaseImageView imgSubscriptionPrice;
    private BaseTextView lblPrice, lblTitle;
    private SubscriptionPriceModel subscriptionPriceModel;
    private MessageDialog dialog;

    public SubscriptionPriceViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(Object obj) {
        subscriptionPriceModel = (SubscriptionPriceModel) obj;
        // The icon URL comes from BaseProvider.getStaticFileUrl, and Picasso loads it into the
        // card image.
        Picasso.with(context).load(BaseProvider.getStaticFileUrl(subscriptionPriceModel.getIcon())).into(imgSubscriptionPrice);
        lblTitle.setText(subscriptionPriceModel.getTitle());

        // A price of 0 leaves lblPrice untouched, so it keeps the layout's text or the text set by
        // an earlier bind.
        if (subscriptionPriceModel.getPrice() != 0) {
            // The price is joined using Java's string form of the value, so a price of 5 shows as
            // "$5".
            lblPrice.setText("$" + subscriptionPriceModel.getPrice());
        }
    }

    @Override
    public void initWidgets(View itemView) {
        // cardView is not declared in this class, so it comes from BaseViewHolder. setListeners
        // uses it, so this has to run first.
        cardView = itemView.findViewById(R.id.card_view);
        imgSubscriptionPrice = itemView.findViewById(R.id.img_subscription_price);
        lblPrice = itemView.findViewById(R.id.lbl_price);
        lblTitle = itemView.findViewById(R.id.lbl_title);
    }

    @Override
    public void setListeners(View itemView) {
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types are compared case-sensitively, and a null type throws
                // NullPointerException.
                if (subscriptionPriceModel.getType().equals("BANK")) {
                    // A non-null session cookie is taken to mean the user is logged in.
                    if (Main.getSessionCookie() != null) {
                        // The cookie is sent with the request, and the answer supplies the
                        // username that the bank URL needs.
                        ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie())
                                .getMyInformation()
                                .enqueue(new Callback() {
                                    @Override
                                    public void onResponse(Call call, Response response) {
                                        ServiceResponse serviceResponse = (ServiceResponse) response.body();
                                        // The 401 check comes before the null-body check, because
                                        // a 401 answer has a null body and would otherwise return
                                        // without logging out.
                                        if (response.code() == 401) {
                                            Main.logout();
                                            return;
                                        }

                                        if (serviceResponse == null) {
                                            return;
                                        }
                                        // An unauthenticated status stops here quietly, with no
                                        // logout and no message.
                                        if (serviceResponse.getStatus() == ResponseStatus.UNAUTHENTICATED) {
                                            return;
                                        }
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // The one-argument URLEncoder.encode uses the platform's
                                        // default charset, so a username of "a b" becomes "a+b".
                                        String username = URLEncoder.encode(((AccountModel) (serviceResponse.getData())).getUsername());
                                        // For day 30 and user "a b", the path ends in
                                        // "subscription/bank/30/a+b", and ACTION_VIEW hands it to
                                        // whichever app handles that URL.
                                        intent.setData(Uri.parse(Constant.getHttpsHost() + "subscription/bank/" + subscriptionPriceModel.getDay() + "/" + username));
                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onFailure(Call call, Throwable t) {
                                        // A network failure is only logged under the tag "err",
                                        // and the user sees nothing.
                                        try {
                                            Log.d("err", t.toString());
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                    } else {
                        // The URL here ends after the day value. The result returns to
                        // SubscriptionActivity's onActivityResult with request code 1004.
                        Intent intent = new Intent(context, AuthenticationActivity.class);
                        intent.setData(Uri.parse(Constant.getHttpsHost() + "subscription/bank/" + subscriptionPriceModel.getDay() + "/"));
                         ((SubscriptionActivity) context).startActivityForResult(intent, 1004);
                    }
                } else if (subscriptionPriceModel.getType().equals("MCI")) {

                } else if (subscriptionPriceModel.getType().equals("VOUCHER")) {
                    // Both voucher paths use request code 1003, so the code alone doesn't tell
                    // which activity was started.
                    if (Main.getSessionCookie() != null) {
                        Intent intent = new Intent(context, VoucherPaymentActivity.class);
                        ((SubscriptionActivity) context).startActivityForResult(intent, 1003);
                    } else {
                        Intent intent = new Intent(context, AuthenticationActivity.class);
                        ((SubscriptionActivity) context).startActivityForResult(intent, 1003);
                    }
                }
            }
        });
    }
}
