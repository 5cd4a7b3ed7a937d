/*
 * Lets the user change their password. The submit listener checks the new password and its repeat
 * with PasswordUtil, then sends the current and new password with the session cookie. While the
 * request runs, progressVisibility swaps the submit button for a wheel. An unauthorized reply logs
 * the user out; any other error shows a message chosen from the error body; success shows a
 * message and pops the fragments of HomeActivity.
 */
package uk.garralix.visionflix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.enums.ResponseStatus;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.service.ResponseCode;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.util.NetworkUtil;
import uk.garralix.visionflix.util.PasswordUtil;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseEditText;
import uk.garralix.visionflix.view.BaseTextView;
import uk.garralix.visionflix.view.ProgressWheel;

public class ChangePasswordFragment extends BaseFragment {
    private BaseEditText currentPassword;
    private BaseEditText newPassword;
    private BaseEditText reNewPassword;
    private BaseTextView submit;
    /**
     * Hides the inherited progressWheel, so BaseFragment code reading that field sees null here,
     * and this wheel is used only by progressVisibility and the failure snackbar.
     */
    private ProgressWheel progressWheel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    protected void registerWidgets() {
        currentPassword = mainView.findViewById(R.id.current_password);
        newPassword = mainView.findViewById(R.id.new_password);
        reNewPassword = mainView.findViewById(R.id.re_new_password);
        submit = mainView.findViewById(R.id.submit);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the new password and its repeat are checked locally; the current one goes
                // to the server unchecked.
                switch (PasswordUtil.checkPassword(newPassword.getText().toString(), reNewPassword.getText().toString())) {
                    case VALID:
                        setPassword(currentPassword.getText().toString(), newPassword.getText().toString());
                        break;
                    case REPEAT_FAILED:
                        SnackUtil.makeMessageSnackBar(submit, R.string.password_repeat_incorrect);
                        break;
                    case WRONG_FORMAT:
                        SnackUtil.makeMessageSnackBar(submit, R.string.password_or_re_password_length_error);
                        break;
                }

            }

            private void setPassword(String currentPassword, String newPassword) {
                if (NetworkUtil.isInternetConnected()) {
                    progressVisibility(View.VISIBLE);
                    ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                    // Kept in the inherited call field, so onDestroy cancels it if the fragment
                    // goes away first.
                    call = serviceAPI.changePassword(currentPassword, newPassword);
                    call.enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            ServiceResponse serviceResponse = (ServiceResponse) response.body();
                            // The wheel is hidden before any branch, so every reply restores the
                            // submit button.
                            progressVisibility(View.GONE);
                            // An unauthorized status means the session is no longer accepted:
                            // Main.logout runs and the hosting activity closes.
                            if(response.code() == ResponseCode.UNAUTHORIZED)
                            {
                                Main.logout();
                                getActivity().finish();
                                return;
                            }
                            // Retrofit leaves body null for a non-success status, so the error
                            // body is read as text. A reply containing WRONG_PASSWORD gets the
                            // wrong-current-password message, and any other error gets the format
                            // message.
                            if (serviceResponse == null) {
                                try {
                                    String errorMessage = response.errorBody().string();
                                    if (errorMessage.contains("WRONG_PASSWORD")) {
                                        SnackUtil.makeMessageSnackBar(submit, R.string.wrong_current_password);
                                    } else {
                                        SnackUtil.makeMessageSnackBar(submit, R.string.password_doesnt_have_number_or_alphabet);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return;
                            }

                            // A non-null body with any other status shows nothing and leaves the
                            // form as it is.
                            if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                                SnackUtil.makeMessageSnackBar(submit, R.string.passwrod_changed);
                                ((HomeActivity) getActivity()).popFragments();
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            progressVisibility(View.GONE);
                            // getString throws once the fragment is detached, so the snackbar is
                            // wrapped and any exception dropped.
                            try {
                                SnackUtil.makeMessageSnackBar(progressWheel, getString(R.string.connection_failed));
                            } catch (Exception e) {

                            }
                        }
                    });
                } else {
                    // When offline, nothing is sent and only a snackbar tells the user.
                    SnackUtil.makeMessageSnackBar(submit, R.string.internet_connection_failed);
                }
            }
        });
    }

    /**
     * VISIBLE shows the wheel and hides submit; any other value shows submit and gives the wheel
     * that value.
     */
    private void progressVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            submit.setVisibility(View.GONE);
        } else {
            submit.setVisibility(View.VISIBLE);
        }

        progressWheel.setVisibility(visibility);
    }
}
