/*
 * Shows the top-level categories in a two-column grid. loadOnline asks the service for every
 * category whose parent field is null, and the reply goes through setCategoryModel. That method
 * keeps the list and either shows an error or empty text, or pushes the list into the adapter
 * through notifyRecyclerAdapter. When the view is rebuilt, BaseFragment calls
 * notifyRecyclerAdapter instead of loading, so the kept list is shown again without a new request.
 */
package uk.garralix.visionflix.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.enums.OperatorType;
import uk.garralix.common.enums.UserType;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.request.FilterDTO;
import uk.garralix.common.network.request.SearchDTO;
import uk.garralix.common.network.response.CategoryModel;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.adapter.CategoryAdapter;
import uk.garralix.visionflix.util.SnackUtil;

public class CategoryFragment extends BaseFragment {
    private CategoryAdapter adapter;
    private ArrayList<CategoryModel> categoryModels = new ArrayList<>();

    @Override
    protected void registerWidgets() {
        // No retry button or connection-problem layout is looked up, so offline the base code only
        // hides the list, wheel and error text, and no retry control is offered.
        recyclerView = mainView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        errorView = mainView.findViewById(R.id.error_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    protected void initRecyclerView() {
        // Set before calling super, which passes layoutManager to the recycler view; two columns,
        // vertical scrolling.
        layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        super.initRecyclerView();
    }

    @Override
    protected void setRecyclerAdapter() {
        // A new adapter is made on each view build; it stays empty until notifyRecyclerAdapter
        // hands it categoryModels.
        adapter = new CategoryAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void notifyRecyclerAdapter() {
        super.notifyRecyclerAdapter();

        // On a rebuilt view, categoryModels is whatever the last answer left, and it is passed as
        // it is.
        adapter.setCategoryModels(categoryModels);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadOnline() {
        // Undoes any offline layout first, making the list, wheel and error text visible before
        // the base method shows the loading wheel.
        connectionProblemVisibility(false);
        super.loadOnline();
        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class);
        SearchDTO searchDTO = new SearchDTO();
        // A page size of 10000, so all matching categories come back in one reply.
        searchDTO.setSize(10000);
        ArrayList<FilterDTO> filters = new ArrayList<>();
        FilterDTO filterDTO = new FilterDTO();
        // Matches only categories with no parent.
        filterDTO.setField("parent");
        filterDTO.setOperator(OperatorType.IS_NULL);
        filters.add(filterDTO);
        searchDTO.setFilters(filters);
        serviceAPI.getCategories(searchDTO, UserType.CHILD).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ServiceResponse serviceResponse = (ServiceResponse) response.body();
                // An empty body, such as on an error status, is reported by a snackbar only while
                // the fragment is attached, and the list is left as it was.
                if (serviceResponse == null) {
                    if (isAdded() && getContext() != null) {
                        try {
                            SnackUtil.makeLoadFailureSnackBar(CategoryFragment.this, recyclerView);
                        } catch (Exception e) {

                        }
                    }
                    return;
                }
                // The data is cast unchecked to a category list; setCategoryModel handles the null
                // and empty cases.
                setCategoryModel((ArrayList<CategoryModel>) serviceResponse.getData());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (isAdded() && getContext() != null) {
                    try {
                        // Transport failures get the same snackbar, again only while attached, and
                        // any exception it throws is dropped.
                        SnackUtil.makeLoadFailureSnackBar(getContext(), recyclerView);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * A null list shows the error text and an empty list shows the empty text. In both cases
     * errorView becomes the empty view, and the adapter keeps its previous list. Only a non-empty
     * list reaches the adapter. The answer may come after the user left the screen: the texts are
     * read through the views, as the fragment then has no context, and the list is kept for the
     * user's return by back.
     */
    public CategoryFragment setCategoryModel(ArrayList<CategoryModel> categoryModel) {
        categoryModels = categoryModel;

        if (categoryModels == null) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            errorView.setText(R.string.error);
            recyclerView.setEmptyView(errorView);
            return this;
        } else {
            if (categoryModels.isEmpty()) {
                recyclerView.setEmptyViewVisibility(View.GONE);
                errorView.setText(R.string.empty);
                recyclerView.setEmptyView(errorView);
                return this;
            }
        }

        recyclerView.setEmptyViewVisibility(View.GONE);
        // Stops the refresh spinner and gives the list to the adapter.
        notifyRecyclerAdapter();

        return this;
    }
}
