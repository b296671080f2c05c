/*
 * Activity that edits one sound button. onCreate loads the button's settings from Intent extras
 * into fields and widgets, and the user changes them. ButtonOK reads the widgets back, writes them
 * to SharedPreferences under keys ending in buttonKey, may move the button within
 * MainActivity.buttons, and returns RESULT_OK. One MediaPlayer previews the sound with the chosen
 * volume, balance, pitch, speed and crop; preparePlayer rebuilds it when the file changes or after
 * onPause, and a PlaybackTask runs beside it, flagged through its stopRequested field. Fields
 * mirror widgets, so readInputs must run before anything saves or plays; times are typed and shown
 * as h:mm:ss.mmm text and kept in seconds.
 */
package com.minevan.soundsamplerlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ButtonSettings extends AppCompatActivity {

	/**
	 * buttonKey holds the zero-based index, as a string, of the edited button in
	 * MainActivity.buttons. It is parsed with Integer.parseInt wherever an index is needed, and it
	 * ends every preference key written by savePreferences.
	 */
	String buttonKey = "", basePath = "/", soundFilePath = "";
	String buttonType = "", buttonName = "";
	/**
	 * One-based target slot chosen in the position spinner, -1 until onCreate selects the button's
	 * current slot. ButtonOK compares position-1 with buttonKey to decide whether the button
	 * moves.
	 */
	int position = -1;
	float pitch = 1, speed = 1;
	PlaybackTask playbackTask;
	/**
	 * seekMax is the seek bar's maximum, applied in onCreate. Several conversions only hold at
	 * 1000: a position in ms divided by mediaLength in seconds gives progress, and progress times
	 * mediaLength gives ms.
	 */
	int seekProgress = 0, seekMax = 1000;

	String language = "";
	Resources resources;
	private Locale locale;
	FileChooser fileChooser = null;
	/**
	 * Both request codes are 22, so onActivityResult handles results from either picker in its
	 * audio branch; the file chooser uses code 2.
	 */
	int audioRequestCode = 22, videoRequestCode = 22;

	MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * mediaLength and the crop positions are in seconds. mediaLength comes from the Intent, then
	 * from MediaPlayer.getDuration()/1000 once a player is prepared.
	 */
	double mediaLength = 0, startPosition = 0, endPosition = 0;

	/**
	 * volume is a percentage and balance an offset, both read from the spinners; updateVolume
	 * turns them, with maxVolume and panOffset, into leftVolume and rightVolume.
	 */
	int volume = 100, balance = 0;
	boolean useCrop = false;
	float leftVolume = 1, rightVolume = 1;
	boolean useFade = false;
	double fadeInLength = 0, fadeOutLength = 0;
	/**
	 * Multiplier applied to both channels in updateVolume; ticking or unticking the fade box
	 * resets it to 1.
	 */
	float maxVolume = 1;

	boolean usePingPong = false;
	double pingPongPeriod = 0;
	/**
	 * Added to balance inside updateVolume; unticking ping-pong resets it to 0.
	 */
	float panOffset = 0;
	boolean useSoftStop = true;
	/**
	 * Soft stop starts enabled with a length of 2, but onCreate overwrites both from the Intent,
	 * where the defaults are false and 0.
	 */
	double softStopLength = 2;

	/**
	 * Skips back 10 minutes (600000 ms), clamped at getMinPosition(), which returns 0. A failing
	 * seek is swallowed so the bar update below still runs.
	 */
	public void Back10min2(View v) {
		try {
			int newPosition = mediaPlayer.getCurrentPosition() - 600000;
			if(newPosition >= getMinPosition())
				mediaPlayer.seekTo(newPosition);
			else
				mediaPlayer.seekTo(getMinPosition());
		}
		catch (Exception ex)
		{
		}
		// While paused or stopped, the bar is moved here and left alone while playing.
		// Milliseconds divided by seconds give the fraction times 1000: 30000 ms of a 60 s file
		// gives 500, half of seekMax.
		try
		{
			if(mediaPlayer.isPlaying()) return;
			SeekBar seekBar = (SeekBar)findViewById(R.id.seekbarplay);
			int progress = (int)(mediaPlayer.getCurrentPosition()/mediaLength);
			seekBar.setProgress(progress);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Same as Back10min2 with a 10000 ms step; at 4000 ms the target -6000 is below 0, so it seeks
	 * to 0.
	 */
	public void Back10s2(View v) {
		try {
			int newPosition = mediaPlayer.getCurrentPosition() - 10000;
			if(newPosition >= getMinPosition())
				mediaPlayer.seekTo(newPosition);
			else
				mediaPlayer.seekTo(getMinPosition());
		}
		catch (Exception ex)
		{
		}
		try
		{
			if(mediaPlayer.isPlaying()) return;
			SeekBar seekBar = (SeekBar)findViewById(R.id.seekbarplay);
			int progress = (int)(mediaPlayer.getCurrentPosition()/mediaLength);
			seekBar.setProgress(progress);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Same as Back10min2 with a 60000 ms step, clamped at 0.
	 */
	public void Back1min2(View v) {
		try {
			int newPosition = mediaPlayer.getCurrentPosition() - 60000;
			if(newPosition >= getMinPosition())
				mediaPlayer.seekTo(newPosition);
			else
				mediaPlayer.seekTo(getMinPosition());
		}
		catch (Exception ex)
		{
		}
		try
		{
			if(mediaPlayer.isPlaying()) return;
			SeekBar seekBar = (SeekBar)findViewById(R.id.seekbarplay);
			int progress = (int)(mediaPlayer.getCurrentPosition()/mediaLength);
			seekBar.setProgress(progress);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Leaves without setResult, so the caller gets the default cancelled result and nothing typed
	 * is saved. Each cleanup step has its own try, so a missing task cannot skip finish.
	 */
	public void ButtonCancel(View view) {
		try {
			mediaPlayer.release();
		}
		catch (Exception e) {}
		try {
			playbackTask.stopRequested = true;
		}
		catch (Exception e) {}
		finish();
	}

	/**
	 * After confirmation, blanks the path, name and all time fields, resets pitch and speed text
	 * to 1 and unticks crop, fade, ping-pong and soft stop. Nothing is saved until OK, where
	 * readInputs picks up the blank fields.
	 */
	public void ButtonClear(View view) {
		new AlertDialog.Builder(this).setTitle("Do you want to clear this button?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						// soundFilePath is cleared along with the path field, so readInputs,
						// comparing the two, sees no change and does not re-prepare the player.
						soundFilePath = "";
						((EditText) findViewById(R.id.soundfile)).setText("");
						((EditText) findViewById(R.id.buttonname)).setText("");
						((Button)findViewById(R.id.button_play)).setText("PLAY");
						try
						{
							mediaLength = 0;
							((TextView) findViewById(R.id.tvmedialength)).setText(String.valueOf(mediaLength));
							((TextView) findViewById(R.id.tvcurrentposition)).setText("");
							((SeekBar) findViewById(R.id.seekbarplay)).setProgress(0);
							((EditText)findViewById(R.id.starttime)).setText("");
							((EditText)findViewById(R.id.endtime)).setText("");
							((EditText)findViewById(R.id.fadeinlength)).setText("");
							((EditText)findViewById(R.id.fadeoutlength)).setText("");
							((EditText)findViewById(R.id.pingpongperiod)).setText("");
							((EditText)findViewById(R.id.softstoplength)).setText("");
							((EditText)findViewById(R.id.pitch)).setText("1");
							((EditText)findViewById(R.id.speed)).setText("1");
							((CheckBox)findViewById(R.id.usecrop)).setChecked(false);
							// The flags are assigned alongside each box because readInputs never
							// reads the checkboxes; without this they would keep their old values.
							useCrop = false;
							((CheckBox)findViewById(R.id.usefade)).setChecked(false);
							useFade = false;
							((CheckBox)findViewById(R.id.usepingpong)).setChecked(false);
							usePingPong = false;
							((CheckBox)findViewById(R.id.softstop)).setChecked(false);
							useSoftStop = false;
						}
						catch (Exception ex) {}
					}
				}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Order matters: readInputs copies the widgets into fields, savePreferences writes them under
	 * the original buttonKey, and only then may the button move. Any exception on the way skips
	 * finish and leaves the activity open.
	 */
	public void ButtonOK(View view) {
		try
		{
			readInputs();
			savePreferences();
			// Moving down: with buttons [A,B,C,D], key 1 and position 4 give target 3. B is
			// inserted at 4, giving [A,B,C,D,B], then index 1 is removed, leaving [A,C,D,B].
			if(position-1 != Integer.parseInt(buttonKey))
			{
				// Moving up: key 2 and position 1 give target 0. C is inserted at 0, giving
				// [C,A,B,C,D]; the old copy has shifted to key+1 = 3, which is removed, leaving
				// [C,A,B,D].
				if(position-1 < Integer.parseInt(buttonKey))
				{
					MainActivity.buttons.add(position-1, MainActivity.buttons.get(Integer.parseInt(buttonKey)));
					MainActivity.buttons.remove(Integer.parseInt(buttonKey)+1);
				}
				else
				{
					MainActivity.buttons.add(position-1+1, MainActivity.buttons.get(Integer.parseInt(buttonKey)));
					MainActivity.buttons.remove(Integer.parseInt(buttonKey));
				}
				// After a move, every button is given its list index again and update() is called
				// on each, so indices match slots.
				int i = 0;
				for (SoundButton sb: MainActivity.buttons)
				{
					sb.index = i;
					sb.update();
					i = i + 1;
				}
			}
			// RESULT_OK tells the caller the settings changed; the intent itself carries no
			// extras.
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			// Warnings use the fields just read, so they describe what was saved; the toast still
			// appears although the activity finishes right after.
			showWarnings();
			try {
				mediaPlayer.release();
			}
			catch (Exception e) {}
			try {
				playbackTask.stopRequested = true;
			}
			catch (Exception e) {}
			finish();
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Resets the preview and opens FileChooser with request code 2. Its result returns through
	 * onActivityResult, which reads fileChooser.selectedPath, so the field must stay set until
	 * then.
	 */
	public void ButtonSelect(View view) {
		resetPlayer();
		try {
			fileChooser = new FileChooser(this, 2);
			fileChooser.show();
		}
		catch (Exception ex) {}
	}

	/**
	 * Opens the system document picker for audio; the chosen Uri returns to onActivityResult under
	 * audioRequestCode.
	 */
	public void ButtonSelectAudio(View view) {
		try
		{
			Intent intent = new Intent();
			intent.setType("audio/*");
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			startActivityForResult(Intent.createChooser(intent, "Select Audio"), audioRequestCode);
		}
		catch(Exception ex) {}
	}

	/**
	 * Same as the audio picker. Because videoRequestCode equals audioRequestCode, the result goes
	 * through the audio branch, which does the same work.
	 */
	public void ButtonSelectVideo(View view) {
		try
		{
			Intent intent = new Intent();
			intent.setType("video/*");
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			startActivityForResult(Intent.createChooser(intent, "Select Video"), videoRequestCode);
		}
		catch(Exception ex) {}
	}

	/**
	 * Skips forward 10 minutes, clamped at mediaLengthMillis(). At 500000 ms of a 700 s file, the
	 * target 1100000 exceeds 700000, so it seeks to 700000.
	 */
	public void FF10min2(View v) {
		try {
			int newPosition = mediaPlayer.getCurrentPosition() + 600000;
			if(newPosition <= mediaLengthMillis())
				mediaPlayer.seekTo(newPosition);
			else
				mediaPlayer.seekTo(mediaLengthMillis());
		}
		catch (Exception ex)
		{
		}
		try
		{
			if(mediaPlayer.isPlaying()) return;
			SeekBar seekBar = (SeekBar)findViewById(R.id.seekbarplay);
			int progress = (int)(mediaPlayer.getCurrentPosition()/mediaLength);
			seekBar.setProgress(progress);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * 10000 ms step, with the same clamp and bar update as FF10min2.
	 */
	public void FF10s2(View v) {
		try {
			int newPosition = mediaPlayer.getCurrentPosition() + 10000;
			if(newPosition <= mediaLengthMillis())
				mediaPlayer.seekTo(newPosition);
			else
				mediaPlayer.seekTo(mediaLengthMillis());
		}
		catch (Exception ex)
		{
		}
		try
		{
			if(mediaPlayer.isPlaying()) return;
			SeekBar seekBar = (SeekBar)findViewById(R.id.seekbarplay);
			int progress = (int)(mediaPlayer.getCurrentPosition()/mediaLength);
			seekBar.setProgress(progress);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * 60000 ms step, with the same clamp and bar update as FF10min2.
	 */
	public void FF1min2(View v) {
		try {
			int newPosition = mediaPlayer.getCurrentPosition() + 60000;
			if(newPosition <= mediaLengthMillis())
				mediaPlayer.seekTo(newPosition);
			else
				mediaPlayer.seekTo(mediaLengthMillis());
		}
		catch (Exception ex)
		{
		}
		try
		{
			if(mediaPlayer.isPlaying())	return;
			SeekBar seekBar = (SeekBar)findViewById(R.id.seekbarplay);
			int progress = (int)(mediaPlayer.getCurrentPosition()/mediaLength);
			seekBar.setProgress(progress);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Both gains use an angle of 45 + (balance + panOffset)/2 times the constant: right takes its
	 * sine, left its cosine, each scaled by maxVolume and volume/100. Balance 0, volume 100 and
	 * maxVolume 1 give an angle near 0.785, so both channels come out near 0.707. Balance 90 gives
	 * about 1.570, so right is near 1 and left near 0.
	 */
	void updateVolume() {
		try {
			rightVolume = (float) (maxVolume * (volume / 100.0) * Math.sin((45+(balance + panOffset)/2) * 0.017444444444444446));
			leftVolume = (float) (maxVolume * (volume / 100.0) * Math.cos((45+(balance + panOffset)/2) * 0.017444444444444446));
			if(rightVolume > 1) rightVolume = 1;
			if(leftVolume > 1) leftVolume = 1;
			// Negative gains appear when the angle leaves the range where both sine and cosine are
			// positive. Balance -100 gives 45 - 50 = -5, whose sine is negative, so right is
			// clamped to 0.
			if(rightVolume < 0) rightVolume = 0;
			if(leftVolume < 0) leftVolume = 0;
		}
		catch(Exception ex) { rightVolume = 1; leftVolume = 1; }
	}

	//region Localization
	void setLanguage(String language)
	{
		// An empty language leaves resources untouched. From API 17, resources come from a context
		// built with the modified configuration; below that, the configuration is applied to
		// resources in place. Other methods read all their strings from this field.
		try
		{
			if(!language.equals(""))
			{
				// Locale.setDefault changes the default for the whole process, not only for this
				// activity.
				Locale.setDefault(locale = new Locale(language));
				Configuration config = getResources().getConfiguration();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) //4.2
				{ //jelly bean and above
					config.setLocale(locale);
					resources = getBaseContext().createConfigurationContext(config).getResources();
				}
				else											//before Jelly bean
				{
					config.locale = locale;
					resources.updateConfiguration(config, resources.getDisplayMetrics());
				}
				localizeLabels();
			}
		}
		catch(Exception ex) {}
	}
	//endregion

	void showWarnings() {
		// Gathers problems with the saved fields into one toast. The final string compare shows it
		// only when at least one line was appended.
		String warning = "WARNING!";
		if(useCrop)
		{
			// Start must be below end unless end is 0 or less. Start 5 with end 3 adds the first
			// crop warning; start 5 with end 0 adds none.
			if(startPosition < endPosition || endPosition <= 0) {}
			else
				warning = warning + "\n" + resources.getString(R.string.warningcrop1);
			// Both values zero means crop is on but no range was entered.
			if(startPosition == 0 && endPosition == 0) //Default crop
				warning = warning + "\n" + resources.getString(R.string.warningcrop2);
			// mediaLength is in seconds, the same unit as the positions, so the positions can be
			// compared with it directly.
			if(startPosition > mediaLength)
				warning = warning + "\n" + resources.getString(R.string.warningcrop3);
			if(endPosition > mediaLength)
				warning = warning + "\n" + resources.getString(R.string.warningcrop4);
		}
		// Fade, soft stop and ping-pong each warn when enabled with a zero length or period.
		if(useFade && (fadeInLength == 0 && fadeOutLength == 0))
			warning = warning + "\n" + resources.getString(R.string.warningfade1);
		if(useSoftStop && softStopLength == 0)
			warning = warning + "\n" + resources.getString(R.string.warningfade2);
		if(usePingPong && pingPongPeriod == 0)
			warning = warning + "\n" + resources.getString(R.string.warningpingpong);
		if(!warning.equals("WARNING!"))
			Toast.makeText(this, warning, Toast.LENGTH_LONG).show();
	}

	/**
	 * Runs the same checks as showWarnings, but on the text fields parsed now, before readInputs
	 * updates the fields, so Play warns about what is about to play; the toast is short.
	 */
	void showInputWarnings() {
		String warning = "WARNING!";
		// A field that fails to parse stays 0, which can itself trigger a zero-length warning.
		double startInput = 0, endInput = 0, fadeInInput = 0, fadeOutInput = 0, pingPongInput = 0, softStopInput = 0;
		try {startInput = parseTime(((EditText) findViewById(R.id.starttime)).getText().toString());}
		catch (Exception ex) {}
		try {endInput = parseTime(((EditText) findViewById(R.id.endtime)).getText().toString());}
		catch (Exception ex) {}
		try {fadeInInput = parseTime(((EditText) findViewById(R.id.fadeinlength)).getText().toString());}
		catch (Exception ex) {}
		try {fadeOutInput = parseTime(((EditText) findViewById(R.id.fadeoutlength)).getText().toString());}
		catch (Exception ex) {}
		try {pingPongInput = parseTime(((EditText) findViewById(R.id.pingpongperiod)).getText().toString());}
		catch (Exception ex) {}
		try {softStopInput = parseTime(((EditText) findViewById(R.id.softstoplength)).getText().toString());}
		catch (Exception ex) {}
		if(useCrop)
		{
			if(startInput < endInput || endInput <= 0) {}
			else
				warning = warning + "\n" + resources.getString(R.string.warningcrop1);
			if(startInput == 0 && endInput == 0)
				warning = warning + "\n" + resources.getString(R.string.warningcrop2);
			if(startInput > mediaLength)
				warning = warning + "\n" + resources.getString(R.string.warningcrop3);
			if(endInput > mediaLength)
				warning = warning + "\n" + resources.getString(R.string.warningcrop4);
		}
		if(useFade && (fadeInInput == 0 && fadeOutInput == 0))
			warning = warning + "\n" + resources.getString(R.string.warningfade1);
		if(useSoftStop && softStopInput == 0)
			warning = warning + "\n" + resources.getString(R.string.warningfade2);
		if(usePingPong && pingPongInput == 0)
			warning = warning + "\n" + resources.getString(R.string.warningpingpong);
		if(!warning.equals("WARNING!"))
			Toast.makeText(this, warning, Toast.LENGTH_SHORT).show();
	}

	//region Media player
	void preparePlayer(final boolean showDuration)
	{
		// Each call releases the old player and builds a new one. The duration arrives
		// asynchronously in onPrepared, so mediaLength keeps its previous value until then.
		try {mediaPlayer.release();} catch(Exception ex) {}
		mediaPlayer = new MediaPlayer();
		// On completion the button returns to PLAY, the task's stopRequested flag is set and the
		// bar goes back to 0.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				((Button)findViewById(R.id.button_play)).setText("PLAY");
				try {playbackTask.stopRequested = true;}
				catch (Exception e) {}
				try {((SeekBar)findViewById(R.id.seekbarplay)).setProgress(0);}
				catch (Exception e) {}
			}
		});
		// When showDuration is false, this only loads the duration. When true, it also applies
		// volume, bar position, crop start and playback parameters, the same steps startPlayback
		// applies to a prepared player.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(final MediaPlayer mediaPlayer)
			{
				// getDuration is in ms: 61500 becomes 61.5 s, shown as "1:01.500" when
				// MainActivity.defaultEnabled is set.
				mediaLength = (double)mediaPlayer.getDuration()/1000;
				TextView tvmediaLength = (TextView)findViewById(R.id.tvmedialength);
				tvmediaLength.setText(formatTime(mediaLength));
				tvmediaLength.setTypeface(tvmediaLength.getTypeface(), Typeface.BOLD);
				if(showDuration)
				{
					updateVolume();
					mediaPlayer.setVolume(leftVolume, rightVolume);
					try
					{
						SeekBar seekBar = (SeekBar)findViewById(R.id.seekbarplay);
						// Progress strictly between 0 and seekMax resumes from that fraction: 250
						// of 1000 on a 61.5 s file seeks to 15375 ms.
						if(seekBar.getProgress() > 0 && seekBar.getProgress() < seekMax)
							mediaPlayer.seekTo((int)((double)seekBar.getProgress() / seekMax * mediaLength * 1000));
					}
					catch (Exception ex) {}
					// A crop start overrides the bar position because it is applied second.
					if(useCrop && startPosition > 0)
						mediaPlayer.seekTo((int)(1000*startPosition));
					try
					{
						// Below M, start() is called here; at M and above, this branch only sets
						// pitch and speed through PlaybackParams.
						if(MainActivity.sdkVersion >= Build.VERSION_CODES.M)
						{
							PlaybackParams params = new PlaybackParams();
							params.setPitch(pitch);
							params.setSpeed(speed);
							mediaPlayer.setPlaybackParams(params);
						}
						else mediaPlayer.start();
					}
					catch (Exception ex) {}
				}
				// The skip buttons depend on the new length, so they are refreshed once the length
				// is known.
				try {updateSkipButtons();}
				catch (Exception e) {}
			}
		});
		// Writes the buffering percentage into its own label each time the player reports it.
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				((TextView)findViewById(R.id.buffering)).setText("Buffering - " + percent + "%");
			}
		});
		// prepareAsync returns at once and onPrepared fires later. A bad path shows a toast with
		// the path and the error message.
		try
		{
			mediaPlayer.setDataSource(soundFilePath);
			mediaPlayer.prepareAsync();
		}
		catch (Exception ex)
		{
			Toast.makeText(this, soundFilePath + "\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	//endregion

	public void Play(View view) {
		// The button's own text holds the play state: "PAUSE" means playing, so a tap pauses; any
		// other text starts playback.
		try
		{
			Button btnPlay = (Button)findViewById(R.id.button_play);
			if (btnPlay.getText().equals("PAUSE"))
			{
				btnPlay.setText("PLAY");
				mediaPlayer.pause();
				playbackTask.stopRequested = true;
			}
			else
			{
				try {
					// Only a bare name without "/" is checked for existence; paths with a
					// separator, including URLs, go straight to the player.
					if (!soundFilePath.contains("/") && !new File(soundFilePath).exists()) {
						Toast.makeText(this, resources.getString(R.string.missingfile) + "\n" + soundFilePath, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				catch(Exception e) {}
				// Warnings come from the raw inputs before startPlayback's readInputs copies them
				// into the fields.
				btnPlay.setText("PAUSE");
				showInputWarnings();
				startPlayback();
			}
		}
		catch(Exception ex) {}
	}

	//Creates and sets up the button type spinner
	public void setupTypeSpinner()
	{
		// In order, the five entries map to TYPE1..TYPE5 in the selection listener below. An entry
		// containing ":False" is drawn gray and cannot be picked.
		final List<String> list = new ArrayList<>();
		list.add(resources.getString(R.string.spinnertype1));
		list.add(resources.getString(R.string.spinnertype2));
		list.add(resources.getString(R.string.spinnertype3));
		list.add(resources.getString(R.string.spinnertype4));
		list.add(resources.getString(R.string.spinnertype5));
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.colorspinner, list)
		{
			// Disable touch on deactivated items!
			@Override
			public boolean areAllItemsEnabled()
			{
				return false;
			}

			@Override
			public boolean isEnabled(int position)
			{
				if(list.get(position).contains(":False"))
				{
					// Disable this item
					return false;
				}
				else
				{
					// Enable all other items
					return true;
				}
			}

			// Drop-down rows reuse convertView when one is given and strip the ":False" marker
			// from the shown text. Enabled rows get a fixed background colour per position, and
			// white beyond the fifth.
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent)
			{
				if (convertView == null)
				{
					convertView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.colorspinner, null);
				}
				TextView text = ((TextView) convertView.findViewById(R.id.text1));
				text.setText(list.get(position).replace(":False", ""));
				if(!isEnabled(position)) text.setTextColor(Color.GRAY);
				else
				{
					int color = Color.WHITE;
					switch (position)
					{
						case 0:
							color = Color.parseColor("#00C800");
							break;

						case 1:
							color = Color.parseColor("#00ACE6");
							break;

						case 2:
							color = Color.parseColor("#FF0000");
							break;

						case 3:
							color = Color.parseColor("#FFFF00");
							break;

						case 4:
							color = Color.parseColor("#ff751a");
							break;
					}
					text.setBackgroundColor(color);
				}
				return convertView;
			}

			// Draws the closed spinner the same way as a drop-down row.
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				if (convertView == null)
				{
					convertView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.colorspinner, null);
				}
				TextView text = ((TextView) convertView.findViewById(R.id.text1));
				text.setText(list.get(position).replace(":False", ""));
				if(!isEnabled(position)) text.setTextColor(Color.GRAY);
				else
				{
					int color = Color.WHITE;
					switch (position)
					{
						case 0:
							color = Color.parseColor("#00C800");
							break;

						case 1:
							color = Color.parseColor("#00ACE6");
							break;

						case 2:
							color = Color.parseColor("#FF0000");
							break;

						case 3:
							color = Color.parseColor("#FFFF00");
							break;

						case 4:
							color = Color.parseColor("#ff751a");
							break;
					}
					text.setBackgroundColor(color);
				}
				return convertView;
			}
		};
		typeAdapter.setDropDownViewResource(R.layout.colorspinner);
		Spinner typeSpinner = (Spinner)findViewById(R.id.buttontypespinner);
		typeSpinner.setAdapter(typeAdapter);
		// Selecting index i shows that type's two description strings and sets buttonType to
		// "TYPE" plus i+1; an index outside 0..4 changes nothing.
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if(adapterView.getItemAtPosition(i) != null)
				{
					TextView buttondetails = (TextView)findViewById(R.id.buttondetails);
					TextView buttondetails2 = (TextView)findViewById(R.id.buttondetails2);
					if(i == 0)
					{
						buttondetails.setText(resources.getString(R.string.buttoncolor1));
						buttondetails2.setText(resources.getString(R.string.buttoncolor1details));
						buttonType = "TYPE1";
					}
					else if(i == 1)
					{
						buttondetails.setText(resources.getString(R.string.buttoncolor2));
						buttondetails2.setText(resources.getString(R.string.buttoncolor2details));
						buttonType = "TYPE2";
					}
					else if(i == 2)
					{
						buttondetails.setText(resources.getString(R.string.buttoncolor3));
						buttondetails2.setText(resources.getString(R.string.buttoncolor3details));
						buttonType = "TYPE3";
					}
					else if(i == 3)
					{
						buttondetails.setText(resources.getString(R.string.buttoncolor4));
						buttondetails2.setText(resources.getString(R.string.buttoncolor4details));
						buttonType = "TYPE4";
					}
					else if(i == 4)
					{
						buttondetails.setText(resources.getString(R.string.buttoncolor5));
						buttondetails2.setText(resources.getString(R.string.buttoncolor5details));
						buttonType = "TYPE5";
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		// Restores the saved type: "TYPE3" becomes index 2. A null or unparseable buttonType
		// leaves the spinner at its default.
		try {typeSpinner.setSelection(Integer.parseInt(buttonType.replace("TYPE","")) - 1);}
		catch (Exception e) {}
	}

	//Plays the button sound from preferences
	void startPlayback()
	{
		// readInputs runs first, so volume, pitch, speed and crop come from the current fields. If
		// the path changed, it also builds a new player that starts itself once prepared.
		try
		{
			readInputs();
			updateVolume();
			mediaPlayer.setVolume(leftVolume, rightVolume);
			try{
				SeekBar seekBar = (SeekBar)findViewById(R.id.seekbarplay);
				// Progress 500 on a 60 s file seeks to 30000 ms, and progress 0 rewinds to the
				// start. Progress equal to seekMax leaves the position unchanged.
				if(seekBar.getProgress() > 0 && seekBar.getProgress() < seekMax)
					mediaPlayer.seekTo((int)((double)seekBar.getProgress() / seekMax * mediaLength * 1000));
				if(seekBar.getProgress() == 0) mediaPlayer.seekTo(0);
			}
			catch (Exception ex) {}
			// The crop start wins over the bar because it is applied last.
			if(useCrop && startPosition > 0)
				mediaPlayer.seekTo((int)(1000*startPosition));
			try
			{
				if(MainActivity.sdkVersion >= Build.VERSION_CODES.M)
				{
					PlaybackParams params = new PlaybackParams();
					params.setPitch(pitch);
					params.setSpeed(speed);
					mediaPlayer.setPlaybackParams(params);
				}
				else mediaPlayer.start();
			}
			catch (Exception ex) {}
			// A new PlaybackTask is made for each play. From Honeycomb on it runs on the thread
			// pool executor, so it does not queue behind other AsyncTasks on the serial executor.
			try
			{
				playbackTask = new PlaybackTask(this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					playbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else playbackTask.execute();
			}
			catch (Exception ex) {}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//Gets the time in seconds from the time format we're using and parses it to double
	double parseTime(String time)
	{
		// Accepts plain seconds ("12.5" gives 12.5), m:s ("1:30" gives 90) or h:m:s ("1:02:03.5"
		// gives 3723.5). Blank text gives 0; null or unparseable plain text gives 0 through the
		// outer catch.
		try
		{
			if(time.trim().equals("")) return 0.0;
			if(!time.contains(":")) return Double.parseDouble(time);

			String[] split = time.split(":");
			int hours = 0, minutes = 0;
			double seconds = 0;
			// A part that fails leaves later parts at 0 while earlier parts keep their values, so
			// "2:x" gives 120. Any other number of parts gives 0.
			try
			{
				if(split.length == 2)
				{
					minutes = Integer.parseInt(split[0]);
					seconds = Double.parseDouble(split[1]);
				}
				else if (split.length == 3)
				{
					hours = Integer.parseInt(split[0]);
					minutes = Integer.parseInt(split[1]);
					seconds = Double.parseDouble(split[2]);
				}
			}
			catch(Exception e) {}
			// Without MainActivity.defaultEnabled, the seconds part loses its fraction, so
			// "1:02:03.5" gives 3723. Plain-seconds input returned earlier keeps its fraction.
			try {if(!MainActivity.defaultEnabled) seconds = (int)seconds;} catch(Exception e) {}

			return 3600 * hours + 60*minutes + seconds;
		}
		catch(Exception e)
		{
			return 0.0;
		}
	}

	/**
	 * Copies the current position label, which formatTime wrote, into the end field; parseTime
	 * reads it back when inputs are read.
	 */
	public void SetCurrentEnd(View view) {
		((EditText) findViewById(R.id.endtime)).setText(((TextView) findViewById(R.id.tvcurrentposition)).getText().toString());
	}

	/**
	 * Copies the current position label into the start field, in the same format parseTime
	 * accepts.
	 */
	public void SetCurrentStart(View view) {
		((EditText) findViewById(R.id.starttime)).setText(((TextView) findViewById(R.id.tvcurrentposition)).getText().toString());
	}

	/**
	 * stop() followed by a synchronous prepare() returns the player to a prepared state, so the
	 * next Play can start it without building a new player.
	 */
	public void Stop(View view) {
		try {
			Button btnPlay = (Button) findViewById(R.id.button_play);
			btnPlay.setText("PLAY");
			SeekBar seekBar = (SeekBar) findViewById(R.id.seekbarplay);
			seekBar.setProgress(0);
			mediaPlayer.stop();
			mediaPlayer.prepare();
			playbackTask.stopRequested = true;
		}
		catch (Exception ex) {}
	}

	/**
	 * Runs after a file is picked. It shows the path and its base name as the button name, zeroes
	 * the length and prepares a player without starting it; the real length arrives in onPrepared.
	 */
	void refreshSoundFile()
	{
		((EditText)findViewById(R.id.soundfile)).setText(soundFilePath);
		((EditText)findViewById(R.id.buttonname)).setText(MainActivity.getFileBaseName(soundFilePath));
		try
		{
			mediaLength = 0;
			((TextView) findViewById(R.id.tvmedialength)).setText(String.valueOf(mediaLength));
			preparePlayer(false);
			((TextView) findViewById(R.id.tvcurrentposition)).setText("");
			((SeekBar) findViewById(R.id.seekbarplay)).setProgress(0);
		}
		catch (Exception ex) {}
		// With the length zeroed, this first hides all skip buttons; onPrepared shows the fitting
		// ones later.
		try {updateSkipButtons();}
		catch (Exception e) {}
	}

	/**
	 * Writes every setting under keys ending in buttonKey, such as "volume_3" for the fourth
	 * button. Doubles are stored as strings through String.valueOf and must be parsed when read.
	 * commit writes synchronously before ButtonOK finishes.
	 */
	void savePreferences() {
		String i = buttonKey;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("button_" + i, soundFilePath);
		editor.putString("name_" + i, buttonName);
		editor.putString("type_" + i, buttonType);
		editor.putInt("volume_" + i, volume);
		editor.putInt("balance_" + i, balance);
		editor.putFloat("pitch_" + i, pitch);
		editor.putFloat("speed_" + i, speed);
		editor.putString("startposition_" + i, String.valueOf(startPosition));
		editor.putString("endposition_" + i, String.valueOf(endPosition));
		editor.putString("medialength_" + i, String.valueOf(mediaLength));
		editor.putBoolean("usecrop_" + i, useCrop);
		editor.putBoolean("fade_" + i, useFade);
		editor.putString("fadeinlength_" + i, String.valueOf(fadeInLength));
		editor.putString("fadeoutlength_" + i, String.valueOf(fadeOutLength));
		editor.putBoolean("pingpong_" + i, usePingPong);
		editor.putString("pingpongperiod_" + i, String.valueOf(pingPongPeriod));
		editor.putBoolean("softstop_" + i, useSoftStop);
		editor.putString("softstoplength_" + i, String.valueOf(softStopLength));
		editor.commit();
	}

	/**
	 * Produces "h:mm:ss", "m:ss" or "s", each with an optional ".mmm". 3723.5 yields hours 1,
	 * minutes 2, seconds 3 and 500 ms, giving "1:02:03.500"; 75.25 gives "1:15.250" and 5 gives
	 * "5".
	 */
	String formatTime(double seconds) {
		try
		{
			int hours = (int)(seconds / 3600);
			double dseconds = seconds - 3600 * hours;
			int minutes = (int)dseconds / 60;
			dseconds = dseconds - 60 * minutes;
			seconds = (int)dseconds;
			double milliSeconds = (int)(1000 * (dseconds - seconds));
			String sHours = "";
			if(hours > 0) sHours = String.valueOf(hours) + ":";
			String sMinutes = "";
			if(minutes > 0 || hours > 0) sMinutes = String.valueOf(minutes) + ":";
			if(hours > 0) //Add leading zeros
			{
				// The last three characters of "00" plus "2:" are "02:", so minutes become two
				// digits followed by the colon.
				sMinutes = ("00" + sMinutes);
				sMinutes = sMinutes.substring(sMinutes.length()-3);
			}
			String sSeconds = String.valueOf((int)seconds);
			if(minutes > 0 || hours > 0) //Add leading zeros
			{
				sSeconds = ("00" + sSeconds);
				sSeconds = sSeconds.substring(sSeconds.length()-2);
			}
			// Milliseconds are padded to three digits, so 5 ms prints as ".005". Zero
			// milliseconds, or MainActivity.defaultEnabled false, drop the part entirely, which
			// keeps the output readable by parseTime.
			String sMilliSeconds = "000" + String.valueOf((int)milliSeconds);
			if(milliSeconds > 0) sMilliSeconds = "." + sMilliSeconds.substring(sMilliSeconds.length()-3);
			else sMilliSeconds = "";
			if(!MainActivity.defaultEnabled) sMilliSeconds = "";
			return sHours + sMinutes + sSeconds + sMilliSeconds;
		}
		catch(Exception ex)
		{
			return "0";
		}
	}

	/**
	 * Each pair of skip buttons shows only when the media is longer than its step: 90 s shows the
	 * 10 s and 1 min pairs and hides the 10 min pair. INVISIBLE keeps their space in the layout.
	 */
	void updateSkipButtons() {
		try {
			Button minus10min2 = (Button) findViewById(R.id.minus10min2);
			Button minus1min2 = (Button) findViewById(R.id.minus1min2);
			Button minus10s2 = (Button) findViewById(R.id.minus10sec2);
			Button plus10s2 = (Button) findViewById(R.id.plus10sec2);
			Button plus1min2 = (Button) findViewById(R.id.plus1min2);
			Button plus10min2 = (Button) findViewById(R.id.plus10min2);
			if (mediaLength * 1000 > 600000) {
				minus10min2.setVisibility(View.VISIBLE);
				plus10min2.setVisibility(View.VISIBLE);
			} else {
				minus10min2.setVisibility(View.INVISIBLE);
				plus10min2.setVisibility(View.INVISIBLE);
			}
			if (mediaLength * 1000 > 60000) {
				minus1min2.setVisibility(View.VISIBLE);
				plus1min2.setVisibility(View.VISIBLE);
			} else {
				minus1min2.setVisibility(View.INVISIBLE);
				plus1min2.setVisibility(View.INVISIBLE);
			}
			if (mediaLength * 1000 > 10000) {
				minus10s2.setVisibility(View.VISIBLE);
				plus10s2.setVisibility(View.VISIBLE);
			} else {
				minus10s2.setVisibility(View.INVISIBLE);
				plus10s2.setVisibility(View.INVISIBLE);
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Sets the button back to PLAY and runs stop then prepare, so a later start resumes from a
	 * prepared state.
	 */
	void resetPlayer()
	{
		((Button)findViewById(R.id.button_play)).setText("PLAY");
		try
		{
			mediaPlayer.stop();
			mediaPlayer.prepare();
		}
		catch(Exception ex)
		{
		}
	}

	//Updates labels and Buttons with localized text
	void localizeLabels()
	{
		// One try covers all labels, so a missing view stops every label after it. Play and stop
		// take MainActivity's labels; the rest come from the resources chosen in setLanguage.
		try
		{
			((TextView) findViewById(R.id.buttontypetv)).setText(resources.getString(R.string.buttontypetv));
			((TextView) findViewById(R.id.buttonpositiontv)).setText(resources.getString(R.string.buttonpositiontv));
			((TextView) findViewById(R.id.filelocationtv)).setText(resources.getString(R.string.filelocationtv));
			((TextView) findViewById(R.id.filelocationoptionstv)).setText(resources.getString(R.string.filelocationoptionstv) + " - http://...");
			((Button) findViewById(R.id.button_select)).setText(resources.getString(R.string.button_select));
			((Button) findViewById(R.id.button_clear)).setText(resources.getString(R.string.button_clear));
			((TextView) findViewById(R.id.buttonnamelabel)).setText(resources.getString(R.string.buttonnamelabel));
			((TextView) findViewById(R.id.volumelabel)).setText(resources.getString(R.string.volumelabel));
			((TextView) findViewById(R.id.balancelabel)).setText(resources.getString(R.string.balancelabel));
			((TextView) findViewById(R.id.pitchlabel)).setText(resources.getString(R.string.pitchlabel));
			((TextView) findViewById(R.id.speedlabel)).setText(resources.getString(R.string.speedlabel));
			((TextView) findViewById(R.id.filecroplabel)).setText(resources.getString(R.string.filecroplabel));
			((CheckBox) findViewById(R.id.usecrop)).setText(resources.getString(R.string.usecrop));
			((TextView) findViewById(R.id.cropstartlabel)).setText(resources.getString(R.string.cropstartlabel));
			((TextView) findViewById(R.id.cropendlabel)).setText(resources.getString(R.string.cropendlabel));
			((TextView) findViewById(R.id.setcurrentstart)).setText(resources.getString(R.string.setcurrentstart));
			((TextView) findViewById(R.id.setcurrentend)).setText(resources.getString(R.string.setcurrentend));
			((TextView) findViewById(R.id.fadelabel)).setText(resources.getString(R.string.fadelabel));
			((CheckBox) findViewById(R.id.usefade)).setText(resources.getString(R.string.usefade));
			((TextView) findViewById(R.id.fadestart)).setText(resources.getString(R.string.fadestart));
			((TextView) findViewById(R.id.fadeout)).setText(resources.getString(R.string.fadeout));
			((TextView) findViewById(R.id.stopfadeoutlabel)).setText(resources.getString(R.string.stopfadeoutlabel));
			((TextView) findViewById(R.id.softstop)).setText(resources.getString(R.string.softstop));
			((TextView) findViewById(R.id.softstoplengthlabel)).setText(resources.getString(R.string.softstoplengthlabel));
			((TextView) findViewById(R.id.pingponglabel)).setText(resources.getString(R.string.pingponglabel));
			((CheckBox) findViewById(R.id.usepingpong)).setText(resources.getString(R.string.usepingpong));
			((TextView) findViewById(R.id.pingpongperiodlabel)).setText(resources.getString(R.string.pingpongperiodlabel));
			((TextView) findViewById(R.id.timinglabel)).setText("* " + resources.getString(R.string.timinglabel));

			((Button) findViewById(R.id.button_play)).setText(MainActivity.playLabel);
			((Button) findViewById(R.id.button_stop)).setText(MainActivity.stopLabel);
			((Button) findViewById(R.id.button_ok)).setText(resources.getString(R.string.ok));
			((Button) findViewById(R.id.button_cancel)).setText(resources.getString(R.string.cancel));
		}
		catch(Exception ex) {}
	}


	//Reads all settings from the inputs of this activity
	void readInputs()
	{
		// Each input is read on its own, so one bad field does not stop the rest. parseTime
		// already returns 0 for bad text, so these catches mainly cover a missing view; pitch and
		// speed that are not numbers fall back to 1.
		try {buttonName = ((EditText)findViewById(R.id.buttonname)).getText().toString();} catch(Exception ex) {}
		try {startPosition = parseTime(((EditText)findViewById(R.id.starttime)).getText().toString());} catch(Exception ex) {startPosition = 0;}
		try {endPosition = parseTime(((EditText)findViewById(R.id.endtime)).getText().toString());} catch(Exception ex) {endPosition = 0;}
		try {fadeInLength = parseTime(((EditText)findViewById(R.id.fadeinlength)).getText().toString());} catch(Exception ex) {fadeInLength = 0;}
		try {fadeOutLength = parseTime(((EditText)findViewById(R.id.fadeoutlength)).getText().toString());} catch(Exception ex) {fadeOutLength = 0;}
		try {pingPongPeriod = parseTime(((EditText)findViewById(R.id.pingpongperiod)).getText().toString());} catch(Exception ex) {pingPongPeriod = 0;}
		try {softStopLength = parseTime(((EditText)findViewById(R.id.softstoplength)).getText().toString());} catch(Exception ex) {softStopLength = 0;}
		try
		{
			pitch = Float.parseFloat(((EditText)findViewById(R.id.pitch)).getText().toString());
		}
		catch(Exception ex)
		{
			pitch = 1;
		}
		try
		{
			speed = Float.parseFloat(((EditText)findViewById(R.id.speed)).getText().toString());
		}
		catch(Exception ex)
		{
			speed = 1;
		}
		try
		{
			EditText editTextSoundFile = (EditText)findViewById(R.id.soundfile);
			// A changed path re-prepares the player so mediaLength follows the new file, and the
			// new player starts once prepared, as Play asked; OK releases it before then.
			if(!soundFilePath.equals(editTextSoundFile.getText().toString()))
			{
				soundFilePath = editTextSoundFile.getText().toString();
				preparePlayer(true);
			}
		}
		catch(Exception ex) {}
	}

	/**
	 * Length in ms for the forward skip clamp: 61.5 s gives 61500.
	 */
	int mediaLengthMillis(){return (int)(1000 * mediaLength);}

	/**
	 * Lower bound for the backward skips, fixed at 0.
	 */
	int getMinPosition()
	{
		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try
		{
			super.onActivityResult(requestCode, resultCode, intent);
			// Code 2 belongs to the FileChooser. A cancelled pick returns before refreshSoundFile,
			// so the old file stays.
			if (requestCode == 2)
			{
				if (resultCode != RESULT_OK) return;
				fileChooser.handleResult(intent);
				soundFilePath = fileChooser.selectedPath;
			}
			else if (requestCode == audioRequestCode)
			{
				if (resultCode != RESULT_OK) return;
				// The picked Uri is handed to getFilePathFromUri, and its result becomes the new
				// path.
				soundFilePath = getFilePathFromUri(intent.getData());
			}
			else if (requestCode == videoRequestCode)
			{
				if (resultCode != RESULT_OK) return;
				soundFilePath = getFilePathFromUri(intent.getData());
			}
			else return;

			// Reached only after a successful pick in one of the branches above.
			refreshSoundFile();
		}
		catch (Exception ex) {}
	}

	/**
	 * Copies the box's state into useCrop, which the warnings and the playback seeks read.
	 */
	public void onCheckboxCrop(View view) {
		useCrop = ((CheckBox) view).isChecked();
	}

	/**
	 * Also resets maxVolume to 1, so the next updateVolume applies full gain.
	 */
	public void onCheckboxFade(View view) {
		useFade = ((CheckBox) view).isChecked();
		maxVolume = 1;
	}

	public void onCheckboxPingPong(View view) {
		if(((CheckBox)view).isChecked()) usePingPong = true;
		else
		{
			usePingPong = false;
			panOffset = 0; //Remove this line to leave panning offset unchanged
		}
	}

	public void onCheckboxSoftStop(View view) {
		useSoftStop = ((CheckBox) view).isChecked();
	}

	/**
	 * Order matters: setLanguage must run before setupTypeSpinner, which reads strings from
	 * resources, and the fields are filled from extras before the widgets are filled from the
	 * fields. The seek bar is wired last in its own try.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buttonsettings);
		try
		{			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			language = sp.getString("language", Locale.getDefault().getLanguage()); //If not in settings, Android locale is used
			setLanguage(language);
		}
		catch(Exception ex) {}
		try{
			Intent i = this.getIntent();
			// key, buttontype and soundfilepath have no defaults, and getStringExtra returns null
			// when they are absent. The numeric extras default to neutral values: volume 100,
			// balance 0, pitch and speed 1.
			buttonKey = i.getStringExtra("key");
			buttonType = i.getStringExtra("buttontype");
			soundFilePath = i.getStringExtra("soundfilepath");
			try {buttonName =  i.getStringExtra("name");} catch (Exception e) {buttonName = "";}
			try {volume = i.getIntExtra("volume", 100);} catch (Exception e) {volume = 100;}
			try {balance = i.getIntExtra("balance", 0);} catch (Exception e) {balance = 0;}
			try {pitch = i.getFloatExtra("pitch", 1);} catch (Exception e) {pitch = 1;}
			try {speed = i.getFloatExtra("speed", 1);} catch (Exception e) {speed = 1;}
			try {startPosition = i.getDoubleExtra("startposition", 0);} catch (Exception e) {startPosition = 0;}
			try {endPosition = i.getDoubleExtra("endposition", 0);} catch (Exception e) {endPosition = 0;}
			try {mediaLength = i.getDoubleExtra("medialength", 0);} catch (Exception e) {mediaLength = 0;}
			try {useCrop = i.getBooleanExtra("usecrop", false);} catch (Exception e) {useCrop = false;}
			try {useFade = i.getBooleanExtra("fade", false);} catch (Exception e) {useFade = false;}
			try {fadeInLength = i.getDoubleExtra("fadeinlength", 0);} catch (Exception e) {fadeInLength = 0;}
			try {fadeOutLength = i.getDoubleExtra("fadeoutlength", 0);} catch (Exception e) {fadeOutLength = 0;}
			try {usePingPong = i.getBooleanExtra("pingpong", false);} catch (Exception e) {usePingPong = false;}
			try {pingPongPeriod = i.getDoubleExtra("pingpongperiod", 0);} catch (Exception e) {pingPongPeriod = 0;}
			try {useSoftStop = i.getBooleanExtra("softstop", false);} catch (Exception e) {useSoftStop = false;}
			try {softStopLength = i.getDoubleExtra("softstoplength", 0);} catch (Exception e) {softStopLength = 0;}

			//region TypeSpinner
			setupTypeSpinner();
			//endregion

			//region MediaLength
			((TextView) findViewById(R.id.tvmedialength)).setText(formatTime(mediaLength));
			//endregion

			//region SoundFile
			((EditText) findViewById(R.id.soundfile)).setText(soundFilePath);
			//endregion

			//region Volume
			final Spinner volumeSpinner = (Spinner) findViewById(R.id.volume_spinner);
			//"R.array.percentagerange_arrayvalues" is the xml id of the array values string<array> in values.xml 
			//"android.R.layout.simple_spinner_item" is the default layout for the spinner
			ArrayAdapter<CharSequence> volumeAdapter = ArrayAdapter.createFromResource(this, 
						R.array.percentagerange_arrayvalues, android.R.layout.simple_spinner_item);

			// Specify the layout to use when the list of choices appears
			volumeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// Apply the adapter to the spinner
			volumeSpinner.setAdapter(volumeAdapter);
			// Each selection updates volume and immediately applies the channel gains to the
			// current player. The array entries must be integer strings for parseInt.
			volumeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
					volume = Integer.parseInt((adapterView.getItemAtPosition(position).toString()));
					try {updateVolume(); mediaPlayer.setVolume(leftVolume, rightVolume);} catch(Exception ex) {}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {}
			});
			// The initial selection is found by string match; a volume not in the list leaves the
			// spinner on its first entry.
			String[] percentageRangeValues = getResources().getStringArray(R.array.percentagerange_arrayvalues);
			for(int j=0; j<percentageRangeValues.length; j++) {
				if(percentageRangeValues[j].equals(String.valueOf(volume))) {
					volumeSpinner.setSelection(j);
					break;
				}
			}
			//endregion
			
			//Balance
			final Spinner balanceSpinner = (Spinner)findViewById(R.id.balance_spinner);
			ArrayAdapter<CharSequence> balanceAdapter = ArrayAdapter.createFromResource(this,
				R.array.balance_arrayvalues, android.R.layout.simple_spinner_item);
			balanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			balanceSpinner.setAdapter(balanceAdapter);
			balanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
					balance = Integer.parseInt((adapterView.getItemAtPosition(position).toString()));
					updateVolume();
					try {mediaPlayer.setVolume(leftVolume, rightVolume);} catch(Exception ex) {}
				}
				@Override
				public void onNothingSelected(AdapterView<?> adapterView) { }
			});
			String[] balanceRangeValues = getResources().getStringArray(R.array.balance_arrayvalues);
			for(int j=0; j<balanceRangeValues.length; j++) {
				if(balanceRangeValues[j].equals(String.valueOf(balance))) {
					balanceSpinner.setSelection(j);
					break;
				}
			}

			// The entries run from "1" to the number of buttons, so the target can be any existing
			// slot.
			final Spinner positionSpinner = (Spinner)findViewById(R.id.position_spinner);
			ArrayList<String> positions = new ArrayList<>();
			int p = 0;
			while(p < MainActivity.buttons.size())
				positions.add(String.valueOf(++p));

			ArrayAdapter<String> positionsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, positions);
			positionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			positionSpinner.setAdapter(positionsAdapter);
			positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
					ButtonSettings.this.position = Integer.parseInt((adapterView.getItemAtPosition(position).toString()));
				}
				@Override
				public void onNothingSelected(AdapterView<?> adapterView) { }
			});
			// Selects the slot matching buttonKey + 1 and sets position to match, so ButtonOK sees
			// no move unless the user changes it. Key "2" matches "3" at j = 2, giving position 3.
			for(int j=0; j<positions.size(); j++) {
				if(positions.get(j).equals(String.valueOf(Integer.parseInt(buttonKey) + 1))) {
					positionSpinner.setSelection(j);
					position = j + 1;//Increase by one (counter starting from 1)
					break;
				}
			}

			CheckBox usecrop = (CheckBox)findViewById(R.id.usecrop);
			if(useCrop) usecrop.setChecked(true);
			else usecrop.setChecked(false);
			CheckBox usefade = (CheckBox)findViewById(R.id.usefade);
			if(useFade) usefade.setChecked(true);
			else usefade.setChecked(false);
			CheckBox usepingpong = (CheckBox)findViewById(R.id.usepingpong);
			if(usePingPong) usepingpong.setChecked(true);
			else usepingpong.setChecked(false);
			CheckBox softstop = (CheckBox)findViewById(R.id.softstop);
			if(useSoftStop) softstop.setChecked(true);
			else softstop.setChecked(false);
			// Prepares without starting, only to fetch the duration.
			if(!soundFilePath.equals("")) preparePlayer(false); //Prepare and set duration
			((EditText)findViewById(R.id.buttonname)).setText(buttonName);
			// The time fields are filled through formatTime, so parseTime reads back the same
			// values.
			EditText etStartPosition = (EditText)findViewById(R.id.starttime);
			etStartPosition.setText(formatTime(startPosition));
			EditText etEndPosition = (EditText)findViewById(R.id.endtime);
			etEndPosition.setText(formatTime(endPosition));
			EditText etFadeInLength = (EditText)findViewById(R.id.fadeinlength);
			etFadeInLength.setText(formatTime(fadeInLength));
			EditText etFadeOutLength = (EditText)findViewById(R.id.fadeoutlength);
			etFadeOutLength.setText(formatTime(fadeOutLength));
			EditText etPingPongPeriod = (EditText)findViewById(R.id.pingpongperiod);
			etPingPongPeriod.setText(formatTime(pingPongPeriod));
			EditText etSoftStopLength = (EditText)findViewById(R.id.softstoplength);
			etSoftStopLength.setText(formatTime(softStopLength));
			((EditText)findViewById(R.id.pitch)).setText(String.valueOf(pitch));
			((EditText)findViewById(R.id.speed)).setText(String.valueOf(speed));

			// When MainActivity.keyboardDate is set, all six time fields use the date/time input
			// class.
			if(MainActivity.keyboardDate)
			{
				etStartPosition.setRawInputType(InputType.TYPE_CLASS_DATETIME);
				etEndPosition.setRawInputType(InputType.TYPE_CLASS_DATETIME);
				etFadeInLength.setRawInputType(InputType.TYPE_CLASS_DATETIME);
				etFadeOutLength.setRawInputType(InputType.TYPE_CLASS_DATETIME);
				etPingPongPeriod.setRawInputType(InputType.TYPE_CLASS_DATETIME);
				etSoftStopLength.setRawInputType(InputType.TYPE_CLASS_DATETIME);
			}
			// Pitch and speed rely on PlaybackParams, so their controls are hidden below M.
			if(MainActivity.sdkVersion < Build.VERSION_CODES.M) ((LinearLayout)findViewById(R.id.controlpitch)).setVisibility(View.GONE);
		}
		catch(Exception ex) {}
		try {
			SeekBar seekBar = (SeekBar) findViewById(R.id.seekbarplay);
			// seekMax is applied here; the progress-to-time conversions elsewhere assume 1000
			// steps.
			seekBar.setMax(seekMax);
			seekBar.getProgressDrawable().setColorFilter(Color.parseColor("#FF0000"), PorterDuff.Mode.SRC_IN);
			try {if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) seekBar.getThumb().setColorFilter(Color.parseColor("#FF0000"), PorterDuff.Mode.SRC_IN);}catch (Exception e) {}
			final TextView tvCurrentPos = (TextView) findViewById(R.id.tvcurrentposition);
			tvCurrentPos.setText("0");
			seekProgress = seekBar.getProgress();

			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean changed) {
					seekProgress = progress;
					// Shows the time at the bar's fraction: 500 on a 60 s file gives "30".
					tvCurrentPos.setText(formatTime((double) progress / seekMax * mediaLength));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// progress times mediaLength is in ms only because seekMax is 1000: 500 × 60
					// gives 30000. playbackTask.elapsed is then set to 0.
					try {mediaPlayer.seekTo((int)(seekBar.getProgress() * mediaLength));
						playbackTask.elapsed = 0;
					} catch (Exception e) {}
				}
			});
		}
		catch (Exception e) {}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Unless background play is enabled, leaving the activity releases the player and flags
		// the task to stop. onResume builds the player again.
		if(!MainActivity.playInBackground)
		{
			// The null left here is what onResume checks before rebuilding the player.
			try {mediaPlayer.release(); mediaPlayer = null;}
			catch(Exception e) {}
			try {playbackTask.stopRequested = true;}
			catch(Exception e) {}
			try {((Button)findViewById(R.id.button_play)).setText("PLAY");}
			catch(Exception e) {}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A player released in onPause is prepared again for the same file, unless a result
		// already built one for a new file.
		if(mediaPlayer == null && !soundFilePath.equals("")) preparePlayer(false);
	}
}
