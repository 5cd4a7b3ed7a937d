package uk.garralix.visionflix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.fragment.BaseFragment;
import uk.garralix.visionflix.util.NetworkUtil;

/**
 * Base for the app's screens, the activity counterpart of BaseFragment. A subclass calls
 * setContentView in onCreate and may use its widgets right after it: setContentView runs the
 * hooks in order, getExtra, registerWidgets, initRecyclerView, setRecyclerAdapter, setListeners
 * and loadOnline. Each screen keeps its own widget fields, so the base hooks do nothing by
 * default and an override may call super freely.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private BroadcastReceiver broadcastReceiver;

    protected abstract void registerWidgets();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // getExtra comes first so that the widgets and the loader can use the intent's values.
        // registerWidgets must run before the other hooks, which use the fields it assigns.
        getExtra();
        registerWidgets();
        initRecyclerView();
        setRecyclerAdapter();
        // Listeners are set before loading, so an answer that arrives finds them in place.
        setListeners();
        // Every screen handles a failed request itself, so the first load is started even when
        // no connection is present.
        loadOnline();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reacts to the NETWORK_OK broadcast of NetworkStateReceiver, and only if a connection is
        // actually present. Paired with unregisterReceiver in onPause.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (NetworkUtil.isInternetConnected()) {
                        onInternetConnected();
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter(BaseFragment.NETWORK_CONNECTION_MESSAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The broadcast is sent by this app only, so the receiver is not exported.
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }

        Main.getFirebaseAnalytics().setCurrentScreen(this, getClass().getSimpleName(), null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Reads the intent's extras into fields. Runs before registerWidgets.
     */
    protected void getExtra() {
    }

    protected void initRecyclerView() {
    }

    protected void setRecyclerAdapter() {
    }

    protected void notifyRecyclerAdapter() {
    }

    protected void setListeners() {
    }

    /**
     * Starts the screen's requests. Runs once the content view is set; a screen may call it again,
     * for example from onResume.
     */
    public void loadOnline() {
    }

    /**
     * Called when a connection comes back while the screen is resumed. The base does not reload,
     * because loading may move a screen on to another one (the splash screen does); a screen that
     * needs to react overrides this.
     */
    protected void onInternetConnected() {
    }
}
