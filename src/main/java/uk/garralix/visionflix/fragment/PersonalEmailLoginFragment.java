/*
 * Signs a user in by email and password against the app's service, and also holds Google and
 * Facebook token exchanges that store a session in the same way. A tap on the submit layout checks
 * the email, swaps the button for the progress wheel and enqueues a login request. A reply with
 * data stores the session token in shared preferences and builds the self user. It then chains an
 * FCM token fetch and a NEW_VIDEO topic subscription, and at the end opens HomeActivity and
 * finishes the host activity. Google sign-in comes back through onActivityResult, and
 * googleLoginServer posts the returned ID token to the server.
 */
package uk.garralix.visionflix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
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
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.service.ResponseCode;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.common.entity.UserEntity;
import uk.garralix.visionflix.util.FcmTokenUtil;
import uk.garralix.visionflix.util.SharedPreferencesUtil;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseEditText;

/**
 * Extends BaseFragment, which supplies the mainView, progressWheel and call fields and the
 * connectionProblemVisibility method used throughout this class.
 */
public class PersonalEmailLoginFragment extends BaseFragment {


    public static final String REGISTER = "REGISTER_PAGE";
    private BaseEditText txtEmail, txtPassword;

    private FrameLayout layoutLoginSubmit;


    /**
     * Lets onActivityResult tell the result of the Google sign-in intent started by googleLogin
     * apart from other results.
     */
    private final int GOOGLE_SIGN_IN_REQUEST_CODE = 1001;
    /**
     * Built in loadOnline; googleLogin dereferences it, so loadOnline has to have run first.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Stays null until facebookLogin creates it, which is why onActivityResult checks it before
     * forwarding.
     */
    private CallbackManager callbackManager;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_personal_email_login, container, false);
    }

    @Override
    protected void registerWidgets() {
        // These lookups read the inherited mainView, so they need the layout inflated by
        // onCreateView to be in place.
        txtEmail = mainView.findViewById(R.id.txt_email);
        txtPassword = mainView.findViewById(R.id.txt_password);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        layoutLoginSubmit = mainView.findViewById(R.id.layout_login_submit);

    }

    @Override
    protected void setListeners() {
        super.setListeners();


        // This listener touches the widgets found in registerWidgets, so registerWidgets has to
        // have run before it.
        layoutLoginSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email format gates the request; the password is sent exactly as typed.
                if(isEmailValid(txtEmail.getText().toString())){

                    login(txtEmail.getText().toString(), txtPassword.getText().toString());
                }

            }

        });

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Forwarded before the request code is checked, so the Facebook callback manager sees
        // every result once it exists.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {

            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with the server
                GoogleSignInAccount account = task.getResult(ApiException.class);

                // The ID token requested in loadOnline is passed on to googleLoginServer. If
                // sign-in failed, getResult throws ApiException and the server is never called.
                googleLoginServer(account.getIdToken());

            } catch (ApiException e) {
                // Google Sign In failed
                Log.w("asdasd", "Google sign in failed", e);

            }
        }

    }

    @Override
    public void loadOnline() {
        super.loadOnline();
        // Asks for an ID token and the email on top of the default sign-in; the ID token is what
        // googleLoginServer later forwards.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID")
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(getContext(), gso);


        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignIn.getLastSignedInAccount(getContext());

        checkFacebookLoginStatus();

    }

    private boolean isEmailValid(String email) {
        return email.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w-]+\\.)+[\\w]+[\\w]$");
    }
    /**
     * Combines the email format check with a non-empty password.
     */
    private boolean isDataValid(){
        return isEmailValid(txtEmail.getText().toString()) && !txtPassword.getText().toString().isEmpty();
    }

    private void progressVisibility(int visibility) {
        // Takes a View visibility constant. While the wheel shows, the
        // submit button is hidden so it can't be tapped again during the request. Any other value
        // brings the button back.
        if (visibility == View.VISIBLE) {
            layoutLoginSubmit.setVisibility(View.GONE);
        }else {
            layoutLoginSubmit.setVisibility(View.VISIBLE);
        }
        progressWheel.setVisibility(visibility);
    }

    /**
     * Sends whatever FCM token FcmTokenUtil already holds; a fresh token is fetched and saved only
     * after this login succeeds.
     */
    private void login(String username, String password) {

        progressVisibility(View.VISIBLE);
        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
        // Stored in the shared call field, which googleLoginServer and facebookLoginServer also
        // overwrite, so it refers only to the latest request.
        call = service.login(username, password, FcmTokenUtil.getInstance().getFcmToken());
        // Set the call to asynchronous
        call.enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {

                // Retrofit gives a null body for non-2xx replies, so the status codes are checked
                // before the body is used.
                ServiceResponse serviceResponse = response.body();
                // A 401 is a rejected sign-in: the wheel makes way for the submit button again with
                // a message. A 502 ends the session and closes the host activity without a message.
                if (response.code() == ResponseCode.UNAUTHORIZED) {
                    Main.logout();
                    progressVisibility(View.GONE);
                    SnackUtil.makeMessageSnackBar(layoutLoginSubmit, R.string.wrong_username_password);
                    return;
                }

                if (response.code() == ResponseCode.BAD_GATEWAY) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }


                // A missing body or one without data brings the submit button back with a
                // snackbar while the fragment is still attached. Otherwise it is dropped.
                if (serviceResponse == null || serviceResponse.getData() == null) {
                    if (!isAdded()) {
                        return;
                    }
                    progressVisibility(View.GONE);
                    SnackUtil.makeLoadFailureSnackBar(PersonalEmailLoginFragment.this, layoutLoginSubmit);
                    return;

                }


                if (serviceResponse.getData() != null) {
                    // The same value, prefixed with "shoptoken=", goes under a fixed key and under
                    // the session-id key from resources. All three sign-in paths write both keys
                    // in the same way.
                    SharedPreferencesUtil.saveString("shoptoken",  "shoptoken=" + serviceResponse.getData());
                    SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_session_id), "shoptoken=" + serviceResponse.getData());
                    UserEntity.buildSelfUser();
                    // The home screen opens at the end of this chain, after the FCM token is saved
                    // and the topic subscription is tried; a failed step does not stop it.
                    getAndSetFcmToken();
                    return;

                }


            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {
                // Callbacks can arrive after the fragment has been detached. Without this check,
                // getString and the view updates below would run on a detached fragment.
                if (!isAdded()) {
                    return;
                }
                progressVisibility(View.GONE);
                try {
                    SnackUtil.makeMessageSnackBar(layoutLoginSubmit, getString(R.string.connection_failed));
                }catch (Exception e){

                }

                // Shows the base class's connection problem view in addition to the snackbar.
                connectionProblemVisibility(true);
            }
        });
    }

    /**
     * Starts the Google account picker; the result comes back to onActivityResult under
     * GOOGLE_SIGN_IN_REQUEST_CODE.
     */
    private void googleLogin() {

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
    }

    /**
     * Posts the Google ID token as a text/plain body. Unlike login, it shows no progress wheel,
     * makes no attachment check and fetches no FCM token. Success finishes the host activity
     * without opening HomeActivity.
     */
    private void googleLoginServer(final String token) {

        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);


        call = service.googleLogin(RequestBody.create(MediaType.parse("text/plain"), token));
        // Set the call to asynchronous
        call.enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {

                ServiceResponse serviceResponse = response.body();
                // A 401 returns here with no message and no logout.
                if (response.code() == ResponseCode.UNAUTHORIZED) {

                    return;
                }


                // Reached for an empty body and for any non-2xx code other than 401, since body()
                // is null for those.
                if (serviceResponse == null) {
                    try {
                        SnackUtil.makeMessageSnackBar(progressWheel, R.string.error);
                    }catch (Exception e){

                    }

                    return;

                }


                // Only an explicit SUCCESS status stores the session; any other status leaves
                // everything unchanged.
                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                    SharedPreferencesUtil.saveString("shoptoken",  "shoptoken=" + serviceResponse.getData());
                    SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_session_id), "shoptoken=" + serviceResponse.getData());

                    UserEntity.buildSelfUser();

                    getActivity().finish();


                }


            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {
                try {
                    SnackUtil.makeMessageSnackBar(progressWheel, R.string.error);
                }catch (Exception e){

                }
                connectionProblemVisibility(true);

            }
        });
    }

    /**
     * Only creates the callback manager; once it is set, onActivityResult forwards every result to
     * it.
     */
    private void facebookLogin() {
        callbackManager = CallbackManager.Factory.create();

    }

    /**
     * Follows the same flow as googleLoginServer, but builds the service with an extra agent
     * header set to android.
     */
    private void facebookLoginServer(final String token) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("agent", "android");
        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, headers);


        call = service.facebookLogin(RequestBody.create(MediaType.parse("text/plain"), token));
        // Set the call to asynchronous
        call.enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {

                ServiceResponse serviceResponse = response.body();
                if (response.code() == ResponseCode.UNAUTHORIZED) {

                    return;
                }


                if (serviceResponse == null) {
                    try {
                        SnackUtil.makeMessageSnackBar(progressWheel, R.string.error);
                    }catch (Exception e){

                    }

                    return;

                }


                // As in googleLoginServer, the token is stored and the host activity finished only
                // on SUCCESS.
                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {


                    SharedPreferencesUtil.saveString("shoptoken",  "shoptoken=" + serviceResponse.getData());
                    SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_session_id), "shoptoken=" + serviceResponse.getData());
                    UserEntity.buildSelfUser();

                    getActivity().finish();


                }


            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {
                try {
                    SnackUtil.makeMessageSnackBar(progressWheel, R.string.error);
                }catch (Exception e){

                }
                connectionProblemVisibility(true);

            }
        });
    }
    private void checkFacebookLoginStatus(){

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken!=null && accessToken.isExpired()){

        }
    }

    /**
     * Starts HomeActivity from the fragment's context; the caller finishes the host activity right
     * after.
     */
    private void openHomeActivity(){
        startActivity(new Intent(getContext(), HomeActivity.class));

    }

    /**
     * Both branches of the listener call subscribeToTopic. On failure, the token already held by
     * FcmTokenUtil is left unchanged.
     */
    private void getAndSetFcmToken(){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            subscribeToTopic();
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // Saved before subscribing, so the next email login sends this token.
                        FcmTokenUtil.getInstance().saveToken(token);

                        subscribeToTopic();


                    }
                });
    }

    /**
     * Subscribes to the NEW_VIDEO topic and ends the chain that a successful email login starts.
     */
    private void subscribeToTopic(){
        FirebaseMessaging.getInstance().subscribeToTopic("NEW_VIDEO")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Stops before opening home if the fragment was detached while the tasks
                        // ran, because getString and getActivity need an attached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        // The flag is written only after a successful subscription; home opens
                        // either way, as the session is already saved.
                        if (task.isSuccessful()) {
                            SharedPreferencesUtil.saveBoolean(getString(R.string.shared_preferences_subscribe_new_video_topic), true);
                        }
                        openHomeActivity();
                        getActivity().finish();

                    }
                });
    }




}
