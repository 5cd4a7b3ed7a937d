/*
 * Loads a showcase for a parent id, or for the root when there are no arguments. It shows either a
 * list of showcase sections or a three-column grid of items, depending on which list the response
 * carries. loadOnline sends the request and routes the body to setVitrinItemModels or
 * setItemModels. Each of these stops the refresh spinner, rebuilds the recycler layout through
 * initRecyclerView, then shows an error or empty message or pushes the list into the adapter
 * through notifyRecyclerAdapter. The retry button simply reruns loadOnline.
 */
package uk.garralix.visionflix.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.common.Config;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.response.ItemModel;
import uk.garralix.common.network.response.VitrinItemModel;
import uk.garralix.common.network.response.VitrinModel;
import uk.garralix.common.network.service.ResponseCode;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.adapter.VitrinAdapter;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseButton;
import uk.garralix.visionflix.view.BaseRecyclerView;
import uk.garralix.visionflix.view.BaseTextView;
import uk.garralix.visionflix.view.ProgressWheel;

public class VitrinFragment extends BaseFragment {
    public static final String PARENT_ID = "PARENT_ID";

    /**
     * Both lists start empty and keep their last values. Once vitrinItemModels is non-empty, the
     * layout and adapter choices below prefer it over itemModels.
     */
    private List<VitrinItemModel> vitrinItemModels = new ArrayList<>();
    private List<ItemModel> itemModels = new ArrayList<>();
    private VitrinAdapter adapter;

    @Override
    protected void registerWidgets() {
        recyclerView = mainView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        errorView = mainView.findViewById(R.id.error_view);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        retry = mainView.findViewById(R.id.retry);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vitrin, container, false);
    }

    @Override
    protected void initRecyclerView() {
        // With both lists empty this plain linear layout is kept, which is the state before the
        // first response.
        layoutManager = new LinearLayoutManager(getActivity());
        if (!vitrinItemModels.isEmpty()) {
            layoutManager = new LinearLayoutManager(getActivity());
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            // A reload comes back here with the same list, which has its divider already.
            if (recyclerView.getItemDecorationCount() == 0)
                recyclerView.addItemDecoration(dividerItemDecoration);
        } else if (!itemModels.isEmpty()) {
            // Items alone show three per row.
            layoutManager = new GridLayoutManager(getContext(), 3);
        }
        // The base setup runs only after layoutManager has been chosen, so it picks up the list or
        // grid choice.
        super.initRecyclerView();
    }

    @Override
    protected void setRecyclerAdapter() {
        adapter = new VitrinAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void notifyRecyclerAdapter() {
        super.notifyRecyclerAdapter();
        // Only one list is handed to the adapter, and the showcase sections take priority over
        // items, as in initRecyclerView.
        if (!vitrinItemModels.isEmpty()) {
            adapter.setVitrinItemModels(vitrinItemModels);
        } else if (!itemModels.isEmpty()) {
            adapter.setItemModels(itemModels);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadOnline() {
        // Hides the connection-problem layout first, so a retry starts from a clean screen.
        connectionProblemVisibility(false);
        super.loadOnline();
        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class);
        // The parent id falls back to "" when the arguments lack it, which matches the
        // no-arguments request.
        if (getArguments() != null) {
            call = serviceAPI.getVitrin(getArguments().getString(PARENT_ID, ""), Config.appUserType);
        } else {
            call = serviceAPI.getVitrin("", Config.appUserType);
        }
        call.enqueue(new Callback<VitrinModel>() {
            @Override
            public void onResponse(Call<VitrinModel> call, Response<VitrinModel> response) {
                VitrinModel vitrinModel = response.body();
                // A 401 and a 502 are treated the same way: log out and close the hosting
                // activity.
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
                if (vitrinModel == null) {
                    if (isAdded() && recyclerView != null) {
                        SnackUtil.makeLoadFailureSnackBar(VitrinFragment.this, recyclerView);
                    }
                    return;
                }
                // Showcase sections win when the body has both; items are used only when the
                // sections are null.
                if (vitrinModel.getVitrine() != null) {
                    setVitrinItemModels(vitrinModel.getVitrine());
                } else if (vitrinModel.getItems() != null) {
                    setItemModels(vitrinModel.getItems());
                }
            }

            @Override
            public void onFailure(Call<VitrinModel> call, Throwable t) {
                // getString throws when the fragment is no longer attached, so the snackbar is
                // wrapped and failures are ignored.
                try {
                    SnackUtil.makeMessageSnackBar(recyclerView, getString(R.string.connection_failed));
                } catch (Exception e) {
                }
                connectionProblemVisibility(true);
            }
        });
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOnline();
            }
        });
    }

    /**
     * Returns this so calls can be chained. It calls initRecyclerView before deciding what to
     * show, so the layout matches the new list.
     */
    public VitrinFragment setVitrinItemModels(List<VitrinItemModel> vitrinItemModels) {
        this.vitrinItemModels = vitrinItemModels;
        swipeRefreshLayout.setRefreshing(false);
        initRecyclerView();
        // A null list shows the error text but keeps the empty view hidden.
        if (vitrinItemModels == null) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
        } else if (vitrinItemModels.isEmpty()) {
            errorView.setText(getString(R.string.empty));
            recyclerView.setEmptyView(errorView);
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
        } else {
            recyclerView.setEmptyViewVisibility(View.GONE);
            notifyRecyclerAdapter();
        }
        return this;
    }

    public VitrinFragment setItemModels(List<ItemModel> itemModels) {
        this.itemModels = itemModels;
        swipeRefreshLayout.setRefreshing(false);
        initRecyclerView();
        // Unlike the showcase setter, a null item list makes the error text visible.
        if (itemModels == null) {
            errorView.setText(getString(R.string.error));
            recyclerView.setEmptyView(errorView);
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
        } else if (itemModels.isEmpty()) {
            errorView.setText(getString(R.string.empty));
            recyclerView.setEmptyView(errorView);
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
        } else {
            recyclerView.setEmptyViewVisibility(View.GONE);
            notifyRecyclerAdapter();
        }
        return this;
    }
}
