/*
 * Builds the sign-in screen by overriding the base activity's hooks: onCreate sets the layout,
 * registerWidgets looks up the views, and setListeners attaches the click handlers. When the
 * device is online, tapping sign-in hides the soft keyboard and swaps the sign-in button for the
 * progress wheel; when offline, it shows a snackbar instead. Tapping sign-up opens
 * AuthenticationActivity and closes this screen. progressVisibility keeps the button and the wheel
 * from being shown together.
 */
package uk.garralix.visionflix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import retrofit2.Call;

import uk.garralix.visionflix.R;
import uk.garralix.visionflix.util.NetworkUtil;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseButton;
import uk.garralix.visionflix.view.BaseEditText;
import uk.garralix.visionflix.view.ProgressWheel;

public class LoginActivity extends BaseActivity {
    public static final int AUTHENTICATION_REQUEST_CODE = 100;
    private LinearLayout guestUser;
    private BaseEditText userName, password;
    private LinearLayout layoutRetry;
    private LinearLayout layoutForgotPassword;
    private BaseButton retry;
    private LinearLayout layoutConnectionProblem;
    private FrameLayout signIn, signUp;
    private ProgressWheel progressWheel;
    private InputMethodManager inputMethodManager;
    private Call call;

    @Override
    protected void registerWidgets() {
        guestUser = findViewById(R.id.guest_user);
        userName = findViewById(R.id.user_name);
        password = findViewById(R.id.password);
        signIn = findViewById(R.id.sign_in);
        progressWheel = findViewById(R.id.progress_wheel);
        layoutRetry = findViewById(R.id.layout_retry);
        retry = findViewById(R.id.retry);
        layoutConnectionProblem = findViewById(R.id.layout_connection_problem);
        guestUser = findViewById(R.id.guest_user);
        signUp = findViewById(R.id.sign_up);
        layoutForgotPassword = findViewById(R.id.layout_forgot_password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    public void loadOnline() {

    }

    @Override
    protected void setListeners() {
        super.setListeners();
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isInternetConnected()) {
                    // progressWheel only supplies a window token for hiding the keyboard, so it
                    // must be attached to the window; the keyboard is hidden before the button is
                    // swapped out.
                    toggleKeyboard(false, progressWheel);
                    progressVisibility(View.VISIBLE);
                } else {
                    try {
                        // Any exception from building the snackbar is swallowed, so a failed
                        // message can't crash the click handler.
                        SnackUtil.makeMessageSnackBar(LoginActivity.this.signIn, R.string.internet_connection_failed);
                    } catch (Exception e) {

                    }
                }
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, AuthenticationActivity.class);
                startActivity(intent);
                // Finishing removes the login screen from the back stack, so pressing back in
                // AuthenticationActivity doesn't return here.
                finish();
            }
        });
    }

    /**
     * Fetches the InputMethodManager on first use and caches it in the field. true forces the
     * keyboard open with SHOW_FORCED; false hides it through the given view's window token.
     */
    public void toggleKeyboard(boolean isShow, View view) {
        if (this.inputMethodManager == null)
            this.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (isShow)
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        else inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * VISIBLE hides the sign-in button and shows the wheel. Any other value brings the button back
     * and gives the wheel that same state, so INVISIBLE leaves the button visible and the wheel
     * invisible.
     */
    private void progressVisibility(int viewState) {
        if (viewState == View.VISIBLE)
            signIn.setVisibility(View.GONE);
        else signIn.setVisibility(View.VISIBLE);

        progressWheel.setVisibility(viewState);
    }
}
