/*
 * Runs internet radio playback as an Android service around one ExoPlayer instance and mirrors its
 * state in a custom foreground notification. A caller stores the activity context, station and
 * source code through configure, then calls attachPlayerListener, which builds the notification if
 * needed, installs a state listener and hands off to startPlayer to load the station URL and hold
 * a Wi-Fi lock. play, pause and stopPlayer are reached from notification buttons via
 * NotificationRadioReceiver, from app broadcasts registered in onStartCommand, and from the
 * phone-call listener, and each state change re-renders the notification through
 * updateNotification. The player, the configured context, station and source, and the running
 * instance are static fields shared across the app.
 */
package com.normerio.radios.ireland.fm.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.normerio.radios.ireland.fm.R;
import com.normerio.radios.ireland.fm.activities.ActivityCategoryDetails;
import com.normerio.radios.ireland.fm.activities.ActivitySearch;
import com.normerio.radios.ireland.fm.activities.MainActivity;
import com.normerio.radios.ireland.fm.models.Radio;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import state.PlayerState;

/**
 * Implements Player.EventListener itself and is registered on the player in onCreate, but its own
 * callbacks only forward to the interface defaults.
 */
public class RadioPlayerService extends Service implements Player.EventListener {

    /**
     * Created in startPlayer from the configured context and dismissed at the end of that same
     * call.
     */
    public static ProgressDialog progressDialog;
    /**
     * Set in onStartCommand rather than onCreate, so it stays null for a service that has only
     * been bound; NotificationRadioReceiver calls play, pause and stopPlayer through it.
     */
    @SuppressLint("StaticFieldLeak")
    public static RadioPlayerService instance = null;
    /**
     * Read once in onCreate: when true, the freshly built player gets playWhenReady set and the
     * flag is cleared.
     */
    public static boolean playWhenReadyPending;
    /**
     * Chooses the activity type onPlayerError casts the context to: 2 picks
     * ActivityCategoryDetails, 3 picks ActivitySearch, any other value MainActivity.
     */
    public static int source;
    /**
     * Activity context passed to configure; updateNotification broadcasts through it, startPlayer
     * builds its dialog and toast from it, onPlayerError casts it according to source, and
     * stopPlayer picks a cast by its runtime type.
     */
    public static Context context;
    /**
     * Starts as an empty Radio so getCurrentRadio returns an object before configure runs; its
     * name, image and URL feed the notification and startPlayer.
     */
    public static Radio currentRadio = new Radio();
    /**
     * Static, so each onCreate replaces it with a newly built player; stopPlayer releases it but
     * keeps the reference.
     */
    public static SimpleExoPlayer player;
    public static boolean autoPlayEnabled = false;
    public RemoteViews smallNotificationView, bigNotificationView;
    public PendingIntent stopPendingIntent, playPendingIntent, pausePendingIntent;
    public static boolean isStarted = false;
    public static boolean isDestroyed = false;
    public TelephonyManager telephonyManager;
    /**
     * True from a call-triggered pause until the call ends; also read and written through the
     * static accessors below.
     */
    public boolean pausedByCall = false;
    public AudioManager audioManager;
    /**
     * Set when connectivity drops during playback; cleared and acted on by connectivityReceiver
     * when connectivity returns.
     */
    public boolean connectivityLost;
    /**
     * Held while a stream is started; swapped for a new lock in startPlayer and released in
     * stopPlayer.
     */
    public WifiManager.WifiLock wifiLock;

    /**
     * Null until showForegroundNotification runs; updateNotification and attachPlayerListener test
     * it to decide whether the notification still has to be built.
     */
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;


    public MediaSessionCompat mediaSession;
    public MediaControllerCompat.TransportControls controller;
    /**
     * Listener installed by attachPlayerListener, kept so the next call can remove it before
     * adding its replacement.
     */
    public Player.EventListener playerListener;

    /**
     * Offhook and ringing both pause a playing stream and note it; idle resumes only when that
     * note is set, so a station the user paused stays paused after a call.
     */
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (isPlaying()) {
                        pausedByCall = true;
                        pause();
                    }
                    break;

                case TelephonyManager.CALL_STATE_IDLE:

                    if (pausedByCall) {
                        pausedByCall = false;
                        play();
                    }
                    break;
            }
        }
    };
    public String appName;
    public String broadcastName;
    /**
     * Each transport callback only calls the base implementation.
     */
    public MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback(){
        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onPlay() {
            super.onPlay();
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    };

    /**
     * Turns the in-app CONNECTIVITY_CHANGE broadcast into CONNECTIVITY_LOST or CONNECTIVITY_DISPO
     * for the UI. The stream is restarted only on the first "available" status after a loss during
     * playback, so a station the user had paused stays paused.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            if (action.equals("CONNECTIVITY_CHANGE")) {
                // A missing extra reads as 0 and is treated as lost; any nonzero value counts as
                // available.
                int status = intent.getIntExtra("connectivity_status", 0);
                if (status == 0) {
                    Intent localIntent = new Intent();
                    localIntent.setAction("CONNECTIVITY_LOST");
                    sendBroadcast(localIntent);
                    if (isPlaying())
                        connectivityLost = true;
                } else {
                    Intent localIntent = new Intent();
                    localIntent.setAction("CONNECTIVITY_DISPO");
                    sendBroadcast(localIntent);
                    if (connectivityLost) {
                        connectivityLost = false;
                        // The restart goes through attachPlayerListener, which loads
                        // currentRadio.radio_url again rather than resuming the old buffer.
                        attachPlayerListener();
                    }
                }
            }
        }
    };

    /**
     * Fires on the notification.cancel action registered in registerCancelReceiver; removes
     * notification 1 without touching playback.
     */
    public BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelNotification();
        }
    };


    /**
     * This and the two receivers below serve the PlayRadio, StopRadio and PauseRadio actions
     * registered in onStartCommand.
     */
    public BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            play();
        }
    };

    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            stopPlayer();
        }
    };

    public BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            pause();
        }
    };

    /**
     * Returned from onBind; bound clients reach this instance through LocalBinder.getService.
     */
    public final IBinder binder = new LocalBinder();

    public final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();


    public static int getSource() {
        return source;
    }

    /**
     * These static accessors read or write a given instance's fields; each setter returns the
     * value just stored.
     */
    public static boolean isConnectivityLost(RadioPlayerService radioPlayerService) {
        return radioPlayerService.connectivityLost;
    }

    public static boolean setConnectivityLost(RadioPlayerService radioPlayerService, boolean b) {
        radioPlayerService.connectivityLost = b;
        return radioPlayerService.connectivityLost;
    }

    public static void cancelNotificationOf(RadioPlayerService radioPlayerService) {
        radioPlayerService.cancelNotification();
    }

    public static boolean setPausedByCall(RadioPlayerService radioPlayerService, boolean b) {
        radioPlayerService.pausedByCall = b;
        return radioPlayerService.pausedByCall;
    }

    public static boolean isPausedByCall(RadioPlayerService radioPlayerService) {
        return radioPlayerService.pausedByCall;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Null until onStartCommand has run on some instance.
     */
    public static RadioPlayerService getInstance() {
        return instance;
    }

    public static Radio getCurrentRadio() {
        return currentRadio;
    }

    /**
     * Must run before attachPlayerListener: startPlayer parses currentRadio.radio_url and builds
     * its dialog from context, and updateNotification broadcasts through context.
     */
    public static void configure(Context _context, Radio radio, int src) {
        context = _context;
        currentRadio = radio;
        source = src;
    }

    /**
     * Id 1 is the id startForeground and updateNotification use, so this removes the playback
     * notification.
     */
    public final void cancelNotification() {

        if (notificationManager != null)
            notificationManager.cancel(1);
    }

    /**
     * Builds the notification on first use, refreshes both custom views for the given status and
     * reposts under id 1. Each handled status also broadcasts PLAYING_RADIO, PAUSED_RADIO or
     * STOPPED_RADIO through context for the UI.
     */
    public final void updateNotification(String playbackStatus) {
        if (notificationManager == null) {
            showForegroundNotification();
        }

        // Displayed name is lowercased and unescaped, e.g. "Rock &amp; Roll FM" becomes "rock &
        // roll fm".
        bigNotificationView.setTextViewText(R.id.tv_station_name, currentRadio.getRadio_name().toLowerCase().replace("&amp;", "&"));
        smallNotificationView.setTextViewText(R.id.tv_small_notification_station_name, currentRadio.getRadio_name().toLowerCase().replace("&amp;", "&"));
        // The status strings are the same ones showForegroundNotification sets as button actions,
        // so NotificationRadioReceiver and this switch share one vocabulary.
        switch (playbackStatus) {
            case "Playing":
                Intent intent = new Intent();
                intent.setAction("PLAYING_RADIO");
                context.sendBroadcast(intent);
                notificationBuilder.setContentText(context.getString(R.string.message_playing));
                notificationBuilder.setAutoCancel(false);
                notificationBuilder.setOngoing(true);

                bigNotificationView.setTextViewText(R.id.tv_station_category, context.getString(R.string.message_playing));

                // While playing, the play/pause button shows the pause icon and fires
                // pausePendingIntent; the paused and stopped branches swap in the start icon and
                // playPendingIntent.
                bigNotificationView.setImageViewResource(R.id.iv_player_station_play_pause, R.drawable.ic_pause);
                bigNotificationView.setOnClickPendingIntent(R.id.iv_player_station_play_pause, pausePendingIntent);

                bigNotificationView.setImageViewResource(R.id.iv_player_station_stop, R.drawable.ic_stop);
                bigNotificationView.setOnClickPendingIntent(R.id.iv_player_station_stop, stopPendingIntent);

                smallNotificationView.setTextViewText(R.id.tv_small_notification_station_category, context.getString(R.string.message_playing));
                smallNotificationView.setImageViewResource(R.id.iv_small_notification_player_station_play_pause, R.drawable.ic_pause);
                smallNotificationView.setOnClickPendingIntent(R.id.iv_small_notification_player_station_play_pause, pausePendingIntent);

                smallNotificationView.setImageViewResource(R.id.iv_small_notification_player_station_stop, R.drawable.ic_stop);
                smallNotificationView.setOnClickPendingIntent(R.id.iv_small_notification_player_station_stop, stopPendingIntent);

                // Writes the loaded station bitmap into both views, or the launcher icon into both
                // if loading fails.
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        bigNotificationView.setImageViewBitmap(R.id.iv_notification_station_image, bitmap);
                        smallNotificationView.setImageViewBitmap(R.id.iv_small_notification_station_image, bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        bigNotificationView.setImageViewResource(R.id.iv_notification_station_image, R.mipmap.ic_launcher);
                        smallNotificationView.setImageViewResource(R.id.iv_small_notification_station_image, R.mipmap.ic_launcher);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };

                // Only the playing state loads the station image. Paused and stopped keep whatever
                // image the views already hold. Picasso throws on an empty path.
                try {
                    Picasso.get().load(currentRadio.getRadio_image()).into(target);
                } catch (IllegalArgumentException e) {
                    // Routing the exception into onBitmapFailed applies the same launcher-icon
                    // fallback as a failed download.
                    target.onBitmapFailed(e, null);
                }
                break;

            case "Pause":
                Intent intentPause = new Intent();
                intentPause.setAction("PAUSED_RADIO");
                context.sendBroadcast(intentPause);
                notificationBuilder.setContentText(context.getString(R.string.message_paused));
                notificationBuilder.setAutoCancel(false);
                notificationBuilder.setOngoing(true);


                bigNotificationView.setTextViewText(R.id.tv_station_category, context.getString(R.string.message_paused));
                bigNotificationView.setImageViewResource(R.id.iv_player_station_play_pause, R.drawable.ic_start);
                bigNotificationView.setOnClickPendingIntent(R.id.iv_player_station_play_pause, playPendingIntent);

                smallNotificationView.setTextViewText(R.id.tv_small_notification_station_category, context.getString(R.string.message_paused));

                smallNotificationView.setImageViewResource(R.id.iv_small_notification_player_station_play_pause, R.drawable.ic_start);
                smallNotificationView.setOnClickPendingIntent(R.id.iv_small_notification_player_station_play_pause, playPendingIntent);

                bigNotificationView.setImageViewResource(R.id.iv_player_station_stop, R.drawable.ic_stop);
                bigNotificationView.setOnClickPendingIntent(R.id.iv_player_station_stop, stopPendingIntent);

                smallNotificationView.setImageViewResource(R.id.iv_small_notification_player_station_stop, R.drawable.ic_stop);
                smallNotificationView.setOnClickPendingIntent(R.id.iv_small_notification_player_station_stop, stopPendingIntent);
                break;

            case "Stop":
                Intent intentStop = new Intent();
                intentStop.setAction("STOPPED_RADIO");
                context.sendBroadcast(intentStop);
                notificationBuilder.setContentText(context.getString(R.string.message_stopped));
                // Stop makes the notification dismissible and auto-cancelling, while Playing and
                // Pause keep it ongoing.
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setOngoing(false);

                bigNotificationView.setTextViewText(R.id.tv_station_category, context.getString(R.string.message_stopped));
                bigNotificationView.setImageViewResource(R.id.iv_player_station_play_pause, R.drawable.ic_start);
                bigNotificationView.setOnClickPendingIntent(R.id.iv_player_station_play_pause, playPendingIntent);

                bigNotificationView.setImageViewResource(R.id.iv_player_station_stop, R.drawable.ic_stop);
                bigNotificationView.setOnClickPendingIntent(R.id.iv_player_station_stop, stopPendingIntent);


                smallNotificationView.setTextViewText(R.id.tv_small_notification_station_category, context.getString(R.string.message_stopped));
                smallNotificationView.setImageViewResource(R.id.iv_small_notification_player_station_play_pause, R.drawable.ic_start);
                smallNotificationView.setOnClickPendingIntent(R.id.iv_small_notification_player_station_play_pause, playPendingIntent);
                smallNotificationView.setImageViewResource(R.id.iv_small_notification_player_station_stop, R.drawable.ic_stop);
                smallNotificationView.setOnClickPendingIntent(R.id.iv_small_notification_player_station_stop, stopPendingIntent);

                break;

            default:
                // Other states, such as buffering, leave the notification unchanged
                return;
        }

        // Reposting under id 1 replaces the foreground notification in place instead of adding a
        // second one.
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Creates both RemoteViews, the three button PendingIntents and the channel, then promotes the
     * service to the foreground with notification id 1. Any exception is printed;
     * notificationManager is assigned only after the views and intents exist, so a failure before
     * that point leaves it null and the next updateNotification tries again.
     */
    public final void showForegroundNotification() {
        try {
            Intent intentClick = new Intent(this, MainActivity.class);
            // Tapping the notification body opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
            bigNotificationView = new RemoteViews(getPackageName(), R.layout.layout_custom_big_notification);
            smallNotificationView = new RemoteViews(getPackageName(), R.layout.layout_custom_notification);

            // Intent for playing and pausing the radio
            Intent intentPlay = new Intent(this, NotificationRadioReceiver.class);
            intentPlay.setAction("Playing");

            // All three use request code 12345 and the same Intent object, but each getBroadcast
            // runs after its own setAction, and differing actions make the PendingIntents distinct
            // instead of one overwriting another under FLAG_UPDATE_CURRENT.
            playPendingIntent = PendingIntent.getBroadcast(this, 12345, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);

            intentPlay.setAction("Pause");
            pausePendingIntent = PendingIntent.getBroadcast(this, 12345, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);


            intentPlay.setAction("Stop");
            stopPendingIntent = PendingIntent.getBroadcast(this, 12345, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from Android 8.0; low importance with vibration off keeps
            // playback updates silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("radio_channel",
                        getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }

            // The title uses radio_name with only &amp; unescaped and no lowercasing; the
            // lowercased form goes into the views in updateNotification.
            notificationBuilder = new NotificationCompat.Builder(this, "radio_channel")
                    .setContentTitle(currentRadio.radio_name.replace("&amp;", "&"))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContent(smallNotificationView)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCustomBigContentView(bigNotificationView)
                    .setContentIntent(pendingIntent);

            Notification notification = notificationBuilder.build();
            // Foreground status under id 1 keeps the service running while the stream plays in the
            // background.
            startForeground(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sets up the media session and builds the player; the receivers and the call listener are
     * only registered later, in onStartCommand.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        appName = this.getResources().getString(R.string.app_name);
        broadcastName = this.getResources().getString(R.string.brodcast_new);

        mediaSession = new MediaSessionCompat(this, getClass().getSimpleName());
        controller = mediaSession.getController().getTransportControls();
        mediaSession.setActive(true);
        // These flags let the session receive hardware media buttons and transport-control
        // commands, which are delivered to mediaSessionCallback.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Fixed metadata: artist "...", album the app name, title the brodcast_new string.
        MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "...")
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, appName)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, broadcastName)
                .build();

        mediaSession.setMetadata(mediaMetadata);
        mediaSession.setCallback(mediaSessionCallback);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter.Builder(getApplicationContext()).build();

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getApplicationContext(), trackSelectionFactory);
        // Adaptive track selection with a bandwidth meter lets the player choose among variants of
        // an adaptive stream by measured throughput.
        player = new SimpleExoPlayer.Builder(getApplicationContext())
                .setTrackSelector(trackSelector)
                .setBandwidthMeter(defaultBandwidthMeter)
                .build();
        player.addListener(this);

        if (playWhenReadyPending) {
            playWhenReadyPending = false;
            player.setPlayWhenReady(true);
        }
    }


    /**
     * Undoes onStartCommand and onCreate: stops call listening, drops the notification,
     * unregisters the five receivers, marks PlayerState as stopped and releases the session and
     * player. All steps share one try block, so an exception at any step is printed and the later
     * steps do not run.
     */
    @Override
    public void onDestroy() {

        try {
            if (telephonyManager != null)
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

            if (notificationManager != null)
                notificationManager.cancel(1);

            if (playReceiver != null) unregisterReceiver(playReceiver);
            if (stopReceiver != null) unregisterReceiver(stopReceiver);
            if (pauseReceiver != null) unregisterReceiver(pauseReceiver);

            if (cancelReceiver != null) unregisterReceiver(cancelReceiver);
            if (connectivityReceiver != null) unregisterReceiver(connectivityReceiver);

            // Cleared so code reading PlayerState sees the service as gone.
            PlayerState.serviceRunning = false;
            mediaSession.release();
            if (player != null) {
                player.release();
                player.removeListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These player callbacks are passed to the interface's default methods unchanged. State handling for the notification
     * happens in the listener added by attachPlayerListener.
     */
    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.EventListener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean b) {
        Player.EventListener.super.onIsLoadingChanged(b);
    }

    @Override
    public void onIsPlayingChanged(boolean b) {
        Player.EventListener.super.onIsPlayingChanged(b);
    }

    @Override
    public void onLoadingChanged(boolean b) {
        Player.EventListener.super.onLoadingChanged(b);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int i) {
        Player.EventListener.super.onMediaItemTransition(mediaItem, i);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean b, int i) {
        Player.EventListener.super.onPlayWhenReadyChanged(b, i);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlaybackStateChanged(int i) {
        Player.EventListener.super.onPlaybackStateChanged(i);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int i) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(i);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Player.EventListener.super.onPlayerError(error);
    }

    @Override
    public void onPlayerStateChanged(boolean b, int i) {
        Player.EventListener.super.onPlayerStateChanged(b, i);
    }

    @Override
    public void onPositionDiscontinuity(int i) {
        Player.EventListener.super.onPositionDiscontinuity(i);
    }

    @Override
    public void onRepeatModeChanged(int i) {
        Player.EventListener.super.onRepeatModeChanged(i);
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {
        Player.EventListener.super.onShuffleModeEnabledChanged(b);
    }

    /**
     * Publishes the instance and wires up external control: call-state listening plus the five
     * receivers. START_NOT_STICKY means the system does not recreate the service after killing it,
     * so a later start has to come from the app.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        instance = this;

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        registerPlayReceiver();
        registerStopReceiver();
        registerPauseReceiver();
        registerCancelReceiver();
        registerConnectivityReceiver();

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onStaticMetadataChanged(List list) {
        Player.EventListener.super.onStaticMetadataChanged(list);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int i) {
        Player.EventListener.super.onTimelineChanged(timeline, i);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object o, int i) {
        Player.EventListener.super.onTimelineChanged(timeline, o, i);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
    }

    /**
     * Gives a client in the same process the running service object.
     */
    public class LocalBinder extends Binder {
        public RadioPlayerService getService() {
            return RadioPlayerService.this;
        }
    }

    /**
     * Reports the requested state, playWhenReady, not actual audio output, so it is already true
     * while the stream buffers; false when no player exists.
     */
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    /**
     * Both use the player built in onCreate; each sets playWhenReady, then re-renders the
     * notification, which also broadcasts the matching UI action.
     */
    public void play() {
        player.setPlayWhenReady(true);
        updateNotification("Playing");
    }

    public void pause() {
        player.setPlayWhenReady(false);
        updateNotification("Pause");
    }

    /**
     * Handles the notification buttons, whose PendingIntents target this class explicitly; being
     * static, it reaches the service only through the static instance, and if that is null the
     * exception is caught and printed.
     */
    static public class NotificationRadioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action != null)
                try {
                    // Actions are the strings set in showForegroundNotification; any other action
                    // does nothing.
                    switch (action) {
                        case "Pause":
                            instance.pause();
                            break;
                        case "Playing":
                            instance.play();
                            break;

                        case "Stop":
                            instance.stopPlayer();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Makes sure the foreground notification exists before the stream starts, puts a listener for
     * errors and state changes in place of the one an earlier call added, then prepares and plays
     * the current station.
     */
    public void attachPlayerListener() {

        if (notificationManager == null) {
            showForegroundNotification();
        }

        // Removing the previous listener first keeps each connectivity restart from adding another
        // listener that would handle every state change a second time.
        player.removeListener(playerListener);
        player.addListener(playerListener = new Player.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Player.EventListener.super.onLoadingChanged(isLoading);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Player.EventListener.super.onPositionDiscontinuity(reason);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onSeekProcessed() {
                Player.EventListener.super.onSeekProcessed();
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.EventListener.super.onIsPlayingChanged(isPlaying);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // source picks the activity type the context is cast to, so the context and source
                // given to configure must agree or the cast throws. Each branch first pauses a
                // stream that still has playWhenReady set, so the notification shows paused.
                if (RadioPlayerService.getSource() == 2) {
                    if (RadioPlayerService.this.isPlaying()) {
                        RadioPlayerService.this.pause();
                    }
                    ((ActivityCategoryDetails) RadioPlayerService.getContext()).showPlayerError();
                } else if (RadioPlayerService.getSource() == 3) {
                    if (RadioPlayerService.this.isPlaying()) {
                        RadioPlayerService.this.pause();
                    }

                    ((ActivitySearch) RadioPlayerService.getContext()).showPlayerError();
                } else {
                    // Any other source makes the main screen rebind its station info instead of
                    // showing an error.
                    if (RadioPlayerService.this.isPlaying()) {
                        RadioPlayerService.this.pause();
                    }

                    ((MainActivity)RadioPlayerService.getContext()).bindRadioInfo();
                }
            }

            @Override
            public void onPlaybackStateChanged(int state) {

                // READY maps to Playing and ENDED to Pause; BUFFERING reaches the default branch
                // of updateNotification and leaves the notification as it was, and IDLE is not
                // handled.
                switch (state) {
                    case Player.STATE_READY:
                        updateNotification("Playing");
                        break;
                    case Player.STATE_BUFFERING:
                        updateNotification("Buffering");
                        break;

                    case Player.STATE_ENDED:
                        updateNotification("Pause");
                        break;
                }
            }
        });

        // Called only after the listener is in place, so the first READY or error from this load
        // reaches it.
        startPlayer();
    }

    /**
     * Each registration below uses a filter with one action, matching the receiver fields of the
     * same name.
     */
    public final void registerCancelReceiver() {
        IntentFilter filter = new IntentFilter("com.normerio.radios.ireland.fm.notification.cancel");
        registerReceiver(cancelReceiver, filter);
    }


    public final void registerConnectivityReceiver() {

        // A plain action name carrying a connectivity_status extra, distinct from the system's
        // android.net.conn broadcast.
        IntentFilter connectfilter = new IntentFilter("CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, connectfilter);
    }

    public final void registerPlayReceiver() {

        IntentFilter filter = new IntentFilter("com.normerio.radios.ireland.fm.audioplayer.PlayRadio");
        registerReceiver(playReceiver, filter);

    }

    public final void registerStopReceiver() {
        IntentFilter filter = new IntentFilter("com.normerio.radios.ireland.fm.audioplayer.StopRadio");
        registerReceiver(stopReceiver, filter);
    }

    public final void registerPauseReceiver() {
        IntentFilter filter = new IntentFilter("com.normerio.radios.ireland.fm.audioplayer.PauseRadio");
        registerReceiver(pauseReceiver, filter);
    }

    /**
     * Loads currentRadio.radio_url into the player and starts it while holding a full Wi-Fi lock.
     * Parsing, permission and player-state exceptions show the internet_disabled toast instead;
     * the dialog is dismissed in both cases, and other exception types propagate to the caller.
     */
    public final void startPlayer() {

        progressDialog = new ProgressDialog(context);
        try {
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(currentRadio.radio_url));
            player.setMediaItem(mediaItem);
            player.prepare();

            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // Acquired on every start, in place of the lock of an earlier start, and released in
            // stopPlayer.
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
            // WIFI_MODE_FULL keeps the Wi-Fi radio active while the screen is off.
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
            wifiLock.acquire();
            // Set after prepare and locking, so playback begins as soon as the player reaches
            // READY.
            player.setPlayWhenReady(true);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.internet_disabled), Toast.LENGTH_SHORT).show();
        }

        progressDialog.dismiss();
    }

    /**
     * First tells the owning activity to stop, picking it by its runtime type. The player is then
     * stopped and released, playing or paused.
     */
    public void stopPlayer() {

        // One try block covers both steps: an exception from the activity cast or call is printed
        // and skips the player teardown.
        try {
            if (RadioPlayerService.context instanceof ActivityCategoryDetails)
                ((ActivityCategoryDetails) RadioPlayerService.context).stopPlayback();
            else if (RadioPlayerService.context instanceof ActivitySearch)
                ((ActivitySearch) RadioPlayerService.context).stopPlayback();
            else ((MainActivity)RadioPlayerService.context).stopRadioService();

            // Teardown runs only when a player exists; stopForeground(true) drops foreground
            // status and removes the notification.
            if (player != null) {
                player.stop();
                player.release();
                if (wifiLock != null && wifiLock.isHeld())
                    wifiLock.release();
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
