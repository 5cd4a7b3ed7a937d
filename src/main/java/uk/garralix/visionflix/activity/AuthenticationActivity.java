/*
 * Hosts the login and registration screens in one fragment container and switches between them by
 * a VerificationMode value. setFragment stores the mode and replaces the container's fragment with
 * the one for that mode. Forward moves slide in from the right and backward moves from the left.
 * onCreate opens LOGIN, and onBackPressed maps each mode to the one before it, finishing the
 * activity only from LOGIN.
 */
package uk.garralix.visionflix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import uk.garralix.common.enums.VerificationMode;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.fragment.LoginFragment;
import uk.garralix.visionflix.fragment.PersonalEmailLoginFragment;
import uk.garralix.visionflix.fragment.RegisterFragment;
import uk.garralix.visionflix.fragment.RegisterPageFragment;

public class AuthenticationActivity extends BaseActivity {

    /**
     * Current screen. It starts at LOGIN so the first setFragment call in onCreate shows the login
     * fragment. It is public and setVerificationMode also writes it, so only setFragment keeps the
     * mode and the shown fragment in step.
     */
    public VerificationMode verificationMode = VerificationMode.LOGIN;


    @Override
    protected void getExtra() {

    }

    @Override
    protected void registerWidgets() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        // true picks the right-to-left entry animation for the first screen.
        setFragment(verificationMode, true);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }



    @Override
    public void onBackPressed() {
        // Back goes one step at a time: REGISTER returns to REGISTER_PAGE, while REGISTER_PAGE,
        // REGISTER_DONE and LOGIN_PAGE return to LOGIN. A mode not listed here leaves the screen
        // as it is.
        switch (verificationMode) {
            case LOGIN:
                finish();
                break;
            case REGISTER_PAGE:
                verificationMode = VerificationMode.LOGIN;
                setFragment(verificationMode, false);
                break;
            case REGISTER:
                verificationMode = VerificationMode.REGISTER_PAGE;
                setFragment(verificationMode, false);
                break;
            case REGISTER_DONE:
                verificationMode = VerificationMode.LOGIN;
                setFragment(verificationMode, false);
                break;
            case LOGIN_PAGE:
                verificationMode = VerificationMode.LOGIN;
                setFragment(verificationMode, false);
                break;
        }
    }


    public VerificationMode getVerificationMode() {
        return verificationMode;
    }

    /**
     * Changes only the field, not the displayed fragment, and returns this so calls can be
     * chained.
     */
    public AuthenticationActivity setVerificationMode(VerificationMode verificationMode) {
        this.verificationMode = verificationMode;
        return this;
    }

    /**
     * For example, back from REGISTER calls this with REGISTER_PAGE and false: the mode becomes
     * REGISTER_PAGE, the animations are enter_from_left and exit_to_right, and a new
     * RegisterPageFragment replaces the container.
     */
    public void setFragment(VerificationMode verificationMode, boolean right) {
        setVerificationMode(verificationMode);
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        if (right)
            tran.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        else
            tran.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        switch (verificationMode) {
            case LOGIN:
                tran.replace(R.id.fragment_container, new LoginFragment());
                break;
            case REGISTER_PAGE:
                tran.replace(R.id.fragment_container, new RegisterPageFragment());
                break;
            case REGISTER:
                tran.replace(R.id.fragment_container, new RegisterFragment());
                break;
            // REGISTER_DONE shows the same LoginFragment as LOGIN; only the stored mode differs.
            case REGISTER_DONE:
                tran.replace(R.id.fragment_container, new LoginFragment());
                break;
            case LOGIN_PAGE:
                tran.replace(R.id.fragment_container, new PersonalEmailLoginFragment());
                break;
        }
        // The transaction is committed once, after the animations and the replacement are both set
        // on it.
        tran.commit();
    }
}
