/*
 * Shows one catalogue item: its description, preview pictures, a comments tab with paging, a
 * comment box with a feeling picker, and a buy or download area. loadOnline starts everything.
 * When a session cookie exists, it first checks the account through getMyInformation and only then
 * fills the item. Otherwise it fills the item straight away. The item comes from the ITEM_MODEL
 * argument as Gson JSON, from a server lookup by ITEM_ID, or from both. Each path ends in
 * setDetails, which creates the commentDTO that the feeling buttons and checkAndSendComment then
 * fill. Most requests are stored in the inherited call field, so each new one replaces the last;
 * onPause and onResume together trigger a reload when the user returns.
 */
package uk.garralix.visionflix.fragment;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.google.gson.Gson;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import uk.garralix.common.network.service.SearchServiceResponse;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.activity.PosterImagesActivity;
import uk.garralix.visionflix.activity.SubscriptionActivity;
import uk.garralix.visionflix.adapter.CommentAdapter;
import uk.garralix.visionflix.adapter.ItemPreviewFileAdapter;
import uk.garralix.visionflix.util.CustomDialogUtil;
import uk.garralix.visionflix.util.PackageManagerUtil;
import uk.garralix.visionflix.util.PathUtil;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.util.UnzipUtil;
import uk.garralix.visionflix.view.BaseButton;
import uk.garralix.visionflix.view.BaseEditText;
import uk.garralix.visionflix.view.BaseImageView;
import uk.garralix.visionflix.view.BaseRecyclerView;
import uk.garralix.visionflix.view.BaseTextView;
import uk.garralix.visionflix.view.ProgressWheel;

/**
 * Poster fragment
 */

public class PosterFragment extends BaseFragment {

    private FrameLayout layoutAll;
    private BaseImageView imgSendComment;
    private BaseImageView imgEmotions;
    private BaseImageView imgAnnoyed;
    private BaseImageView imgExcited;
    private BaseImageView imgSad;
    private BaseImageView imgHappy;
    private FrameLayout layoutComment;
    private LinearLayout layoutConnectionProblem;
    private LinearLayout layoutDetails;
    private LinearLayout layoutBuy;
    private LinearLayout layoutEmotions;
    private FrameLayout layoutCommentsList;
    private CustomDialogUtil customDialogUtil;
    private AdInfoDTO adInfoDTO;
    /**
     * Argument key for an ItemModel serialized with Gson. When both this and ITEM_ID are given,
     * loadOnline shows this copy at once and lets the later ITEM_ID answer overwrite itemModel.
     */
    public static final String ITEM_MODEL = "ITEM_MODEL";
    /**
     * Argument key for an item id that loadOnline fetches with service.item, without the session
     * cookie.
     */
    public static final String ITEM_ID = "ITEM_ID";
    /**
     * Argument key read by getAdInfoDTO as the user code; when it is absent, Main.getNodeCode() is
     * used.
     */
    public static final String NODE_CODE = "NODE_CODE";
    public static final String ARCHIVE = "ARCHIVE";
    private BaseTextView lblDescription;
    private BaseTextView lblCities;
    private BaseTextView lblMarketingDescription;
    private ItemPreviewFileAdapter itemPreviewFileAdapter;
    private BaseRecyclerView recyclerPictures;
    /**
     * Null until an item is parsed or fetched. The download button and comments tab check it.
     * getComments, setDetails, getAdInfoDTO and setItemPictures read it without a check, so they
     * may only run after it is set.
     */
    private ItemModel itemModel;
    private BaseTextView lblUserAmount;
    private BaseImageView imgPoster;
    private BaseTextView lblShareUserAmount;
    private BaseTextView lblSumUserAmount;
    private BaseButton btnBuy;
    private BaseButton btnDownload;
    private Location currentLocation = null;
    private boolean posterClicked = false;
    private boolean archive = false;
    private BottomNavigationViewEx bottomNavigationViewEx;
    private ProgressWheel pageProgressWheel;
    private ProgressWheel commentsProgressWheel;
    private ProgressWheel downloadProgressWheel;
    private BaseButton btnRetry;
    /**
     * Built in setDetails with the item's id. The feeling buttons set its feeling and
     * checkAndSendComment sets its text, so a chosen feeling stays for later sends until
     * setDetails creates a new one.
     */
    private CommentDTO commentDTO;
    private BaseEditText txtComment;
    private CommentAdapter commentAdapter;
    /**
     * All comment pages loaded so far. It stays null until the first successful page, whose list
     * object is then kept and extended by later pages; reloads clear it rather than null it.
     */
    private ArrayList<CommentModel> commentModels;
    /**
     * Page number last reported by the server's pagination; reset to 1 on each reload and each
     * opening of the comments tab.
     */
    private int lastCommentsPage = 1;
    /**
     * Set to lastCommentsPage + 1 after each page arrives, and back to 0 when the comments tab
     * opens.
     */
    private int nextPage = 0;
    private LocationManager mLocationManager;


    /**
     * register widgets
     */
    @Override
    protected void registerWidgets() {
        // mainView, progressWheel, recyclerView and layoutManager are inherited fields; this
        // method and setItemPictures assign them for the base class to use.
        layoutAll = mainView.findViewById(R.id.layout_all);
        layoutEmotions = mainView.findViewById(R.id.layout_emotions);
        layoutComment = mainView.findViewById(R.id.layout_comment);
        layoutConnectionProblem = mainView.findViewById(R.id.layout_connection_problem);
        layoutDetails = mainView.findViewById(R.id.layout_details);
        layoutBuy = mainView.findViewById(R.id.layout_buy);
        layoutCommentsList = mainView.findViewById(R.id.layout_comments_list);
        layoutAll = mainView.findViewById(R.id.layout_all);
        imgPoster = mainView.findViewById(R.id.img_poster);
        imgSendComment = mainView.findViewById(R.id.img_send_comment);
        imgEmotions = mainView.findViewById(R.id.img_emotions);
        imgAnnoyed = mainView.findViewById(R.id.img_annoyed);
        imgExcited = mainView.findViewById(R.id.img_exited);
        imgSad = mainView.findViewById(R.id.img_sad);
        imgHappy = mainView.findViewById(R.id.img_happy);
        lblDescription = mainView.findViewById(R.id.description);
        lblCities = mainView.findViewById(R.id.cities);
        lblMarketingDescription = mainView.findViewById(R.id.marketing_description);
        lblUserAmount = mainView.findViewById(R.id.user_amount);
        lblShareUserAmount = mainView.findViewById(R.id.share_user_amount);
        lblSumUserAmount = mainView.findViewById(R.id.sum_user_amount);
        txtComment = mainView.findViewById(R.id.txt_comment);
        // progressWheel is the spinner beside the comment box that commentProgressVisibility swaps
        // with the send icon; the load failure snack bars also use it as their anchor view.
        progressWheel = mainView.findViewById(R.id.progress_wheel);
        commentsProgressWheel = mainView.findViewById(R.id.comments_progress_wheel);
        pageProgressWheel = mainView.findViewById(R.id.progress_wheel1);
        downloadProgressWheel = mainView.findViewById(R.id.download_progress_wheel);
        recyclerPictures = mainView.findViewById(R.id.recycler_pictures);
        recyclerView = mainView.findViewById(R.id.recycler_comments);
        btnRetry = mainView.findViewById(R.id.retry);
        btnBuy = mainView.findViewById(R.id.btn_buy);
        btnDownload = mainView.findViewById(R.id.btn_download);
        bottomNavigationViewEx = mainView.findViewById(R.id.bottom_navigation_view_ex);

        // The bar is styled only when the layout contains it. Preselecting the detail tab means
        // the details pane, not the comments list, is what shows first.
        if(bottomNavigationViewEx!=null){
            bottomNavigationViewEx.enableShiftingMode(false);
            bottomNavigationViewEx.enableItemShiftingMode(false);
            bottomNavigationViewEx.enableAnimation(false);
            bottomNavigationViewEx.setIconVisibility(false);
            bottomNavigationViewEx.setTextSize(16);
            bottomNavigationViewEx.setSelectedItemId(R.id.navigation_detail);
            bottomNavigationViewEx.setTypeface(Main.getRobotoRegular());
        }

    }


    /**
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_poster, container, false);
    }



    /**
     * load online
     */
    @Override
    public void loadOnline() {

        // Clears any earlier connection problem state, which also makes layoutAll visible again.
        connectionProblemVisibility(false);
        // With a session cookie, the account is checked before the item loads; without one, the
        // item loads immediately and no buy area is shown from account state.
        if (Main.getSessionCookie() != null) {
            ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
            call = service.getMyInformation();
            call.enqueue(new Callback() {

                @Override
                public void onResponse(Call call, Response response) {
                    // The cast is raw because the callback is untyped; body() is null for non-2xx
                    // codes or when the body could not be parsed.
                    ServiceResponse serviceResponse = (ServiceResponse) response.body();


                    // A 404 on the account lookup is treated as the account no longer existing:
                    // the session is cleared and the subscription screen opened.
                    if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                        Main.logout();
                        openSubscriptionActivity();
                    } else {
                        if (serviceResponse == null) {

                            try {
                                // getString throws when the fragment is no longer attached, which
                                // is why each snack bar call here sits in an empty try/catch.
                                SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.connection_failed));

                            } catch (Exception e) {
                            }
                            return;
                        }

                        // Item loading and the layout reveal happen only when the account call
                        // returned data; a body without data leaves the page spinner showing.
                        if (serviceResponse.getData() != null) {
                            layoutAll.setVisibility(View.VISIBLE);
                            pageProgressWheel.setVisibility(View.GONE);

                            // Accounts without an active subscription see the buy area; setDetails
                            // may also show it based on price, and nothing on this screen hides it
                            // again.
                            if(!((AccountModel) serviceResponse.getData()).isSubStatus())
                                layoutBuy.setVisibility(View.VISIBLE);

                            // A passed-in model is shown at once, before any item request, so the
                            // details appear without a network round trip.
                            if( getArguments().getString(ITEM_MODEL, null)!=null ) {
                                itemModel = new Gson().fromJson( getArguments().getString(ITEM_MODEL, null), ItemModel.class);
                                setDetails();
                            }

                            // This lookup uses a service without the session cookie, unlike the
                            // account call above it.
                            if( getArguments().getString(ITEM_ID, null)!=null ) {
                                ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
                                Call<ServiceResponse<ItemModel>> itemCall = service.item(
                                        getArguments().getString(ITEM_ID, null)
                                );

                                itemCall.enqueue(new Callback() {
                                    @Override
                                    public void onResponse(Call call, Response response) {
                                        // This request is not kept in call, so it is not cancelled
                                        // when the user leaves; a later answer has no screen to fill.
                                        if (!isAdded()) return;
                                        ServiceResponse<ItemModel> serviceResponse = (ServiceResponse<ItemModel>) response.body();


                                        // 401 on the item lookup clears the session and closes the
                                        // host activity rather than only this fragment.
                                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                            //logout it
                                            Main.logout();
                                            getActivity().finish();
                                        } else {
                                            if (serviceResponse == null) {
                                                try {
                                                    SnackUtil.makeLoadFailureSnackBar(getContext(), progressWheel);

                                                } catch (Exception e) {
                                                }
                                                return;
                                            } else if (serviceResponse.getData() == null) {
                                                if (isAdded()) {
                                                    Toast.makeText(getContext(), getString(R.string.item_expire), Toast.LENGTH_LONG).show();
                                                    ((HomeActivity) getActivity()).popFragments();
                                                }
                                                return;
                                            }

                                            // Only SUCCESS fills the details; any other status
                                            // leaves whatever ITEM_MODEL already showed, or an
                                            // empty page.
                                            if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {

                                                itemModel = serviceResponse.getData();
                                                setDetails();

                                            }


                                        }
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

                            // Clearing the list (rather than dropping it) lets getComments keep
                            // appending into the same object after the reload; while the list is
                            // still null there is nothing to reset.
                            if (commentModels != null) {
                                commentModels.clear();
                                lastCommentsPage = 1;
                            }
                        }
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
            // Without a cookie there is no account check, so the layout is revealed immediately
            // and only setDetails' price rule can show the buy area.
            layoutAll.setVisibility(View.VISIBLE);
            pageProgressWheel.setVisibility(View.GONE);

            if( getArguments().getString(ITEM_MODEL, null)!=null ) {
                itemModel = new Gson().fromJson( getArguments().getString(ITEM_MODEL, null), ItemModel.class);
                setDetails();
            }

            if( getArguments().getString(ITEM_ID, null)!=null ) {
                ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class);
                Call<ServiceResponse<ItemModel>> call = service.item(
                        getArguments().getString(ITEM_ID, null)
                );

                call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        // Same handling as the cookie path: detached answers are ignored, 401 logs
                        // out, null data pops the screen, and only SUCCESS fills details.
                        if (!isAdded()) return;
                        ServiceResponse<ItemModel> serviceResponse = (ServiceResponse<ItemModel>) response.body();


                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            //logout it
                            Main.logout();
                            getActivity().finish();
                        } else {
                            if (serviceResponse == null) {
                                try {
                                    SnackUtil.makeLoadFailureSnackBar(getContext(), progressWheel);

                                } catch (Exception e) {
                                }
                                return;
                            } else if (serviceResponse.getData() == null) {
                                if (isAdded()) {
                                    Toast.makeText(getContext(), getString(R.string.item_expire), Toast.LENGTH_LONG).show();
                                    ((HomeActivity) getActivity()).popFragments();
                                }
                                return;
                            }

                            if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {

                                itemModel = serviceResponse.getData();
                                setDetails();

                            }


                        }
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

            if (commentModels != null) {
                commentModels.clear();
                lastCommentsPage = 1;
            }
        }
    }

    /**
     * connection problem visibility
     *
     * @param visibility visibility
     */
    @Override
    protected void connectionProblemVisibility(boolean visibility) {
        // The base class handles its own connection problem views; this fragment adds hiding the
        // whole content while the problem is shown and revealing it otherwise.
        super.connectionProblemVisibility(visibility);
        if (visibility) {
            layoutAll.setVisibility(View.GONE);
        } else {
            layoutAll.setVisibility(View.VISIBLE);
        }
    }


    /**
     * notify recycler adapter
     */
    @Override
    protected void notifyRecyclerAdapter() {

    }

    /**
     * set recycler adapter
     */
    @Override
    protected void setRecyclerAdapter() {
        // The adapter starts with no comments; getComments hands it the accumulated list.
        commentAdapter = new CommentAdapter(getContext());
        recyclerView.setAdapter(commentAdapter);
    }


    /**
     * set listeners
     */
    @Override
    protected void setListeners() {
        // The base class's listeners are set first, then this screen's buttons, tabs and feeling
        // pickers.
        super.setListeners();
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing can be downloaded before the item has loaded.
                if (itemModel == null) return;
                // Only free items with a file download; a priced item or one without a file does
                // nothing on this button. For example, price 0 with a file downloads, while price
                // 5 does nothing.
                if (itemModel.getPrice() == 0 && itemModel.getFile() != null) {
                    downloadFile();
                }
            }
        });

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a self user, the subscription state is re-read from the server and the
                // subscription screen opens only if it is inactive; every other user goes straight
                // there.
                if(Main.userEntity.isSelfUser()) {
                    ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                    // Stored in the shared call field, replacing any request kept there before.
                    call = service.getMyInformation();
                    call.enqueue(new Callback() {

                        @Override
                        public void onResponse(Call call, Response response) {
                            ServiceResponse serviceResponse = (ServiceResponse) response.body();


                            if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                                Main.logout();
                                openSubscriptionActivity();
                            } else {
                                if (serviceResponse == null) {

                                    try {
                                        SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.connection_failed));

                                    } catch (Exception e) {
                                    }
                                    return;
                                }

                                // A subscribed account reaches no action here; the button then
                                // simply does nothing visible.
                                if (serviceResponse.getData() != null) {
                                    if(!((AccountModel) serviceResponse.getData()).isSubStatus())
                                        openSubscriptionActivity();
                                }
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
                else
                    openSubscriptionActivity();

            }
        });

        bottomNavigationViewEx.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The two tabs swap the details pane and the comments list; unknown ids return
                // false so the bar keeps its current selection.
                switch (item.getItemId()) {
                    case R.id.navigation_detail:
                        layoutCommentsList.setVisibility(View.GONE);
                        layoutDetails.setVisibility(View.VISIBLE);

                        return true;

                    case R.id.navigation_comments:
                        // The comments are the item's, so the tab opens only once it has loaded.
                        if (itemModel == null) return false;
                        // Opening the tab always restarts from page 1. For example, after reading
                        // page 3, switching to details and back shows only page 1 again.
                        nextPage = 0;
                        lastCommentsPage = 1;
                        if (commentModels != null) {
                            commentModels.clear();
                        }

                        layoutCommentsList.setVisibility(View.VISIBLE);
                        layoutDetails.setVisibility(View.GONE);
                        // The list pane is shown before the request returns, so it stays empty
                        // until the first page arrives or the request fails.
                        getComments(lastCommentsPage);

                        return true;
                }
                return false;
            }
        });

        imgEmotions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens or closes the row of feeling icons; choosing one also closes it.
                toggleEmotionsLayout();

            }
        });

        imgSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and sending happen in checkAndSendComment.
                checkAndSendComment();

            }
        });

        imgPoster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the poster image always leads to the subscription screen, whatever the
                // account state.
                Intent intent = new Intent(getContext(), SubscriptionActivity.class);
                startActivity(intent);
            }
        });

        imgSad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each feeling icon stores its feeling in commentDTO, closes the picker and shows
                // that feeling on the toggle button. commentDTO exists only after setDetails has
                // run, so these must follow an item load.
                commentDTO.setFeeling(Feeling.SAD);
                layoutEmotions.setVisibility(View.GONE);
                imgEmotions.setImageResource(R.drawable.ic_sad);

            }
        });

        imgExcited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDTO.setFeeling(Feeling.EXCITED);
                layoutEmotions.setVisibility(View.GONE);
                imgEmotions.setImageResource(R.drawable.ic_excited);
            }
        });

        imgAnnoyed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDTO.setFeeling(Feeling.ANNOYED);
                layoutEmotions.setVisibility(View.GONE);
                imgEmotions.setImageResource(R.drawable.ic_annoyed);

            }
        });

        imgHappy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDTO.setFeeling(Feeling.HAPPY);
                layoutEmotions.setVisibility(View.GONE);
                imgEmotions.setImageResource(R.drawable.ic_happy);

            }
        });


    }

    /**
     * on resume
     */
    @Override
    public void onResume() {
        super.onResume();
        // pauseFragment is an inherited flag set in onPause. The reload therefore happens only
        // when returning from a pause, not on the first resume.
        if (pauseFragment) {
            loadOnline();
            pauseFragment = false;
        }
    }


    /**
     * on pause
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseFragment = true;
    }


    /**
     * get comments
     *
     * @param page page
     */
    private void getComments(final int page) {
        // Uses the session cookie; when there is none, the service is created with a null cookie.
        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());

        SearchDTO searchDTO = new SearchDTO();

        FilterDTO filterDTO = new FilterDTO();
        // A single equality filter on the "item" field limits results to this item's comments;
        // pages hold 20 comments each.
        filterDTO.setField("item");
        filterDTO.setOperator(OperatorType.EQ);
        // itemModel must be non-null here; the comments tab handler checks this before calling.
        filterDTO.setValue(itemModel.getId());
        ArrayList<FilterDTO> filterDTOs = new ArrayList<>();
        filterDTOs.add(filterDTO);
        searchDTO.setFilters(filterDTOs);

        searchDTO.setPage(page);
        searchDTO.setSize(20);

        // Replaces the shared call field, so a later request started elsewhere takes its place
        // there.
        call = service.searchComment(searchDTO);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                SearchServiceResponse<CommentModel> searchServiceResponse = (SearchServiceResponse<CommentModel>) response.body();


                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    //logout it
                    Main.logout();
                    getActivity().finish();
                } else {
                    // A null body is dropped silently: the list and progress spinner stay as they
                    // were.
                    if (searchServiceResponse == null) {
                        return;
                    }
                    // The comment spinner is hidden only on SUCCESS; other statuses leave the list
                    // unchanged.
                    if (searchServiceResponse.getStatus() == ResponseStatus.SUCCESS) {

                        commentProgressVisibility(View.GONE);

                        // The first page's list object becomes the held list itself; later pages
                        // are appended to it, so page order is arrival order.
                        if (commentModels == null) {
                            commentModels = searchServiceResponse.getData();

                        } else {
                            commentModels.addAll(searchServiceResponse.getData());

                        }

                        // The page number comes from the server, not from the page argument. For
                        // example, if the server reports page 2, nextPage becomes 3.
                        lastCommentsPage = searchServiceResponse.getPagination().getPage();
                        nextPage = lastCommentsPage + 1;

                        // The whole accumulated list is handed over and fully redrawn, not just
                        // the new range.
                        commentAdapter.setCommentModels(commentModels);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });

    }


    /**
     * set details
     */
    private void setDetails() {
        // Hides the comment spinner and shows the send icon, so a send left in progress before a
        // reload no longer looks busy.
        commentProgressVisibility(View.GONE);
        lblDescription.setText(itemModel.getDescription());
        // The cities label is always emptied; no city data from the item is shown.
        lblCities.setText("");
        // Prices from 1 up to 100 inclusive reveal the buy area. For example, 50 shows it, while 0
        // or 150 leave it as it was. This line never hides the area, so a VISIBLE set by the
        // account check stays.
        if(itemModel.getPrice() > 0 && itemModel.getPrice() <= 100)
            layoutBuy.setVisibility(View.VISIBLE);

        // A new commentDTO per setDetails call drops any previously chosen feeling and ties
        // comments to the item just loaded.
        commentDTO = new CommentDTO();
        commentDTO.setItem(itemModel.getId());


        // setItemPictures runs only when pictures is non-null, but the adapter is fed from
        // getPreviewFiles.
        if (itemModel.getPictures() != null) {
            setItemPictures();
        }
    }

    /**
     * download file
     */
    private void downloadFile() {

        // The spinner replaces the download button for the whole download and unzip.
        downloadProgressVisibility(true);
        // download single file
        final String path = PathUtil.getCacheDir(getContext()) + File.separator + itemModel.getId() + File.separator;
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();

        // The file reference is turned into a full URL by BaseProvider.getStaticFileUrl and always
        // saved under the name doc.zip.
        AndroidNetworking.download(BaseProvider.getStaticFileUrl(itemModel.getFile()), path, "doc.zip")
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // done
                        UnzipUtil.unZip(path, "doc.zip", new UnzipUtil.OnFinishedExtractListener() {
                            @Override
                            public void OnFinished(ArrayList<File> list) {
                                // A download that ends after the user left opens nothing.
                                if (!isAdded()) return;
                                downloadProgressVisibility(false);
                                if (list == null) {
                                    SnackUtil.makeLoadFailureSnackBar(getContext(), progressWheel);
                                    return;
                                }
                                // create image fullscreen activity
                                Intent intent = new Intent(getContext(), PosterImagesActivity.class);
                                // The file list travels to PosterImagesActivity as Gson JSON under
                                // its FILES key.
                                intent.putExtra(PosterImagesActivity.FILES, new Gson().toJson(list));
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onError(ANError error) {
                        // A failed download restores the button so the user can try again.
                        downloadProgressVisibility(false);
                        try {
                            SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.download_failed));

                        } catch (Exception e) {
                        }
                    }
                });
    }


    /**
     * download progress visibility
     *
     * @param visible visible
     */
    private void downloadProgressVisibility(boolean visible) {
        // Exactly one of the download spinner and the download button is visible at a time.
        if (visible) {
            downloadProgressWheel.setVisibility(View.VISIBLE);
            btnDownload.setVisibility(View.GONE);
        } else {
            downloadProgressWheel.setVisibility(View.GONE);
            btnDownload.setVisibility(View.VISIBLE);
        }
    }


    /**
     * set ad info
     */
    private void setAdInfo() {

        // Sends the report built by getAdInfoDTO; the answer's data is a status word that picks
        // the message shown in a dialog.
        ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        Call<ServiceResponse<String>> call = service.setAdInfo(
                getAdInfoDTO()
        );

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ServiceResponse<String> serviceResponse = (ServiceResponse<String>) response.body();


                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    //logout it
                    Main.logout();
                    // 401 clears the session and closes the host activity, as elsewhere on this
                    // screen.
                    getActivity().finish();
                } else {
                    // A new dialog is made per answer; its text view lbl_text is filled by the
                    // switch below.
                    final CustomDialogUtil customDialogUtil = new CustomDialogUtil(getActivity(), "", 1);

                    // Each known status word maps to its own string resource; any other word falls
                    // to other_reason.
                    switch (serviceResponse.getData()) {
                        case "NOT_LOGIN":
                            ((BaseTextView) customDialogUtil.getDialog().findViewById(R.id.lbl_text)).setText(
                                    getString(R.string.not_login)
                            );
                            break;

                        case "NOT_FOUND_CITY":
                            ((BaseTextView) customDialogUtil.getDialog().findViewById(R.id.lbl_text)).setText(
                                    getString(R.string.not_found_city)
                            );
                            break;

                        case "NOT_FOUND_PROVINCE":
                            ((BaseTextView) customDialogUtil.getDialog().findViewById(R.id.lbl_text)).setText(
                                    getString(R.string.not_found_province)
                            );
                            break;

                        case "INVALID_PROVINCE":
                            ((BaseTextView) customDialogUtil.getDialog().findViewById(R.id.lbl_text)).setText(
                                    getString(R.string.invalid_province)
                            );
                            break;

                        case "INVALID_IP":
                            ((BaseTextView) customDialogUtil.getDialog().findViewById(R.id.lbl_text)).setText(
                                    getString(R.string.invalid_ip)
                            );
                            break;

                        case "UNKNOWN":
                            ((BaseTextView) customDialogUtil.getDialog().findViewById(R.id.lbl_text)).setText(
                                    getString(R.string.unknown)
                            );
                            break;

                        case "IN_PROCESS":
                            ((BaseTextView) customDialogUtil.getDialog().findViewById(R.id.lbl_text)).setText(
                                    getString(R.string.in_process)
                            );
                            break;

                        case "BLOCK_IP":
                            ((BaseTextView) customDialogUtil.getDialog().findViewById(R.id.lbl_text)).setText(
                                    getString(R.string.block_ip)
                            );
                            break;

                        case "INVALID_ITEM":
                            ((BaseTextView) customDialogUtil.getDialog().findViewById(R.id.lbl_text)).setText(
                                    getString(R.string.invalid_item)
                            );
                            break;

                        case "INVALID_USER_CODE":
                            ((BaseTextView) customDialogUtil.getDialog().findViewById(R.id.lbl_text)).setText(
                                    getString(R.string.invalid_user_code)
                            );
                            break;

                        case "INVALID_CITY":
                            ((BaseTextView) customDialogUtil.getDialog().findViewById(R.id.lbl_text)).setText(
                                    getString(R.string.invalid_city)
                            );
                            break;

                        default:
                            ((BaseTextView) customDialogUtil.getDialog().findViewById(R.id.lbl_text)).setText(
                                    getString(R.string.other_reason)
                            );
                            break;
                    }

                    // The close button only dismisses the dialog; nothing else is changed.
                    customDialogUtil.getDialog().findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialogUtil.close();
                        }
                    });

                    customDialogUtil.show();
                }


            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // On failure, the report is queued for later, but only when a pending list already
                // exists and is non-empty. Entries are deduplicated by item id. For example, if
                // the list holds item A, a failed report for A leaves it unchanged, while one for
                // B is appended and saved. With a null or empty list, nothing is saved.
                if (Main.getPendingAdInformation() != null && !Main.getPendingAdInformation().isEmpty()) {
                    List<AdInfoDTO> list = Main.getPendingAdInformation();

                    boolean isAdded = false;
                    // check whether adInfoDTO is already pending
                    for (int i = 0; i < list.size(); i++) {
                        // adInfoDTO is the field set by getAdInfoDTO, so the object queued is the
                        // same one that was sent.
                        if (list.get(i).getItemID().equals(adInfoDTO.getItemID())) {
                            isAdded = true;
                            break;
                        }
                    }

                    if (!isAdded) {
                        list.add(adInfoDTO);
                        Main.savePendingAdInformation(list);
                    }
                }
            }
        });
    }


    /**
     * get ad info dto
     *
     * @return dto
     */
    private AdInfoDTO getAdInfoDTO() {
        // The DTO is kept in the field so the failure callback of setAdInfo can queue this exact
        // object.
        adInfoDTO = new AdInfoDTO();
        adInfoDTO.setItemID(itemModel.getId());
        // The NODE_CODE argument takes priority over the app-wide node code.
        if(getArguments().getString(NODE_CODE) != null)
            adInfoDTO.setUserCode(getArguments().getString(NODE_CODE));
        else
            adInfoDTO.setUserCode(Main.getNodeCode());

        adInfoDTO.setAppSign(null);

        // Without an install id, a random UUID is used, so each such report carries a different
        // session id.
        if (Main.getInstallId() != null) {
            adInfoDTO.setSessionID(Main.getInstallId());
        } else {
            adInfoDTO.setSessionID(UUID.randomUUID().toString());
        }

        DeviceDTO deviceDTO = new DeviceDTO();
        // Device details: OS type fixed to "ANDROID", OS version, model and serial from
        // PackageManagerUtil, plus a hash of the app signature as device sign.
        deviceDTO.setOSType("ANDROID");
        deviceDTO.setOSVersion(PackageManagerUtil.getOSVersion() + "");
        deviceDTO.setModel(PackageManagerUtil.getDeviceModel());
        deviceDTO.setSerialNumber(PackageManagerUtil.getDeviceSerial());
        adInfoDTO.setDeviceDTO(deviceDTO);
        adInfoDTO.setDeviceSign(PackageManagerUtil.getSignatureAsHash(getContext()));

        // Whether or not the new DTO already holds a metadata map, it ends up with "version" set
        // to the app's version code as a string.
        if (adInfoDTO.getMetadata() != null) {
            adInfoDTO.getMetadata().put("version", PackageManagerUtil.getVersionCode(getContext()) + "");
        } else {
            HashMap metaData = new HashMap();
            metaData.put("version", PackageManagerUtil.getVersionCode(getContext()) + "");
            adInfoDTO.setMetadata(metaData);
        }


        // Coordinates are added only when a last location is known; otherwise both stay unset.
        if (Main.getLastLocation() != null) {
            adInfoDTO.setLatitude(Main.getLastLocation().getLatitude() + "");
            adInfoDTO.setLongitude(Main.getLastLocation().getLongitude() + "");

        }


        return adInfoDTO;
    }


    /**
     * set item pictures
     */
    private void setItemPictures() {
        // A new adapter is created on each call and shown as a horizontal list; layoutManager is
        // the inherited field.
        itemPreviewFileAdapter = new ItemPreviewFileAdapter(getContext());

        itemPreviewFileAdapter.setPreviewFiles(itemModel.getPreviewFiles());
        layoutManager = new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
        recyclerPictures.setLayoutManager(layoutManager);
        recyclerPictures.setAdapter(itemPreviewFileAdapter);
    }


    /**
     * toggle emotions layout
     */
    private void toggleEmotionsLayout() {
        // Anything not VISIBLE, including INVISIBLE, counts as closed and becomes VISIBLE.
        if (layoutEmotions.getVisibility() == View.VISIBLE)
            layoutEmotions.setVisibility(View.GONE);
        else
            layoutEmotions.setVisibility(View.VISIBLE);

    }

    /**
     * check comment length and send comment
     */
    private void checkAndSendComment() {
        // At least three characters are required, counted as Java string length with spaces
        // included. For example, "ab" shows the length error and "abc" is sent.
        if (txtComment.getText().toString().length() > 2) {
            commentDTO.setComment(txtComment.getText().toString());
            // A comment without a chosen feeling is sent as UNKNOWN.
            if (commentDTO.getFeeling() == null) {
                commentDTO.setFeeling(Feeling.UNKNOWN);
            }
            commentProgressVisibility(View.VISIBLE);

            ServiceAPI service = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
            // Replaces the shared call field with the save request.
            this.call = service.saveComment(commentDTO);
            this.call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    ServiceResponse serviceResponse = (ServiceResponse) response.body();

                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        //logout it
                        Main.logout();
                        getActivity().finish();
                    } else {
                        // The spinner is hidden before the body is examined, so it clears on every
                        // non-401 answer.
                        commentProgressVisibility(View.GONE);
                        if (serviceResponse == null) {
                            try {
                                SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.comment_send_error));

                            } catch (Exception e) {
                            }
                            return;
                        }

                        if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                            try {
                                SnackUtil.makeMessageSnackBar(layoutComment, getString(R.string.comment_sent));

                            } catch (Exception e) {
                            }
                            // The box is emptied only on SUCCESS, so failed text stays for another
                            // try; the comments list is not reloaded here.
                            txtComment.setText("");
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // A network failure also restores the send icon and keeps the typed text.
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
     * comment progress visibility
     *
     * @param visibility visibility
     */
    private void commentProgressVisibility(int visibility) {
        // The send icon and spinner are swapped: VISIBLE hides the icon. Any other value, GONE or
        // INVISIBLE, shows the icon and is passed unchanged to the spinner.
        if (visibility == View.VISIBLE) {
            imgSendComment.setVisibility(View.GONE);
        } else {
            imgSendComment.setVisibility(View.VISIBLE);
        }
        progressWheel.setVisibility(visibility);
    }


    private void openSubscriptionActivity() {
        // Used after a 404 on the account lookup, for an inactive subscription, and for users who
        // are not self users.
        startActivity(new Intent(getContext(), SubscriptionActivity.class));
    }

    /**
     * init recycler view
     */
    @Override
    protected void initRecyclerView() {
        // Comments are listed vertically; the adapter itself is set in setRecyclerAdapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }
}
