/*
 * Collects a first name, last name and email and sends them to the account profile endpoint.
 * Clicking submit validates the names, then calls updateProfile, which builds a ServiceAPI with
 * the session cookie from Main and enqueues the request. The submit button is swapped for the
 * progress wheel until the callback arrives. A successful response with data stores the returned
 * node code in shared preferences and closes the screen; errors and failures show update_failed.
 */
package uk.garralix.visionflix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.enums.ResponseStatus;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.request.ProfileDTO;
import uk.garralix.common.network.response.AccountModel;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.util.SharedPreferencesUtil;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseEditText;
import uk.garralix.visionflix.view.ProgressWheel;

public class SetProfileActivity extends BaseActivity {
    private BaseEditText firstName, lastName, email;
    private FrameLayout submit;
    private ProgressWheel progressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_set_profile);
    }

    @Override
    protected void registerWidgets() {
        firstName = findViewById(R.id.first_name);
        lastName = findViewById(R.id.last_name);
        email = findViewById(R.id.email);
        submit = findViewById(R.id.submit);
        progressWheel = findViewById(R.id.progress_wheel);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects only when both names are blank after trimming. A blank first name with
                // "Smith" as the last name passes, and the email isn't checked at all.
                if (firstName.getText().toString().trim().equals("") && lastName.getText().toString().trim().equals("")) {
                    try {
                        SnackUtil.makeMessageSnackBar(submit, R.string.all_of_field_must_be_filled);
                    } catch (Exception e) {
                    }
                } else {
                    // The untrimmed text is what gets sent.
                    updateProfile(firstName.getText().toString(), lastName.getText().toString(), email.getText().toString());
                }
            }

            private void updateProfile(String fName, String lName, String email) {
                progressVisibility(View.VISIBLE);
                // A new service is built on each submit so that it uses the current session
                // cookie.
                ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                Call call = serviceAPI.accountUpdateMyProfile(new ProfileDTO().setFirstName(fName).setLastName(lName).setEmail(email));
                call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        // With the raw Callback the body needs a cast. A null body, such as
                        // Retrofit returns for a non-2xx response, goes to the first failure
                        // branch.
                        ServiceResponse serviceResponse = (ServiceResponse) response.body();
                        // The wheel is hidden before branching, so every response outcome restores
                        // the submit button.
                        progressVisibility(View.GONE);

                        if (serviceResponse == null) {
                            try {
                                SnackUtil.makeMessageSnackBar(submit, R.string.update_failed);
                            } catch (Exception e) {

                            }
                        } else if (serviceResponse.getStatus() != ResponseStatus.SUCCESS) {
                            try {
                                SnackUtil.makeMessageSnackBar(submit, R.string.update_failed);
                            } catch (Exception e) {

                            }
                        } else if (serviceResponse.getData() != null) {
                            // Reached only for a SUCCESS status with non-null data. The data is
                            // cast to AccountModel. A SUCCESS with null data matches no branch, so
                            // the screen stays open with no message.
                            SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_node_code), ((AccountModel) serviceResponse.getData()).getNodeCode());
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // Network or conversion failure: the button comes back so the user can
                        // submit again.
                        progressVisibility(View.GONE);
                        try {
                            SnackUtil.makeMessageSnackBar(submit, R.string.update_failed);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * VISIBLE swaps the submit button out for the wheel; any other value brings the button back
     * and gives the wheel that state.
     */
    private void progressVisibility(int viewState) {
        if (viewState == View.VISIBLE)
            submit.setVisibility(View.GONE);
        else submit.setVisibility(View.VISIBLE);

        progressWheel.setVisibility(viewState);
    }

    /**
     * The empty body doesn't call super, so the back button doesn't close this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
