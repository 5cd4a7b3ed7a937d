/*
 * Runs the launch screen: it records the screen size, reads a deep-link item from the launch URI,
 * then decides where the user goes next. For a self user, loadOnline asks the update service about
 * the installed version code. The answer leads to one of four outcomes: open home, offer an
 * optional update, require a forced update, or fetch the user's profile first through getMyInfo.
 * Other users go to authentication. Update APKs are downloaded into the cache directory and handed
 * to an install intent once both external-storage permissions are held, and openHomeActivity and
 * openLoginActivity pad the wait so the splash lasts about two seconds from a given start time.
 */
package uk.garralix.visionflix.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.common.Constant;
import uk.garralix.common.enums.ResponseStatus;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.ServiceGeneratorAVM;
import uk.garralix.common.network.response.AppUpdateModel;
import uk.garralix.common.network.service.ResponseCode;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.util.DeviceInchesUtil;
import uk.garralix.visionflix.util.InstallationUtil;
import uk.garralix.visionflix.util.NetworkUtil;
import uk.garralix.visionflix.util.NodeItemUtil;
import uk.garralix.visionflix.util.PackageManagerUtil;
import uk.garralix.visionflix.util.PathUtil;
import uk.garralix.visionflix.util.SharedPreferencesUtil;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.BaseButton;
import uk.garralix.visionflix.view.BaseTextView;
import uk.garralix.visionflix.view.ProgressWheel;

public class SplashActivity extends BaseActivity {
    /**
     * Extra key read by getExtra from the launching intent; the value found is forwarded to
     * HomeActivity under HomeActivity's own ITEM_ID key.
     */
    public static String ITEM_ID="ITEM_ID";
    /**
     * Request codes passed to requestSdcardPermission, so onRequestPermissionsResult knows whether
     * to resume the forced or the optional download.
     */
    public final static int forceUpdateRequestPermissionRequestCode = 1001;
    public final static int optionalUpdateRequestPermissionRequestCode = 1002;

    private BaseTextView versionName;
    private ProgressWheel progressWheel;
    private BaseButton retry;
    private LinearLayout downloadNewVersionLayout;
    private LinearLayout downloadNewVersionOptionalLayout;
    private BaseButton rejectOptional;
    private BaseButton download;
    private BaseButton downloadOptional;
    private ProgressBar progressBarOptional;
    /**
     * Set by getExtra and passed on to HomeActivity by openHomeActivity; it stays null when
     * neither the string extra nor the extras bundle holds the key.
     */
    private String itemId;
    /**
     * Node code and item id decoded in onCreate from a deep-link URI; both stay null when the
     * activity was not opened by a link.
     */
    private String refNodeCode=null;
    private String refItemID=null;
    /**
     * Both are set together by checkAndPrepareApplication just before an update layout is shown,
     * so they hold values by the time either download button can be tapped; the name becomes the
     * APK file name, the file the last segment of the download URL.
     */
    private String newVersionName;
    private String newVersionFile;

    @Override
    protected void registerWidgets() {
        versionName=findViewById(R.id.version_name);
        progressWheel=findViewById(R.id.progress_wheel);
        downloadNewVersionLayout=findViewById(R.id.download_new_version_layout);
        downloadNewVersionOptionalLayout=findViewById(R.id.download_new_version_optional_layout);
        rejectOptional=findViewById(R.id.reject_optional);
        download=findViewById(R.id.download);
        downloadOptional=findViewById(R.id.download_optional);
        progressBarOptional=findViewById(R.id.progress_bar_optional);
        retry=findViewById(R.id.retry);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        DeviceInchesUtil deviceInchesUtil = new DeviceInchesUtil(this);
        // Screen size is stored in Main's static fields for other screens to read.
        Main.deviceHeightInPixel = deviceInchesUtil.getHeightInPixel();
        Main.deviceWidthInPixel = deviceInchesUtil.getWidthInPixel();
        versionName.setText(PackageManagerUtil.getVersionName(this));

        Uri url = getIntent().getData();
        String scheme;
        if(url!=null) {
            scheme = url.getScheme();
            // With the custom scheme the encoded item is the URI's host part; a null or empty host
            // leaves both references null.
            if (scheme.equals("visionflix")) {
                if (url.getHost() != null && !url.getHost().equals("")) {
                    String item = url.getHost();
                    refNodeCode = NodeItemUtil.decoder(item).getNodeCode();
                    refItemID = NodeItemUtil.decoder(item).getItemID();
                }
            }
            // With http links the encoded item is the last path segment instead of the host.
            if (scheme.equals("http")) {
                String item = url.getLastPathSegment();
                refNodeCode = NodeItemUtil.decoder(item).getNodeCode();
                refItemID = NodeItemUtil.decoder(item).getItemID();
            }
        }

    }

    @Override
    protected void onInternetConnected() {
        super.onInternetConnected();
        // Only a splash left on its retry button starts its checks again; one whose checks are
        // running or done goes on from them.
        if (retry.getVisibility() == View.VISIBLE) {
            retry.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);
            loadOnline();
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Retry resumes at the profile request rather than the update check, whichever step made
        // it visible; onInternetConnected reruns loadOnline instead.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                getMyInfo();
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both download buttons need read and write storage permission first; when
                // missing, the request code tells onRequestPermissionsResult which download to
                // start after the grant.
                if (checkSdcardPermissionGranted()) {
                    downloadForceUpdate();
                } else {
                    requestSdcardPermission(forceUpdateRequestPermissionRequestCode);
                }
            }
        });
        downloadOptional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkSdcardPermissionGranted()) {
                    downloadOptionalUpdate();
                } else {
                    requestSdcardPermission(optionalUpdateRequestPermissionRequestCode);
                }
            }
        });
        rejectOptional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts rejections of the optional update: a missing value (-1) becomes 1,
                // otherwise it increments by one. checkAndPrepareApplication stops offering once
                // the count reaches 3, so the third rejection is the last one shown.
                if (SharedPreferencesUtil.loadInt(getString(R.string.shared_preferences_optional_update_suggest_count), -1) == -1) {
                    SharedPreferencesUtil.saveInt(getString(R.string.shared_preferences_optional_update_suggest_count), 1);
                } else {
                    SharedPreferencesUtil.saveInt(getString(R.string.shared_preferences_optional_update_suggest_count), SharedPreferencesUtil.loadInt(getString(R.string.shared_preferences_optional_update_suggest_count), -1) + 1);
                }
                // A start time of 0 makes the delay in openHomeActivity hugely negative, which
                // Handler treats as no delay, so home opens at once.
                openHomeActivity(0);
            }
        });
    }

    @Override
    public void loadOnline() {
        super.loadOnline();
        // Non-self users skip both the update check and the topic subscription and reach
        // authentication after the two-second splash.
        if (Main.userEntity.isSelfUser()) {
            checkAndPrepareApplication();
            fireBaseSubscribeToTopic();
        } else {
            openLoginActivity(Calendar.getInstance().getTimeInMillis());
        }
    }

    @Override
    protected void getExtra() {
        super.getExtra();
        // Looks first for a string extra, then in the extras bundle under the same key; if neither
        // holds it, itemId keeps its earlier value.
        if(getIntent()!=null) {
            if (getIntent().getStringExtra(ITEM_ID) != null) {
                itemId = getIntent().getStringExtra(ITEM_ID);
            } else {
                if (getIntent().getExtras() != null && getIntent().getExtras().getString(ITEM_ID) != null) {
                    itemId = getIntent().getExtras().getString(ITEM_ID);
                }
            }
        }
    }

    private void fireBaseSubscribeToTopic(){
        // Subscribes the device to the NEW_VIDEO messaging topic; the completion result is only
        // read into a local.
        FirebaseMessaging.getInstance().subscribeToTopic("NEW_VIDEO")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        boolean success = task.isSuccessful();
                    }
                });
    }

    private void openLoginActivity(final long startTimeMillis) {
        // The delay is 2000 ms minus the time already spent since startTimeMillis, e.g. starting
        // at T and reaching here at T+300 waits 1700 ms; over 2000 ms gives a negative delay,
        // which Handler runs without waiting. finish() removes the splash from the back stack.
        long openTimeMillis=Calendar.getInstance().getTimeInMillis();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent =new Intent(SplashActivity.this, AuthenticationActivity.class);
                startActivity(intent);
                finish();
            }
        }, 2000L-(openTimeMillis-startTimeMillis));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks both permissions instead of reading grantResults, so granting only one of the
        // two starts nothing, and the user can tap the button again.
        if (requestCode==forceUpdateRequestPermissionRequestCode){
            if(checkSdcardPermissionGranted()) {
                downloadForceUpdate();
            }
        }
        if(requestCode==optionalUpdateRequestPermissionRequestCode){
            if(checkSdcardPermissionGranted()) {
                downloadOptionalUpdate();
            }
        }
    }

    private void getMyInfo() {
        progressWheel.setVisibility(View.VISIBLE);
        ServiceAPI serviceAPI= ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
        // Uses Main's session cookie; the reply chooses between login, retry and home.
        serviceAPI.getMyInformation().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ServiceResponse serviceResponse=(ServiceResponse)response.body();
                // Checked before the body because Retrofit leaves body() null for non-2xx
                // responses, so a 401 would otherwise land in the generic error branch. Passing
                // the current time after logout gives the full two-second wait.
                if (response.code()== ResponseCode.UNAUTHORIZED) {
                    Main.logout();
                    openLoginActivity(Calendar.getInstance().getTimeInMillis());
                    return;
                }
                // A null body or non-success status shows the error and the retry button, whose
                // click calls this method again.
                if (serviceResponse==null || serviceResponse.getStatus() != ResponseStatus.SUCCESS){
                    try {
                        SnackUtil.makeMessageSnackBar(progressWheel, R.string.error);
                        retry.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    }catch (Exception exp){}
                }else {
                    if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                        // A start time of 1000 ms lies long past, so the computed delay is
                        // negative and home opens immediately.
                        openHomeActivity(1000L);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                try {
                    SnackUtil.makeMessageSnackBar(progressWheel, R.string.error);
                }catch (Exception exp){}
                retry.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
            }
        });
    }

    private void downloadOptionalUpdate(){
        // For example newVersionName "app_name-42" gives "app_name-42.apk" in the cache directory;
        // the same name tags the request and is handed to the installer.
        final String fileName =newVersionName+".apk";
        progressBarOptional.setMax(100);
        progressBarOptional.setProgress(0);
        progressBarOptional.setVisibility(View.VISIBLE);
        downloadOptional.setVisibility(View.GONE);
        // The URL is the AVM HTTPS host, then static/general-file/, then the file name given by
        // the update reply.
        AndroidNetworking.download(Constant.getAVMHttpsHost()+"static/general-file/"+newVersionFile,PathUtil.getCacheDir(this),fileName)
                .setTag(fileName)
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        // Percentage from a double division, e.g. 512 of 2048 bytes gives 25;
                        // integer division would stay at 0 until the download ended.
                        progressBarOptional.setProgress((int)((bytesDownloaded/(double) totalBytes)*100));

                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Opens the installer for the downloaded APK, then hides the offer and
                        // puts the download button back in its idle state.
                        InstallationUtil.startInstallationIntent(SplashActivity.this,fileName);

                        progressWheel.setVisibility(View.VISIBLE);
                        downloadNewVersionOptionalLayout.setVisibility(View.GONE);
                        progressBarOptional.setVisibility(View.GONE);
                        downloadOptional.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onError(ANError error) {
                        try {
                            SnackUtil.makeMessageSnackBar(download,R.string.download_failed);
                        }catch (Exception exp){}

                        // The offer stays, to download again or to go on without it.
                        progressWheel.setVisibility(View.GONE);
                        downloadNewVersionOptionalLayout.setVisibility(View.VISIBLE);
                        progressBarOptional.setVisibility(View.GONE);
                        downloadOptional.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Runs the same download as the optional update and shows progress on the same optional
     * progress bar and button; only the error handling differs.
     */
    private void downloadForceUpdate(){
        final String fileName =newVersionName+".apk";
        progressBarOptional.setMax(100);
        progressBarOptional.setProgress(0);
        progressBarOptional.setVisibility(View.VISIBLE);
        downloadOptional.setVisibility(View.GONE);
        AndroidNetworking.download(Constant.getAVMHttpsHost()+"static/general-file/"+newVersionFile,PathUtil.getCacheDir(this),fileName)
                .setTag(fileName)
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        progressBarOptional.setProgress((int)((bytesDownloaded/(double) totalBytes)*100));

                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        InstallationUtil.startInstallationIntent(SplashActivity.this,fileName);

                        progressWheel.setVisibility(View.VISIBLE);
                        downloadNewVersionOptionalLayout.setVisibility(View.GONE);
                        progressBarOptional.setVisibility(View.GONE);
                        downloadOptional.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onError(ANError error) {
                        try {
                            SnackUtil.makeMessageSnackBar(download,R.string.download_failed);
                        }catch (Exception exp){}


                        // The force-update layout is not touched here, so it stays on screen with
                        // its download button for another attempt.
                        progressWheel.setVisibility(View.VISIBLE);
                        downloadNewVersionOptionalLayout.setVisibility(View.GONE);
                        progressBarOptional.setVisibility(View.GONE);
                        downloadOptional.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Uses the same two-second padding as openLoginActivity; itemId is attached only when set, so
     * otherwise HomeActivity gets no extra.
     */
    private void openHomeActivity(final long startTimeMillis) {

        long openTimeMillis=Calendar.getInstance().getTimeInMillis();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent =new Intent(SplashActivity.this, HomeActivity.class);
                if (itemId != null) {
                    intent.putExtra(HomeActivity.ITEM_ID, itemId);
                }

                startActivity(intent);
                finish();
            }
        }, 2000L-(openTimeMillis-startTimeMillis));
    }

    public void checkAndPrepareApplication() {
        if (NetworkUtil.isInternetConnected()) {
            // Taken before the request so network time counts toward the two-second splash, e.g. a
            // 700 ms reply leaves a 1300 ms wait.
            final long openTimeMillis = Calendar.getInstance().getTimeInMillis();
            ServiceAPI serviceAPI = ServiceGeneratorAVM.createService(ServiceAPI.class);
            // Sends the installed version code; the reply's flags choose one of the paths below.
            serviceAPI.checkAppUpdate("YOUR_APP_SIGNATURE", PackageManagerUtil.getVersionCode(this)).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    ServiceResponse<AppUpdateModel> serviceResponse = (ServiceResponse) response.body();
                    // A null body, like a non-success status further down, only shows the failure
                    // snackbar; the wheel keeps spinning and no retry button appears.
                    if (serviceResponse == null) {
                        try {
                            SnackUtil.makeSplashFailureSnackBar(SplashActivity.this,findViewById(R.id.resno_logo));
                        }catch (Exception exp){}
                    } else {
                        if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                            // If the installed code already equals the latest code, or the offer
                            // was rejected three times, go home; otherwise store the file and name
                            // and show the optional offer.
                            if (serviceResponse.getData().isNewVersionAvailable()) {
                                if (PackageManagerUtil.getVersionCode(SplashActivity.this) == serviceResponse.getData().getLastVersionCode() ||
                                        SharedPreferencesUtil.loadInt(SplashActivity.this.getString(R.string.shared_preferences_optional_update_suggest_count), -1) >= 3) {
                                    openHomeActivity(openTimeMillis);
                                } else {
                                    newVersionFile=serviceResponse.getData().getAppFile();
                                    newVersionName=getString(R.string.app_name)+"-"+serviceResponse.getData().getLastVersionCode();
                                    progressWheel.setVisibility(View.GONE);
                                    downloadNewVersionOptionalLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Without a forced update, self users fetch their profile first
                                // and getMyInfo then opens home, while others go home directly;
                                // with a forced update the mandatory download layout is shown.
                                if (!serviceResponse.getData().isForceUpdate()) {
                                    if (Main.userEntity.isSelfUser()) {
                                        getMyInfo();
                                    } else {
                                        openHomeActivity(openTimeMillis);
                                    }
                                } else {
                                    newVersionFile=serviceResponse.getData().getAppFile();
                                    newVersionName=getString(R.string.app_name)+"-"+serviceResponse.getData().getLastVersionCode();
                                    progressWheel.setVisibility(View.GONE);
                                    downloadNewVersionLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            try {
                                SnackUtil.makeSplashFailureSnackBar(SplashActivity.this,findViewById(R.id.resno_logo));
                            }catch (Exception exp){}
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // A failed request shows retry, whose click resumes at getMyInfo.
                    retry.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                    try {
                        SnackUtil.makeSplashFailureSnackBar(SplashActivity.this,findViewById(R.id.resno_logo));
                    }catch (Exception exp){}
                }
            });
        } else {
            // Offline: retry appears now, and onInternetConnected reruns loadOnline when the base
            // activity later reports a connection.
            retry.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
            try {
                SnackUtil.makeMessageSnackBar(findViewById(R.id.resno_logo), R.string.internet_connection_failed);
            }catch (Exception exp){}
        }
    }

    private boolean checkSdcardPermissionGranted() {
        // Before Marshmallow storage permissions are granted at install time, so no runtime check
        // is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        } else {
            return true;
        }
    }

    private void requestSdcardPermission(int requestCode) {
        // requestSdcardPermission is only reached when checkSdcardPermissionGranted returns false,
        // which happens only on Marshmallow and later, so this version check always passes there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

}
