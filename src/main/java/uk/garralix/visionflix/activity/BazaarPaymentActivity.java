/*
 * Runs an in-app purchase flow. onCreate builds the payment manager and starts its setup. The buy
 * button first asks the manager whether the item is already owned, and only calls buy() when it is
 * not. onActivityResult takes the purchase data from a successful result and sends it to the
 * server with the session cookie from Main. A 401 reply logs out and closes the screen.
 */
package uk.garralix.visionflix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.enums.ResponseStatus;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.util.BazaarPaymentManager;
import uk.garralix.visionflix.util.BazaarPaymentManagerInterface;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseButton;

public class BazaarPaymentActivity extends BaseActivity {

    /**
     * Kept in a field because the click handler reuses the same manager for checkIsOwned and buy.
     */
    private BazaarPaymentManagerInterface bazaarPaymentManagerInterface;
    private BaseButton btnBuy;

    @Override
    protected void registerWidgets() {
        btnBuy = findViewById(R.id.btn_buy);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bazaar_payment);

        // The toast in the listener below only reports that setup has finished. Nothing on the
        // screen waits for it.
        bazaarPaymentManagerInterface = new BazaarPaymentManager(this,true);
        bazaarPaymentManagerInterface.initPayment(new BazaarPaymentManagerInterface.OnInitFinishedListener() {
            @Override
            public void OnFinished() {
                Toast.makeText(BazaarPaymentActivity.this, "init finished", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ownership is checked on every tap, so a tap after a completed purchase shows
                // "Bought" instead of starting another purchase.
                bazaarPaymentManagerInterface.checkIsOwned(new BazaarPaymentManagerInterface.OnIsOwnedReceivedListener() {
                    @Override
                    public void OnReceived(boolean isOwned) {
                        if (isOwned) {

                            Toast.makeText(BazaarPaymentActivity.this, "Bought", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(BazaarPaymentActivity.this, "Buy", 0).show();
                            bazaarPaymentManagerInterface.buy();
                        }
                    }

                    @Override
                    public void OnError(int code) {
                        // An ownership-check error is only logged, and the error code is not used.
                        Log.d("err","asd");
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1001 with RESULT_OK is handled. Any other request code, or a cancelled
        // result, leaves the screen unchanged.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            Toast.makeText(BazaarPaymentActivity.this, "Bought", Toast.LENGTH_SHORT).show();
            // The receipt is the INAPP_PURCHASE_DATA extra of the result intent, sent unchanged to
            // subscriptionBazaar.
            String receipt = data.getStringExtra("INAPP_PURCHASE_DATA");
            ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie())
                    .subscriptionBazaar(receipt).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    ServiceResponse serviceResponse = (ServiceResponse) response.body();
                    // The 401 check comes before the null check because Retrofit leaves body()
                    // null for a non-2xx reply, so a 401 would otherwise end at the null return
                    // below.
                    if (response.code() == 401) {
                        Main.logout();
                        finish();
                        return;
                    }
                    // Any other reply without a parsed body ends here with no message.
                    if (serviceResponse == null) {
                        return;
                    }
                    // The data is cast to a boolean only when the status is SUCCESS.
                    if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                        boolean status = (boolean) serviceResponse.getData();
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // Any exception from building the message is swallowed, so a failed snackbar
                    // never crashes the callback.
                    try {
                        SnackUtil.makeMessageSnackBar(btnBuy, getString(R.string.connection_failed));
                    } catch (Exception e) {

                    }
                }
            });
        }

    }
}
