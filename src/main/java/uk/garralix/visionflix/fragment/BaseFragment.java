/*
 * Base for list-style screens. onViewCreated has the subclass find its views, then sets up the
 * recycler, adapters and listeners in a fixed order. It loads data only the first time a view is
 * built and otherwise re-binds the data it already holds. Loading branches on
 * NetworkUtil.isInternetConnected into loadOnline or loadOffline, and a receiver registered
 * between onResume and onPause repeats that choice when a "NETWORK_OK" broadcast arrives.
 * Subclasses fill the widget fields, override the hook methods, and may keep their request in
 * call.
 */
package uk.garralix.visionflix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import retrofit2.Call;

import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.util.NetworkUtil;
import uk.garralix.visionflix.view.BaseButton;
import uk.garralix.visionflix.view.BaseRecyclerView;
import uk.garralix.visionflix.view.BaseTextView;
import uk.garralix.visionflix.view.ProgressWheel;

public abstract class BaseFragment extends Fragment {
    public static final String NETWORK_CONNECTION_MESSAGE = "NETWORK_OK";
    private BroadcastReceiver broadcastReceiver;
    /**
     * Page number for paged loads; a pull-to-refresh resets it to 1.
     */
    protected int currentPage = 1;

    protected RecyclerView.LayoutManager layoutManager = null;

    /**
     * Must assign the widget fields from mainView; every later setup step skips a field left null.
     */
    protected abstract void registerWidgets();

    protected BaseRecyclerView recyclerView = null;
    protected SwipeRefreshLayout swipeRefreshLayout = null;
    protected ProgressWheel progressWheel = null;
    protected BaseTextView errorView = null;
    protected LinearLayout layoutConnectionProblem = null;
    protected BaseButton retry = null;
    protected boolean pauseFragment = false;
    protected View mainView;
    /**
     * Only a request kept here is cancelled in onDestroy.
     */
    protected Call call = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mainView stays set on the fragment object while its view is destroyed and rebuilt, so a
        // non-null value means data was already loaded and only needs re-binding.
        boolean reloadView = mainView != null;

        mainView = view;

        // registerWidgets must run first, since each following step reads the widget fields it
        // sets.
        registerWidgets();
        initRecyclerView();
        setRecyclerAdapter();
        setAdapter();
        if (!reloadView) {
            executeLoader();
        } else {
            notifyRecyclerAdapter();
        }
        setListeners();

        // Created here but registered only in onResume, which runs after onViewCreated; the
        // connectivity check is repeated on each broadcast.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (NetworkUtil.isInternetConnected()) {
                    onInternetConnected();
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter(NETWORK_CONNECTION_MESSAGE));
        }

        Main.getFirebaseAnalytics().setCurrentScreen(getActivity(), getClass().getSimpleName(), null);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getActivity() != null) {
            // Paired with the registration in onResume, so the receiver is registered only while
            // the fragment is resumed.
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (call != null) {
            call.cancel();
        }
    }

    protected void initRecyclerView() {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
            // The progress wheel serves as the empty view but starts hidden; loadOnline shows it
            // while a request runs.
            recyclerView.setEmptyView(progressWheel);
            recyclerView.setEmptyViewVisibility(View.GONE);
            recyclerView.setItemAnimator(null); // Disables item animations
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(
                    R.color.md_indigo_500,
                    R.color.md_blue_500,
                    R.color.md_light_blue_500,
                    R.color.md_cyan_500,
                    R.color.md_teal_500,
                    R.color.md_green_500,
                    R.color.md_light_green_500,
                    R.color.md_lime_500,
                    R.color.md_yellow_500,
                    R.color.md_amber_500,
                    R.color.md_orange_500,
                    R.color.md_deep_orange_500,
                    R.color.md_brown_500,
                    R.color.md_red_500,
                    R.color.md_pink_500,
                    R.color.md_purple_500,
                    R.color.md_deep_purple_500);
        }
    }

    protected void setAdapter() {
    }

    protected void setRecyclerAdapter() {
    }

    /**
     * Stops the refresh spinner; subclasses call this and then push their data into the adapter.
     */
    protected void notifyRecyclerAdapter() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Also run on refresh and on the network broadcast, so each of those starts the load again.
     */
    protected void executeLoader() {
        if (NetworkUtil.isInternetConnected()) {
            loadOnline();
        } else {
            loadOffline();
        }
    }

    protected void onInternetConnected() {
        executeLoader();
    }

    public void loadOnline() {
        // Shows the loading empty view only when both the list and errorView exist.
        if (recyclerView != null && errorView != null) {
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
        }
    }

    protected void loadOffline() {
        connectionProblemVisibility(true);
    }

    protected void setListeners() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Back to the first page before reloading, so a refresh starts again from page
                    // 1.
                    currentPage = 1;

                    executeLoader();
                }
            });
        }

        if (retry != null) {
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry calls loadOnline directly, without the connectivity check that
                    // executeLoader makes.
                    loadOnline();
                }
            });
        }
    }

    /**
     * true shows the connection-problem layout and hides the list, wheel and error text; false
     * reverses each of those, and a field left null is skipped.
     */
    protected void connectionProblemVisibility(boolean visibility) {
        if (visibility) {
            if (layoutConnectionProblem != null) {
                layoutConnectionProblem.setVisibility(View.VISIBLE);
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            if (progressWheel != null) {
                progressWheel.setVisibility(View.GONE);
            }
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
        } else {
            if (layoutConnectionProblem != null) {
                layoutConnectionProblem.setVisibility(View.GONE);
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (progressWheel != null) {
                progressWheel.setVisibility(View.VISIBLE);
            }
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }
}
