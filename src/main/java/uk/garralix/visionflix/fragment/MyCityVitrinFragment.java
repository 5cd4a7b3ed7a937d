/*
 * Shows the content for the city the device is in, found in three steps that each start the next:
 * a location fix, a server lookup of the city for that location, then a request for that city's
 * content. loadOnline resets the screen and starts the chain. getUserCurrentLocation reuses the
 * location kept in Main or gets a new one, getMyCity turns it into a city name, and loadVitrin
 * fetches the content and hands it to setVitrinItemModels or setItemModels. Both requests share
 * the inherited call field and read Main's last location, so they may only run after a location
 * has been stored. A failure ends in a GPS-off panel, a location-not-found message with a retry
 * button, or a load-failure snackbar.
 */
package uk.garralix.visionflix.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.enums.ResponseStatus;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.response.ItemModel;
import uk.garralix.common.network.response.MyLocationModel;
import uk.garralix.common.network.response.VitrinItemModel;
import uk.garralix.common.network.response.VitrinModel;
import uk.garralix.common.network.service.ResponseCode;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.adapter.VitrinAdapter;
import uk.garralix.visionflix.common.enums.DialogType;
import uk.garralix.visionflix.util.LocationUtil;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseButton;
import uk.garralix.visionflix.view.BaseRecyclerView;
import uk.garralix.visionflix.view.BaseTextView;
import uk.garralix.visionflix.view.ProgressWheel;
import uk.garralix.visionflix.view.RtlGridLayoutManager;
import uk.garralix.visionflix.view.dialog.MessageDialog;

public class MyCityVitrinFragment extends BaseFragment {

    private BaseButton btnRetryLocation;
    private LinearLayout layoutGpsError;
    private LinearLayout layoutProvinceCity;
    private BaseTextView lblProvinceCity;
    private BaseTextView lblProvinceCityTitle;
    private BaseButton btnLocationTryAgain;
    private MessageDialog messageDialog;
    /**
     * Both lists start empty rather than null, so the isEmpty checks in initRecyclerView and
     * notifyRecyclerAdapter work before any response arrives; whichever list is non-empty decides
     * how rows are laid out and what the adapter receives.
     */
    private List<VitrinItemModel> vitrinItemModels = new ArrayList<>();
    private List<ItemModel> itemModels = new ArrayList<>();
    /**
     * A single adapter holds either kind of list; setRecyclerAdapter creates it and
     * notifyRecyclerAdapter feeds it.
     */
    private VitrinAdapter adapter;

    @Override
    protected void registerWidgets() {
        // Fills the inherited view fields as well as this class's own, so it must run against the
        // inflated fragment_vitrin layout before loadOnline or any callback touches these views.
        recyclerView = mainView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        errorView = mainView.findViewById(R.id.error_view);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        retry = mainView.findViewById(R.id.retry);
        btnRetryLocation = mainView.findViewById(R.id.btn_retry_location);
        layoutGpsError = mainView.findViewById(R.id.layout_gps_error);
        layoutProvinceCity = mainView.findViewById(R.id.layout_province_city);
        lblProvinceCity = mainView.findViewById(R.id.lbl_province_city);
        lblProvinceCityTitle = mainView.findViewById(R.id.lbl_province_city_title);
        btnLocationTryAgain = mainView.findViewById(R.id.btn_location_try_again);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vitrin, container, false);
    }

    @Override
    protected void initRecyclerView() {

        // Starts from a plain vertical list, which stays in place when both lists are still empty,
        // as on the first load.
        layoutManager = new LinearLayoutManager(getActivity());
        if (vitrinItemModels.isEmpty() == false) {
            layoutManager = new LinearLayoutManager(getActivity());

            // The divider is added only for vitrine rows, and the item count check keeps repeated
            // calls from stacking a second divider under every row.
            DividerItemDecoration itemDecor = new DividerItemDecoration(recyclerView.getContext(),
                    DividerItemDecoration.VERTICAL);
            // A reload comes back here with the same list, which has its divider already.
            if (recyclerView.getItemDecorationCount() == 0)
                recyclerView.addItemDecoration(itemDecor);
        } else if (itemModels.isEmpty() == false) {
            // Plain items use RtlGridLayoutManager instead. Because the vitrine branch is tested
            // first, a fragment holding both kinds of list keeps the linear layout.
            layoutManager = new RtlGridLayoutManager(getContext(), 2);

        }

        // The layout manager must be chosen before the base class setup runs, since that setup is
        // what works with the layoutManager field.
        super.initRecyclerView();
    }

    @Override
    protected void setRecyclerAdapter() {
        // Data is not given to the adapter here; it is pushed only in notifyRecyclerAdapter, once
        // a response has filled one of the lists.
        adapter = new VitrinAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void notifyRecyclerAdapter() {
        super.notifyRecyclerAdapter();
        // Uses the same precedence as initRecyclerView, so the adapter gets the list that matches
        // the chosen layout. For example, 3 vitrine rows and 10 items give the adapter only the 3
        // vitrine rows.
        if (vitrinItemModels.isEmpty() == false) {
            adapter.setVitrinItemModels(vitrinItemModels);
        } else if (itemModels.isEmpty() == false) {
            adapter.setItemModels(itemModels);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadOnline() {
        super.loadOnline();
        // Hides the GPS panel, the error text and the try-again button left by an earlier attempt,
        // and shows the wheel while the location and network steps run.
        layoutGpsError.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        btnLocationTryAgain.setVisibility(View.GONE);

        getUserCurrentLocation();
    }

    private void loadVitrin() {
        // Main.getLastLocation() is read without a null check, so this runs only from getMyCity
        // after a location is stored. Unlike getMyCity, this request sends no session cookie.
        call = ServiceGenerator.createService(ServiceAPI.class).getCityVitrin(Main.getLastLocation().getLatitude(), Main.getLastLocation().getLongitude());
        call.enqueue(new Callback<VitrinModel>() {
            @Override
            public void onResponse(Call<VitrinModel> call, Response<VitrinModel> response) {
                // An answer that comes after the user left has no screen to show on.
                if (!isAdded())
                    return;
                VitrinModel apiResponse = response.body();
                // An unauthorized code ends the session and closes the activity before the body is
                // looked at.
                if (response.code() == ResponseCode.UNAUTHORIZED) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }
                // Retrofit gives a null body for unsuccessful HTTP codes and unparsable replies.
                // Here only the snackbar and hiding the wheel happen, and any exception from the
                // snackbar is swallowed so the wheel is still hidden.
                if (apiResponse == null) {
                    //error occurred
                    try {
                        SnackUtil.makeLoadFailureSnackBar(MyCityVitrinFragment.this, recyclerView);

                    } catch (Exception e) {

                    }
                    progressWheel.setVisibility(View.GONE);


                } else {

                    // When the reply carries both lists, only the vitrine list is used and the
                    // items are ignored.
                    if (apiResponse.getVitrine() != null) {
                        setVitrinItemModels(apiResponse.getVitrine());
                    } else if (apiResponse.getItems() != null) {
                        setItemModels(apiResponse.getItems());
                    }
                    // Neither list present means the city has no content, so the error text
                    // replaces the list and the wheel stops.
                    if (apiResponse.getVitrine() == null && apiResponse.getItems() == null) {
                        errorView.setText(getString(R.string.no_item_found_in_your_city));
                        errorView.setVisibility(View.VISIBLE);
                        recyclerView.setEmptyViewVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);


                    }

                }

            }

            @Override
            public void onFailure(Call<VitrinModel> call, Throwable t) {
                // A failure that arrives after the fragment is detached, or before its views
                // exist, is dropped so no view is touched.
                if (MyCityVitrinFragment.this.isAdded() == false || recyclerView == null)
                    return;
                progressWheel.setVisibility(View.GONE);
                try {
                    SnackUtil.makeLoadFailureSnackBar(MyCityVitrinFragment.this.getContext(), recyclerView);

                } catch (Exception ex) {

                }

            }
        });
    }


    private void setCityName(String cityName) {
        // Guards getString, which needs an attached fragment.
        if (isAdded() == false)
            return;
        if (cityName != null) {
            lblProvinceCityTitle.setText(getString(R.string.my_city));
            // The title is the same in both branches; only the second label changes, to the city
            // name or to the unknown-location text.
            lblProvinceCity.setText(cityName + "");

        }
        else
        {
            lblProvinceCityTitle.setText(getString(R.string.my_city));
            lblProvinceCity.setText(getString(R.string.unknown_location));

        }
    }


    private void getMyCity() {
        // Sends the session cookie with the coordinates. The content request in loadVitrin starts
        // only from this callback, so the city label is set before any content arrives.
        call = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie()).getMyCity(Main.getLastLocation().getLatitude(), Main.getLastLocation().getLongitude());
        call.enqueue(new Callback<ServiceResponse<MyLocationModel>>() {
            @Override
            public void onResponse(Call<ServiceResponse<MyLocationModel>> call, Response<ServiceResponse<MyLocationModel>> response) {
                if (!isAdded())
                    return;
                ServiceResponse<MyLocationModel> apiResponse = response.body();
                if (response.code() == ResponseCode.UNAUTHORIZED) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }

                // A missing body and any status other than SUCCESS are handled alike: the snackbar
                // is shown, the wheel is hidden, and no content request is made.
                if (apiResponse == null || apiResponse.getStatus() != ResponseStatus.SUCCESS) {
                    //error occurred
                    try {
                        SnackUtil.makeLoadFailureSnackBar(MyCityVitrinFragment.this, recyclerView);

                    } catch (Exception e) {

                    }
                    progressWheel.setVisibility(View.GONE);

                } else {

                    if (apiResponse.getStatus() == ResponseStatus.SUCCESS) {
                        // The city panel is shown even when no city was found, so the user sees
                        // the unknown-location label.
                        layoutProvinceCity.setVisibility(View.VISIBLE);
                        if (apiResponse.getData().getCity() != null) {
                            //set the city name as retrieved
                            setCityName(apiResponse.getData().getCity().getName());
                            loadVitrin();
                        } else {
                            // No city for these coordinates stops the chain here. The
                            // pull-to-refresh spinner is also cleared, because loadVitrin will not
                            // run.
                            setCityName(null);
                            errorView.setText(getString(R.string.your_location_doesnt_detect));
                            errorView.setVisibility(View.VISIBLE);
                            recyclerView.setEmptyViewVisibility (View.VISIBLE);
                            progressWheel.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                        }

                    }

                }

            }

            @Override
            public void onFailure(Call<ServiceResponse<MyLocationModel>> call, Throwable t) {
                if (MyCityVitrinFragment.this.isAdded() == false || recyclerView == null)
                    return;
                progressWheel.setVisibility(View.GONE);
                try {
                    SnackUtil.makeLoadFailureSnackBar(MyCityVitrinFragment.this.getContext(), recyclerView);

                } catch (Exception ex) {
                }

            }
        });
    }

    /**
     * Stores the list, rebuilds the layout for it, and then picks what to show. Returns the
     * fragment so calls can be chained.
     */
    public MyCityVitrinFragment setVitrinItemModels(List<VitrinItemModel> vitrinItemModels) {
        this.vitrinItemModels = vitrinItemModels;
        initRecyclerView();
        // initRecyclerView has already called isEmpty on this field, so these checks come after
        // it. A null list uses the error text and an empty list uses the empty text, and in both
        // cases that text becomes the list's empty view instead of the adapter being filled.
        if (this.vitrinItemModels == null) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
            return this;
        }
        if (this.vitrinItemModels.isEmpty()) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.empty));
            recyclerView.setEmptyView(errorView);
            return this;
        }
        // Only a non-empty list reaches the adapter; the empty view is hidden first so it does not
        // cover the rows.
        recyclerView.setEmptyViewVisibility(View.GONE);
        notifyRecyclerAdapter();
        return this;
    }


    /**
     * Works like setVitrinItemModels for plain items, which initRecyclerView places in the grid
     * layout. The empty case swallows any exception from updating its views.
     */
    public MyCityVitrinFragment setItemModels(List<ItemModel> itemModels) {
        this.itemModels = itemModels;
        initRecyclerView();

        if (this.itemModels == null) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
            return this;
        }
        if (this.itemModels.isEmpty()) {
            try {
                recyclerView.setEmptyViewVisibility(View.GONE);
                errorView.setText(getString(R.string.empty));
                recyclerView.setEmptyView(errorView);
            } catch (Exception ex) {

            }
            return this;
        }
        recyclerView.setEmptyViewVisibility(View.GONE);
        notifyRecyclerAdapter();
        return this;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // Both the GPS panel's button and the location try-again button restart the whole chain,
        // which first hides the panel they were on.
        btnRetryLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOnline();

            }
        });
        btnLocationTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOnline();
            }
        });

    }


    private void getUserCurrentLocation() {
        // A location stored in Main by an earlier run is reused as is; only when none exists are
        // GPS, permissions and the location providers consulted.
        if (Main.getLastLocation() == null) {
            LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is checked, so a device with network location alone still gets
            // the GPS-off panel.
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (gps_enabled) {

                // The finding-location dialog must be dismissed on every path that follows: the
                // permission return, the fused result and the LocationUtil callback.
                messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                messageDialog.setMessage(getString(R.string.finding_location));
                messageDialog.show();

                // Runs only on Android M and later with an attached activity. Both permissions
                // must be granted, so fine granted with coarse denied still triggers the request.
                // Below M this check is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

                    // request for needed permissions
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                    // Nothing is loaded after this return: the try-again button runs loadOnline
                    // again once the user has answered.
                    messageDialog.dismiss();
                    locationNotFound();
                    return;
                }

                if (getActivity() != null) {
                    // The fused client is asked only for its cached last location, which can be
                    // missing even when GPS is on; the else branch covers that.
                    FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
                    fusedLocationClient.getLastLocation()

                            .addOnCompleteListener(new OnCompleteListener<Location>() {
                                @Override
                                public void onComplete(Task<Location> task) {
                                    // Got last known location. In some rare situations this can be null,
                                    // and there is none when the fused provider fails (no Play services).
                                    Location location = task.isSuccessful() ? task.getResult() : null;
                                    if (location != null) {
                                        // Storing the location in Main before getMyCity matters,
                                        // since getMyCity and loadVitrin both read it from there.
                                        Main.setLastLocation(location);
                                        messageDialog.dismiss();
                                        getMyCity();
                                    } else {
                                        // The fused provider can return a null last location or fail, so a
                                        // fresh fix is requested instead.
                                        LocationUtil.getLocation(getContext(), new LocationUtil.OnLocationChanged() {
                                            @Override
                                            public void locationChanged(Location location) {
                                                messageDialog.dismiss();

                                                // LocationUtil can report null; that ends in the
                                                // not-found message with a try-again button, and
                                                // nothing is stored in Main.
                                                if (location != null) {
                                                    Main.setLastLocation(location);
                                                    getMyCity();

                                                } else {
                                                    locationNotFound();
                                                }

                                            }
                                        });
                                    }
                                }
                            });


                }

            } else {
                gpsError();
            }
        } else {
            getMyCity();
        }
    }


    /**
     * Shown when the GPS provider is off. Its own retry button calls loadOnline, which hides this
     * panel again.
     */
    private void gpsError() {

        layoutGpsError.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        progressWheel.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Leaves the wheel hidden and shows the try-again button, the only way forward after a failed
     * fix or a permission request, because nothing else restarts loading.
     */
    private void locationNotFound() {

        errorView.setText(getString(R.string.your_location_not_found));
        errorView.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        btnLocationTryAgain.setVisibility(View.VISIBLE);
    }

}
