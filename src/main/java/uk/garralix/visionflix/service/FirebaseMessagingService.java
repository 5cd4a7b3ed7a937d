/*
 * Handles incoming push messages whose data map carries a "type" key naming a NotificationType,
 * and turns each one into a notification, a screen launch or nothing. Each case sets the static
 * intent to the screen or link a tap should open and sets showNotify, then calls
 * buildNotification, which reads both fields instead of taking them as parameters, so they must be
 * set first. URL messages first ask the server for a token through Retrofit and notify only in the
 * success callback. POPUP messages also add their value to a JSON list in shared preferences and,
 * if the app is on top, open PopupMessageActivity at once. onNewToken stores a refreshed token for
 * self users.
 */
package uk.garralix.visionflix.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.common.Constant;
import uk.garralix.common.enums.ResponseStatus;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.PopupMessageActivity;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.activity.SplashActivity;
import uk.garralix.visionflix.common.enums.NotificationType;
import uk.garralix.visionflix.util.FcmTokenUtil;
import uk.garralix.visionflix.util.PackageManagerUtil;
import uk.garralix.visionflix.util.SharedPreferencesUtil;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Reset to this service on every message so that buildNotification and the popup launch can
     * use it from the asynchronous URL callback too.
     */
    private static Context context;
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    /**
     * The tap target for the next notification; each case writes it and buildNotification reads
     * it, so a later message replaces it.
     */
    private static Intent intent;
    private PendingIntent notifyPendingIntent;
    /**
     * Gates buildNotification; it is false only while a POPUP arrives with the app in the
     * foreground.
     */
    private boolean showNotify = true;

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        context = this;

        // A message with no data gives the switch nothing to route, so it is dropped.
        if (remoteMessage.getData() == null || remoteMessage.getData().size() <= 0) {
            return;
        }

        if (remoteMessage.getData().get("type") == null) {
            return;
        }

        // valueOf throws IllegalArgumentException for a name that is not in NotificationType, and
        // such a message opens the home screen instead. FLAG_ACTIVITY_NEW_TASK is needed because a
        // service has no task of its own to start an activity in.
        try {
            NotificationType.valueOf(remoteMessage.getData().get("type"));
        } catch (Exception e) {
            intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }


        // After the check above this second valueOf cannot throw.
        switch (NotificationType.valueOf(remoteMessage.getData().get("type"))) {
            case ITEM:
                showNotify = true;
                intent = new Intent(this, SplashActivity.class);
                intent.setPackage("uk.garralix.visionflix");
                // The "value" field holds the item id, which the splash screen receives as the
                // ITEM_ID extra.
                intent.putExtra(HomeActivity.ITEM_ID, remoteMessage.getData().get("value"));
                buildNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
                break;
            case URL: {
                showNotify = true;
                ServiceAPI serviceAPI = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                Call call;
                // Without a recorded location, latitude and longitude go as empty strings. The two
                // empty arguments before them are sent in both branches.
                if (Main.getLastLocation() != null) {
                    call = serviceAPI.getToken(remoteMessage.getData().get("value"), "", "", Main.getLastLocation().getLatitude() + "", Main.getLastLocation().getLongitude() + "", PackageManagerUtil.getAndroidId() + "");
                } else {
                    call = serviceAPI.getToken(remoteMessage.getData().get("value"), "", "", "", "", PackageManagerUtil.getAndroidId() + "");
                }

                // enqueue returns at once and delivers the response later, so for URL messages the
                // intent is set and the notification built only after the server replies.
                call.enqueue(new Callback<ServiceResponse>() {
                    @Override
                    public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                        ServiceResponse serviceResponse = response.body();

                        // A missing body ends here without a notification, and onFailure below
                        // also does nothing, so a failed lookup shows nothing.
                        if (serviceResponse == null) {
                            return;
                        }

                        if (serviceResponse.getStatus() == ResponseStatus.SUCCESS) {
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The link is the HTTPS host plus "url/clix/" plus the returned data:
                            // data "abc" gives host + "url/clix/abc", opened by whichever app
                            // handles ACTION_VIEW.
                            intent.setData(Uri.parse(Constant.getHttpsHost() + "url/clix/" + serviceResponse.getData()));
                            buildNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
                        }
                    }

                    @Override
                    public void onFailure(Call<ServiceResponse> call, Throwable t) {
                    }
                });
                break;
            }
            case NEW_VIDEO: {
                showNotify = true;
                intent = new Intent(this, SplashActivity.class);
                // With SINGLE_TOP and CLEAR_TOP, a splash instance already in the task is reused
                // and the activities above it are closed, rather than a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setPackage("uk.garralix.visionflix");

                // Unlike ITEM, the id is optional here; without a value the splash screen opens
                // with no ITEM_ID extra.
                if (remoteMessage.getData() != null && remoteMessage.getData().get("value") != null) {
                    intent.putExtra(HomeActivity.ITEM_ID, remoteMessage.getData().get("value"));
                }

                buildNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
                break;
            }
            case POPUP: {
                // Set before buildNotification runs below, so no notification is posted while the
                // app is in front.
                if (isForeground("uk.garralix.visionflix")) {
                    showNotify = false;
                } else {
                    showNotify = true;
                }
                // The preference holds a JSON array of strings. While nothing is saved the default
                // is null, Gson returns null, and a new list is started.
                ArrayList<String> receivedPushMessages = new Gson().fromJson(SharedPreferencesUtil.loadString(getString(R.string.shared_preferences_received_push_messsage), null), new TypeToken<ArrayList<String>>() {
                }.getType());

                if (receivedPushMessages != null && !receivedPushMessages.isEmpty()) {
                    receivedPushMessages.add(remoteMessage.getData().get("value"));
                } else {
                    receivedPushMessages = new ArrayList<>();
                    receivedPushMessages.add(remoteMessage.getData().get("value"));
                }

                sharedPreferences = getSharedPreferences("NODINO", MODE_PRIVATE);
                editor = sharedPreferences.edit();
                editor.putString(getString(R.string.shared_preferences_received_push_messsage), new Gson().toJson(receivedPushMessages));
                // apply writes to disk in the background, but the new value can be read from the
                // preferences at once.
                editor.apply();

                intent = new Intent(this, HomeActivity.class);
                intent.setPackage("uk.garralix.visionflix");
                intent.putExtra(HomeActivity.POPUP, remoteMessage.getData().get("value"));

                // This uses the showNotify set above. The foreground branch below starts
                // PopupMessageActivity with no extras; the message value is held only in the saved
                // list and in the intent built above.
                buildNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
                /** Check if application is in foreground */
                if (isForeground("uk.garralix.visionflix")) {
                    showNotify = false;
                    Intent navigate = new Intent(context, PopupMessageActivity.class);
                    navigate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(navigate);
                } else {
                    showNotify = true;
                }
                break;
            }
            // NEW_TICKET and NEW_CHAT are accepted but produce no notification and open no screen.
            case NEW_TICKET:
                break;
            case NEW_CHAT:
                break;
            // Any other listed type opens the home screen, as an unknown type does.
            default:
                intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if (Main.userEntity.isSelfUser()) {
            FcmTokenUtil.getInstance().saveToken(token);
        }
    }

    /**
     * Percent-decodes the title and body, so "New%20episode" and "New+episode" both become "New
     * episode". A null or malformed value makes decode throw, the catch swallows it, and that text
     * stays null.
     */
    private void buildNotification(String rawTitle, String rawBody) {
        if (showNotify) {
            String title = null;
            String body = null;

            try {
                title = URLDecoder.decode(rawTitle, "UTF-8");
            } catch (Exception e) {
            }
            try {
                body = URLDecoder.decode(rawBody, "UTF-8");
            } catch (Exception e) {
            }

            // From API 26 (Android 8.0) a notification needs a channel. Creating a channel whose
            // id already exists does not change it, so this call on each message matters only the
            // first time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The "notify_001" id given here is replaced by the setChannelId call below.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "notify_001");

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

                bigTextStyle.bigText(body);
                bigTextStyle.setBigContentTitle(title);
                bigTextStyle.setSummaryText("");

                // A random request code makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT
                // does not overwrite the extras of an earlier notification that is still showing.
                notifyPendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationChannel notificationChannel = new NotificationChannel("VisionFlixChannel", "VisionFlix channel", NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(notificationChannel);
                builder.setContentIntent(notifyPendingIntent);

                builder.setSmallIcon(R.mipmap.icon);
                builder.setContentTitle(title);
                builder.setContentText(body);
                builder.setPriority(Notification.PRIORITY_DEFAULT);
                builder.setChannelId(notificationChannel.getId());
                builder.setSound(soundUri);
                builder.setStyle(bigTextStyle);
                builder.setAutoCancel(true);

                Notification notification = builder.build();

                // A random notification id keeps each message as its own entry instead of
                // replacing the last one.
                notificationManager.notify(new Random().nextInt(), notification);
            } else {
                // Before API 26 no channel is needed; the empty channel id passed to the builder
                // is ignored on those versions.
                notifyPendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "")
                        .setSmallIcon(R.mipmap.icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setContentIntent(notifyPendingIntent)
                        .setSound(soundUri)
                        .setAutoCancel(true);

                Notification notification = notificationBuilder.build();
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                notificationManager.notify(new Random().nextInt(), notification);
            }
        }
    }

    /**
     * Compares the package of the top activity in the most recent task. From API 21,
     * getRunningTasks returns only the caller's own tasks, which is enough to tell whether this
     * app is on top.
     */
    public boolean isForeground(String packageName) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        // No task to inspect counts as not in the foreground.
        if (tasks.isEmpty()) {
            return false;
        }
        ComponentName componentInfo = tasks.get(0).topActivity;
        return componentInfo.getPackageName().equals(packageName);
    }

}
