/*
 * Implements one sampler pad: it plays a sound, runs a "{...}" command list or a ".txt" script,
 * and owns its player, gestures, colours and saved settings. onTouch routes touches to
 * onPressStart and onTapEnd, or to onLongPress and onLongPressEnd under MainActivity.autoStart,
 * and these call play() or stop() by type TYPE1 to TYPE5. play() builds an ExoPlayer in loadSound
 * or resumes a prepared one, and background loops post ticks to the main looper for progress,
 * fades, crop ends and queue hand-offs. Queue state is split between static MainActivity fields,
 * chiefly currentButtonIndex, and each pad's queued, parallel, primed and queuedButtons fields.
 */
package com.minevan.soundsampler;

import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.audio.AudioProcessor;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.Renderer;

import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;

import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

import audio.effects.BiquadEqualizer;
import audio.effects.ChannelGainMixer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.minevan.mylibrary.PlayerJNI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SoundButton extends TimedProgressView
		implements View.OnTouchListener {
	/**
	 * Rebuilt by each loadSound; stopPlayer either keeps it paused at 0 or releases it and sets it
	 * to null.
	 */
	ExoPlayer player;
	int stepCount = 0;
	/**
	 * Static and shared by all pads; every preference write, intent, toast and buttonList lookup
	 * goes through it.
	 */
	static MainActivity mainActivity;
	/**
	 * The activity's content view, set in setMainActivity, so ScriptTask and StatusUpdater can find
	 * the status texts.
	 */
	static View rootView;
	/**
	 * Maps "sound" plus a pad's index to its native sound id; created on the first native load and
	 * shared by all pads.
	 */
	static HashMap soundIds;
	/**
	 * The next native sound id, counting successful native loads over all pads.
	 */
	static int nativeSoundCount = 0;

	/**
	 * The latest ScriptTask; startScript makes a new one only when this one is missing or no
	 * longer running.
	 */
	ScriptTask scriptTask;
	ChannelGainMixer audioMixer;
	BiquadEqualizer equalizer;
	/**
	 * An empty path means the pad has no sound; otherwise isCommandList and isTextList decide
	 * whether it is a list, and anything else goes to a player.
	 */
	String soundPath = "";
	public String label = "";
	/**
	 * The 0-based position in MainActivity.buttonList and the suffix of this pad's preference
	 * keys, as in "volume_3".
	 */
	int index = 0;
	/**
	 * Size in dp given to the constructor.
	 */
	int baseSize = 100;
	/**
	 * One of "TYPE1" to "TYPE5"; the touch handlers, play(), stop() and the end-of-playback
	 * listener all branch on it.
	 */
	String type = "TYPE2";
	/**
	 * Per-pad volume; 100 means no attenuation in the pan laws.
	 */
	int volume = 100;
	double mediaLength = 0;
	long timestamp = 0;
	/**
	 * Crop bounds in seconds; onPlayTick treats an endPosition of 0 as no crop end.
	 */
	double startPosition = 0;
	double endPosition = 0;
	/**
	 * Pan value added to panOffset by applyPanVolume; updatePlayerVolume overwrites it from
	 * MainActivity.balanceProgress in some modes.
	 */
	int balance = 0;
	boolean useCrop = false;
	/**
	 * 0.707 on both sides is what applyPanVolume gives for balance 0 at full volume.
	 */
	float leftGain = 0.707f;
	float rightGain = 0.707f;
	boolean fade = false;
	double fadeInLength = 0;
	double fadeOutLength = 0;
	/**
	 * Multiplier from 0 to 1 on both gains, driven by the fade, soft-stop and load code.
	 */
	float fadeFactor = 1f;
	boolean pingPong = false;
	/**
	 * Period in seconds of the ping-pong pan sweep; 0 turns the sweep off.
	 */
	double pingPongPeriod = 0;
	/**
	 * Offset added to balance by the pan laws; only updateWobble sets it.
	 */
	float panOffset = 0;
	String name = "";
	boolean softStop = false;
	/**
	 * Length in seconds of the release fade used by soft stops.
	 */
	double softStopLength = 2;
	/**
	 * Per-pad pitch and speed multipliers, combined with the global sliders in updatePlayerVolume
	 * and checkEndTick.
	 */
	float pitch = 1f;
	float speed = 1f;
	/**
	 * Position in ms where a TYPE5 pad resumes; set when a TYPE5 pad stops and saved by
	 * saveSettings.
	 */
	int achievedPosition = 0;
	int lastPosition = 0;
	ArrayList<Double> markerTimes = new ArrayList<>();
	ArrayList<String> markerCommands = new ArrayList<>();
	/**
	 * Set before stop() so that stop() cancels a running script; stop() clears it again after
	 * cancelling.
	 */
	boolean scriptStopRequested = false;
	/**
	 * True between touch-down and release; runScriptCommand reads it to send a TYPE3 target either
	 * a press or a release.
	 */
	boolean touchHeld = false;
	boolean scriptRunning = false;
	boolean commandRunning = false;
	/**
	 * Divides scriptTask.tick to give a TYPE5 script its resume position.
	 */
	int sampleDivisor = 10;
	/**
	 * Created on the first native play of a TYPE1 .wav pad and dropped by release().
	 */
	PlayerJNI nativePlayer = null;
	boolean prepared = false;
	/**
	 * queued means waiting in an owner's queuedButtons; parallel means started beside the owner at
	 * hand-off instead of replacing it.
	 */
	boolean queued = false;
	boolean parallel = false;
	boolean active = false;
	/**
	 * Main-looper handler and thread of the 10 ms queue hand-off loop started by
	 * startPositionThread.
	 */
	private Handler positionHandler;
	private Thread positionThread;
	/**
	 * -1 until the player reports state 3; the tick methods skip while it is not positive.
	 */
	private long durationMs = -1;
	private boolean seeking = false;
	/**
	 * Indices into MainActivity.buttonList (0-based) of the buttons queued behind this one while it owns
	 * the queue.
	 */
	ArrayList<Integer> queuedButtons = new ArrayList<>();
	/**
	 * The owner's index in buttonList, or -1 when this button is not queued.
	 */
	int queueOwner = -1;
	boolean ended = false;
	boolean playRequested = false;
	/**
	 * Set on an owner when a sequential entry was queued too close to the end for the position
	 * loop; an end event that finds it set stops a TYPE4 owner rather than restarting it, and that
	 * event clears it.
	 */
	boolean waitForSync = false;
	/**
	 * Lead time in ms before the end at which checkEndTick starts the queued pads.
	 */
	int queueDelay = 150;
	/**
	 * Set by handleQueue while MainActivity.hasRunningSound is set; a primed pad plays at once
	 * with the dashed background, cannot claim the queue, and never hands off.
	 */
	boolean primed = false;
	/**
	 * Thread running StatusPoller; startPlayThread interrupts the previous one before starting
	 * another.
	 */
	private Thread playThread;
	/**
	 * Main-looper handler and thread of the 100 ms soft-stop loop.
	 */
	private Handler fadeHandler;
	private Thread fadeThread;
	Handler mainHandler;
	private volatile boolean pollingStopped = false;
	/**
	 * Starts true; the first native load sets it, and false keeps this TYPE1 .wav pad on the
	 * regular player.
	 */
	boolean nativeReady = true;
	/**
	 * customColor and customColorActive are six hex digits without "#" that override the idle and
	 * playing fills; any other value keeps the type colours.
	 */
	String customColor = "", customColorActive = "", customColorStroke = "";
	boolean finishing = false;
	float touchStartX = 0;
	float touchStartY = 0;
	float lastX = 0;
	float lastY = 0;
	/**
	 * Both handlers use the looper of the thread that built the pad, so their runnables run there.
	 */
	final Handler longPressHandler = new Handler();
	final Handler tapHandler = new Handler();
	/**
	 * Lets the anonymous runnables refer to this pad.
	 */
	final SoundButton self = this;

	// gesture handler to detect long press and start drag
	Runnable longPressRunnable = new Runnable() {
		// Runs on the pad's looper; an exception while starting the drag is swallowed, leaving
		// draggedIndex set.
		public void run() {
			try {
				// MainActivity.draggedIndex receives this button's index before the drag starts.
				MainActivity.draggedIndex = index;
				ButtonDragShadow shadow = new ButtonDragShadow(self);
				// No ClipData or local state is passed, so the drag carries only its shadow.
				self.startDrag(null, shadow, null, 0);
			} catch (Exception e) {
			}
		}
	};

	Runnable tapRunnable = new Runnable() {
		// Runs on the pad's looper; stop() goes through its usual queue hand-off first, and then
		// the settings screen opens for this pad.
		public void run() {
			try {
				self.stop();
				self.openSettings();
			} catch (Exception e) {
			}
		}
	};

	// ----- Progress tick callbacks -----

	/** Called with the current position; updates the progress display. */
	final void onProgressTick(long positionMs) {
		try {
			// durationMs stays -1 until the listener's state 3 callback fills it, so earlier ticks
			// do nothing. seeking also suppresses ticks while a hand-off is in progress.
			if (durationMs <= 0 || seeking)
				return;
			// Both operands are longs, so 100 * positionMs does not overflow for real lengths;
			// 30000 ms of 120000 ms gives 25. Seconds are computed only when MainActivity.showStartLeftTime is
			// set, otherwise -1 is passed for both.
			int percent = (int) (100 * positionMs / durationMs);
			int currentSec = -1, remainingSec = -1;
			if (MainActivity.showStartLeftTime) {
				currentSec = (int) (positionMs / 1000);
				remainingSec = (int) ((durationMs - positionMs) / 1000);
			}
			updateDisplay(percent, currentSec, remainingSec, durationMs);
		} catch (Exception e) {
		}
	}

	/** Called every 100 ms while a soft stop fades the sound out. */
	private void onSoftStopTick(long positionMs, int fadeStart) {
		try {
			if (durationMs <= 0)
				return;
			double current = positionMs;
			double start = fadeStart;
			// updateSoftStop lowers fadeFactor, and applyPanVolume folds it into both gains.
			updateSoftStop(current, start);
			applyPanVolume();
			// Gains must go to the same processor loadSound put into the audio sink, which is
			// picked by the same MainActivity.resumeOnStart / importing test. Gains set on the other processor never
			// reach the output.
			if (MainActivity.resumeOnStart || MainActivity.importing)
				equalizer.setGains(leftGain, rightGain);
			else
				audioMixer.setGains(leftGain, rightGain);
			// A soft stop ends once the position passes fadeStart plus softStopLength seconds.
			// With a 2 s length starting at 10000 ms, the first tick after 12000 ms calls stop().
			if (current > start + softStopLength * 1000.0)
				stop();
		} catch (Exception e) {
		}
	}

	/**
	 * Called with the current position. Handles the crop end, fade and pingpong
	 * volume effects.
	 */
	final void onPlayTick(long positionMs) {
		try {
			if (durationMs <= 0)
				return;
			double position = positionMs;
			double end;
			// When the crop start lies after its end, the full mediaLength serves as the end
			// instead.
			if (useCrop) {
				end = endPosition;
				if (startPosition > endPosition)
					end = mediaLength;
			} else {
				end = mediaLength;
			}

			// endPosition is in seconds and positions are in ms, so endPosition 5 stops at 5000
			// ms. TYPE3 and TYPE4 start again right after the stop, and the return skips the fade
			// logic for this tick.
			if (useCrop && endPosition > 0 && position >= endPosition * 1000) {
				try {
					this.stop();
					if (type.equals("TYPE3"))
						this.play();
					if (type.equals("TYPE4"))
						this.play();
					return;
				} catch (Exception e) {
				}
			}
			double songTime = position / 1000.0;
			double timeRemaining = end - songTime;
			// Fade-in is measured from the crop start, not from zero. With startPosition 2 s, 3 s
			// into the file cropped is 1 s.
			double cropped = songTime - startPosition;
			if (cropped < 0)
				cropped = 0;
			// In a clip shorter than both fades, both calls can run on one tick and the fade-out
			// result wins. With no crop, a 10 s sound and fadeOutLength 2, at 9 s timeRemaining is
			// 1 and fadeFactor becomes 0.5.
			if (fade && cropped <= fadeInLength)
				updateFade(0, cropped, timeRemaining);
			if (fade && timeRemaining <= fadeOutLength)
				updateFade(1, cropped, timeRemaining);
			// updateWobble moves panOffset, which applyPanVolume below turns into new gains.
			if (pingPong && pingPongPeriod > 0)
				updateWobble(songTime);
			// Gains are pushed only while a fade or ping-pong is on, so a crop-only pad keeps the
			// gains updatePlayerVolume set.
			if (fade || pingPong) {
				applyPanVolume();
				if (MainActivity.resumeOnStart || MainActivity.importing)
					equalizer.setGains(leftGain, rightGain);
				else
					audioMixer.setGains(leftGain, rightGain);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Polled from the position thread; hands off to the queued buttons shortly
	 * before the end of the sound.
	 */
	private void checkEndTick(long positionMs) {
		try {
			if (durationMs <= 0 || seeking)
				return;

			// The lead time scales with the speed factor. A queueDelay of 150 ms at factor 1.5
			// fires the hand-off once 225 ms or less remain. seeking is set first so the 10 ms
			// poll does not fire again; only the listener's onMediaItemTransition callback clears it.
			long remaining = durationMs - positionMs;

			float speedFactor = 1;
			// When useLinearGain is off, the factor is speedFromProgress(speedProgress) times the button's speed. With useLinearGain and useGlobalSpeed it is
			// only speedFromProgress(speedProgress), and with useLinearGain but not useGlobalSpeed only the button's speed. This is the same choice
			// updatePlayerVolume makes for the player.
			if (!MainActivity.useLinearGain)
				speedFactor = MainActivity.speedFromProgress(MainActivity.speedProgress) * speed;
			else if (MainActivity.useGlobalSpeed)
				speedFactor = MainActivity.speedFromProgress(MainActivity.speedProgress);
			else
				speedFactor = 1 * speed;

			int adjusted = (int) (queueDelay * speedFactor);
			if (remaining <= adjusted) {
				seeking = true;
				// currentButtonIndex is passed as the owner, and startQueuedButtons does nothing
				// unless it equals this pad's index.
				startQueuedButtons(MainActivity.currentButtonIndex);
				ended = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The type falls back to "TYPE" plus MainActivity.defaultImportType, so defaultImportType = 2 gives "TYPE2". softStopLength
	 * resets to 0 rather than the field's initial 2. Doubles are stored as strings, so readers
	 * must parse them.
	 */
	void resetSettings() {
		try {
			soundPath = "";
			name = "";
			type = "TYPE" + String.valueOf(MainActivity.defaultImportType);
			volume = 100;
			balance = 0;
			pitch = 1;
			speed = 1;
			startPosition = 0;
			endPosition = 0;
			mediaLength = 0;
			useCrop = false;
			fade = false;
			fadeInLength = 0;
			fadeOutLength = 0;
			pingPong = false;
			pingPongPeriod = 0;
			softStop = false;
			softStopLength = 0;
			lastPosition = 0;
			customColor = "";
			// The cleared values are written straight away under this index's keys, in one commit.
			final String s = String.valueOf(this.index);
			final SharedPreferences sharedPref1 = PreferenceManager
					.getDefaultSharedPreferences(mainActivity);
			final SharedPreferences.Editor editor = sharedPref1.edit();
			editor.putString("button_" + s, this.soundPath);
			editor.putString("name_" + s, this.name);
			editor.putString("type_" + s, this.type);
			editor.putInt("volume_" + s, this.volume);
			editor.putInt("balance_" + s, this.balance);
			editor.putFloat("pitch_" + s, this.pitch);
			editor.putFloat("speed_" + s, this.speed);
			editor.putString("customcolor_" + s, this.customColor);
			editor.putString("customcoloractive_" + s, this.customColorActive);
			editor.putString("startposition_" + s, String.valueOf(this.startPosition));
			editor.putString("endposition_" + s, String.valueOf(this.endPosition));
			editor.putString("medialength_" + s, String.valueOf(this.mediaLength));
			editor.putBoolean("usecrop_" + s, this.useCrop);
			editor.putBoolean("fade_" + s, this.fade);
			editor.putString("fadeinlength_" + s, String.valueOf(this.fadeInLength));
			editor.putString("fadeoutlength_" + s, String.valueOf(this.fadeOutLength));
			editor.putBoolean("pingpong_" + s, this.pingPong);
			editor.putString("pingpongperiod_" + s, String.valueOf(this.pingPongPeriod));
			editor.putBoolean("softstop_" + s, this.softStop);
			editor.putString("softstoplength_" + s, String.valueOf(this.softStopLength));
			editor.putInt("achievedposition_" + s, this.lastPosition);
			editor.commit();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Builds a new player for soundPath and prepares it. With shouldPlay true it also seeks to the
	 * crop start or TYPE5 resume point, starts the tick thread when needed and may claim the
	 * queue; with false it only preloads, as handleQueue does for queued pads.
	 */
	void loadSound(final boolean shouldPlay) {
		try {
			// If the BiquadEqualizer constructor throws, equalizer keeps its previous value (null
			// on the first load). Later calls on it are absorbed by the callers' catch blocks.
			equalizer = new BiquadEqualizer(250, 0, 6, false, 1000, 0, 1, false, 2000, 0, 6, false);
		} catch (Exception e) {
		}
		// The mixer and equalizer must exist before the renderers factory below is used, because
		// the audio sink captures whichever one is chosen.
		audioMixer = new ChannelGainMixer();
		// Decoder fallback is enabled on this factory, so the renderer can try another decoder
		// when the first one fails to initialise.
		DefaultRenderersFactory myRenderersFactory = new DefaultRenderersFactory(mainActivity) {
			@Override
			protected void buildAudioRenderers(Context context, int extensionRendererMode,
					MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback,
					AudioSink audioSink, Handler eventHandler, AudioRendererEventListener audioRendererEventListener,
					ArrayList<Renderer> out) {
				// The sink gets exactly one audio processor: audioMixer normally, equalizer when
				// MainActivity.resumeOnStart or importing is set. Every setGains call in this class repeats this
				// test.
				DefaultAudioSink sink = new DefaultAudioSink.Builder()
						.setAudioProcessors(!MainActivity.resumeOnStart && !MainActivity.importing ? new AudioProcessor[] { audioMixer }
								: new AudioProcessor[] { equalizer })
						.build();
				out.add(new MediaCodecAudioRenderer(context, mediaCodecSelector,
						eventHandler, audioRendererEventListener, sink));
			}
		}.setEnableDecoderFallback(true);
		// Any previous player is passed to release() and dropped before the new one is built, so the
		// button holds only one player.
		if (this.player != null) {
			player.release();
			player = null;
		}
		// A soft stop still fading the old sound ends here, and the new one starts unfaded.
		if (fadeThread != null)
			fadeThread.interrupt();
		fadeFactor = 1;
		// The renderers, and with them the sink's processor, are created when the player is built,
		// so the processor choice is fixed for this player even if the MainActivity flags change
		// later.
		player = new ExoPlayer.Builder(mainActivity)
				.setRenderersFactory(myRenderersFactory)
				.build();
		// prepared stays false until the listener sees state 3. play() and resumePlayback() use it
		// to choose between reusing the player and a full reload.
		prepared = false;

		// In repeat-one mode the player never reaches STATE_ENDED, so a looping TYPE4 produces no
		// end event; handleQueue and startQueuedButtons switch repeat off and on to control that.
		if (type.equals("TYPE4")) {
			player.setRepeatMode(Player.REPEAT_MODE_ONE);
		}
		// playRequested is re-armed so that a later stop() hands the queue on.
		playRequested = true;
		// Only onMediaItemTransition and onPlaybackStateChanged do work; the other overrides pass
		// straight to the defaults.
		player.addListener(new Player.Listener() {
			@Override
			public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
				Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
			}

			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
			}

			@Override
			public void onLoadingChanged(boolean isLoading) {
				Player.Listener.super.onLoadingChanged(isLoading);
			}

			@Override
			public void onPositionDiscontinuity(int reason) {
				Player.Listener.super.onPositionDiscontinuity(reason);
			}

			@Override
			public void onTimelineChanged(Timeline timeline, int reason) {
				Player.Listener.super.onTimelineChanged(timeline, reason);
			}

			@Override
			public void onTracksChanged(Tracks tracks) {
				Player.Listener.super.onTracksChanged(tracks);
			}

			@Override
			public void onRepeatModeChanged(int repeatMode) {
				Player.Listener.super.onRepeatModeChanged(repeatMode);
			}

			@Override
			public void onMediaItemTransition(MediaItem mediaItem, int reason) {
				seeking = false;
			}

			@Override
			public void onIsLoadingChanged(boolean isLoading) {
				Player.Listener.super.onIsLoadingChanged(isLoading);
			}

			@Override
			public void onRenderedFirstFrame() {
				Player.Listener.super.onRenderedFirstFrame();
			}

			@Override
			public void onPlayerErrorChanged(PlaybackException error) {
				Player.Listener.super.onPlayerErrorChanged(error);
			}

			@Override
			public void onDeviceInfoChanged(DeviceInfo info) {
				Player.Listener.super.onDeviceInfoChanged(info);
			}

			@Override
			public void onAvailableCommandsChanged(Player.Commands commands) {
				Player.Listener.super.onAvailableCommandsChanged(commands);
			}

			@Override
			public void onPlaybackStateChanged(int playbackState) {
				// State 3 stores the length twice: durationMs in ms for the tick methods, and
				// mediaLength in seconds for the crop and fade settings. Clearing ended lets a
				// reused player hand off again.
				if (playbackState == Player.STATE_READY) {
					try {
						prepared = true;
						durationMs = player.getDuration();
						ended = false;
						mediaLength = player.getDuration() / 1000.0;
					} catch (Exception e) {
					}
				}
				// Example: an unheld TYPE2 pad in queue mode that is neither queued nor primed
				// clears currentButtonIndex, paints idle colours, goes through stopPlayer(), calls
				// startQueuedButtons(owner) unless checkEndTick already handed off, then clears
				// its queue flags.
				if (playbackState == Player.STATE_ENDED) {

					try {
						// isPressed() is the view's pressed state, which CustomGridView keeps
						// through layouts; a TYPE3 pad still held restarts from 0 instead of
						// ending.
						if (isPressed()) {
							if (type.equals("TYPE3")) {
								applyPlayColors();
								fadeFactor = 1f;
								player.seekTo(0);
								player.play();
							}
						} else {

							// owner is read before MainActivity.currentButtonIndex may be reset to -1 below, so
							// startQueuedButtons still receives the button that owned the queue.
							final int owner = MainActivity.currentButtonIndex;
							// TYPE2 and TYPE5 pads that are not queued give up currentButtonIndex
							// when their sound ends, provided canQueue() holds.
							if (!type.equals("TYPE1") && !type.equals("TYPE3") && !queued
									&& !type.equals("TYPE4")) {
								if (canQueue()) {
									MainActivity.currentButtonIndex = -1;

								}
							}
							// This condition holds only for TYPE5, so TYPE5 skips the reset that
							// follows.
							if (!type.equals("TYPE2") && type.equals("TYPE5")) {
							} else {

								if (queued && canQueue()) {
									MainActivity.currentButtonIndex = -1;
								}
							}
							fadeFactor = 1f;
							boolean stopAtEnd = true;

							// TYPE4 is only stopped when it is a queued parallel entry or was
							// waiting for sync. Otherwise player.seekTo(0) and player.play() run instead
							// of stopPlayer(). All other types always go through stopPlayer().
							if (type.equals("TYPE4")) {
								if (type.equals("TYPE4") && queued && parallel) {
									stopAtEnd = true;
								} else if (type.equals("TYPE4") && waitForSync) {

									stopAtEnd = true;
								} else {
									stopAtEnd = false;
								}
							}

							// waitForSync is consumed by this single end event.
							waitForSync = false;
							if (stopAtEnd) {
								applyCustomColors();
								stopPlayer();
							} else {
								try {
									if (type.equals("TYPE4")) {

										player.seekTo(0);
										player.play();
										if (player.getRepeatMode() != Player.REPEAT_MODE_ONE)
											player.setRepeatMode(Player.REPEAT_MODE_ONE);

									}
								} catch (Exception e) {
								}
							}
							if (!type.equals("TYPE3") && !type.equals("TYPE1")) {
								// ended is already true when checkEndTick handed off shortly
								// before the end, which keeps the queued buttons from being
								// started twice.
								if (!ended) {
									startQueuedButtons(owner);
								}
								if (queued && parallel) {

								}
							}
							ended = true;
							if (stopAtEnd) {
								// The flags are read before being cleared, so MainActivity.updateStopButtonIcon
								// still runs when the button was primed or parallel.
								boolean primedBefore = primed;
								boolean parallelBefore = parallel;

								queued = false;
								queueOwner = -1;
								parallel = false;
								primed = false;
								try {
									if (MainActivity.queueMode && MainActivity.stopAllOnTap && (primedBefore || parallelBefore))
										mainActivity.updateStopButtonIcon();
								} catch (Exception e) {
								}

							}
						}
						// The display is reset and finishing cleared for every end event,
						// including a held TYPE3 that just restarted.
						updateDisplay(0, -1, -1, -1);
						finishing = false;
					} catch (Exception e) {
					}
					try {
						if (MainActivity.showPlayingSummary)
							((TextView) mainActivity.findViewById(R.id.global_display_current_time))
									.setText(MainActivity.buildPlayingSummary());
					} catch (Exception e) {
					}

				}
			}

			@Override
			public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
				Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
			}

			@Override
			public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
			}

			@Override
			public void onVideoSizeChanged(VideoSize size) {
				Player.Listener.super.onVideoSizeChanged(size);
			}

			@Override
			public void onPlayerError(PlaybackException error) {
				Player.Listener.super.onPlayerError(error);
			}

			@Override
			public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
				Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
			}

			@Override
			public void onSurfaceSizeChanged(int width, int height) {
				Player.Listener.super.onSurfaceSizeChanged(width, height);
			}

			@Override
			public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
				Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
			}

			@Override
			public void onEvents(Player source, Player.Events events) {
				Player.Listener.super.onEvents(source, events);
			}

			@Override
			public void onCues(List<Cue> cues) {
				Player.Listener.super.onCues(cues);
			}

			@Override
			public void onDeviceVolumeChanged(int deviceVolume, boolean muted) {
				Player.Listener.super.onDeviceVolumeChanged(deviceVolume, muted);
			}

			@Override
			public void onIsPlayingChanged(boolean isPlaying) {
				Player.Listener.super.onIsPlayingChanged(isPlaying);
			}

			@Override
			public void onPlaybackParametersChanged(PlaybackParameters parameters) {
				Player.Listener.super.onPlaybackParametersChanged(parameters);
			}

			@Override
			public void onMetadata(Metadata metadata) {
				Player.Listener.super.onMetadata(metadata);
			}

			@Override
			public void onCues(CueGroup cueGroup) {
				Player.Listener.super.onCues(cueGroup);
			}
		});

		// Prepare the player

		try {
			MediaItem mediaItem = MediaItem.fromUri(Uri.parse(soundPath));
			player.setMediaItem(mediaItem);
			if (shouldPlay)
				player.setPlayWhenReady(true);
			else
				player.setPlayWhenReady(false);
			// prepare() returns at once; prepared, durationMs and mediaLength are only filled when
			// the listener later sees STATE_READY.
			player.prepare();
			// updatePlayerVolume() runs only after the new player exists, because it calls
			// player.setPlaybackParameters() and the mixers created above.
			updatePlayerVolume();

			if (shouldPlay) {
				// start from the crop start
				if (useCrop) {
					if (startPosition > 0) {
						// startPosition is in seconds, so 2.5 seeks to 2500 ms.
						player.seekTo((int) (startPosition * 1000));
					}
				}
				// restart from last stop point
				if (type.equals("TYPE5")) {
					// Coming second, a TYPE5 resume point overrides the crop start.
					if (achievedPosition > 0) {
						player.seekTo(achievedPosition);
					}
				}

				// start progress update thread
				try {
					// With MainActivity.alwaysStartThread set, the play thread always runs. Otherwise it runs
					// only when fade, crop end or ping-pong needs per-tick updates.
					if (!MainActivity.alwaysStartThread) {
						if (fade && (fadeInLength > 0 || fadeOutLength > 0)
								|| useCrop && endPosition > 0 && endPosition > startPosition
								|| pingPong && pingPongPeriod > 0) {

							if (!MainActivity.alwaysStartThread)
								startPlayThread();
						}
					} else {
						startPlayThread();
					}
				} catch (Exception e) {
				}
				// A button that is not itself queued claims MainActivity.currentButtonIndex when canQueue() allows
				// it; TYPE1 and TYPE3 never do.
				if (!type.equals("TYPE3") && !type.equals("TYPE1")) {
					if (!queued && canQueue()) {
						MainActivity.currentButtonIndex = index;

					}
				}

			}

		} catch (Exception e) {
		}
	}

	boolean isCommandList() {
		// A command list is a path with braces and commas, such as "{1,3,4}". A single target like
		// "{2}" has no comma and is not treated as a list.
		if (soundPath.contains("{") && soundPath.contains("}") && soundPath.contains(","))
			return true;
		else
			return false;

	}

	boolean isLocalFile() {
		if (soundPath.startsWith("http") || soundPath.startsWith("file:///android_asset/"))
			return false;
		else {
			// A path counts as local when one of its last five characters is a dot, as in "a.mp3".
			// A path shorter than five characters throws; play() catches that and skips the
			// existence check.
			if (soundPath.substring(soundPath.length() - 5).contains("."))
				return true;
			else
				return false;
		}

	}

	/**
	 * False when there is no player or it throws; a paused reused player also counts as not
	 * playing.
	 */
	boolean isPlaying() {
		boolean result = false;
		try {

			if (player != null)
				if (player.isPlaying())
					result = true;

		} catch (Exception e) {
		}
		return result;
	}

	boolean isTextList() {
		// Any path containing ".txt" anywhere is run through ScriptTask instead of the player.
		if (soundPath.contains(".txt"))
			return true;
		else
			return false;
	}

	/**
	 * Hands this pad to a MarkerFileLoader run on AsyncTask's shared thread pool.
	 */
	void loadMarkers() {
		try {

			final MarkerFileLoader markerTask = new MarkerFileLoader(this);
			markerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when the native player took the file. An exists() check that throws is ignored
	 * and loading is tried anyway.
	 */
	boolean loadNativeSound(final String path, final float pan, final float gain) {
		// create the sound id map on first use
		if (soundIds == null) {

			soundIds = new HashMap();
		}
		try {
			final File file = new File(path);
			// A missing file returns false before the native player is touched, so play() falls
			// back to the regular player.
			if (!file.exists()) {
				return false;
			}
		} catch (Exception e) {
		}
		boolean result = true;
		try {
			result = nativePlayer.loadWavAsset(path, 0, pan);
			if (result) {
				// The native library numbers sounds in load order, so the id is the count of
				// earlier successful loads; a reloaded button gets a new id.
				soundIds.put("sound" + String.valueOf(index), nativeSoundCount++);
			}
		} catch (Exception e) {
		}
		return result;
	}

	void removeFinishedQueued() {
		try {
			// Entries are removed through the iterator so the queue can change while it is walked.
			// Only parallel entries that stopped playing are dropped. Each one's playRequested is
			// cleared before stop(), so stop() does not start another hand-off.
			Iterator<Integer> it = queuedButtons.iterator();
			while (it.hasNext()) {
				try {
					Integer i = it.next();

					if (mainActivity.buttonList.get(i).parallel) {
						if (!mainActivity.buttonList.get(i).isPlaying()) {
							it.remove();
							mainActivity.buttonList.get(i).playRequested = false;
							mainActivity.buttonList.get(i).stop();
						}
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Passes the pad's current settings to ButtonSettings as extras and starts it for a result
	 * under MainActivity.requestRefresh; with index 3 the "key" extra is "3" and
	 * MainActivity.selectedIndex becomes 3.
	 */
	void openSettings() {
		final Intent intent = new Intent(mainActivity, ButtonSettings.class);
		intent.putExtra("key", String.valueOf(index));
		intent.putExtra("folder", mainActivity.pathSeparator);
		intent.putExtra("name", name);
		intent.putExtra("soundfilepath", soundPath);
		intent.putExtra("buttontype", type);
		intent.putExtra("volume", volume);
		intent.putExtra("balance", balance);
		intent.putExtra("pitch", pitch);
		intent.putExtra("speed", speed);
		intent.putExtra("medialength", mediaLength);
		intent.putExtra("startposition", startPosition);
		intent.putExtra("endposition", endPosition);
		intent.putExtra("usecrop", useCrop);
		intent.putExtra("fade", fade);
		intent.putExtra("fadeinlength", fadeInLength);
		intent.putExtra("fadeoutlength", fadeOutLength);
		intent.putExtra("pingpong", pingPong);
		intent.putExtra("pingpongperiod", pingPongPeriod);
		intent.putExtra("softstop", softStop);
		intent.putExtra("softstoplength", softStopLength);
		intent.putExtra("customcolor", customColor);
		intent.putExtra("customcoloractive", customColorActive);
		MainActivity.selectedIndex = index;
		// Clearing prepared makes the next play() go through loadSound() rather than reuse the
		// current player.
		prepared = false;
		mainActivity.startActivityForResult(intent, mainActivity.requestRefresh);
	}

	void startCommandTargets() {
		try {
			// commandRunning stays true until stopCommandTargets clears it; the touch handlers
			// read it to choose between stopping and starting the list.
			commandRunning = true;
			// Braces are stripped and the rest split on commas, so "{1,3}" gives "1" and "3". An
			// entry that is not a number, or is out of range, throws out of the loop and skips the
			// targets after it.
			final String[] values = soundPath.replace("{", "").replace("}", "").split(",");
			for (int i = 0; i < values.length; i++) {
				// List entries are 1-based: "{1,3}" starts MainActivity.buttonList entries 0 and 2, and
				// nested command lists are skipped. A playing target is stopped first, and only
				// targets left with no player are started. A stop that keeps the player therefore
				// leaves that target stopped.
				final SoundButton p = mainActivity.buttonList
						.get(Integer.parseInt(values[i].trim()) - 1);
				if (!p.isCommandList()) {
					try {
						if (p.player != null && p.player.isPlaying())
							p.stop();
						if (p.player == null)
							p.play();
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Starts this pad: it refuses or queues the press when the mode says so, checks that a local
	 * file exists, then hands off to command targets, a script, the native player or ExoPlayer,
	 * and finally paints the playing colours.
	 */
	void play() {
		playRequested = true;
		// The refusal paints idle colours and returns before playCount is counted.
		if (isCommandList() && !MainActivity.soundMode.equals("MULTILAYER")) {
			mainActivity.showToast("Command buttons run only in MULTI LAYER mode");
			applyCustomColors();
			return;
		}
		if (MainActivity.singleLayerMode)
			mainActivity.stopAndResetButtons();
		// playCount counts every call, including ones refused below. While debugLogging is set, calls beyond maxLayers
		// only repaint the button.
		MainActivity.playCount++;
		if (MainActivity.debugLogging && MainActivity.playCount > MainActivity.maxLayers) {
			applyCustomColors();
			return;
		}
		// handleQueue() returning true means the press queued, unqueued or was refused, so nothing
		// is played here.
		if (MainActivity.queueMode && handleQueue()) {
			if (MainActivity.stopAllOnTap)
				mainActivity.updateStopButtonIcon();
			return;
		}
		try {
			// The missing-file toast restores idle colours without touching the player.
			if (isLocalFile() && !new File(soundPath).exists()) {
				Toast.makeText(mainActivity, mainActivity.resources.getString(2131624057) + "\n" + soundPath,
						Toast.LENGTH_SHORT).show();
				applyCustomColors();
				return;
			}
		} catch (Exception e) {
		}
		// Lists are tested before scripts, so a path with braces, a comma and ".txt" runs as a
		// command list.
		if (isCommandList()) {
			startCommandTargets();
		} else if (isTextList()) {
			startScript();
		} else {
			// TYPE1 .wav files go to the native player when useNativeSound is set. The native player is
			// created and loaded once per button. If loading fails, nativeReady is false and the
			// regular player path below is used.
			if (MainActivity.useNativeSound && type.equals("TYPE1") && soundPath.endsWith(".wav")) {
				try {
					if (nativePlayer == null) {
						nativePlayer = new PlayerJNI(mainActivity, 2, MainActivity.nativeSoundChannels);
						nativeReady = loadNativeSound(soundPath, 0, 1);
						if (!nativeReady) {
							Toast.makeText(mainActivity,
									"Native sound can not be used. Try changing file type in Settings.",
									Toast.LENGTH_SHORT).show();
						}
					}
					if (nativeReady) {
						// The id is looked up by index, so loadNativeSound must have stored one
						// for this pad.
						final int soundId = (Integer) soundIds.get("sound" + String.valueOf(index));
						nativePlayer.playSound(soundId);
						applyCustomColors();
						return;
					}
					// From here on nativeReady is false, and the pad plays through ExoPlayer like
					// any other TYPE1.
					try {
						if (queuedButtons.size() > 0)
							queuedButtons.clear();
					} catch (Exception e) {
					}
					// The existing player is reused only when MainActivity.reusePlayer is set and the
					// button is both primed and prepared; any other case reloads.
					if (!MainActivity.reusePlayer || !primed || !prepared)
						loadSound(true);
					else
						resumePlayback();
					applyPlayColors();
					return;
				} catch (Exception e) {
					return;
				}
			}
			try {
				// Starting a sound empties this pad's own queue list, so entries queued behind its
				// previous play are no longer started by it.
				if (queuedButtons.size() > 0)
					queuedButtons.clear();
			} catch (Exception e) {
			}
			if (!MainActivity.reusePlayer || !primed || !prepared)
				loadSound(true);
			else
				resumePlayback();
			// A primed button gets the dashed primed background instead of the play colours.
			if (primed) {
				applyCustomBackground();
				return;
			}
		}
		applyPlayColors();
	}

	void runScriptCommand(final String command) {
		try {
			// Commands match only in all-upper or all-lower case; mixed case falls through to the
			// button-list branch. Value offsets equal the prefix lengths: "VOLUME=80" yields "80",
			// "SPEED=" and "PITCH=" cut 6 characters, and "BALANCE=" cuts 8. The prefix must start
			// the command, because contains() matches anywhere but substring() counts from the
			// start.
			if (command.equals("STOP") || command.equals("stop")) {
				mainActivity.stopAllButtons();
			} else if (command.equals("RESET") || command.equals("reset")) {
				return;
			} else if (command.equals("END") || command.equals("end")) {
				// END differs from STOP only in setting scriptStopRequested first, which stop()
				// reads to cancel the script.
				scriptStopRequested = true;
				mainActivity.stopAllButtons();
			} else if (command.equals("RESET SPEED") || command.equals("reset speed")) {
				((Button) mainActivity.findViewById(2131296476)).performClick();
			} else if (command.equals("RESET PITCH") || command.equals("reset pitch")) {
				((Button) mainActivity.findViewById(2131296475)).performClick();
			} else if (command.equals("RESET BALANCE") || command.equals("reset balance")) {
				((Button) mainActivity.findViewById(2131296474)).performClick();
			} else if (command.equals("RESET VOLUME") || command.equals("reset volume")) {
				((Button) mainActivity.findViewById(2131296477)).performClick();
			} else if (command.contains("VOLUME=") || command.contains("volume=")) {
				((SeekBar) mainActivity.findViewById(2131296505))
						.setProgress(Integer.parseInt(command.substring(7)));
			} else if (command.contains("SPEED=") || command.contains("speed=")) {
				((SeekBar) mainActivity.findViewById(2131296504))
						.setProgress(MainActivity.progressFromSpeed(Double.parseDouble(command.substring(6))));
			} else if (command.contains("PITCH=") || command.contains("pitch=")) {
				((SeekBar) mainActivity.findViewById(2131296502))
						.setProgress(MainActivity.progressFromPitch(Double.parseDouble(command.substring(6))));
			} else if (command.contains("BALANCE=") || command.contains("balance=")) {
				((SeekBar) mainActivity.findViewById(2131296501))
						.setProgress(MainActivity.balanceToProgress(Integer.parseInt(command.substring(8))));
			} else {
				// a list of button numbers: press and release each of them
				final String[] values = command.split(",");
				// "1,4" presses and releases buttons 1 and 4, which are buttonList entries 0 and 3. A TYPE3
				// target gets only a press while this button's touchHeld is false, and only a
				// release while it is true. A bad entry is skipped on its own.
				for (int i = 0; i < values.length; i++) {
					try {
						final SoundButton p = mainActivity.buttonList.get(Integer.parseInt(values[i].trim()) - 1);
						if (!p.type.equals("TYPE3")) {
							p.onPressStart();
						} else if (!touchHeld) {
							p.onPressStart();
							continue;
						}
						p.onTapEnd();
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Applies only to buttons that are neither TYPE1 nor TYPE3 and are not lists. Returns false to
	 * let play() continue, either when hasRunningSound is set (which primes the button) or when this button is
	 * the owner. Returns true when the press queued, unqueued or was refused.
	 */
	boolean handleQueue() {
		if (!type.equals("TYPE1") && !type.equals("TYPE3")) {
			// While MainActivity.hasRunningSound is set, every press of a pad other than TYPE1 or
			// TYPE3 primes it and lets play() continue, skipping the queue.
			if (MainActivity.hasRunningSound) {
				primed = true;
				if (MainActivity.stopAllOnTap)
					mainActivity.updateStopButtonIcon();
				return false;
			}
			// When the current owner is pressed again, false is returned and play() restarts it.
			if (this.index == MainActivity.currentButtonIndex)
				return false;
			if (!isTextList() && !isCommandList()) {
				// wasQueued is read first because the queuing branch below sets queued.
				final boolean wasQueued = this.queued;
				// The button is appended to the owner's queuedButtons. It becomes a parallel entry
				// when MainActivity.stopRequested is set and a sequential one otherwise. The owner's
				// queueDelay is taken from thresholdMs or stopOffset to match.
				if (!wasQueued && MainActivity.currentButtonIndex != -1) {
					// Example: with pad 0 owning the queue and stopRequested false, pressing pad 4
					// appends 4 as a sequential entry, sets pad 0's queueDelay from stopOffset,
					// preloads pad 4 and returns true.
					try {
						final SoundButton owner = mainActivity.buttonList.get(MainActivity.currentButtonIndex);
						// Depending on pausedByUser, stopRequested and showDebugInfo, stale entries that are no longer playing are
						// dropped first. Otherwise a mix of sequential and parallel entries is
						// refused unless every queued button is already playing.
						if ((!MainActivity.pausedByUser && MainActivity.stopRequested) || (!MainActivity.showDebugInfo && !MainActivity.stopRequested)) {
							if (owner.queuedButtons.size() > 0) {
								try {
									Iterator<Integer> it = owner.queuedButtons.iterator();
									while (it.hasNext()) {
										try {
											final SoundButton pad = mainActivity.buttonList.get(it.next());
											if (!MainActivity.pausedByUser && MainActivity.stopRequested) {
												if (!pad.parallel || pad.isPlaying())
													continue;
											} else {
												if (MainActivity.showDebugInfo || MainActivity.stopRequested || !pad.queued
														|| pad.parallel || pad.isPlaying())
													continue;
											}
											it.remove();
											pad.queued = false;
											pad.parallel = false;
											pad.applyCustomColors();
										} catch (Exception e) {
										}
									}
								} catch (Exception e) {
								}
							}
						} else {
							// This branch runs when pausedByUser and stopRequested are both set,
							// or when showDebugInfo is set without stopRequested: stale entries
							// are kept, and only a mixed queue is refused.
							Iterator<Integer> it = owner.queuedButtons.iterator();
							int sequentialCount = 0;
							int parallelCount = 0;
							while (it.hasNext()) {
								int b = it.next();
								if (!mainActivity.buttonList.get(b).parallel)
									sequentialCount++;
								else
									parallelCount++;
							}
							// With stopRequested set, existing sequential entries block queuing; without it,
							// parallel ones do. allQueuedPlaying() returns true for an empty
							// queue.
							if ((sequentialCount > 0 && MainActivity.stopRequested || parallelCount > 0 && !MainActivity.stopRequested)
									&& !allQueuedPlaying()) {
								mainActivity.showToast("You can not queue prime and parrallel buttons simultaneously");
								applyCustomColors();
								return true;
							}
						}
						try {
							if (!MainActivity.stopRequested)
								owner.queueDelay = MainActivity.stopOffset;
							else
								owner.queueDelay = MainActivity.thresholdMs;
							owner.queuedButtons.add(Integer.valueOf(this.index));
							this.queued = true;
							if (MainActivity.stopRequested)
								parallel = true;
							else
								parallel = false;
							queueOwner = MainActivity.currentButtonIndex;
							applyQueuedBackground();
							try {
								if (queuedButtons.size() > 0)
									queuedButtons.clear();
							} catch (Exception e) {
							}
							// The queued button is loaded without starting, so startQueuedButtons can
							// later take its prepared path.
							loadSound(false);
						} catch (Exception e) {
						}
						// With a zero delay no position loop runs, so the hand-off waits for the
						// real end event, which a looping TYPE4 owner never reaches unless repeat
						// is switched off.
						if (owner.queueDelay <= 0 && owner.type.equals("TYPE4") && owner.player.getRepeatMode() != Player.REPEAT_MODE_OFF)
							owner.player.setRepeatMode(Player.REPEAT_MODE_OFF);
						// The owner's position thread starts only when more than queueDelay ms
						// remain. With a 10000 ms length, 9900 ms played and a 150 ms delay, 100
						// ms is too short. In that case a sequential entry sets waitForSync and a
						// parallel one clears ended instead.
						if ((owner.positionThread == null || !owner.positionThread.isAlive())
								&& owner.queueDelay > 0) {
							if (owner.durationMs - owner.player.getCurrentPosition() > owner.queueDelay)
								owner.startPositionThread();
							else if (!MainActivity.stopRequested)
								owner.waitForSync = true;
							else
								owner.ended = false;
						}
					} catch (Exception e) {
					}
					// Returning true keeps play() from starting this pad now; it waits for the
					// owner's hand-off.
					return true;
				}
				// Pressing an already queued button takes it back out of the owner's queue and
				// stops its preloaded player.
				if (wasQueued) {
					applyCustomColors();
					this.queued = false;
					queueOwner = -1;
					parallel = false;
					// The preloaded player is paused or released by stopPlayer.
					stopPlayer();
					try {
						// queueOwner was cleared just above, so the owner is found through
						// MainActivity.currentButtonIndex.
						Iterator<Integer> it = mainActivity.buttonList.get(MainActivity.currentButtonIndex).queuedButtons.iterator();
						while (it.hasNext()) {
							try {
								Integer i = it.next();
								if (this.index == i.intValue())
									it.remove();
							} catch (Exception e) {
							}
						}
					} catch (Exception e) {
					}
					try {
						final SoundButton owner = mainActivity.buttonList.get(MainActivity.currentButtonIndex);
						// Once the queue is empty, a TYPE4 owner gets REPEAT_MODE_ONE again. This
						// undoes the REPEAT_MODE_OFF that was set when a zero-delay entry was queued.
						if (owner.queuedButtons.size() == 0 && owner.type.equals("TYPE4") && owner.player.getRepeatMode() != Player.REPEAT_MODE_ONE)
							owner.player.setRepeatMode(Player.REPEAT_MODE_ONE);
					} catch (Exception e) {
					}
					return true;
				}
			}
		}
		return false;
	}

	// override public boolean onTouchEvent is not used; touches go through onTouch

	public SoundButton(final Context context, final int size, final String buttonType) {
		super(context);

		// onTouch returns true for every event, so the view's default touch handling does not run.
		setOnTouchListener(this);
		type = buttonType;
		titleText.setMaxLines(MainActivity.buttonMaxLines);

		baseSize = size;
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Converts dp to px with rounding: size 100 at density 2.0 gives 200 px. Height is width
		// divided by MainActivity.widthHeightRatio, and text is 2 units smaller below density 2.
		buttonWidth = (int) (size * scale + 0.5f);
		buttonHeight = (int) (buttonWidth / MainActivity.widthHeightRatio);
		setPadding(7, 7, 7, 7);
		setTextColor(Color.parseColor("#222222"));
		// customColor is still empty here, so the type's default idle colours are drawn.
		applyCustomColors();
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (scale >= 2f) ? MainActivity.buttonFontSize : MainActivity.buttonFontSize - 2);
		titleText.setGravity(Gravity.CENTER);
		paint.setColor(Color.parseColor("#555555"));

		this.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				final ButtonDragShadow shadow = new ButtonDragShadow(self);
				v.startDrag(null, shadow, null, 0);
				return true;
			}
		});
		// The static mainActivity is set only after construction (setMainActivity), so the
		// listener takes the activity this pad is built for.
		this.setOnDragListener(new PadDragListener((MainActivity) context));

	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		if (!MainActivity.autoStart) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// The pressed state is set by hand because onTouch consumes the event before
					// the view's own handling could set it.
					v.setPressed(true);
					if (MainActivity.fullScreenMode) {
						// While fullScreenMode is set, holding for 600 ms starts a drag; releasing earlier
						// cancels it and opens the settings.
						longPressHandler.postDelayed(longPressRunnable, 600);
					} else if (MainActivity.queueMode
							&& (type.equals("TYPE2") || type.equals("TYPE4") || type.equals("TYPE5"))
							&& MainActivity.hasRunningSound && MainActivity.showTips) {
						// In this queue mode TYPE2, TYPE4 and TYPE5 act on touch-down. onTapEnd
						// runs here, and the release below only clears the pressed state.
						if (!this.isTextList() && !this.isCommandList()) {
							onTapEnd();
						}
					} else {
						touchStartX = event.getX();
						touchStartY = event.getY();
						// onPressStart acts at once only for TYPE1 and TYPE3; other types just
						// show the touch-down colours and wait for onTapEnd on release.
						onPressStart();
						// After 1000 ms this runnable stops the sound and opens the settings
						// unless the finger lifts first. TYPE3 is excluded.
						if (MainActivity.longPressSettings && !type.equals("TYPE3"))
							tapHandler.postDelayed(tapRunnable, 1000);
					}
					return true;
				case MotionEvent.ACTION_UP:
					if (MainActivity.fullScreenMode) {
						try {
							longPressHandler.removeCallbacks(longPressRunnable);
						} catch (Exception e) {
						}
						// a tap in edit mode opens the button settings
						openSettings();
						return true;
					}
					if (MainActivity.queueMode
							&& (type.equals("TYPE2") || type.equals("TYPE4") || type.equals("TYPE5"))
							&& MainActivity.hasRunningSound && MainActivity.showTips && !this.isTextList()
							&& !this.isCommandList()) {
						v.setPressed(false);
						try {
							tapHandler.removeCallbacks(tapRunnable);
						} catch (Exception e) {
						}
						return true;
					}
					lastX = event.getX();
					lastY = event.getY();
					// onTapEnd does the work for TYPE2, TYPE4 and TYPE5 here by toggling their
					// sound; TYPE1 returns and TYPE3 stops.
					onTapEnd();
					v.setPressed(false);
					try {
						tapHandler.removeCallbacks(tapRunnable);
					} catch (Exception e) {
					}
					return true;
				case MotionEvent.ACTION_MOVE:

					// Moves only record the last position; they never cancel the pending settings
					// or drag runnables.
					lastX = event.getX();
					lastY = event.getY();

					return true;
				case MotionEvent.ACTION_CANCEL:
					if (MainActivity.fullScreenMode) {
						try {
							longPressHandler.removeCallbacks(longPressRunnable);
						} catch (Exception e) {
						}
					} else {
						// A cancelled touch counts as a release only for index 0 or below with alwaysStartThread
						// set. Otherwise refreshState() decides what keeps playing.
						if (index <= 0 && MainActivity.alwaysStartThread) {
							lastX = event.getX();
							lastY = event.getY();
							onTapEnd();
						} else {
							this.refreshState();
						}
						v.setPressed(false);
						try {
							tapHandler.removeCallbacks(tapRunnable);
						} catch (Exception e) {
						}
					}
					return true;
				case MotionEvent.ACTION_OUTSIDE:
					if (!MainActivity.fullScreenMode) {
						onTapEnd();
						v.setPressed(false);
					}
					return true;
				case MotionEvent.ACTION_BUTTON_RELEASE:
					if (MainActivity.fullScreenMode) {
						try {
							longPressHandler.removeCallbacks(longPressRunnable);
						} catch (Exception e) {
						}
					} else {
						onTapEnd();
						v.setPressed(false);
						try {
							tapHandler.removeCallbacks(tapRunnable);
						} catch (Exception e) {
						}
					}
					return true;
			}

			// Unhandled actions also return true, so every event is consumed.
			return true;
		} else {
			// With MainActivity.autoStart set, a touch-down goes through onLongPress(), and any end of
			// the touch goes through onLongPressEnd().
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					v.setPressed(true);
					if (MainActivity.fullScreenMode) {
						// With autoStart, fullScreenMode opens the settings on touch-down rather
						// than on release.
						openSettings();
						return true;
					}

					else {
						touchStartX = event.getX();
						touchStartY = event.getY();
						onLongPress();
						return true;

					}
				case MotionEvent.ACTION_UP:
					if (!MainActivity.fullScreenMode) {
						lastX = event.getX();
						lastY = event.getY();
						onLongPressEnd();
						v.setPressed(false);
					}
					return true;
				case MotionEvent.ACTION_MOVE:

					lastX = event.getX();
					lastY = event.getY();
					return true;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_BUTTON_RELEASE:
					if (!MainActivity.fullScreenMode) {
						onLongPressEnd();
						v.setPressed(false);
					}
					return true;
			}

			return true;
		}
	}

	/**
	 * Runs when a button's sound ends or is stopped. Only the owner (index == owner) starts its
	 * queued buttons; a parallel TYPE2 or TYPE5 entry just leaves its owner's queue. TYPE1, TYPE3,
	 * lists, primed buttons and a cleared MainActivity.queueMode do nothing.
	 */
	void startQueuedButtons(final int owner) {
		try {
			if (this.type.equals("TYPE1") || this.type.equals("TYPE3") || isCommandList() || this.isTextList()) {
				return;
			} else if (this.primed) {
				return;
			} else if (!MainActivity.queueMode) {
				return;
			} else if (this.index == owner) {

				try {
					// This is the owner's own queuedButtons, since index equals owner on this
					// path.
					if (this.index == owner && mainActivity.buttonList.get(owner).queuedButtons.size() > 0) {

						Iterator<Integer> iLevel = mainActivity.buttonList.get(owner).queuedButtons.iterator();
						// first marks the first entry started; only that entry decides the new
						// currentButtonIndex.
						boolean first = false;
						// If any sequential entries exist, playing non-parallel,
						// non-primed buttons across all of buttonList are stopped first, and with enableTouch set so
						// are playing parallel entries. The sequential entry then takes over
						// alone.
						int sequentialCount = 0;
						while (iLevel.hasNext()) {
							int b = iLevel.next();
							if (!mainActivity.buttonList.get(b).parallel) {
								sequentialCount++;
							}
						}

						if (MainActivity.enableTouch && sequentialCount > 0)

							try {
								Iterator<Integer> iLevel1 = mainActivity.buttonList.get(owner).queuedButtons.iterator();

								while (iLevel1.hasNext()) {
									try {
										Integer b = iLevel1.next();
										if (mainActivity.buttonList.get(b).isPlaying() && mainActivity.buttonList.get(b).parallel) {
											iLevel1.remove();
											mainActivity.buttonList.get(b).queued = false;
											mainActivity.buttonList.get(b).queueOwner = -1;
											mainActivity.buttonList.get(b).parallel = false;
											mainActivity.buttonList.get(b).playRequested = false;
											mainActivity.buttonList.get(b).stop();
										}
									} catch (Exception e) {
									}
								}
							} catch (Exception e) {
							}

						// The owner itself is among these when it is still playing, as after an
						// early hand-off from checkEndTick; playRequested is cleared first so that
						// stop() does not start another hand-off.
						if (sequentialCount > 0)
							try {

								for (SoundButton pad : mainActivity.buttonList) {
									if (pad.isPlaying()
											&& !pad.parallel && !pad.primed) {
										pad.queueOwner = -1;
										pad.parallel = false;
										pad.playRequested = false;
										pad.stop();
									}
								}
							} catch (Exception e) {
							}
						// Every queued button not already playing is started. The first sequential
						// one becomes the new MainActivity.currentButtonIndex, while a parallel first entry keeps
						// the current owner. Prepared entries restart through seekTo(0) and
						// resumePlayback(); the others go through play().
						Iterator<Integer> iLevel2 = mainActivity.buttonList.get(owner).queuedButtons.iterator();
						// Example: with queuedButtons [3, 5], both sequential and prepared, pads 3
						// and 5 start and 3 becomes currentButtonIndex; resumePlayback does not
						// claim it again because both are queued.
						while (iLevel2.hasNext()) {
							int b = iLevel2.next();
							// Entries already playing are left alone, so an entry started earlier
							// does not restart.
							if (!mainActivity.buttonList.get(b).isPlaying()) {
								if (!mainActivity.buttonList.get(b).parallel) {
									mainActivity.buttonList.get(b).applyPlayColors();
									if (!first) {
										first = true;
										if (this.canQueue()) {
											MainActivity.currentButtonIndex = b;
										}
									}
								} else {
									mainActivity.buttonList.get(b).applyQueuedColors();
									if (!first) {
										first = true;
										if (this.canQueue()) {
											MainActivity.currentButtonIndex = owner;
										}
									}
								}
								// A prepared entry was preloaded by handleQueue's
								// loadSound(false), so it is rewound and resumed rather than
								// rebuilt.
								if (mainActivity.buttonList.get(b).prepared) {
									mainActivity.buttonList.get(b).player.seekTo(0);
									mainActivity.buttonList.get(b).resumePlayback();
								} else {

									mainActivity.buttonList.get(b).play();
								}
							}
						}

						// The pad that now owns the queue loops again if it is TYPE4; when no pad
						// owns it, currentButtonIndex is -1 and get() throws into the catch below.
						if (mainActivity.buttonList.get(MainActivity.currentButtonIndex).type.equals("TYPE4")
								&& mainActivity.buttonList.get(MainActivity.currentButtonIndex).player != null) {
							if (mainActivity.buttonList.get(MainActivity.currentButtonIndex).player.getRepeatMode() != Player.REPEAT_MODE_ONE) {
								mainActivity.buttonList.get(MainActivity.currentButtonIndex).player.setRepeatMode(Player.REPEAT_MODE_ONE);
							}
							if (mainActivity.buttonList.get(MainActivity.currentButtonIndex).positionThread != null
									&& mainActivity.buttonList.get(MainActivity.currentButtonIndex).positionThread.isAlive()) {
							}
						}
					} else if (this.index == owner && mainActivity.buttonList.get(owner).queuedButtons.size() == 0) {

					}

				} catch (Exception e) {
				}
				// The stop button icon is refreshed even when the queue was empty.
				if (MainActivity.stopAllOnTap)
					mainActivity.updateStopButtonIcon();
				return;
			}
		} catch (Exception e) {
			return;
		}
		try {
			if (parallel && (type.equals("TYPE2") || type.equals("TYPE5"))) {
				removeFromQueue();
			}
		} catch (Exception e) {
		}
	}

	void stopPlayer() {
		try {
			// With MainActivity.reusePlayer and hasRunningSound set, the player is kept and prepared stays true so it
			// can be resumed. Otherwise the player is passed to release() and dropped, and prepared is
			// cleared. Dropping it also ends the position and fade loops, which run only while
			// player is non-null.
			if (MainActivity.reusePlayer && (player != null) && (MainActivity.hasRunningSound)) {
				player.pause();
				player.seekTo(0);
			} else {
				if (player != null) {
					player.release();
					player = null;
				}
				prepared = false;
			}
		} catch (Exception e) {
		}
	}

	void removeFromQueue() {
		try {
			// A queueOwner of -1 makes get() throw, and the catch turns that into a no-op.
			Iterator<Integer> it = mainActivity.buttonList.get(queueOwner).queuedButtons.iterator();
			while (it.hasNext()) {
				try {
					Integer i = it.next();

					if (index == i) {
						it.remove();
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Removes every key saveSettings writes for this index in one commit.
	 */
	void clearSettings() {
		try {
			final String s = String.valueOf(index);
			final SharedPreferences sharedPref1 = PreferenceManager.getDefaultSharedPreferences(mainActivity);
			final SharedPreferences.Editor editor = sharedPref1.edit();
			editor.remove("button_" + s);
			editor.remove("name_" + s);
			editor.remove("type_" + s);
			editor.remove("volume_" + s);
			editor.remove("balance_" + s);
			editor.remove("pitch_" + s);
			editor.remove("speed_" + s);
			editor.remove("startposition_" + s);
			editor.remove("endposition_" + s);
			editor.remove("medialength_" + s);
			editor.remove("usecrop_" + s);
			editor.remove("fade_" + s);
			editor.remove("fadeinlength_" + s);
			editor.remove("fadeoutlength_" + s);
			editor.remove("pingpong_" + s);
			editor.remove("pingpongperiod_" + s);
			editor.remove("softstop_" + s);
			editor.remove("softstoplength_" + s);
			editor.remove("achievedposition_" + s);
			editor.remove("customcolor_" + s);
			editor.remove("customcoloractive_" + s);
			editor.commit();
		} catch (Exception e) {
		}
	}

	void startScript() {
		try {
			// Only one ScriptTask runs per button, so a press while one runs starts nothing new.
			// scriptRunning is set before the task starts.
			if (scriptTask == null || !scriptTask.running) {
				scriptRunning = true;
				scriptTask = new ScriptTask(this);
				scriptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Per-button keys end in "_" plus the index, and doubles are written as strings. Key names
	 * must stay in step with resetSettings() and clearSettings().
	 */
	void saveSettings() {
		try {
			final String s = String.valueOf(index);
			final SharedPreferences sharedPref1 = PreferenceManager.getDefaultSharedPreferences(mainActivity);
			final SharedPreferences.Editor editor = sharedPref1.edit();
			editor.putString("button_" + s, soundPath);
			editor.putString("name_" + s, name);
			editor.putString("type_" + s, type);
			editor.putInt("volume_" + s, volume);
			editor.putInt("balance_" + s, balance);
			editor.putFloat("pitch_" + s, pitch);
			editor.putFloat("speed_" + s, speed);
			editor.putString("startposition_" + s, String.valueOf(startPosition));
			editor.putString("endposition_" + s, String.valueOf(endPosition));
			editor.putString("medialength_" + s, String.valueOf(mediaLength));
			editor.putBoolean("usecrop_" + s, useCrop);

			editor.putBoolean("fade_" + s, fade);
			editor.putString("fadeinlength_" + s, String.valueOf(fadeInLength));
			editor.putString("fadeoutlength_" + s, String.valueOf(fadeOutLength));

			editor.putBoolean("pingpong_" + s, pingPong);
			editor.putString("pingpongperiod_" + s, String.valueOf(pingPongPeriod));

			editor.putBoolean("softstop_" + s, softStop);
			editor.putString("softstoplength_" + s, String.valueOf(softStopLength));
			editor.putInt("achievedposition_" + s, achievedPosition);

			editor.putString("customcolor_" + s, customColor);
			editor.putString("customcoloractive_" + s, customColorActive);

			// commit() writes synchronously, so the save finishes on the calling thread.
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Touch-down look: a per-type fill, or customColorActive with customColorStroke as the
	 * outline.
	 */
	public void applyTypeColors() {

		// A custom colour is used only when it is exactly six characters, to which "#" is prefixed
		// here; anything else falls back to the type colours. Stroke widths mark the state: 5
		// normal, 10 selected or primed, 15 for applyQueuedColors, and 30 for applyStopColors and
		// applyQueuedBackground.
		if (customColorActive.equals("") || customColorActive.length() != 6) {
			if (type.equals("TYPE1")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#00AA00"));
				drawable.setCornerRadius(14);
				drawable.setStroke(5, Color.parseColor("#008800"));
				setBackgroundDrawable(drawable);
			} else if (type.equals("TYPE2")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#B3ECFF"));
				drawable.setCornerRadius(14);
				drawable.setStroke(5, Color.parseColor("#008888"));
				setBackgroundDrawable(drawable);
			} else if (type.equals("TYPE3")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#FF0000"));
				drawable.setCornerRadius(14);
				drawable.setStroke(5, Color.parseColor("#880000"));
				setBackgroundDrawable(drawable);
			} else if (type.equals("TYPE4")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#FFFFAA"));
				drawable.setCornerRadius(14);
				drawable.setStroke(5, Color.parseColor("#888800"));
				setBackgroundDrawable(drawable);
			} else if (type.equals("TYPE5")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#ff751a"));
				drawable.setCornerRadius(14);
				drawable.setStroke(5, Color.parseColor("#993d00"));
				setBackgroundDrawable(drawable);
			}
		} else {
			final GradientDrawable drawable = new GradientDrawable();

			drawable.setColor(Color.parseColor("#" + customColorActive));
			drawable.setCornerRadius(14);
			drawable.setStroke(5, Color.parseColor("#" + customColorStroke));
			setBackgroundDrawable(drawable);
			if (MainActivity.exporting && !customColor.equals("") && MainActivity.hasLayers) {
				this.titleText.setTextColor(Color.parseColor("#222222"));
				this.elapsedText.setTextColor(Color.parseColor("#222222"));
				this.remainingText.setTextColor(Color.parseColor("#222222"));
				this.lengthText.setTextColor(Color.parseColor("#222222"));
			}
		}
	}

	/**
	 * Idle look. Everything sits in a try, so a custom colour that fails to parse leaves the
	 * previous background.
	 */
	public void applyCustomColors() {
		try {

			if (customColor.equals("") || customColor.length() != 6) {
				if (type.equals("TYPE1")) {
					final GradientDrawable drawable = new GradientDrawable();

					drawable.setColor(Color.parseColor("#00C800"));
					drawable.setCornerRadius(14);
					drawable.setStroke(5, Color.parseColor("#008800"));
					setBackgroundDrawable(drawable);
				} else if (type.equals("TYPE2")) {
					final GradientDrawable drawable = new GradientDrawable();

					drawable.setColor(Color.parseColor("#00ACE6"));
					drawable.setCornerRadius(14);
					drawable.setStroke(5, Color.parseColor("#008888"));
					setBackgroundDrawable(drawable);
				} else if (type.equals("TYPE3")) {
					final GradientDrawable drawable = new GradientDrawable();

					drawable.setColor(Color.parseColor("#FF0000"));
					drawable.setCornerRadius(14);
					drawable.setStroke(5, Color.parseColor("#880000"));
					setBackgroundDrawable(drawable);
				} else if (type.equals("TYPE4")) {
					final GradientDrawable drawable = new GradientDrawable();

					drawable.setColor(Color.parseColor("#FFFF00"));
					drawable.setCornerRadius(14);
					drawable.setStroke(5, Color.parseColor("#888800"));
					setBackgroundDrawable(drawable);
				} else if (type.equals("TYPE5")) {
					final GradientDrawable drawable = new GradientDrawable();

					drawable.setColor(Color.parseColor("#ff751a"));
					drawable.setCornerRadius(14);
					drawable.setStroke(5, Color.parseColor("#993d00"));
					setBackgroundDrawable(drawable);
				}
			} else {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#" + customColor));
				drawable.setCornerRadius(14);
				drawable.setStroke(5, Color.parseColor("#" + customColorStroke));
				setBackgroundDrawable(drawable);

				if (MainActivity.exporting && !customColor.equals("") && MainActivity.hasLayers) {
					// When exporting and hasLayers are both set, MainActivity.isDarkColor on the parsed colour picks
					// light #DDDDDD text when true and dark #222222 otherwise.
					if (MainActivity.isDarkColor(Integer.parseInt(customColor, 16))) {
						this.titleText.setTextColor(Color.parseColor("#DDDDDD"));
						this.elapsedText.setTextColor(Color.parseColor("#DDDDDD"));
						this.remainingText.setTextColor(Color.parseColor("#DDDDDD"));
						this.lengthText.setTextColor(Color.parseColor("#DDDDDD"));
					} else {
						this.titleText.setTextColor(Color.parseColor("#222222"));
						this.elapsedText.setTextColor(Color.parseColor("#222222"));
						this.remainingText.setTextColor(Color.parseColor("#222222"));
						this.lengthText.setTextColor(Color.parseColor("#222222"));
					}

				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Only TYPE5 has a default selected look, a lighter 10 px outline; other types with default
	 * colours are left as they are.
	 */
	public void applySelectedColors() {

		if (customColor.equals("") || customColor.length() != 6) {
			if (type.equals("TYPE5")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#ff751a"));
				drawable.setCornerRadius(14);
				drawable.setStroke(10, Color.parseColor("#ffc299"));
				setBackgroundDrawable(drawable);
			}
		} else {
			final GradientDrawable drawable = new GradientDrawable();

			drawable.setColor(Color.parseColor("#" + customColor));
			drawable.setCornerRadius(14);
			drawable.setStroke(5, Color.parseColor("#" + customColorStroke));
			setBackgroundDrawable(drawable);

		}
	}

	/**
	 * Playing look; the default fills are the same lighter shades applyCustomBackground uses for a
	 * primed pad.
	 */
	public void applyPlayColors() {

		try {
			if (customColorActive.equals("") || customColorActive.length() != 6) {
				if (type.equals("TYPE1")) {
					final GradientDrawable drawable = new GradientDrawable();

					drawable.setColor(Color.parseColor("#94FF94"));
					drawable.setCornerRadius(14);
					drawable.setStroke(5, Color.parseColor("#008800"));
					setBackgroundDrawable(drawable);
				} else if (type.equals("TYPE2")) {
					final GradientDrawable drawable = new GradientDrawable();

					drawable.setColor(Color.parseColor("#B3ECFF"));
					drawable.setCornerRadius(14);
					drawable.setStroke(5, Color.parseColor("#008888"));
					setBackgroundDrawable(drawable);
				} else if (type.equals("TYPE3")) {
					final GradientDrawable drawable = new GradientDrawable();

					drawable.setColor(Color.parseColor("#FFCCCC"));
					drawable.setCornerRadius(14);
					drawable.setStroke(5, Color.parseColor("#880000"));
					setBackgroundDrawable(drawable);
				} else if (type.equals("TYPE4")) {
					final GradientDrawable drawable = new GradientDrawable();

					drawable.setColor(Color.parseColor("#FFFFCC"));
					drawable.setCornerRadius(14);
					drawable.setStroke(5, Color.parseColor("#888800"));
					setBackgroundDrawable(drawable);
				} else if (type.equals("TYPE5")) {
					final GradientDrawable drawable = new GradientDrawable();

					drawable.setColor(Color.parseColor("#ffc299"));
					drawable.setCornerRadius(14);
					drawable.setStroke(5, Color.parseColor("#993d00"));
					setBackgroundDrawable(drawable);
				}
			} else {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#" + customColorActive));
				drawable.setCornerRadius(14);
				drawable.setStroke(5, Color.parseColor("#" + customColorStroke));
				setBackgroundDrawable(drawable);
				if (MainActivity.exporting && !customColor.equals("") && MainActivity.hasLayers) {
					this.titleText.setTextColor(Color.parseColor("#222222"));
					this.elapsedText.setTextColor(Color.parseColor("#222222"));
					this.remainingText.setTextColor(Color.parseColor("#222222"));
					this.lengthText.setTextColor(Color.parseColor("#222222"));
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Look of a playing parallel entry: the play fill with a wide fixed outline; a custom colour
	 * uses customColor, not customColorActive.
	 */
	public void applyQueuedColors() {

		if (customColor.equals("") || customColor.length() != 6) {
			if (type.equals("TYPE1")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#94FF94"));
				drawable.setCornerRadius(14);
				drawable.setStroke(15, Color.parseColor("#aaaaaa"));
				setBackgroundDrawable(drawable);
			} else if (type.equals("TYPE2")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#B3ECFF"));
				drawable.setCornerRadius(14);
				drawable.setStroke(15, Color.parseColor("#aaaaaa"));
				setBackgroundDrawable(drawable);
			} else if (type.equals("TYPE3")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#FFCCCC"));
				drawable.setCornerRadius(14);
				drawable.setStroke(15, Color.parseColor("#aaaaaa"));
				setBackgroundDrawable(drawable);
			} else if (type.equals("TYPE4")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#FFFFCC"));
				drawable.setCornerRadius(14);
				drawable.setStroke(15, Color.parseColor("#aaaaaa"));
				setBackgroundDrawable(drawable);
			} else if (type.equals("TYPE5")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#ffc299"));
				drawable.setCornerRadius(14);
				drawable.setStroke(15, Color.parseColor("#aaaaaa"));
				setBackgroundDrawable(drawable);
			}
		} else {
			final GradientDrawable drawable = new GradientDrawable();

			drawable.setColor(Color.parseColor("#" + customColor));
			drawable.setCornerRadius(14);
			drawable.setStroke(15, Color.parseColor("#aaaaaa"));
			setBackgroundDrawable(drawable);
		}

	}

	/**
	 * The outline colour follows nightMode; with a custom active colour the fill is
	 * customColorStroke rather than a fill colour.
	 */
	public void applyStopColors() {
		String strokeColor;
		if (MainActivity.nightMode.equals("DARK")) {
			strokeColor = "#eeeeee";
		} else
			strokeColor = "#222222";

		if (customColorActive.equals("") || customColorActive.length() != 6) {
			if (type.equals("TYPE1")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#00C800"));
				drawable.setCornerRadius(14);
				drawable.setStroke(30, Color.parseColor(strokeColor));
				setBackgroundDrawable(drawable);
			} else if (type.equals("TYPE2")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#00ACE6"));
				drawable.setCornerRadius(14);
				drawable.setStroke(30, Color.parseColor(strokeColor));
				setBackgroundDrawable(drawable);
			} else if (type.equals("TYPE3")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#FF0000"));
				drawable.setCornerRadius(14);
				drawable.setStroke(30, Color.parseColor(strokeColor));
				setBackgroundDrawable(drawable);
			} else if (type.equals("TYPE4")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#FFFF00"));
				drawable.setCornerRadius(14);
				drawable.setStroke(30, Color.parseColor(strokeColor));
				setBackgroundDrawable(drawable);
			} else if (type.equals("TYPE5")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#ff751a"));
				drawable.setCornerRadius(14);
				drawable.setStroke(30, Color.parseColor(strokeColor));
				setBackgroundDrawable(drawable);
			}
		} else {
			final GradientDrawable drawable = new GradientDrawable();

			drawable.setColor(Color.parseColor("#" + customColorStroke));
			drawable.setCornerRadius(14);
			drawable.setStroke(30, Color.parseColor(strokeColor));
			setBackgroundDrawable(drawable);
		}

	}

	/**
	 * Primed look: the play fill, or customColorActive when customColor is set, under a dashed
	 * outline whose colour follows nightMode.
	 */
	void applyCustomBackground() {
		try {
			String stroke = "222222";
			if (MainActivity.nightMode.equals("DARK"))
				stroke = "ffffff";
			String fill = "FFFFFF";
			if (customColor.equals("") || customColor.length() != 6) {
				if (type.equals("TYPE1")) {

					fill = "94FF94";
				} else if (type.equals("TYPE2")) {
					fill = "B3ECFF";
				} else if (type.equals("TYPE3")) {
					fill = "FFCCCC";
				} else if (type.equals("TYPE4")) {
					fill = "FFFFCC";
				} else if (type.equals("TYPE5")) {
					fill = "ffc299";
				}
			} else {
				fill = customColorActive;
				if (MainActivity.exporting && !customColor.equals("") && MainActivity.hasLayers) {
					this.titleText.setTextColor(Color.parseColor("#222222"));
					this.elapsedText.setTextColor(Color.parseColor("#222222"));
					this.remainingText.setTextColor(Color.parseColor("#222222"));
					this.lengthText.setTextColor(Color.parseColor("#222222"));
				}
			}
			final GradientDrawable drawable = new GradientDrawable();

			drawable.setColor(Color.parseColor("#" + fill));
			drawable.setCornerRadius(14);
			// setStroke with a dash width and gap of 15 draws a dashed 10 px outline.
			drawable.setStroke(10, Color.parseColor("#" + stroke), 15F, 15F);

			setBackgroundDrawable(drawable);
		} catch (Exception e) {
		}
	}

	/**
	 * Both filters are set each time from MainActivity's global filter settings; a pad has no
	 * filter settings of its own.
	 */
	void applyEqualizerFilters() {
		try {
			// Filter gains come from toTenths of lowFilterGain and highFilterGain, and each filter is enabled only when its
			// gain is non-zero. In useLinearGain mode, useLowFilterGain and useHighFilterGain decide whether that gain is applied or
			// forced to 0.
			if (!MainActivity.useLinearGain) {
				equalizer.setLowFilter(MainActivity.lowFilterFrequency, MainActivity.toTenths(MainActivity.lowFilterGain),
						(float) MainActivity.lowFilterQ, MainActivity.toTenths(MainActivity.lowFilterGain) != 0);
				equalizer.setHighFilter(MainActivity.highFilterFrequency, MainActivity.toTenths(MainActivity.highFilterGain),
						(float) MainActivity.highFilterQ, MainActivity.toTenths(MainActivity.highFilterGain) != 0);
			} else {
				if (MainActivity.useLowFilterGain) {
					equalizer.setLowFilter(MainActivity.lowFilterFrequency, MainActivity.toTenths(MainActivity.lowFilterGain),
							(float) MainActivity.lowFilterQ, MainActivity.toTenths(MainActivity.lowFilterGain) != 0);
				} else {
					equalizer.setLowFilter(MainActivity.lowFilterFrequency, 0,
							(float) MainActivity.lowFilterQ, MainActivity.toTenths(MainActivity.lowFilterGain) != 0);
				}
				if (MainActivity.useHighFilterGain) {
					equalizer.setHighFilter(MainActivity.highFilterFrequency, MainActivity.toTenths(MainActivity.highFilterGain),
							(float) MainActivity.highFilterQ, MainActivity.toTenths(MainActivity.highFilterGain) != 0);
				} else {
					equalizer.setHighFilter(MainActivity.highFilterFrequency, 0,
							(float) MainActivity.highFilterQ, MainActivity.toTenths(MainActivity.highFilterGain) != 0);
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Reads the queue of the current MainActivity.currentButtonIndex owner, not this button's, and returns true
	 * for an empty queue.
	 */
	boolean allQueuedPlaying() {
		for (int i = 0; i < mainActivity.buttonList.get(MainActivity.currentButtonIndex).queuedButtons.size(); i++) {
			if (!mainActivity.buttonList.get(mainActivity.buttonList.get(MainActivity.currentButtonIndex).queuedButtons.get(i)).isPlaying())
				return false;
		}
		return true;
	}

	/**
	 * icon comes from TimedProgressView; an unknown type leaves it unchanged.
	 */
	void setTypeIcon() {
		try {

			if (type.equals("TYPE1")) {
				icon.setImageResource(R.drawable.ic_type1_white);

			} else if (type.equals("TYPE2")) {
				icon.setImageResource(R.drawable.ic_type2_white);

			} else if (type.equals("TYPE3")) {
				icon.setImageResource(R.drawable.ic_type3_white);

			} else if (type.equals("TYPE4")) {
				icon.setImageResource(R.drawable.ic_type4_white);

			} else if (type.equals("TYPE5")) {
				icon.setImageResource(R.drawable.ic_type5_white);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Pushes the global sliders and this pad's settings into the live player: filters, gains, then
	 * speed and pitch. With the global speed at 0.8 and speed 1.5, the rate is 1.2 without
	 * useLinearGain, 0.8 with useLinearGain and useGlobalSpeed, and 1.5 with useLinearGain alone.
	 */
	void updatePlayerVolume() {
		try {

			// Filters are applied first and do not depend on the gain mode.
			applyEqualizerFilters();

			// A fade-in starts silent, so the first tick raises the volume from 0 rather than from
			// full.
			if (fade && fadeInLength > 0) {
				fadeFactor = 0;

			}
			if (!MainActivity.useLinearGain) {
				// In this mode balance follows the global slider, replacing the pad's own saved
				// balance.
				balance = MainActivity.progressToBalance(MainActivity.balanceProgress);
				applyPanVolume();
				if (MainActivity.resumeOnStart || MainActivity.importing)
					equalizer.setGains(leftGain, rightGain);
				else
					audioMixer.setGains(leftGain, rightGain);

				// playback parameters need API 23
				if (MainActivity.sdkVersion < Build.VERSION_CODES.M)
					return;

				this.player.setPlaybackParameters(new PlaybackParameters(MainActivity.speedFromProgress(MainActivity.speedProgress) * speed,
						MainActivity.progressToPitchRatio(MainActivity.pitchProgress) * pitch));

			} else {
				// In useLinearGain mode, showWaveform and autoCloseMenu pick the pan law. Only showWaveform uses applyPanVolumeWithoutBalance, which
				// applies volumeProgress but ignores balance. Only autoCloseMenu uses applyPanVolumeWithoutBalanceOrMaster, which ignores
				// both volumeProgress and balance. Neither sets a fixed 0.707 on both sides, and both behave
				// like the non-useLinearGain branch.
				if (!MainActivity.showWaveform || !MainActivity.autoCloseMenu) {
					if (MainActivity.showWaveform && !MainActivity.autoCloseMenu) {
						applyPanVolumeWithoutBalance();

						if (MainActivity.resumeOnStart || MainActivity.importing)
							equalizer.setGains(leftGain, rightGain);
						else
							audioMixer.setGains(leftGain, rightGain);
					} else if (!MainActivity.showWaveform && MainActivity.autoCloseMenu) {
						applyPanVolumeWithoutBalanceOrMaster();

						if (MainActivity.resumeOnStart || MainActivity.importing)
							equalizer.setGains(leftGain, rightGain);
						else
							audioMixer.setGains(leftGain, rightGain);
					} else {

						// With useLinearGain and both flags off, the gains are a fixed 0.707 each,
						// ignoring volume, balance and fade.
						if (MainActivity.resumeOnStart || MainActivity.importing)
							equalizer.setGains(0.707f, 0.707f);
						else
							audioMixer.setGains(0.707f, 0.707f);
					}
				} else {
					balance = MainActivity.progressToBalance(MainActivity.balanceProgress);
					applyPanVolume();

					if (MainActivity.resumeOnStart || MainActivity.importing)
						equalizer.setGains(leftGain, rightGain);
					else
						audioMixer.setGains(leftGain, rightGain);
				}
				if (MainActivity.sdkVersion < Build.VERSION_CODES.M)
					return;
				// The ternary binds first, so with useGlobalSpeed set the button's own speed is ignored and
				// only speedFromProgress(speedProgress) applies; useGlobalPitch works the same way for pitch.
				this.player.setPlaybackParameters(new PlaybackParameters(
						MainActivity.useGlobalSpeed ? MainActivity.speedFromProgress(MainActivity.speedProgress) : 1 * speed,
						MainActivity.useGlobalPitch ? MainActivity.progressToPitchRatio(MainActivity.pitchProgress) : 1 * pitch));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs when a touch is cancelled. TYPE1 stops and TYPE3 stops or soft-stops, while TYPE2 and
	 * TYPE4 keep playing. The colour then follows the play and queue state.
	 */
	public void refreshState() {
		touchHeld = false;
		// An empty pad only has touchHeld cleared.
		if (!soundPath.equals("")) {

			if (type.equals("TYPE1")) {
				stop();
			} else if (type.equals("TYPE2")) {
			} else if (type.equals("TYPE3")) {
				if (softStop) {
					if (softStopLength == 0)
						stop();
					else {

						startFadeThread();
					}
				} else {

					stop();
				}
			} else if (type.equals("TYPE4")) {

			}

			// The checks run in order, so a playing pad that is both parallel and primed shows the
			// queued colours.
			if (!isPlaying() && !queued) {
				applyCustomColors();
			} else if (!isPlaying() && queued) {
				applyQueuedBackground();
			} else if (isPlaying() && parallel) {

				applyQueuedColors();
			} else if (isPlaying() && primed) {
				applyCustomBackground();
			}
		}

	}

	/**
	 * Waiting-in-queue look: the idle fill under a wide outline whose colour follows nightMode,
	 * unless stopRequested, which marks a parallel request, picks a fixed one.
	 */
	public void applyQueuedBackground() {

		String strokeColor = "#444444";
		if (MainActivity.nightMode.equals("DARK"))
			strokeColor = "#ffffff";

		if (MainActivity.stopRequested)
			strokeColor = "#aaaaaa";
		if (customColor.equals("") || customColor.length() != 6) {
			if (type.equals("TYPE1")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#00C800"));
				drawable.setCornerRadius(14);
				drawable.setStroke(30, Color.parseColor(strokeColor));
				setBackgroundDrawable(drawable);
			} else if (type.equals("TYPE2")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#00ACE6"));
				drawable.setCornerRadius(14);
				drawable.setStroke(30, Color.parseColor(strokeColor));
				setBackgroundDrawable(drawable);
			} else if (type.equals("TYPE3")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#FF0000"));
				drawable.setCornerRadius(14);
				drawable.setStroke(30, Color.parseColor(strokeColor));
				setBackgroundDrawable(drawable);
			} else if (type.equals("TYPE4")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#FFFF00"));
				drawable.setCornerRadius(14);
				drawable.setStroke(30, Color.parseColor(strokeColor));
				setBackgroundDrawable(drawable);
			} else if (type.equals("TYPE5")) {
				final GradientDrawable drawable = new GradientDrawable();

				drawable.setColor(Color.parseColor("#ff751a"));
				drawable.setCornerRadius(14);
				drawable.setStroke(30, Color.parseColor(strokeColor));
				setBackgroundDrawable(drawable);
			}
		} else {
			final GradientDrawable drawable = new GradientDrawable();

			drawable.setColor(Color.parseColor("#" + customColor));
			drawable.setCornerRadius(14);
			drawable.setStroke(30, Color.parseColor(strokeColor));
			setBackgroundDrawable(drawable);
		}

	}

	void startPositionThread() {

		// The loop runs while player is non-null and posts to the main looper every 10 ms. The
		// check is repeated inside the post because the player may be gone by the time it runs.
		positionHandler = new Handler(Looper.getMainLooper());

		positionThread = new Thread(new Runnable() {
			@Override
			public void run() {

				// Each pass posts a new runnable even if earlier ones are still waiting on the
				// main looper.
				while (player != null) {

					if (positionHandler != null) {
						positionHandler.post(new Runnable() {
							@Override
							public void run() {
								if ((player != null) && (player.isPlaying())) {

									checkEndTick(player.getCurrentPosition());

								}
							}
						});
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						// Interrupting the thread ends the loop early; otherwise it ends once
						// player is null.
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
		});

		positionThread.start();

	}

	/**
	 * Only TYPE1 and TYPE3 act on touch-down; other types return here and act on release. A
	 * playing TYPE1 is stopped and started again. A running text list is stopped, and for TYPE1 it
	 * is played again after 1000 ms.
	 */
	public void onPressStart() {
		touchHeld = true;
		if (!soundPath.equals("")) {
			// applyTypeColors runs before the type checks, so every type shows its touch-down
			// look, even those that return without playing.
			applyTypeColors();

			if (type.equals("TYPE1")) {
				// A TYPE1 command list that is running is stopped, then started again by the
				// play() below.
				if (isCommandList()) {
					if (commandRunning)
						this.stop();
				} else if (isTextList()) {
					if (scriptRunning) {
						scriptStopRequested = true;
						this.stop();
						mainActivity.stopAllButtons();
						final Handler h = new Handler();
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								play();
							}
						}, 1000);
						return;
					}
				} else if (isPlaying()) {
					this.stop();
				} // OneShot: restart from anywhere - fall through
			} else if (type.equals("TYPE3")) {
				if (isCommandList()) {
					if (commandRunning) {
						this.stop();
						return;
					}
				} else if (isTextList()) {
					if (scriptRunning) {
						scriptStopRequested = true;
						this.stop();
						mainActivity.stopAllButtons();
						return;
					}
				}
			} else
				return;
			// TYPE1 reaches play() unless a running script was stopped; TYPE3 reaches it unless a
			// running command list or script was stopped.
			play();
		}
	}

	void resumePlayback() {
		try {
			// An unprepared button is fully loaded and started instead.
			if (!prepared) {
				loadSound(true);
				return;
			}
		} catch (Exception e) {
		}
		try {
			// Rewinding to 0 first means a pad with no crop start or resume point plays from the
			// beginning.
			player.seekTo(0);
			if (useCrop) {
				if (startPosition > 0) {
					player.seekTo((int) (startPosition * 1000));
				}
			}
			if (type.equals("TYPE5")) {
				if (achievedPosition > 0) {
					player.seekTo(achievedPosition);
				}
			}
			player.play();
			// A pad that is not queued claims currentButtonIndex here, as loadSound does on a
			// fresh start.
			if (!type.equals("TYPE3") && !type.equals("TYPE1")) {
				if (!queued && canQueue()) {
					MainActivity.currentButtonIndex = index;
				}
			}
			// The same test loadSound uses before starting the tick thread.
			if (MainActivity.alwaysStartThread
					|| fade && (fadeInLength > 0 || fadeOutLength > 0)
					|| useCrop && endPosition > 0 && endPosition > startPosition
					|| pingPong && pingPongPeriod > 0) {
				startPlayThread();
			}
		} catch (Exception e) {
		}
	}

	void startFadeThread() {
		try {
			fadeHandler = new Handler(Looper.getMainLooper());
			// fadeStart is captured once, so the fade is measured from when the soft stop began.
			// Ticks come every 100 ms. A previous fade thread is interrupted so only one runs per
			// button; stop() and loadSound() end it too.
			if (fadeThread != null)
				fadeThread.interrupt();
			// A null player makes this line throw, so no fade thread starts and the call does
			// nothing.
			final int fadeStart = (int) player.getCurrentPosition();
			fadeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (player != null) {
						if (fadeHandler != null) {
							fadeHandler.post(new Runnable() {
								@Override
								public void run() {
									if ((player != null) && (player.isPlaying())) {
										onSoftStopTick(player.getCurrentPosition(), fadeStart);
									}
								}
							});
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
			});
			fadeThread.start();
		} catch (Exception e) {
		}
	}

	void startPlayThread() {

		try {
			mainHandler = new Handler(Looper.getMainLooper());
			// This call throws when player is null, which ends the method before any poller is
			// created.
			player.getCurrentPosition();
			// needsPlayUpdate repeats the fade, crop and ping-pong test from loadSound and is
			// handed to StatusPoller.
			final boolean needsPlayUpdate = (fade && (fadeInLength > 0 || fadeOutLength > 0))
					|| (useCrop && endPosition > 0 && endPosition > startPosition)
					|| (pingPong && pingPongPeriod > 0);
			try {
				// Any previous poller thread is interrupted so only one runs per button.
				if (playThread != null) {
					playThread.interrupt();
					playThread = null;
				}
			} catch (Exception e) {
			}
			playThread = new Thread(new StatusPoller(this, needsPlayUpdate));

			playThread.start();

		} catch (Exception e) {
		}
	}

	/**
	 * Stops each listed pad except this one, using the same 1-based numbers as
	 * startCommandTargets; a bad entry ends the loop.
	 */
	void stopCommandTargets() {
		try {
			commandRunning = false;
			final String[] values = soundPath.replace("{", "").replace("}", "").split(",");
			for (int i = 0; i < values.length; i++) {
				final SoundButton p = mainActivity.buttonList
						.get(Integer.parseInt(values[i].trim()) - 1);
				if (p.index != index)
					p.stop();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Stops whatever this pad runs, restores its idle colours, hands the queue on if it owned it,
	 * then clears its queue flags and the progress display.
	 */
	void stop() {
		try {
			// A TYPE4 parallel queued entry with wasPlaying set is only taken out of the queue while it is
			// still playing, and the rest of stop() is skipped.
			if (MainActivity.queueMode && queued && parallel && type.equals("TYPE4")) {
				if (MainActivity.wasPlaying) {
					player.setRepeatMode(Player.REPEAT_MODE_OFF);
					ended = true;
					if (isPlaying()) {
						removeFromQueue();
						return;
					}
				}
				removeFromQueue();
			}
		} catch (Exception e) {
		}
		try {

			// owner is read before currentButtonIndex is reset, so startQueuedButtons() below hands off from the right
			// button.
			int owner = MainActivity.currentButtonIndex;
			if (!type.equals("TYPE3") && !type.equals("TYPE1") && canQueue()) {
				MainActivity.currentButtonIndex = -1;
			}
			// fadeFactor returns to 1 and any soft-stop loop is interrupted, so a later start is
			// not faded.
			fadeFactor = 1;
			if (fadeThread != null)
				fadeThread.interrupt();
			// Command lists stop their targets, while a script stops only when scriptStopRequested
			// is set; a plain stop() of a script pad leaves the script running.
			if (isCommandList()) {
				stopCommandTargets();
				applyCustomColors();
			} else if (isTextList()) {
				if (scriptStopRequested) {
					cancelScript();
					applyCustomColors();
					scriptStopRequested = false;
					if (type.equals("TYPE5"))
						achievedPosition = scriptTask.tick / sampleDivisor;
				}
			} else {
				// Everything except a native TYPE1 .wav sound goes through stopPlayer().
				if (!(MainActivity.useNativeSound && nativeReady && type.equals("TYPE1")
						&& soundPath.endsWith(".wav"))) {
					if (type.equals("TYPE5")) {

						// TYPE5 remembers where it stopped so a later start resumes there. The
						// position is persisted only when saveAchievedPosition is set.
						achievedPosition = (int) (player.getCurrentPosition());
						if (MainActivity.saveAchievedPosition) {
							saveSettings();
						}
					}
					stopPlayer();
				} else {
					// A native TYPE1 .wav sound is stopped through the id loadNativeSound stored
					// for this index.
					nativePlayer.stopSound((Integer) soundIds.get("sound" + String.valueOf(index)));
				}
				applyCustomColors();
			}

			// startQueuedButtons() is skipped when playRequested was cleared, which lets callers stop a
			// queued button without starting another hand-off. playRequested is set back to true
			// afterwards, and the queue flags are cleared only after the hand-off.
			if (playRequested) {
				if (!type.equals("TYPE3") && !type.equals("TYPE1")) {
					startQueuedButtons(owner);
				}
			}
			playRequested = true;
			boolean primedBefore = primed;
			boolean parallelBefore = parallel;

			queued = false;
			queueOwner = -1;
			parallel = false;
			primed = false;
			finishing = false;
			try {
				if (MainActivity.queueMode && MainActivity.stopAllOnTap && (primedBefore || parallelBefore))
					mainActivity.updateStopButtonIcon();
			} catch (Exception e) {
			}

			updateDisplay(0, -1, -1, -1);

			if (MainActivity.showPlayingSummary)
				((TextView) mainActivity.findViewById(R.id.global_display_current_time))
						.setText(MainActivity.buildPlayingSummary());
		} catch (Exception e) {
		}

	}

	/**
	 * Only sets the task's cancelled flag and clears scriptRunning; with no task the first line
	 * throws and scriptRunning stays set.
	 */
	void cancelScript() {
		try {
			scriptTask.cancelled = true;
			scriptRunning = false;
		} catch (Exception ignored) {
		}
	}

	/**
	 * The autoStart counterpart of onPressStart: TYPE2, TYPE4 and TYPE5 toggle on touch-down,
	 * TYPE1 plays again, and TYPE3 plays until onLongPressEnd.
	 */
	public void onLongPress() {
		if (!soundPath.equals("")) {
			touchHeld = true;
			if (type.equals("TYPE1")) {
				// A running TYPE1 script is stopped and started again after 1000 ms; any other
				// TYPE1 press goes to play().
				if (!isCommandList() && isTextList() && scriptRunning) {
					scriptStopRequested = true;
					stop();
					mainActivity.stopAllButtons();
					final Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							play();
						}
					}, 1000);
					return;
				}
			} else if (type.equals("TYPE2") || type.equals("TYPE5")) {
				try {
					if (isCommandList()) {
						if (commandRunning) {
							stop();

							return;
						}
					} else if (isTextList()) {
						if (scriptRunning) {
							scriptStopRequested = true;
							stop();
							mainActivity.stopAllButtons();
							return;
						}
					} else if (isPlaying()) {
						stop();
						return;
					}
					// An exception in the toggle falls out of the branch and reaches the play() at
					// the end.
					play();
					return;
				} catch (Exception e) {
				}
			} else if (type.equals("TYPE3")) {

				// A running TYPE3 list is stopped; otherwise the pad plays until onLongPressEnd
				// stops it.
				if (isCommandList()) {
					if (commandRunning) {
						stop();

						return;
					}
				} else if (isTextList()) {
					if (scriptRunning) {
						scriptStopRequested = true;
						stop();

						mainActivity.stopAllButtons();
						return;
					}
				} // OneShot: restart from anywhere - fall through

			} else if (type.equals("TYPE4")) {
				try {
					if (isCommandList()) {
						if (commandRunning) {
							stop();

							return;
						}
					} else if (isTextList()) {
						if (scriptRunning) {
							scriptStopRequested = true;
							stop();
							mainActivity.stopAllButtons();
							return;
						}
					} else if (isPlaying()) {
						stop();
						return;
					}
					play();
					return;
				} catch (Exception e) {
				}
			} else
				return;
			play();
		}
	}

	/**
	 * On release TYPE1 does nothing and TYPE3 stops, softly if softStopLength is non-zero. TYPE2,
	 * TYPE4 and TYPE5 toggle: a playing sound stops and a stopped one plays. An empty button shows
	 * MainActivity.editModeHint.
	 */
	public void onTapEnd() {
		touchHeld = false;
		if (!soundPath.equals("")) {
			if (type.equals("TYPE1")) {
				return;
			}
			if (type.equals("TYPE3")) {
				if (isCommandList()) {
					if (commandRunning) {
						stop();
						return;
					}
				} else if (isTextList()) {
					if (scriptRunning) {
						scriptStopRequested = true;
						stop();
						mainActivity.stopAllButtons();
						return;
					}
				} else {
					// A TYPE3 sound fades out over softStopLength when soft stop is on; with soft
					// stop off or a zero length it stops at once.
					if (softStop && softStopLength != 0)
						startFadeThread();
					else
						stop();
					return;
				}
				// A TYPE3 command list or script that is not running is started on release.
				play();
				return;
			}
			if (!type.equals("TYPE2") && !type.equals("TYPE5") && !type.equals("TYPE4")) {
				return;
			}

			try {
				if (type.equals("TYPE2") || type.equals("TYPE5")) {
					if (isCommandList()) {
						if (commandRunning) {
							stop();
							return;
						}
					} else if (isTextList()) {
						if (scriptRunning) {
							mainActivity.stopAllButtons();
							scriptStopRequested = true;
							stop();
							if (type.equals("TYPE5"))
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										applySelectedColors();
									}
								}, 1000);
							return;
						}
					} else if (isPlaying()) {
						// Parallel entries that have already finished are dropped from this pad's
						// queue before it stops.
						if (MainActivity.queueMode && queuedButtons.size() > 0)
							removeFinishedQueued();
						// TYPE5 records its position before the stop so it can resume from there.
						if (type.equals("TYPE5")) {
							achievedPosition = (int) (player.getCurrentPosition());
						}
						// A soft stop leaves the hand-off to the stop() that onSoftStopTick calls
						// once the fade is over.
						if (softStop && softStopLength != 0)
							startFadeThread();
						else
							stop();
						// After an immediate stop() has painted the idle colours, this gives a
						// TYPE5 pad its selected look.
						if (type.equals("TYPE5"))
							applySelectedColors();
						return;
					}
				} else {
					if (isCommandList()) {
						if (commandRunning) {
							stop();
							return;
						}
					} else if (isTextList()) {
						if (scriptRunning) {
							scriptStopRequested = true;
							stop();
							mainActivity.stopAllButtons();
							return;
						}
					} else if (isPlaying()) {
						if (MainActivity.queueMode && queuedButtons.size() > 0)
							removeFinishedQueued();

						if (softStop && softStopLength != 0) {
							startFadeThread();
							return;
						}
						stop();
						return;
					}
				}
				play();
				return;
			} catch (Exception e) {
			}

			// An exception in the toggle falls back to play().
			play();
		} else {
			try {
				Toast.makeText(this.mainActivity, MainActivity.editModeHint, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Only TYPE3 reacts, stopping on release. A command list that is not running, or a text list
	 * that is not loading, is started instead.
	 */
	public void onLongPressEnd() {
		touchHeld = false;
		if (type.equals("TYPE3")) {
			if (isCommandList()) {
				if (!commandRunning) {
					play();
					return;
				}
			} else if (isTextList()) {
				if (scriptRunning) {
					scriptStopRequested = true;
					stop();
					mainActivity.stopAllButtons();
					return;
				}
				play();
				return;
			}
			// A TYPE3 sound, or a command list that is running, stops on release.
			stop();
		}
	}

	void updateFade(final int direction, final double cropped, final double timeRemaining) {
		// A direction of 0 selects fade-in, anything else fade-out. Fade-in
		// is time since the crop start over fadeInLength, so 0.5 s into a 2 s fade-in gives 0.25.
		// Fade-out uses time left, so 1 s left of a 4 s fade-out also gives 0.25. A zero length
		// means no attenuation, and the result is clamped to 0..1.
		if (direction == 0) {
			if (fadeInLength > 0)
				fadeFactor = (float) cropped / (float) fadeInLength;
			else
				fadeFactor = 1f;
		} else {
			if (fadeOutLength > 0)
				fadeFactor = (float) (timeRemaining) / (float) fadeOutLength;
			else
				fadeFactor = 1f;
		}
		if (fadeFactor < 0)
			fadeFactor = 0;
		if (fadeFactor > 1)
			fadeFactor = 1f;
	}

	void updateSoftStop(final double positionMs, final double fadeStartMs) {

		// Positions are in milliseconds and softStopLength is in seconds, hence the division by
		// 1000. With softStopLength 2 and a fade started at 10000 ms, 11000 ms gives (2 - 1) / 2 =
		// 0.5 and 12000 ms gives 0. The expression divides by softStopLength, so callers only
		// start the fade thread when it is not 0.
		fadeFactor = ((float) softStopLength - (float) (positionMs - fadeStartMs) / 1000f)
				/ ((float) softStopLength);

		if (fadeFactor < 0)
			fadeFactor = 0;
		if (fadeFactor > 1)
			fadeFactor = 1f;
	}

	// 0.017444444444444446 converts degrees to radians with pi taken as 3.14
	void updateWobble(final double currentSeconds) {
		// Because panOffset starts with -balance, balance + panOffset is just the sine term times
		// 90. The effective pan therefore sweeps from -90 to 90 and back once per pingPongPeriod,
		// whatever the balance is. With a 4 s period at 1 s the phase is 0.25, about 90 degrees,
		// so the sum is about 90 and the sound sits fully right.
		panOffset = -balance + (float) Math.sin((float) currentSeconds % (float) pingPongPeriod
				/ (float) pingPongPeriod * 0.017444444444444446 * 360.0) * 90f;

		if (balance + panOffset > 90)
			panOffset = 90f;
		if (balance + panOffset < -90)
			panOffset = -90f;
	}

	void applyPanVolume() {

		try {
			// The angle is (balance + panOffset) / 2 + 45 degrees, so -90..90 maps to 0..90
			// degrees, and the gains follow its sine and cosine. Take volume 100, MainActivity.volumeProgress
			// at 100 and fadeFactor 1. Balance 0 gives 45 degrees and about 0.707 on both sides,
			// the same as the field defaults. Balance 90 gives right about 1 and left near 0, and
			// balance -90 gives the reverse. Results are clamped to 0..1, and any exception falls
			// back to 1 on both sides.
			this.rightGain = MainActivity.volumeProgress / 100.0f
					* (float) (fadeFactor * (volume / 100.0)
							* Math.sin(((balance + panOffset) / 2.0f + 45.0f) * 0.017444444444444446));
			this.leftGain = MainActivity.volumeProgress / 100.0f
					* (float) (fadeFactor * (volume / 100.0)
							* Math.cos(((balance + panOffset) / 2.0f + 45.0f) * 0.017444444444444446));
			if (rightGain > 1)
				rightGain = 1f;
			if (leftGain > 1)
				leftGain = 1f;
			if (rightGain < 0)
				rightGain = 0f;
			if (leftGain < 0)
				leftGain = 0f;

		} catch (Exception ex) {
			rightGain = 1f;
			leftGain = 1f;
		}
	}

	/**
	 * The same pan law as applyPanVolume with balance taken as 0. With MainActivity.volumeProgress
	 * 50, volume 100, fadeFactor 1 and panOffset 0, each side gets 0.5 times 0.707, about 0.354.
	 */
	void applyPanVolumeWithoutBalance() {
		try {
			this.rightGain = MainActivity.volumeProgress / 100.0f
					* (float) (fadeFactor * (volume / 100.0)
							* Math.sin(((panOffset + 0) / 2.0f + 45.0f) * 0.017444444444444446));
			this.leftGain = MainActivity.volumeProgress / 100.0f
					* (float) (fadeFactor * (volume / 100.0)
							* Math.cos(((0 + panOffset) / 2.0f + 45.0f) * 0.017444444444444446));
			if (rightGain > 1)
				rightGain = 1f;
			if (leftGain > 1)
				leftGain = 1f;
			if (rightGain < 0)
				rightGain = 0f;
			if (leftGain < 0)
				leftGain = 0f;

		} catch (Exception ex) {
			rightGain = 1f;
			leftGain = 1f;
		}
	}

	/**
	 * Like applyPanVolumeWithoutBalance but without MainActivity.volumeProgress, so the same case
	 * gives about 0.707 on each side.
	 */
	void applyPanVolumeWithoutBalanceOrMaster() {
		try {
			this.rightGain = (float) (fadeFactor * (volume / 100.0)
					* Math.sin(((panOffset + 0) / 2.0f + 45.0f) * 0.017444444444444446)) * 1.0f;
			this.leftGain = (float) (fadeFactor * (volume / 100.0)
					* Math.cos(((0 + panOffset) / 2.0f + 45.0f) * 0.017444444444444446)) * 1.0f;
			if (rightGain > 1)
				rightGain = 1f;
			if (leftGain > 1)
				leftGain = 1f;
			if (rightGain < 0)
				rightGain = 0f;
			if (leftGain < 0)
				leftGain = 0f;

		} catch (Exception ex) {
			rightGain = 1f;
			leftGain = 1f;
		}
	}

	/**
	 * Returns the length in ms, -2 when no retriever could be created, and -1 when the data source
	 * or duration cannot be read. Asset paths are opened through their descriptor's offset and
	 * length.
	 */
	public long readDuration(final MainActivity context, String soundFilePath) {
		final MediaMetadataRetriever mmr;
		try {
			mmr = new MediaMetadataRetriever();
		} catch (Exception e) {
			return -2;
		}
		try {
			if (!soundFilePath.contains("file:///android_asset"))
				mmr.setDataSource(context, Uri.parse(soundFilePath));
			else {
				AssetFileDescriptor descriptor = context.getAssets()
						.openFd(soundFilePath.replace("file:///android_asset/", ""));
				mmr.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
						descriptor.getLength());
				descriptor.close();
			}
			String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return Long.parseLong(durationStr);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// release runs in finally on every path after creation, including the successful
				// return.
				mmr.release();
			} catch (Exception e) {
			}
		}
		return -1;
	}

	/**
	 * True only when queueMode is set, the button is not primed, and it is not a parallel queue entry.
	 */
	boolean canQueue() {
		// With queueMode set, a queued sequential entry can queue, a queued parallel one cannot,
		// and a primed pad never can.
		if (MainActivity.queueMode && !primed && (!this.queued || (this.queued && !this.parallel)))
			return true;
		else
			return false;
	}

	public void setMainActivity(final MainActivity ctx) {
		// mainActivity is static, so the last call sets it for every button. It must be set before
		// any button plays or saves.
		mainActivity = ctx;
		// rootView is looked up once here, so it refers to the content view of the activity passed
		// last.
		rootView = ctx.findViewById(android.R.id.content);
	}

	/**
	 * Sends leftGain and rightGain to the processor loadSound put into the audio sink, by the same
	 * MainActivity.resumeOnStart / importing test as the other setGains calls. A button that has
	 * not loaded a sound yet has no mixers and throws here.
	 */
	void applyGains() {
		if (MainActivity.resumeOnStart || MainActivity.importing)
			equalizer.setGains(leftGain, rightGain);
		else
			audioMixer.setGains(leftGain, rightGain);
	}

	/**
	 * Frees the button before it is deleted: stops its sound, script or command targets without
	 * handing off to queued buttons, then releases the player (which also ends the status, position
	 * and fade loops) and drops the native player.
	 */
	void release() {
		try {
			playRequested = false;
			if (scriptRunning)
				scriptStopRequested = true;
			stop();
			// stop() keeps a paused player when reusePlayer applies, so it is released here as
			// well.
			if (player != null) {
				player.release();
				player = null;
			}
			prepared = false;
			nativePlayer = null;
		} catch (Exception e) {
		}
	}
}
