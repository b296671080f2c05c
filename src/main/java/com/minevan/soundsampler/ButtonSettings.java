/*
 * Edits the settings of one sound pad and previews it before they are stored. onCreate reads the
 * pad's values from the launching intent into fields, then fills the spinners, checkboxes and text
 * fields from them. The user can pick a new source, which rebuilds the single shared MediaPlayer
 * through preparePlayer, and can preview it with pitch, speed, balance and crop applied.
 * readFieldsFromUi copies the screen back into the fields before playback and before saving. OK
 * writes the fields to SharedPreferences under keys ending in the pad index and can move the pad
 * inside MainActivity.buttonList, while Cancel discards all edits.
 */
package com.minevan.soundsampler;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ButtonSettings extends AppCompatActivity {

    /**
     * Zero-based position of the edited pad in MainActivity.buttonList, kept as the string read
     * from the "key" extra. It is parsed with Integer.parseInt wherever the list is touched, and
     * it is the suffix of every preference key that saveSettings writes.
     */
    String buttonIndex = "";
    /**
     * Starting folder handed to Browser; nothing in this class assigns it after this initial root
     * value.
     */
    String lastFolder = "/";

    String soundFilePath = "";
    String buttonType = "";
    String buttonName = "";
    /**
     * One-based target position chosen in the order spinner, and -1 until onCreate matches the
     * current index. ButtonOK compares orderIndex - 1 with buttonIndex to decide whether the pad
     * moves.
     */
    int orderIndex = -1;

    float pitch = 1.0f;
    float speed = 1.0f;
    int lastProgress = 0;
    /**
     * Resolution of the position seek bar: progress p stands for the fraction p / 1000 of
     * mediaLength, so 250 on a 40 s file means 10 s.
     */
    int seekBarMax = 1000;

    String languageCode = "";

    private ActivityResultLauncher<String> videoPermissionLauncher;
    private ActivityResultLauncher<String> audioPermissionLauncher;

    FilePicker videoPicker = null;
    FilePicker audioPicker = null;
    FilePicker internalFilePicker = null;
    /**
     * Request codes matched in onActivityResult; together with 2 for the internal picker and 24
     * for Browser, they must all stay distinct.
     */
    int audioRequestCode = 22;
    int videoRequestCode = 23;

    Resources resources;
    private Locale currentLocale;

    MediaPlayer mediaPlayer = new MediaPlayer();
    PlaybackTask playbackTask;

    /**
     * Length, start and end are held in seconds as doubles and turned into whole milliseconds only
     * at MediaPlayer calls, so 12.5 s becomes seekTo(12500).
     */
    double mediaLength = 0.0;
    double startPosition = 0.0;
    double endPosition = 0.0;
    /**
     * volume is a percentage and balance an offset, both taken from the spinner arrays;
     * updateVolume turns them into leftGain and rightGain.
     */
    int volume = 100;
    int balance=0;

    boolean useCrop = false;
    /**
     * Channel gains between 0 and 1 that updateVolume produces and MediaPlayer.setVolume receives;
     * they stay at full level until updateVolume first runs.
     */
    float leftGain = 1.0f;
    float rightGain = 1.0f;
    boolean fadeEnabled = false;
    double fadeInLength = 0.0;
    double fadeOutLength = 0.0;
    /**
     * maxGain scales both channels in updateVolume and panOffset is added to balance there. In
     * this class maxGain is only reset to 1 by the fade checkbox, and panOffset is only reset to 0
     * when ping-pong is unchecked.
     */
    float maxGain=1.0f;
    boolean pingPong = false;
    double pingPongPeriod = 0.0;
    float panOffset = 0.0f;
    boolean softStop = true;
    /**
     * These defaults hold only until onCreate reads the intent, where the soft-stop extras fall
     * back to false and 0.0 rather than to these values.
     */
    double softStopLength = 2.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
  
        // The layout must be set before any findViewById call. Each later block sits in its own
        // try, so a failure in one block still lets the other blocks run.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_one);

        try{

        // Inset handling is installed only on API 35 and later, where applyWindowInsets pads the
        // content view by the system bar insets.
        if(Build.VERSION.SDK_INT >= 35) {

            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {

                return applyWindowInsets(v, insets);

            });

            WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());

            // Light bar appearance is requested only when MainActivity.nightMode is exactly
            // "LIGHT"; any other value keeps the default appearance.
            windowInsetsController.setAppearanceLightStatusBars(MainActivity.nightMode.equals("LIGHT"));
            windowInsetsController.setAppearanceLightNavigationBars(MainActivity.nightMode.equals("LIGHT"));

        }

        }catch(Exception e){}

        try {

            // The stored "language" preference wins over the device language. setLanguage must run
            // before setupTypeSpinner and showWarnings, because both read the resources field that
            // it fills.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ButtonSettings.this);
            languageCode = prefs.getString("language", Locale.getDefault().getLanguage());

            setLanguage(languageCode);

        } catch (Exception e) {}

        // Both launchers are registered inside onCreate, because androidx requires registration
        // before the activity is started. Their callbacks open the matching picker only when the
        // permission is granted.
        try{videoPermissionLauncher = registerForActivityResult(

                    new ActivityResultContracts.RequestPermission(),

                    isGranted -> onVideoPermissionResult(isGranted)

            );}catch(Exception e){}
        try{audioPermissionLauncher = registerForActivityResult(

                    new ActivityResultContracts.RequestPermission(),

                    isGranted -> onAudioPermissionResult(isGranted)

            );}catch(Exception e){}

        try {

            Intent intent = getIntent();

            // The three string extras have no fallback. Each numeric and boolean extra below falls
            // back to the literal given in its call when it is absent.
            buttonIndex = intent.getStringExtra("key");
            buttonType = intent.getStringExtra("buttontype");
            soundFilePath = intent.getStringExtra("soundfilepath");

            try{buttonName = intent.getStringExtra("name");}catch(Exception e){ buttonName = ""; }

            try{volume = intent.getIntExtra("volume", 100);}catch(Exception e){ volume = 100; }
            try{balance = intent.getIntExtra("balance", 0);}catch(Exception e){ balance = 0; }

            try{pitch = intent.getFloatExtra("pitch", 1.0f);}catch(Exception e){ pitch = 1.0f; }
            try{speed = intent.getFloatExtra("speed", 1.0f);}catch(Exception e){ speed = 1.0f; }

            try{startPosition = intent.getDoubleExtra("startposition", 0.0);}catch(Exception e){ startPosition = 0.0; }
            try{endPosition = intent.getDoubleExtra("endposition", 0.0);}catch(Exception e){ endPosition = 0.0; }

            try{mediaLength = intent.getDoubleExtra("medialength", 0.0);}catch(Exception e){ mediaLength = 0.0; }

            try{useCrop = intent.getBooleanExtra("usecrop", false);}catch(Exception e){ useCrop = false; }
            try{fadeEnabled = intent.getBooleanExtra("fade", false);}catch(Exception e){ fadeEnabled = false; }
            try{fadeInLength = intent.getDoubleExtra("fadeinlength", 0.0);}catch(Exception e){ fadeInLength = 0.0; }
            try{fadeOutLength = intent.getDoubleExtra("fadeoutlength", 0.0);}catch(Exception e){ fadeOutLength = 0.0; }

            try{pingPong = intent.getBooleanExtra("pingpong", false);}catch(Exception e){ pingPong = false; }
            try{pingPongPeriod = intent.getDoubleExtra("pingpongperiod", 0.0);}catch(Exception e){ pingPongPeriod = 0.0; }

            try{softStop = intent.getBooleanExtra("softstop", false);}catch(Exception e){ softStop = false; }
            try{softStopLength = intent.getDoubleExtra("softstoplength", 0.0);}catch(Exception e){ softStopLength = 0.0; }

            try{

                // The button that resets the stored time position is shown only for TYPE5 pads;
                // its handler is ButtonResetTime.
                if (buttonType.equals("TYPE5")) {(findViewById(R.id.button_resettime)).setVisibility(Button.VISIBLE);}

            } catch (Exception e) {}

            // Besides building the list of actions, setupTypeSpinner also selects the entry that
            // matches the incoming buttonType.
            setupTypeSpinner();

            ((TextView) findViewById(R.id.edittext_medialength)).setText(formatTime(mediaLength));
            ((EditText) findViewById(R.id.edittext_file)).setText(soundFilePath);

            Spinner volumeSpinner = (Spinner) findViewById(R.id.volume_spinner);

            ArrayAdapter<CharSequence> volumeAdapter = ArrayAdapter.createFromResource(
                    this, R.array.volume_array, android.R.layout.simple_spinner_item
            );
            volumeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            volumeSpinner.setAdapter(volumeAdapter);

            volumeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    String selected = parent.getItemAtPosition(position).toString();

                    // Every entry of volume_array must parse as an integer. The new gains are
                    // pushed to the player at once, so a running preview changes level
                    // immediately.
                    volume = Integer.parseInt(selected);

                    try {

                    updateVolume();

                    mediaPlayer.setVolume(leftGain, rightGain);

                }catch(Exception e){}
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            // The starting entry is found by comparing strings, so a stored volume of 80 selects
            // the entry "80". A value missing from the array leaves the spinner on its first
            // entry.
            String[] volumeValues = getResources().getStringArray(R.array.volume_array);

            for (int i = 0; i < volumeValues.length; i++) {

                if (volumeValues[i].equals(String.valueOf(volume))) {

                    volumeSpinner.setSelection(i);

                    break;
                }
            }

            Spinner balanceSpinner = (Spinner) findViewById(R.id.balance_spinner);

            ArrayAdapter<CharSequence> balanceAdapter = ArrayAdapter.createFromResource(
                    this, R.array.balance_array, android.R.layout.simple_spinner_item
            );
            balanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            balanceSpinner.setAdapter(balanceAdapter);

            balanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    String selected = parent.getItemAtPosition(position).toString();

                    // The balance entry is parsed the same way as the volume entry, and both feed
                    // the same updateVolume calculation.
                    balance = Integer.parseInt(selected);
                    updateVolume();

                    try {

                    mediaPlayer.setVolume(leftGain, rightGain);

                }catch(Exception e){}

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            String[] balanceValues = getResources().getStringArray(R.array.balance_array);
            for (int i = 0; i < balanceValues.length; i++) {
                if (balanceValues[i].equals(String.valueOf(balance))) {
                    balanceSpinner.setSelection(i);
                    break;
                }
            }

            Spinner orderSpinner = (Spinner) findViewById(R.id.order_spinner);

            // One entry per existing pad, labelled from 1, so the spinner can only choose a valid
            // position; with five pads the entries are "1" to "5".
            ArrayList<String> items = new ArrayList<>();
            for (int i = 0; i < MainActivity.buttonList.size(); i++) {
                items.add(String.valueOf(i + 1));
            }

            ArrayAdapter<String> orderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
            orderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            orderSpinner.setAdapter(orderAdapter);

            orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    String selected = parent.getItemAtPosition(position).toString();

                    // Stored one-based to match the label, so choosing "3" gives orderIndex 3,
                    // which is list index 2.
                    orderIndex = Integer.parseInt(selected);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            // buttonIndex is zero-based while the labels start at 1, so index 2 matches label "3".
            // orderIndex is also set here, so it is correct even before the listener fires.
            for (int i = 0; i < items.size(); i++) {

                if (items.get(i).equals(String.valueOf(Integer.parseInt(buttonIndex) + 1))) {

                    orderSpinner.setSelection(i);
                    orderIndex = i + 1;

                    break;
                }
            }

            // The checkboxes only mirror the incoming flags; after this point the onCheckbox
            // handlers keep the flags in step with them.
            CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_crop);

            if (useCrop) {

                checkBox.setChecked(true);

            } else {

                checkBox.setChecked(false);
            }

            CheckBox checkBoxFade = (CheckBox) findViewById(R.id.checkbox_fade);

            if (fadeEnabled) {

                checkBoxFade.setChecked(true);

            } else {

                checkBoxFade.setChecked(false);
            }

            CheckBox checkBoxPingPong = (CheckBox) findViewById(R.id.checkbox_pingpong);

            if (pingPong) {

                checkBoxPingPong.setChecked(true);

            } else {

                checkBoxPingPong.setChecked(false);
            }

            CheckBox checkBoxSoftStop = (CheckBox) findViewById(R.id.checkbox_softstop);

            if (softStop) {

                checkBoxSoftStop.setChecked(true);

            } else {

                checkBoxSoftStop.setChecked(false);
            }

            // A player is prepared, without starting, only for a single playable source. Bracketed
            // lists and text lists are never loaded into MediaPlayer here, and an empty path skips
            // preparation.
            if((!soundFilePath.equals("")) && !isBracketedList() && !isTextFile()){preparePlayer(false);}

            ((EditText) findViewById(R.id.button_name)).setText(buttonName);

            // Time fields show formatTime output that parseTimestamp reads back. For example, 75.5
            // s appears as "1:15.500" with milliseconds shown and as "1:15" without them.
            EditText start = (EditText) findViewById(R.id.edittext_start);
            start.setText(formatTime(startPosition));

            EditText end = (EditText) findViewById(R.id.edittext_end);
            end.setText(formatTime(endPosition));

            EditText fadein = (EditText) findViewById(R.id.edittext_fadein);
            fadein.setText(formatTime(fadeInLength));

            EditText fadeout = (EditText) findViewById(R.id.edittext_fadeout);
            fadeout.setText(formatTime(fadeOutLength));

            EditText pingpongperiod = (EditText) findViewById(R.id.edittext_pingpongperiod);
            pingpongperiod.setText(formatTime(pingPongPeriod));

            EditText softstoplength = (EditText) findViewById(R.id.edittext_softstoplength);
            softstoplength.setText(formatTime(softStopLength));

            // Pitch and speed are shown as plain float text, such as "1.0", and readFieldsFromUi
            // parses them back with Float.parseFloat.
            EditText edittextpitch = (EditText) findViewById(R.id.edittext_pitch);
            edittextpitch.setText(String.valueOf(pitch));

            EditText edittextspeed = (EditText) findViewById(R.id.edittext_speed);
            edittextspeed.setText(String.valueOf(speed));

            // The date and time input class offers a keyboard suited to entering h:m:s values;
            // only the six time fields get it.
            if (MainActivity.useDateTimeKeyboard) {

                start.setRawInputType(InputType.TYPE_CLASS_DATETIME);
                end.setRawInputType(InputType.TYPE_CLASS_DATETIME);

                fadein.setRawInputType(InputType.TYPE_CLASS_DATETIME);
                fadeout.setRawInputType(InputType.TYPE_CLASS_DATETIME);

                pingpongperiod.setRawInputType(InputType.TYPE_CLASS_DATETIME);
                softstoplength.setRawInputType(InputType.TYPE_CLASS_DATETIME);
            }

            // The layout_five section is hidden below API 23, the same level below which
            // startPlayback skips PlaybackParams.
            if (MainActivity.sdkVersion < 23) {(findViewById(R.id.layout_five)).setVisibility(LinearLayout.GONE);}

        } catch (Exception e) {}

        try{

            SeekBar seekBar = (SeekBar) findViewById(R.id.seek_bar1);
            seekBar.setMax(seekBarMax);

            Drawable progressDrawable = seekBar.getProgressDrawable();
            // The progress track and the thumb are tinted separately. The thumb tint has its own
            // try, so a missing thumb drawable does not skip the listener setup that follows.
            progressDrawable.setColorFilter(Color.parseColor("#FF0000"), PorterDuff.Mode.SRC_IN);

            try {

            Drawable thumbDrawable = seekBar.getThumb();
            thumbDrawable.setColorFilter(Color.parseColor("#FF0000"), PorterDuff.Mode.SRC_IN);

            } catch (Exception e) {}

            final TextView positionCurrentText = (TextView) findViewById(R.id.position_currenttext);
            positionCurrentText.setText("0");

            lastProgress = seekBar.getProgress();

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // The current time is progress / 1000 of mediaLength, so 500 on a 90 s file
                    // shows "45".
                    lastProgress = progress;

                    positionCurrentText.setText(formatTime(((double) progress / seekBarMax) * mediaLength));

                }

                public void onStartTrackingTouch(SeekBar seekBar) {}

                public void onStopTrackingTouch(SeekBar seekBar) {

                    try {

                    // With seekBarMax at 1000, progress multiplied by mediaLength in seconds
                    // equals the target in milliseconds: 500 on a 60 s file seeks to 30000.
                    // elapsed on the current playbackTask is then reset to 0.0; with no task yet
                    // the assignment throws and is caught.
                    mediaPlayer.seekTo((int) (seekBar.getProgress() * mediaLength));
                    playbackTask.elapsed = 0.0;

                }catch(Exception e){}}
            });

        }catch(Exception e){}
    }

    /**
     * Pads the view on all four sides by the system bar insets and returns CONSUMED, so the insets
     * are not dispatched further to child views. If reading the insets fails, the padding is left
     * as it was, but the insets are still consumed.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {

        try{

        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

        }catch(Exception e){}

        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Asks for the permission that matches the API level: READ_MEDIA_VIDEO from API 33 and
     * READ_EXTERNAL_STORAGE before. If it is already held, the picker opens directly; otherwise
     * the launcher's callback decides.
     */
    private void requestVideoAccess() {

        if (Build.VERSION.SDK_INT >= 33) {

            if (checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(this, "Please allow access to all videos for full functionality", Toast.LENGTH_LONG).show();

                videoPermissionLauncher.launch(Manifest.permission.READ_MEDIA_VIDEO);

            } else {startVideoPicker();}

        } else {

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                videoPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);

            } else {startVideoPicker();}
        }
    }

    /**
     * Same flow as requestVideoAccess but with READ_MEDIA_AUDIO, and without the explanatory toast
     * before the request.
     */
    private void requestAudioAccess() {

        if (Build.VERSION.SDK_INT >= 33) {

            if (checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                audioPermissionLauncher.launch(Manifest.permission.READ_MEDIA_AUDIO);

            } else {startAudioPicker();}

        } else {

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                audioPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);

            } else {startAudioPicker();}
        }
    }

    /**
     * Callback of videoPermissionLauncher. A denial only shows a toast and leaves the current
     * source unchanged.
     */
    private void onVideoPermissionResult(Boolean isGranted) {

        if (isGranted) {

            startVideoPicker();

        } else {

            Toast.makeText(this, "Video access denied. Please allow access to all videos.", Toast.LENGTH_SHORT).show();
        }
    }

    private void onAudioPermissionResult(Boolean isGranted) {

        if (isGranted) {
            startAudioPicker();
        } else {
            Toast.makeText(this, "Audio files access denied. Please allow access to all audio files.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when the path holds '{', '}' and ',' anywhere, in any order. Such values are never
     * handed to MediaPlayer in this class.
     */
    boolean isBracketedList() {
        return (soundFilePath.contains("{") && soundFilePath.contains("}") && soundFilePath.contains(","));
    }

    // A local path is neither a URL nor an asset and has an extension within its last five characters
    boolean isLocalFilePath() {

        // For a path shorter than five characters, substring throws
        // StringIndexOutOfBoundsException; Play catches it and continues without the existence
        // check.
        return (!soundFilePath.startsWith("http") && !soundFilePath.startsWith("file:///android_asset/") && soundFilePath.substring(soundFilePath.length() - 5).contains("."));

    }

    /**
     * Matches ".txt" anywhere in the path, not only at the end, so "notes.txt.mp3" also counts as
     * a text list.
     */
    boolean isTextFile() {return soundFilePath.contains(".txt");}

    void loadTextList() {

        // Markers are loaded on the pad object held in MainActivity.buttonList, not on this
        // activity. Any failure, including a non-numeric buttonIndex, is ignored.
        try{MainActivity.buttonList.get(Integer.parseInt(buttonIndex)).loadMarkers();}catch(Exception e){}

    }

    /**
     * The screen is read first, so a preview uses the edited pitch, speed, crop and path. If that
     * first block throws, the method returns and no playback starts.
     */
    void startPlayback() {

        try{

            readFieldsFromUi();

            updateVolume();

            try{mediaPlayer.setVolume(leftGain, rightGain);}catch(Exception e){}

            try{

                SeekBar seekBar = (SeekBar) findViewById(R.id.seek_bar1);

                // The seek target in milliseconds is progress / 1000 × length × 1000, so 250 on a
                // 40 s file seeks to 10000. A progress of exactly 1000 causes no seek, and 0
                // rewinds to the start.
                if ((seekBar.getProgress() > 0) && (seekBar.getProgress() < seekBarMax)) {

                    mediaPlayer.seekTo((int) (((double) seekBar.getProgress() / seekBarMax) * mediaLength * 1000));

                }

                if (seekBar.getProgress() == 0) {mediaPlayer.seekTo(0);}

            } catch (Exception e) {}

            // The crop start is applied after the seek bar position, so it overrides that position
            // whenever cropping is on and the start is above zero.
            if (useCrop && (startPosition > 0.0)) {mediaPlayer.seekTo((int) (startPosition * 1000));}

        } catch (Exception e) {e.printStackTrace(); return;}

        try{

            // From API 23, playback is begun by setPlaybackParams with the chosen pitch and speed.
            // Older versions call start directly and ignore pitch and speed.
            if (MainActivity.sdkVersion >= 23) {

                PlaybackParams myPlayBackParams = new PlaybackParams();
                myPlayBackParams.setPitch(pitch);
                myPlayBackParams.setSpeed(speed);
                mediaPlayer.setPlaybackParams(myPlayBackParams);

            } else {mediaPlayer.start();}

        } catch (Exception e) {}

        // A new PlaybackTask is created for every start and run on the shared thread pool, so it
        // does not queue behind other AsyncTasks. Pausing and stopping reach it only through its
        // stopRequested flag.
        try{playbackTask = new PlaybackTask(this);playbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);}catch(Exception e){}
    }

    // Accepts seconds, "m:s" or "h:m:s"
    double parseTimestamp(String str) {

        // Plain numbers keep their fraction whatever showMilliseconds says. With colons, "1:30"
        // gives 90 and "1:02:03.5" gives 3723.5, or 3723 when milliseconds are hidden. Other part
        // counts yield 0. A part that fails to parse keeps what was read before it, so "1:x" gives
        // 60, and a non-numeric plain value gives 0.
        double result = 0;

        try {

            if (str.trim().equals("")) {return 0;}

            if (!str.contains(":")) {return Double.parseDouble(str);}

            int hours = 0;
            int minutes = 0;
            double seconds = 0;

            try {

                String[] parts = str.split(":");

                if (parts.length == 2) {

                    minutes = Integer.parseInt(parts[0]);
                    seconds = Double.parseDouble(parts[1]);

                } else if (parts.length == 3) {

                    hours = Integer.parseInt(parts[0]);
                    minutes = Integer.parseInt(parts[1]);
                    seconds = Double.parseDouble(parts[2]);
                }

                if (!MainActivity.showMilliseconds) {seconds = (int) seconds;}

            } catch (Exception e) {}

            result = (hours * 3600) + (minutes * 60) + seconds;

        } catch (Exception e) {}

        return result;
    }

    /**
     * Runs after a new source arrives from a picker or from Browser. The name field is overwritten
     * with the file's base name, replacing any name typed earlier.
     */
    void refreshSoundInfo() {

        ((EditText) findViewById(R.id.edittext_file)).setText(soundFilePath);

        ((EditText) findViewById(R.id.button_name)).setText(MainActivity.fileBaseName(soundFilePath));

        if (!isBracketedList()) {

            if (isTextFile()) {

                loadTextList();

            } else {

                try{

                // The old length is cleared before the asynchronous prepare. As a result,
                // updateJumpButtons at the end hides every jump button until onPrepared computes
                // the new length.
                mediaLength = 0.0;
                ((TextView) findViewById(R.id.edittext_medialength)).setText(String.valueOf(mediaLength));

                preparePlayer(false);

                ((TextView) findViewById(R.id.position_currenttext)).setText("");

                ((SeekBar) findViewById(R.id.seek_bar1)).setProgress(0);

              }catch(Exception e){}
            }
        }

        try{updateJumpButtons();}catch(Exception e){}
    }

    /**
     * Writes each edited value under a key of the form name_index, for example "volume_3" for pad
     * 3. Doubles are stored as strings, and commit writes synchronously, so the values are stored
     * before the activity finishes.
     */
    void saveSettings() {

        String currentKey = buttonIndex;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("button_" + currentKey, soundFilePath);
        editor.putString("name_" + currentKey, buttonName);
        editor.putString("type_" + currentKey, buttonType);
        editor.putInt("volume_" + currentKey, volume);
        editor.putInt("balance_" + currentKey, balance);

        editor.putFloat("pitch_" + currentKey, pitch);
        editor.putFloat("speed_" + currentKey, speed);

        editor.putString("startposition_" + currentKey, String.valueOf(startPosition));
        editor.putString("endposition_" + currentKey, String.valueOf(endPosition));
        editor.putString("medialength_" + currentKey, String.valueOf(mediaLength));
        editor.putBoolean("usecrop_" + currentKey, useCrop);

        editor.putBoolean("fade_" + currentKey, fadeEnabled);
        editor.putString("fadeinlength_" + currentKey, String.valueOf(fadeInLength));
        editor.putString("fadeoutlength_" + currentKey, String.valueOf(fadeOutLength));

        editor.putBoolean("pingpong_" + currentKey, pingPong);
        editor.putString("pingpongperiod_" + currentKey, String.valueOf(pingPongPeriod));

        editor.putBoolean("softstop_" + currentKey, softStop);
        editor.putString("softstoplength_" + currentKey, String.valueOf(softStopLength));

        editor.commit();
    }

    String formatTime(double timeInSeconds) {

        // Hours appear only when nonzero, minutes when they or hours are nonzero, and seconds get
        // two digits only after a minutes part. So 5 gives "5", 75.5 gives "1:15.500", and 3725
        // gives "1:02:05". A zero millisecond part is dropped, and any exception yields "0".
        String stringTime = "0";

        try {

            int hours = (int) (timeInSeconds / 3600);
            double remainder = timeInSeconds - (hours * 3600);
            int minutes = (int) (remainder / 60);
            remainder = remainder - (minutes * 60);
            int seconds = (int) remainder;
            remainder = remainder - seconds;
            // The fraction is truncated to whole milliseconds and later left-padded to three
            // digits, so 0.0625 s gives 62 and then ".062".
            int milliSeconds = (int) (remainder * 1000.0);

            String hoursText = "";
            if (hours > 0) {hoursText = String.valueOf(hours) + ":";}

            String minutesText = "";
            if (minutes > 0 || hours > 0) {minutesText = String.valueOf(minutes) + ":";}
            // Minutes are padded to two digits plus ':' only when hours are present. For example,
            // "2:" becomes "02:" and "0:" becomes "00:".
            if (hours > 0) {minutesText = ("00" + minutesText).substring(("00" + minutesText).length() - 3);}

            String secondsText = String.valueOf(seconds);
            if (minutes > 0 || hours > 0) {secondsText = ("00" + secondsText).substring(("00" + secondsText).length() - 2);}

            String millisText = "000" + String.valueOf(milliSeconds);
            millisText = millisText.substring(millisText.length() - 3);
            if (milliSeconds > 0) {millisText = "." + millisText;} else {millisText = "";}

            if (!(MainActivity.showMilliseconds)) {millisText = "";}

            stringTime = hoursText + minutesText + secondsText + millisText;

        } catch (Exception e) {}

        return stringTime;
    }

    /**
     * Each pair of jump buttons is shown only when the media is strictly longer than its step, so
     * a 90 s file shows the 10 s and 1 min pairs but not the 10 min pair. INVISIBLE keeps their
     * space, so the row does not shift.
     */
    void updateJumpButtons() {

        try{

        Button Back10min2Button = (Button) findViewById(R.id.button_back10min2);
        Button Back1min2Button = (Button) findViewById(R.id.button_back1min2);
        Button Back10s2Button = (Button) findViewById(R.id.button_back10s2);

        Button FF10s2Button = (Button) findViewById(R.id.button_ff10s2);
        Button FF1min2Button = (Button) findViewById(R.id.button_ff1min2);
        Button FF10min2Button = (Button) findViewById(R.id.button_ff10min2);

        if ((mediaLength * 1000) > (10 * 60 * 1000)) {

            Back10min2Button.setVisibility(Button.VISIBLE);
            FF10min2Button.setVisibility(Button.VISIBLE);

        } else {

            Back10min2Button.setVisibility(Button.INVISIBLE);
            FF10min2Button.setVisibility(Button.INVISIBLE);
        }

        if ((mediaLength * 1000) > (1 * 60 * 1000)) {

            Back1min2Button.setVisibility(Button.VISIBLE);
            FF1min2Button.setVisibility(Button.VISIBLE);

        } else {

            Back1min2Button.setVisibility(Button.INVISIBLE);
            FF1min2Button.setVisibility(Button.INVISIBLE);
        }

        if ((mediaLength * 1000) > (10 * 1000)) {

            Back10s2Button.setVisibility(Button.VISIBLE);
            FF10s2Button.setVisibility(Button.VISIBLE);

        } else {

            Back10s2Button.setVisibility(Button.INVISIBLE);
            FF10s2Button.setVisibility(Button.INVISIBLE);
        }

    }catch(Exception e){}
    }

    /**
     * After stop, the player cannot start again until it is prepared, so prepare is called
     * synchronously right away. With no source loaded, both calls fail and the failure is ignored.
     */
    void resetPlayButton() {

        Button startStopPlayButton = (Button) findViewById(R.id.button_play);

        startStopPlayButton.setText("PLAY");

        try {mediaPlayer.stop();mediaPlayer.prepare();} catch (Exception e) {}

    }

    /**
     * Labels come from resources, which setLanguage builds for the chosen locale, and not from the
     * activity's own resources. The Play and Stop buttons use MainActivity.playLabel and stopLabel
     * instead.
     */
    void applyLocalizedStrings() {

        try {

            ((TextView) findViewById(R.id.textview_selectedfile)).setText(resources.getString(R.string.What_sound));
            ((TextView) findViewById(R.id.tv_button_name)).setText(resources.getString(R.string.Button_name));
            ((TextView) findViewById(R.id.textview_filepath)).setText(resources.getString(R.string.filepath));
            ((TextView) findViewById(R.id.textview_url)).setText(resources.getString(R.string.url) + " - http://...");

            ((Button) findViewById(R.id.button_select)).setText(resources.getString(R.string.Select));
            ((TextView) findViewById(R.id.tv_ordernumber)).setText(resources.getString(R.string.Order_number));
            ((TextView) findViewById(R.id.tv_baction)).setText(resources.getString(R.string.Button_action));
            ((TextView) findViewById(R.id.textViewLength)).setText(resources.getString(R.string.File_length));
            ((TextView) findViewById(R.id.textview_currenttime)).setText(resources.getString(R.string.Current_time));

            ((TextView) findViewById(R.id.tv_start)).setText(resources.getString(R.string.Start));
            ((TextView) findViewById(R.id.tv_end)).setText(resources.getString(R.string.End));
            ((CheckBox) findViewById(R.id.checkbox_crop)).setText(resources.getString(R.string.Crop));
            ((TextView) findViewById(R.id.tv_fadein)).setText(resources.getString(R.string.Fadein));
            ((TextView) findViewById(R.id.tv_fadeout)).setText(resources.getString(R.string.Fadeout));

            ((TextView) findViewById(R.id.tv_leftgain)).setText(resources.getString(R.string.Left_gain));
            ((TextView) findViewById(R.id.tv_rightgain)).setText(resources.getString(R.string.Right_gain));
            ((TextView) findViewById(R.id.tv_fadeinlength)).setText(resources.getString(R.string.Fade_in));
            ((CheckBox) findViewById(R.id.checkbox_fade)).setText(resources.getString(R.string.Fade));
            ((TextView) findViewById(R.id.tv_fadeoutlength)).setText(resources.getString(R.string.Fade_out));
            ((TextView) findViewById(R.id.tv_fadelength)).setText(resources.getString(R.string.Fade_length));

            ((TextView) findViewById(R.id.tv_seconds)).setText(resources.getString(R.string.seconds));
            ((TextView) findViewById(R.id.checkbox_softstop)).setText(resources.getString(R.string.Softstop));
            ((TextView) findViewById(R.id.tv_length)).setText(resources.getString(R.string.Softstop_length));
            ((TextView) findViewById(R.id.tv_period)).setText(resources.getString(R.string.Pingpong_period));
            ((CheckBox) findViewById(R.id.checkbox_pingpong)).setText(resources.getString(R.string.Pingpong));
            ((TextView) findViewById(R.id.tv_pingpong)).setText(resources.getString(R.string.Pingpong_text));
            ((TextView) findViewById(R.id.textview_info)).setText("* " + resources.getString(R.string.separate_seconds));

            ((Button) findViewById(R.id.button_play)).setText(MainActivity.playLabel);
            ((Button) findViewById(R.id.button_stop)).setText(MainActivity.stopLabel);
            ((Button) findViewById(R.id.button_delete)).setText(resources.getString(R.string.Delete));
            ((Button) findViewById(R.id.button_cancel)).setText(resources.getString(R.string.Cancel));

        } catch (Exception e) {}
    }

    /**
     * Copies every text field into its matching field. An unparsable pitch or speed falls back to
     * 1.0, and a bad time field becomes 0 through parseTimestamp's own fallback. Checkboxes and
     * spinners are not read here, because their listeners already keep the fields current.
     */
    void readFieldsFromUi() {

        try {buttonName = ((EditText) findViewById(R.id.button_name)).getText().toString();} catch (Exception e) {}

        try {startPosition = parseTimestamp(((EditText) findViewById(R.id.edittext_start)).getText().toString());} catch (Exception e) {startPosition = 0.0;}
        try {endPosition = parseTimestamp(((EditText) findViewById(R.id.edittext_end)).getText().toString());} catch (Exception e) {endPosition = 0.0;}

        try {fadeInLength = parseTimestamp(((EditText) findViewById(R.id.edittext_fadein)).getText().toString());} catch (Exception e) {fadeInLength = 0.0;}
        try {fadeOutLength = parseTimestamp(((EditText) findViewById(R.id.edittext_fadeout)).getText().toString());} catch (Exception e) {fadeOutLength = 0.0;}

        try {pingPongPeriod = parseTimestamp(((EditText) findViewById(R.id.edittext_pingpongperiod)).getText().toString());} catch (Exception e) {pingPongPeriod = 0.0;}
        try {softStopLength = parseTimestamp(((EditText) findViewById(R.id.edittext_softstoplength)).getText().toString());} catch (Exception e) {softStopLength = 0.0;}

        try {pitch = Float.parseFloat(((EditText) findViewById(R.id.edittext_pitch)).getText().toString());} catch (Exception e) {pitch = 1.0f;}
        try {speed = Float.parseFloat(((EditText) findViewById(R.id.edittext_speed)).getText().toString());} catch (Exception e) {speed = 1.0f;}

        try {

            // The path text is compared with the field, so the player is rebuilt only when the
            // text changed; leaving the same path keeps the current player.
            EditText et = (EditText) findViewById(R.id.edittext_file);

            if (!soundFilePath.equals(et.getText().toString())) {

                soundFilePath = et.getText().toString();

                // The new player starts once prepared, as Play asked; OK releases it before then.
                if (!isBracketedList() && !isTextFile()) {preparePlayer(true);}

            }

        } catch (Exception e) {}

    }

    /**
     * Length truncated to whole milliseconds, so 12.3456 s gives 12345. It is the upper clamp for
     * forward jumps, and getMinPosition is the lower clamp for backward jumps.
     */
    int getDurationMillis() {return (int)(mediaLength * 1000);}
    int getMinPosition() {return 0;}

    /**
     * With balance 0 and no offset, the angle is 45 and both gains come out near 0.707 × volume /
     * 100, so volume 100 gives about 0.707 per side. Moving the balance shifts the angle and
     * raises one side while lowering the other.
     */
    void updateVolume() {

        try {

        // Balance plus ping-pong offset is turned into an angle around 45 degrees and split by sine and cosine
        rightGain = (float) (maxGain*(volume / 100.0) * Math.sin(((balance+panOffset) / 2.0f + 45) * 0.017444444444444446));
        leftGain = (float) (maxGain*(volume / 100.0) * Math.cos(((balance+panOffset) / 2.0f + 45) * 0.017444444444444446));

        // Results are clamped to the range 0 to 1 that setVolume expects. If the calculation
        // fails, both channels fall back to full gain.
        if (rightGain > 1.0f) {rightGain = 1.0f;}
        if (leftGain > 1.0f) {leftGain = 1.0f;}

        if (rightGain < 0.0f) {rightGain = 0.0f;}
        if (leftGain < 0.0f) {leftGain = 0.0f;}

        } catch (Exception e) {rightGain = 1.0f;leftGain = 1.0f;}
    }

    /**
     * An empty code leaves resources unset. Otherwise the default locale is changed, a
     * configuration context for that locale supplies resources, and the visible labels are
     * rewritten from it.
     */
    void setLanguage(String language) {

        try {

            if (!language.equals("")) {

                currentLocale = new Locale(language);

                Locale.setDefault(currentLocale);

                Configuration config = getResources().getConfiguration();

                config.setLocale(currentLocale);

                Context context = getBaseContext();

                context = context.createConfigurationContext(config);

                resources = context.getResources();

                applyLocalizedStrings();
            }

        } catch (Exception e) {}
    }

    /**
     * Checks the stored fields after readFieldsFromUi and adds each problem on its own line under
     * a "WARNING!" header; the toast appears only if at least one line was added. An end of 0
     * counts as no end, so start 10 with end 0 gives no ordering warning.
     */
    void showWarnings() {

        String warnings = "WARNING!";

        if (useCrop) {

            if (!(startPosition < endPosition) && (endPosition > 0.0)) {

                warnings = warnings + "\n" + resources.getString(R.string.endvsstart);
            }

            if ((startPosition == 0.0) && (endPosition == 0.0)) {warnings = warnings + "\n" + resources.getString(R.string.startendzero);}
            if (startPosition > mediaLength) {warnings = warnings + "\n" + resources.getString(R.string.startvslen);}
            if (endPosition > mediaLength) {warnings = warnings + "\n" + resources.getString(R.string.endvslen);}

        }

        if (fadeEnabled) {

            if ((fadeInLength == 0.0) && (fadeOutLength == 0.0)) {warnings = warnings + "\n" + resources.getString(R.string.fadezero);}

        }

        if (softStop) {if (softStopLength == 0.0) {warnings = warnings + "\n" + resources.getString(R.string.softstopzero);}}

        if (pingPong) {if (pingPongPeriod == 0.0) {warnings = warnings + "\n" + resources.getString(R.string.pingpongperiodzero);}}

        if (!warnings.equals("WARNING!")) {

            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(this, warnings, duration);
            toast.show();
        }
    }

    /**
     * Runs the same checks as showWarnings on values parsed straight from the text fields, without
     * changing any field, so Play can warn before startPlayback reads them. This version uses a
     * short toast.
     */
    void showWarningsFromInputs() {

        double inputstartPosition = 0.0;
        double inputendPosition = 0.0;

        double inputfadeInLength = 0.0;
        double inputfadeOutLength = 0.0;

        double inputpingPongPeriod = 0.0;
        double inputsoftStopLength = 0.0;

        try {inputstartPosition = parseTimestamp(((EditText) findViewById(R.id.edittext_start)).getText().toString());} catch (Exception e) {}
        try {inputendPosition = parseTimestamp(((EditText) findViewById(R.id.edittext_end)).getText().toString());} catch (Exception e) {}

        try {inputfadeInLength = parseTimestamp(((EditText) findViewById(R.id.edittext_fadein)).getText().toString());} catch (Exception e) {}
        try {inputfadeOutLength = parseTimestamp(((EditText) findViewById(R.id.edittext_fadeout)).getText().toString());} catch (Exception e) {}

        try {inputpingPongPeriod = parseTimestamp(((EditText) findViewById(R.id.edittext_pingpongperiod)).getText().toString());} catch (Exception e) {}
        try {inputsoftStopLength = parseTimestamp(((EditText) findViewById(R.id.edittext_softstoplength)).getText().toString());} catch (Exception e) {}

        String warnings = "WARNING!";

        if (useCrop) {

            if (!(inputstartPosition < inputendPosition) && (inputendPosition > 0.0)) {

                warnings = warnings + "\n" + resources.getString(R.string.endvsstart);
            }

            if ((inputstartPosition == 0.0) && (inputendPosition == 0.0)) {warnings = warnings + "\n" + resources.getString(R.string.startendzero);}
            if (inputstartPosition > mediaLength) {warnings = warnings + "\n" + resources.getString(R.string.startvslen);}
            if (inputendPosition > mediaLength) {warnings = warnings + "\n" + resources.getString(R.string.endvslen);}

        }

        if (fadeEnabled) {

            if ((inputfadeInLength == 0.0) && (inputfadeOutLength == 0.0)) {warnings = warnings + "\n" + resources.getString(R.string.fadezero);}

        }

        if (softStop) {if (inputsoftStopLength == 0.0) {warnings = warnings + "\n" + resources.getString(R.string.softstopzero);}}

        if (pingPong) {if (inputpingPongPeriod == 0.0) {warnings = warnings + "\n" + resources.getString(R.string.pingpongperiodzero);}}

        if (!warnings.equals("WARNING!")) {

            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(this, warnings, duration);
            toast.show();
        }
    }

    /**
     * Each call builds a new FilePicker tied to audioRequestCode. onActivityResult reads
     * selectedPath from this same instance, so it must still be the latest audio picker when the
     * result arrives.
     */
    void startAudioPicker() {

        try {audioPicker = new FilePicker(this, audioRequestCode);audioPicker.pickAudio();} catch (Exception e) {}
    }

    /**
     * The video counterpart of startAudioPicker; its result is read back through videoPicker under
     * videoRequestCode.
     */
    void startVideoPicker() {

        try {videoPicker = new FilePicker(this, videoRequestCode);videoPicker.pickVideo();} catch (Exception e) {}
    }

    /**
     * Preparation is asynchronous, so mediaLength, the length text and the jump buttons are
     * updated only in onPrepared. With doStart false the player is only prepared, so its length
     * becomes known.
     */
    void preparePlayer(boolean doStart) {

        // A fresh player is built for every path, and the previous one is released. The listeners
        // below are attached to this new instance only.
        try{mediaPlayer.release();}catch(Exception e){}
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {

                ((Button) findViewById(R.id.button_play)).setText("PLAY");

                // On completion the playback task is asked to stop and the seek bar is rewound; if
                // no task exists yet, the catch absorbs the failure.
                try{playbackTask.stopRequested = true;}catch(Exception e){}

                try{((SeekBar) findViewById(R.id.seek_bar1)).setProgress(0);}catch(Exception e){}
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {

                // getDuration is in milliseconds, and dividing by 1000.0 keeps the fraction, so
                // 12345 becomes 12.345 s.
                mediaLength = mp.getDuration() / 1000.0;

                TextView textview = (TextView) findViewById(R.id.edittext_medialength);
                textview.setText(formatTime(mediaLength));
                textview.setTypeface(textview.getTypeface(), Typeface.BOLD);

                // The start path repeats startPlayback's steps on the prepared instance mp: gains,
                // seek bar position, crop start, then pitch and speed. Unlike startPlayback, it
                // does not create a PlaybackTask.
                if (doStart) {

                    updateVolume();

                    try{mp.setVolume(leftGain, rightGain);}catch(Exception e){}

                    try {

                        SeekBar seekBar = (SeekBar) findViewById(R.id.seek_bar1);

                        if (seekBar.getProgress() > 0 && seekBar.getProgress() < seekBarMax) {

                            mp.seekTo((int) (((double) seekBar.getProgress() / seekBarMax) * mediaLength * 1000));

                        }

                    } catch (Exception e) {}

                    if (useCrop && (startPosition > 0.0)) {mp.seekTo((int) (startPosition * 1000));}

                    try{

                    if (MainActivity.sdkVersion >= 23) {

                        PlaybackParams myPlayBackParams = new PlaybackParams();
                        myPlayBackParams.setPitch(pitch);
                        myPlayBackParams.setSpeed(speed);
                        mp.setPlaybackParams(myPlayBackParams);

                    } else {mp.start();}

                   } catch (Exception e) {}
                }

                try{updateJumpButtons();}catch(Exception e){}
            }
        });

        // The buffering percentage reported by the player is shown as text, for example "Buffering
        // - 40%".
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

                ((TextView) findViewById(R.id.buffering_status)).setText("Buffering - " + String.valueOf(percent) + "%");
            }
        });

        try {

            if (!soundFilePath.startsWith("file:///android_asset/")) {

                mediaPlayer.setDataSource(soundFilePath);

            } else {

                AssetManager assetManager = getAssets();
                AssetFileDescriptor fileDescriptor = assetManager.openFd(soundFilePath.substring(soundFilePath.lastIndexOf("/") + 1));

                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                fileDescriptor.close();

            }

            mediaPlayer.prepareAsync();

        } catch (Exception e) {

            // When setting the source fails, the toast shows the path and the error, and the new
            // player stays unprepared until another source is chosen.
            Toast.makeText(this, soundFilePath + "\n" + e.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Builds the list of actions from resources, so setLanguage must have run first. Position p
     * maps to the type "TYPE" + (p + 1). Entries whose text contains ":False" are disabled and
     * drawn grey, with the marker removed from the label.
     */
    public void setupTypeSpinner() {

        final List<String> items = new ArrayList<>();

        items.add(resources.getString(R.string.START));
        items.add(resources.getString(R.string.PLAY));
        items.add(resources.getString(R.string.START_STOP));
        items.add(resources.getString(R.string.RUNNING));
        items.add(resources.getString(R.string.START_STOP_TIME));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, items) {

            @Override
            public boolean areAllItemsEnabled() {return false;}

            @Override
            public boolean isEnabled(int position) {

                // An item counts as disabled purely by the ":False" marker in its text; since
                // areAllItemsEnabled returns false, the spinner consults this method for each row.
                boolean enabled = !(items.get(position).contains(":False"));

                return enabled;
            }

            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {

                // Reuses convertView when one is given and otherwise inflates R.layout.spinner.
                // Each enabled position gets its own background colour, and any position past 4
                // gets white; getView below draws the closed spinner the same way.
                TextView mTextView = null;

                View mView = convertView;

                if (mView == null) {

                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    mView = vi.inflate(R.layout.spinner, null);
                }

                mTextView = (TextView) mView.findViewById(R.id.text_spinner);

                String s = items.get(position);

                s = s.replace(":False", "");

                mTextView.setText(s);

                if (!isEnabled(position)) {

                    mTextView.setTextColor(Color.GRAY);

                } else {

                    int bgr = 0;

                    switch (position) {

                        case 0:

                            bgr = Color.parseColor("#00C800");

                            break;

                        case 1:

                            bgr = Color.parseColor("#00ACE6");

                            break;

                        case 2:

                            bgr = Color.parseColor("#FF0000");

                            break;

                        case 3:

                            bgr = Color.parseColor("#FFFF00");

                            break;

                        case 4:

                            bgr = Color.parseColor("#ff751a");

                            break;

                        default:

                            bgr = Color.WHITE;

                            break;
                    }

                    mTextView.setBackgroundColor(bgr);

                }

                return mView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                TextView mTextView = null;

                View mView = convertView;

                if (mView == null) {

                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    mView = vi.inflate(R.layout.spinner, null);
                }

                mTextView = (TextView) mView.findViewById(R.id.text_spinner);

                String s = items.get(position);

                s = s.replace(":False", "");

                mTextView.setText(s);

                if (!isEnabled(position)) {

                    mTextView.setTextColor(Color.GRAY);

                } else {

                    int bgr = 0;

                    switch (position) {

                        case 0:

                            bgr = Color.parseColor("#00C800");

                            break;

                        case 1:

                            bgr = Color.parseColor("#00ACE6");

                            break;

                        case 2:

                            bgr = Color.parseColor("#FF0000");

                            break;

                        case 3:

                            bgr = Color.parseColor("#FFFF00");

                            break;

                        case 4:

                            bgr = Color.parseColor("#ff751a");

                            break;

                        default:

                            bgr = Color.WHITE;

                            break;
                    }

                    mTextView.setBackgroundColor(bgr);

                }

                return mView;
            }

        };

        adapter.setDropDownViewResource(R.layout.spinner);

        final Spinner spinner = findViewById(R.id.type_spinner);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Object item = parent.getItemAtPosition(position);

                if (item == null) {return;}

                TextView examplefortypetextview = (TextView) findViewById(R.id.examplefortypetextview);
                TextView commenttypetextview = (TextView) findViewById(R.id.commenttypetextview);

                // The example and comment texts are chosen by position, not by the label of the
                // entry, and the same position also sets buttonType.
                if (position == 0) {

                    examplefortypetextview.setText(resources.getString(R.string.START_STOP_TEXT));
                    commenttypetextview.setText(resources.getString(R.string.START_STOP_COMMENT));

                    buttonType = "TYPE1";

                } else if (position == 1) {

                    examplefortypetextview.setText(resources.getString(R.string.START_TEXT));
                    commenttypetextview.setText(resources.getString(R.string.START_COMMENT));

                    buttonType = "TYPE2";

                } else if (position == 2) {

                    examplefortypetextview.setText(resources.getString(R.string.RUNNING_TEXT));
                    commenttypetextview.setText(resources.getString(R.string.RUNNING_COMMENT));

                    buttonType = "TYPE3";

                } else if (position == 3) {

                    examplefortypetextview.setText(resources.getString(R.string.START_STOP_INVERTED_TEXT));
                    commenttypetextview.setText(resources.getString(R.string.START_STOP_INVERTED_COMMENT));

                    buttonType = "TYPE4";

                } else if (position == 4) {

                    examplefortypetextview.setText(resources.getString(R.string.START_STOP_TIME_TEXT));
                    commenttypetextview.setText(resources.getString(R.string.START_STOP_TIME_COMMENT));

                    buttonType = "TYPE5";

                }

            }

            public void onNothingSelected(AdapterView<?> parent) {}

        });

        // Selects the stored type: "TYPE3" gives 3 - 1 = 2. An empty or unknown type fails to
        // parse and leaves the spinner on its first entry.
        try{spinner.setSelection(Integer.parseInt(buttonType.replace("TYPE", ""))-1);}catch(Exception e){}

    }

    /**
     * Jumps back ten minutes, clamped at getMinPosition. While paused, the seek bar is moved by
     * hand: the position in milliseconds divided by mediaLength in seconds is the per-mille value,
     * so 30000 / 60 = 500.
     */
    public void Back10min2(View view) {

        try {

            int newPosition = mediaPlayer.getCurrentPosition() - (10 * 60 * 1000);

            if (newPosition >= getMinPosition()) {mediaPlayer.seekTo(newPosition);} else {mediaPlayer.seekTo(getMinPosition());}

        } catch (Exception e) {}

        try {if (!mediaPlayer.isPlaying()) {((SeekBar) findViewById(R.id.seek_bar1)).setProgress((int) (mediaPlayer.getCurrentPosition() / mediaLength));}} catch (Exception e) {}

    }

    /**
     * Ten-second version of the same backward jump, with the same clamp and the same seek bar
     * update.
     */
    public void Back10s2(View view) {

        try {

            int newPosition = mediaPlayer.getCurrentPosition() - (10 * 1000);

            if (newPosition >= getMinPosition()) {mediaPlayer.seekTo(newPosition);} else {mediaPlayer.seekTo(getMinPosition());}

        } catch (Exception e) {}

        try {if (!mediaPlayer.isPlaying()) {((SeekBar) findViewById(R.id.seek_bar1)).setProgress((int) (mediaPlayer.getCurrentPosition() / mediaLength));}} catch (Exception e) {}

    }

    /**
     * One-minute version of the same backward jump.
     */
    public void Back1min2(View view) {

        try {

            int newPosition = mediaPlayer.getCurrentPosition() - (1 * 60 * 1000);

            if (newPosition >= getMinPosition()) {mediaPlayer.seekTo(newPosition);} else {mediaPlayer.seekTo(getMinPosition());}

        } catch (Exception e) {}

        try {if (!mediaPlayer.isPlaying()) {((SeekBar) findViewById(R.id.seek_bar1)).setProgress((int) (mediaPlayer.getCurrentPosition() / mediaLength));}} catch (Exception e) {}

    }

    /**
     * Leaves without saveSettings or setResult, so all edits are discarded. The player is released
     * and the task told to stop before finish.
     */
    public void ButtonCancel(View view) {

        try {mediaPlayer.release();} catch (Exception e) {}
        try{playbackTask.stopRequested = true;}catch(Exception e){}
        finish();

    }

    /**
     * Clears the path, the fields and the flags only on screen and in memory. Nothing is stored
     * until OK runs saveSettings, so Cancel still keeps the old settings. Pitch and speed return
     * to "1" in their fields, and readFieldsFromUi parses that later.
     */
    public void ButtonClear(View view) {

        AlertDialog.Builder adb = new AlertDialog.Builder(ButtonSettings.this)
                .setTitle("Do you want to clear this button?")

                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        soundFilePath = "";

                        ((EditText) findViewById(R.id.edittext_file)).setText("");
                        ((EditText) findViewById(R.id.button_name)).setText("");

                        ((Button) findViewById(R.id.button_play)).setText("PLAY");

                        try{

                        mediaLength = 0.0;
                        ((TextView) findViewById(R.id.edittext_medialength)).setText(String.valueOf(mediaLength));

                        ((TextView) findViewById(R.id.position_currenttext)).setText("");

                        ((SeekBar) findViewById(R.id.seek_bar1)).setProgress(0);

                        ((EditText) findViewById(R.id.edittext_start)).setText("");
                        ((EditText) findViewById(R.id.edittext_end)).setText("");

                        ((EditText) findViewById(R.id.edittext_fadein)).setText("");
                        ((EditText) findViewById(R.id.edittext_fadeout)).setText("");

                        ((EditText) findViewById(R.id.edittext_pingpongperiod)).setText("");
                        ((EditText) findViewById(R.id.edittext_softstoplength)).setText("");

                        ((EditText) findViewById(R.id.edittext_pitch)).setText("1");
                        ((EditText) findViewById(R.id.edittext_speed)).setText("1");

                        CheckBox checkbox = (CheckBox) findViewById(R.id.checkbox_crop);
                        checkbox.setChecked(false);
                        useCrop = false;

                        CheckBox checkboxFade = (CheckBox) findViewById(R.id.checkbox_fade);
                        checkboxFade.setChecked(false);
                        fadeEnabled = false;

                        CheckBox checkboxPingPong = (CheckBox) findViewById(R.id.checkbox_pingpong);
                        checkboxPingPong.setChecked(false);
                        pingPong = false;

                        CheckBox checkboxSoftStop = (CheckBox) findViewById(R.id.checkbox_softstop);
                        checkboxSoftStop.setChecked(false);
                        softStop = false;

                        }catch(Exception e){}

                    }})
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}});
                adb.show();

    }

    /**
     * After the removal every later pad shifts down one place, so each pad gets its new index and
     * rewrites its settings. The count is then stored as a string under "numberbuttons", and
     * finish runs without setResult.
     */
    public void ButtonDelete(View view) {

        AlertDialog.Builder adb = new AlertDialog.Builder(ButtonSettings.this)
                .setTitle("Do you want to delete this button?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                   try{

                   MainActivity.buttonList.get(Integer.parseInt(buttonIndex)).release();

                   MainActivity.buttonList.remove(Integer.parseInt(buttonIndex));

                    int i = 0;
                    for (SoundButton p : MainActivity.buttonList) {
                        p.index = i;
                        p.saveSettings();
                        i++;
                    }

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ButtonSettings.this.getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("numberbuttons", String.valueOf(MainActivity.buttonList.size()));
                    editor.commit();

                    finish();

                }catch(Exception e){}
                }})

                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}});
                adb.show();
    }

    /**
     * readFieldsFromUi must come first, so that saveSettings writes what is on screen before any
     * reordering uses the old index.
     */
    public void ButtonOK(View view) {

        try{

        readFieldsFromUi();
        saveSettings();

        try{

        // With native sound enabled, a TYPE1 pad whose path ends in ".wav" has nativePlayer
        // cleared on its object in the shared list.
        if (MainActivity.useNativeSound && buttonType.equals("TYPE1")) {
            if (soundFilePath.endsWith(".wav")) {MainActivity.buttonList.get(Integer.parseInt(buttonIndex)).nativePlayer = null;}
        }

       }catch(Exception e){}

        // Moving up, for example from index 3 to orderIndex 2, inserts at 1, which shifts the
        // original to 4, so index + 1 is removed. Moving down, for example from 1 to orderIndex 4,
        // inserts at 4, past the target slot, and removing the original at 1 leaves the pad at
        // index 3.
        if (!(((orderIndex - 1) == Integer.parseInt(buttonIndex)))) {

            if ((orderIndex - 1) < Integer.parseInt(buttonIndex)) {

                MainActivity.buttonList.add((orderIndex - 1), MainActivity.buttonList.get(Integer.parseInt(buttonIndex)));

                MainActivity.buttonList.remove(Integer.parseInt(buttonIndex) + 1);

            } else {

                MainActivity.buttonList.add(orderIndex, MainActivity.buttonList.get(Integer.parseInt(buttonIndex)));

                MainActivity.buttonList.remove(Integer.parseInt(buttonIndex));
            }

            // Every pad is renumbered in list order and saves its own settings under its new
            // index.
            int i = 0;
            for (SoundButton p : MainActivity.buttonList) {
                p.index = i;
                p.saveSettings();
                i++;
            }

            // The moved pad still holds its old values, so the edits are written again under its
            // new index.
            buttonIndex = String.valueOf(orderIndex - 1);
            saveSettings();
        }

        // RESULT_OK is set before finish, so the starting activity receives it. The warnings toast
        // still appears after the activity has closed.
        setResult(RESULT_OK, new Intent());

        showWarnings();

        try{mediaPlayer.release();}catch(Exception e){}
        try{playbackTask.stopRequested = true;}catch(Exception e){}

        finish();

       } catch (Exception e) {}
    }

    /**
     * Clears achievedPosition both on the in-memory pad and under "achievedposition_" + index, so
     * the running pad and the stored value both restart from 0.
     */
    public void ButtonResetTime(View view) {

        AlertDialog.Builder adb = new AlertDialog.Builder(ButtonSettings.this)
                .setTitle("Do you want to reset achived time position for this TYPE5 button?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {

                        int currentIndex = Integer.parseInt(buttonIndex);
                        
                        MainActivity.buttonList.get(currentIndex).achievedPosition = 0;

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ButtonSettings.this.getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("achievedposition_" + buttonIndex, 0);
                        editor.commit();

                    } catch (Exception e) {}
                }})

                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}});
                adb.show();
    }

    public void ButtonSelect(View view) {

        // Stops any preview first; the picker result comes back under request code 2 through
        // internalFilePicker.
        resetPlayButton();

        try{

        internalFilePicker = new FilePicker(this, 2);

        internalFilePicker.pickFile();

        } catch (Exception e) {}
    }

    public void ButtonSelectAudio(View view) {

        try{requestAudioAccess();}catch(Exception e){}

    }

    public void ButtonSelectInternalFile(View view) {

        try {

            // Browser receives the pad index and the starting folder, and returns the chosen path
            // as "selectedfile" under request code 24.
            Intent intent = new Intent(this, Browser.class);

            intent.putExtra("key", String.valueOf(buttonIndex));

            intent.putExtra("folder", lastFolder);

            startActivityForResult(intent, 24);

        }catch(Exception e){}
    }

    public void ButtonSelectVideo(View view) {

        try{requestVideoAccess();}catch(Exception e){}

    }

    /**
     * Jumps forward ten minutes, clamped at getDurationMillis so the seek never passes the end; at
     * 55 min in a 60 min file it goes to 60 min.
     */
    public void FF10min2(View view) {

        try {

            int newPosition = mediaPlayer.getCurrentPosition() + (10 * 60 * 1000);

            if (newPosition <= getDurationMillis()) {mediaPlayer.seekTo(newPosition);} else {mediaPlayer.seekTo(getDurationMillis());}

        } catch (Exception e) {}

        try {if (!mediaPlayer.isPlaying()) {((SeekBar) findViewById(R.id.seek_bar1)).setProgress((int) (mediaPlayer.getCurrentPosition() / mediaLength));}} catch (Exception e) {}

    }

    /**
     * Ten-second version of the same forward jump, with the same clamp and seek bar update.
     */
    public void FF10s2(View view) {

        try {

            int newPosition = mediaPlayer.getCurrentPosition() + (10 * 1000);

            if (newPosition <= getDurationMillis()) {mediaPlayer.seekTo(newPosition);} else {mediaPlayer.seekTo(getDurationMillis());}

        } catch (Exception e) {}

        try {if (!mediaPlayer.isPlaying()) {((SeekBar) findViewById(R.id.seek_bar1)).setProgress((int) (mediaPlayer.getCurrentPosition() / mediaLength));}} catch (Exception e) {}

    }

    /**
     * One-minute version of the same forward jump.
     */
    public void FF1min2(View view) {

        try {

            int newPosition = mediaPlayer.getCurrentPosition() + (1 * 60 * 1000);

            if (newPosition <= getDurationMillis()) {mediaPlayer.seekTo(newPosition);} else {mediaPlayer.seekTo(getDurationMillis());}

        } catch (Exception e) {}

        try {if (!mediaPlayer.isPlaying()) {((SeekBar) findViewById(R.id.seek_bar1)).setProgress((int) (mediaPlayer.getCurrentPosition() / mediaLength));}} catch (Exception e) {}

    }

    /**
     * The button text serves as the play state: "PAUSE" means a preview is running, so a press
     * pauses it and stops the task. Otherwise a local file is checked for existence, warnings are
     * shown from the inputs, and startPlayback begins.
     */
    public void Play(View view) {

        try{

        Button startStopPlay = (Button) findViewById(R.id.button_play);

        if (startStopPlay.getText().equals("PAUSE"))  {

            startStopPlay.setText("PLAY");

            mediaPlayer.pause();

            playbackTask.stopRequested = true;

        } else {

            try {

                // Only local paths are checked; URLs and assets go straight to playback.
                if (isLocalFilePath()) {

                    if (!(new File(soundFilePath).exists())) {

                        Toast toast = Toast.makeText(this, resources.getString(R.string.FILENOTFOUND) + "\n" + soundFilePath, Toast.LENGTH_SHORT);
                        toast.show();

                        return;

                    }

                }

            } catch (Exception e) {}

            startStopPlay.setText("PAUSE");

            showWarningsFromInputs();

            startPlayback();

        }

        }catch(Exception e){}

    }

    /**
     * Copies the formatted current-time label into the end field, and parseTimestamp reads it
     * back; an empty label becomes 0.
     */
    public void SetCurrentEnd(View view) {

        ((EditText) findViewById(R.id.edittext_end)).setText(((TextView) findViewById(R.id.position_currenttext)).getText().toString());

    }

    public void SetCurrentStart(View view) {

        ((EditText) findViewById(R.id.edittext_start)).setText(((TextView) findViewById(R.id.position_currenttext)).getText().toString());

    }

    /**
     * Rewinds the seek bar, then prepares synchronously after stop so that Play can start the same
     * source again.
     */
    public void Stop(View view) {

        try {

            ((Button) findViewById(R.id.button_play)).setText("PLAY");

            ((SeekBar) findViewById(R.id.seek_bar1)).setProgress(0);

            mediaPlayer.stop();
            mediaPlayer.prepare();

            playbackTask.stopRequested = true;

        } catch (Exception e) {}

    }

    /**
     * A cancelled result returns before the path changes, and an unknown request code returns
     * before refreshSoundInfo, so only a successful pick replaces the source.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        try{

            super.onActivityResult(requestCode, resultCode, intent);

            if (requestCode == 2) {

                if (resultCode != RESULT_OK) {return;}

                internalFilePicker.handlePickResult(intent);

                soundFilePath = internalFilePicker.selectedPath;

            } else if (requestCode == audioRequestCode) {

                if (resultCode != RESULT_OK) {return;}

                audioPicker.handleMediaResult(intent);

                soundFilePath = audioPicker.selectedPath;

            } else if (requestCode == videoRequestCode) {

                if (resultCode != RESULT_OK) {return;}

                videoPicker.handleMediaResult(intent);

                soundFilePath = videoPicker.selectedPath;

            } else if (requestCode == 24) {

                if (resultCode != RESULT_OK) {return;}

                soundFilePath = intent.getStringExtra("selectedfile");

            } else {return;}

            refreshSoundInfo();
 
        }catch(Exception e){}
    }

    @Override
    public void onPause(){

        super.onPause();

        // Playback continues after the screen is left only when background playback is enabled.
        // Otherwise the player is released here and built again in onResume.
        if(! (MainActivity.playInBackground)){

           // Setting mediaPlayer to null is what onResume checks to know that it must prepare a
           // player again.
           try{mediaPlayer.release();mediaPlayer = null;}catch(Exception e){}
           try{playbackTask.stopRequested = true;}catch(Exception e){}
           try{((Button) findViewById(R.id.button_play)).setText("PLAY");}catch(Exception e){}

        }
    }

    @Override
    public void onResume(){

        super.onResume();

        // A player released in onPause is prepared again for the same path, unless a result
        // already built one for a new path.
        try{if((mediaPlayer == null) && (!soundFilePath.equals("")) && !isBracketedList() && !isTextFile()){preparePlayer(false);}}catch(Exception e){}
    }

    /**
     * Checkbox handlers write their flags directly. readFieldsFromUi does not read checkboxes, so
     * apart from ButtonClear these handlers are the only way the flags change after onCreate.
     */
    public void onCheckboxCrop(View view) {

        boolean checked = ((CheckBox) view).isChecked();

        useCrop = checked;

    }

    /**
     * Toggling fade in either direction also sets maxGain back to 1.
     */
    public void onCheckboxFade(View view) {

        boolean checked = ((CheckBox) view).isChecked();

        fadeEnabled = checked;

        maxGain=1.0f;

    }

    /**
     * Unchecking also resets panOffset to 0, so updateVolume no longer shifts the balance.
     */
    public void onCheckboxPingPong(View view) {

        boolean checked = ((CheckBox) view).isChecked();

        if (checked) {

            pingPong = true;

        } else {

            pingPong = false;
            panOffset = 0.0f;
        }

    }

    public void onCheckboxSoftStop(View view) {

        boolean checked = ((CheckBox) view).isChecked();

        softStop = checked;

    }

}
