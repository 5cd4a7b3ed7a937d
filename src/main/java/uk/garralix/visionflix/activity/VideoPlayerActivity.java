/*
 * Plays one video or sound item with ExoPlayer and remembers, per item, how far playback got.
 * getExtra reads the item, address or preview file id from the intent, and each onResume calls
 * loadOnline, which removes any earlier player. loadOnline then plays at once, or first asks the
 * server whether the account is subscribed. play builds a new player and a listener whose first
 * track change seeks to the item's saved position and then deletes that entry. The lifecycle
 * callbacks save the position into a JSON map in shared preferences before they stop or release
 * the player.
 */
package uk.garralix.visionflix.activity;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.garralix.common.enums.DocumentType;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.response.AccountModel;
import uk.garralix.common.network.response.BaseProvider;
import uk.garralix.common.network.response.FileModel;
import uk.garralix.common.network.response.ItemModel;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.util.SharedPreferencesUtil;
import uk.garralix.visionflix.util.SnackUtil;
import uk.garralix.visionflix.view.AnimatedProgress;
import uk.garralix.visionflix.view.BaseImageView;

public class VideoPlayerActivity extends BaseActivity {
    /**
     * Intent extra keys: ITEM_MODEL carries an item serialised to JSON for Gson, URL carries a
     * direct address, and PREVIEW_FILE_ID carries a file id whose address is fetched from the
     * server.
     */
    public static final String ITEM_MODEL = "ITEM_MODEL";
    public static final String PREVIEW_FILE_ID = "PREVIEW_FILE";
    public static final String URL = "URL";

    private SimpleExoPlayerView simpleExoPlayerView;
    private BaseImageView imgVoicePreview;
    private AnimatedProgress animatedProgress;
    /**
     * Null until play runs, and set back to null after release by onPause, onDestroy and
     * onDetachedFromWindow.
     */
    private SimpleExoPlayer simpleExoPlayer;
    private ItemModel itemModel;
    /**
     * Set from the item's file or the URL extra in getExtra, or later from the preview file lookup
     * callback.
     */
    private String url;
    private String previewFileId = null;

    @Override
    protected void registerWidgets() {
        simpleExoPlayerView = findViewById(R.id.simple_exo_player_view);
        imgVoicePreview = findViewById(R.id.img_voice_preview);
        animatedProgress = findViewById(R.id.animated_progress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs before onStart and onResume, and onResume's loadOnline builds a new player, so this
        // one only has its position saved and its resources freed.
        if (simpleExoPlayer != null) {
            saveVideoPosition();
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onPause runs before onStop and has already set the field to null, so saveVideoPosition
        // does nothing here and the stop call throws, which the catch absorbs.
        try {
            saveVideoPosition();
            simpleExoPlayer.stop();
        } catch (Exception e) {
            /* ignore */
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The position is saved before release because the field is nulled afterwards and
        // saveVideoPosition skips a null player.
        try {
            saveVideoPosition();
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        } catch (Exception e) {
            /* ignore */
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // By this point onPause has normally cleared the player, so this block usually ends in the
        // catch.
        try {
            saveVideoPosition();
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        } catch (Exception e) {
            /* ignore */
        }
    }

    @Override
    public void loadOnline() {
        super.loadOnline();
        // When the field is null the stop call throws and the catch skips both steps, so a first
        // load goes straight on.
        try {
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
        } catch (Exception e) {
            /* ignore */
        }
        // The indicator stays up until the listener reports STATE_READY, or for good if no branch
        // below starts playback.
        progressVisibility(true);
        if (itemModel != null) {
            // The price picks the path: 0 plays at once, anything up to 100 (negatives included)
            // needs an active subscription, and a price above 100 takes neither branch, so nothing
            // plays.
            if (itemModel != null && itemModel.getPrice() == 0) {
                play();
            } else if (itemModel != null && itemModel.getPrice() <= 100) {
                if (Main.getSessionCookie() != null) {
                    ServiceAPI requestHandler = ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie());
                    Call<ServiceResponse<AccountModel>> caller = requestHandler.getMyInformation();

                    caller.enqueue(new Callback<ServiceResponse<AccountModel>>() {
                        @Override
                        public void onResponse(Call<ServiceResponse<AccountModel>> call, Response<ServiceResponse<AccountModel>> response) {
                            // Once the user has left, onResume asks again.
                            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                                return;
                            // Retrofit returns a null body for a non-2xx status, and that case is
                            // reported as a connection failure; a body with null data falls
                            // through both branches and shows no message.
                            ServiceResponse<AccountModel> serviceResponse = response.body();
                            if (serviceResponse == null) {
                                try {
                                    SnackUtil.makeMessageSnackBar(simpleExoPlayerView, getString(R.string.connection_failed));
                                } catch (Exception e) {
                                    /* ignore */
                                }
                                return;
                            } else if (serviceResponse.getData() != null) {
                                AccountModel accountModel = serviceResponse.getData();
                                // A subscribed account plays; otherwise the subscription screen
                                // opens and finish removes this activity from the back stack.
                                if (accountModel.isSubStatus()) {
                                    play();
                                } else {
                                    Intent intent = new Intent(VideoPlayerActivity.this, SubscriptionActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ServiceResponse<AccountModel>> call, Throwable t) {
                            try {
                                SnackUtil.makeMessageSnackBar(simpleExoPlayerView, getString(R.string.connection_failed));
                            } catch (Exception e) {
                                /* ignore */
                            }
                        }
                    });
                } else {
                    // With no session cookie there is no account to check, so the subscription
                    // screen opens and this activity finishes.
                    startActivity(new Intent(this, SubscriptionActivity.class));
                    finish();
                }
            }
        } else if (url != null) {
            play();
        }
    }

    @Override
    protected void getExtra() {
        super.getExtra();
        // An item plays its file, unless a URL extra names another address.
        if (getIntent().getStringExtra(ITEM_MODEL) != null) {
            itemModel = new Gson().fromJson(getIntent().getStringExtra(ITEM_MODEL), ItemModel.class);
            url = BaseProvider.getStaticFileUrl(itemModel.getFile());
        }
        if (getIntent().getStringExtra(URL) != null)
            url = getIntent().getStringExtra(URL);
        // The lookup is asynchronous, so url may still be null when onResume's loadOnline first
        // runs; the callback fills it in.
        if (getIntent().getStringExtra(PREVIEW_FILE_ID) != null) {
            previewFileId = getIntent().getStringExtra(PREVIEW_FILE_ID);
            getVideoAndPlay(previewFileId);
        }
    }

    private void getVideoAndPlay(String fileId) {
        // The file lookup is made without the session cookie, and the static address is built from
        // the id the server returns.
        ServiceAPI requestHandler = ServiceGenerator.createService(ServiceAPI.class);
        Call<ServiceResponse<FileModel>> caller = requestHandler.getFileInfo(fileId);
        caller.enqueue(new Callback<ServiceResponse<FileModel>>() {
            @Override
            public void onResponse(Call<ServiceResponse<FileModel>> call, Response<ServiceResponse<FileModel>> response) {
                ServiceResponse<FileModel> serviceResponse = response.body();
                // A null body is reported as a connection failure, and a body without file data is
                // reported with the separate cdn_failed message.
                if (serviceResponse == null) {
                    try {
                        SnackUtil.makeMessageSnackBar(simpleExoPlayerView, getString(R.string.connection_failed));
                    } catch (Exception e) {
                        /* ignore */
                    }
                    return;
                } else if (serviceResponse.getData() != null) {
                    url = BaseProvider.getStaticFileUrl(serviceResponse.getData().getId());
                    // Once the user has left, onResume plays the url.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                        play();
                } else {
                    try {
                        SnackUtil.makeMessageSnackBar(simpleExoPlayerView, getString(R.string.cdn_failed));
                    } catch (Exception e) {
                        /* ignore */
                    }
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse<FileModel>> call, Throwable t) {
                try {
                    SnackUtil.makeMessageSnackBar(simpleExoPlayerView, getString(R.string.connection_failed));
                } catch (Exception e) {
                    /* ignore */
                }
            }
        });
    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The player still exists here because onPause has not run yet; onPause saves again a
        // moment later with the same or a later position.
        saveVideoPosition();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Same teardown as onPause; if onPause already cleared the field, the catch absorbs the
        // failed stop call.
        try {
            saveVideoPosition();
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        } catch (Exception e) {
            /* ignore */
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, the first included, rebuilds playback through loadOnline, which matches
        // onPause releasing the player.
        loadOnline();
    }

    /**
     * Shown while loading starts and during buffering, and hidden once the player reports
     * STATE_READY.
     */
    private void progressVisibility(boolean visibility) {
        if (visibility)
            animatedProgress.setVisibility(View.VISIBLE);
        else
            animatedProgress.setVisibility(View.GONE);
    }

    //بیرون کشیدن لینک ویدیوی معرفی و پخش آن
    private void getIntroAndPlay() {
        // Does nothing when the metadata has no intro entry; the entry's toString result is used
        // as the address.
        if (itemModel.getMetadata() != null && itemModel.getMetadata().get("intro") != null) {
            String introUrl = itemModel.getMetadata().get("intro").toString();

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
            simpleExoPlayerView.setPlayer(simpleExoPlayer);
            simpleExoPlayerView.hideController();

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "VisionFlix"), bandwidthMeter);
            DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
            BaseMediaSource mediaSource;
            // Uses the same rule as play: an address containing "-service/static/" is a
            // progressive file, and any other address is treated as HLS.
            if (introUrl.contains("-service/static/")) {
                mediaSource = new ExtractorMediaSource(Uri.parse(introUrl), dataSourceFactory, defaultExtractorsFactory, null, null);
            } else {
                mediaSource = new HlsMediaSource(Uri.parse(introUrl), dataSourceFactory, null, null);
            }
            simpleExoPlayer.prepare(mediaSource);
            simpleExoPlayer.setPlayWhenReady(true);
            // The intro runs without controls, and the listener gets true so that STATE_ENDED
            // chains into play for the main content.
            simpleExoPlayerView.setUseController(false);
            setPlayerListener(true);
        }
    }

    /**
     * Requires url to be non-null, since url.contains would throw otherwise. Each call releases
     * the player in the field, if any, and stores a new one there: the account is asked from both
     * onCreate and onResume, and each answer plays.
     */
    private void play() {
        if (simpleExoPlayer != null)
            simpleExoPlayer.release();
        // SOUND items show an image over the player, loaded from the preImageFile metadata entry
        // when there is one.
        if (itemModel != null && itemModel.getBaseType() == DocumentType.SOUND) {
            imgVoicePreview.setVisibility(View.VISIBLE);
            if (itemModel.getMetadata() != null && itemModel.getMetadata().get("preImageFile") != null) {
                Picasso.with(this).load(BaseProvider.getStaticFileUrl(itemModel.getMetadata().get("preImageFile").toString())).into(imgVoicePreview);
            }
        }
        // One bandwidth meter feeds both the adaptive track selection and the data source, so
        // measured download speed drives which HLS variant is picked.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
        simpleExoPlayerView.setPlayer(simpleExoPlayer);
        simpleExoPlayerView.hideController();

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "VisionFlix"), bandwidthMeter);
        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
        BaseMediaSource mediaSource;
        // Addresses containing "-service/static/" are read as progressive files by the extractors,
        // and all others as HLS playlists.
        if (url.contains("-service/static/")) {
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(defaultExtractorsFactory).createMediaSource(Uri.parse(url));
        } else {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));

        }
        simpleExoPlayer.prepare(mediaSource);
        simpleExoPlayer.setPlayWhenReady(true);
        // The main content gets the controller, and false makes the listener finish the activity
        // when playback ends.
        simpleExoPlayerView.setUseController(true);
        // The listener goes on the player created just above, so each player instance carries one
        // listener from this call.
        setPlayerListener(false);
    }

    //لیسنر پخش کننده ویدیو
    private void setPlayerListener(final boolean introVideo) {
        simpleExoPlayer.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                // Positions are in milliseconds. With a duration of 600000 and a saved 30000, the
                // difference exceeds 10, so playback seeks to 30 s. A saved 599995 leaves 5 and
                // playback starts from zero. The entry is removed either way, so later track
                // changes do not seek again.
                if (itemModel != null && getPausedVideosPosition() != null && getPausedVideosPosition().get(itemModel.getId()) != null) {
                    if (simpleExoPlayer.getDuration() - Long.parseLong(getPausedVideosPosition().get(itemModel.getId()).toString()) > 10) {
                        simpleExoPlayer.seekTo(Long.parseLong(getPausedVideosPosition().get(itemModel.getId()).toString()));
                    }
                    removePositionVideo();
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only buffering and ready change the indicator; ended and idle leave it as it is.
                switch (playbackState) {

                    case SimpleExoPlayer.STATE_BUFFERING:
                        progressVisibility(true);
                        break;
                    case SimpleExoPlayer.STATE_ENDED:
                        break;
                    case SimpleExoPlayer.STATE_IDLE:
                        break;
                    case SimpleExoPlayer.STATE_READY:
                        progressVisibility(false);
                        break;
                }
                // When the intro ends, the main content starts. When the main content ends, the
                // activity closes.
                if (playbackState == SimpleExoPlayer.STATE_ENDED) {
                    if (introVideo) {
                        play();
                    } else {
                        finish();
                    }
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

    private void saveVideoPosition() {
        // Each item id keys its own position string inside one JSON map. Saving item b at 5000
        // over {"a":"1000"} gives {"a":"1000","b":"5000"}, and saving a again overwrites only a.
        // Without an item nothing is stored.
        if (simpleExoPlayer != null && simpleExoPlayer.getCurrentPosition() > -1) {
            if (getPausedVideosPosition() != null) {
                if (itemModel != null) {
                    HashMap hashMap = getPausedVideosPosition();
                    hashMap.put(itemModel.getId(), String.valueOf(simpleExoPlayer.getCurrentPosition()));
                    SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_last_video_paused_position), new Gson().toJson(hashMap));
                }
            } else {
                if (itemModel != null) {
                    HashMap hashMap = new HashMap<>();
                    hashMap.put(itemModel.getId(), String.valueOf(simpleExoPlayer.getCurrentPosition()));
                    SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_last_video_paused_position), new Gson().toJson(hashMap));
                }
            }
        }
    }

    private void removePositionVideo() {
        // Rewrites the stored map without the current item's entry; it is called only after
        // onTracksChanged has checked that itemModel is non-null.
        if (getPausedVideosPosition() != null) {
            HashMap hashMap = getPausedVideosPosition();
            hashMap.remove(itemModel.getId());
            SharedPreferencesUtil.saveString(getString(R.string.shared_preferences_last_video_paused_position), new Gson().toJson(hashMap));
        }
    }

    private HashMap getPausedVideosPosition() {
        // Returns null when nothing has been stored yet; otherwise it parses a fresh map on each
        // call, so changes reach storage only through saveString.
        if (SharedPreferencesUtil.loadString(getString(R.string.shared_preferences_last_video_paused_position), null) != null) {
            return new Gson().fromJson(SharedPreferencesUtil.loadString(getString(R.string.shared_preferences_last_video_paused_position), null), new TypeToken<HashMap<String, String>>() {
            }.getType());

        }
        return null;
    }
}
