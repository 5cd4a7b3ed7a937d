/*
 * Collects a first name, last name and email and submits them as a profile update that carries the
 * session cookie. When the response holds data, it opens HomeActivity and finishes the current
 * activity. progressVisibility swaps the submit button for the progress wheel while the request
 * runs, and restores the button on any failure. Only the two names are required; the email is sent
 * exactly as typed.
 */
package uk.garralix.visionflix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.request.ProfileDTO;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseEditText;
import uk.garralix.visionflix.view.ProgressWheel;

public class SetProfileFragment extends BaseFragment {
    private BaseEditText firstName;
    private BaseEditText lastName;
    private BaseEditText email;
    private FrameLayout submit;
    private ProgressWheel progressWheel;
    /**
     * Holds the profile-update request most recently started from the submit button.
     */
    private Call call;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_profile, container, false);
    }

    @Override
    protected void registerWidgets() {
        firstName = mainView.findViewById(R.id.first_name);
        lastName = mainView.findViewById(R.id.last_name);
        email = mainView.findViewById(R.id.email);
        submit = mainView.findViewById(R.id.submit);
        progressWheel = mainView.findViewById(R.id.progress_wheel);

    }

    @Override
    protected void setListeners() {
        super.setListeners();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a hint instead of sending when either name is blank.
                if (!checkInfoValid()) {
                    try {
                        SnackUtil.makeMessageSnackBar(submit, R.string.firstname_and_lastname_must_be_filled);
                    } catch (Exception e) {

                    }
                } else {
                    updateProfile(firstName.getText().toString(), lastName.getText().toString(), email.getText().toString());
                }
            }

            // A private method of the anonymous listener, reachable only from its onClick. It
            // hides the submit button first so a second tap cannot start another request.
            private void updateProfile(String firstName, String lastName, String email) {
                progressVisibility(View.VISIBLE);
                // Main.getSessionCookie is passed to createService so the update is tied to the
                // current session.
                ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                call = serviceAPI.accountUpdateMyProfile(new ProfileDTO().setFirstName(firstName).setLastName(lastName).setEmail(email));
                call.enqueue(new Callback<ServiceResponse>() {
                    @Override
                    public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                        // Returns before touching views or the context when the fragment was
                        // detached while the request was in flight.
                        if (!isAdded()) return;
                        ServiceResponse serviceResponse = response.body();
                        // A missing body, a body without data or a network failure restores the
                        // submit button so the user can try again.
                        if (serviceResponse == null || serviceResponse.getData() == null) {
                            progressVisibility(View.GONE);
                            try {
                                SnackUtil.makeMessageSnackBar(submit, R.string.authentication_failed);
                            } catch (Exception e) {

                            }
                            return;
                        }
                        // On success the progress wheel stays up, since the activity is finished
                        // right after HomeActivity starts.
                        if (serviceResponse.getData() != null) {
                            Intent intent = new Intent(getContext(), HomeActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ServiceResponse> call, Throwable t) {
                        progressVisibility(View.GONE);
                        try {
                            SnackUtil.makeMessageSnackBar(submit, R.string.authentication_failed);
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
    }

    private boolean checkInfoValid() {
        // Names are trimmed, so "  " counts as empty; the email is not checked at all.
        return !firstName.getText().toString().trim().equals("") && !lastName.getText().toString().trim().equals("");
    }

    /**
     * VISIBLE hides the submit button, and any other value brings it back, so the two views never
     * show together.
     */
    private void progressVisibility(int visibility) {
        if (visibility == View.VISIBLE)
            submit.setVisibility(View.GONE);
        else
            submit.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(visibility);
    }
}
