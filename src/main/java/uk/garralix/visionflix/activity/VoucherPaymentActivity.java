/*
 * Lets a signed-in user redeem a voucher code. A tap on submit clears the previous error and sends
 * users without a session cookie to AuthenticationActivity. It then rejects an empty code, or else
 * sends the code with the stored session id. The returned status picks an inline error or a
 * snackbar, or, for VALID, sets RESULT_OK and finishes. progressVisibility swaps the submit button
 * for the progress wheel while the request runs and swaps them back when either callback fires.
 */
package uk.garralix.visionflix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.enums.VoucherSubscription;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.util.SharedPreferencesUtil;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseEditText;
import uk.garralix.visionflix.view.BaseTextView;
import uk.garralix.visionflix.view.ProgressWheel;
import uk.garralix.visionflix.view.dialog.MessageDialog;

public class VoucherPaymentActivity extends BaseActivity {

    private FrameLayout layoutSubmit;
    private BaseEditText voucherCode;
    private ProgressWheel progressWheel;
    private BaseTextView lblError;

    private MessageDialog messageDialog;

    @Override
    protected void registerWidgets() {
        layoutSubmit = findViewById(R.id.layout_submit);
        voucherCode = findViewById(R.id.voucher_code);
        progressWheel = findViewById(R.id.progress_wheel);
        lblError = findViewById(R.id.lbl_error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_payment);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        layoutSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides a blocked message from an earlier attempt, so only the current result is
                // shown.
                lblError.setVisibility(View.GONE);
                if (Main.getSessionCookie() != null) {
                    // checkVoucherCode rejects an empty field, which is not sent.
                    if (checkVoucherCode(voucherCode.getText().toString())) {
                        // Hiding the submit button while the request is in flight stops a second
                        // tap from sending the code again; both callbacks bring the button back.
                        progressVisibility(View.VISIBLE);
                        ServiceAPI requestHandler = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                        Call<ServiceResponse<VoucherSubscription>> caller = requestHandler.voucherSubscribe(voucherCode.getText().toString(),
                                SharedPreferencesUtil.loadString(getString(R.string.shared_preferences_session_id), null));
                        caller.enqueue(new Callback<ServiceResponse<VoucherSubscription>>() {
                            @Override
                            public void onResponse(Call<ServiceResponse<VoucherSubscription>> call, Response<ServiceResponse<VoucherSubscription>> response) {
                                ServiceResponse<VoucherSubscription> serviceResponse = response.body();
                                progressVisibility(View.GONE);
                                // A null body, as Retrofit gives for a non-2xx status, shows
                                // subscription_failed; a body with null data only hides the wheel
                                // and shows nothing.
                                if (serviceResponse == null) {
                                    try {
                                        SnackUtil.makeMessageSnackBar(layoutSubmit, R.string.subscription_failed);
                                    } catch (Exception e) {
                                        /* ignore */
                                    }
                                    return;
                                } else if (serviceResponse.getData() != null) {
                                    switch (serviceResponse.getData()) {
                                        // BLOCKED is the only status shown in the inline label,
                                        // which stays visible until the next tap hides it;
                                        // INVALID, USED and EXPIRED use snackbars.
                                        case BLOCKED:
                                            lblError.setText(getString(R.string.voucher_subscription_blocked));
                                            lblError.setVisibility(View.VISIBLE);
                                            break;
                                        case INVALID:
                                            try {
                                                SnackUtil.makeMessageSnackBar(layoutSubmit, getString(R.string.voucher_subscription_invalid));
                                            } catch (Exception e) {
                                                /* ignore */
                                            }
                                            break;
                                        case USED:
                                            try {
                                                SnackUtil.makeMessageSnackBar(layoutSubmit, getString(R.string.voucher_subscription_used));
                                            } catch (Exception e) {
                                                /* ignore */
                                            }
                                            break;
                                        case VALID:
                                            // RESULT_OK goes back to an activity that started this
                                            // one for a result, and finish returns the user there.
                                            setResult(RESULT_OK);
                                            finish();
                                            break;
                                        case EXPIRED:
                                            try {
                                                SnackUtil.makeMessageSnackBar(layoutSubmit, getString(R.string.voucher_subscription_expired));
                                            } catch (Exception e) {
                                                /* ignore */
                                            }
                                            break;
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ServiceResponse<VoucherSubscription>> call, Throwable t) {
                                progressVisibility(View.GONE);
                                try {
                                    SnackUtil.makeMessageSnackBar(layoutSubmit, R.string.subscription_failed);
                                } catch (Exception e) {
                                    /* ignore */
                                }
                            }
                        });

                    } else {
                        try {
                            SnackUtil.makeMessageSnackBar(layoutSubmit, getString(R.string.voucher_code_is_null));
                        } catch (Exception e) {
                            /* ignore */
                        }
                    }
                } else {
                    // With no session cookie the sign-in screen opens, and finish means leaving
                    // sign-in does not land back on this screen.
                    Intent intent = new Intent(VoucherPaymentActivity.this, AuthenticationActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Takes View.VISIBLE or View.GONE for the wheel, and the submit button gets the opposite:
     * VISIBLE hides the button and shows the wheel. Any other value, such as INVISIBLE, also shows
     * the button.
     */
    private void progressVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            layoutSubmit.setVisibility(View.GONE);
        } else {
            layoutSubmit.setVisibility(View.VISIBLE);
        }
        progressWheel.setVisibility(visibility);
    }

    private boolean checkVoucherCode(String voucherCode) {
        // Only null and empty fail; a code made of spaces passes and is sent unchanged.
        if (voucherCode != null && !voucherCode.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

}
