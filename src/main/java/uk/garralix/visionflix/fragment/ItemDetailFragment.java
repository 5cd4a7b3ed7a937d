/*
 * Shows one catalogue item and lets the user download and install it, open it, or view its
 * content, and send a comment with a chosen feeling. The item comes either as Gson JSON in the
 * arguments or by id through a Retrofit call, and both paths end in setItemModelDetail. That
 * method fills the widgets, sets the status button label and creates the commentDTO that the
 * feeling and send listeners later fill in. The status button runs an AndroidNetworking download
 * into the cache folder and hands the file to the installer, with the downloading flag, fileName
 * and tempFile shared between its callbacks. Location is looked up on load and stored in Main,
 * where saveAdInfo reads it when it queues an install report.
 */
package uk.garralix.visionflix.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.enums.DocumentType;
import uk.garralix.common.enums.Feeling;
import uk.garralix.common.enums.ResponseStatus;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.request.AdInfoDTO;
import uk.garralix.common.network.request.CommentDTO;
import uk.garralix.common.network.request.DeviceDTO;
import uk.garralix.common.network.response.BaseProvider;
import uk.garralix.common.network.response.ItemModel;
import uk.garralix.common.network.service.ResponseCode;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.adapter.ItemPreviewFileAdapter;
import uk.garralix.visionflix.common.enums.DialogType;
import uk.garralix.visionflix.util.InstallationUtil;
import uk.garralix.visionflix.util.LocationUtil;
import uk.garralix.visionflix.util.PackageManagerUtil;
import uk.garralix.visionflix.util.PathUtil;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseButton;
import uk.garralix.visionflix.view.BaseEditText;
import uk.garralix.visionflix.view.BaseImageView;
import uk.garralix.visionflix.view.BaseRecyclerView;
import uk.garralix.visionflix.view.BaseTextView;
import uk.garralix.visionflix.view.ProgressWheel;
import uk.garralix.visionflix.view.dialog.MessageDialog;

/**
 * mainView, call, layoutManager, recyclerView and progressWheel are not declared here; they are
 * inherited and are assigned or read by this class.
 */
public class ItemDetailFragment extends BaseFragment {

    /**
     * Argument keys: ITEM_MODEL holds the item as Gson JSON, ITEM_ID an id to fetch, NODE_CODE an
     * optional user code for install reports, and ARCHIVE a flag copied into archive.
     */
    public static final String ITEM_MODEL = "ITEM_MODEL";
    public static final String ITEM_ID = "ITEM_ID";
    public static final String NODE_CODE = "NODE_CODE";
    public static final String ARCHIVE = "ARCHIVE";

    private BaseImageView appImageView;
    private BaseTextView appName;
    private BaseTextView appCategories;
    private BaseTextView appNodeId;
    private BaseButton statusButton;
    private ProgressBar progressBar;
    private ItemModel itemModel;
    private BaseTextView author;
    private BaseTextView description;
    private BaseTextView cities;
    private BaseTextView userAmount;
    private BaseTextView shareUserAmount;
    private LinearLayout layoutEarnIncome;
    private BaseTextView sumUserAmount;
    private BaseRecyclerView recyclerPictures;
    private ItemPreviewFileAdapter itemPicturesAdapter;
    private BaseImageView imgEmotions;
    private BaseEditText txtComment;
    private BaseImageView imgAnnoyed;
    private BaseImageView imgExcited;
    private BaseImageView imgSad;
    private BaseImageView imgHappy;
    private BaseImageView imgSendComment;
    private LinearLayout layoutEmotions;
    private ProgressWheel commentsProgressWheel;
    private FrameLayout layoutComment;
    /**
     * Recreated by every setItemModelDetail call and null until an item has been shown, so the
     * feeling icons and the send button need that call to have run first.
     */
    private CommentDTO commentDTO;
    /**
     * Cache file name built as name, space, version and ".apk". It is set when a download starts
     * and read again by the completion callback to start the installer.
     */
    private String fileName;
    /**
     * Goes true on the first progress report and back to false on completion or error. While it is
     * true, taps on the status button for a file-based item do nothing.
     */
    private boolean downloading = false;
    private boolean archive = false;
    private AdInfoDTO adInfoDTO;
    /**
     * The file for fileName inside the cache folder. The error callback deletes it so a partial
     * download is not later treated as an already cached APK.
     */
    private File tempFile;

    /**
     * Looks up every view from mainView. Only the name and category labels get Main's bold
     * typeface.
     */
    @Override
    protected void registerWidgets() {
        appImageView = mainView.findViewById(R.id.app_image_view);
        appName = mainView.findViewById(R.id.app_name);
        appName.setTypeface(Main.getIranSansBold());
        appCategories = mainView.findViewById(R.id.app_categories);
        appCategories.setTypeface(Main.getIranSansBold());
        appNodeId = mainView.findViewById(R.id.app_node_id);
        statusButton = mainView.findViewById(R.id.status_button);
        progressBar = mainView.findViewById(R.id.progress_bar);
        author = mainView.findViewById(R.id.author);
        description = mainView.findViewById(R.id.description);
        cities = mainView.findViewById(R.id.cities);
        userAmount = mainView.findViewById(R.id.user_amount);
        shareUserAmount = mainView.findViewById(R.id.share_user_amount);
        layoutEarnIncome = mainView.findViewById(R.id.layout_earn_income);
        sumUserAmount = mainView.findViewById(R.id.sum_user_amount);
        recyclerPictures = mainView.findViewById(R.id.recycler_pictures);
        imgEmotions = mainView.findViewById(R.id.img_emotions);
        layoutEmotions = mainView.findViewById(R.id.layout_emotions);
        txtComment = mainView.findViewById(R.id.txt_comment);
        imgAnnoyed = mainView.findViewById(R.id.img_annoyed);
        imgExcited = mainView.findViewById(R.id.img_exited);
        imgSad = mainView.findViewById(R.id.img_sad);
        imgHappy = mainView.findViewById(R.id.img_happy);
        imgSendComment = mainView.findViewById(R.id.img_send_comment);
        commentsProgressWheel = mainView.findViewById(R.id.comments_progress_wheel);
        // This is the inherited progressWheel; commentProgressVisibility shows and hides it while
        // a comment is being sent.
        progressWheel = mainView.findViewById(R.id.progress_wheel);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_item_detail, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An item asked for by id is shown by its answer, which may come after this.
        if (itemModel != null)
            setItemModelDetail();
    }

    /**
     * Builds a fresh adapter and layout manager on each call, so a redraw replaces the pictures
     * instead of adding to them.
     */
    private void setItemPictures() {
        itemPicturesAdapter = new ItemPreviewFileAdapter(getContext());
        itemPicturesAdapter.setPreviewFiles(itemModel.getPreviewFiles());
        // The third argument reverses the layout, so the first preview sits at the far end of the
        // horizontal row.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, true);
        recyclerPictures.setLayoutManager(layoutManager);
        recyclerPictures.setAdapter(itemPicturesAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs the location lookup again whatever was granted. If a permission is still missing,
        // getUserCurrentLocation simply requests it again.
        getUserCurrentLocation();
    }

    @Override
    public void loadOnline() {
        // The location lookup starts before the item loads and runs independently of it.
        getUserCurrentLocation();
        // archive only ever goes from false to true here; a missing key leaves it false.
        if (getArguments() != null && getArguments().getBoolean(ARCHIVE, false))
            archive = true;
        if (getArguments() != null) {
            // If both ITEM_ID and ITEM_MODEL are present, the JSON item is shown at once and the
            // network answer later replaces itemModel and redraws.
            if (getArguments().getString(ITEM_ID, null) != null) {
                call = ServiceGenerator.createService(ServiceAPI.class).item(getArguments().getString(ITEM_ID, null));
                call.enqueue(new Callback() {
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) {
                        ServiceResponse serviceResponse = (ServiceResponse) response.body();

                        // A 401 logs out and closes the host activity before the body is used.
                        // Other non-2xx codes give Retrofit a null body and fall through to the
                        // load-failure snackbar.
                        if (response.code() == ResponseCode.UNAUTHORIZED) {
                            Main.logout();
                            getActivity().finish();
                            return;
                        }

                        if (serviceResponse == null) {
                            // Any exception from showing the snackbar, for example once the
                            // fragment is detached, is swallowed so the callback cannot crash.
                            try {
                                SnackUtil.makeLoadFailureSnackBar(ItemDetailFragment.this, recyclerView);
                            } catch (Exception ignore) {
                            }
                            return;
                        }
                        // ServiceResponse carries its data untyped, so it is cast straight to
                        // ItemModel here.
                        itemModel = (ItemModel) serviceResponse.getData();
                        setItemModelDetail();
                    }

                    @Override
                    public void onFailure(@NonNull Call call, @NonNull Throwable t) {
                        try {
                            SnackUtil.makeLoadFailureSnackBar(ItemDetailFragment.this, recyclerView);
                        } catch (Exception ignore) {
                        }
                    }
                });
            }
            if(getArguments().getString(ITEM_MODEL, null) != null) {
                // Gson rebuilds the model from the JSON string passed in the arguments.
                itemModel = new Gson().fromJson(getArguments().getString(ITEM_MODEL, null), ItemModel.class);
                setItemModelDetail();
            }
        }

    }

    @Override
    protected void setListeners() {
        super.setListeners();
        imgEmotions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmotionsLayout();
            }
        });
        imgSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSendComment();
            }
        });
        // Each feeling icon writes its Feeling into commentDTO, closes the picker and shows the
        // chosen face on the toggle icon. The last feeling tapped wins.
        imgSad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty content URL means the item's file is fetched through
                // BaseProvider. Otherwise the tap leaves the app and opens the URL.
                if (itemModel.getContentURL() == null || itemModel.getContentURL().equals("")) {
                    if (!downloading) {
                        // Only APP items act here. VIDEO and SOUND items without a content URL do
                        // nothing on a tap, even though their label was set to stream.
                        if (itemModel.getBaseType() == DocumentType.APP) {
                            if (InstallationUtil.isAppInstalled(getContext(), itemModel.getPackageName())) {
                                InstallationUtil.openApp(getContext(), itemModel.getPackageName());
                            } else {
                                // Example: name "Notes" and version "2.1" give "Notes 2.1.apk",
                                // which is the same rule setItemModelDetail uses to pick its
                                // label.
                                fileName = itemModel.getName() + " " + itemModel.getVersion() + ".apk";
                                tempFile = new File(PathUtil.getCacheDir(getContext()), fileName);
                                // The name comes from item data. A name holding path separators or
                                // ".." could resolve outside the cache folder, so such names are
                                // refused and the tap ends with a failure message.
                                if (!isInsideFolder(new File(PathUtil.getCacheDir(getContext())), tempFile)) {
                                    try {
                                        SnackUtil.makeMessageSnackBar(statusButton, R.string.download_failed);
                                    } catch (Exception ignore) {
                                    }
                                    return;
                                }
                                // An APK already in the cache skips the download and goes straight
                                // to the installer.
                                if (!tempFile.exists()) {
                                    progressBar.setMax(100);
                                    progressBar.setProgress(0);
                                    progressBar.setVisibility(View.VISIBLE);
                                    statusButton.setText(getString(R.string.installing));
                                    // The request is tagged with the item id and saves into the
                                    // cache folder under fileName.
                                    AndroidNetworking.download(BaseProvider.getStaticFileUrl(itemModel.getFile()),
                                            PathUtil.getCacheDir(getContext()),
                                            fileName
                                    ).setTag(itemModel.getId()).setPriority(Priority.MEDIUM)
                                            .build().setDownloadProgressListener(new DownloadProgressListener() {
                                        @Override
                                        public void onProgress(long bytesDownloaded, long totalBytes) {
                                            // Example: 512000 of 2048000 bytes gives 0.25 * 100 =
                                            // 25. With totalBytes zero, the division gives
                                            // infinity or NaN, which the int cast turns into
                                            // Integer.MAX_VALUE or 0.
                                            progressBar.setProgress((int) ((((double) bytesDownloaded) / totalBytes) * 100));
                                            downloading = true;
                                        }
                                    }).startDownload(new DownloadListener() {
                                        @Override
                                        public void onDownloadComplete() {
                                            // Only the file name is passed; InstallationUtil
                                            // builds the install request from it.
                                            InstallationUtil.startInstallationIntent(getContext(), fileName);
                                            statusButton.setText(R.string.install);
                                            progressBar.setVisibility(View.GONE);
                                            statusButton.setVisibility(View.VISIBLE);
                                            downloading = false;
                                        }

                                        @Override
                                        public void onError(ANError anError) {
                                            try {
                                                SnackUtil.makeMessageSnackBar(statusButton, R.string.download_failed);
                                            } catch (Exception ignore) {
                                            }
                                            statusButton.setText(R.string.download);
                                            progressBar.setVisibility(View.GONE);
                                            statusButton.setVisibility(View.VISIBLE);
                                            // Removing a partial file matters because the exists
                                            // check above would otherwise send it to the installer
                                            // on the next tap.
                                            if (tempFile.exists())
                                                tempFile.delete();
                                            downloading = false;
                                        }
                                    });
                                } else {
                                    InstallationUtil.startInstallationIntent(getContext(), fileName);
                                }
                            }
                        }
                    }
                }else {
                    // If a particular store app is installed, its details page for the package
                    // opens in that app. Otherwise the content URL goes to whatever app handles
                    // ACTION_VIEW for it.
                    if (InstallationUtil.isAppInstalled(getContext(), "com.farsitel.bazaar")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("bazaar://details?id=" + itemModel.getPackageName()));
                        intent.setPackage("com.farsitel.bazaar");
                        startActivity(intent);

                    } else {
                        Uri uri = Uri.parse(itemModel.getContentURL());
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. Example: folder /c
     * and file /c/../x.apk become /c and /x.apk, which is outside. The separator is added so a
     * sibling such as /c2 does not pass as inside /c, and the folder itself does not count as
     * inside. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens or closes the feeling picker; the picker's visibility is the only state it uses.
     */
    private void toggleEmotionsLayout() {
        if (layoutEmotions.getVisibility() == View.VISIBLE)
            layoutEmotions.setVisibility(View.GONE);
        else
            layoutEmotions.setVisibility(View.VISIBLE);
    }

    private void checkAndSendComment() {
        // Comments of two characters or fewer get a toast instead of a send. Raw characters are
        // counted, so three spaces pass.
        if (txtComment.getText().toString().length() > 2) {
            // Falls back to UNKNOWN when no feeling was tapped. A chosen feeling stays on
            // commentDTO for later sends until setItemModelDetail replaces it.
            if (commentDTO.getFeeling() == null)
                commentDTO.setFeeling(Feeling.UNKNOWN);
            commentDTO.setComment(txtComment.getText().toString());
            commentProgressVisibility(View.VISIBLE);
            // Unlike the item fetch, this request carries the session cookie.
            call = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie()).saveComment(commentDTO);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    ServiceResponse serviceResponse = (ServiceResponse) response.body();

                    if (response.code() == ResponseCode.UNAUTHORIZED) {
                        Main.logout();
                        getActivity().finish();
                        return;
                    }

                    // The progress is hidden only after the 401 check, because on logout the
                    // activity is closing anyway.
                    commentProgressVisibility(View.GONE);
                    if (serviceResponse == null) {
                        try {
                            SnackUtil.makeMessageSnackBar(imgSendComment, getString(R.string.comment_send_error));
                        } catch (Exception ignore) {
                        }
                        return;
                    }
                    // Only SUCCESS clears the text and confirms. Any other status keeps the typed
                    // comment and shows no message.
                    if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                        try {
                            SnackUtil.makeMessageSnackBar(imgSendComment, getString(R.string.comment_sent));
                        } catch (Exception ignore) {
                        }
                        txtComment.setText("");
                    }
                }

                @Override
                public void onFailure(@NonNull Call call, @NonNull Throwable t) {
                    commentProgressVisibility(View.GONE);
                    try {
                        SnackUtil.makeMessageSnackBar(imgSendComment, getString(R.string.comment_send_error));
                    } catch (Exception ignore) {
                    }
                }
            });
        } else {
            Toast.makeText(getContext(), getString(R.string.comment_length_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Swaps the send icon with progressWheel. VISIBLE hides the icon; any other value, GONE or
     * INVISIBLE, shows it again.
     */
    private void commentProgressVisibility(int visibility) {
        if (visibility == View.VISIBLE)
            imgSendComment.setVisibility(View.GONE);
        else
            imgSendComment.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(visibility);
    }

    /**
     * Label by type: APP shows run when installed, install when a cached APK lies inside the cache
     * folder, and download otherwise. VIDEO and SOUND show stream. Any other type keeps the
     * previous label.
     */
    private void setItemModelDetail() {
        if (itemModel.getBaseType() == DocumentType.APP) {
            if (InstallationUtil.isAppInstalled(getContext(), itemModel.getPackageName())) {
                statusButton.setText(R.string.run);
            } else {
                String apkName = itemModel.getName() + " " + itemModel.getVersion() + ".apk";
                File apkFile = new File(PathUtil.getCacheDir(getContext()), apkName);
                // Applies the same name rule and containment check as the status button listener,
                // so the label and the tap agree on which file counts as cached.
                if (!isInsideFolder(new File(PathUtil.getCacheDir(getContext())), apkFile) || !apkFile.exists()) {
                    statusButton.setText(R.string.download);
                } else {
                    statusButton.setText(R.string.install);
                }
            }
        } else if (itemModel.getBaseType() == DocumentType.VIDEO) {
            statusButton.setText(R.string.stream);
        } else if (itemModel.getBaseType() == DocumentType.SOUND) {
            statusButton.setText(R.string.stream);
        }
        // The pictures row is built only when a pictures list exists; otherwise the recycler keeps
        // any earlier adapter.
        if (itemModel.getPictures() != null) {
            setItemPictures();
        }

        Picasso.with(getContext()).load(BaseProvider.getStaticFileUrl(itemModel.getItemIcon())).transform(Main.getImageTransformation()).into(appImageView);
        appName.setText(itemModel.getSubject());
        appCategories.setText("");
        // Category names are joined with no separator, so "Games" and "Puzzle" show as
        // "GamesPuzzle".
        for (int i = 0; i < itemModel.getCategories().size(); i++) {
            appCategories.append(itemModel.getCategories().get(i).getName());
        }
        appNodeId.setText("");
        // When the owner has no name, author keeps its earlier text; getContentOwnerModel itself
        // must not return null.
        if (itemModel.getContentOwnerModel().getName() != null) {
            author.setText(itemModel.getContentOwnerModel().getName());
        }
        description.setText(itemModel.getDescription());
        cities.setText("");

        // A new comment object on every call means a feeling picked before a redraw, such as the
        // one in onResume, is dropped.
        commentDTO = new CommentDTO();
        commentDTO.setItem(itemModel.getId());
    }

    /**
     * Builds an install report for the current item and adds it to Main's pending list, where
     * sendPendingAppInstall later matches it against installed packages.
     */
    private void saveAdInfo() {
        adInfoDTO = new AdInfoDTO();
        adInfoDTO.setItemID(itemModel.getId());
        // The NODE_CODE argument wins over Main's node code. getArguments must not be null here.
        if (getArguments().getString(NODE_CODE) != null)
            adInfoDTO.setUserCode(getArguments().getString(NODE_CODE));
        else
            adInfoDTO.setUserCode(Main.getNodeCode());
        adInfoDTO.setAppSign(null);
        // Without an install id, each report gets its own random UUID as session id.
        if (Main.getInstallId() != null) {
            adInfoDTO.setSessionID(Main.getInstallId());
        } else {
            adInfoDTO.setSessionID(UUID.randomUUID().toString());
        }

        DeviceDTO deviceDTO = new DeviceDTO();
        deviceDTO.setOSType("ANDROID");
        deviceDTO.setOSVersion("" + PackageManagerUtil.getOSVersion());
        deviceDTO.setModel(PackageManagerUtil.getDeviceModel());
        deviceDTO.setSerialNumber(PackageManagerUtil.getDeviceSerial());
        adInfoDTO.setDeviceDTO(deviceDTO);
        adInfoDTO.setDeviceSign(PackageManagerUtil.getSignatureAsHash(getContext()));
        // After this block the metadata map exists and its "version" key holds the app's version
        // code as text.
        if (adInfoDTO.getMetadata() != null) {
            adInfoDTO.getMetadata().put("version", "" + PackageManagerUtil.getVersionCode(getContext()));
        } else {
            HashMap hashMap = new HashMap<>();
            hashMap.put("version", "" + PackageManagerUtil.getVersionCode(getContext()));
            adInfoDTO.setMetadata(hashMap);
        }
        // "packageName" stores the item's package, or "UNKNOWN" when it has none.
        HashMap hashMap = adInfoDTO.getMetadata();
        if (itemModel.getPackageName() != null) {
            hashMap.put("packageName", itemModel.getPackageName());
        } else {
            hashMap.put("packageName", "UNKNOWN");
        }
        adInfoDTO.setMetadata(hashMap);

        // Coordinates are sent as text and only when getUserCurrentLocation has stored a location.
        if (Main.getLastLocation() != null) {
            adInfoDTO.setLatitude("" + Main.getLastLocation().getLatitude());
            adInfoDTO.setLongitude("" + Main.getLastLocation().getLongitude());
        }
        // When a pending list already exists, the report is added only if its package name is not
        // yet queued. With no list, a new one-element list is saved.
        if (Main.getPendingAppInstall() != null) {
            if (!Main.isPackageNameExist(itemModel.getPackageName()))
                Main.addPendingPackageName(adInfoDTO);
        } else {
            List<AdInfoDTO> adInfoDTOS = new ArrayList<>();
            adInfoDTOS.add(adInfoDTO);
            Main.savePendingAppInstall(adInfoDTOS);
        }
    }

    /**
     * Checks every metadata value of every pending report, not only packageName, against installed
     * packages. Each value that matches sends that report through setAdInfo with the value as the
     * package name.
     */
    private void sendPendingAppInstall() {
        if (Main.getPendingAppInstall() != null) {
            List<AdInfoDTO> pendingAppInstalls = Main.getPendingAppInstall();
            for (int i = 0; i < pendingAppInstalls.size(); i++) {
                HashMap hashMap = pendingAppInstalls.get(i).getMetadata();
                Set<String> keys = hashMap.keySet();
                for (String key : keys) {
                    if (InstallationUtil.isAppInstalled(getContext(), (String) hashMap.get(key))) {
                        setAdInfo(pendingAppInstalls.get(i), (String) hashMap.get(key));
                    }
                }
            }
        }
    }

    /**
     * Attaches the session cookie only when the user entity reports a self user.
     */
    private void setAdInfo(AdInfoDTO adInfoDTO, final String packageName) {
        ServiceAPI serviceAPI;
        if (Main.userEntity.isSelfUser()) {
            serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        } else {
            serviceAPI = ServiceGenerator.createService(ServiceAPI.class);
        }
        Call call = serviceAPI.setAdInfo(adInfoDTO);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                ServiceResponse serviceResponse = (ServiceResponse) response.body();

                if (response.code() == ResponseCode.UNAUTHORIZED) {
                    Main.logout();
                    getActivity().finish();
                    return;
                }

                // The data is a result code string mapped to a localized message; an unrecognised
                // code shows other_reason.
                String res = (String) serviceResponse.getData();
                MessageDialog messageDialog = new MessageDialog(getContext(), DialogType.MESSAGE);
                switch (res) {
                    case "NOT_LOGIN":
                        messageDialog.setMessage(getString(R.string.not_login));
                        break;
                    case "NOT_FOUND_CITY":
                        messageDialog.setMessage(getString(R.string.not_found_city));
                        break;
                    case "NOT_FOUND_PROVINCE":
                        messageDialog.setMessage(getString(R.string.not_found_province));
                        break;
                    case "INVALID_PROVINCE":
                        messageDialog.setMessage(getString(R.string.invalid_province));
                        break;
                    case "INVALID_IP":
                        messageDialog.setMessage(getString(R.string.invalid_ip));
                        break;
                    case "UNKNOWN":
                        messageDialog.setMessage(getString(R.string.unknown));
                        break;
                    case "IN_PROCESS":
                        messageDialog.setMessage(getString(R.string.in_process));
                        break;
                    case "BLOCK_IP":
                        messageDialog.setMessage(getString(R.string.block_ip));
                        break;
                    case "INVALID_ITEM":
                        messageDialog.setMessage(getString(R.string.invalid_item));
                        break;
                    case "INVALID_USER_CODE":
                        messageDialog.setMessage(getString(R.string.invalid_user_code));
                        break;
                    case "INVALID_CITY":
                        messageDialog.setMessage(getString(R.string.invalid_city));
                        break;
                    default:
                        messageDialog.setMessage(getString(R.string.other_reason));
                        break;
                }
                // Whatever the code, the dialog appears and the package leaves the pending list,
                // so each answered report is removed.
                messageDialog.show();

                Main.removeFromPendingAppInstall(packageName);
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull Throwable t) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancelAll stops every AndroidNetworking request, so an unfinished APK download ends when
        // the fragment is destroyed.
        AndroidNetworking.cancelAll();
    }

    /**
     * Pulses the view between scale 0 and 1 three times on both axes, then holds full size. Seven
     * keyframes split 1000 ms into six equal steps of about 167 ms, and the last step goes from
     * 1.0 to 1.0.
     */
    private void shareButtonAnim(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 0.0F, 1.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F),
                ObjectAnimator.ofFloat(view, "scaleY", 0.0F, 1.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F)
        );
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    private void getUserCurrentLocation() {
        // On API 23 and up, if either location permission is missing, both are requested with code
        // 100 and the method stops there. Below 23, permissions are granted at install, so the
        // check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                return;
            }
        }

        if (getActivity() != null) {
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // The lookup runs only when the GPS provider is enabled. Otherwise nothing is stored
            // and Main keeps any older location.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // The fused client's cached last location is tried first, because it answers
                // without waiting for a new fix.
                LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            Main.setLastLocation(location);
                        }else{
                            // No cached fix available, ask for a fresh one
                            LocationUtil.getLocation(getContext(), new LocationUtil.OnLocationChanged() {
                                @Override
                                public void locationChanged(Location location) {
                                    // A null result leaves Main's stored location unchanged.
                                    if (location != null) {
                                        Main.setLastLocation(location);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }
}
