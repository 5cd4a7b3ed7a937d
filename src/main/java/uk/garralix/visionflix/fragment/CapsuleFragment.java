/*
 * Shows the detail screen for one catalogue item and lets the user read and post comments on it.
 * loadOnline runs on every resume. It takes the item either from a Gson JSON argument or by
 * fetching it by id, and then hands it to setDetails. setDetails fills the name, description,
 * icon, preview teaser, preview-file strip and two-column sub-item grid, and creates the
 * commentDTO that the comment controls fill in. When Main.userEntity.isSelfUser() is true, an
 * account request decides whether the teaser appears and whether the buy button opens
 * SubscriptionActivity. The bottom navigation switches between the details panel and a comments
 * panel loaded page by page through a search request.
 */
package uk.garralix.visionflix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.request.AdInfoDTO;
import uk.garralix.common.network.request.CommentDTO;
import uk.garralix.common.network.request.DeviceDTO;
import uk.garralix.common.network.request.FilterDTO;
import uk.garralix.common.network.request.SearchDTO;
import uk.garralix.common.network.response.AccountModel;
import uk.garralix.common.network.response.BaseProvider;
import uk.garralix.common.network.response.CommentModel;
import uk.garralix.common.network.response.ItemModel;
import uk.garralix.common.network.response.PreviewFileModel;
import uk.garralix.common.network.service.ResponseCode;
import uk.garralix.common.network.service.SearchServiceResponse;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.activity.SubscriptionActivity;
import uk.garralix.visionflix.adapter.CommentAdapter;
import uk.garralix.visionflix.adapter.ItemPreviewFileAdapter;
import uk.garralix.visionflix.adapter.SubItemAdapter;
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
import uk.garralix.visionflix.view.dialog.FullscreenPicturesDialog;

/**
 * Besides the views bound in registerWidgets, the fields itemModel, commentDTO, commentModels and
 * lastCommentsPage are shared state. Network callbacks and click listeners read and write them on
 * the main thread.
 */
public class CapsuleFragment extends BaseFragment {

    /**
     * Argument key holding the item as JSON. When it is present, loadOnline parses it with Gson
     * and does no item request, even if ITEM_ID is also set.
     */
    public static final String ITEM_MODEL = "ITEM_MODEL";
    /**
     * Argument key holding an item id. It is read only when ITEM_MODEL is absent, and the item is
     * then fetched from ServiceAPI.item.
     */
    public static final String ITEM_ID = "ITEM_ID";

    private final int requestPermissionRequestCode = 1001;

    private BottomNavigationViewEx bottomNavigationViewEx;
    private FrameLayout layoutComment;
    private FrameLayout layoutCommentsList;
    private LinearLayout layoutDetails;
    private LinearLayout layoutPlay;

    private LinearLayout layoutBuySubscription;
    private FrameLayout layoutPreviewVideo;
    private FrameLayout layoutImagePreviewFile;

    private LinearLayout layoutEmotions;
    private LinearLayout layoutBuy;
    private BaseRecyclerView recyclerPreviewFiles;
    private ProgressWheel commentsProgressWheel;
    private BaseRecyclerView recyclerComments;
    private FrameLayout layoutAll;

    private BaseTextView lblName;
    private BaseTextView lblDescription;
    private BaseTextView lblSubItemError;
    private BaseEditText txtComment;
    private BaseButton btnBuy;

    private BaseImageView imgSendComment;
    private BaseImageView imgEmotions;
    private BaseImageView imgAnnoyed;
    private BaseImageView imgExcited;
    private BaseImageView imgSad;
    private BaseImageView imgHappy;
    private BaseImageView imgItem;
    private BaseImageView imgPreviewFile;

    private SubItemAdapter subItemAdapter;
    private CommentAdapter commentAdapter;
    private ItemPreviewFileAdapter itemPreviewFileAdapter;
    /**
     * Created in setDetails with the item's id. The emotion icons set its feeling and
     * checkAndSendComment sets its text. The same instance is reused for later sends, so a chosen
     * feeling carries over to the next comment.
     */
    private CommentDTO commentDTO;
    /**
     * Accumulated comment list shown by commentAdapter. The first successful search response's
     * list is adopted as is, and later responses are appended to it. It is cleared when the
     * comments tab opens and on each loadOnline.
     */
    private ArrayList<CommentModel> commentModels;
    /**
     * The item being shown. notifyRecyclerAdapter, getComments, getAdInfoDTO and previewFileClick
     * all dereference it, so they must run only after loadOnline or its fetch callback has
     * assigned it.
     */
    private ItemModel itemModel;
    private AdInfoDTO adInfoDTO;

    /**
     * Copied into the teaser metadata by getAdInfoDTO.
     */
    private boolean seen = false;
    /**
     * Set true when the player reports buffering and false when playback ends. The player view's
     * click listener reads it to decide whether to hide the controls.
     */
    private boolean isPlaying = false;
    /**
     * Page counter for comment searches. It is reset to 1 before a fresh load and afterwards set
     * to the page number the server reports in its pagination.
     */
    private int lastCommentsPage = 1;

    private SimpleExoPlayer simpleExoPlayer;
    private SimpleExoPlayerView simpleExoPlayerView;
    private AnimatedProgress playerProgress;

    /**
     * Binds every view from mainView, including inherited fields such as progressWheel,
     * recyclerView, layoutConnectionProblem and retry that are not declared in this class. It then
     * configures the bottom navigation and sizes the teaser containers.
     */
    @Override
    protected void registerWidgets() {
        lblName = mainView.findViewById(R.id.lbl_name);
        lblDescription = mainView.findViewById(R.id.lbl_description);
        lblSubItemError = mainView.findViewById(R.id.lbl_sub_item_error);
        imgItem = mainView.findViewById(R.id.img_item);
        imgEmotions = mainView.findViewById(R.id.img_emotions);
        layoutEmotions = mainView.findViewById(R.id.layout_emotions);
        imgSendComment = mainView.findViewById(R.id.img_send_comment);
        layoutComment = mainView.findViewById(R.id.layout_comment);
        txtComment = mainView.findViewById(R.id.txt_comment);
        imgAnnoyed = mainView.findViewById(R.id.img_annoyed);
        imgExcited = mainView.findViewById(R.id.img_exited);
        imgSad = mainView.findViewById(R.id.img_sad);
        imgHappy = mainView.findViewById(R.id.img_happy);
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        recyclerPreviewFiles = mainView.findViewById(R.id.recycler_preview_files);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        retry = mainView.findViewById(R.id.retry);
        layoutDetails = mainView.findViewById(R.id.layout_details);

        layoutCommentsList = mainView.findViewById(R.id.layout_comments_list);
        commentsProgressWheel = mainView.findViewById(R.id.comments_progress_wheel);
        recyclerComments = mainView.findViewById(R.id.recycler_comments);

        recyclerView = mainView.findViewById(R.id.recycler_view);

        simpleExoPlayerView = mainView.findViewById(R.id.simple_exo_player_view);
        layoutBuySubscription = mainView.findViewById(R.id.layout_buy_subscription);
        layoutBuy = mainView.findViewById(R.id.layout_buy);
        playerProgress = mainView.findViewById(R.id.player_progress);
        layoutPlay = mainView.findViewById(R.id.layout_play_preview);
        layoutPreviewVideo = mainView.findViewById(R.id.layout_preview_video);
        layoutImagePreviewFile = mainView.findViewById(R.id.layout_image_preview_file);
        imgPreviewFile = mainView.findViewById(R.id.img_preview_file);
        btnBuy = mainView.findViewById(R.id.btn_buy);
        layoutAll = mainView.findViewById(R.id.layout_all);

        bottomNavigationViewEx = mainView.findViewById(R.id.bottom_navigation_view_ex);
        // Configured only when the layout contains the bar. It gets text-only tabs without
        // shifting or animation, with the detail tab selected at start.
        if (bottomNavigationViewEx != null) {
            bottomNavigationViewEx.enableShiftingMode(false);
            bottomNavigationViewEx.enableItemShiftingMode(false);
            bottomNavigationViewEx.enableAnimation(false);
            bottomNavigationViewEx.setIconVisibility(false);
            bottomNavigationViewEx.setTextSize(16);
            bottomNavigationViewEx.setSelectedItemId(R.id.navigation_detail);
            bottomNavigationViewEx.setTypeface(Main.getRobotoRegular());
        }

        // Both lists have nested scrolling turned off, so inside a scrolling parent they scroll
        // with the page instead of separately.
        recyclerPreviewFiles.setNestedScrollingEnabled(false);
        recyclerView.setNestedScrollingEnabled(false);

        // Teaser height depends on the device size class. SMALL uses the small dimension and every
        // other value the large one. One LayoutParams instance is applied to both the video and
        // the image preview containers, so they always share the same height.
        DeviceInchesUtil deviceInchesUtil = new DeviceInchesUtil(getContext());
        if (deviceInchesUtil.getSize().equals(DeviceInchesUtil.SMALL)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.small_inches_teaser_height));
            layoutPreviewVideo.setLayoutParams(layoutParams);
            layoutImagePreviewFile.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.large_inches_teaser_height));
            layoutPreviewVideo.setLayoutParams(layoutParams);
            layoutImagePreviewFile.setLayoutParams(layoutParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, because the fragment manager adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_capsule, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadOnline();
    }

    @Override
    public void loadOnline() {
        super.loadOnline();

        recyclerView.setVisibility(View.VISIBLE);
        lblSubItemError.setVisibility(View.GONE);

        // With a JSON item, setDetails runs synchronously during this call. With only an id, it
        // runs later inside the Retrofit callback, which Retrofit delivers on the main thread on
        // Android.
        if (getArguments().getString(ITEM_MODEL, null) != null) {
            itemModel = new Gson().fromJson(getArguments().getString(ITEM_MODEL, null), ItemModel.class);
            setDetails();
        } else if (getArguments().getString(ITEM_ID, null) != null) {
            ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class);
            serviceAPI.item(getArguments().getString(ITEM_ID, null)).enqueue(new Callback<ServiceResponse<ItemModel>>() {
                @Override
                public void onResponse(Call<ServiceResponse<ItemModel>> call, Response<ServiceResponse<ItemModel>> response) {
                    // This request is not kept in call, so it is not cancelled when the user
                    // leaves; an answer that arrives after that has no screen to fill.
                    if (!isAdded()) return;
                    ServiceResponse<ItemModel> serviceResponse = response.body();

                    // The 401 check comes before any use of the body. An expired session logs out
                    // and closes the whole activity instead of showing an error.
                    if (response.code() == 401) {
                        Main.logout();
                        getActivity().finish();
                        return;
                    }

                    // Retrofit yields a null body for unsuccessful responses. That case shows the
                    // load-failure snackbar anchored on progressWheel, and any exception from
                    // building the snackbar is swallowed.
                    if (serviceResponse == null) {
                        try {
                            SnackUtil.makeLoadFailureSnackBar(getContext(), progressWheel);
                        } catch (Exception e) {
                        }
                        return;
                    }

                    // A successful response without data is treated as an expired item. It shows a
                    // toast and pops the fragment through HomeActivity, so the host activity must
                    // be a HomeActivity.
                    if (serviceResponse.getData() == null) {
                        if (isAdded()) {
                            Toast.makeText(getContext(), getString(R.string.item_expire), Toast.LENGTH_LONG).show();
                            ((HomeActivity) getActivity()).popFragments();
                        }
                        return;
                    }

                    itemModel = serviceResponse.getData();
                    setDetails();
                }

                @Override
                public void onFailure(Call<ServiceResponse<ItemModel>> call, Throwable t) {
                    try {
                        SnackUtil.makeLoadFailureSnackBar(getContext(), progressWheel);
                    } catch (Exception ex) {
                    }
                }
            });
        }

        // The clear runs immediately, even while the item fetch is still pending. The page counter
        // is reset only when a list already exists; before the first comment load both are left as
        // they are.
        if (commentModels != null) {
            commentModels.clear();
            lastCommentsPage = 1;
        }
    }

    @Override
    protected void initRecyclerView() {
        layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        super.initRecyclerView();
    }

    @Override
    protected void setRecyclerAdapter() {
        super.setRecyclerAdapter();
        subItemAdapter = new SubItemAdapter(getActivity());
        recyclerView.setAdapter(subItemAdapter);
        commentAdapter = new CommentAdapter(getContext());
        recyclerComments.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerComments.setAdapter(commentAdapter);
    }

    @Override
    protected void notifyRecyclerAdapter() {
        super.notifyRecyclerAdapter();

        if (itemModel.getSubItems() == null || itemModel.getSubItems().isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            lblSubItemError.setVisibility(View.VISIBLE);
            lblSubItemError.setText(getString(R.string.no_sub_items_found));
            return;
        }

        subItemAdapter.setItemModels(itemModel.getSubItems());
        subItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (simpleExoPlayer != null) {
            simpleExoPlayer.stop();
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        bottomNavigationViewEx.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true marks the tapped tab as selected and false leaves the selection
                // unchanged. Ids other than the two tabs fall through to false.
                switch (item.getItemId()) {
                    case R.id.navigation_comments:
                        // The comments are the item's, so the tab opens only once it has loaded.
                        if (itemModel == null) return false;
                        // A fresh comments view always starts at page 1 with an empty list, so
                        // reopening the tab reloads the comments instead of appending duplicates.
                        lastCommentsPage = 1;

                        if (commentModels != null) {
                            commentModels.clear();
                        }

                        layoutCommentsList.setVisibility(View.VISIBLE);
                        layoutDetails.setVisibility(View.GONE);
                        getComments(lastCommentsPage);
                        return true;
                    // Switching back to details only swaps panel visibility. Loaded comments stay
                    // in the adapter until the comments tab is opened again.
                    case R.id.navigation_detail:
                        layoutCommentsList.setVisibility(View.GONE);
                        layoutDetails.setVisibility(View.VISIBLE);
                        return true;
                }
                return false;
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

        // Each emotion icon writes its feeling into the shared commentDTO, closes the picker and
        // shows the chosen face on the toggle icon. The last choice wins until checkAndSendComment
        // runs.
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

        // The buy row always opens the subscription screen, with no account check.
        layoutBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubscriptionActivity();
            }
        });

        // A tap on the player view hides its controls while no preview is playing. During playback
        // the tap is left to the view's own handling.
        simpleExoPlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlaying)
                    simpleExoPlayerView.hideController();
            }
        });

        // Users for whom isSelfUser() is true get their account fetched first. An unauthorized
        // reply logs out and still opens the subscription screen. An account without subscription
        // status opens it too, while a subscribed account, or a reply with no data, does nothing.
        // All other users go straight to the subscription screen.
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Main.userEntity.isSelfUser()) {
                    ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                    // Replaces the inherited call field, so it refers to the most recent request
                    // started by this fragment.
                    call = serviceAPI.getMyInformation();
                    call.enqueue(new Callback<ServiceResponse<AccountModel>>() {
                        @Override
                        public void onResponse(Call<ServiceResponse<AccountModel>> call, Response<ServiceResponse<AccountModel>> response) {
                            ServiceResponse<AccountModel> serviceResponse = response.body();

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

                            if (serviceResponse.getData() == null) {
                                return;
                            }

                            if (!serviceResponse.getData().isSubStatus()) {
                                openSubscriptionActivity();
                            }
                        }

                        @Override
                        public void onFailure(Call<ServiceResponse<AccountModel>> call, Throwable t) {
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
    }

    @Override
    protected void connectionProblemVisibility(boolean isVisible) {
        super.connectionProblemVisibility(isVisible);
        if (isVisible) {
            layoutAll.setVisibility(View.GONE);
        } else {
            layoutAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the screen from itemModel and creates commentDTO. It runs on every load because
     * loadOnline calls it from both branches.
     */
    private void setDetails() {
        // Hides the connection-problem view first, so content from an earlier failure is shown
        // again.
        connectionProblemVisibility(false);

        // For self users the preview choice waits for the account reply. For everyone else it is
        // made immediately from the item's preview fields.
        if (Main.userEntity.isSelfUser()) {
            ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
            call = serviceAPI.getMyInformation();
            call.enqueue(new Callback<ServiceResponse<AccountModel>>() {
                @Override
                public void onResponse(Call<ServiceResponse<AccountModel>> call, Response<ServiceResponse<AccountModel>> response) {
                    ServiceResponse<AccountModel> serviceResponse = response.body();

                    if (response.code() == 401) {
                        Main.logout();
                        return;
                    }

                    // A null body or a network failure shows a snackbar and switches to the
                    // connection-problem view, which hides layoutAll. The name, description and
                    // icon set further down are then hidden as well.
                    if (serviceResponse == null) {
                        try {
                            SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.connection_failed));
                        } catch (Exception e) {
                        }
                        connectionProblemVisibility(true);
                        return;
                    }

                    if (serviceResponse.getData() == null) {
                        return;
                    }

                    // A subscribed account hides the video teaser. Otherwise the type's part
                    // before the first "/" chooses the container: "image/png" gives "image" and
                    // shows the picture plus the buy overlay, while "video/mp4" gives "video",
                    // which shows the video container. A type such as "text/plain" matches no
                    // branch and shows nothing.
                    if (serviceResponse.getData().isSubStatus()) {
                        layoutPreviewVideo.setVisibility(View.GONE);
                    } else if (itemModel.getMainPreviewFile() != null && itemModel.getMainPreviewFileType() != null) {
                        if (itemModel.getMainPreviewFileType().split("/")[0].equals("image")) {
                            layoutImagePreviewFile.setVisibility(View.VISIBLE);
                            layoutBuySubscription.setVisibility(View.VISIBLE);
                            Picasso.with(getContext()).load(BaseProvider.getStaticFileUrl(itemModel.getMainPreviewFile())).into(imgPreviewFile);
                        } else if (itemModel.getMainPreviewFileType().split("/")[0].equals("video")) {
                            layoutPreviewVideo.setVisibility(View.VISIBLE);
                        } else if (itemModel.getMainPreviewFileType().split("/")[0].equals("sound")) {
                            layoutPreviewVideo.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ServiceResponse<AccountModel>> call, Throwable t) {
                    try {
                        SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.connection_failed));
                    } catch (Exception e) {
                    }
                    connectionProblemVisibility(true);
                }
            });
        } else if (itemModel.getMainPreviewFile() != null && itemModel.getMainPreviewFileType() != null) {
            if (itemModel.getMainPreviewFileType().split("/")[0].equals("image")) {
                layoutImagePreviewFile.setVisibility(View.VISIBLE);
                layoutBuySubscription.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(BaseProvider.getStaticFileUrl(itemModel.getMainPreviewFile())).into(imgPreviewFile);
            } else if (itemModel.getMainPreviewFileType().split("/")[0].equals("video")) {
                layoutPreviewVideo.setVisibility(View.VISIBLE);
            } else if (itemModel.getMainPreviewFileType().split("/")[0].equals("sound")) {
                layoutPreviewVideo.setVisibility(View.VISIBLE);
            }
        }

        // Hides the progress wheel and shows the send icon, resetting any state left from an
        // earlier comment send.
        commentProgressVisibility(View.GONE);
        lblName.setText(itemModel.getSubject());
        lblDescription.setText(itemModel.getDescription());

        // The item icon is loaded through Picasso with the app-wide transformation from Main.
        Picasso.with(getContext()).load(BaseProvider.getStaticFileUrl(itemModel.getItemIcon())).transform(Main.getImageTransformation()).into(imgItem);

        // commentDTO is created only here, after item details arrive. The emotion listeners and
        // checkAndSendComment dereference it; they sit in the comments tab, which opens only once
        // the item is here.
        commentDTO = new CommentDTO();
        commentDTO.setItem(itemModel.getId());

        // The preview strip is built only when the item has a preview list. An empty list still
        // gets an adapter, just with no entries.
        if (itemModel.getPreviewFiles() != null) {
            setItemPreviewFiles();
        }

        // Filling the sub-item grid comes last, after commentDTO exists and the preview strip is
        // set.
        setSubItems();
    }

    /**
     * Searches comments whose "item" field equals the current item's id, 100 per page, for the
     * given page. It requires itemModel and shows the comments spinner until a successful reply
     * arrives.
     */
    private void getComments(final int page) {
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
        call.enqueue(new Callback<SearchServiceResponse<CommentModel>>() {
            @Override
            public void onResponse(Call<SearchServiceResponse<CommentModel>> call, Response<SearchServiceResponse<CommentModel>> response) {
                SearchServiceResponse<CommentModel> searchResponse = response.body();

                // An unauthorized reply logs out and finishes the activity before the body is
                // used.
                if (response.code() == ResponseCode.UNAUTHORIZED) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }

                // A missing body or a non-success status returns with the comments spinner still
                // visible and the list unchanged.
                if (searchResponse == null) {
                    return;
                }

                if (searchResponse.getStatus() != ResponseStatus.SUCCESS) {
                    return;
                }

                commentsProgressWheel.setVisibility(View.GONE);
                // The first reply's list becomes commentModels itself, and later replies are
                // appended. A list already holding 100 comments plus a reply of 30 shows 130.
                if (commentModels == null) {
                    commentModels = searchResponse.getData();
                } else {
                    commentModels.addAll(searchResponse.getData());
                }
                lastCommentsPage = searchResponse.getPagination().getPage();

                commentAdapter.setCommentModels(commentModels);
                commentAdapter.notifyDataSetChanged();
            }

            // Network failures are ignored here, leaving the spinner visible and the list
            // unchanged.
            @Override
            public void onFailure(Call<SearchServiceResponse<CommentModel>> call, Throwable t) {
            }
        });
    }

    /**
     * Hides the grid's empty view, then hands the sub-items to notifyRecyclerAdapter, which shows
     * either the grid or the error label.
     */
    private void setSubItems() {
        recyclerView.setEmptyViewVisibility(View.GONE);
        notifyRecyclerAdapter();
    }

    /**
     * Builds a new adapter and a horizontal list on every setDetails call. It stores the manager
     * in the inherited layoutManager field, replacing the grid manager reference.
     */
    private void setItemPreviewFiles() {
        itemPreviewFileAdapter = new ItemPreviewFileAdapter(getContext());
        itemPreviewFileAdapter.setPreviewFiles(itemModel.getPreviewFiles());
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerPreviewFiles.setLayoutManager(layoutManager);
        recyclerPreviewFiles.setAdapter(itemPreviewFileAdapter);
    }

    /**
     * Shows the emotion picker when it is hidden and hides it otherwise.
     */
    private void toggleEmotionsLayout() {
        if (layoutEmotions.getVisibility() == View.VISIBLE) {
            layoutEmotions.setVisibility(View.GONE);
        } else {
            layoutEmotions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires commentDTO from setDetails. The text must be longer than two characters, counting
     * spaces: "ab" is rejected with a toast, while "abc" or three spaces pass.
     */
    private void checkAndSendComment() {

        if (txtComment.getText().toString().length() <= 2) {
            Toast.makeText(getContext(), getString(R.string.comment_length_error), Toast.LENGTH_LONG).show();
            return;
        }

        // A comment sent without a chosen emotion gets UNKNOWN instead of a null feeling.
        if (commentDTO.getFeeling() == null) {
            commentDTO.setFeeling(Feeling.UNKNOWN);
        }

        commentDTO.setComment(txtComment.getText().toString());

        // Swaps the send icon for the progress wheel, so the icon cannot be tapped again while the
        // request is running.
        commentProgressVisibility(View.VISIBLE);

        ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());

        call = serviceAPI.saveComment(commentDTO);
        call.enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                ServiceResponse serviceResponse = response.body();

                // The unauthorized check runs before the progress reset, because the activity is
                // finished anyway.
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

                // Only a success status clears the text box. Any other status leaves the text and
                // commentDTO as they are, with no message. The comments list is not reloaded after
                // a send.
                if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                    try {
                        SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.comment_sent));
                    } catch (Exception e) {
                    }
                    txtComment.setText("");
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {
                commentProgressVisibility(View.GONE);
                try {
                    SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.comment_send_error));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shows the send icon exactly when the wheel is not VISIBLE. Passing INVISIBLE, for example,
     * hides the wheel and shows the icon. The wheel is the inherited progressWheel, also used as
     * the anchor for item-load snackbars.
     */
    private void commentProgressVisibility(int state) {
        if (state == View.VISIBLE) {
            imgSendComment.setVisibility(View.GONE);
        } else {
            imgSendComment.setVisibility(View.VISIBLE);
        }

        progressWheel.setVisibility(state);
    }

    /**
     * Requires simpleExoPlayer to exist, and translates player states into the preview spinner,
     * the play overlay and the isPlaying flag.
     */
    private void setPlayerListener() {
        simpleExoPlayer.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // READY hides the preview spinner. BUFFERING shows it and counts as playing, so a
                // tap will no longer hide the controls.
                switch (playbackState) {
                    case ExoPlayer.STATE_READY:
                        previewPlayerProgressVisibility(false);
                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        previewPlayerProgressVisibility(true);
                        isPlaying = true;
                        break;
                }

                // At the end of playback the buy overlay is removed, the play overlay is shown
                // again, the controls are hidden and the playing flag is cleared.
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    layoutBuySubscription.setVisibility(View.GONE);
                    layoutPlay.setVisibility(View.VISIBLE);
                    simpleExoPlayerView.hideController();
                    isPlaying = false;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
        });
    }

    /**
     * Shows the player spinner when true and hides it when false.
     */
    private void previewPlayerProgressVisibility(boolean showProgress) {
        if (showProgress) {
            playerProgress.setVisibility(View.VISIBLE);
        } else {
            playerProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the subscription screen on top of the current activity. Used by both buy paths and the
     * unauthorized reply to the buy button's account request.
     */
    private void openSubscriptionActivity() {
        startActivity(new Intent(getContext(), SubscriptionActivity.class));
    }

    /**
     * Builds the request describing this item view, stores it in the adInfoDTO field and returns
     * it. It requires itemModel to be set.
     */
    private AdInfoDTO getAdInfoDTO() {
        adInfoDTO = new AdInfoDTO();
        adInfoDTO.setItemID(itemModel.getId());
        adInfoDTO.setAppSign(null);

        // Uses the install id when one exists. Otherwise each call makes a new random UUID, so two
        // calls without an install id send different session ids.
        if (Main.getInstallId() != null) {
            adInfoDTO.setSessionID(Main.getInstallId());
        } else {
            adInfoDTO.setSessionID(UUID.randomUUID().toString());
        }

        DeviceDTO deviceDTO = new DeviceDTO();
        // Numeric values such as the OS version are turned into strings by concatenating them with
        // "", because the request fields hold strings.
        deviceDTO.setOSType("ANDROID");
        deviceDTO.setOSVersion(PackageManagerUtil.getOSVersion() + "");
        deviceDTO.setModel(PackageManagerUtil.getDeviceModel());
        deviceDTO.setSerialNumber(PackageManagerUtil.getDeviceSerial());

        adInfoDTO.setDeviceDTO(deviceDTO);
        adInfoDTO.setDeviceSign(PackageManagerUtil.getSignatureAsHash(getContext()));
        adInfoDTO.setTeaserMetadata(seen);

        // The app version code goes into the metadata map under the key "version", also as a
        // string.
        adInfoDTO.getMetadata().put("version", PackageManagerUtil.getVersionCode(getContext()) + "");

        // Coordinates are sent only when Main has a last known location. Otherwise latitude and
        // longitude stay unset.
        if (Main.getLastLocation() != null) {
            adInfoDTO.setLatitude(Main.getLastLocation().getLatitude() + "");
            adInfoDTO.setLongitude(Main.getLastLocation().getLongitude() + "");
        }

        return adInfoDTO;
    }

    /**
     * Opens the fullscreen picture viewer at the tapped position when that preview file's type
     * begins with "image". Any other type, such as "video/mp4", is ignored. The position must be a
     * valid index into itemModel's preview files.
     */
    public void previewFileClick(int position) {
        PreviewFileModel previewFileModel = itemModel.getPreviewFiles().get(position);
        if (previewFileModel.getContentType().split("/")[0].equals("image")) {
            FullscreenPicturesDialog fullscreenPicturesDialog = new FullscreenPicturesDialog(getContext());
            fullscreenPicturesDialog.setPreviewFiles(itemModel.getPreviewFiles(), position);
            fullscreenPicturesDialog.show();
        }
    }
}
