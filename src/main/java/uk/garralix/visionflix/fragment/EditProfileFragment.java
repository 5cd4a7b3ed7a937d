/*
 * Shows and edits the signed-in user's profile: name, province and city, age group, mobile number,
 * subscription details and a push-topic opt-in. loadOnline attaches the age-group adapter and
 * calls getMyInfo. When the Retrofit callback of getMyInfo succeeds, it stores the AccountModel
 * and calls setDetails. setDetails fills the labels, parses the province list off the UI thread,
 * then builds the province and city spinners and selects the saved province and city. The edit
 * button switches between read-only labels and input widgets, and its second press sends the
 * fields through updateProfile, which fetches again on success. Spinner listeners keep
 * selectedProvince, selectedCity and selectedAgeCategory in step with the widgets, while
 * defaultProvince, defaultCity and firstOneSelectedProvince carry the saved values through the
 * spinners' first, programmatic selection.
 */
package uk.garralix.visionflix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.enums.AgeCategory;
import uk.garralix.common.enums.ContentFragment;
import uk.garralix.common.enums.ResponseStatus;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.request.ProfileDTO;
import uk.garralix.common.network.response.AccountModel;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.AuthenticationActivity;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.adapter.AgeCategorySpinnerAdapter;
import uk.garralix.visionflix.adapter.SpinnerAdapter;
import uk.garralix.visionflix.common.entity.CityEntity;
import uk.garralix.visionflix.common.entity.ProvinceEntity;
import uk.garralix.visionflix.util.SharedPreferencesUtil;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseButton;
import uk.garralix.visionflix.view.BaseEditText;
import uk.garralix.visionflix.view.BaseTextView;

/**
 * Uses the inherited mainView, progressWheel, layoutConnectionProblem, retry and call fields;
 * every widget field stays null until registerWidgets has run, so loadOnline and setListeners
 * depend on it.
 */
public class EditProfileFragment extends BaseFragment {

    //region Properties

    private LinearLayout layoutAll;
    private BaseButton btnEditDetails, btnLogOut, btnContribute;
    private BaseEditText txtFirstName;
    private BaseEditText txtLastName;
    private BaseTextView lblMobile;
    private Spinner spinnerAgeGroup;
    private Spinner spinnerProvinces;
    private Spinner spinnerCities;
    private BaseTextView lblProvince;
    private BaseTextView lblCity;
    private BaseTextView lblAgeGroup;
    private BaseTextView lblFirstName;
    private BaseTextView lblLastName;
    /**
     * Last successful getMyInformation payload; setDetails reads it and is only reached after this
     * is assigned.
     */
    private AccountModel accountModel;
    private ProfileDTO profileDTO;
    /**
     * Both are written by the age-group spinner listener from the same position, one as the enum
     * value and one as its label.
     */
    private AgeCategory selectedAgeCategory;
    private String selectedAgeCategoryText;
    /**
     * ageGroups and ageCategories must hold the same labels, because a spinner position is turned
     * into a label by the list and then into a category by the map.
     */
    private HashMap<String, AgeCategory> ageGroups = new HashMap<>();
    private List<String> ageCategories = new ArrayList<>();
    /**
     * Static and assigned in onCreateView, so it holds the activity of the most recently created
     * instance; setDetails uses it to post work back to the UI thread.
     */
    private static Activity activity;
    /**
     * Province and city names that updateProfile sends; they stay null until a spinner selection
     * or setDefaultCity assigns them.
     */
    private String selectedProvince;
    private String selectedCity;
    /**
     * Null until the background thread in setDetails parses it, and every spinner listener indexes
     * into it.
     */
    private ArrayList<ProvinceEntity> provinceEntities;
    private AgeCategorySpinnerAdapter ageCategorySpinnerAdapter;
    private SpinnerAdapter provincesSpinnerAdapter;
    private SpinnerAdapter citiesSpinnerAdapter;
    /**
     * Saved province and city from the fetched profile; getMyInfo clears both before each fetch,
     * and a user-made province choice clears defaultCity.
     */
    private String defaultProvince;
    private String defaultCity;
    private FrameLayout layoutSpinnerProvinces;
    private FrameLayout layoutSpinnerCities;
    private FrameLayout layoutSpinnerAgeGroup;
    /**
     * Index into provinceEntities whose cities the cities spinner shows; the city listener depends
     * on it matching the cities adapter's data. Starts at 0, so setCityAdapter first shows the
     * first province's cities.
     */
    private int selectedProvincePosition;
    private int defaultCityPosition = 0;
    private CheckBox chkSubscribe;
    private LinearLayout layoutSubsribe;
    private boolean isPendingProfileImage = false;
    /**
     * True from the start of each fetch until the first province selection event, which then
     * restores the saved province instead of taking the event's position.
     */
    private boolean firstOneSelectedProvince = true;
    private BaseTextView lblSubRemainDays;
    private BaseTextView lblSubscriptionStatus;
    private BaseTextView lblSubscriptionType;
    /**
     * False shows labels and true shows input widgets; btnEditDetails flips it on each press.
     */
    private boolean editMode = false;
    /**
     * Set by onPause and cleared by onResume when it reloads, so only a return after a pause
     * triggers a fresh fetch.
     */
    private boolean pauseFragment;

    //endregion

    //region Constants

    private static int PROFILE_IMAGE_REQUEST_CODE_PICKER;

    //endregion

    //region Functions

    public EditProfileFragment() {
        // Adds the same five labels in the same order to the map and the list, so spinner
        // positions 0 to 4 map to AgeCategory A through E.
        ageGroups.put("خردسالی", AgeCategory.A);
        ageGroups.put("سالهای آغاز دبستان", AgeCategory.B);
        ageGroups.put("سالهای پایانی دبستان", AgeCategory.C);
        ageGroups.put("دوره راهنمایی یا ابتدای نوجوانی", AgeCategory.D);
        ageGroups.put("سالهای دبیرستان یا مرحله دوم نوجوانی", AgeCategory.E);
        ageCategories.add("خردسالی");
        ageCategories.add("سالهای آغاز دبستان");
        ageCategories.add("سالهای پایانی دبستان");
        ageCategories.add("دوره راهنمایی یا ابتدای نوجوانی");
        ageCategories.add("سالهای دبیرستان یا مرحله دوم نوجوانی");
    }

    @Override
    protected void registerWidgets() {
        // Looks up every widget in mainView, including the inherited progressWheel,
        // layoutConnectionProblem and retry fields assigned below.
        txtFirstName = mainView.findViewById(R.id.txt_first_name);
        txtLastName = mainView.findViewById(R.id.txt_last_name);
        layoutAll = mainView.findViewById(R.id.layout_all);
        layoutSpinnerProvinces = mainView.findViewById(R.id.layout_spinner_provinces);
        layoutSpinnerCities = mainView.findViewById(R.id.layout_spinner_cities);
        layoutSpinnerAgeGroup = mainView.findViewById(R.id.layout_spinner_age_group);
        layoutSubsribe = mainView.findViewById(R.id.layout_subsribe);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        retry = mainView.findViewById(R.id.retry);
        btnEditDetails = mainView.findViewById(R.id.btn_edit_details);
        btnLogOut = mainView.findViewById(R.id.btn_log_out);
        btnContribute = mainView.findViewById(R.id.btn_contribute);
        spinnerAgeGroup = mainView.findViewById(R.id.spinner_age_group);
        spinnerProvinces = mainView.findViewById(R.id.spinner_provinces);
        spinnerCities = mainView.findViewById(R.id.spinner_cities);
        chkSubscribe = mainView.findViewById(R.id.chk_subscribe);
        lblSubRemainDays = mainView.findViewById(R.id.lbl_sub_remain_days);
        lblSubscriptionStatus = mainView.findViewById(R.id.lbl_subscription_status);
        lblSubscriptionType = mainView.findViewById(R.id.lbl_subscription_type);
        lblMobile = mainView.findViewById(R.id.lbl_mobile);
        lblProvince = mainView.findViewById(R.id.lbl_province);
        lblCity = mainView.findViewById(R.id.lbl_city);
        lblAgeGroup = mainView.findViewById(R.id.lbl_age_group);
        lblFirstName = mainView.findViewById(R.id.lbl_first_name);
        lblLastName = mainView.findViewById(R.id.lbl_last_name);
    }

    //endregion

    //region Overrides

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured before inflating so the background thread in setDetails has an activity to post
        // back to.
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    /**
     * Hides the content and shows the progress wheel. A self user then gets the age adapter
     * attached and a fetch started. Any other user is sent to authentication without a fetch, and
     * the wheel stays visible.
     */
    @Override
    public void loadOnline() {
        progressWheel.setVisibility(View.VISIBLE);
        layoutAll.setVisibility(View.GONE);
        if (Main.userEntity.isSelfUser()) {
            ageCategorySpinnerAdapter = new AgeCategorySpinnerAdapter(getContext());
            ageCategorySpinnerAdapter.setCategories(ageCategories);
            spinnerAgeGroup.setAdapter(ageCategorySpinnerAdapter);
            getMyInfo();
        } else {
            openAuthenticationActivity();
        }
    }

    /**
     * After the inherited handling, hides the content layout while a connection problem is shown
     * and reveals it otherwise. getMyInfo therefore hides layoutAll again right after calling this
     * with false.
     */
    @Override
    protected void connectionProblemVisibility(boolean connectionProblem) {
        super.connectionProblemVisibility(connectionProblem);
        if (connectionProblem) {
            layoutAll.setVisibility(View.GONE);
        } else {
            layoutAll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        btnEditDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press swaps labels for inputs and relabels the button as submit. The
                // second press swaps back and calls updateProfile. The labels reappear at once
                // with their old text and only change when the follow-up fetch succeeds.
                if (!editMode) {
                    editMode = true;
                    layoutSpinnerProvinces.setVisibility(View.VISIBLE);
                    layoutSpinnerCities.setVisibility(View.VISIBLE);
                    layoutSpinnerAgeGroup.setVisibility(View.VISIBLE);
                    spinnerAgeGroup.setVisibility(View.VISIBLE);
                    txtFirstName.setVisibility(View.VISIBLE);
                    txtLastName.setVisibility(View.VISIBLE);
                    lblCity.setVisibility(View.GONE);
                    lblProvince.setVisibility(View.GONE);
                    lblAgeGroup.setVisibility(View.GONE);
                    lblAgeGroup.setVisibility(View.GONE);
                    lblFirstName.setVisibility(View.GONE);
                    lblLastName.setVisibility(View.GONE);
                    // Moves focus to the first editable field as soon as edit mode opens.
                    txtFirstName.requestFocus();
                    btnEditDetails.setText(getString(R.string.submit));
                } else {
                    editMode = false;
                    layoutSpinnerProvinces.setVisibility(View.GONE);
                    layoutSpinnerCities.setVisibility(View.GONE);
                    layoutSpinnerAgeGroup.setVisibility(View.GONE);
                    spinnerAgeGroup.setVisibility(View.GONE);
                    txtFirstName.setVisibility(View.GONE);
                    txtLastName.setVisibility(View.GONE);
                    lblCity.setVisibility(View.VISIBLE);
                    lblProvince.setVisibility(View.VISIBLE);
                    lblAgeGroup.setVisibility(View.VISIBLE);
                    lblAgeGroup.setVisibility(View.VISIBLE);
                    lblFirstName.setVisibility(View.VISIBLE);
                    lblLastName.setVisibility(View.VISIBLE);
                    // updateProfile reads the now-hidden inputs and spinners, which keep their
                    // values while hidden.
                    updateProfile();
                    btnEditDetails.setText(getString(R.string.edit_details));
                }
            }
        });

        spinnerProvinces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Attaching the adapter or calling setSelection also fires this listener. The
                // first event after a fetch that found a saved province re-applies the saved
                // values and clears the flag. With no saved province, every event takes the else
                // branch.
                if (defaultProvince != null && firstOneSelectedProvince) {
                    selectedProvince = defaultProvince;
                    setDefaultProvinceAndCity();
                    firstOneSelectedProvince = false;
                } else {
                    // Any later event is treated as the user's choice: it records the position,
                    // drops defaultCity and lets setDefaultCity pick the first city of that
                    // province.
                    selectedProvince = provinceEntities.get(position).getName();
                    selectedProvincePosition = position;
                    defaultCity = null;
                    setDefaultCity(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Looks the city up under selectedProvincePosition, so that index must name the
                // province whose cities the adapter currently holds. Copying it into defaultCity
                // lets a later setDefaultCity on the same province select it again.
                selectedCity = provinceEntities.get(selectedProvincePosition).getCities().get(position).getName();
                defaultCity = provinceEntities.get(selectedProvincePosition).getCities().get(position).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerAgeGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position picks a label from ageCategories, and the label picks the category
                // from ageGroups; with position 2 both resolve to the third label and AgeCategory
                // C.
                selectedAgeCategory = ageGroups.get(ageCategories.get(position));
                selectedAgeCategoryText = ageCategories.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out through Main, opens authentication and finishes the host activity, so
                // going back does not return to this screen.
                Main.logout();
                openAuthenticationActivity();
                getActivity().finish();
            }
        });

        chkSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state when the click arrives; subscribeToTopic
                // and unsubscribeToTopic undo it if the request fails.
                if (chkSubscribe.isChecked()) {
                    subscribeToTopic();
                } else {
                    unsubscribeToTopic();
                }
            }
        });

        // Casts the host to HomeActivity and pushes a ContributeFragment onto its current tab.
        btnContribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).pushFragments(((HomeActivity)getActivity()).getCurrentTab(), new ContributeFragment(), true, true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after a pause and only while the user is still a self user; otherwise the
        // flag stays set and the next resume checks again.
        if (pauseFragment) {
            if (Main.userEntity.isSelfUser()) {
                pauseFragment = false;
                loadOnline();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseFragment = true;
    }

    //endregion

    //region Methods

    private void getMyInfo() {

        // Resets the saved values and re-arms the first-selection flag, so the spinner events that
        // follow this fetch apply the newly fetched profile rather than the previous one.
        defaultProvince = null;
        defaultCity = null;
        firstOneSelectedProvince = true;

        // Clearing the connection-problem state makes layoutAll visible, so the next lines hide it
        // again behind the wheel.
        connectionProblemVisibility(false);
        progressWheel.setVisibility(View.VISIBLE);
        layoutAll.setVisibility(View.GONE);

        // Builds the service with the current session cookie and keeps the call in the inherited
        // call field.
        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        call = serviceAPI.getMyInformation();

        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {

                ServiceResponse serviceResponse = (ServiceResponse) response.body();

                // A 401 is checked before the body: the host switches to the VITRIN tab and the
                // user is logged out.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    ((HomeActivity)getActivity()).selectedTab(ContentFragment.VITRIN);
                    Main.logout();
                    return;
                }

                // Retrofit gives a null body for other non-2xx responses. This shows an error and
                // leaves the wheel visible with the content hidden. Exceptions from the snackbar
                // call are ignored.
                if (serviceResponse == null) {
                    try {
                        SnackUtil.makeMessageSnackBar(layoutAll, R.string.error);
                    } catch (Exception ignore) { }
                    return;
                }

                // Only a SUCCESS status reveals the content and fills it; any other status leaves
                // the progress wheel showing.
                if(serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                    accountModel = (AccountModel)serviceResponse.getData();
                    progressWheel.setVisibility(View.GONE);
                    layoutAll.setVisibility(View.VISIBLE);
                    setDetails();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // A transport failure shows an error and the connection-problem state, which hides
                // layoutAll.
                try {
                    SnackUtil.makeMessageSnackBar(layoutAll, R.string.error);
                } catch (Exception ignore) { }
                connectionProblemVisibility(true);
            }
        });
    }

    /**
     * Runs only when both names are filled. It sends the names and the selected province and city,
     * and on success it shows a saved message and calls getMyInfo so labels and spinners reflect
     * the server's data.
     */
    private void updateProfile() {

        if (checkRequireFields()) {

            progressVisibility(View.VISIBLE);

            profileDTO = new ProfileDTO();

            if (txtFirstName.getText().toString().length() > 0) {
                profileDTO.setFirstName(txtFirstName.getText().toString());
            }

            if (txtLastName.getText().toString().length() > 0) {
                profileDTO.setLastName(txtLastName.getText().toString());
            }

            // Both come from the spinner listeners and setDefaultCity, and stay null if neither
            // has ever run.
            profileDTO.setProvince(selectedProvince);
            profileDTO.setCity(selectedCity);

            ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
            call = serviceAPI.accountUpdateMyProfile(profileDTO);

            call.enqueue(new Callback() {

                @Override
                public void onResponse(Call call, Response response) {

                    ServiceResponse serviceResponse = (ServiceResponse) response.body();

                    // Unlike getMyInfo, a 401 here logs out and finishes the host activity.
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        Main.logout();
                        getActivity().finish();
                        return;
                    }

                    // Hides the wheel for every non-401 response before the body is inspected.
                    progressVisibility(View.GONE);

                    if (serviceResponse == null) {
                        try {
                            SnackUtil.makeMessageSnackBar(layoutAll, R.string.error);
                        } catch (Exception ignore) { }
                        return;
                    }

                    // A non-SUCCESS status ends silently after the wheel is hidden.
                    if(serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                        try {
                            SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.data_saved));
                        } catch (Exception ignore) {}
                        getMyInfo();
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    progressVisibility(View.GONE);
                    try {
                        SnackUtil.makeMessageSnackBar(layoutAll, R.string.error);
                    } catch (Exception ignore) {}
                }
            });
        }
        else
        {
            try {
                SnackUtil.makeMessageSnackBar(layoutAll, getString(R.string.firstname_and_lastname_must_full));
            } catch (Exception ignore) { }
        }
    }

    /**
     * Checks only for non-empty text, so a single space passes.
     */
    private boolean checkRequireFields() {
        return txtFirstName.getText().toString().length() > 0 &&
                txtLastName.getText().toString().length() > 0;
    }

    /**
     * Attaching the adapter later fires the province listener, which is what triggers restoring
     * the saved province.
     */
    private void setProvincesAdapter() {
        provincesSpinnerAdapter = new SpinnerAdapter(getContext());
        provincesSpinnerAdapter.setProvinceEntities(this.provinceEntities);
        spinnerProvinces.setAdapter(provincesSpinnerAdapter);
    }

    /**
     * Uses whatever selectedProvincePosition currently holds, which is 0 on the first load;
     * setDefaultCity later swaps this adapter's data in place.
     */
    private void setCityAdapter() {
        citiesSpinnerAdapter = new SpinnerAdapter(getContext());
        citiesSpinnerAdapter.setCityEntities(this.provinceEntities.get(selectedProvincePosition).getCities());
        spinnerCities.setAdapter(citiesSpinnerAdapter);
    }

    /**
     * Name, location, age and subscription fields are filled right away on the calling thread. The
     * spinners are built and set to the saved province and city once the parse finishes.
     */
    private void setDetails() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Parses the province list, each with its cities, from a JSON string resource with
                // Gson away from the UI thread.
                provinceEntities = new Gson().fromJson(getString(R.string.provincesJson), new TypeToken<List<ProvinceEntity>>(){}.getType());
                // Adapters and selections are view changes, so they are posted back to the UI
                // thread; the saved pair is applied only when the profile has both a province and
                // a city.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProvincesAdapter();
                        setCityAdapter();
                        if (accountModel.getProfileModel() != null && accountModel.getProfileModel().getProvince() != null && accountModel.getProfileModel().getCity() != null) {
                            defaultProvince = accountModel.getProfileModel().getProvince();
                            defaultCity = accountModel.getProfileModel().getCity();
                            setDefaultProvinceAndCity();
                        }
                    }
                });
            }
        }).start();

        if (accountModel.getProfileModel() != null) {
            if (accountModel.getProfileModel().getFirstName() != null) {
                txtFirstName.setText(accountModel.getProfileModel().getFirstName());
                lblFirstName.setText(accountModel.getProfileModel().getFirstName());
            }
            if (accountModel.getProfileModel().getLastName() != null) {
                txtLastName.setText(accountModel.getProfileModel().getLastName());
                lblLastName.setText(accountModel.getProfileModel().getLastName());
            }
            if (accountModel.getProfileModel().getProvince() != null) lblProvince.setText(accountModel.getProfileModel().getProvince());
            if (accountModel.getProfileModel().getCity() != null) lblCity.setText(accountModel.getProfileModel().getCity());
        }

        // Shows the saved category's label (ageCategories follows AgeCategory's order), or "-" when
        // the account has none.
        if (accountModel.getProfileModel() != null && accountModel.getProfileModel().getAgeCategory() != null) lblAgeGroup.setText(ageCategories.get(accountModel.getProfileModel().getAgeCategory().ordinal()));
        else lblAgeGroup.setText("-");

        // The mobile label is left unchanged when the account has no cell phone.
        if (accountModel.getCellPhone() != null) lblMobile.setText(accountModel.getCellPhone());

        if (accountModel.getSubscription() != null) {
            if (accountModel.getSubscription().isActive()) lblSubscriptionStatus.setText(getString(R.string.has_subscription));
            else lblSubscriptionStatus.setText(getString(R.string.has_not_subscription));

            // The expiry is compared with currentTimeMillis, so it is in epoch milliseconds. Each
            // division truncates, so 216,000,000 ms ahead becomes 3,600,000, 60,000, 2,500 and
            // then 2 days. An expiry already passed gives zero or a negative count.
            if (accountModel.getSubscription().getExpireDate() != null && accountModel.getSubscription().getExpireDate() > 0) {
                Long remainDays = (accountModel.getSubscription().getExpireDate() -  System.currentTimeMillis()) / 60 / 60 / 24 / 1000;
                lblSubRemainDays.setText(remainDays + " " + getString(R.string.day));
            }
            else lblSubRemainDays.setText("-");

            // Maps each known media type to its own string and shows "-" for any other value or a
            // missing type.
            if (accountModel.getSubscription().getSubMediaType() != null) {
                switch (accountModel.getSubscription().getSubMediaType()) {
                    case VOUCHER:
                        lblSubscriptionType.setText(getString(R.string.subscription_voucher));
                        break;
                    case MCI:
                        lblSubscriptionType.setText(getString(R.string.subscription_mci));
                        break;
                    case BANK:
                        lblSubscriptionType.setText(getString(R.string.subscription_bank));
                        break;
                    case BAZAR:
                        lblSubscriptionType.setText(getString(R.string.subscription_cafe_bazaar));
                        break;
                    default:
                        lblSubscriptionType.setText("-");
                }
            } else lblSubscriptionType.setText("-");

        } else {
            // With no subscription record, the status shows as not subscribed.
            lblSubscriptionStatus.setText(getString(R.string.has_not_subscription));
            lblSubRemainDays.setText("-");
            lblSubRemainDays.setText("0 Days");
        }

        // Reflect the saved new video topic subscription
        chkSubscribe.setChecked(SharedPreferencesUtil.loadBoolean(getString(R.string.shared_preferences_subscribe_new_video_topic), false));
    }

    /**
     * Finds the saved province by exact name match, then selects it and its saved city. If no name
     * matches, neither spinner nor selectedProvincePosition changes.
     */
    private void setDefaultProvinceAndCity() {
        int position = 0;
        for (ProvinceEntity province : provinceEntities) {
            if (province.getName().equals(defaultProvince)) {
                selectedProvincePosition = position;
                spinnerProvinces.setSelection(position);
                setDefaultCity(position);
                break;
            }
            position++;
        }
    }

    /**
     * Reuses the adapter made in setCityAdapter, so setDetails must have built it first. It swaps
     * in the given province's cities and then selects the city named by defaultCity. An unmatched
     * name leaves the selection as it was.
     */
    private void setDefaultCity(int position) {
        int cityPostion = 0;
        citiesSpinnerAdapter.setCityEntities(provinceEntities.get(position).getCities());
        citiesSpinnerAdapter.notifyDataSetChanged();
        if(defaultCity != null) {
            for (CityEntity city : provinceEntities.get(position).getCities()) {
                if (city.getName().equals(defaultCity)) {
                    defaultCityPosition = cityPostion;
                    spinnerCities.setSelection(cityPostion);
                    break;
                }
                cityPostion++;
            }
        } else {
            // Setting selectedCity directly matters because a spinner does not fire onItemSelected
            // when the selection does not change, for example when index 0 was already selected.
            // This branch expects the province to have at least one city.
            selectedCity = provinceEntities.get(position).getCities().get(0).getName();
            spinnerCities.setSelection(0);
        }
    }

    private void progressVisibility(int visibility) {
        progressWheel.setVisibility(visibility);
    }

    private void openAuthenticationActivity() {
        // Starts the authentication screen without finishing the host; callers that must leave it
        // finish the activity themselves.
        startActivity(new Intent(getContext(), AuthenticationActivity.class));
    }

    /**
     * Swaps the checkbox for the progress layout while the request to the NEW_VIDEO topic runs.
     * Success stores true in shared preferences, and failure restores the checkbox unchecked, so
     * the stored value changes only on success.
     */
    private void subscribeToTopic() {
        chkSubscribe.setVisibility(View.GONE);
        layoutSubsribe.setVisibility(View.VISIBLE);
        FirebaseMessaging.getInstance().subscribeToTopic("NEW_VIDEO").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    SharedPreferencesUtil.saveBoolean(getString(R.string.shared_preferences_subscribe_new_video_topic), true);
                    chkSubscribe.setVisibility(View.VISIBLE);
                    layoutSubsribe.setVisibility(View.GONE);
                } else {
                    chkSubscribe.setVisibility(View.VISIBLE);
                    layoutSubsribe.setVisibility(View.GONE);
                    chkSubscribe.setChecked(false);
                }
            }
        });
    }

    /**
     * Mirrors subscribeToTopic: success stores false, and failure leaves the stored value and puts
     * the checkbox back to checked.
     */
    private void unsubscribeToTopic() {
        chkSubscribe.setVisibility(View.GONE);
        layoutSubsribe.setVisibility(View.VISIBLE);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("NEW_VIDEO").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    SharedPreferencesUtil.saveBoolean(getString(R.string.shared_preferences_subscribe_new_video_topic), false);
                    chkSubscribe.setVisibility(View.VISIBLE);
                    layoutSubsribe.setVisibility(View.GONE);
                } else {
                    chkSubscribe.setVisibility(View.VISIBLE);
                    layoutSubsribe.setVisibility(View.GONE);
                    chkSubscribe.setChecked(true);
                }
            }
        });
    }

    //endregion
}
