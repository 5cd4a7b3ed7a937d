/*
 * Shows the account screen in one of two states: a sign-in form for guests, or a dashboard with
 * the signed-in user's profile, income, team size and subscription. Whether the user counts as
 * signed in comes from Main.userEntity.isSelfUser(). registerWidgets binds the views and
 * setListeners wires the sign-in, sign-up, logout and navigation actions. loadOnline fetches the
 * dashboard with the session cookie and passes a successful result to setProfileDetail, which
 * fills the views. A successful sign-in stores the session values, rebuilds the self user and then
 * calls loadOnline, and each path here that drops the session ends by opening
 * AuthenticationActivity.
 */
package uk.garralix.visionflix.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.enums.ContentFragment;
import uk.garralix.common.enums.ResponseStatus;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.response.BaseProvider;
import uk.garralix.common.network.response.DashboardModel;
import uk.garralix.common.network.service.ResponseCode;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.AuthenticationActivity;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.util.FcmTokenUtil;
import uk.garralix.visionflix.util.NetworkUtil;
import uk.garralix.visionflix.util.SharedPreferencesUtil;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseEditText;
import uk.garralix.visionflix.view.BaseImageView;
import uk.garralix.visionflix.view.BaseTextView;
import uk.garralix.visionflix.view.ProgressWheel;

public class ProfileFragment extends BaseFragment {

    private BaseEditText userName;
    private BaseEditText password;
    private FrameLayout signIn;
    private FrameLayout signUp;
    private ProgressWheel progressWheel;
    private LinearLayout guestUser;
    private ScrollView registeredUser;
    private CircleImageView userAvatar;
    private BaseImageView imgAvatar;
    private BaseTextView fullName;
    private BaseTextView nodeId;
    private BaseTextView phoneNumber;
    private BaseTextView totalPaid;
    private BaseTextView teamMembers;
    private BaseTextView directIncome;
    private BaseTextView incomeText;
    private BaseTextView subscribeType;
    private BaseTextView remainDays;
    private LinearLayout incomeReport;
    private LinearLayout accountNumber;
    private LinearLayout teamManagement;
    private LinearLayout financialReport;
    private LinearLayout logout;
    private LinearLayout layoutEdit;
    private LinearLayout layoutForgotPassword;
    private LinearLayout layoutBuySubscription;
    /**
     * Dashboard data from the last successful loadOnline response; it stays null until then and is
     * read by setProfileDetail and by the buy-subscription click handler.
     */
    private DashboardModel dashboardModel;
    private LinearLayout layoutRemainDays;
    private LinearLayout layoutChangePassword;
    private LinearLayout layoutMyTeam;
    private LinearLayout layoutRequestPercentage;
    private LinearLayout layoutFinancialReport;
    private ProgressWheel loadingProgress;
    private LinearLayout layoutRetry;
    /**
     * Request code attached to the sign-up launch of AuthenticationActivity so its result can be
     * told apart from other activity results.
     */
    public static final int AUTHENTICATION_REQUEST_CODE = 100;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    protected void registerWidgets() {
        guestUser = mainView.findViewById(R.id.guest_user);
        userName = mainView.findViewById(R.id.user_name);
        password = mainView.findViewById(R.id.password);
        signIn = mainView.findViewById(R.id.sign_in);
        signUp = mainView.findViewById(R.id.sign_up);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        registeredUser = mainView.findViewById(R.id.registered_user);
        userAvatar = mainView.findViewById(R.id.user_avatar);
        imgAvatar = mainView.findViewById(R.id.img_avatar);
        fullName = mainView.findViewById(R.id.full_name);
        fullName.setTypeface(Main.getIranSansBold());
        nodeId = mainView.findViewById(R.id.node_id);
        nodeId.setTypeface(Main.getIranSansBold());
        phoneNumber = mainView.findViewById(R.id.phone_number);
        phoneNumber.setTypeface(Main.getIranSansBold());
        totalPaid = mainView.findViewById(R.id.total_paid);
        totalPaid.setTypeface(Main.getIranSansBold());
        teamMembers = mainView.findViewById(R.id.team_members);
        teamMembers.setTypeface(Main.getIranSansBold());
        directIncome = mainView.findViewById(R.id.direct_income);
        directIncome.setTypeface(Main.getIranSansBold());
        incomeText = mainView.findViewById(R.id.lbl_income_text);
        incomeText.setTypeface(Main.getIranSansBold());
        subscribeType = mainView.findViewById(R.id.lbl_subscribe_type);
        subscribeType.setTypeface(Main.getIranSansBold());
        remainDays = mainView.findViewById(R.id.remain_days);
        remainDays.setTypeface(Main.getIranSansBold());
        incomeReport = mainView.findViewById(R.id.income_report);
        accountNumber = mainView.findViewById(R.id.account_number);
        teamManagement = mainView.findViewById(R.id.team_management);
        financialReport = mainView.findViewById(R.id.financial_report);
        logout = mainView.findViewById(R.id.logout);
        layoutEdit = mainView.findViewById(R.id.layout_edit);
        layoutForgotPassword = mainView.findViewById(R.id.layout_forgot_password);
        layoutRemainDays = mainView.findViewById(R.id.layout_remain_days);
        layoutBuySubscription = mainView.findViewById(R.id.layout_buy_subscription);
        loadingProgress = mainView.findViewById(R.id.loading_progress);
        layoutRetry = mainView.findViewById(R.id.layout_retry);
        // layoutConnectionProblem and retry are inherited fields, bound here alongside this
        // fragment's own views.
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        retry = mainView.findViewById(R.id.retry);
        layoutChangePassword = mainView.findViewById(R.id.layout_change_password);
        layoutMyTeam = mainView.findViewById(R.id.layout_my_team);
        layoutRequestPercentage = mainView.findViewById(R.id.layout_request_percentage);
        layoutFinancialReport = mainView.findViewById(R.id.layout_financial_report);
    }

    @Override
    public void onResume() {
        super.onResume();
        // pauseFragment is set true by onPause below, so the dashboard is refetched only when the
        // fragment comes back after a pause, and only for a signed-in user; a guest coming back
        // triggers nothing here.
        if (pauseFragment) {
            if (Main.userEntity.isSelfUser()) {
                loadOnline();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseFragment = true;
    }

    @Override
    public void loadOnline() {
        // A guest gets the sign-in form and is sent to AuthenticationActivity, with no network
        // call made.
        if (!Main.userEntity.isSelfUser()) {
            guestUser.setVisibility(View.VISIBLE);
            openAuthenticationActivity();
            return;
        }
        // Hide the dashboard and retry views and show the spinner while the request runs; the
        // callbacks below decide which of the three ends up visible.
        registeredUser.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        layoutRetry.setVisibility(View.GONE);

        // The session cookie from Main authenticates the dashboard request, and the Call is kept
        // in the inherited call field.
        call = ServiceGenerator.createService(ServiceAPI.class,
                Main.getSessionCookie())
                .accountGetMyDashboard();
        call.enqueue(new Callback<ServiceResponse<?>>() {
            @Override
            public void onResponse(Call<ServiceResponse<?>> call, Response<ServiceResponse<?>> response) {
                ServiceResponse<?> serviceResponse = response.body();
                // HTTP UNAUTHORIZED is checked before the body because Retrofit gives a null body
                // for non-2xx responses; the session is cleared and the host activity is closed.
                if (response.code() == ResponseCode.UNAUTHORIZED) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }
                // Any other response without a body replaces the spinner with the retry layout.
                if (serviceResponse == null) {
                    loadingProgress.setVisibility(View.GONE);
                    layoutRetry.setVisibility(View.VISIBLE);
                    return;
                }
                // A body whose status is UNAUTHENTICATED ends the session via logout(), and
                // SUCCESS casts the data to DashboardModel and renders it. Any other status
                // changes no view, so the spinner stays.
                if (serviceResponse.getStatus() == ResponseStatus.UNAUTHENTICATED) {
                    logout();
                } else if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                    dashboardModel = (DashboardModel) serviceResponse.getData();
                    setProfileDetail();
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse<?>> call, Throwable t) {
                // A failed call shows the retry layout; the log call is guarded so nothing it
                // throws leaves the callback.
                loadingProgress.setVisibility(View.GONE);
                layoutRetry.setVisibility(View.VISIBLE);
                try {
                    Log.d("err", t.toString());
                } catch (Exception ignored) {

                }
            }
        });
    }

    /**
     * Starts AuthenticationActivity without waiting for a result, then switches the host's
     * selected tab to VITRIN; the cast requires the host to be a HomeActivity.
     */
    private void openAuthenticationActivity() {
        Intent intent = new Intent(getContext(), AuthenticationActivity.class);
        startActivity(intent);
        ((HomeActivity) getActivity()).selectedTab(ContentFragment.VITRIN);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login request is sent only when NetworkUtil reports a connection; otherwise
                // a snackbar says the connection failed.
                if (NetworkUtil.isInternetConnected()) {
                    // Hides the keyboard and swaps the sign-in button for the spinner before the
                    // request, so the button cannot be tapped again while the login is pending.
                    toggleKeyboard(false, progressWheel);
                    progressVisibility(View.VISIBLE);
                    // Login is sent without a session cookie and carries the typed username and
                    // password with the device's FCM token.
                    call = ServiceGenerator.createService(ServiceAPI.class)
                            .login(
                                    userName.getText().toString(),
                                    password.getText().toString(),
                                    FcmTokenUtil.getInstance().getFcmToken()
                            );

                    call.enqueue(new Callback<ServiceResponse<?>>() {
                        // The spinner is hidden first so every branch below gets the sign-in
                        // button back.
                        @Override
                        public void onResponse(Call<ServiceResponse<?>> call, Response<ServiceResponse<?>> response) {
                            ServiceResponse<?> serviceResponse = response.body();
                            progressVisibility(View.GONE);
                            // A null body means an error response. Its error body is read as text
                            // once and searched for "UNAUTHENTICATED" to choose the
                            // wrong-credentials message over the generic error. If reading fails,
                            // only the stack trace is printed and no message is shown.
                            if (serviceResponse == null) {
                                boolean isUnAuthenticatedError;
                                try {
                                    isUnAuthenticatedError = response.errorBody()
                                            .string()
                                            .contains("UNAUTHENTICATED");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                try {
                                    if (isUnAuthenticatedError) {
                                        SnackUtil.makeMessageSnackBar(signIn, R.string.wrong_username_password);
                                    } else {
                                        SnackUtil.makeMessageSnackBar(signIn, R.string.sign_in_error);
                                    }
                                } catch (Exception ignored) {
                                }
                            } else {
                                // On SUCCESS the typed username is saved under the session-id
                                // preference key, and Main.reBuildSelfUser() runs before
                                // isSelfUser() is checked below. The response data is stored with
                                // a "shoptoken=" prefix, so a data value of abc is saved as
                                // "shoptoken=abc".
                                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                                    SharedPreferencesUtil.saveString(Main.appContext.getString(R.string.shared_preferences_session_id), userName.getText().toString());
                                    Main.reBuildSelfUser();
                                    SharedPreferencesUtil.saveString("shoptoken", "shoptoken=" + serviceResponse.getData());

                                    // If the rebuilt user counts as signed in, the form gives way
                                    // to the dashboard. Either way loadOnline then runs, which
                                    // fetches the dashboard or, for a guest, opens the
                                    // authentication screen.
                                    if (Main.userEntity.isSelfUser()) {
                                        guestUser.setVisibility(View.GONE);
                                        registeredUser.setVisibility(View.VISIBLE);
                                    } else {
                                        openAuthenticationActivity();
                                    }
                                    loadOnline();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ServiceResponse<?>> call, Throwable t) {
                            // A failed login call restores the button and shows the generic
                            // sign-in error.
                            progressVisibility(View.GONE);
                            try {
                                SnackUtil.makeMessageSnackBar(signIn, R.string.sign_in_error);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } else {
                    try {
                        SnackUtil.makeMessageSnackBar(signIn, R.string.internet_connection_failed);
                    } catch (Exception ignored) {

                    }
                }
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up launches AuthenticationActivity for a result tagged with
                // AUTHENTICATION_REQUEST_CODE.
                Intent intent = new Intent(getContext(), AuthenticationActivity.class);
                startActivityForResult(intent, AUTHENTICATION_REQUEST_CODE);
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit screen is pushed onto the stack of the tab currently selected in
                // HomeActivity; mainView's context must be that activity for the casts to succeed.
                EditProfileFragment editProfileFragment = new EditProfileFragment();
                ((HomeActivity) mainView.getContext()).pushFragments(((HomeActivity) mainView.getContext()).getCurrentTab(), editProfileFragment, true, true);
            }
        });

        layoutForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        layoutBuySubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the payment page for the dashboard's cell phone number in whatever app
                // handles ACTION_VIEW for that URL; it reads dashboardModel, which loadOnline
                // fills.
                Intent web = new Intent(Intent.ACTION_VIEW);
                web.setData(Uri.parse("https://www.vendor.example/user-service/payment/charge-account/" + dashboardModel.getCellPhone()));
                startActivity(web);
            }
        });

        layoutChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushed the same way as the edit screen, onto the current tab's stack in
                // HomeActivity.
                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                ((HomeActivity) mainView.getContext()).pushFragments(((HomeActivity) mainView.getContext()).getCurrentTab(), changePasswordFragment, true, true);
            }
        });

    }

    private void setProfileDetail() {
        // When the image path is non-empty, the avatar is loaded through Picasso from its
        // static-file URL; a null or empty path shows the placeholder image view instead. This
        // step runs even when the fragment is not visible.
        if (dashboardModel.getPersonalImage() != null && !dashboardModel.getPersonalImage().isEmpty()) {
            userAvatar.setVisibility(View.VISIBLE);
            imgAvatar.setVisibility(View.GONE);
            Picasso.with(getContext()).load(BaseProvider.getStaticFileUrl(dashboardModel.getPersonalImage())).into(userAvatar);
        } else {
            userAvatar.setVisibility(View.GONE);
            imgAvatar.setVisibility(View.VISIBLE);
        }

        // The rest needs isVisible(), which implies the fragment is attached, as getString
        // requires. When it is false the dashboard stays hidden and the spinner keeps showing
        // until the next load.
        if (isVisible()) {
            // The node code is also saved in shared preferences under the node-code key.
            SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_node_code), dashboardModel.getNodeCode());
            fullName.setText(dashboardModel.getFirstName() + " " + dashboardModel.getLastName());
            nodeId.setText(dashboardModel.getNodeCode());
            phoneNumber.setText(dashboardModel.getCellPhone());
            // Amounts are shown as the raw value, a space and the R.string.toman text; a total of
            // 5000 becomes "5000 " followed by that text.
            totalPaid.setText(dashboardModel.getTotalPaid() + " " + getString(R.string.toman));
            teamMembers.setText(dashboardModel.getTeamMembers() + " " + getString(R.string.person));
            directIncome.setText(dashboardModel.getDirectIncome() + " " + getString(R.string.toman));
            // A positive count shows the days left, so 12 becomes "12 " followed by the day
            // string. Zero or a negative count hides that row and offers the subscription purchase
            // instead.
            if (dashboardModel.getSubscriptionRemainedDates() > 0) {
                layoutBuySubscription.setVisibility(View.GONE);
                layoutRemainDays.setVisibility(View.VISIBLE);
                remainDays.setText(dashboardModel.getSubscriptionRemainedDates() + " " + getString(R.string.day));
            } else {
                layoutBuySubscription.setVisibility(View.VISIBLE);
                layoutRemainDays.setVisibility(View.GONE);
                //not have any subscription -> buy subscription
            }

            // The marketing status chooses between the with-subscription and without-subscription
            // labels.
            if (dashboardModel.getMarketingStatus()) {
                subscribeType.setText(getString(R.string.with_subscribe));
            } else {
                subscribeType.setText(getString(R.string.without_subscribe));
            }

            //loaded success --layouts
            registeredUser.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            layoutRetry.setVisibility(View.GONE);
        }
    }

    private void progressVisibility(int visibility) {
        // Swaps the sign-in button and its spinner. VISIBLE hides the button and any other value,
        // GONE or INVISIBLE, shows it, while the spinner takes the given value.
        if (visibility == View.VISIBLE) {
            signIn.setVisibility(View.GONE);
        } else {
            signIn.setVisibility(View.VISIBLE);
        }
        progressWheel.setVisibility(visibility);
    }

    public void toggleKeyboard(boolean show, View focus) {
        // Showing forces the soft keyboard through toggleSoftInput, and hiding uses the window
        // token of the focus view, which must be attached to a window. getContext() must be
        // non-null here.
        InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else
            im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), 0);
    }

    private void logout() {
        // Clears the session through Main.logout() and, once the user no longer counts as signed
        // in, sends them to the authentication screen.
        Main.logout();
        if (!Main.userEntity.isSelfUser()) {
            openAuthenticationActivity();
        }
    }

}
