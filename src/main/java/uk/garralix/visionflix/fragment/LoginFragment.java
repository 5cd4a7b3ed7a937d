/*
 * Sign-in runs from a fragment whose host must be an AuthenticationActivity, since the click
 * handlers cast getActivity() to it. The Google route goes from googleLogin to onActivityResult
 * under request code 1001, then to googleLoginServer. The Facebook route goes through the
 * LoginButton callback registered in facebookLogin, then to facebookLoginServer. On status
 * SUCCESS, both server calls end in the same chain: getAndSetFcmToken, then subscribeToTopic,
 * which opens HomeActivity and finishes the host. The inherited call field holds whichever request
 * was started last.
 */
package uk.garralix.visionflix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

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
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.common.entity.UserEntity;
import uk.garralix.visionflix.util.FcmTokenUtil;
import uk.garralix.visionflix.util.SharedPreferencesUtil;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseEditText;
import uk.garralix.visionflix.view.BaseTextView;
import uk.garralix.visionflix.view.ProgressWheel;

/**
 * Login screen offering three routes: the email layout hands off to another page, while Google and
 * Facebook sign in here and trade the provider token for a server session. On success the session
 * token is stored under two keys, and the home screen opens once FCM registration and the topic
 * subscription have been tried.
 */
public class LoginFragment extends BaseFragment {

    public static final String REGISTER = "REGISTER_PAGE";

    private BaseEditText txtEmail, txtPassword;
    private BaseTextView lblCreateAnAccount;
    private LinearLayout layoutLogin, btnGoogleSignIn, layoutFacebookLogin;
    private ProgressWheel progressGoogle;
    private LoginButton btnFacebookLogin;
    /**
     * Built in loadOnline; googleLogin dereferences it, so it needs loadOnline to have run first.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Tags the Google sign-in activity so onActivityResult can tell its result apart from the
     * results it hands to callbackManager.
     */
    private final int GOOGLE_SIGN_IN_REQUEST_CODE = 1001;
    /**
     * Null until the first Facebook click; facebookLogin replaces it with a new manager on every
     * click, and onActivityResult forwards results only while it is set.
     */
    private CallbackManager callbackManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    protected void registerWidgets() {
        // mainView is inherited and must already hold the inflated fragment_login layout;
        // progressWheel on the next line is also an inherited field filled here.
        txtEmail = mainView.findViewById(R.id.txt_email);
        txtPassword = mainView.findViewById(R.id.txt_password);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        layoutLogin = mainView.findViewById(R.id.layout_personal_email_register);
        btnGoogleSignIn = mainView.findViewById(R.id.layout_google_login);
        btnFacebookLogin = mainView.findViewById(R.id.btn_facebook_login);
        layoutFacebookLogin = mainView.findViewById(R.id.layout_facebook_login);
        lblCreateAnAccount = mainView.findViewById(R.id.lbl_create_an_account);
        progressGoogle = mainView.findViewById(R.id.progress_google);
    }

    @Override
    protected void setListeners() {
        // Keeps the base class listeners before adding this screen's own handlers.
        super.setListeners();
        // The email layout does not log in here; it asks the host to show the LOGIN_PAGE fragment,
        // passing true as the second argument.
        layoutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AuthenticationActivity) getActivity()).setFragment(VerificationMode.LOGIN_PAGE, true);
            }
        });

        btnGoogleSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleLogin();
            }
        });

        layoutFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap from the styled layout to the LoginButton, so the click reaches
                // facebookLogin through the listener set below.
                btnFacebookLogin.callOnClick();
            }
        });

        btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registers the callback at click time, so a second tap creates a new
                // CallbackManager and registers again.
                facebookLogin();
            }
        });

        lblCreateAnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AuthenticationActivity) getActivity()).setFragment(VerificationMode.REGISTER_PAGE, true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed to the Facebook SDK first, since its login result also arrives here;
        // the null check skips this until facebookLogin has created the manager.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google request code is handled past this point; any other code stops after the
        // SDK forward.
        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled; that case is
                // only logged, and no server call is made.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // The requestIdToken option set in loadOnline is what makes the account carry an
                // ID token to send here.
                googleLoginServer(account.getIdToken());
            } catch (ApiException e) {
                Log.w("asdasd", "Google sign in failed", e);
            }
        }
    }

    @Override
    public void loadOnline() {
        super.loadOnline();
        // Default sign-in, plus an ID token for the given web client and the email address; the ID
        // token is what googleLoginServer posts.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getContext(), gso);

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
        checkFacebookLoginStatus();
    }

    private boolean isEmailValid(String email) {
        String pattern = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
        return email.matches(pattern);
    }

    private boolean isDataValid() {
        // Valid when the email fits the pattern and the password is not empty; the password's
        // content is not checked.
        return isEmailValid(txtEmail.getText().toString()) && !txtPassword.getText().toString().isEmpty();
    }

    /**
     * visibility is a View visibility constant. The login layout takes the opposite state to the
     * wheel, so both GONE and INVISIBLE bring the layout back.
     */
    private void progressVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            layoutLogin.setVisibility(View.GONE);
        } else {
            layoutLogin.setVisibility(View.VISIBLE);
        }

        progressWheel.setVisibility(visibility);
    }

    private void login(String username, String password) {
        // Sends the username, the password and the stored FCM token; the request is kept in the
        // inherited call field.
        call = ServiceGenerator.createService(ServiceAPI.class)
                .login(username, password, FcmTokenUtil.getInstance().getFcmToken());
        call.enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                ServiceResponse resultObject = response.body();

                // 401 and 502 both log the user out and close the host activity before the body is
                // read.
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

                // An empty body shows a load-failure snackbar only when the fragment is attached
                // and the inherited recyclerView exists; otherwise nothing is shown.
                if (resultObject == null) {
                    if (isAdded() && recyclerView != null) {
                        SnackUtil.makeLoadFailureSnackBar(LoginFragment.this, recyclerView);
                    }
                    return;
                }

                // Unlike the social routes, success here means a non-null data field rather than a
                // SUCCESS status; data "abc" is stored as "shoptoken=abc" under both keys.
                if (resultObject.getData() != null) {
                    SharedPreferencesUtil.saveString("shoptoken", "shoptoken=" + resultObject.getData());
                    SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_session_id), "shoptoken=" + resultObject.getData());
                    UserEntity.buildSelfUser();
                    // This route finishes the host without opening HomeActivity or touching FCM.
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {
                // isAdded guards getString, which needs an attached context; exceptions from the
                // snackbar are swallowed so the connection-problem view still shows.
                if (isAdded() && recyclerView != null) {
                    try {
                        SnackUtil.makeMessageSnackBar(recyclerView, getString(R.string.connection_failed));
                    } catch (Exception ignored) {
                    }
                    connectionProblemVisibility(true);
                }
            }
        });
    }

    private void googleLogin() {
        // Launches the Google account picker; its result returns to onActivityResult under code
        // 1001.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
    }

    private void facebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        // Binds the button to this fragment so the SDK's activity result comes back through this
        // fragment's onActivityResult.
        btnFacebookLogin.setFragment(this);
        btnFacebookLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("asdasd", "asdasdasd");
                // Only success reaches the server; cancel and error are logged, and the screen
                // stays as it is.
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

    private void openHomeActivity() {
        // Reached only from subscribeToTopic after its isAdded check, so getContext has an
        // attached context here.
        Intent homeIntent = new Intent(getContext(), HomeActivity.class);
        startActivity(homeIntent);
    }

    private void checkFacebookLoginStatus() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
    }

    private void googleLoginServer(String idToken) {
        // The Google button is swapped for its own spinner during the request and restored on
        // every response or failure.
        progressGoogle.setVisibility(View.VISIBLE);
        btnGoogleSignIn.setVisibility(View.GONE);
        call = ServiceGenerator.createService(ServiceAPI.class)
                .googleLogin(RequestBody.create(MediaType.parse("text/plain"), idToken));
        call.enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                progressGoogle.setVisibility(View.GONE);
                btnGoogleSignIn.setVisibility(View.VISIBLE);
                ServiceResponse resultObject = response.body();

                // A 401 returns quietly: no snackbar, and nothing is stored.
                if (response.code() == ResponseCode.UNAUTHORIZED) {
                    return;
                }

                if (resultObject == null) {
                    try {
                        // The snackbar is anchored on progressWheel; exceptions from showing it
                        // are swallowed.
                        SnackUtil.makeMessageSnackBar(progressWheel, R.string.error);
                    } catch (Exception ignored) {
                    }
                    return;
                }

                // Any other status leaves the button restored and shows no message.
                if (resultObject.getStatus() == ResponseStatus.SUCCESS) {
                    SharedPreferencesUtil.saveString("shoptoken", "shoptoken=" + resultObject.getData());
                    SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_session_id), "shoptoken=" + resultObject.getData());
                    UserEntity.buildSelfUser();
                    // Home opens from subscribeToTopic, also when fetching the FCM token or
                    // subscribing fails, as the session is already saved.
                    getAndSetFcmToken();
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {
                try {
                    progressGoogle.setVisibility(View.GONE);
                    btnGoogleSignIn.setVisibility(View.VISIBLE);
                    SnackUtil.makeMessageSnackBar(progressWheel, R.string.error);
                } catch (Exception ignored) {
                }
                // Sits outside the try, so it runs even when the snackbar threw.
                connectionProblemVisibility(true);
            }
        });
    }

    private void facebookLoginServer(String token) {
        // The Facebook call alone adds an agent header set to android, using the ServiceGenerator
        // overload that takes headers.
        HashMap<String, String> header = new HashMap<>();
        header.put("agent", "android");
        call = ServiceGenerator.createService(ServiceAPI.class, header)
                .facebookLogin(RequestBody.create(MediaType.parse("text/plain"), token));
        call.enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                ServiceResponse resultObject = response.body();

                // No spinner is shown on this path, so no outcome has anything to restore.
                if (response.code() == ResponseCode.UNAUTHORIZED) {
                    return;
                }

                if (resultObject == null) {
                    try {
                        SnackUtil.makeMessageSnackBar(progressWheel, R.string.error);
                    } catch (Exception ignored) {
                    }
                    return;
                }

                // Stores the data as the Google path does: the prefixed token under both keys,
                // then the user is built before FCM setup.
                if (resultObject.getStatus() == ResponseStatus.SUCCESS) {
                    SharedPreferencesUtil.saveString("shoptoken", "shoptoken=" + resultObject.getData());
                    SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_session_id), "shoptoken=" + resultObject.getData());
                    UserEntity.buildSelfUser();
                    getAndSetFcmToken();
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {
                try {
                    SnackUtil.makeMessageSnackBar(progressWheel, R.string.error);
                } catch (Exception ignored) {
                }
                connectionProblemVisibility(true);
            }
        });
    }

    private void getAndSetFcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed token fetch does not stop the flow: subscribeToTopic still
                        // runs, so home opens with no new token saved.
                        if (!task.isSuccessful()) {
                            subscribeToTopic();
                            return;
                        }
                        // The token is saved before subscribing, so it is stored by the time home
                        // opens.
                        FcmTokenUtil.getInstance().saveToken(task.getResult().getToken());
                        subscribeToTopic();
                    }
                });
    }

    private void subscribeToTopic() {
        // NEW_VIDEO is the topic that the subscription flag saved below refers to.
        FirebaseMessaging.getInstance().subscribeToTopic("NEW_VIDEO")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Firebase can complete after the fragment has detached; getString and
                        // getActivity need it attached, so a detached fragment skips both the flag
                        // and navigation.
                        if (!isAdded()) {
                            return;
                        }
                        // Recorded only when the subscription succeeds; home opens either way.
                        if (task.isSuccessful()) {
                            SharedPreferencesUtil.saveBoolean(getString(R.string.shared_preferences_subscribe_new_video_topic), true);
                        }
                        // Opens home, then finishes the host so that Back does not return to the
                        // login screen.
                        openHomeActivity();
                        getActivity().finish();
                    }
                });
    }
}
