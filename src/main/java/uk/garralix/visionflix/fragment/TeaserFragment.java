/*
 * Shows one catalogue item: it takes the item either as a Gson JSON argument or by id from the
 * service, lays out a locked or playable teaser from price and subscription, and fills in the
 * description, preview files, related items and a comments tab. For a signed-in user, loadOnline
 * first asks the service for the account and caches its subscription flag before setDetails runs;
 * guests go straight to setDetails as unsubscribed. Play and buy taps ask the server again, then
 * either fetch file info and start a player activity or open the subscription screen for a result,
 * and a successful result unlocks the layout in onActivityResult. State is shared through
 * itemModel, which stays null until an item has loaded; through commentDTO, which setDetails
 * creates and the emotion and send controls fill; and through the inherited call field, which
 * holds the latest request kept there. onPause marks the fragment so that onResume reloads the
 * page.
 */
package uk.garralix.visionflix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.gson.Gson;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.enums.Feeling;
import uk.garralix.common.enums.OperatorType;
import uk.garralix.common.enums.ResponseStatus;
import uk.garralix.common.enums.StoreType;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.request.AdInfoDTO;
import uk.garralix.common.network.request.CommentDTO;
import uk.garralix.common.network.request.DeviceDTO;
import uk.garralix.common.network.request.FilterDTO;
import uk.garralix.common.network.request.SearchDTO;
import uk.garralix.common.network.response.AccountModel;
import uk.garralix.common.network.response.BaseProvider;
import uk.garralix.common.network.response.CommentModel;
import uk.garralix.common.network.response.FileModel;
import uk.garralix.common.network.response.ItemModel;
import uk.garralix.common.network.service.ResponseCode;
import uk.garralix.common.network.service.SearchServiceResponse;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.activity.SubscriptionActivity;
import uk.garralix.visionflix.activity.VideoPlayerActivity;
import uk.garralix.visionflix.activity.VimeoWebViewActivity;
import uk.garralix.visionflix.adapter.CommentAdapter;
import uk.garralix.visionflix.adapter.ItemPreviewFileAdapter;
import uk.garralix.visionflix.adapter.TagItemAdapter;
import uk.garralix.visionflix.util.DeviceInchesUtil;
import uk.garralix.visionflix.util.PackageManagerUtil;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.AnimatedProgress;
import uk.garralix.visionflix.view.BaseButton;
import uk.garralix.visionflix.view.BaseEditText;
import uk.garralix.visionflix.view.BaseImageView;
import uk.garralix.visionflix.view.BaseRecyclerView;
import uk.garralix.visionflix.view.BaseTextView;
import uk.garralix.visionflix.view.ProgressWheel;

public class TeaserFragment extends BaseFragment {

    /**
     * Argument key whose value is a Gson-serialized ItemModel. loadOnline checks it before
     * ITEM_ID, so when both are given the JSON wins and no item request is made.
     */
    public static final String ITEM_MODEL = "ITEM_MODEL";
    /**
     * Argument key for an item id, used to fetch the item only when no ITEM_MODEL string is
     * present. If neither argument is set, the page is revealed but no item loads and setDetails
     * never runs.
     */
    public static final String ITEM_ID = "ITEM_ID";

    private BottomNavigationViewEx bottomNavigationViewEx;

    private SimpleExoPlayer simpleExoPlayer;
    private SimpleExoPlayerView simpleExoPlayerView;

    private BaseTextView description;

    private BaseButton btnBuy;

    /**
     * Null until setDetails builds it with the item id. The emotion buttons set its feeling and
     * checkAndSendComment sets its text. It is not reset after a send, so a picked feeling carries
     * over to the next comment until setDetails replaces the object.
     */
    private CommentDTO commentDTO;
    /**
     * Comment list shown by commentAdapter. The first successful page adopts the response's own
     * list, and later pages are appended to it. It is cleared when the comments tab is selected
     * and on a signed-in reload, so pages from an earlier visit are not duplicated.
     */
    private ArrayList<CommentModel> commentModels;
    private BaseEditText txtComment;
    private BaseImageView imgEmotions, imgAnnoyed, imgExcited, imgSad, imgHappy, imgSendComment, imgPlay;

    private LinearLayout layoutEmotions, layoutDetails, layoutBuySubscription;
    private FrameLayout layoutComment, layoutAll, layoutVideoPreviewFile, layoutImagePreviewFile, layoutCommentsList;
    private LinearLayout layoutRelatedItems, layoutPlay ,layoutPreview, layoutBuy;

    private ProgressWheel commentsProgressWheel, relatedItemsProgressWheel, pageProgressWheel;
    private AnimatedProgress playerProgress;

    private BaseImageView imgPreImage, imgPreviewFile;

    private BaseRecyclerView recyclerPreviewFiles, recyclerRelatedItems;
    private RecyclerView.LayoutManager relatedItemsLayoutManager;
    private ItemPreviewFileAdapter itemPreviewFileAdapter;
    private TagItemAdapter tagItemAdapter;
    private CommentAdapter commentAdapter;

    private final int playVideoRequestPermissionRequestCode = 1001;
    private final int playPreviewRequestPermissionRequestCode = 1002;
    /**
     * Passed to startActivityForResult in openSubscriptionActivity and matched in
     * onActivityResult, where it tells a finished subscription screen apart from other results.
     */
    private final int buySubscriptionRequestCode = 1003;
    /**
     * lastCommentsPage is the page the comments tab asks for, reset to 1 on each tab visit. After
     * a successful search it takes the page the server reports, and nextPage becomes one more; for
     * example, a reply for page 1 gives nextPage 2.
     */
    private int lastCommentsPage = 1, nextPage = 0;

    /**
     * isPlaying goes true on buffering and false when playback ends; while it is false, a tap on
     * the player view hides its controller. isSubStatus caches the subscription flag from the
     * account request in loadOnline, for the item-by-id path that answers later.
     */
    private boolean isPlaying = false, isSubStatus = false;

    private ItemModel itemModel;
    /**
     * Rebuilt from scratch on every getAdInfoDTO call; the field only keeps the latest instance.
     */
    private AdInfoDTO adInfoDTO;

    @Override
    protected void registerWidgets() {
        // Binds every widget from the inflated mainView; it must run before setListeners and
        // loadOnline, which use these fields without null checks.
        simpleExoPlayerView = mainView.findViewById(R.id.simple_exo_player_view);
        layoutPlay = mainView.findViewById(R.id.layout_play_preview);

        description = mainView.findViewById(R.id.description);

        imgEmotions = mainView.findViewById(R.id.img_emotions);
        layoutEmotions = mainView.findViewById(R.id.layout_emotions);

        imgSendComment = mainView.findViewById(R.id.img_send_comment);
        layoutComment = mainView.findViewById(R.id.layout_comment);
        txtComment = mainView.findViewById(R.id.txt_comment);
        imgAnnoyed = mainView.findViewById(R.id.img_annoyed);
        imgExcited = mainView.findViewById(R.id.img_exited);
        imgSad = mainView.findViewById(R.id.img_sad);
        imgHappy = mainView.findViewById(R.id.img_happy);

        // progressWheel, layoutConnectionProblem, retry and recyclerView are inherited fields.
        // Here progressWheel is the spinner next to the send-comment icon, and recyclerView is the
        // comments list.
        progressWheel= mainView.findViewById(R.id.progress_wheel);
        relatedItemsProgressWheel = mainView.findViewById(R.id.related_items_progress_wheel);

        imgPreImage = mainView.findViewById(R.id.img_pre_image);
        layoutVideoPreviewFile = mainView.findViewById(R.id.layout_video_preview_file);
        recyclerPreviewFiles = mainView.findViewById(R.id.recycler_preview_files);
        recyclerRelatedItems = mainView.findViewById(R.id.recycler_related_items);

        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        retry = mainView.findViewById(R.id.retry);

        layoutDetails = mainView.findViewById(R.id.layout_details);
        layoutBuySubscription = mainView.findViewById(R.id.layout_buy_subscription);

        layoutCommentsList = mainView.findViewById(R.id.layout_comments_list);
        commentsProgressWheel = mainView.findViewById(R.id.comments_progress_wheel);
        recyclerView = mainView.findViewById(R.id.recycler_comments);

        btnBuy = mainView.findViewById(R.id.btn_buy);

        layoutAll = mainView.findViewById(R.id.layout_all);
        // The whole-page spinner is a separate widget from the inherited progressWheel; loadOnline
        // hides it once the page is revealed.
        pageProgressWheel = mainView.findViewById(R.id.progress_wheel1);

        layoutPreview = mainView.findViewById(R.id.layout_preview);
        layoutBuy = mainView.findViewById(R.id.layout_buy);

        playerProgress = mainView.findViewById(R.id.player_progress);

        imgPlay = mainView.findViewById(R.id.img_play);
        layoutRelatedItems = mainView.findViewById(R.id.layout_related_items);

        layoutImagePreviewFile = mainView.findViewById(R.id.layout_image_preview_file);
        imgPreviewFile = mainView.findViewById(R.id.img_preview_file);

        bottomNavigationViewEx = mainView.findViewById(R.id.bottom_navigation_view_ex);
        // Configures the tab bar as fixed, unanimated, text-only tabs at size 16, with the detail
        // tab preselected so the details panel matches the bar on first show.
        if (bottomNavigationViewEx != null) {
            bottomNavigationViewEx.enableShiftingMode(false);
            bottomNavigationViewEx.enableItemShiftingMode(false);
            bottomNavigationViewEx.enableAnimation(false);
            bottomNavigationViewEx.setIconVisibility(false);
            bottomNavigationViewEx.setTextSize(16);
            bottomNavigationViewEx.setSelectedItemId(R.id.navigation_detail);
            bottomNavigationViewEx.setTypeface(Main.getRobotoRegular());
        }

        // The teaser height comes from the device size bucket: SMALL uses the small dimension and
        // every other bucket uses the large one. One params object is given to both the video and
        // the image containers, so they always share the same height.
        DeviceInchesUtil deviceInchesUtil = new DeviceInchesUtil(getContext());
        if (deviceInchesUtil.getSize().equals(DeviceInchesUtil.SMALL)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.small_inches_teaser_height));
            layoutVideoPreviewFile.setLayoutParams(layoutParams);
            layoutImagePreviewFile.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.large_inches_teaser_height));
            layoutVideoPreviewFile.setLayoutParams(layoutParams);
            layoutImagePreviewFile.setLayoutParams(layoutParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teaser, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // pauseFragment is set in onPause, so returning from a player or the subscription screen
        // reloads the item and the subscription flag. A first resume without an earlier pause does
        // not call loadOnline here.
        if (pauseFragment) {
            loadOnline();
            pauseFragment = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseFragment = true;
    }

    /**
     * Two paths reveal the page. A signed-in user gets an account request first, and its
     * subscription flag decides the locked or playable layout. A guest sees the page at once,
     * always as unsubscribed. Both paths then take the item from ITEM_MODEL or fetch it by
     * ITEM_ID.
     */
    @Override
    public void loadOnline() {
        super.loadOnline();
        connectionProblemVisibility(false);
        if (Main.userEntity.isSelfUser()) {
            // Sent with the session cookie and stored in the inherited call field, unlike the item
            // and related-item requests, which use neither.
            call = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie()).getMyInformation();
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    ServiceResponse<AccountModel> serviceResponse = (ServiceResponse<AccountModel>) response.body();
                    // A 401 here means the session is no longer valid: the user is logged out and
                    // sent to the subscription screen, and the page is not revealed.
                    if (response.code() == 401) {
                        Main.logout();
                        openSubscriptionActivity();
                        return;
                    }

                    if (serviceResponse == null) {
                        try {
                            SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.connection_failed));
                        } catch (Exception e) {

                        }

                        return;
                    }

                    // A body with no account data changes nothing on screen. With data, the flag
                    // is cached first so that an item which arrives later by id is laid out with
                    // it.
                    if (serviceResponse.getData() != null) {
                        isSubStatus = serviceResponse.getData().isSubStatus();
                        layoutAll.setVisibility(View.VISIBLE);
                        pageProgressWheel.setVisibility(View.GONE);
                        if (getArguments().getString(ITEM_MODEL, null) != null) {
                            // Parsed on the spot, so setDetails runs before this callback returns
                            // and no item request is made.
                            itemModel = new Gson().fromJson(getArguments().getString(ITEM_MODEL, null), ItemModel.class);
                            setDetails(isSubStatus);
                        } else if (getArguments().getString(ITEM_ID, null) != null) {
                            ServiceGenerator.createService(ServiceAPI.class).item(getArguments().getString(ITEM_ID, null)).enqueue(new Callback() {
                                @Override
                                public void onResponse(Call call, Response response) {
                                    // This request is not kept in call, so it is not cancelled
                                    // when the user leaves; a later answer has no screen to fill.
                                    if (!isAdded()) return;
                                    ServiceResponse<ItemModel> serviceResponse = (ServiceResponse<ItemModel>) response.body();
                                    // Unlike the account check, a 401 on the item request closes
                                    // the whole activity instead of opening the subscription
                                    // screen.
                                    if (response.code() == 401) {
                                        Main.logout();
                                        getActivity().finish();
                                        return;
                                    }

                                    if (serviceResponse == null) {
                                        try {
                                            SnackUtil.makeLoadFailureSnackBar(getContext(), progressWheel);
                                        } catch (Exception e) {

                                        }

                                        return;
                                    }

                                    // A reply with no item data counts as an expired item: a toast
                                    // explains it and the fragment is popped off the HomeActivity
                                    // stack.
                                    if (serviceResponse.getData() == null) {
                                        if (isAdded()) {
                                            Toast.makeText(getContext(), getString(R.string.item_expire), Toast.LENGTH_LONG).show();
                                            ((HomeActivity) getActivity()).popFragments();
                                        }

                                        return;
                                    }

                                    itemModel = serviceResponse.getData();
                                    setDetails(isSubStatus);
                                }

                                @Override
                                public void onFailure(Call call, Throwable t) {
                                    try {
                                        SnackUtil.makeLoadFailureSnackBar(getContext(), progressWheel);
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }

                        // Only the signed-in branch resets the comment list and page here; the
                        // guest branch leaves both as they were.
                        if (commentModels != null) {
                            commentModels.clear();
                            lastCommentsPage = 1;
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // A network failure only reports through a snackbar while the fragment is
                    // still added; the page stays hidden.
                    if (isAdded())
                        if (layoutComment != null)
                            try {
                                SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.connection_failed));
                            } catch (Exception e) {

                            }
                }
            });
        } else {
            layoutAll.setVisibility(View.VISIBLE);
            pageProgressWheel.setVisibility(View.GONE);
            if (getArguments().getString(ITEM_MODEL, null) != null) {
                itemModel = new Gson().fromJson(getArguments().getString(ITEM_MODEL, null), ItemModel.class);
                setDetails(false);
            } else if (getArguments().getString(ITEM_ID, null) != null) {
                // Same item-by-id load and error handling as the signed-in branch, except that
                // setDetails always receives false, so a priced item is always shown locked.
                ServiceGenerator.createService(ServiceAPI.class).item(getArguments().getString(ITEM_ID, null)).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (!isAdded()) return;
                        ServiceResponse<ItemModel> serviceResponse = (ServiceResponse<ItemModel>) response.body();
                        if (response.code() == 401) {
                            Main.logout();
                            getActivity().finish();
                            return;
                        }

                        if (serviceResponse == null) {
                            try {
                                SnackUtil.makeLoadFailureSnackBar(getContext(), progressWheel);
                            } catch (Exception e) {

                            }

                            return;
                        }

                        if (serviceResponse.getData() == null) {
                            if (isAdded()) {
                                Toast.makeText(getContext(), getString(R.string.item_expire), Toast.LENGTH_LONG).show();
                                ((HomeActivity) getActivity()).popFragments();
                            }

                            return;
                        }

                        itemModel = serviceResponse.getData();
                        setDetails(false);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        try {
                            SnackUtil.makeLoadFailureSnackBar(getContext(), progressWheel);
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }
    }

    @Override
    protected void initRecyclerView() {
        // The vertical manager is placed in the inherited layoutManager field before the super
        // call runs. The related-items list gets its own horizontal manager afterwards.
        layoutManager = new LinearLayoutManager(getContext());
        super.initRecyclerView();
        relatedItemsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerRelatedItems.setLayoutManager(relatedItemsLayoutManager);
    }

    @Override
    protected void setRecyclerAdapter() {
        // The comments adapter goes on the inherited recyclerView and the related-items adapter on
        // the horizontal list; both start empty and are filled by their requests.
        super.setRecyclerAdapter();
        tagItemAdapter = new TagItemAdapter(getContext());
        recyclerRelatedItems.setAdapter(tagItemAdapter);
        commentAdapter = new CommentAdapter(getContext());
        recyclerView.setAdapter(commentAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopped only when a player instance exists.
        if (simpleExoPlayer != null)
            simpleExoPlayer.stop();
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        bottomNavigationViewEx.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Detail and comments are mutually exclusive panels. Returning false leaves the
                // tab bar's selection unchanged, so an unknown item id never switches tabs.
                switch (item.getItemId()) {
                    case R.id.navigation_detail:
                        layoutCommentsList.setVisibility(View.GONE);
                        layoutDetails.setVisibility(View.VISIBLE);
                        return true;
                    case R.id.navigation_comments:
                        // The comments are the item's, so the tab opens only once it has loaded.
                        if (itemModel == null)
                            return false;
                        // Every visit to the comments tab starts again from page 1 with an empty
                        // list, so comments are fetched fresh rather than appended to an earlier
                        // visit's.
                        nextPage = 0;
                        lastCommentsPage = 1;
                        if (commentModels != null)
                            commentModels.clear();
                        layoutCommentsList.setVisibility(View.VISIBLE);
                        layoutDetails.setVisibility(View.GONE);
                        getComments(lastCommentsPage);
                        return true;
                }
                return false;
            }
        });

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subscription flag is fetched again instead of trusting isSubStatus, so a
                // subscription bought or lost since the page loaded is respected. A subscribed
                // user plays the full file; anyone else, including guests, goes to the
                // subscription screen.
                if (Main.userEntity.isSelfUser()) {
                    ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                    call = serviceAPI.getMyInformation();
                    call.enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            ServiceResponse<AccountModel> serviceResponse = (ServiceResponse<AccountModel>) response.body();
                            // As in loadOnline, a 401 logs out and opens the subscription screen
                            // rather than closing the activity.
                            if (response.code() == 401) {
                                Main.logout();
                                openSubscriptionActivity();
                                return;
                            }

                            if (serviceResponse == null) {
                                try {
                                    SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.connection_failed));
                                } catch (Exception e) {

                                }

                                return;
                            }

                            if (serviceResponse.getData() != null) {
                                if (serviceResponse.getData().isSubStatus())
                                    playVideo(itemModel.getFile());
                                else
                                    openSubscriptionActivity();
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            try {
                                SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.connection_failed));
                            } catch (Exception e) {

                            }
                        }
                    });
                } else {
                    openSubscriptionActivity();
                }
            }
        });

        layoutPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing can play before the item has loaded.
                if (itemModel == null)
                    return;
                // Routing by price: 0 plays the full file straight away; any other price up to
                // 100, for example 50, goes through the same server subscription check as the buy
                // button. A price such as 150 matches neither branch, and the tap does nothing.
                if (itemModel.getPrice() == 0) {
                    playVideo(itemModel.getFile());
                } else if (itemModel.getPrice() <= 100) {
                    // Guests with a priced item go straight to the subscription screen without a
                    // request.
                    if (Main.userEntity.isSelfUser()) {
                        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                        call = serviceAPI.getMyInformation();
                        call.enqueue(new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) {
                                ServiceResponse<AccountModel> serviceResponse = (ServiceResponse<AccountModel>) response.body();
                                if (response.code() == 401) {
                                    Main.logout();
                                    openSubscriptionActivity();
                                    return;
                                }

                                if (serviceResponse == null) {
                                    try {
                                        SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.connection_failed));
                                    } catch (Exception e) {

                                    }

                                    return;
                                }

                                if (serviceResponse.getData() != null) {
                                    if (serviceResponse.getData().isSubStatus())
                                        playVideo(itemModel.getFile());
                                    else
                                        openSubscriptionActivity();
                                }
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                try {
                                    SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.connection_failed));
                                } catch (Exception e) {

                                }
                            }
                        });
                    } else
                        openSubscriptionActivity();
                }
            }
        });

        imgEmotions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEmotionsLayout();
            }
        });

        imgSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndSendComment();
            }
        });

        // Each face picks the comment's feeling, closes the picker and puts the chosen face on the
        // toggle icon. The four handlers differ only in the feeling and the drawable.
        imgSad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentDTO.setFeeling(Feeling.SAD);
                layoutEmotions.setVisibility(View.GONE);
                imgEmotions.setImageResource(R.drawable.ic_sad);
            }
        });

        imgExcited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentDTO.setFeeling(Feeling.EXCITED);
                layoutEmotions.setVisibility(View.GONE);
                imgEmotions.setImageResource(R.drawable.ic_excited);
            }
        });

        imgAnnoyed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentDTO.setFeeling(Feeling.ANNOYED);
                layoutEmotions.setVisibility(View.GONE);
                imgEmotions.setImageResource(R.drawable.ic_annoyed);
            }
        });

        imgHappy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentDTO.setFeeling(Feeling.HAPPY);
                layoutEmotions.setVisibility(View.GONE);
                imgEmotions.setImageResource(R.drawable.ic_happy);
            }
        });

        layoutPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same file-info lookup and player hand-off as the full video, only with
                // the main preview file id.
                playVideo(itemModel.getMainPreviewFile());
            }
        });

        layoutBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the subscription screen with no server check, unlike btnBuy.
                openSubscriptionActivity();
            }
        });

        simpleExoPlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While nothing is playing, a tap hides the controller instead of leaving the
                // player controls over an idle view.
                if (!isPlaying)
                    simpleExoPlayerView.hideController();
            }
        });
    }

    @Override
    protected void connectionProblemVisibility(boolean visible) {
        // Showing the connection-problem view also hides the page and its spinner. Hiding it only
        // delegates to super, and loadOnline reveals the page once it has data.
        super.connectionProblemVisibility(visible);
        if (visible) {
            layoutAll.setVisibility(View.GONE);
            pageProgressWheel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful subscription unlocks the page in place, without a reload: the purchase
        // controls go, the video container returns and the play icon appears. isSubStatus is not
        // changed here; the buttons re-check with the server anyway.
        if (requestCode == buySubscriptionRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                layoutPreview.setVisibility(View.GONE);
                layoutBuy.setVisibility(View.GONE);
                layoutBuySubscription.setVisibility(View.GONE);
                // The play icon lives in the video container, which an image preview had hidden.
                layoutImagePreviewFile.setVisibility(View.GONE);
                layoutVideoPreviewFile.setVisibility(View.VISIBLE);
                imgPlay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The parameter shadows the field of the same name. A nonzero price without a subscription
     * gives the locked layout: preview and buy controls, no play icon. A free or subscribed item
     * gets the play icon with the purchase controls hidden. The rest of the page is filled the
     * same way in both cases.
     */
    private void setDetails(boolean isSubStatus) {
        if (itemModel.getPrice() != 0 && !isSubStatus) {
            layoutPreview.setVisibility(View.VISIBLE);
            layoutBuy.setVisibility(View.VISIBLE);
            layoutBuySubscription.setVisibility(View.GONE);
            imgPlay.setVisibility(View.GONE);
            if (itemModel.getMainPreviewFile() != null && itemModel.getMainPreviewFileType() != null) {
                // The preview's kind is the part of its type before the first slash: "image/jpeg"
                // gives "image", which shows the picture with the buy-subscription band and hides
                // the video container. "video/..." or "sound/..." keeps the video container, and
                // any other prefix leaves the containers as they were.
                if (itemModel.getMainPreviewFileType().split("/")[0].equals("image")) {
                    layoutImagePreviewFile.setVisibility(View.VISIBLE);
                    layoutBuySubscription.setVisibility(View.VISIBLE);
                    layoutVideoPreviewFile.setVisibility(View.GONE);
                    Picasso.with(getContext()).load(BaseProvider.getStaticFileUrl(itemModel.getMainPreviewFile())).into(imgPreviewFile);
                } else if (itemModel.getMainPreviewFileType().split("/")[0].equals("video") || itemModel.getMainPreviewFileType().split("/")[0].equals("sound")) {
                    layoutVideoPreviewFile.setVisibility(View.VISIBLE);
                }
            }
        } else {
            layoutPreview.setVisibility(View.GONE);
            layoutBuy.setVisibility(View.GONE);
            layoutBuySubscription.setVisibility(View.GONE);
            imgPlay.setVisibility(View.VISIBLE);
        }

        // Hiding the comment spinner also brings the send icon back, so the comment box is usable
        // once an item is set.
        commentProgressVisibility(View.GONE);
        getRelatedItems(itemModel.getId());
        description.setText(itemModel.getDescription());

        if (itemModel.getMetadata() != null) {
            // The poster image is optional and read from the item metadata under "preImageFile";
            // without it imgPreImage keeps whatever it already shows.
            if (itemModel.getMetadata().get("preImageFile") != null)
                Picasso.with(getContext()).load(BaseProvider.getStaticFileUrl(itemModel.getMetadata().get("preImageFile").toString())).into(imgPreImage);
        }

        // A new CommentDTO on every call, so a reload drops any feeling picked earlier and ties
        // comments to the current item id.
        commentDTO = new CommentDTO();
        commentDTO.setItem(itemModel.getId());
        if (itemModel.getPreviewFiles() != null)
            setItemPreviewFiles();
    }

    /**
     * Searches comments with one filter, item equal to the loaded item's id, asking for the given
     * page with up to 100 per page. The request goes into the inherited call field. A null body, a
     * non-success status or a failure leaves the spinner showing and the list unchanged.
     */
    private void getComments(int page) {
        commentsProgressWheel.setVisibility(View.VISIBLE);
        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        SearchDTO searchDTO = new SearchDTO();

        FilterDTO filterDTO = new FilterDTO();
        filterDTO.setField("item");
        filterDTO.setOperator(OperatorType.EQ);
        filterDTO.setValue(itemModel.getId());

        ArrayList<FilterDTO> filterDTOS = new ArrayList<>();
        filterDTOS.add(filterDTO);

        searchDTO.setFilters(filterDTOS);
        searchDTO.setPage(page);
        searchDTO.setSize(100);

        call = serviceAPI.searchComment(searchDTO);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                SearchServiceResponse<CommentModel> searchResponse = (SearchServiceResponse<CommentModel>) response.body();
                if (searchResponse == null) {

                    return;
                }

                if (searchResponse.getStatus() == ResponseStatus.SUCCESS) {
                    commentsProgressWheel.setVisibility(View.GONE);
                    // The first page takes over the response's own list object; later pages are
                    // added to it, and the adapter is given the whole combined list and fully
                    // refreshed.
                    if (commentModels == null)
                        commentModels = searchResponse.getData();
                    else
                        commentModels.addAll(searchResponse.getData());

                    // Page numbers come from the server's pagination rather than from the
                    // requested page; nextPage is always one more than the last page received.
                    lastCommentsPage = searchResponse.getPagination().getPage();
                    nextPage = lastCommentsPage + 1;
                    commentAdapter.setCommentModels(commentModels);
                    commentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    /**
     * A new adapter is built on each call. The horizontal manager is stored in the inherited
     * layoutManager field, which from then on refers to the preview list's manager rather than the
     * comments list's.
     */
    private void setItemPreviewFiles() {
        itemPreviewFileAdapter = new ItemPreviewFileAdapter(getContext());
        itemPreviewFileAdapter.setPreviewFiles(itemModel.getPreviewFiles());
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerPreviewFiles.setLayoutManager(layoutManager);
        recyclerPreviewFiles.setAdapter(itemPreviewFileAdapter);
    }

    private void toggleEmotionsLayout() {
        if (layoutEmotions.getVisibility() == View.VISIBLE)
            layoutEmotions.setVisibility(View.GONE);
        else
            layoutEmotions.setVisibility(View.VISIBLE);
    }

    private void checkAndSendComment() {
        // The text must be at least 3 characters: "ab" is rejected with a toast, while "abc" is
        // sent. Spaces count, since the text is not trimmed.
        if (txtComment.getText().toString().length() > 2) {
            // With no face picked, the comment goes out with the UNKNOWN feeling.
            if (commentDTO.getFeeling() == null)
                commentDTO.setFeeling(Feeling.UNKNOWN);
            commentDTO.setComment(txtComment.getText().toString());
            // The spinner replaces the send icon while the request is open, so the comment cannot
            // be sent twice from the icon.
            commentProgressVisibility(View.VISIBLE);
            call = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie()).saveComment(commentDTO);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    ServiceResponse<CommentModel> serviceResponse = (ServiceResponse<CommentModel>) response.body();
                    // An unauthorized reply logs out and closes the activity before the spinner is
                    // hidden.
                    if (response.code() == ResponseCode.UNAUTHORIZED) {
                        Main.logout();
                        getActivity().finish();
                        return;
                    }

                    commentProgressVisibility(View.GONE);
                    if (serviceResponse == null) {
                        try {
                            SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.comment_send_error));
                        } catch (Exception e) {

                        }

                        return;
                    }

                    // Only a successful status confirms and clears the box. A body with another
                    // status just brings the send icon back, with no message, and the text stays
                    // for another try.
                    if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                        try {
                            SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.comment_sent));
                        } catch (Exception e) {

                        }
                        txtComment.setText("");
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    commentProgressVisibility(View.GONE);
                    try {
                        SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.comment_send_error));
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            Toast.makeText(getContext(), getString(R.string.comment_length_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Send icon and spinner are never shown together: VISIBLE hides the icon, and any other value
     * (GONE or INVISIBLE) shows the icon and passes that value to the spinner.
     */
    private void commentProgressVisibility(int visibility) {
        if (visibility == View.VISIBLE)
            imgSendComment.setVisibility(View.GONE);
        else
            imgSendComment.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(visibility);
    }

    /**
     * Fetched without the session cookie. While the screen is shown, the loader is hidden on any
     * response, including a 401, before the code is examined.
     */
    private void getRelatedItems(String itemId) {

        // The list is hidden while its spinner shows, so an old row never appears beside a loading
        // indicator.
        relatedItemsProgressWheel.setVisibility(View.VISIBLE);
        recyclerRelatedItems.setVisibility(View.GONE);
        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class);
        serviceAPI.getRelatedItems(itemId).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // This request is not kept in call, so an answer after the user left is dropped here.
                if (!isAdded()) return;
                ServiceResponse<ArrayList<ItemModel>> serviceResponse = (ServiceResponse<ArrayList<ItemModel>>) response.body();
                relatedItemsProgressWheel.setVisibility(View.GONE);
                recyclerRelatedItems.setVisibility(View.VISIBLE);
                // The section is made visible before the code and body are checked; the branches
                // below hide it again when there is nothing to show.
                layoutRelatedItems.setVisibility(View.VISIBLE);

                if (response.code() == ResponseCode.UNAUTHORIZED) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }

                // With no body or no data, the whole related section is hidden rather than showing
                // an empty row.
                if (serviceResponse == null || serviceResponse.getData() == null) {
                    layoutRelatedItems.setVisibility(View.GONE);
                    return;
                }

                setRelatedItems(serviceResponse.getData());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                try {
                    // On a network failure the whole related section is hidden.
                    layoutRelatedItems.setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }
        });
    }

    private void notifyRelatedItemsAdapter(ArrayList<ItemModel> itemModelAdapterList) {
        // Replaces the adapter's list and refreshes all rows.
        tagItemAdapter.setItemModels(itemModelAdapterList);
        tagItemAdapter.notifyDataSetChanged();
    }

    private void setRelatedItems(ArrayList<ItemModel> itemModelAdapterList) {
        // An empty but present list hides the section like a missing one, so no empty row is
        // shown.
        if (itemModelAdapterList.isEmpty()) {
            layoutRelatedItems.setVisibility(View.GONE);
            return;
        }

        notifyRelatedItemsAdapter(itemModelAdapterList);
    }

    /**
     * Looks up the file without the session cookie and picks a player by storage type. A local
     * file opens VideoPlayerActivity with its URL under "URL"; a Vimeo file opens
     * VimeoWebViewActivity with the "embedHtml" metadata string under "VIMEO_IFRAME". Any other
     * store type starts nothing.
     */
    private void playVideo(String fileId) {
        call = ServiceGenerator.createService(ServiceAPI.class).getFileInfo(fileId);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ServiceResponse<FileModel> serviceResponse = (ServiceResponse<FileModel>) response.body();
                // A missing body counts as a connection failure, while a body with no file data
                // shows the CDN error below.
                if (serviceResponse == null) {
                    try {
                        SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.connection_failed));
                    } catch (Exception e) {

                    }

                    return;
                }

                if (serviceResponse.getData() != null && !serviceResponse.getData().equals("")) {
                    Intent intent;
                    switch (serviceResponse.getData().getStoreType()) {
                        case LOCAL:
                            intent = new Intent(getContext(), VideoPlayerActivity.class);
                            intent.putExtra("URL", serviceResponse.getData().getUrl());
                            startActivity(intent);
                            break;
                        case VIMEO:
                            intent = new Intent(getContext(), VimeoWebViewActivity.class);
                            intent.putExtra("VIMEO_IFRAME", (String) serviceResponse.getData().getMetadata().get("embedHtml"));
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }

                    return;
                }

                if (isAdded())
                    if (layoutComment != null)
                        try {
                            SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.cdn_failed));
                        } catch (Exception e) {

                        }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (isAdded())
                    if (layoutComment != null)
                        try {
                            SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.connection_failed));
                        } catch (Exception e) {

                        }
            }
        });
    }

    private void playPreview() {
        if (itemModel != null)
            if (itemModel.getMainPreviewFile() != null && itemModel.getMainPreviewFileType() != null) {
                call = ServiceGenerator.createService(ServiceAPI.class).getFileInfo(itemModel.getMainPreviewFile());
                call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        ServiceResponse<FileModel> serviceResponse = (ServiceResponse<FileModel>) response.body();
                        if (serviceResponse == null) {
                            try {
                                SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.connection_failed));
                            } catch (Exception e) {

                            }

                            return;
                        }

                        if (serviceResponse.getData() != null) {
                            // Neither store type starts a preview player here.
                            if (serviceResponse.getData().getStoreType() == StoreType.LOCAL) {
                            } else if (serviceResponse.getData().getStoreType() == StoreType.VIMEO) {
                            }

                            return;
                        }

                        if (isAdded())
                            if (layoutComment != null)
                                try {
                                    SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.cdn_failed));
                                } catch (Exception e) {

                                }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        try {
                            SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.connection_failed));
                        } catch (Exception e) {

                        }
                    }
                });
            }
    }

    private void setPlayerListener() {
        // Maps player states to the overlay. Buffering shows the progress view and marks playback
        // as started; ready hides the progress view. Ended brings back the play button and poster
        // image, hides the controller and clears the playing flag, so a tap on the view then keeps
        // the controller hidden.
        simpleExoPlayer.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    previewPlayerProgressVisibility(true);
                    isPlaying = true;
                } else if (playbackState == ExoPlayer.STATE_READY) {
                    previewPlayerProgressVisibility(false);
                }

                if (playbackState == ExoPlayer.STATE_ENDED) {
                    layoutBuySubscription.setVisibility(View.GONE);
                    layoutPlay.setVisibility(View.VISIBLE);
                    simpleExoPlayerView.hideController();
                    imgPreImage.setVisibility(View.VISIBLE);
                    isPlaying = false;
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }
        });
    }

    private void previewPlayerProgressVisibility(boolean isVisible) {
        // Shows the animated player progress or hides it with GONE, so it takes no space in the
        // layout.
        if (isVisible) {
            playerProgress.setVisibility(View.VISIBLE);
        } else {
            playerProgress.setVisibility(View.GONE);
        }
    }

    private void openSubscriptionActivity() {
        // Every purchase path ends here; the result comes back through onActivityResult under
        // buySubscriptionRequestCode.
        startActivityForResult(new Intent(getContext(), SubscriptionActivity.class), buySubscriptionRequestCode);
    }

    private AdInfoDTO getAdInfoDTO() {
        // Needs a loaded itemModel for the item id. The app signature field is set to null
        // explicitly, and the device signature is filled from the package hash instead.
        adInfoDTO = new AdInfoDTO();
        adInfoDTO.setItemID(itemModel.getId());
        adInfoDTO.setAppSign(null);

        // The install id is used as the session id when there is one; otherwise each call makes a
        // new random UUID, so two calls without an install id report different sessions.
        if (Main.getInstallId() != null)
            adInfoDTO.setSessionID(Main.getInstallId());
        else
            adInfoDTO.setSessionID(UUID.randomUUID().toString());

        DeviceDTO deviceDTO = new DeviceDTO();
        deviceDTO.setOSType("ANDROID");
        // Numeric values such as the OS version and the version code are turned into strings by
        // concatenating them with an empty string.
        deviceDTO.setOSVersion(PackageManagerUtil.getOSVersion() + "");
        deviceDTO.setModel(PackageManagerUtil.getDeviceModel());
        deviceDTO.setSerialNumber(PackageManagerUtil.getDeviceSerial());

        adInfoDTO.setDeviceDTO(deviceDTO);
        adInfoDTO.setDeviceSign(PackageManagerUtil.getSignatureAsHash(getContext()));

        adInfoDTO.getMetadata().put("version", PackageManagerUtil.getVersionCode(getContext()) + "");

        // Coordinates are added only when a last known location exists; otherwise both stay unset.
        if (Main.getLastLocation() != null) {
            adInfoDTO.setLatitude(Main.getLastLocation().getLatitude() + "");
            adInfoDTO.setLongitude(Main.getLastLocation().getLongitude() + "");
        }

        return adInfoDTO;
    }
}
