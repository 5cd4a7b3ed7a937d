/*
 * Collects first name, last name, email, an optional mobile number and a password, checks them
 * locally and, when they pass, posts a RegisterDTO to the email registration endpoint. isDataValid
 * checks the fields in a fixed order and returns a DataResponse, which the submit handler turns
 * into either a snackbar message or the register call. A response with the HTTP SUCCESS code swaps
 * the form for a success message. The login link hands control back to AuthenticationActivity in
 * LOGIN mode.
 */
package uk.garralix.visionflix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.enums.VerificationMode;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.request.RegisterDTO;
import uk.garralix.common.network.service.ResponseCode;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.AuthenticationActivity;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseEditText;

public class RegisterFragment extends BaseFragment {

    public static final String REGISTER = "REGISTER_PAGE";
    private FrameLayout layoutRegisterSubmit;
    private BaseEditText txtFirstName;
    private BaseEditText txtLastName;
    private BaseEditText txtEmail;
    private BaseEditText txtMobile;
    private BaseEditText txtPassword;
    private LinearLayout layoutRegister;
    private FrameLayout layoutLogin;
    private LinearLayout layoutSuccessMessage;

    /**
     * Outcomes of isDataValid; each value other than DONE maps to one snackbar message in the
     * submit handler.
     */
    private enum DataResponse {
        INVALID_EMAIL,
        FILL_DATA,
        PASSWORD_LENGTH,
        DONE,
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    protected void registerWidgets() {
        txtFirstName = mainView.findViewById(R.id.txt_first_name);
        txtLastName = mainView.findViewById(R.id.txt_last_name);
        txtEmail = mainView.findViewById(R.id.txt_email);
        txtMobile = mainView.findViewById(R.id.txt_mobile);
        txtPassword = mainView.findViewById(R.id.txt_password);
        layoutRegisterSubmit = mainView.findViewById(R.id.layout_register_submit);
        layoutRegister = mainView.findViewById(R.id.layout_register);
        layoutSuccessMessage = mainView.findViewById(R.id.layout_success_message);
        layoutLogin = mainView.findViewById(R.id.layout_personal_email_register);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        layoutRegisterSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (isDataValid()) {
                    case INVALID_EMAIL:
                        // Each snackbar is wrapped because getString throws IllegalStateException
                        // once the fragment is no longer attached.
                        try {
                            SnackUtil.makeMessageSnackBar(layoutRegisterSubmit, getString(R.string.email_is_wrong));
                        } catch (Exception ignored) {

                        }
                        break;
                    case FILL_DATA:
                        try {
                            SnackUtil.makeMessageSnackBar(layoutRegisterSubmit, getString(R.string.fill_all_data));
                        } catch (Exception ignored) {

                        }
                        break;
                    case PASSWORD_LENGTH:
                        try {
                            SnackUtil.makeMessageSnackBar(layoutRegisterSubmit, getString(R.string.password_rule));
                        } catch (Exception ignored) {

                        }
                        break;
                    case DONE:
                        // An empty mobile field is sent as null, so the phone number is optional
                        // while the other four fields are required.
                        register(txtEmail.getText().toString(),
                                txtPassword.getText().toString(), txtFirstName.getText().toString(),
                                txtLastName.getText().toString(), txtMobile.getText().toString().isEmpty() ? null : txtMobile.getText().toString());
                        break;
                }
            }
        });

        layoutLogin.setOnClickListener(new View.OnClickListener() {
            // Switches the host AuthenticationActivity to the login form; the host must be that
            // activity for the cast.
            @Override
            public void onClick(View view) {
                ((AuthenticationActivity) getActivity()).setFragment(VerificationMode.LOGIN, false);
            }
        });
    }

    /**
     * Checks run in order and the first failure wins: any empty required field gives FILL_DATA,
     * then a malformed email gives INVALID_EMAIL, then a short password gives PASSWORD_LENGTH. A
     * blank email with a short password therefore reports FILL_DATA.
     */
    private DataResponse isDataValid() {
        if (txtEmail.getText().toString().isEmpty() || txtPassword.getText().toString().isEmpty() || txtFirstName.getText().toString().isEmpty() || txtLastName.getText().toString().isEmpty()) {
            return DataResponse.FILL_DATA;
        }
        if (!isEmailValid(txtEmail.getText().toString())) {
            return DataResponse.INVALID_EMAIL;
        }
        if (!isPasswordValid()) {
            return DataResponse.PASSWORD_LENGTH;
        }
        return DataResponse.DONE;
    }

    private boolean isPasswordValid() {
        // Passwords need at least six characters, so "12345" fails and "123456" passes.
        if (txtPassword.getText().toString().length() < 6) {
            return false;
        } else {
            return true;
        }
    }

    private boolean checkRePassword(String password, String rePassword) {
        return password.equals(rePassword);
    }

    static boolean isEmailValid(String email) {
        return email.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w-]+\\.)+[\\w]+[\\w]$");
    }

    private void progressVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            layoutRegisterSubmit.setVisibility(View.GONE);
        } else {
            layoutRegisterSubmit.setVisibility(View.VISIBLE);
        }
        progressWheel.setVisibility(visibility);
    }

    private void register(String email, String password, String firstName, String lastName, String cellPhone) {
        // The DTO setters chain, so one statement fills every field.
        RegisterDTO registerDTO = new RegisterDTO();
        registerDTO.setEmail(email).setPassword(password).setFirstName(firstName).setLastName(lastName).setCellPhone(cellPhone);
        call = ServiceGenerator.createService(ServiceAPI.class)
                .registerWithEmail(registerDTO);

        call.enqueue(new Callback<ServiceResponse<?>>() {
            @Override
            public void onResponse(Call<ServiceResponse<?>> call, Response<ServiceResponse<?>> response) {
                // Success is judged only by the HTTP code matching ResponseCode.SUCCESS; the
                // response body is not read.
                if (response.code() == ResponseCode.SUCCESS) {
                    layoutRegister.setVisibility(View.GONE);
                    layoutSuccessMessage.setVisibility(View.VISIBLE);
                } else {
                    try {
                        SnackUtil.makeMessageSnackBar(layoutRegisterSubmit, getString(R.string.error));
                    } catch (Exception ignored) {

                    }
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse<?>> call, Throwable t) {
                // A failed call shows the connection-failed message and leaves the form in place.
                try {
                    SnackUtil.makeMessageSnackBar(layoutRegisterSubmit, getString(R.string.connection_failed));
                } catch (Exception ignored) {

                }
            }
        });
    }
}
