/*
 * Offers the ways into an account from one screen: a row that switches the host activity to email
 * registration, Google sign-in, Facebook login, and a link to the login screen. loadOnline builds
 * the Google client that googleLogin needs to launch its intent. The result comes back through
 * onActivityResult, which passes the ID token to googleLoginServer. facebookLogin registers a
 * callback manager that onActivityResult also feeds, and its success callback hands the access
 * token to facebookLoginServer. Each server path, on success, stores the returned data as a
 * "shoptoken=" session value, builds the self user and finishes the activity.
 */
package uk.garralix.visionflix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.enums.ResponseStatus;
import uk.garralix.common.enums.VerificationMode;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.service.ResponseCode;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.AuthenticationActivity;
import uk.garralix.visionflix.common.entity.UserEntity;
import uk.garralix.visionflix.util.FcmTokenUtil;
import uk.garralix.visionflix.util.SharedPreferencesUtil;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseEditText;
import uk.garralix.visionflix.view.BaseTextView;
import uk.garralix.visionflix.view.ProgressWheel;

public class RegisterPageFragment extends BaseFragment {
    public static final String REGISTER = "REGISTER_PAGE";

    private LinearLayout layoutPersonalEmailRegister;
    private LinearLayout btnGoogleSignIn;
    private BaseEditText txtEmail;
    private BaseEditText txtPassword;
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager callbackManager;
    private LoginButton btnFacebookLogin;
    private LinearLayout layoutFacebookLogin;
    private BaseTextView lblLogin;
    /**
     * Request code that links the Google sign-in activity started in googleLogin to its result in
     * onActivityResult; results with any other code only reach the Facebook manager and the base
     * class.
     */
    private final int GOOGLE_SIGN_IN_REQUEST_CODE = 1001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_page, container, false);
    }

    @Override
    protected void registerWidgets() {
        txtEmail = mainView.findViewById(R.id.txt_email);
        txtPassword = mainView.findViewById(R.id.txt_password);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        layoutPersonalEmailRegister = mainView.findViewById(R.id.layout_personal_email_register);
        btnGoogleSignIn = mainView.findViewById(R.id.layout_google_login);
        btnFacebookLogin = mainView.findViewById(R.id.btn_facebook_login);
        layoutFacebookLogin = mainView.findViewById(R.id.layout_facebook_login);
        lblLogin = mainView.findViewById(R.id.lbl_login);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The cast assumes the host activity is an AuthenticationActivity; setFragment then swaps
        // this page for the registration form.
        layoutPersonalEmailRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AuthenticationActivity) getActivity()).setFragment(VerificationMode.REGISTER, false);
            }
        });

        btnGoogleSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleLogin();
            }
        });

        // The custom Facebook row has no login logic of its own; it forwards the tap to the SDK
        // LoginButton so that button's listener below runs.
        layoutFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFacebookLogin.callOnClick();
            }
        });
        // Each tap runs facebookLogin, which sets up the callback that will receive this login's
        // result.
        btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLogin();
            }
        });

        // Switches the same host activity to login mode instead of registration.
        lblLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AuthenticationActivity) getActivity()).setFragment(VerificationMode.LOGIN, false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
            // getResult throws ApiException when the sign-in did not succeed; that case is only
            // logged and no server call is made.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // The ID token is present because loadOnline built the sign-in options with
                // requestIdToken.
                googleLoginServer(account.getIdToken());
            } catch (ApiException e) {
                Log.w("asdasd", "Google sign in failed", e);
            }
        }
    }

    @Override
    public void loadOnline() {
        super.loadOnline();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(getContext(), gso);

        GoogleSignIn.getLastSignedInAccount(getContext());
        checkFacebookLoginStatus();
    }

    private boolean isEmailValid(String email) {
        return email.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$");
    }

    /**
     * The password is not trimmed, so one made only of spaces still counts as filled.
     */
    private boolean isDataValid() {
        return isEmailValid(txtEmail.getText().toString()) && !txtPassword.getText().toString().isEmpty();
    }

    /**
     * Shows the progress wheel or the email-register row, never both: VISIBLE hides the row, and
     * any other value (GONE or INVISIBLE) shows it again.
     */
    private void progressVisibility(int visibility) {
        if (visibility == View.VISIBLE)
            layoutPersonalEmailRegister.setVisibility(View.GONE);
        else
            layoutPersonalEmailRegister.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(visibility);
    }

    /**
     * Sends the username, the password and the current FCM token. A 401 or a 502 logs out and
     * closes the activity; a missing body shows a load-failure snackbar; a body with data is saved
     * as the session.
     */
    private void login(String username, String password) {

        call = ServiceGenerator.createService(ServiceAPI.class).login(username, password, FcmTokenUtil.getInstance().getFcmToken());
        call.enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                ServiceResponse serviceResponse = response.body();
                if (response.code() == ResponseCode.UNAUTHORIZED) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }
                if (response.code() == ResponseCode.BAD_GATEWAY) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }
                if (serviceResponse == null) {
                    if (isAdded() && recyclerView != null) {
                        SnackUtil.makeLoadFailureSnackBar(RegisterPageFragment.this, recyclerView);
                    }

                    return;
                }
                if (serviceResponse.getData() != null) {
                    // The token is stored with a "shoptoken=" prefix under both a fixed key and
                    // the session-id key. UserEntity.buildSelfUser is called only after both
                    // saves.
                    SharedPreferencesUtil.saveString("shoptoken", "shoptoken=" + serviceResponse.getData());
                    SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_session_id), "shoptoken=" + serviceResponse.getData());
                    UserEntity.buildSelfUser();
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {
                // Views are only touched while the fragment is still attached and the recycler
                // view exists.
                if (isAdded() && recyclerView != null) {
                    try {
                        SnackUtil.makeMessageSnackBar(recyclerView, getString(R.string.connection_failed));
                    } catch (Exception e) {
                    }
                    connectionProblemVisibility(true);
                }
            }
        });

    }

    private void googleLogin() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
    }

    private void googleLoginServer(String idToken) {
        // The Google ID token is sent as a raw text/plain request body, not as a form field.
        call = ServiceGenerator.createService(ServiceAPI.class).googleLogin(
                RequestBody.create(MediaType.parse("text/plain"), idToken));
        call.enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                ServiceResponse serviceResponse = response.body();
                // A 401 produces no message and changes nothing.
                if (response.code() == ResponseCode.UNAUTHORIZED) {
                } else if (serviceResponse == null) {
                    try {
                        SnackUtil.makeMessageSnackBar(progressWheel, R.string.error);
                    } catch (Exception e) {

                    }
                } else {
                    // A body whose status is not SUCCESS is ignored; only SUCCESS stores the
                    // session and finishes the activity.
                    if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                        SharedPreferencesUtil.saveString("shoptoken", "shoptoken=" + serviceResponse.getData());
                        SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_session_id), "shoptoken=" + serviceResponse.getData());
                        UserEntity.buildSelfUser();
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {
                try {
                    SnackUtil.makeMessageSnackBar(progressWheel, R.string.error);
                } catch (Exception e) {

                }
                connectionProblemVisibility(true);
            }
        });
    }

    private void facebookLogin() {
        // A new manager replaces the previous one on every tap, so onActivityResult always
        // forwards to the latest registration. setFragment(this) routes the login result to this
        // fragment's onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        btnFacebookLogin.setFragment(this);
        btnFacebookLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("asdasd", "asdasdasd");
                facebookLoginServer(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                Log.d("asdasd", "asdasdasd");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("asdasd", "asdasdasd");
            }
        });
    }

    private void facebookLoginServer(String accessToken) {
        // The "agent: android" header is sent only with the Facebook request, through the
        // header-map overload of createService.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("agent", "android");
        call = ServiceGenerator.createService(ServiceAPI.class, headers).facebookLogin(
                RequestBody.create(MediaType.parse("text/plain"), accessToken));
        call.enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                ServiceResponse serviceResponse = response.body();
                if (response.code() == ResponseCode.UNAUTHORIZED) {
                } else if (serviceResponse == null) {
                    try {
                        SnackUtil.makeMessageSnackBar(progressWheel, R.string.error);
                    } catch (Exception e) {

                    }
                } else {
                    if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                        SharedPreferencesUtil.saveString("shoptoken", "shoptoken=" + serviceResponse.getData());
                        SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_session_id), "shoptoken=" + serviceResponse.getData());
                        UserEntity.buildSelfUser();
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {
                try {
                    SnackUtil.makeMessageSnackBar(progressWheel, R.string.error);
                } catch (Exception e) {

                }
                connectionProblemVisibility(true);
            }
        });
    }

    private void checkFacebookLoginStatus() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token counts as logged in only when it exists and has not expired.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
    }
}
