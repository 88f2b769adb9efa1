/*
 * Runs a streamed radio player as a foreground service driven by PLAY and STOP intent actions.
 * PLAY registers with AccountManager, requests audio focus, creates a MediaPlayer that prepares
 * asynchronously, and shows a connecting notification. onPrepared then starts playback, swaps the
 * notification under the same id 101, and broadcasts a start action. Audio focus changes duck,
 * pause, resume or release the shared player field. STOP, completion and destruction all go
 * through stopPlayback, which undoes the PLAY steps. Bound clients reach the service instance
 * through RadioBinder.
 */
package com.pellaza.lib.radio;

import android.app.NotificationManager;
import androidx.core.app.NotificationCompat;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedMetaData;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;


import com.pellaza.lib.ui.radio.RadioPlayerActivity;

import app.chat.lib.account.AccountManager;

import java.io.IOException;

import org.wonderchat1.R;

public final class RadioService extends Service
implements
	MediaPlayer.OnPreparedListener,
	MediaPlayer.OnErrorListener,
	MediaPlayer.OnInfoListener,
	MediaPlayer.OnCompletionListener,
	AudioManager.OnAudioFocusChangeListener,
	MediaPlayer.OnBufferingUpdateListener,
	MediaPlayer.OnSeekCompleteListener {

	public final static String TAG = RadioService.class.getSimpleName();
	/**
	 * Null when nothing is playing or preparing. PLAY is ignored while it is set, and stopPlayback
	 * and permanent focus loss reset it to null so a later PLAY or focus gain can build a new one.
	 */
	public MediaPlayer player;
	/**
	 * True from a PLAY request until the player is prepared, playback stops, or the server dies
	 * while connecting.
	 */
	public boolean connecting = false;

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void onAudioFocusChange(
		final int audioFocus) {
		switch (audioFocus) {
			// If a permanent loss released the player, regaining focus builds and prepares a fresh
			// one. The volume reset below also undoes a duck to 0.1.
			case android.media.AudioManager.AUDIOFOCUS_GAIN: {
				if (this.player == null) {
					startPlayer();
				}
				else if (!this.player.isPlaying()) {
					this.player.start();
				}

				this.player.setVolume(1.0f, 1.0f);
				break;
			}
			case android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
				// Lost focus for a short time, but it's ok to keep playing
				// at an attenuated level
				if (this.player != null && this.player.isPlaying()) {
					this.player.setVolume(0.1f, 0.1f);
				}
				break;
			}
			case android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
				// Lost focus for a short time: pause playback without
				// releasing the media player
				if (this.player != null && this.player.isPlaying()) {
					this.player.pause();
				}
				break;
			}
			case android.media.AudioManager.AUDIOFOCUS_LOSS: {
				// Lost focus for an unbounded amount of time: stop playback
				// and release media player
				if (this.player != null) {
					if (this.player.isPlaying()) {
						this.player.stop();
					}
					this.player.release();
					this.player = null;
				}
				break;
			}
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Each bind gets a new binder, and each returns this same service instance.
		return new RadioBinder();
	}

	@Override
	public void onCompletion(
		final MediaPlayer mediaPlayer) {
		// Broadcasts the same stop action as the STOP command, so listeners see one signal for
		// both endings.
		stopPlayback();
		sendBroadcast(new Intent("com.pellaza.lib.irc.radio.action.stop"));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the player, audio focus and foreground state even when the service ends without
		// a STOP action.
		stopPlayback();
	}

	@Override
	public boolean onError(
		final MediaPlayer mediaPlayer,
		final int what,
		final int extra ) {
		if (this.connecting && what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			this.connecting = false;
		}
		// Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion,
		// which stops playback and broadcasts stop.
		return false;
	}

	@Override
	public boolean onInfo(
		final MediaPlayer mediaPlayer,
		final int what,
		final int extra) {
		return false;
	}

	@Override
	public void onPrepared(
		final MediaPlayer mediaPlayer) {
		// Preparation has finished, so the connecting phase ends before playback starts.
		this.connecting = false;

		mediaPlayer.start();

		final Intent intent = new Intent(this, RadioPlayerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// FLAG_IMMUTABLE is required for PendingIntents on newer Android versions. SINGLE_TOP
		// reuses the player activity if it is already on top.
		final PendingIntent pendingIntent = PendingIntent.getActivity(this,
			0, intent,
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
			this,
			"com.pellaza.lib.radio.service"
		);
		builder.setSmallIcon(R.drawable.ic_notification_radio);
		builder.setContentTitle(getString(R.string.radio_notification_title));
			builder.setContentText(
				getString(R.string.radio_notification_now_listening));
		builder.setColor(getResources().getColor(R.color.primary));
		builder.setContentIntent(pendingIntent);

		final NotificationManager notificationManager =
			(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// Reusing id 101 from startForeground replaces the connecting notification with the
			// now-listening one.
			notificationManager.notify(101, builder.build());
		}

		sendBroadcast(new Intent("com.pellaza.lib.irc.radio.action.start"));
	}

	@Override
	public void onBufferingUpdate(
		final MediaPlayer mediaPlayer,
		final int percent) {
	}

	@Override
	public void onSeekComplete(
		final MediaPlayer mediaPlayer) {
	}

	@Override
	public int onStartCommand(
		final Intent intent,
		final int flags,
		final int startId ) {

		do {
			// After the system kills a sticky service, the restart delivers a null intent;
			// breaking out returns START_STICKY without creating a player.
			if (intent == null) {
				break;
			}

			final String action = intent.getAction();
			if (action == null) {
				break;
			}

			if (action.equals("com.pellaza.lib.irc.radio.action.PLAY")) {
				// A second PLAY while a player exists is ignored, so at most one player is created
				// here.
				if (this.player != null) {
					break;
				}

				this.connecting = true;

				// Paired with the unregister call in stopPlayback.
				AccountManager.getInstance()
					.register(this);

				final AudioManager audioManager =
					(AudioManager)getSystemService(Context.AUDIO_SERVICE);
				if (audioManager != null) {
					// Request audio focus for playback
					audioManager.requestAudioFocus(
						this,
						// Use the music stream.
						AudioManager.STREAM_MUSIC,
						// Request permanent focus.
						AudioManager.AUDIOFOCUS_GAIN);
				}

				startPlayer();

				final Intent targetIntent =
					new Intent(this, RadioPlayerActivity.class);
				targetIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				final PendingIntent pendingIntent = PendingIntent.getActivity(this,
					0, targetIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				NotificationCompat.Builder builder =
					new NotificationCompat.Builder(this,
						"com.pellaza.lib.radio.service");
				builder.setSmallIcon(R.drawable.ic_notification_radio);
				builder.setContentTitle(getString(R.string.radio_notification_title));
				builder.setContentText(
					getString(R.string.radio_notification_connecting));
				builder.setColor(getResources().getColor(R.color.primary));
				builder.setContentIntent(pendingIntent);

				// Entering the foreground under id 101 keeps the service running while the stream
				// connects, and onPrepared later updates that same notification.
				startForeground(
					101,
					builder.build());

				break;
			}

			if (action.equals("com.pellaza.lib.irc.radio.action.STOP")) {
				stopPlayback();

				sendBroadcast(new Intent("com.pellaza.lib.irc.radio.action.stop"));
				// stopSelf leads to onDestroy, which calls stopPlayback again. By then player is
				// null, so the release step is skipped.
				stopSelf();
				break;
			}
		}
		while (false);

		return START_STICKY;
	}

	/**
	 * Listeners are attached before prepareAsync, which returns at once and reports later through
	 * onPrepared or onError on this service.
	 */
	public final void startPlayer() {
		this.player = new MediaPlayer();

		try {
			this.player.setDataSource(getResources()
				.getString(R.string.url_radio_stream));
		}
		catch (final IOException exception) {
		}

		this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		this.player.setOnErrorListener(this);
		this.player.setOnPreparedListener(this);
		this.player.setOnInfoListener(this);

		this.player.setOnBufferingUpdateListener(this);
		this.player.setOnCompletionListener(this);
		this.player.setOnSeekCompleteListener(this);

		// setOnTimedMetaDataAvailableListener exists only from API 23 (M), hence the version
		// check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			this.player.setOnTimedMetaDataAvailableListener(
				new MediaPlayer.OnTimedMetaDataAvailableListener() {
					@Override
					public void onTimedMetaDataAvailable(
						final MediaPlayer player,
						final TimedMetaData metaData) {

						final String data = RadioService.TAG;
						final String name = RadioService.TAG;
					}
				});
		}

		// A partial wake lock keeps the CPU running during playback while the screen is off.
		this.player.setWakeMode(getApplicationContext(),
			PowerManager.PARTIAL_WAKE_LOCK);
		this.player.setLooping(true);
		this.player.prepareAsync();
	}

	/**
	 * Works with no player: the null check skips stop and release, and clearing player lets a
	 * later PLAY start over.
	 */
	public final void stopPlayback() {
		this.connecting = false;
		if (this.player != null) {
			this.player.stop();
			this.player.release();
			this.player = null;
		}

		AccountManager.getInstance().unregister(this);

		final AudioManager audioManager =
			(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			audioManager.abandonAudioFocus(this);
		}

		// Passing true also removes the foreground notification.
		stopForeground(true);
	}

	/**
	 * Bound clients reach the service through the binder.
	 */
	public class RadioBinder extends Binder {
		public RadioService getService() {
			return RadioService.this;
		}
	}
}
