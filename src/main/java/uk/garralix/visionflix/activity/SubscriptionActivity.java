/*
 * Shows the subscription price list, starts purchases and reacts to the results of the screens it
 * launches. On online load it fetches prices through ServiceAPI and hands them to the
 * SubscriptionPriceAdapter, so notifyRecyclerAdapter depends on the adapter that
 * setRecyclerAdapter created. The buy button either sends users who are not the self user to
 * AuthenticationActivity or takes a BazaarPaymentManager through init, an ownership check and a
 * buy. onActivityResult dispatches on the request-code fields: it sends a purchase token to the
 * server, opens a returned URI, closes on a voucher result, re-reads the account after sign-in, or
 * polls the account with a timer.
 */
package uk.garralix.visionflix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.enums.ResponseStatus;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.response.AccountModel;
import uk.garralix.common.network.response.SubscriptionPriceModel;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.adapter.SubscriptionPriceAdapter;
import uk.garralix.visionflix.common.enums.DialogType;
import uk.garralix.visionflix.util.BazaarPaymentManager;
import uk.garralix.visionflix.util.BazaarPaymentManagerInterface;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseButton;
import uk.garralix.visionflix.view.BaseRecyclerView;
import uk.garralix.visionflix.view.ProgressWheel;
import uk.garralix.visionflix.view.dialog.MessageDialog;

public class SubscriptionActivity extends BaseActivity {

    /**
     * btnBuy is hidden while bazaarProgressWheel is shown, and shown again when it hides;
     * btnHaveSubscription is hidden once a purchase result arrives.
     */
    private BaseButton btnBuy,btnHaveSubscription;

    private LinearLayout layoutBazaar;

    /**
     * bazaarProgressWheel takes the place of btnBuy during payment setup, and progressWheel takes
     * the place of layoutAll while prices load.
     */
    private ProgressWheel bazaarProgressWheel,progressWheel;

    /**
     * A new manager is stored here on every purchase attempt, and the nested callbacks read this
     * field rather than a local, so they act on whichever manager it holds when they fire.
     */
    private BazaarPaymentManagerInterface bazaarPaymentManagerInterface;

    /**
     * Shared by the success, failure and progress dialogs, so creating one drops the reference to
     * the one before; the timer's onFinish dismisses whatever it holds.
     */
    private MessageDialog dialog;

    private LinearLayout layoutAll;

    /**
     * The request codes are compared only in onActivityResult; a result for this code is expected
     * to carry INAPP_PURCHASE_DATA as a JSON string.
     */
    public final int bazaar_intent_request_code = 1001;

    public final int auth_intent_request_code = 1002;

    private BaseRecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;

    private ArrayList<SubscriptionPriceModel> subscriptionPriceModels;

    private SubscriptionPriceAdapter subscriptionPriceAdapter;

    public final int voucher_intent_request_code = 1003;

    public final int bank_intent_request_code = 1004;

    public final int mci_intent_request_code = 1005;

    /**
     * Tick counter for the polling timer; only even values send a request, and as a field it keeps
     * its value across timer runs.
     */
    private long mciCounter = 0;

    /**
     * Kept as a field so a network callback inside the timer can cancel it once the subscription
     * shows as active.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void registerWidgets() {
        // findViewById returns null until setContentView in onCreate has inflated
        // activity_subscription, so this lookup must run after it.
        btnBuy = findViewById(R.id.btn_buy);
        bazaarProgressWheel = findViewById(R.id.bazaar_progress_wheel);
        progressWheel = findViewById(R.id.progress_wheel);
        layoutAll = findViewById(R.id.layout_all);
        recyclerView = findViewById(R.id.recycler_view);
        layoutBazaar = findViewById(R.id.layout_bazaar);
        btnHaveSubscription = findViewById(R.id.btn_have_subscription);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscription);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not the self user go to AuthenticationActivity with
                // auth_intent_request_code, so a successful result lands in the authentication
                // branch of onActivityResult.
                if (Main.userEntity.isSelfUser()) {
                    bazaarProgressVisibility(true);

                    // A fresh manager is built on each click; destroyPayment is called on it
                    // before init, and any exception it throws is ignored so that init still runs.
                    bazaarPaymentManagerInterface = new BazaarPaymentManager(SubscriptionActivity.this, true);
                    try {
                        bazaarPaymentManagerInterface.destroyPayment();
                    } catch (Exception e) {

                    }
                    // The steps are chained through callbacks: ownership is checked only after
                    // init finishes, and buy is called only when the item is not owned.
                    bazaarPaymentManagerInterface.initPayment(new BazaarPaymentManagerInterface.OnInitFinishedListener() {
                        @Override
                        public void OnFinished() {
                            bazaarPaymentManagerInterface.checkIsOwned(new BazaarPaymentManagerInterface.OnIsOwnedReceivedListener() {
                                @Override
                                public void OnReceived(boolean isOwned) {
                                    // Hiding the wheel restores btnBuy before the dialog or the
                                    // purchase flow starts.
                                    bazaarProgressVisibility(false);
                                    if (isOwned) {
                                        // An item that is already owned shows a success dialog,
                                        // and closing it finishes the screen without setting a
                                        // result, unlike buyBazaar, which sets RESULT_OK.
                                        dialog = new MessageDialog(SubscriptionActivity.this, DialogType.SUCCESS_MESSAGE);
                                        dialog.setMessage(getString(R.string.subscription_activated_successfully));
                                        dialog.show();

                                        dialog.setCloseOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                               finish();
                                            }
                                        });
                                    } else {
                                        bazaarPaymentManagerInterface.buy();
                                    }
                                }

                                @Override
                                public void OnError(int code) {
                                }
                            });
                        }
                    });
                } else {
                    Intent intent = new Intent(SubscriptionActivity.this, AuthenticationActivity.class);
                    startActivityForResult(intent,auth_intent_request_code);
                }

            }
        });

        // The same sign-in screen as for other users; after a successful sign-in the auth branch
        // fetches the account and closes only if its subscription is active.
        btnHaveSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubscriptionActivity.this, AuthenticationActivity.class);
                startActivityForResult(intent, auth_intent_request_code);
            }
        });
    }

    @Override
    public void loadOnline() {
        super.loadOnline();

        // An online load hides the payment layout and shows the price list instead.
        layoutBazaar.setVisibility(View.GONE);

        recyclerView.setVisibility(View.VISIBLE);

        // progressVisibility(true) hides layoutAll behind the wheel until the response arrives.
        progressVisibility(true);
        ServiceGenerator.createService(ServiceAPI.class)
                        .getSubscriptionPriceList()
                        .enqueue(new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) {
                                ServiceResponse serviceResponse = (ServiceResponse) response.body();
                                // Progress is cleared before the null check, so layoutAll comes
                                // back even when the body is missing.
                                progressVisibility(false);
                                // Retrofit gives a null body for responses that are not
                                // successful, so this covers server errors as well as empty
                                // replies; errors raised while showing the snack bar are
                                // swallowed.
                                if (serviceResponse == null) {
                                    try {
                                        SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.connection_failed));
                                    } catch (Exception e) {

                                    }

                                    return;
                                }

                                if (serviceResponse.getData() != null) {
                                    // A null data field leaves the previous list in place; the
                                    // cast relies on the converter having produced an ArrayList of
                                    // SubscriptionPriceModel.
                                    subscriptionPriceModels = (ArrayList<SubscriptionPriceModel>) serviceResponse.getData();
                                    notifyRecyclerAdapter();
                                }
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                try {
                                    SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.connection_failed));
                                } catch (Exception e) {

                                }
                            }
                        });
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();

        // A vertical list that is not reversed, so the first price in the response is shown at the
        // top.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void notifyRecyclerAdapter() {
        super.notifyRecyclerAdapter();

        // The adapter's list is replaced and every row is redrawn, rather than only the rows that
        // changed.
        subscriptionPriceAdapter.setSubscriptionPriceModels(subscriptionPriceModels);
        subscriptionPriceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setRecyclerAdapter() {
        super.setRecyclerAdapter();

        // The adapter starts empty and gets its data only from notifyRecyclerAdapter after the
        // first successful price response.
        subscriptionPriceAdapter = new SubscriptionPriceAdapter(this);
        recyclerView.setAdapter(subscriptionPriceAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch requires RESULT_OK except the last one, which runs for any result code
        // returned to mci_intent_request_code.
        if (requestCode == bazaar_intent_request_code && resultCode == RESULT_OK) {
            btnHaveSubscription.setVisibility(View.GONE);
            // If the extra is missing or its JSON has no purchaseToken, the exception is swallowed
            // and a null token is still sent to subscriptionBazaar.
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String purchaseToken = null;
            try {
                JSONObject purchaseObj = new JSONObject(purchaseData);
                purchaseToken = purchaseObj.getString("purchaseToken");
            } catch (Exception e) {

            }
            // The session cookie is passed so the server can tie the token to the signed-in
            // account.
            ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie())
                            .subscriptionBazaar(purchaseToken)
                            .enqueue(new Callback() {
                                @Override
                                public void onResponse(Call call, Response response) {
                                    ServiceResponse serviceResponse = (ServiceResponse) response.body();

                                    // The status code is checked before the body because a 401 has
                                    // no parsed body; the user is logged out and the screen
                                    // closes.
                                    if (response.code() == 401) {
                                        Main.logout();
                                        finish();
                                        return;
                                    }

                                    if (serviceResponse == null) {
                                        try {
                                            SnackUtil.makeMessageSnackBar(btnBuy, getString(R.string.connection_failed));
                                        } catch (Exception e) {

                                        }

                                        return;
                                    }

                                    // A response whose status is not SUCCESS shows nothing; on
                                    // success the data is read as a boolean that picks between the
                                    // success and failure dialogs.
                                    if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                                        boolean subscriptionActivated = (boolean) serviceResponse.getData();
                                        if (subscriptionActivated) {
                                            dialog = new MessageDialog(SubscriptionActivity.this, DialogType.SUCCESS_MESSAGE);
                                            dialog.setMessage(getString(R.string.subscription_activated_successfully));
                                            dialog.show();

                                            // Only the success dialog closes the screen; the
                                            // failure dialog leaves the user here to try again.
                                            dialog.setCloseOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    finish();
                                                }
                                            });

                                        } else {
                                            dialog = new MessageDialog(SubscriptionActivity.this, DialogType.FAIL_MESSAGE);
                                            dialog.setMessage(getString(R.string.subscription_not_activated));
                                            dialog.show();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call call, Throwable t) {
                                    try {
                                        SnackUtil.makeMessageSnackBar(btnBuy, getString(R.string.connection_failed));
                                    } catch (Exception e) {

                                    }
                                }
                            });
        } else if (requestCode == bank_intent_request_code && resultCode == RESULT_OK) {
            // Opens the URI carried by the returned Intent with whichever app handles ACTION_VIEW.
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(data.getData());
            startActivity(webIntent);
        } else if (requestCode == voucher_intent_request_code && resultCode == RESULT_OK) {
            // A completed voucher closes the screen with RESULT_OK, as an active subscription does.
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == auth_intent_request_code && resultCode == RESULT_OK) {
            try {
                // The snack bar is anchored on btnBuy, and any exception while showing it is
                // ignored so the account request below still goes out.
                SnackUtil.makeMessageSnackBar(btnBuy, getString(R.string.authentication_successful));
            } catch (Exception e) {

            }

            // The account is fetched again after sign-in; a null body, null data or an inactive
            // subscription leaves the user on this screen, and a request failure is ignored.
            ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie())
                            .getMyInformation()
                            .enqueue(new Callback() {
                                @Override
                                public void onResponse(Call call, Response response) {
                                    ServiceResponse serviceResponse = (ServiceResponse) response.body();

                                    if (serviceResponse == null) {
                                        return;
                                    }

                                    if (serviceResponse.getData() != null) {
                                        AccountModel accountModel = (AccountModel) serviceResponse.getData();
                                        if ((accountModel.isSubStatus())) {
                                            if (requestCode == voucher_intent_request_code) {
                                                Toast.makeText(SubscriptionActivity.this, getString(R.string.subscription_activated_successfully), Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(SubscriptionActivity.this, getString(R.string.your_sub_is_active), Toast.LENGTH_LONG).show();
                                            }
                                            // RESULT_OK tells the screen that started this one
                                            // that the subscription is active.
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call call, Throwable t) {

                                }
                            });

        }else if (requestCode == mci_intent_request_code) {
            // Polling starts whatever result code the returned screen set.
            mciGetMyInformation();
        }
    }

    /**
     * The wheel and btnBuy always swap, so exactly one of them is visible after each call.
     */
    private void bazaarProgressVisibility(boolean visibility) {
        if (visibility) {
            bazaarProgressWheel.setVisibility(View.VISIBLE);
            btnBuy.setVisibility(View.GONE);
        }else {
            bazaarProgressWheel.setVisibility(View.GONE);
            btnBuy.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same swap for the loading wheel and the whole content layout.
     */
    private void progressVisibility(boolean visibility) {
        if (visibility) {
            progressWheel.setVisibility(View.VISIBLE);
            layoutAll.setVisibility(View.GONE);
        }else {
            progressWheel.setVisibility(View.GONE);
            layoutAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the same init, ownership check and buy sequence as the buy button, but closing the
     * success dialog sets RESULT_OK, and error code 2 shows a message about logging in.
     */
    private void buyBazaar(){

        // Nothing happens for users who are not the self user; there is no redirect to
        // authentication here.
        if (Main.userEntity.isSelfUser()) {

            bazaarProgressVisibility(true);

            bazaarPaymentManagerInterface = new BazaarPaymentManager(SubscriptionActivity.this, true);
            try {
                bazaarPaymentManagerInterface.destroyPayment();
            } catch (Exception e) {

            }
            bazaarPaymentManagerInterface.initPayment(new BazaarPaymentManagerInterface.OnInitFinishedListener() {
                @Override
                public void OnFinished() {
                    bazaarPaymentManagerInterface.checkIsOwned(new BazaarPaymentManagerInterface.OnIsOwnedReceivedListener() {
                        @Override
                        public void OnReceived(boolean isOwned) {
                            bazaarProgressVisibility(false);
                            if (isOwned) {
                                dialog = new MessageDialog(SubscriptionActivity.this, DialogType.SUCCESS_MESSAGE);
                                dialog.setMessage(getString(R.string.subscription_activated_successfully));
                                dialog.show();

                                dialog.setCloseOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            } else {
                                bazaarPaymentManagerInterface.buy();
                            }
                        }

                        @Override
                        public void OnError(int code) {
                            // Only error code 2 gets a dialog; any other code is ignored.
                            if (code == 2) {
                                // This local dialog hides the field, so the field keeps pointing
                                // at the dialog it held before.
                                MessageDialog dialog = new MessageDialog(SubscriptionActivity.this, DialogType.MESSAGE);
                                dialog.setMessage(getString(R.string.login_to_bazaar));
                                dialog.show();
                            }
                        }
                    });
                }
            });
        }
    }

    private void mciGetMyInformation() {
        // The progress dialog stays up until an active subscription is found, a request fails or
        // the timer runs out.
        dialog = new MessageDialog(this, DialogType.PROGRESS);
        dialog.show();

        // Poll the account status every second tick until the timer runs out
        countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ++mciCounter;
                if (mciCounter % 2 == 0) {
                    // Each request is independent and is not cancelled, so replies can arrive
                    // after later ticks or after the timer ends.
                    ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie())
                                    .getMyInformation()
                                    .enqueue(new Callback() {
                                        @Override
                                        public void onResponse(Call call, Response response) {
                                            ServiceResponse serviceResponse = (ServiceResponse) response.body();

                                            if (serviceResponse == null) {
                                                return;
                                            }

                                            if (serviceResponse.getData() != null) {
                                                AccountModel accountModel = (AccountModel) serviceResponse.getData();
                                                if ((accountModel.isSubStatus())) {
                                                    // Cancelling the timer stops further polls and keeps
                                                    // onFinish from replacing this outcome with the
                                                    // failure dialog.
                                                    dialog.dismiss();
                                                    countDownTimer.cancel();
                                                    Toast.makeText(SubscriptionActivity.this, getString(R.string.subscription_activated_successfully), Toast.LENGTH_LONG).show();
                                                    // The screen finishes without setResult here, unlike
                                                    // the authentication branch, which sets RESULT_OK.
                                                    finish();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call call, Throwable t) {
                                            // A failed request dismisses the progress dialog but
                                            // leaves the timer running, so later ticks still poll
                                            // and onFinish still shows the failure dialog.
                                            dialog.dismiss();
                                        }
                                    });

                }
            }

            @Override
            public void onFinish() {
                // The field is set before the timer starts, so the check passes whether it holds
                // the progress dialog or one already dismissed; it is replaced by a failure
                // message.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = new MessageDialog(SubscriptionActivity.this, DialogType.FAIL_MESSAGE);
                    dialog.setMessage(getString(R.string.mci_failed));
                    dialog.show();
                }
            }
        };

        countDownTimer.start();
    }
}
