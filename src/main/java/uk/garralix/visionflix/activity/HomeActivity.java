/*
 * Main screen, with a bottom navigation bar over four tabs, each keeping its own back stack of
 * fragments in fragmentStack. selectedTab sets currentTab and shows either the tab's root
 * fragment, pushed on first visit, or the top of its stack. pushFragments and popFragments swap
 * the content view and show the back arrow only while the current tab's stack holds more than one
 * fragment. An ITEM_ID extra makes getExtra or onNewIntent fetch that item through openItem, which
 * pushes a teaser or capsule fragment onto the current tab. A POPUP extra shows queued push
 * messages through the static activity reference.
 */
package uk.garralix.visionflix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.enums.ContentFragment;
import uk.garralix.common.enums.DocumentType;
import uk.garralix.common.enums.ResponseStatus;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.response.ItemModel;
import uk.garralix.common.network.service.ResponseCode;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.PopupMessageActivity;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.common.enums.DialogType;
import uk.garralix.visionflix.fragment.CapsuleFragment;
import uk.garralix.visionflix.fragment.CategoryFragment;
import uk.garralix.visionflix.fragment.EditProfileFragment;
import uk.garralix.visionflix.fragment.MyCityVitrinFragment;
import uk.garralix.visionflix.fragment.ProfileFragment;
import uk.garralix.visionflix.fragment.TeaserFragment;
import uk.garralix.visionflix.fragment.VitrinFragment;
import uk.garralix.visionflix.util.SharedPreferencesUtil;
import uk.garralix.visionflix.view.dialog.MessageDialog;

public class HomeActivity extends BaseActivity {

    /**
     * Intent extra keys. ITEM_ID names an item to open, NODE_CODE together with ITEM_ID triggers
     * an item fetch in onCreate, and POPUP asks for queued push messages.
     */
    public static String ITEM_ID = "ITEM_ID";
    public static String NODE_CODE = "NODE_CODE";
    public static String POPUP = "POPUP";

    /**
     * Set to the newest instance in onCreate. The static showPendingPopupMessages uses it for
     * getString and startActivity, so it must not run before an onCreate has set this.
     */
    private static Activity activity;
    /**
     * Picks which stack back, push, pop and the back-arrow check read. It is null until the first
     * selectedTab call in onCreate.
     */
    private ContentFragment currentTab;
    /**
     * Replaced in every onCreate. All four tab keys must hold a stack before any push or pop, or
     * get() returns null.
     */
    public static HashMap<ContentFragment, Stack<Fragment>> fragmentStack;
    private BottomNavigationViewEx bottomNavigationViewEx;
    private RelativeLayout layoutProfile;
    private Runnable infiniteAnimationRunnable;
    private Handler handler = new Handler();
    private String itemId;
    private ItemModel itemModel;

    @Override
    protected void getExtra() {
        super.getExtra();

        // The string extra is read first, then the extras bundle, so either way of attaching the
        // id is accepted.
        if (getIntent().getStringExtra(ITEM_ID) != null) {
            itemId = getIntent().getStringExtra(ITEM_ID);
        }
        else if (getIntent().getExtras() != null && getIntent().getExtras().getString(ITEM_ID) != null) {
            itemId = getIntent().getExtras().getString(ITEM_ID);
        }

        if (itemId != null) {
            // openItem replies asynchronously and pushes onto whichever tab is current when the
            // reply arrives, not when the request was made.
            openItem(itemId);

        }
    }

    @Override
    protected void registerWidgets() {
        layoutProfile = findViewById(R.id.layout_profile);
        bottomNavigationViewEx = findViewById(R.id.bottom_navigation_view_ex);
    }

    /**
     * Opens PopupMessageActivity when push messages are queued. The saved value is a JSON list of
     * strings. When nothing is saved, Gson returns null for the null string and nothing happens.
     */
    public static void showPendingPopupMessages() {
        Gson gson = new Gson();
        String string = SharedPreferencesUtil.loadString(activity.getString(R.string.shared_preferences_received_push_messsage), null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        List<String> fcmNotificationPendingList = gson.fromJson(string, type);
        if (fcmNotificationPendingList != null && !fcmNotificationPendingList.isEmpty()) {
            activity.startActivity(new Intent(activity, PopupMessageActivity.class));
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        layoutProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profile opens on top of the current tab's stack instead of switching to the
                // PROFILE tab, so back returns to the previous fragment of that tab.
                pushFragments(getCurrentTab(), new ProfileFragment(), true, false);
            }
        });

        bottomNavigationViewEx.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A tab's root fragment is never popped: with one fragment left, back closes the activity
        // instead.
        if (fragmentStack.get(currentTab).size() == 1) {
            finish();
        }
        else {
            popFragments();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        activity = this;
        // Runs before the stacks are built; it only starts another activity, so it does not need
        // them.
        if (getIntent().getStringExtra(POPUP) != null)
            showPendingPopupMessages();

        // All four stacks must exist before selectedTab, which reads the VITRIN stack on the next
        // lines.
        fragmentStack = new HashMap<>();
        fragmentStack.put(ContentFragment.VITRIN, new Stack<Fragment>());
        fragmentStack.put(ContentFragment.CATEGORY, new Stack<Fragment>());
        fragmentStack.put(ContentFragment.PROFILE, new Stack<Fragment>());
        fragmentStack.put(ContentFragment.MY_CITY_VITRIN, new Stack<Fragment>());
        selectedTab(ContentFragment.VITRIN);
        // Marking the vitrin item after selectedTab(VITRIN) means any listener call it causes
        // returns early, because currentTab is already VITRIN, and the new stack is not cleared.
        bottomNavigationConfig();


        // This reply only stores itemModel, and a null body shows the item-expired toast. Nothing
        // here pushes a fragment.
        if (getIntent().getStringExtra(NODE_CODE) != null && getIntent().getStringExtra(ITEM_ID) != null) {
            ServiceGenerator.createService(ServiceAPI.class).item(getIntent().getStringExtra(ITEM_ID))
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            ServiceResponse serviceResponse = (ServiceResponse) response.body();

                            if (serviceResponse == null) {
                                Toast.makeText(HomeActivity.this, getString(R.string.item_expire), Toast.LENGTH_LONG).show();
                                return;
                            }

                            if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                                itemModel = (ItemModel) serviceResponse.getData();
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                        }
                    });
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same lookup order as getExtra: string extra first, then the extras bundle. An intent
        // without an item opens none, whatever an earlier one opened.
        itemId = null;
        if (intent != null && intent.getStringExtra(ITEM_ID) != null) {
            itemId = intent.getStringExtra(ITEM_ID);
        }
        else if (intent != null && intent.getExtras() != null && intent.getExtras().getString(ITEM_ID) != null) {
            itemId = intent.getExtras().getString(ITEM_ID);
        }
        if (itemId != null) {
            openItem(itemId);
        }
        if (intent != null && intent.getStringExtra(POPUP) != null)
            showPendingPopupMessages();
    }

    /**
     * Fetches the item and opens it on the current tab. VIDEO and TEASER use TeaserFragment and
     * CAPSULE uses CapsuleFragment. Any other type, or a null type, opens nothing. The model
     * travels as Gson JSON under ITEM_MODEL in the fragment's arguments.
     */
    private void openItem(final String itemId) {
        ServiceGenerator.createService(ServiceAPI.class).getItem(itemId).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ServiceResponse serviceResponse = (ServiceResponse) response.body();
                // The BAD_GATEWAY check does not return, so that reply also reaches the null-body
                // check below and can show the expiry toast on top of the dialog.
                if (response.code() == ResponseCode.BAD_GATEWAY) {
                    serverUpdateMessage();
                }
                if (serviceResponse == null) {
                    Toast.makeText(HomeActivity.this, getString(R.string.item_expire), Toast.LENGTH_LONG).show();
                    return;
                }
                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                    itemModel = (ItemModel) serviceResponse.getData();
                    if (itemModel.getBaseType() == null)
                        return;
                    if (itemModel.getBaseType() == DocumentType.VIDEO || itemModel.getBaseType() == DocumentType.TEASER) {
                        TeaserFragment teaserFragment = new TeaserFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        teaserFragment.setArguments(bundle);
                        // Added to the stack and animated, so back returns to the fragment that
                        // was showing before.
                        pushFragments(getCurrentTab(), teaserFragment, true, true);

                    }
                    else if (itemModel.getBaseType() == DocumentType.CAPSULE) {
                        CapsuleFragment capsuleFragment = new CapsuleFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("ITEM_MODEL", new Gson().toJson(itemModel));
                        capsuleFragment.setArguments(bundle);
                        pushFragments(getCurrentTab(), capsuleFragment, true, true);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    /**
     * Closing the dialog finishes the activity, so the user cannot continue past a server-update
     * notice.
     */
    public void serverUpdateMessage() {
        final MessageDialog messageDialog = new MessageDialog(this, DialogType.SERVER_UPDATE);
        messageDialog.setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        messageDialog.show();
    }

    /**
     * Turns off shifting and animation and hides the labels, so the bar shows icons at fixed
     * positions.
     */
    private void bottomNavigationConfig() {
        bottomNavigationViewEx.enableShiftingMode(false);
        bottomNavigationViewEx.enableItemShiftingMode(false);
        bottomNavigationViewEx.enableAnimation(false);
        bottomNavigationViewEx.setSelectedItemId(R.id.navigation_vitrin);
        bottomNavigationViewEx.setTextVisibility(false);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener onNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Tapping the current tab again does nothing. Switching clears the target tab's stack
            // first, so selectedTab always finds it empty and builds a new root fragment. Tabs
            // keep no history across switches.
            switch (item.getItemId()) {
                case R.id.navigation_vitrin:
                    if (getCurrentTab() == ContentFragment.VITRIN)
                        return true;
                    fragmentStack.get(ContentFragment.VITRIN).clear();
                    selectedTab(ContentFragment.VITRIN);
                    return true;
                case R.id.navigation_category:
                    if (getCurrentTab() == ContentFragment.CATEGORY)
                        return true;
                    fragmentStack.get(ContentFragment.CATEGORY).clear();
                    selectedTab(ContentFragment.CATEGORY);
                    return true;
                case R.id.navigation_my_city:
                    if (getCurrentTab() == ContentFragment.MY_CITY_VITRIN)
                        return true;
                    fragmentStack.get(ContentFragment.MY_CITY_VITRIN).clear();
                    selectedTab(ContentFragment.MY_CITY_VITRIN);
                    return true;
                case R.id.navigation_profile:
                    if (getCurrentTab() == ContentFragment.PROFILE)
                        return true;
                    fragmentStack.get(ContentFragment.PROFILE).clear();
                    selectedTab(ContentFragment.PROFILE);
                    return true;
            }
            // An unknown item id returns false, so the bar does not mark it selected.
            return false;
        }
    };

    public ContentFragment getCurrentTab() {
        return currentTab;
    }

    public void selectedTab(ContentFragment contentFragment) {

        // currentTab is set before any push, because pushFragments reads currentTab for the
        // back-arrow check.
        currentTab = contentFragment;
        if (fragmentStack.get(contentFragment).size() == 0) {
            switch (contentFragment) {
                case VITRIN:
                    pushFragments(contentFragment, new VitrinFragment(), true, false);
                    break;
                case CATEGORY:
                    pushFragments(contentFragment, new CategoryFragment(), true, false);
                    break;
                case PROFILE:
                    pushFragments(contentFragment, new EditProfileFragment(), true, false);
                    break;
                case MY_CITY_VITRIN:
                    pushFragments(contentFragment, new MyCityVitrinFragment(), true, false);
                    break;
            }
        } else {
            // A non-empty stack has its top fragment shown again, without pushing and without
            // animation.
            pushFragments(contentFragment, fragmentStack.get(contentFragment).lastElement(), false, false);
        }
    }

    /**
     * shouldAdd false shows a fragment that is already on the stack without growing it. Every
     * caller here passes currentTab as contentFragment, so the back-arrow check on currentTab
     * matches the stack just changed.
     */
    public void pushFragments(ContentFragment contentFragment, Fragment newView, boolean shouldAdd,
                              boolean shouldAnimate) {
        if (shouldAdd) {
            fragmentStack.get(contentFragment).push(newView);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (shouldAnimate) {
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        }
        ft.replace(R.id.content, newView);
        // An item's answer may push after the user has left the screen and its state is saved;
        // the fragment then shows when the user comes back.
        ft.commitAllowingStateLoss();

        // For example, after a profile push the VITRIN stack holds two fragments and the arrow
        // shows, while a lone root fragment hides it.
        if (fragmentStack.get(currentTab).size() > 1)
            findViewById(R.id.back).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.back).setVisibility(View.GONE);
    }

    /**
     * Reads the element below the top before popping, so the stack needs at least two fragments;
     * onBackPressed calls this only when the size is not 1. For example, [Vitrin, Teaser] shows
     * Vitrin, leaves one fragment, and hides the arrow.
     */
    public void popFragments() {
        Fragment fragment = fragmentStack.get(currentTab).elementAt(fragmentStack.get(currentTab).size() - 2);
        fragmentStack.get(currentTab).pop();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        ft.replace(R.id.content, fragment);
        ft.commit();
        if (fragmentStack.get(currentTab).size() > 1)
            findViewById(R.id.back).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.back).setVisibility(View.GONE);
    }

}
