/*
 * Runs the sampler's main screen: a grid of SoundButton views rebuilt from per-index
 * SharedPreferences keys (button_i, name_i, type_i, volume_i and more) by reloadButtons, shown
 * through a ButtonAdapter in a CustomGridView. Four global seekbars write static progress fields
 * and push volume, pitch, speed and balance into every button's player. Pickers feed
 * onActivityResult, which writes new button entries with saveSettings and then rebuilds the grid
 * either from prefs or from the in-memory list. onCreate reads settings and seeds default buttons
 * on first run, onResume rereads them and rebuilds the grid only when a layout value changed, and
 * onPause stops playback unless background play is on.
 */
package com.minevan.soundsampler;

import adapter.ButtonAdapter;
import androidx.media3.common.PlaybackParameters;
import androidx.documentfile.provider.DocumentFile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.BufferedReader;
import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Most fields are static, so they outlive any one instance and are reachable as MainActivity.name.
 * Ending the process through restartApp or the exit dialog sets them back to these initial values.
 * activeInstance is the only static link to the live activity.
 */
public class MainActivity extends AppCompatActivity
{

    /**
     * Localized Resources. It starts as getResources() in onCreate and applyLocale replaces it
     * with resources for the chosen language, so every label lookup goes through this field rather
     * than getResources().
     */
    Resources resources;
    private Context context;
    private Locale locale;
    /**
     * Set in onStart and cleared in onStop, so it is non-null only while this activity is started.
     */
    static MainActivity activeInstance;
    /**
     * Position i normally holds the button saved under the key suffix _i. reloadButtons clears and
     * refills it, and the folder imports either clear it or append to it before saving entries.
     */
    static ArrayList<SoundButton> buttonList = new ArrayList<>();
    /**
     * When true the grid background is red. Entering this mode from the menu stops every sound,
     * and the back key or the same menu item leaves it.
     */
    public static boolean fullScreenMode=false;

    static String appName="Sound Sampler Lite";

    /**
     * Refreshed in onResume from "numberbuttons" and set to maxButtonsLimit when the stored count
     * is zero, negative or above the limit. The add-files menu item opens its picker only while
     * this value is below maxButtonsLimit.
     */
    static int maxButtons=20;

    public static String savedPath="";

    protected static String projectTitle="";

    static boolean customButtonSize=false;
    /**
     * Size in dp, used as the column width when customButtonSize is set. reloadButtons multiplies
     * it by the display density to get pixels.
     */
    static int buttonSize=150;
    /**
     * Gap between grid cells in dp. It is used for both vertical and horizontal spacing and is
     * subtracted from each automatic column width.
     */
    static int distanceSize=10;
    static int sdkVersion=10;

    static boolean useScroll=false;
    /**
     * Width in dp reserved as right padding on the grid when useScroll is on. The prefs default
     * read in reloadButtons and onResume is 40, not this initial value.
     */
    static int scrollZoneSize=10;

    /**
     * Global volume bar position, 0..100. Buttons work from it when applyPanVolume runs.
     */
    static int volumeProgress=100;
    /**
     * Global pitch bar position: -12..12 semitones in semitone mode and -50..50 otherwise, with 0
     * meaning unchanged pitch in both modes.
     */
    static int pitchProgress=0;
    /**
     * Global speed bar position, where 50 means normal speed; see speedFromProgress.
     */
    static int speedProgress=50;
    /**
     * Global balance bar position, 0..100, where 50 maps to balance 0.
     */
    static int balanceProgress=50;

    String pathSeparator="/";
    boolean gridScrollable=false;

    static int buttonFontSize=14;

    /**
     * Request codes that onActivityResult matches to tell which picker produced a result. They
     * share no meaning with the permission request codes set in checkPermission.
     */
    int requestLoadProject=4;
    int requestReplaceFolder=10;
    int requestAddFolder=11;
    int requestRestoreSettings=44;

    String versionLabel="";
    String localeCode="";

    static boolean useAdditionalName=true;
    static boolean playInBackground=false;
    static boolean useDateTimeKeyboard =false;

    static boolean showVolumeControl=true;
    static boolean showPitchControl=true;
    static boolean showSpeedControl=true;
    static boolean showBalanceControl=true;

    /**
     * Extra pitch reached at the right end of the non-semitone bar: progress 50 adds maxPitch to
     * the ratio.
     */
    static int maxPitch=4;
    /**
     * Top playback speed, reached at speed bar progress 100. progressFromSpeed divides by maxSpeed
     * - 1, so it needs values above 1.
     */
    static int maxSpeed=4;

    static int defaultLayerCount=1;
    static boolean showHints=true;

    static boolean autoStart=false;

    static boolean semitonesPitch=false;
    static int draggedIndex=-1;
    static int dropIndex=-1;

    /**
     * "LIGHT" selects the light theme and a white grid background. Any other value is treated as
     * dark, with a #222222 background.
     */
    static String nightMode="LIGHT";
    /**
     * Uppercase hex SHA-1 of the first signing certificate, set in onCreate, or empty if reading
     * it fails.
     */
    static String appSignature="";
    static boolean debugLogging=false;

    protected static boolean keepScreenOn=false;
    static String importButtonType="2";

    static String defaultImportType="2";

    /**
     * When on, each stop stores a TYPE5 button's player position in achievedPosition and saves it.
     */
    static boolean saveAchievedPosition=false;
    static int maxLayers=8;
    static int playCount=0;

    static String lastErrorMessage="";

    /**
     * Each picker is kept in a field because onActivityResult reads the chosen path, name or
     * folder from the same instance that started the request.
     */
    FilePicker projectPicker=null;
    FilePicker replaceFolderPicker=null;
    FilePicker addFolderPicker=null;

    public static int versionCode=0;
    public static String versionName="";

    static boolean useNativeSound=false;

    int buttonWidth=100;

    static String cancelLabel="Cancel";
    static String okLabel="OK";

    static boolean longPressSettings=false;

    /**
     * Button whose label and colours refreshButtonsState rebuilds. -1 means none, and
     * refreshButtonsState always sets it back to -1.
     */
    static int selectedIndex=-1;

    /**
     * queueMode and singleLayerMode are derived from soundMode. "MULTILAYER" clears both,
     * "SINGLELAYER" sets only singleLayerMode, and any other value sets only queueMode.
     */
    static boolean queueMode=false;

    static int lastSelectedIndex=-1;
    RadioGroup soundModeGroup=null;
    /**
     * Index of the button treated as current, mainly in queue mode. -1 means none, and
     * buildPlayingSummary prints "-" in that case.
     */
    static int currentButtonIndex=-1;
    static String soundMode="MULTILAYER";
    static boolean singleLayerMode=false;
    AdManager adManager=null;

    /**
     * Hard cap on the number of buttons: 48, lowered to 20 in onCreate when ads are opted out.
     * Both reloadButtons and the add-files loop respect it.
     */
    int maxButtonsLimit=48;

    static boolean pendingRefresh=false;

    static int stopOffset=150;

    static int nativeSoundChannels=1;

    static String projectName="";

    /**
     * Reset to false in onCreate. startAudioService is called only while it is false.
     */
    static boolean serviceStarted=false;

    static boolean alwaysStartThread=true;
    static boolean showStartLeftTime=true;
    static boolean showFileLength=true;
    static boolean showMilliseconds=true;
    static int buttonInfoTextSize=12;


    static boolean showProjectName=false;
    static boolean showFastSwitchMode=true;

    static boolean switchedToQueue=false;

    /**
     * Clamped to 1..20 whenever it is read, so zero or out-of-range values become 1.
     */
    static int browserButtonId=1;

    static int buttonMaxLines=4;

    static boolean showBrowserSuggestions=true;
    static int browserVolume=50;
    static boolean buttonAllCaps=true;

    /**
     * Kept above zero: reloadButtons and onResume replace zero or negative values with 1, and
     * onResume rebuilds the grid when this value changes.
     */
    static double widthHeightRatio=1;
    static boolean stopRequested=false;
    static boolean pausedByUser=false;

    static boolean autoScroll=true;

    int requestRefresh=1;
    int permissionRequestCode=0;
    int requestAddFiles=124;

    static boolean showPlayingSummary=false;
    static boolean wasPlaying=false;
    static boolean enableTouch=true;
    static boolean stopAllOnTap=false;
    static boolean hasRunningSound=false;
    static boolean showDebugInfo=false;

    static int thresholdMs=120;
    static int refreshIntervalMs=10;
    static boolean showTips=true;

    static int lowFilterFrequency=200;
    static int highFilterFrequency=2500;

    static double highFilterQ=2.0;
    static double lowFilterQ=2.0;

    static boolean legacyMode=false;
    static boolean showCounters=true;

    static boolean useLinearGain=false;

    static boolean showWaveform=true;
    static boolean useGlobalPitch=true;

    static boolean useGlobalSpeed=true;

    static boolean autoCloseMenu=true;

    static boolean useLowFilterGain=true;

    static boolean useHighFilterGain=true;

    static boolean hideStatus=false;
    static boolean hasLayers=false;

    int requestPickButtons=224;

    static int lowFilterGain=0;

    static int highFilterGain=0;

    static boolean importing=false;

    static boolean resumeOnStart=false;

    static boolean loadingDialog=false;

    static boolean exporting=false;

    FilePicker buttonPicker=null;

    static int defaultButtons=20;

    static int defaultVolume=75;

    static boolean reusePlayer=false;

    public static String shareText="";

    static String downloadsPath="";

    static String externalPath="";

    static int targetSdk=26;

    static String sectionUserInterface="USER INTERFACE";
    static String userInterfaceSummary="";
    static String sectionControls="CONTROLS";
    static String controlsSummary="";
    static String buttonCountLabel="Number of buttons";
    static String useCustomSizeLabel="Use custom button size";
    static String customSizeLabel="Custom button size";
    static String ratioLabel="Width/Height ratio";
    static String distanceLabel="Distance size";
    static String fontSizeLabel="Button font size";
    static String showEffectsLabel="Show used effects in button name";
    static String useScrollLabel="Use scroll zone";
    static String useDatetimeLabel="Use datetime keyboard for time intervals";
    static String scrollZoneLabel="Scroll zone size";
    static String showVolumeLabel="Show volume control";
    static String showPitchLabel="Show pitch control";
    static String showSpeedLabel="Show speed control";
    static String showBalanceLabel="Show balance control";
    static String pitchSemitonesLabel="Pitch in semitones";
    static String maxPitchLabel="Maximum pitch";
    static String maxSpeedLabel="Maximum speed";
    static String autoResumeLabel="Auto resume";
    static String backgroundPlayTitle="Play sounds in background";
    static String themeLabel="App theme";
    static String themeLabelDetail="App theme LIGHT/DARK";
    static String[] themeEntries=new String[0];
    static String[] themeValues=new String[0];
    static String showTrafficLabel="Show traffic on map";
    static String showBuildingsLabel="Show buildings on map";
    static String useCustomSizeSummary="Use custom button size";
    static String showEffectsSummary="Show used effects in button name";
    static String useScrollSummary="Use scroll zone - useful when there are lot of buttons and you have to scroll";
    static String useDatetimeSummary="Use datetime keyboard for time intervals - makes input time intervals easier.";
    static String customSizeSummary="Custom button size";
    static String ratioSummary="Width/Height button ratio";
    static String distanceSummary="Distance between buttons size - set it higher when you have many buttons and have to scroll without touching buttons.";
    static String fontSizeSummary="Button font size";
    static String scrollZoneSummary="Scroll zone size";
    static String showVolumeSummary="Show volume control. Requires app restart.";
    static String showPitchSummary="Show pitch control. Requires app restart.";
    static String showSpeedSummary="Show speed control. Requires app restart.";
    static String showBalanceSummary="Show balance control. Requires app restart.";
    static String pitchSemitonesSummary="Pitch in semitones";
    static String maxPitchSummary="Maximum pitch value. Not valid for pitch in semitones.";
    static String maxSpeedSummary="Maximum speed value";
    static String autoResumeSummary="Auto resume from background";
    static String backgroundPlaySummary="Keep playing while the app is in background";
    static String videoNotFoundText="Video file not found.";
    static String imageNotFoundText="Image file not found.";
    static String gifNotFoundText="Gif file not found.";
    static String youtubeNotSupportedText="Playing youtube videos on second screen is not supported.";
    static String missingFileText="Missing file!";
    static String editModeHint="Enter EDIT MODE and set video for this button.";
    static String playLabel="PLAY";
    static String playLabelAlt="PLAY";
    static String stopLabel="STOP";
    static String pauseLabel="PAUSE";
    static String positiveLabel="OK";
    static String yesLabel="Yes";
    static String noLabel="No";
    static String cancelText="Cancel";
    static String selectLabel="Select";
    static String forButtonLabel="for button";
    static String cannotOpenFolder="Can not open folder";
    static String importFolderTitle="IMPORT FOLDER";
    static String defaultTypeLabel="Default button type";
    static String defaultTypeSummary="Default button type when importing folder of files.";


// Converts seekbar progress to pitch value shown in the label
static float pitchFromProgress(int progress) {
    // Semitone mode shows the offset 1.05946^p - 1, so p = 12 gives about 1.0 and p = 0 gives 0.
    // Otherwise the offset is linear: with maxPitch 4, p = 50 gives 4.0 and p = -25 gives -2.0.
    // The pitch label in onCreate uses this offset, while players get progressToPitchRatio, which
    // adds 1.
    if (semitonesPitch) {
        return (float) Math.pow(1.05946, progress) - 1.0f;
    } else {
        return (float) progress * maxPitch / 50.0f;
    }
}

// Converts pitch value to seekbar progress depending on semitone mode
static int progressFromPitch(double pitch) {
    // Reverses only the linear mode: pitch 2.0 with maxPitch 4 gives 25. In semitone mode the
    // value is taken unchanged as a semitone count. The cast truncates toward zero, so 1.9 becomes
    // 1 and -1.9 becomes -1.
    if (!semitonesPitch) pitch = pitch * 50.0 / maxPitch;
    return (int) pitch;
}

// Converts seekbar progress to playback speed
static float speedFromProgress(int progress) {
    // Two linear pieces meet at 50. Progress 0..50 maps to speed 0..1, so 25 gives 0.5 and 0 gives
    // 0. Progress 50..100 maps to 1..maxSpeed: with maxSpeed 4, progress 75 gives 1 + 25 * 3 / 50
    // = 2.5 and 100 gives 4.
    if (progress <= 50) {
        return progress / 50.0f;
    } else {
        return 1f + (float) (progress - 50) * (maxSpeed - 1) / 50.0f;
    }
}

// Converts playback speed to seekbar progress
static int progressFromSpeed(double speed) {
    // Inverse of speedFromProgress: speed 0.5 gives 25, and with maxSpeed 4 speed 2.5 gives (1.5 +
    // 3) * 50 / 3 = 75. The result is truncated, so a float speed such as 0.58 comes back as 28
    // rather than 29.
    if (speed <= 1) speed = speed * 50.0;
    else speed = (speed - 1.0 + maxSpeed - 1.0) * 50.0 / (maxSpeed - 1);
    return (int) speed;
}

// Converts integer to float divided by 10 (e.g. 15 -> 1.5)
static float toTenths(int value) {
    return (float) value / 10.0f;
}

// Returns true for dark colors (and a few fixed exceptions)
static boolean isDarkColor(int fullColor) {
    // The fixed exceptions compare the int's uppercase hex text, so they apply only when the value
    // formats to exactly those six digits. Five of them return not dark and one returns dark
    // before the brightness rule runs.
    if (String.format("%06X", fullColor).equals("FF0000")) return false;
    if (String.format("%06X", fullColor).equals("BB00FC")) return false;
    if (String.format("%06X", fullColor).equals("F900BD")) return false;
    if (String.format("%06X", fullColor).equals("F9007F")) return false;
    if (String.format("%06X", fullColor).equals("F90041")) return false;
    if (String.format("%06X", fullColor).equals("BF7E3F")) return true;
    // Darkness is 1 minus the weighted brightness of the red, green and blue bytes, with weights
    // 0.299, 0.587 and 0.114. Grey 0x404040 gives 1 - 64/255 = 0.75, which is dark, while 0x808080
    // gives about 0.50, which is not. The masks ignore the alpha bits.
    double darkness = 1 - (((fullColor >> 16 & 0xFF) * 0.299 + (fullColor >> 8 & 0xFF) * 0.587 + (fullColor & 0xFF) * 0.114) / 255.0);
    return (darkness >= 0.6);
}

// Convert bytes to hex string
public static String toHex(byte[] bytes) {
    // Each byte becomes two table characters, high nibble first, so the output is twice the input
    // length and an empty array gives an empty string.
    char[] table = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
    char[] resultChars = new char[2 * bytes.length];
    for (int i = 0; i < bytes.length; ++i) {
        byte cur = bytes[i];
        // Masking with 0xff before the unsigned shift stops negative bytes from sign-extending, so
        // byte -1 becomes 0xFF and yields "FF".
        resultChars[2 * i] = table[(cur & 0xff) >>> 4];
        resultChars[2 * i + 1] = table[cur & 0xf];
    }
    return new String(resultChars);
}

// Applies window insets for edge-to-edge display on Android 15+
private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
    // onCreate registers this only on API 35 and later. It pads the content view by the system bar
    // insets so the grid is not drawn under the status or navigation bars.
    try {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
    } catch (Exception e) {}
    // Returning CONSUMED stops child views from applying the same insets again. This happens even
    // when reading the insets failed and no padding was set.
    return WindowInsetsCompat.CONSUMED;
}

// Computes SHA1 hash of byte array and returns as hex string
public static String sha1Hex(byte[] toHash) {
    // Returns 40 uppercase hex characters for SHA-1's 20-byte digest, or an empty string if the
    // algorithm cannot be obtained or hashing throws.
    String hash = "";
    try
    {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        digest.update(toHash);
        hash = toHex(digest.digest());
    }
    catch(Exception e) {}
    return hash;
}

    //--------------------------------------------------------------------------------
    private void createDefaultButtons()
    {
        // Seeds prefs entries for indexes 0..19: sixteen bundled asset sounds followed by four
        // entries holding brace lists of numbers. Only the button_, name_ and type_ keys are
        // written, so other per-index keys such as volume_i keep any stored value.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int type=0;
        getAssets();

        try
        {
            // externalPath must already be set here. On first run onCreate calls createAppFolder
            // first, and that call assigns it.
            File baseFile=new File(externalPath, "SoundSampler");
            if (!baseFile.exists()) {baseFile.mkdirs();}
        }
        catch(Exception e) {}

        String[] assetsFiles={"Drums Kick.wav","Drums Snare.wav","Drums Hi Hats.wav","Drums Crash.wav","Guitar Acoustic.mp3",
                "Guitar Electric.mp3","Guitar Muted.mp3","Guitar Power Chord.mp3","Piano.mp3","Violins.mp3","Trumpet.mp3","Bass.mp3","Song 1.mp3","Song 2.mp3","Song 3.mp3","Song 4.mp3"};
        for (int i=0;i<(assetsFiles.length);i++)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("button_" + String.valueOf(i), "file:///android_asset/" + assetsFiles[i]);
            try
            {
                // Only the base name is kept, so "Drums Kick.wav" is stored with the name "Drums
                // Kick". The folder part of the path only feeds fileBaseName.
                editor.putString("name_" + String.valueOf(i), fileBaseName(externalPath + "/SoundSampler/" + assetsFiles[i]));
            }
            catch(Exception e) {}

            // Types are assigned in blocks by position: 0-3 TYPE1, 4-7 TYPE3, 8-11 TYPE4, 12-13
            // TYPE2 and 14-15 TYPE5. For example, index 13 gets TYPE2 and index 14 gets TYPE5.
            if (i<4) {type=1;}
            else
            {
                if (i<8) {type=3;}
                else
                {
                    if (i<12) {type=4;}
                    else
                    {
                        if (i<14) {type=2;}
                        else {type=5;}
                    }
                }
            }

            editor.putString("type_" + String.valueOf(i), "TYPE" + String.valueOf(type));
            // Committing each entry separately keeps earlier entries saved if a later iteration
            // throws.
            editor.commit();
        }

        try
        {
            SharedPreferences.Editor editor = prefs.edit();
            // Indexes 16 to 19 store a brace-enclosed list of numbers in place of a file path, are
            // named after that list and are all TYPE2. All four are written in one commit.
            editor.putString("button_" + String.valueOf(16), "{1,4,9}");
            editor.putString("name_" + String.valueOf(16), "COMMAND 1,4,9");
            editor.putString("type_" + String.valueOf(16), "TYPE2");

            editor.putString("button_" + String.valueOf(17), "{1,4,9,10}");
            editor.putString("name_" + String.valueOf(17), "COMMAND 1,4,9,10");
            editor.putString("type_" + String.valueOf(17), "TYPE2");

            editor.putString("button_" + String.valueOf(18), "{1,4,9,10,11}");
            editor.putString("name_" + String.valueOf(18), "COMMAND 1,4,9,10,11");
            editor.putString("type_" + String.valueOf(18), "TYPE2");

            editor.putString("button_" + String.valueOf(19), "{1,4,9,10,11,12}");
            editor.putString("name_" + String.valueOf(19), "COMMAND 1,4,9,10,11,12");
            editor.putString("type_" + String.valueOf(19), "TYPE2");
            editor.commit();
        }
        catch(Exception e) {}

    }

    //--------------------------------------------------------------------------------
    private void createAppFolder()
    {
        try
        {
            // API 29 and below use the shared external storage root. Later versions use the
            // app-specific external files directory.
            if (Build.VERSION.SDK_INT <= 29)
            {
                externalPath=Environment.getExternalStorageDirectory().toString();
            }
            else
            {
                externalPath=getExternalFilesDir("").toString();
            }

            File baseFile=new File(externalPath, "SoundSampler");
            // mkdirs runs only when the folder is missing. Any failure, including a null files
            // directory, is swallowed and leaves externalPath at its last value.
            if (!baseFile.exists()) {baseFile.mkdirs();}
        }
        catch(Exception e) {}
    }

    /**
     * Builds the "current [queued]" text for the playing summary, using 1-based button numbers.
     * With currentButtonIndex 2 whose queuedButtons hold 4 and 6, and button 6 flagged parallel,
     * the result is "3 [5,7P]".
     */
    static String buildPlayingSummary()
    {
	// "-" is returned when no button is current (index below 0) or when any lookup throws, such as
	// a queued index outside buttonList.
	String status = "-";
        try
        {
	    int currentIndex = currentButtonIndex;
            int displayNumber = currentIndex + 1;
            String playingNumbers = String.valueOf(displayNumber);
	    
            if (currentIndex >= 0)
                {
                String otherList = "";
		
                for (int s = 0; s < buttonList.get(currentIndex).queuedButtons.size(); s++) {
                    String mark = buttonList.get(buttonList.get(currentIndex).queuedButtons.get(s).intValue()).parallel ? "P" : "";
		    
                    otherList += String.valueOf(buttonList.get(currentIndex).queuedButtons.get(s).intValue() + 1) + mark + ",";
                }
		
                // Drops the trailing comma. With no queued buttons the text becomes "3 []".
                String formatted = otherList.length() > 0 ? otherList.substring(0, otherList.length() - 1) : otherList;
		
                status = playingNumbers + " [" + formatted + "]";
            }
        }
        catch (Exception e) {}
        return status;
    }

    // Converts balance seekbar progress (0..100) to balance (-90..90)
    static int progressToBalance(int progress)
    {
        // Maps 0..100 linearly onto -90..90: 0 gives -90, 25 gives -45, 50 gives 0 and 100 gives
        // 90. The cast truncates toward zero.
        return (int) (progress * 180.0 / 100.0 - 90.0);
    }

    // Converts balance (-90..90) to balance seekbar progress (0..100)
    static int balanceToProgress(int balance)
    {
        // Inverse mapping: -45 gives 25 and 0 gives 50. Balance 1 gives 50.55, which truncates to
        // 50, so small balances map back to the centre.
        return (int) ((balance + 90) * 100.0 / 180.0);
    }

    //--------------------------------------------------------------------------------
    static String fileBaseName(String fullFileName)
    {
        // Returns an empty string when the substring bounds are invalid. For example, in "/a.b/c"
        // the last dot comes before the last slash, so substring(3, 2) throws.
        String fileName="";
        try
        {
            int dotPos=0;
            int slashPos = 0;
            // The name is the text between the last slash and the last dot. "/x/Drums Kick.wav"
            // gives "Drums Kick".
            // With no slash the name starts at the first character.
            slashPos = fullFileName.lastIndexOf("/");
            if (slashPos==-1) {slashPos=0;} else {slashPos++;}

            dotPos = fullFileName.lastIndexOf(".");
            // With no dot the name runs to the end, so "/sounds/kick" gives "kick". A name that
            // starts with its only dot, such as "/x/.wav", gives "".
            if (dotPos==-1) {dotPos=fullFileName.length();}

            fileName = fullFileName.substring(slashPos, dotPos);
        }
        catch (Exception e) {}
        return fileName;
    }

    // Converts pitch seekbar progress to pitch ratio
static float progressToPitchRatio(int progress) {
    // In the pitch listener this ratio multiplies each button's own pitch.
    float ratio;
    // In semitone mode each step multiplies by about 2^(1/12), a semitone: progress 0 gives 1.0,
    // 12 gives about 2.0 and -12 about 0.5.
    if (semitonesPitch) {
        ratio = (float) Math.pow(1.05946, progress);
    } else {
        // The non-semitone positive side is linear: with maxPitch 4, progress 25 gives 1 + 2 = 3.0
        // and progress 50 gives 5.0.
        ratio = (float) progress * maxPitch / 50.0f;
        // Negative progress is compressed so the ratio never reaches zero. With maxPitch 4,
        // progress -50 gives -4 * 0.8 / 4 = -0.8, so the ratio is 0.2, and progress -25 gives 0.6.
        // The bottom of the range is always 1 / (maxPitch + 1).
        if (progress < 0) ratio = ratio * (1.0f - 1.0f / (maxPitch + 1.0f)) / maxPitch;
        ratio = ratio + 1.0f;
    }
    return ratio;
}

// Opens the file picker for adding buttons
public void startFilePickerRequest(int id) {
    // Only requestPickButtons opens a picker, and any other id is ignored. The picker is kept in
    // buttonPicker because the requestPickButtons branch of onActivityResult reads the selected
    // files from it.
    try {
        {
            if (id == requestPickButtons) {
                buttonPicker = new FilePicker(this, id);
                buttonPicker.open(true);
            }
        }
    } catch (Exception e) {}
}

    //--------------------------------------------------------------------------------
    // Checks if any button is playing
boolean hasActivePlayback() {
    // Returns at the first playing button. An exception during the scan makes it return false.
    try {
        for (int h = 0; h < buttonList.size(); h++) {
            if (buttonList.get(h).isPlaying()) return true;
        }
    } catch (Exception e) {}
    return false;
}

    //--------------------------------------------------------------------------------
    void askLoadInitialConfig()
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to load initial configuration")
                .setCancelable(false)
                .setPositiveButton(resources.getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        try
                        {
                            // Clearing the list, forcing "numberbuttons" to 20 and seeding prefs
                            // all happen before reloadButtons, which rebuilds the grid from those
                            // prefs so exactly the 20 seeded entries show.
                            buttonList.clear();

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("numberbuttons","20"); editor.commit();
                            createDefaultButtons();
                            reloadButtons();
                        }
                        catch (Exception e) {}
                    }
                })
                .setNegativeButton(resources.getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alert = builder.create();

        alert.show();
    }

    void askClearProject()
    {
        // After confirmation it resets each button in the current list, clears the stored project
        // name and rebuilds the grid from prefs.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(resources.getString(R.string.look_new_project_filename_label))
                .setCancelable(false)
                .setPositiveButton(resources.getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        //Reset buttons
                        for (SoundButton btn : buttonList)
                        {
                            // resetSettings runs on the SoundButton objects in memory.
                            // reloadButtons then replaces those objects with new ones read from
                            // prefs.
                            btn.resetSettings();
                        }

                        projectName="";

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("projectname",projectName);
                        editor.commit();

                        reloadButtons();
                    }
                })
                .setNegativeButton(resources.getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alert = builder.create();

        alert.show();
    }

    //--------------------------------------------------------------------------------
    void reloadButtons()
    {
        // Stopping first releases every current player before the list that references them is
        // cleared.
        try
        {
            stopAllButtons();
        }
        catch(Exception e) {}

        try
        {
            buttonList.clear();
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            // Layout values are reread from prefs on every call, so the grid always follows the
            // stored settings.
            customButtonSize = prefs.getBoolean("usecustombuttonsize", false);

            useAdditionalName = prefs.getBoolean("useadditionalname", true);
            useScroll = prefs.getBoolean("usescroll", false);

            try
            {
                // A non-numeric value throws here, resets buttonSize to 150 and leaves the fields
                // after it at their previous values. The nested try keeps a bad ratio from doing
                // the same to the sizes.
                buttonSize = Integer.valueOf(prefs.getString("buttonsize", "150"));
                distanceSize = Integer.valueOf(prefs.getString("distancesize", "10"));

                buttonFontSize = Integer.valueOf(prefs.getString("buttonfontsize", "14"));
                scrollZoneSize = Integer.valueOf(prefs.getString("scrollzonesize", "40"));

                try
                {
                    widthHeightRatio=Double.valueOf(prefs.getString("width2heightratio", "1"));
                    // A zero or negative ratio falls back to 1.
                    if (widthHeightRatio<=0) {widthHeightRatio=1;}
                }
                catch(Exception e) {}
            }
            catch(Exception e) {buttonSize = 150;}

            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            float density = getResources().getDisplayMetrics().density;

            // Converts the screen width to dp, so all layout maths below is density independent.
            // For example, 1080 px at density 2.625 is 411 dp.
            int width = (int)(displaymetrics.widthPixels/density);
            // Automatic layout uses four columns. A width of 411 dp with no scroll zone gives (411
            // - 10) / 4 = 100 dp per slot, and buttonWidth then becomes 100 - distanceSize, which
            // is 90 dp with the default distance.
            int spaceSize=(width-10-(useScroll?scrollZoneSize:0))/4;

            if (useScroll)
            {
                ((CustomGridView) findViewById(R.id.buttonsgridview)).setPadding(0, 0, (int) (scrollZoneSize * density + 0.5f), 0);
            }
            else
            {
                ((CustomGridView) findViewById(R.id.buttonsgridview)).setPadding(0, 0, 0, 0);
            }

            buttonWidth=spaceSize-distanceSize;
            // A custom size replaces the computed width outright. Each SoundButton receives
            // buttonWidth when it is created.
            if (customButtonSize) {buttonWidth=buttonSize;}

            int spanCount=4;
            if (customButtonSize) {spanCount=(width-(useScroll?scrollZoneSize:0))/(buttonSize+distanceSize);}

            int buttonCount=20;
            try
            {
                int parsedButtons=Integer.parseInt(prefs.getString("numberbuttons","20"));
                // A count of zero, below zero or unparsable falls back to 20; a larger one is
                // clamped to maxButtonsLimit.
                if (parsedButtons>0) {buttonCount=Math.min(parsedButtons,maxButtonsLimit);}
            }
            catch(Exception e) {}

            // The title view is updated on every reload, whether or not it is visible.
            projectName= prefs.getString("projectname","");
            TextView lbl = findViewById(R.id.project_title);
            lbl.setText(projectName);

            // Index i reads the keys suffixed _i. Missing keys give an empty path, type TYPE2 and
            // the other defaults below.
            for (int i = 0; i < buttonCount; i++)
            {
                try
                {
                    String filePath = prefs.getString("button_" + String.valueOf(i), "");
                    String type = prefs.getString("type_" + String.valueOf(i),"TYPE2");

                    SoundButton newButton = new SoundButton(this, buttonWidth,type);

                    newButton.soundPath = filePath;
                    try
                    {
                        // The duration is read from the sound path. When showFileLength is off, 0
                        // is passed as the length instead.
                        long fileLength=newButton.readDuration(this,newButton.soundPath);
                        newButton.updateDisplay(0, -1, -1, showFileLength ? (int) fileLength : 0L);
                    }
                    catch(Exception e) {}

                    String newName = fileBaseName(newButton.soundPath);

                    newButton.name = prefs.getString("name_" + String.valueOf(i), "");
                    // A blank stored name is replaced by the path's base name and written back, so
                    // the next load finds it. An empty path gives an empty name.
                    if (newButton.name.trim().equals(""))
                    {
                        newButton.name = newName;
                        try
                        {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("name_" + String.valueOf(i), newName);
                            editor.commit();
                        }
                        catch(Exception e) {}
                    }

                    // label is the text shown on the button. It starts as the trimmed name and may
                    // gain an effects line below.
                    newButton.label=newButton.name.trim();
                    newButton.setText(newButton.label);
                    // index and view id both equal i, which ties the view to its prefs keys.
                    newButton.index = i;
                    newButton.setId(i);

                    // Each field is read in its own try. A key stored under a different type makes
                    // the getter throw, and only that field falls back to its default. Doubles
                    // such as positions and lengths are stored as strings and parsed.
                    try {newButton.volume=prefs.getInt("volume_" + String.valueOf(i), 100);} catch(Exception e) {newButton.volume=100;}
                    try {newButton.pitch=prefs.getFloat("pitch_" + String.valueOf(i), 1f);} catch(Exception e) {newButton.pitch=1f;}
                    try {newButton.speed=prefs.getFloat("speed_" + String.valueOf(i), 1f);} catch(Exception e) {newButton.speed=1f;}

                    try {newButton.mediaLength=Double.parseDouble(prefs.getString("medialength_" + String.valueOf(i), "0"));} catch(Exception e) {newButton.mediaLength=0D;}
                    try {newButton.startPosition=Double.parseDouble(prefs.getString("startposition_" + String.valueOf(i), "0"));} catch(Exception e) {newButton.startPosition=0D;}
                    try {newButton.endPosition=Double.parseDouble(prefs.getString("endposition_" + String.valueOf(i), "0"));} catch(Exception e) {newButton.endPosition=0D;}
                    try {newButton.balance=prefs.getInt("balance_" + String.valueOf(i), 0);} catch(Exception e) {newButton.balance=0;}

                    try {newButton.useCrop=prefs.getBoolean("usecrop_" + String.valueOf(i), false);} catch(Exception e) {newButton.useCrop=false;}

                    try {newButton.fade=prefs.getBoolean("fade_" + String.valueOf(i), false);} catch(Exception e) {newButton.fade=false;}
                    try {newButton.fadeInLength=Double.parseDouble(prefs.getString("fadeinlength_" + String.valueOf(i), "0"));} catch(Exception e) {newButton.fadeInLength=0D;}
                    try {newButton.fadeOutLength=Double.parseDouble(prefs.getString("fadeoutlength_" + String.valueOf(i), "0"));} catch(Exception e) {newButton.fadeOutLength=0D;}

                    try {newButton.pingPong=prefs.getBoolean("pingpong_" + String.valueOf(i), false);} catch(Exception e) {newButton.pingPong=false;}
                    try {newButton.pingPongPeriod=Double.parseDouble(prefs.getString("pingpongperiod_" + String.valueOf(i), "0"));} catch(Exception e) {newButton.pingPongPeriod=0D;}

                    try {newButton.softStop=prefs.getBoolean("softstop_" + String.valueOf(i), false);} catch(Exception e) {newButton.softStop=false;}
                    try {newButton.softStopLength=Double.parseDouble(prefs.getString("softstoplength_" + String.valueOf(i), "0"));} catch(Exception e) {newButton.softStopLength=0D;}

                    try {
                        newButton.achievedPosition=prefs.getInt("achievedposition_" + String.valueOf(i), 0);
                        if (saveAchievedPosition && newButton.type.equals("TYPE5"))
                        {
                            if (newButton.achievedPosition>0) {newButton.achievedPosition=newButton.achievedPosition;}
                        }
                    } catch(Exception e) {newButton.achievedPosition=0;}

                    try {
                        newButton.customColor=prefs.getString("customcolor_" + String.valueOf(i), "");
                        // Colour strings must be empty or exactly six characters long; any other
                        // length is cleared to empty.
                        if ((newButton.customColor.length()!=0) && (newButton.customColor.length() != 6)) {newButton.customColor="";}
                    } catch(Exception e) {newButton.customColor="";}

                    try {
                        newButton.customColorActive=prefs.getString("customcoloractive_" + String.valueOf(i), "");
                        if ((newButton.customColorActive.length()!=0) && (newButton.customColorActive.length() != 6)) {newButton.customColorActive="";}
                    } catch(Exception e) {newButton.customColorActive="";}

                    if (!newButton.customColor.equals("") && newButton.customColorActive.equals("")) {newButton.customColorActive=newButton.customColor;} //normal color is set - active is empty

                    if (!newButton.customColor.equals("")){newButton.applyCustomColors(); newButton.applyCustomColors();}

                    try
                    {
                        if (useAdditionalName)
                        {
                            // The tags go on a second line: a button named "Kick" with crop on and
                            // pitch 1.5 shows "Kick\n[C][P]". Balance adds no tag here, unlike in
                            // refreshButtonsState.
                            if (newButton.useCrop || newButton.fade || newButton.pingPong || newButton.softStop || newButton.pitch!=1f || newButton.speed!=1f)
                            {
                                String addText="\n";

                                if (newButton.useCrop) {addText=addText+"[C]";}
                                if (newButton.fade) {addText=addText+"[F]";}
                                if (newButton.pingPong) {addText=addText+"[PP]";}
                                if (newButton.softStop) {addText=addText+"[SF]";}

                                if (newButton.pitch!=1f) {addText=addText+"[P]";}
                                if (newButton.speed!=1f) {addText=addText+"[S]";}

                                newButton.label=newButton.name.trim()+addText;
                                newButton.setText(newButton.label);
                            }
                        }
                    }
                    catch (Exception e) {}

                    // Gives the button a reference to this activity before its markers load and
                    // before it joins the grid.
                    newButton.setMainActivity(this);

                    try
                    {
                        // A script button loads its "time:command" lines on reload.
                        if(newButton.isTextList())
                        {
                            newButton.loadMarkers();
                        }
                    }
                    catch(Exception e) {}

                    // If anything above throws outside its own try, this index is skipped, and
                    // later buttons sit one position lower in buttonList than their index.
                    buttonList.add(newButton);

                    // A TYPE5 button with a saved position above zero is coloured as selected, the
                    // same way StopButton and stopAndResetButtons mark it.
                    if (newButton.type.equals("TYPE5"))
                    {
                        if (newButton.achievedPosition>0)
                        {
                            newButton.applySelectedColors();
                        }
                    }
                }
                catch(Exception e) {}
            }

            try {
                CustomGridView buttonsGridView = (CustomGridView) findViewById(R.id.buttonsgridview);

                // Spacing is converted from dp to pixels with +0.5 rounding.
                buttonsGridView.setVerticalSpacing((int) (distanceSize * density + 0.5f));
                buttonsGridView.setHorizontalSpacing((int) (distanceSize * density + 0.5f));

                // The column width gets one extra pixel on top of the truncated px value.
                if (customButtonSize) {buttonsGridView.setColumnWidth((int)(buttonSize * density)+1);}
                else
                {
                    buttonsGridView.setColumnWidth((int)(buttonWidth * density)+1);
                }
                // Every reload wraps the shared list in a new adapter, so the grid always shows
                // the list just built.
                final ButtonAdapter itemsAdapter = new ButtonAdapter(buttonList);
                buttonsGridView.setAdapter(itemsAdapter);

                if (fullScreenMode) {buttonsGridView.setBackgroundColor(Color.RED);}
                else
                {
                    try
                    {
                        // The light theme uses a white grid, and any other nightMode uses #222222.
                        buttonsGridView.setBackgroundColor(nightMode.equals("LIGHT")?Color.WHITE:Color.parseColor("#222222")); //LIGHT,DARK
                    }
                    catch(Exception e) {}
                }

                itemsAdapter.notifyDataSetChanged();
            } catch(Exception e) {}
        }
        catch(Exception e) {}
    }

    /**
     * Runs reloadButtons through runOnUiThread, so it can be called from a background thread while
     * the view work happens on the UI thread.
     */
    public void reloadButtonsOnUi() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadButtons();
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Rebuilds the grid from buttonList as it stands, without rereading prefs; onActivityResult
     * uses it after adding files so the appended buttons appear. It also refreshes the label and
     * colours of the button at selectedIndex.
     */
    void refreshButtonsState()
    {
        try
        {
            // All players stop first, including the selected button's.
            stopAllButtons();
        }
        catch(Exception e) {}

        try
        {
            if (selectedIndex>=0)
            {
                SoundButton selectedButton=buttonList.get(selectedIndex);
                selectedButton.label=selectedButton.name.trim();
                selectedButton.setText(selectedButton.label);

                try
                {
                    String addText="";

                    if (selectedButton.useCrop) {addText=addText+"[C]";}
                    if (selectedButton.fade) {addText=addText+"[F]";}
                    if (selectedButton.pingPong) {addText=addText+"[PP]";}
                    if (selectedButton.softStop) {addText=addText+"[SF]";}

                    if (selectedButton.pitch!=1f) {addText=addText+"[P]";}
                    if (selectedButton.speed!=1f) {addText=addText+"[S]";}

                    // Unlike reloadButtons, a nonzero balance adds a [B] tag here.
                    if (selectedButton.balance!=0) {addText=addText+"[B]";}

                    // Tags are added only when useAdditionalName is on and at least one tag
                    // applies. Otherwise the label stays the bare trimmed name.
                    if (useAdditionalName && !addText.equals(""))
                    {
                        selectedButton.label=selectedButton.name.trim()+"\n"+addText;
                        selectedButton.setText(selectedButton.label);
                    }
                }
                catch (Exception e) {}

                try
                {
                    selectedButton.applyCustomColors();

                    // The script starts again only if scriptRunning is still set after the stop
                    // above.
                    if(selectedButton.scriptRunning)
                    {
                        selectedButton.startScript();
                    }
                }
                catch(Exception e) {}
            }
        }
        catch(Exception e) {}

        try
        {
            // The selection is cleared before the adapter is rebuilt, so the next refresh relabels
            // no button unless selectedIndex is set again.
            selectedIndex=-1;

            CustomGridView buttonsGridView = (CustomGridView) findViewById(R.id.buttonsgridview);
            final ButtonAdapter itemsAdapter = new ButtonAdapter(buttonList);
            buttonsGridView.setAdapter(itemsAdapter);

            if (fullScreenMode) {buttonsGridView.setBackgroundColor(Color.RED);}
            else
            {
                buttonsGridView.setBackgroundColor(nightMode.equals("LIGHT")?Color.WHITE:Color.parseColor("#222222")); //LIGHT,DARK
            }

            itemsAdapter.notifyDataSetChanged();}
        catch(Exception e) {}
    }

    /**
     * Starts a fresh task for this activity, finishes the current one and ends the process. Every
     * static field therefore starts again from its initial value, and onCreate rereads prefs.
     */
    void restartApp()
    {
        try
        {
            Intent i = new Intent(MainActivity.this, MainActivity.class);
            // CLEAR_TASK together with NEW_TASK drops the existing task stack, so the new instance
            // starts as its root.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            System.exit(0);
        }
        catch(Exception e) {}
    }

    /**
     * Scans all buttons without breaking, so the last playing TYPE2, TYPE4 or TYPE5 button in list
     * order becomes current. If none is playing, currentButtonIndex keeps its value.
     */
    void findLastCommandButton()
    {
        try
        {
            for (SoundButton btn : buttonList)
            {
                if (btn.isPlaying())
                {
                    if (btn.type.equals("TYPE2") || btn.type.equals("TYPE4") || btn.type.equals("TYPE5"))
                    {currentButtonIndex =btn.index;}
                }
            }
        }
        catch(Exception e) {}
    }

    /**
     * Sets the stop button background to ic_clear while any button is flagged parallel, and to
     * ic_stop otherwise.
     */
    void updateStopButtonIcon()
    {
        try
        {
            boolean hasLayer=false;
            for (SoundButton btn : buttonList)
            {
                if (btn.parallel) {hasLayer=true;break;}
            }

            Button stopButton=(Button)findViewById(R.id.stopbtn);

            if (!hasLayer) {stopButton.setBackground(getResources().getDrawable(R.drawable.ic_stop));}
            else
            {
                stopButton.setBackground(getResources().getDrawable(R.drawable.ic_clear));
            }
        }
        catch(Exception e) {}
    }

    public void showLanguageDialog() {

        // Preselects the saved language. The loop sets -1 after each mismatch and breaks on a
        // match, so "fr" ends at 3 and an unknown code ends at -1, which leaves no item checked.
        int checkedItem = 0;

        // Same order and count as the display names below, so the tapped position indexes this
        // array.
        final String[] languageCodes={"en","de","es","fr","in","jv","pt","vi","ru","zh","zh-rTW","ar","ur","hi","bn","pa","ja","mr","ko"};

        for (int s=0;s<(languageCodes.length);s++)
        {
            if (languageCodes[s].equals(localeCode))
            {
                checkedItem=s;break;
            }
            checkedItem=-1;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(resources.getString(R.string.language_label));
        builder.setSingleChoiceItems(new String[]{"English","Deutsch","Espa\u00f1ol","Fran\u00e7ais"
                ,"Indonesia","Javanese","Portugu\u00eas","Ti\u1ebfng Vi\u1ec7t","\u0420\u0443\u0441\u0441\u043a\u0438\u0439","\u4e2d\u6587(\u7b80\u4f53)","\u4e2d\u6587(\u7e41\u9ad4)"
                , "\u0627\u064e\u0644\u0652\u0639\u064e\u0631\u064e\u0628\u0650\u064a\u064e\u0651\u0629\u064f","\u0627\u0631\u062f\u0648","\u0939\u093f\u0902\u0926\u0940","\u09ac\u09be\u0982\u09b2\u09be","\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40","\u65e5\u672c\u4eba","\u092e\u0930\u093e\u0920\u0940","\ud55c\uad6d\uc5b4"}, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // The choice is saved before applyLocale runs, so the next onCreate applies it
                // again.
                localeCode=languageCodes[which];

                dialog.dismiss();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("language", localeCode);
                editor.commit();

                // Relabels the views and static strings at once. Menu titles follow the next time
                // onPrepareOptionsMenu runs.
                applyLocale(localeCode);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Posts through runOnUiThread so it can be called from any thread, and shows the text as a
     * short toast.
     */
    public void showToast(final String toast)
    {
        try
        {
            runOnUiThread(new Runnable() {
                public void run()
                {
                    Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT).show();
                }
            });

        }
        catch (Exception e) {}
    }

    /**
     * Starts AudioService as a foreground service, but only on API 26 and later; on older versions
     * nothing is started.
     */
    void startAudioService() {
        try {
            Intent intent=new Intent(this, AudioService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {startForegroundService(intent);}
        }
        catch(Exception e) {}
    }

    /**
     * Stops every button and resets the global play state. The stop button, the exit dialog,
     * onPause without background play, entering full screen, onDestroy and each reload all call
     * it.
     */
    void stopAllButtons()
    {
        try
        {
            for (final SoundButton btn : buttonList)
            {
                try
                {
                    // For TYPE5 buttons with position saving on, the position is read while the
                    // player still exists, before the release below sets it to null.
                    if (saveAchievedPosition)
                    {
                        if (btn.type.equals("TYPE5"))
                        {
                            if (btn.player != null)
                            {
                                btn.achievedPosition=(int)btn.player.getCurrentPosition();
                                btn.saveSettings();
                            }
                        }
                    }
                }
                catch (Exception e) {}

                try
                {
                    // A button that is still running a script (scriptRunning) only gets the script stop
                    // flag and its script task cancelled. Its player, flags and linked buttons
                    // are not touched in this branch.
                    if (btn.scriptRunning)
                    {
                        btn.scriptStopRequested=true;
                        btn.cancelScript();
                    }
                    else
                    {
                        // The player is stopped, released and then nulled, in that order, so a
                        // released player is never reused.
                        if (btn.player != null)
                        {
                            btn.player.stop();
                            btn.player.release();
                            btn.player=null;
                        }

                        // Clears the queue and layer links so that no button still points at
                        // another after the stop.
                        btn.queued=false;
                        btn.queueOwner=-1;
                        btn.parallel=false;
                        btn.primed=false;
                        try {if (btn.queuedButtons.size()>0)
                                {btn.queuedButtons.clear();}
                        }
                        catch (Exception e) {}

                        // Native playback applies only to TYPE1 .wav files when useNativeSound is
                        // on and the button is nativeReady. Its sound id is looked up in soundIds
                        // under "sound" plus the index.
                        if (useNativeSound && btn.nativeReady && btn.type.equals("TYPE1") && btn.soundPath.endsWith(".wav"))
                        {
                            try {btn.nativePlayer.stopSound((Integer) SoundButton.soundIds.get("sound" + String.valueOf(btn.index)));} catch(Exception e) {}
                            btn.applyCustomColors();
                        }
                    }
                }
                catch(Exception e) {}

                // Colours and the display are reset for every button, including buttons whose
                // script was only cancelled.
                btn.applyCustomColors();

                btn.updateDisplay(0, -1, -1, -1L);
            }


            // Only queue mode forgets the current button; the other modes keep currentButtonIndex.
            if (queueMode) {currentButtonIndex =-1;}
            stopRequested=false;
            hasRunningSound=false;

            updateModeLabel();

            // In queue mode there is no current button now, so the summary shows "-".
            if (showPlayingSummary)
            {
                TextView summary=(TextView) findViewById(R.id.playingSummary);
                summary.setText(buildPlayingSummary());
            }
        }
        catch (Exception e) {}
    }

    /**
     * Does the same per-button stop as stopAllButtons, with each button in its own try blocks. It
     * leaves the global flags, mode label and summary untouched, and marks TYPE5 buttons with a
     * saved position as selected again.
     */
    void stopAndResetButtons() {
        for (final SoundButton btn : buttonList)
        {
            try
            {
                if (saveAchievedPosition)
                {
                    if (btn.type.equals("TYPE5"))
                    {
                        if (btn.player != null)
                        {
                            btn.achievedPosition=(int)btn.player.getCurrentPosition();
                            btn.saveSettings();
                        }
                    }
                }
            }
            catch (Exception e) {}

            try
            {
                if (btn.scriptRunning)
                {
                    btn.scriptStopRequested=true;
                    btn.cancelScript();
                }
                else
                {
                    if (btn.player != null)
                    {
                        btn.player.stop();
                        btn.player.release();
                        btn.player=null;
                    }

                    btn.queued=false;
                    btn.queueOwner=-1;
                    btn.parallel=false;
                    btn.primed=false;
                    try {if (btn.queuedButtons.size()>0)
                            {btn.queuedButtons.clear();}
                    }
                    catch (Exception e) {}

                    if (useNativeSound && btn.nativeReady && btn.type.equals("TYPE1") && btn.soundPath.endsWith(".wav"))
                    {
                        try {btn.nativePlayer.stopSound((Integer) SoundButton.soundIds.get("sound" + String.valueOf(btn.index)));} catch(Exception e) {}
                        btn.applyCustomColors();
                    }
                }
            }
            catch(Exception e) {}
            try
            {
                btn.applyCustomColors();
                // Selected colours are applied after the plain ones, so they take effect for TYPE5
                // buttons with a stored position.
                if (btn.type.equals("TYPE5"))
                {
                    if (btn.achievedPosition>0)
                    {
                        btn.applySelectedColors();
                    }
                }

                btn.updateDisplay(0, -1, -1, -1L);
            }
            catch(Exception e) {}
        }
    }


    /**
     * Clears the linked lists of all buttons but stops only the ones flagged parallel. Their
     * script tasks are not cancelled here.
     */
    void releaseLayeredButtons()
    {
        for (SoundButton btn : buttonList)
        {
            try
            {
                btn.queuedButtons.clear();
                // Buttons not flagged parallel keep their player, flags and colours, so they play
                // on while the flagged ones are released.
                if (btn.parallel)
                {
                    try {
                        if (btn.player != null)
                        {
                            btn.player.stop();
                            btn.player.release();
                            btn.player = null;
                        }

                        btn.queued = false;
                        btn.queueOwner = -1;
                        btn.parallel = false;
                        btn.primed=false;

                        if (useNativeSound && btn.nativeReady && btn.type.equals("TYPE1") && btn.soundPath.endsWith(".wav"))
                        {
                            try {btn.nativePlayer.stopSound((Integer) SoundButton.soundIds.get("sound" + String.valueOf(btn.index)));} catch(Exception e) {}
                            btn.applyCustomColors();
                        }
                    }
                    catch(Exception e) {}

                    btn.applyCustomColors();
                    btn.updateDisplay(0, -1, -1, -1L);
                }
            }
            catch (Exception e) {}
        }
    }

    /**
     * Stops the service started with the same AudioService intent. Failures are swallowed.
     */
    void stopAudioService()
    {
        try
        {
            stopService(new Intent(this, AudioService.class));
        }
        catch(Exception e) {}
    }

    /**
     * Titles are read through the localized resources field, so they follow applyLocale. A missing
     * item throws and leaves the remaining titles unchanged.
     */
    void updateMenuTitles(Menu menu)
    {
        try
        {
            menu.findItem(R.id.menu_full_screen_mode).setTitle(resources.getString(R.string.full_screen_mode_label));
            menu.findItem(R.id.menu_clear_project_and_buttons).setTitle(resources.getString(R.string.clear_project_label));
            menu.findItem(R.id.settings).setTitle(resources.getString(R.string.settings_label));
            menu.findItem(R.id.menu_language).setTitle(resources.getString(R.string.menu_language_label));
            menu.findItem(R.id.more_apps).setTitle(resources.getString(R.string.more_apps_label));
            menu.findItem(R.id.menu_exit).setTitle(resources.getString(R.string.exit_label));
        }
        catch(Exception e) {}
    }

    void loadStringResources()
    {
        try
        {
            // Copies localized texts into the static label fields, so code reading them gets the
            // current language. A failing lookup leaves that field and every later one at its
            // previous value.
            sectionUserInterface = resources.getString(R.string.section_user_interface);
            sectionControls = resources.getString(R.string.section_controls);

            useCustomSizeLabel = resources.getString(R.string.use_custom_size_label);
            showEffectsLabel = resources.getString(R.string.show_effects_label);
            useScrollLabel = resources.getString(R.string.use_scroll_zone_label);
            useDatetimeLabel = resources.getString(R.string.use_datetime_keyboard_label);
            customSizeLabel = resources.getString(R.string.custom_size_label);
            ratioLabel = resources.getString(R.string.width_height_ratio_label);
            distanceLabel = resources.getString(R.string.distance_size_label);
            fontSizeLabel = resources.getString(R.string.button_font_size_label);
            scrollZoneLabel = resources.getString(R.string.scroll_zone_size_label);
            showVolumeLabel=resources.getString(R.string.show_volume_control_label);
            showPitchLabel=resources.getString(R.string.show_pitch_control_label);
            showSpeedLabel=resources.getString(R.string.show_speed_control_label);
            showBalanceLabel=resources.getString(R.string.show_balance_control_label);
            pitchSemitonesLabel=resources.getString(R.string.pitch_in_semitones_label);
            maxPitchLabel=resources.getString(R.string.maximum_pitch_label);
            maxSpeedLabel=resources.getString(R.string.maximum_speed_label);
            autoResumeLabel=resources.getString(R.string.auto_resume_label);
            buttonCountLabel=resources.getString(R.string.number_of_buttons_label);
            themeLabel=resources.getString(R.string.theme_label);
            themeLabelDetail=resources.getString(R.string.theme_label_detail);

            // Entries and values are loaded as parallel arrays for the theme choice.
            themeEntries=resources.getStringArray(R.array.themelist_entries);
            themeValues=resources.getStringArray(R.array.themelist_values);

            showTrafficLabel=resources.getString(R.string.show_traffic_label);
            showBuildingsLabel=resources.getString(R.string.show_buildings_label);

            useCustomSizeSummary = resources.getString(R.string.use_custom_size_summary);
            showEffectsSummary = resources.getString(R.string.show_effects_summary);
            useScrollSummary = resources.getString(R.string.use_zone_summary);
            useDatetimeSummary = resources.getString(R.string.use_datetime_keyboard_summary);
            customSizeSummary = resources.getString(R.string.custom_size_summary);
            ratioSummary = resources.getString(R.string.width_height_ratio_summary);
            distanceSummary = resources.getString(R.string.distance_size_summary);
            fontSizeSummary = resources.getString(R.string.button_font_size_summary);
            scrollZoneSummary = resources.getString(R.string.scroll_zone_summary);
            showVolumeSummary=resources.getString(R.string.show_volume_control_summary);
            showPitchSummary=resources.getString(R.string.show_pitch_control_summary);
            showSpeedSummary=resources.getString(R.string.show_speed_control_summary);
            showBalanceSummary=resources.getString(R.string.show_balance_control_summary);
            pitchSemitonesSummary=resources.getString(R.string.pitch_in_semitones_summary);
            maxPitchSummary=resources.getString(R.string.maximum_pitch_summary);
            maxSpeedSummary=resources.getString(R.string.maximum_speed_summary);
            autoResumeSummary=resources.getString(R.string.auto_resume_summary);

            importFolderTitle=resources.getString(R.string.importfolderbuttons);
            defaultTypeLabel=resources.getString(R.string.importfolderdefaultbuttontype_title);
            defaultTypeSummary=resources.getString(R.string.importfolderdefaultbuttontype_summary);
        }
        catch(Exception e) {}
    }


    /**
     * Rewrites the stop button text and the four seekbar labels from the localized resources,
     * keeping each bar's current position.
     */
    void updateLabels()
    {
        try {
            playLabel = resources.getString(R.string.play_label);
            playLabelAlt = resources.getString(R.string.play_activity_button);
            stopLabel = resources.getString(R.string.knobStop);
            pauseLabel = resources.getString(R.string.pause_label);

            positiveLabel = resources.getString(R.string.ok_label);
            yesLabel = resources.getString(R.string.yes_label);
            noLabel = resources.getString(R.string.no_label);
            cancelText = resources.getString(R.string.cancel_label);

            selectLabel=resources.getString(R.string.select_label);
            forButtonLabel=resources.getString(R.string.for_button_label);
            cannotOpenFolder=resources.getString(R.string.can_not_open_folder_label);

            editModeHint = resources.getString(R.string.hint_open_edit_mode);

            ((Button) findViewById(R.id.stopbtn)).setText(resources.getString(R.string.knobStop));

            ProgressBar volumeBar = (SeekBar) findViewById(R.id.seekbarvolume);
            TextView txtSeekbarVolume=(TextView) findViewById(R.id.seekbarvolumetext);
            // String.valueOf receives the progress already joined with "%", so the label ends
            // with, for example, "75%".
            txtSeekbarVolume.setText(resources.getString(R.string.volume_label) + ": " + String.valueOf(volumeBar.getProgress() + "%"));

            TextView txtPitch=(TextView) findViewById(R.id.seekbarpitchtext);
            ProgressBar pitchBar = (SeekBar) findViewById(R.id.seekbarpitch);

            if (semitonesPitch)
            {
                // Progress is the semitone offset, -12..12 with 0 as zero, as onCreate ranges it.
                txtPitch.setText(resources.getString(R.string.pitch_semitones_label)+": "+String.valueOf((pitchBar.getProgress())));
            }
            else
            {
                // This branch shows the ratio from progressToPitchRatio, so progress 0 reads 1.0,
                // while the pitch listener in onCreate shows pitchFromProgress to two decimals,
                // which is 0.00.
                txtPitch.setText(resources.getString(R.string.pitch_label)+": "+String.valueOf((progressToPitchRatio(pitchBar.getProgress()))));
            }

            TextView txtSeekbarSpeed=(TextView) findViewById(R.id.seekbarspeedtext);
            ProgressBar barSpeed = (SeekBar) findViewById(R.id.seekbarspeed);
            // Speed is printed unformatted. For example, progress 75 with maxSpeed 4 shows 2.5.
            txtSeekbarSpeed.setText(resources.getString(R.string.speed_label) + ": " + String.valueOf(speedFromProgress(barSpeed.getProgress())));

            TextView txtSeekbarBalance=(TextView) findViewById(R.id.seekbarbalancetext);
            ProgressBar barBalance = (SeekBar) findViewById(R.id.seekbarbalance);
            // Balance shows the mapped value. For example, progress 25 shows -45.
            txtSeekbarBalance.setText(resources.getString(R.string.ingme_balance_label) + ": " + String.valueOf(progressToBalance(barBalance.getProgress())));
        }
        catch(Exception e) {}
    }

    /**
     * On confirmation it clears keep-screen-on, stops all players, destroys the banner and ends
     * the process. The players are stopped and released before the exit.
     */
    public void showExitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(resources.getString(R.string.exit_dialog))
                .setCancelable(false)
                .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {

                        try {getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);} catch (Exception e) {}

                        try {stopAllButtons();}
                        catch(Exception e) {}
                        try {adManager.destroyBanner();} catch (Exception e){}

                        try {System.exit(0);}
                        catch(Exception e) {}
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the URI held in the myapp string resource with ACTION_VIEW. If no app can handle it,
     * the exception is swallowed.
     */
    public void openRateApp() {
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.myapp))));
        } catch (Exception e) {}

    }

    /**
     * Opens a fixed web address with ACTION_VIEW. If no app can handle it, the exception is
     * swallowed.
     */
    public void openWebsite()
    {
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example")));
        }
        catch (Exception e) {}
    }

    //--------------------------------------------------------------------------------
    void applyLocale(String newLocaleCode) {
        try {
            // An empty code leaves the current language and resources unchanged.
            if (!newLocaleCode.equals("")) {
                // "zh-rTW" is a resource-qualifier style code, and the Locale constructor would
                // take the whole string as a language, so it is mapped to TRADITIONAL_CHINESE.
                // Every other code is passed to the constructor as a language.
                if (newLocaleCode.equals("zh-rTW")) {locale=Locale.TRADITIONAL_CHINESE;}
                else {locale = new Locale(newLocaleCode);}
                Locale.setDefault(locale);
                // The activity's own Configuration object is changed and a context is built from
                // it. Only lookups through the resources field use the new language.
                Configuration config = getResources().getConfiguration();
                config.setLocale(locale);

                resources = getBaseContext().createConfigurationContext(config).getResources();
                // Labels are refreshed only after resources has been replaced, so they read the
                // new language.
                try {updateLabels();}
                catch(Exception e) {}
                loadStringResources();
            }
        }
        catch(Exception e) {}
    }

    /**
     * Returns whether the permission, given without its "android.permission." prefix, is already
     * held, and can also ask for it. The outcome of a request arrives later in
     * onRequestPermissionsResult, so this call still returns false after asking.
     */
    public boolean checkPermission(String perm, boolean doRequest, boolean showMessage)
    {
        boolean result=false;

        try
        {
            // On devices below API 23, or when targetSdk is 23 or less, no check runs and the
            // result is false.
            if ((sdkVersion>=23) && (targetSdk>23))
            {
                // On API 33 and later, WRITE_EXTERNAL_STORAGE is reported as granted without a
                // check.
                if ((android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.TIRAMISU) && perm.equals("WRITE_EXTERNAL_STORAGE"))
                {return true;}
                else
                {
                    result = (ContextCompat.checkSelfPermission(this, "android.permission." + perm) == PackageManager.PERMISSION_GRANTED);

                    if (!result)
                    {
                        if (doRequest)
                        {
                            try
                            {
                                String explanation="";
                                // Each known permission gets a fixed request code and explanation,
                                // and onRequestPermissionsResult acts on code 15
                                // (POST_NOTIFICATIONS). An unknown name keeps the previous code
                                // and an empty explanation.
                                if (perm.equals("ACCESS_FINE_LOCATION"))
                                {
                                    permissionRequestCode=1;
                                    explanation="Access to device location is needed in order app to show serving and neighbor cells. Please grant the permission in the following request.";
                                }
                                else if (perm.equals("ACCESS_COARSE_LOCATION"))
                                {
                                    permissionRequestCode=2;
                                    explanation="Access to device location is needed in order app to show serving and neighbor cells. Please grant the permission in the following request.";
                                }
                                else if (perm.equals("WRITE_EXTERNAL_STORAGE"))
                                {
                                    permissionRequestCode=3;
                                    explanation=resources.getString(R.string.app_requires_storage_permission);
                                }
                                else if (perm.equals("READ_PHONE_STATE"))
                                {
                                    permissionRequestCode=4;
                                    explanation="Access to phone call state is needed in order app to make voice call sequence. Please grant the permission and then start the sequence.";
                                }
                                else if (perm.equals("CALL_PHONE"))
                                {
                                    permissionRequestCode=5;
                                    explanation="Access to phone call state is needed in order app to make voice call sequence. Please grant the permission and then start the sequence.";
                                }
                                else if (perm.equals("SEND_SMS"))
                                {
                                    permissionRequestCode=6;
                                    explanation="Access to SMS is needed in order app to make SMS sequence. Please grant the permission in the following request.";
                                }
                                else if (perm.equals("RECEIVE_SMS"))
                                {
                                    permissionRequestCode=7;
                                    explanation="Access to SMS is needed in order app to use SMS control. Please grant the permission in the following request.";
                                }
                                else if (perm.equals("READ_MEDIA_IMAGES"))
                                {
                                    permissionRequestCode=12;
                                    explanation="Access to storage is needed in order app to load images. Please grant the permission.";
                                }
                                else if (perm.equals("READ_MEDIA_VIDEO"))
                                {
                                    permissionRequestCode=13;
                                    explanation="Allow app to load video files. Please grant the permission.";
                                }
                                else if (perm.equals("READ_MEDIA_AUDIO"))
                                {
                                    permissionRequestCode=14;
                                    explanation="Allow app to load audio files. Please grant the permission.";
                                }
                                else if (perm.equals("POST_NOTIFICATIONS"))
                                {
                                    permissionRequestCode=15;
                                    explanation="Notifications are needed in order app to be able to play files in background. Please grant the permission.";
                                }

                                // Copied into a final local so the dialog's listeners can capture
                                // it.
                                final String message=explanation;

                                if (showMessage)
                                {
                                    // The dialog cannot be cancelled and both of its buttons go on
                                    // to the system request, so dismissing it still asks for the
                                    // permission.
                                    new AlertDialog.Builder(this)
                                            .setTitle(appName)
                                            .setMessage(message)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    // Requests for images or video ask for
                                                    // READ_MEDIA_AUDIO and READ_MEDIA_VIDEO together,
                                                    // under the same code.
                                                    if (perm.equals("READ_MEDIA_IMAGES") || perm.equals("READ_MEDIA_VIDEO"))
                                                    {
                                                        String[] permissionsWeNeed={"android.permission.READ_MEDIA_AUDIO","android.permission.READ_MEDIA_VIDEO"};
                                                        // context holds this activity, set in onCreate, so
                                                        // the cast to Activity succeeds.
                                                        ActivityCompat.requestPermissions((Activity) context,permissionsWeNeed, permissionRequestCode);
                                                    }
                                                    else
                                                    {
                                                        ActivityCompat.requestPermissions((Activity) context,new String[]{"android.permission." + perm}, permissionRequestCode);
                                                    }
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    if (perm.equals("READ_MEDIA_IMAGES") || perm.equals("READ_MEDIA_VIDEO"))
                                                    {
                                                        String[] permissionsWeNeed={"android.permission.READ_MEDIA_AUDIO","android.permission.READ_MEDIA_VIDEO"};
                                                        ActivityCompat.requestPermissions((Activity) context,permissionsWeNeed, permissionRequestCode);
                                                    }
                                                    else
                                                    {
                                                        ActivityCompat.requestPermissions((Activity) context,new String[]{"android.permission." + perm}, permissionRequestCode);
                                                    }
                                                }
                                            }).setCancelable(false)
                                            .show();
                                }
                                else
                                {
                                    // Without showMessage, the system request is made directly.
                                    ActivityCompat.requestPermissions(this, new String[]{"android.permission." + perm}, permissionRequestCode);
                                }
                            }
                            catch(Exception e) {}
                        }
                    }
                }
            }
        }
        catch(Exception e) {}
        return result;
    }

    /**
     * Shows QUEUE, SINGLE LAYER or MULTI LAYER in the mode label, with the two-word modes split
     * over two lines. Queue mode takes precedence if both flags are set.
     */
    void updateModeLabel()
    {
        if (singleLayerMode || queueMode)
        {
            if (queueMode) (( TextView) findViewById(R.id.currentsoundmode)).setText("QUEUE");
            else
            {
                if (singleLayerMode) (( TextView) findViewById(R.id.currentsoundmode)).setText("SINGLE\nLAYER");
                else {return;}
            }
        }
        else
        {
            ((TextView) findViewById(R.id.currentsoundmode)).setText("MULTI\nLAYER");
        }
    }

    /**
     * Forces the orientation back to portrait after any configuration change, matching onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * setProgress triggers the balance listener, which pushes progress 50, balance 0, to every
     * button. A disabled bar is left alone.
     */
    public void ResetBalance(View v) {
        ProgressBar bar = (SeekBar) findViewById(R.id.seekbarbalance);
        if (bar.isEnabled()) bar.setProgress(50);
    }

/**
 * 0 is the neutral position in both pitch modes.
 */
public void ResetPitch(View v)
{
	ProgressBar bar = (SeekBar) findViewById(R.id.seekbarpitch);
	if (bar.isEnabled()) bar.setProgress(0);
}

/**
 * 50 is normal speed, and the speed listener passes it on to playing buttons.
 */
public void ResetSpeed(View v)
	{
		ProgressBar bar = (SeekBar)findViewById(R.id.seekbarspeed);
		if (bar.isEnabled()) bar.setProgress(50);
	}

	/**
	 * 100 is full volume, and the volume listener reapplies it to every button.
	 */
	public void ResetVolume(View v)
	{
		ProgressBar bar = (SeekBar)findViewById(R.id.seekbarvolume);
		if (bar.isEnabled()) bar.setProgress(100);
	}

	/**
	 * Handler for the stop button. With stopAllOnTap on and at least one parallel button, a tap
	 * only releases the layered buttons and updates the icon; otherwise it stops everything.
	 */
	public void StopButton(View v)
	{
		try
        {
            boolean hasLayer=false;
            if (stopAllOnTap)
            {
                for (SoundButton layerBtn : buttonList)
                {
                    if (layerBtn.parallel) {hasLayer=true; break;}
                }
            }

            if (stopAllOnTap && hasLayer)
            {
                releaseLayeredButtons();
                updateStopButtonIcon();
                return;
            }

            if (queueMode) {currentButtonIndex =-1;}
            stopAllButtons();
            // TYPE5 buttons with a stored position are saved again and shown as selected,
            // including those whose player was already gone when stopAllButtons ran.
            for (SoundButton btn : buttonList)
            {
                if (btn.type.equals("TYPE5"))
                {
                    if (btn.achievedPosition>0)
                    {
                        if (saveAchievedPosition)
                        {
                            btn.saveSettings();
                        }

                        btn.applySelectedColors();
                    }
                }
            }
        }catch(Exception e) {}
	}

    //------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
            // Every branch runs inside this one try, so an exception at any step silently ends
            // handling unless the branch has its own catch.
            super.onActivityResult(requestCode, resultCode, data);

            // A RESULT_OK from the refresh request rebuilds the grid from prefs.
            if (requestCode==requestRefresh)
            {
                if (resultCode == RESULT_OK) {reloadButtons();}
            }
            else if (requestCode == requestLoadProject)
            {
                if (resultCode == RESULT_OK)
                {
                    BufferedReader br=projectPicker.readSelectedFile(data);
                    String fileNamePath=projectPicker.selectedPath;
                    String fileName=projectPicker.selectedName;

                    // The last four characters are dropped as the extension, so "Live.txt" gives
                    // the project name "Live". A name shorter than four characters throws, and
                    // nothing is loaded.
                    projectName=fileName.substring(0,fileName.length()-4);

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("projectname",projectName); editor.commit();

                    SettingsBackup settingsBackup = new SettingsBackup(this);
                    settingsBackup.reader = br;
                    settingsBackup.importFileName = fileNamePath;

                    showToast(resources.getString(R.string.load_project_label));
                    // Stored prefs are reset before the project is imported. The grid is rebuilt
                    // only when importFromIntent reports success.
                    settingsBackup.resetPreferences();
                    if (settingsBackup.importFromIntent(data)) {reloadButtons(); showToast(resources.getString(R.string.loaded_successfully_label));}
                    else {showToast(resources.getString(R.string.loaded_with_errors_label));}
                }
            }
            else if (requestCode == requestRestoreSettings)
            {
                if (resultCode == RESULT_OK)
                {
                    BufferedReader br=projectPicker.readSelectedFile(data);
                    String fileNamePath=projectPicker.selectedPath;
                    String fileName=projectPicker.selectedName;

                    projectName=fileName.substring(0,fileName.length()-4);

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("projectname",projectName); editor.commit();

                    SettingsBackup settingsBackup = new SettingsBackup(this);
                    settingsBackup.reader = br;
                    settingsBackup.importFileName = fileNamePath;

                    // After a successful legacy restore the app restarts, ending the process so
                    // static state is rebuilt from the restored prefs.
                    if (settingsBackup.importLegacy(data))
                    {
                        reloadButtons();
                        showToast("Settings restored successfully. Restarting...");
                        restartApp();
                    }
                    else
                    {
                        showToast("Error restoring settings");
                    }
                }
            }

            else if (requestCode==requestReplaceFolder)
            {
                // This branch does not check resultCode. A folder that is not a readable directory
                // makes it return silently, and any exception shows its message.
                DocumentFile[] fileArray;
                try
                {
                    DocumentFile entry=replaceFolderPicker.getSelectedFolder(data);
                    if (!entry.isDirectory() || !entry.canRead()) {return;}
                    fileArray=entry.listFiles();
                }
                catch(Exception ex) {showToast(ex.getMessage().toString()); return;}

                try
                {
                    // Sorts files by uppercase name without extension and folders by full name, so
                    // "b.wav" and "A.mp3" compare as "B" and "A" and "A.mp3" comes first. A name
                    // without a dot throws in substring, which leaves empty keys from that point
                    // of the comparison.
                    Arrays.sort(fileArray, new Comparator()
                    {
                        private int compareEntries(DocumentFile entry1, DocumentFile entry2) {

                            String entryFirst="", entrySecond="";

                            try
                            {
                                entryFirst = entry1.isDirectory() ? entry1.getName() : entry1.getName().substring(0, entry1.getName().lastIndexOf(".")); entryFirst = entryFirst.toUpperCase();
                                entrySecond = entry2.isDirectory() ? entry2.getName() : entry2.getName().substring(0, entry2.getName().lastIndexOf(".")); entrySecond = entrySecond.toUpperCase();
                            }
                            catch(Exception e) {}

                            return entryFirst.compareTo(entrySecond);
                        }

                        @Override
                        public int compare(Object item1, Object item2) {
                            DocumentFile entry1 = (DocumentFile) item1;
                            DocumentFile entry2 = (DocumentFile) item2;

                            return compareEntries(entry1, entry2);
                        }
                    });
                }
                catch(Exception e) {}

                try
                {
                    // The list is emptied and stored prefs are reset, so the folder's files
                    // replace every button, starting at index 0.
                    buttonList.clear();

                    SettingsBackup settingsBackup = new SettingsBackup(this);
                    settingsBackup.resetPreferences();

                    int btnIndex=0;

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = prefs.edit();

                    for(int i=0, size=fileArray.length; i<size; i++) {
                        DocumentFile e = fileArray[i];
                        if (!e.isDirectory())
                        {
                            // .txt and .nomedia files are skipped and take no index.
                            if (e.getName().endsWith(".txt") || e.getName().endsWith(".nomedia")) {}
                            else
                            {
                                // The list starts empty, so each accepted file adds a new button
                                // and "numberbuttons" follows the count. No limit applies here,
                                // but reloadButtons shows at most maxButtonsLimit buttons.
                                if (btnIndex >= buttonList.size())
                                {
                                    try
                                    {
                                        buttonList.add(new SoundButton(this,buttonWidth,importButtonType));

                                        editor.putString("numberbuttons",String.valueOf(buttonList.size()));
                                    }
                                    catch(Exception ex) {}
                                }

                                try
                                {
                                    buttonList.get(btnIndex).index = btnIndex;

                                    // Name and path are assigned both before and after
                                    // resetSettings, so the saved entry holds this file whatever
                                    // the reset leaves behind. saveSettings then writes it
                                    // under btnIndex.
                                    String itemLabel=e.getName();
                                    // With no dot, lastIndexOf gives -1, substring throws and the
                                    // full name is kept.
                                    try {itemLabel=e.getName().substring(0,e.getName().lastIndexOf("."));} catch(Exception e3) {}

                                    buttonList.get(btnIndex).name=itemLabel;
                                    buttonList.get(btnIndex).soundPath=replaceFolderPicker.resolvePath(e.getUri());

                                    buttonList.get(btnIndex).resetSettings();

                                    buttonList.get(btnIndex).soundPath=replaceFolderPicker.resolvePath(e.getUri());
                                    buttonList.get(btnIndex).name=itemLabel;

                                    // importButtonType holds only the number, so "2" becomes
                                    // "TYPE2".
                                    buttonList.get(btnIndex).type="TYPE"+importButtonType;

                                    buttonList.get(btnIndex).saveSettings();

                                    // btnIndex advances only after a successful save, so a failing
                                    // file leaves no gap.
                                    btnIndex++;
                                }
                                catch(Exception ex) {}
                            }

                        }
                    }

                    // A replaced folder is no longer a named project, so the title and stored name
                    // are cleared. One commit writes both the count and the name.
                    projectName="";
                    ((TextView) findViewById(R.id.project_title)).setText(projectName);
                    editor.putString("projectname", projectName);

                    editor.commit();

                    // Rebuilds from prefs, so the grid shows what saveSettings stored.
                    reloadButtons();

                    showToast(resources.getString(R.string.button_created_label));
                }


                catch(Exception ex) {showToast(ex.getMessage().toString());}

            }

            else if (requestCode==requestAddFolder)
            {
                // Unlike the replace branch, this one requires RESULT_OK and non-null data.
                if (resultCode == RESULT_OK)
                {
                    if (data!=null)
                    {
                        DocumentFile[] fileArray;
                        try
                        {
                            DocumentFile entry=addFolderPicker.getSelectedFolder(data);
                            if (!entry.isDirectory() || !entry.canRead()) {return;}
                            fileArray=entry.listFiles();
                        }
                        catch(Exception ex) {showToast(ex.getMessage().toString()); return;}

                        try
                        {
                            Arrays.sort(fileArray, new Comparator()
                            {
                                private int compareEntries(DocumentFile entry1, DocumentFile entry2) {

                                    String entryFirst="", entrySecond="";

                                    try
                                    {
                                        entryFirst = entry1.isDirectory() ? entry1.getName() : entry1.getName().substring(0, entry1.getName().lastIndexOf(".")); entryFirst = entryFirst.toUpperCase();
                                        entrySecond = entry2.isDirectory() ? entry2.getName() : entry2.getName().substring(0, entry2.getName().lastIndexOf(".")); entrySecond = entrySecond.toUpperCase();
                                    }
                                    catch(Exception e) {}

                                    return entryFirst.compareTo(entrySecond);
                                }

                                @Override
                                public int compare(Object item1, Object item2) {
                                    DocumentFile entry1 = (DocumentFile) item1;
                                    DocumentFile entry2 = (DocumentFile) item2;

                                    return compareEntries(entry1, entry2);
                                }
                            });
                        }
                        catch(Exception e) {}

                        try
                        {
                            // Starting at the current size appends after the existing buttons and
                            // leaves them untouched. For example, with 20 buttons the first new
                            // file gets index 20.
                            int btnIndex=buttonList.size();

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                            SharedPreferences.Editor editor = prefs.edit();

                            for(int i=0, size=fileArray.length; i<size; i++) {
                                DocumentFile e = fileArray[i];
                                if (!e.isDirectory())
                                {
                                    if (e.getName().endsWith(".txt") || e.getName().endsWith(".nomedia")) {}
                                    else
                                    {
                                        if (btnIndex >= buttonList.size())
                                        {
                                            try
                                            {
                                                // Created as TYPE2 and then given the import type
                                                // below.
                                                buttonList.add(new SoundButton(this,buttonWidth,"TYPE2"));

                                                editor.putString("numberbuttons",String.valueOf(buttonList.size()));
                                            }
                                            catch(Exception ex) {}
                                        }

                                        try
                                        {
                                            buttonList.get(btnIndex).index = btnIndex;

                                            String itemLabel=e.getName();
                                            try {itemLabel=e.getName().substring(0,e.getName().lastIndexOf("."));} catch(Exception e3) {}

                                            buttonList.get(btnIndex).name=itemLabel;
                                            buttonList.get(btnIndex).soundPath=addFolderPicker.resolvePath(e.getUri());

                                            buttonList.get(btnIndex).resetSettings();

                                            buttonList.get(btnIndex).soundPath=addFolderPicker.resolvePath(e.getUri());
                                            buttonList.get(btnIndex).name=itemLabel;

                                            buttonList.get(btnIndex).type="TYPE"+importButtonType;

                                            buttonList.get(btnIndex).saveSettings();

                                            btnIndex++;
                                        }
                                        catch(Exception ex) {}
                                    }

                                }
                            }

                            editor.commit();

                            reloadButtons();

                            showToast(resources.getString(R.string.button_created_label));
                        }


                        catch(Exception ex) {showToast(ex.getMessage().toString());}
                    }
                }
            }

            else if ((requestCode==requestAddFiles) || (requestCode==requestPickButtons))
            {
                if (resultCode == RESULT_OK)
                {
                    if (data!=null)
                    {
                        try
                        {
                            buttonPicker.readSelectedFiles(data);

                            // Adding stops once buttonList reaches maxButtonsLimit, and the
                            // remaining selections are dropped without notice.
                            for (int i=0;i<buttonPicker.selectedCount && buttonList.size()<maxButtonsLimit;i++)
                            {
                                String path=(String) buttonPicker.selectedPaths.get(i);
                                String fileName=(String) buttonPicker.selectedNames.get(i);
                                int pos;

                                // Strips the extension. With no dot, substring throws and the name
                                // stays whole.
                                try {pos=fileName.lastIndexOf("."); fileName=fileName.substring(0,pos);} catch(Exception e) {}

                                SoundButton newButton = new SoundButton(this, buttonWidth,"TYPE2");

                                newButton.name = fileName;
                                // index is the list size before the add, so it equals the button's
                                // list position and its prefs suffix.
                                newButton.index = buttonList.size();

                                newButton.soundPath=path;
                                newButton.type="TYPE"+importButtonType;

                                buttonList.add(newButton);

                                newButton.saveSettings();
                            }

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                            SharedPreferences.Editor editor = prefs.edit();
                            // "numberbuttons" is set to the new count so later reloads include the
                            // added buttons.
                            editor.putString("numberbuttons",String.valueOf(buttonList.size()));

                            editor.commit();

                            // Shows the additions from the in-memory list rather than rereading
                            // prefs.
                            refreshButtonsState();
                            showToast("New button is added.");
                        }
                        catch(Exception e) {showToast(e.getMessage().toString());}
                    }
                }
            }
            else {return;}
		}
		catch (Exception e) {}
	}

	/**
	 * Back first leaves full-screen mode. Otherwise it sends a HOME intent, which puts the app in
	 * the background without finishing the activity, so whether playback continues depends on
	 * onPause.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (fullScreenMode){
				fullScreenMode=false;
				GridView buttonsGridView = (GridView) findViewById(R.id.buttonsgridview);
				if (nightMode.equals("LIGHT")) {buttonsGridView.setBackgroundColor(Color.WHITE);} //LIGHT,DARK
				else {buttonsGridView.setBackgroundColor(Color.parseColor("#222222"));}

				Toast toast = Toast.makeText(this, resources.getString(R.string.exitfullscreenmode), Toast.LENGTH_SHORT);
				toast.show();
			}else{
				Intent setIntent = new Intent();
				setIntent.setAction(Intent.ACTION_MAIN);
				setIntent.addCategory(Intent.CATEGORY_HOME);
				startActivity(setIntent);
			}
		} catch (Exception e) {}
	}

	/**
	 * Enables or disables the balance bar and its reset button together, and saves the choice
	 * under "checkboxbalance", which onCreate reads back.
	 */
	public void onCheckboxEnableControlBalance(View v)
	{
		boolean checked = ((CheckBox) v).isChecked();
		((SeekBar) findViewById(R.id.seekbarbalance)).setEnabled(checked);
		((Button) findViewById(R.id.seekbarbalanceResetbtn)).setEnabled(checked);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("checkboxbalance",checked); editor.commit();
	}

	/**
	 * Does the same as the balance handler for the pitch bar, saving under "checkboxpitch".
	 */
	public void onCheckboxEnableControlPitch(View v)
	{
		boolean checked = ((CheckBox) v).isChecked();
		((SeekBar) findViewById(R.id.seekbarpitch)).setEnabled(checked);
		((Button) findViewById(R.id.seekbarpitchResetbtn)).setEnabled(checked);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit(); editor.putBoolean("checkboxpitch",checked); editor.commit();
	}

	/**
	 * Does the same for the speed bar, saving under "checkboxspeed".
	 */
	public void onCheckboxEnableControlSpeed(View v)
	{
		boolean checked = ((CheckBox) v).isChecked();
		((SeekBar) findViewById(R.id.seekbarspeed)).setEnabled(checked);
		((Button) findViewById(R.id.seekbarspeedResetbtn)).setEnabled(checked);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit(); editor.putBoolean("checkboxspeed",checked); editor.commit();
	}

	/**
	 * Does the same for the volume bar, saving under "checkboxvolume".
	 */
	public void onCheckboxEnableControlVolume(View v)
	{
		boolean checked = ((CheckBox) v).isChecked();
		((SeekBar) findViewById(R.id.seekbarvolume)).setEnabled(checked);
		((Button) findViewById(R.id.seekbarVolumeResetbtn)).setEnabled(checked);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit(); editor.putBoolean("checkboxvolume",checked); editor.commit();
	}

	//--------------------------------------------------------------------------------
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is read and applied before setContentView, so the layout inflates with it.
        nightMode=PreferenceManager.getDefaultSharedPreferences(this).getString("nightmode","LIGHT");

        try
        {
            // Apply LIGHT/DARK theme
            if (nightMode.equals("LIGHT"))
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            else
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }
        catch (Exception e) {}

        setContentView(R.layout.activity_main);

        //Android 15 - edge-to-edge insets
        try
        {
            // Edge-to-edge handling runs only on API 35 and later, and light bar icons are
            // requested in the light theme.
            if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.VANILLA_ICE_CREAM)
            {
                ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), MainActivity::applyWindowInsets);
                WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(),getWindow().getDecorView());
                controller.setAppearanceLightStatusBars(nightMode.equals("LIGHT"));
                controller.setAppearanceLightNavigationBars(nightMode.equals("LIGHT"));}
        }
        catch(Exception e) {}


        try
        {
            // When this instance is not the root of its task and came from a launcher MAIN intent,
            // it finishes at once and skips the rest of setup.
            if (!isTaskRoot())
            {
                Intent intent = getIntent();
                String intentAction = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction!=null && intentAction.equals(Intent.ACTION_MAIN)) {finish(); return;}
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        catch(Exception e) {}

        // The permission dialog callbacks use context as the Activity passed to
        // requestPermissions.
        context=this;

        resources=getResources();

        // The service flag is reset each time the activity is created.
        serviceStarted=false;

        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            try
            {
                // On first run with no saved language, a hint toast appears when the first two
                // letters of the device language occur in the list text. The device language is
                // then saved as the choice.
                String language= Locale.getDefault().getLanguage();
                String savedLanguage=prefs.getString("language","");

                try
                {
                    if ((language.length()>=2) && savedLanguage.equals("") &&
                            "en, de, es, fr, in, jv, pt, vi, ru, zh,zh-rTW, ar, ur, hi, bn, pa, ja, mr, ko".contains(language.substring(0,2)))
                    {
                        Toast.makeText(this, resources.getString(R.string.languageappmessage), Toast.LENGTH_LONG).show();
                    }
                }
                catch(Exception e) {}

                if (savedLanguage.equals("")) {SharedPreferences.Editor editor = prefs.edit(); editor.putString("language", language); editor.commit();}
            }
            catch(Exception e) {}

            // The saved code wins, and applyLocale then builds the localized resources used from
            // here on.
            localeCode=prefs.getString("language",Locale.getDefault().getLanguage());

            applyLocale(localeCode);
        }
        catch(Exception e) {}

        try
        {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionName=info.versionName;
            versionCode=info.versionCode;
        }
        catch (Exception e) {}

        try
        {
            context=this;

            sdkVersion = Build.VERSION.SDK_INT;

            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);

            // The about menu item shows this as "v" plus the version name.
            versionLabel="v" +info.versionName;
        }
        catch (Exception e) {}

        try
        {
            PackageManager manager = getPackageManager();
            // Hashes the first signing certificate with sha1Hex. Any failure leaves appSignature
            // empty.
            PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

            appSignature=sha1Hex(info.signatures[0].toByteArray());
        }
        catch (Exception e) {}

        try {adManager = new AdManager(this,true,"ca-app-pub-0000000000000000/0000000000");}
        catch (Exception e){}
        // Opting out of ads lowers the button cap from 48 to 20 and shows a notice.
        if (adManager.isOptedOutOfAllAds()) {maxButtonsLimit=20; showToast("Allow ads in [Menu - Ads preferences] to use up to 48 buttons.");}

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        try {nativeSoundChannels=Integer.parseInt(prefs.getString("nativesoundchannels","1"));}
        catch(Exception e) {}
        try {stopOffset=Integer.parseInt(prefs.getString("stopoffset","150"));}
        catch(Exception e) {stopOffset=150;}
        alwaysStartThread=prefs.getBoolean("alwaysstartthread",true);
        showStartLeftTime=prefs.getBoolean("showstartlefttime",true);
        showFileLength=prefs.getBoolean("showfilelength",true);

        try {buttonInfoTextSize=Integer.parseInt(prefs.getString("buttoninformationtextsize","12"));}
        catch(Exception e) {}

        // Out-of-range ids such as 0 or 25 become 1.
        try {browserButtonId=Integer.parseInt(prefs.getString("playbuttonidinbrowser","1")); if ((browserButtonId<=0) || (browserButtonId>20)) {browserButtonId=1;}} catch(Exception e) {}
        try {buttonMaxLines=Integer.parseInt(prefs.getString("buttonmaxlines","4"));} catch(Exception e) {}

        showFastSwitchMode=prefs.getBoolean("showfastswitchsoundmode",true);
        // The quick sound-mode panel is shown or hidden according to its setting.
        LinearLayout displaySoundMode=(LinearLayout) findViewById(R.id.settingsSoundModeDisplay); if (showFastSwitchMode) {displaySoundMode.setVisibility(View.VISIBLE);} else {displaySoundMode.setVisibility(View.GONE);}

        showProjectName=prefs.getBoolean("showprojectname",false);
        projectName=prefs.getString("projectname","");
        TextView lblProjectName = (TextView) findViewById(R.id.project_title);
        lblProjectName.setText(projectName); if (showProjectName) {lblProjectName.setVisibility(View.VISIBLE);} else {lblProjectName.setVisibility(View.GONE);}

        showBrowserSuggestions=prefs.getBoolean("showsuggestionsinbrowser",true);
        buttonAllCaps=prefs.getBoolean("buttonallcaps",true);

        browserVolume=Integer.parseInt(prefs.getString("browservolume","50"));

        soundMode=prefs.getString("soundmode","MULTILAYER");

        try
        {
            // The mode flags and the matching radio button are set before the radio listener is
            // attached further down, so this check does not write the mode back to prefs.
            if (soundMode.equals("MULTILAYER")) {queueMode=false; singleLayerMode=false; ((RadioButton) findViewById(R.id.sound_mode_multi_layer)).setChecked(true);}
            else
            {
                if (soundMode.equals("SINGLELAYER")) {queueMode=false; singleLayerMode=true; ((RadioButton) findViewById(R.id.sound_mode_single_layer)).setChecked(true);}
                else {queueMode=true; singleLayerMode=false; ((RadioButton) findViewById(R.id.sound_mode_queue)).setChecked(true);}
            }

            updateModeLabel();
        }
        catch(Exception e) {}

        useDateTimeKeyboard =prefs.getBoolean("keyboarddate",false);
        showVolumeControl=prefs.getBoolean("showvolumecontrol",true);
        showPitchControl=prefs.getBoolean("showpitchcontrol",true);
        showSpeedControl=prefs.getBoolean("showspeedcontrol",true);
        showBalanceControl=prefs.getBoolean("showbalancecontrol",true);

        importButtonType=prefs.getString("importfolderdefaultbuttontype","2");
        useNativeSound=prefs.getBoolean("usenativesound",false);

        semitonesPitch=prefs.getBoolean("semitonespitch",false);

        saveAchievedPosition=prefs.getBoolean("saveachievedposition",false);
        longPressSettings=prefs.getBoolean("buttonsettingsonlongpress",false);

        // Unparsable values fall back to 4.
        try {maxPitch=Integer.parseInt(prefs.getString("maxpitch","4"));} catch(Exception e) {maxPitch=4;}
        try {maxSpeed=Integer.parseInt(prefs.getString("maxspeed","4"));} catch(Exception e) {maxSpeed=4;}

        // Устанавливаем тип потока звука для регулировки громкости android
        try{setVolumeControlStream(AudioManager.STREAM_MUSIC);}
        catch(Exception e) {}

        try
        {
            getSupportActionBar().setIcon(R.drawable.ic_launcher);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        catch(Exception e) {}

        try
        {
            // API 29 and below use the storage root, and later versions the public Downloads
            // directory. A SoundSampler folder is created there if missing.
            if (Build.VERSION.SDK_INT <= 29)
            {
                downloadsPath=Environment.getExternalStorageDirectory().toString();
            }
            else
            {
                downloadsPath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            }

            File baseFile=new File(downloadsPath, "SoundSampler");
            if (!baseFile.exists()) {baseFile.mkdirs();}
        }
        catch(Exception e) {}

        try
        {
            // On first run the app folder is created first, because createDefaultButtons needs
            // externalPath. The flag is cleared before seeding so the seeding does not repeat.
            boolean firstRun = prefs.getBoolean("firstrun1", true);
            if (firstRun)
            {
                createAppFolder();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("firstrun1", false); editor.commit();

                createDefaultButtons();
            }

            // The grid is built from prefs every time the activity is created.
            reloadButtons();
        }
        catch(Exception e) {}

        // With background play on, API 33 and later first need the notification permission. If it
        // is missing it is requested with an explanation and the service starts from
        // onRequestPermissionsResult; otherwise the service starts now.
        playInBackground=prefs.getBoolean("playsoundsinbackgroundnew",false);

        if (playInBackground)
        {
            try
            {
                if (Build.VERSION.SDK_INT >= 33)
                {
                    if (!checkPermission("POST_NOTIFICATIONS",false,false))
                    {
                        checkPermission("POST_NOTIFICATIONS", true, true);
                    }
                    else
                    {
                        if (!serviceStarted)
                        {
                            startAudioService();
                        }
                    }
                }
                else
                {
                    if (!serviceStarted)
                    {
                        startAudioService();
                    }
                }
            }
            catch(Exception e) {}
        }

        try
        {
            SeekBar volumeBar = (SeekBar) findViewById(R.id.seekbarvolume);
            final TextView txtSeekbarVolume = (TextView) findViewById(R.id.seekbarvolumetext);
            txtSeekbarVolume.setText(resources.getString(R.string.volume_label) + ": " + String.valueOf(volumeBar.getProgress() + "%"));

            // volumeProgress takes the bar's position at this point rather than a value from
            // prefs.
            volumeProgress = volumeBar.getProgress();

            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) //fromUser - manually
                {
                    // The global volume is stored first because applyPanVolume works from
                    // the current global state.
                    volumeProgress = progress;
                    txtSeekbarVolume.setText(resources.getString(R.string.volume_label) + ": " + String.valueOf(progress) + "%");

                    // Each button recomputes its output from the new global volume, and a failure
                    // on one button is skipped.
                    for (SoundButton btn : buttonList)
                    {
                        if (btn!=null)
                        {
                            try {
                                btn.applyPanVolume();
                                btn.applyGains();
                            } catch (Exception e) {}
                        }
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });
        }
        catch(Exception e) {}

        // The pitch and speed bars are set up only on API 23 and later; below that their rows are
        // hidden.
        if (sdkVersion >= 23)
        {
            // pitchProgress is static, so a new instance in the same process restores the last
            // position, while a fresh process starts at 0.
            try {((SeekBar) findViewById(R.id.seekbarpitch)).setProgress(pitchProgress);}catch(Exception e) {}

            try
            {
                final SeekBar bar = (SeekBar) findViewById(R.id.seekbarpitch);
                final TextView txtPitch = (TextView) findViewById(R.id.seekbarpitchtext);

                if (semitonesPitch)
                {
                    // The semitone range is -12..12. setMin exists only from API 26, so on older
                    // devices the bar runs 0..12.
                    bar.setMax(12);
                    try
                    {
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {bar.setMin(-12);}
                    }
                    catch(Exception e) {}

                    txtPitch.setText(resources.getString(R.string.pitch_semitones_label)+": "+String.valueOf(bar.getProgress()));
                }
                else
                {
                    // The ratio range is -50..50, again with the minimum set only from API 26.
                    bar.setMax(50);

                    try
                    {
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {bar.setMin(-50);}
                    }
                    catch(Exception e) {}

                    txtPitch.setText(resources.getString(R.string.pitch_label) + ": " + String.format("%.2f",(pitchFromProgress(pitchProgress))));
                }

                //Pitch
                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        // Stored first because both the label and the playback parameters read the
                        // static value.
                        pitchProgress = progress;

                        if (!semitonesPitch) {txtPitch.setText(resources.getString(R.string.pitch_label) + ": " + String.format("%.2f",(pitchFromProgress(pitchProgress))));}
                        else
                        {
                            txtPitch.setText(resources.getString(R.string.pitch_semitones_label)+": "+String.valueOf(progress));
                        }

                        if (sdkVersion >= Build.VERSION_CODES.M) //23
                        {
                            for (SoundButton btn : buttonList)
                            {
                                if (btn != null) {
                                    try
                                    {
                                        PlaybackParameters pp;
                                        if (!useLinearGain)
                                        {
                                            // Player speed is the global factor times the button's
                                            // own speed, and pitch is the global ratio times the
                                            // button's pitch. For example, speed progress 75 with
                                            // maxSpeed 4 gives 2.5, and with button speed 1.2 the
                                            // result is 3.0.
                                            pp = new PlaybackParameters(speedFromProgress(speedProgress)*btn.speed, (progressToPitchRatio(pitchProgress) * btn.pitch));
                                        }
                                        else
                                        {
                                            // With linear gain, speed is either the global value
                                            // alone or the button's own value alone, depending on
                                            // useGlobalSpeed.
                                            pp = new PlaybackParameters((useGlobalSpeed ? (speedFromProgress(speedProgress)) : btn.speed * 1f), (progressToPitchRatio(pitchProgress) * btn.pitch));
                                        }

                                        // A button without a player throws here, and the catch
                                        // skips it.
                                        btn.player.setPlaybackParameters(pp);
                                    }
                                    catch (Exception e) {}
                                }
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        try
                        {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            SharedPreferences.Editor editor = prefs.edit();
                            // The final position is saved as a string under "seekbarpitch_" once
                            // the drag ends.
                            editor.putString("seekbarpitch_", String.valueOf(pitchProgress));
                            editor.apply();
                        }
                        catch(Exception e) {}
                    }
                });
            }
            catch(Exception e) {}
        }
        else {((LinearLayout) findViewById(R.id.pitchControlVisibility)).setVisibility(View.GONE);}

        if (sdkVersion >= 23)
        {
            try
            {
                final SeekBar bar = (SeekBar) findViewById(R.id.seekbarspeed);
                final TextView txtSpeed = (TextView) findViewById(R.id.seekbarspeedtext);
                // The label is set from the static speedProgress before the next line reads it
                // from the bar, so a fresh process shows 1.0 for the initial 50.
                txtSpeed.setText(resources.getString(R.string.speed_label) + ": " + String.valueOf(speedFromProgress(speedProgress)));

                speedProgress = bar.getProgress();

                //Speed
                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        speedProgress = progress;

                        txtSpeed.setText(resources.getString(R.string.speed_label) + ": " + String.format("%.2f",(speedFromProgress(speedProgress))));

                        if (sdkVersion >= Build.VERSION_CODES.M) //23
                        {
                            for (SoundButton btn : buttonList)
                            {
                                if (btn != null) {
                                    try
                                    {
                                        // Each player gets the global speed factor times its
                                        // button's speed.
                                        PlaybackParameters pp = new PlaybackParameters(speedFromProgress(speedProgress)*btn.speed);

                                        btn.player.setPlaybackParameters(pp);
                                    }
                                    catch (Exception e) {}
                                }
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }
                });
            }
            catch(Exception e) {}
        }
        else {((LinearLayout) findViewById(R.id.speedControlVisibility)).setVisibility(View.GONE);}

        try //INIT BALANCE
        {
            final SeekBar bar = (SeekBar) findViewById(R.id.seekbarbalance);
            TextView txtBalance = (TextView) findViewById(R.id.seekbarbalancetext);
            // As with speed, the label uses the static balanceProgress before it is reread from
            // the bar.
            txtBalance.setText(resources.getString(R.string.ingme_balance_label) + ": " + String.valueOf(progressToBalance(balanceProgress)));

            balanceProgress = bar.getProgress();

            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) //fromUser - manually
                {
                    balanceProgress = progress;
                    txtBalance.setText(resources.getString(R.string.ingme_balance_label) + ": " + String.valueOf(progressToBalance(balanceProgress)));

                    for (SoundButton btn : buttonList)
                    {
                        if (btn!=null)
                        {
                            try {
                                // The global balance overwrites every button's own balance before
                                // pan and gains are reapplied. For example, progress 75 sets 45 on
                                // all buttons.
                                btn.balance = progressToBalance(balanceProgress);
                                btn.applyPanVolume();
                                btn.applyGains();
                            } catch (Exception e) {}
                        }
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });
        }catch(Exception e) {}

        if (!showVolumeControl) {((LinearLayout) findViewById(R.id.volumeControlVisibility)).setVisibility(View.GONE);}
        else
        {((LinearLayout) findViewById(R.id.volumeControlVisibility)).setVisibility(View.VISIBLE);}
        if (!showPitchControl) {((LinearLayout) findViewById(R.id.pitchControlVisibility)).setVisibility(View.GONE);}
        else
        {
            // Pitch and speed rows become visible only on API 23 and later, matching their setup
            // above.
            if (sdkVersion>=23) {((LinearLayout) findViewById(R.id.pitchControlVisibility)).setVisibility(View.VISIBLE);}
        }
        if (!showSpeedControl) {((LinearLayout) findViewById(R.id.speedControlVisibility)).setVisibility(View.GONE);}
        else
        {
            if (sdkVersion>=23) {((LinearLayout) findViewById(R.id.speedControlVisibility)).setVisibility(View.VISIBLE);}
        }
        if (sdkVersion<23)
        {
            ((LinearLayout) findViewById(R.id.pitchControlVisibility)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.speedControlVisibility)).setVisibility(View.GONE);
        }

        if (!showBalanceControl) {((LinearLayout) findViewById(R.id.balanceControlVisibility)).setVisibility(View.GONE);}
        else
        {
            ((LinearLayout) findViewById(R.id.balanceControlVisibility)).setVisibility(View.VISIBLE);
        }

        try
        {
            // From here on, externalPath is the app-specific files directory on every API level,
            // replacing any value createAppFolder set on first run.
            externalPath=getExternalFilesDir("").toString();

            File baseFile=new File(externalPath, "SoundSampler");
            if (!baseFile.exists()) {baseFile.mkdirs();}

            soundModeGroup = (RadioGroup) findViewById(R.id.soundModeButtons);

            RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    // The listener acts only for the button that became checked and ignores the
                    // uncheck of the previous one.
                    RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                    boolean isChecked = checkedRadioButton.isChecked();
                    if (isChecked)
                    {
                        try
                        {
                            switch(checkedId)
                            {
                                // for multi layers
                                case R.id.sound_mode_multi_layer:
                                    try
                                    {
                                        soundMode = "MULTILAYER";
                                        queueMode = false;
                                        singleLayerMode = false;
                                    } catch (Exception e) {} break;

                                // for single layer
                                case R.id.sound_mode_single_layer:
                                    try
                                    {
                                        soundMode = "SINGLELAYER";
                                        queueMode = false;
                                        singleLayerMode = true;
                                    } catch (Exception e) {} break;

                                // for queue
                                case R.id.sound_mode_queue:
                                    try
                                    {
                                        // Switching into queue from a layer mode sets
                                        // switchedToQueue and makes the last playing TYPE2, TYPE4
                                        // or TYPE5 button current.
                                        if (soundMode.equals("MULTILAYER") || soundMode.equals("SINGLELAYER")) {switchedToQueue=true; findLastCommandButton();}

                                        soundMode = "QUEUE";
                                        queueMode = true;
                                        singleLayerMode = false;
                                    }
                                    catch (Exception e) {}
                                    break;
                            }

                            try {updateModeLabel();} catch(Exception e) {}
                        }
                        catch(Exception e) {}

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor editor = prefs.edit();

                        // The chosen mode is saved so that onCreate and onResume restore it.
                        editor.putString("soundmode", soundMode); editor.commit();
                    }
                }
            };

            soundModeGroup.setOnCheckedChangeListener(listener);
        }
        catch(Exception e) {}


        try
        {
            // Each of the four checkboxes defaults to on, and its bar and reset button are enabled
            // or disabled to match the saved state.
            boolean checkboxVolume = prefs.getBoolean("checkboxvolume",true);
            boolean checkboxPitch = prefs.getBoolean("checkboxpitch",true);
            boolean checkboxSpeed = prefs.getBoolean("checkboxspeed",true);
            boolean checkboxBalance = prefs.getBoolean("checkboxbalance",true);

            ((CheckBox) findViewById(R.id.control_canvertical_chk)).setChecked(checkboxVolume);
            if (checkboxVolume) {((SeekBar) findViewById(R.id.seekbarvolume)).setEnabled(true); ((Button) findViewById(R.id.seekbarVolumeResetbtn)).setEnabled(true);} else {((SeekBar) findViewById(R.id.seekbarvolume)).setEnabled(false); ((Button) findViewById(R.id.seekbarVolumeResetbtn)).setEnabled(false);}

            ((CheckBox) findViewById(R.id.control_vertical_chk)).setChecked(checkboxPitch);
            if (checkboxPitch) {((SeekBar) findViewById(R.id.seekbarpitch)).setEnabled(true); ((Button) findViewById(R.id.seekbarpitchResetbtn)).setEnabled(true);} else {((SeekBar) findViewById(R.id.seekbarpitch)).setEnabled(false); ((Button) findViewById(R.id.seekbarpitchResetbtn)).setEnabled(false);}

            ((CheckBox) findViewById(R.id.control_horizontal_chk)).setChecked(checkboxSpeed);
            if (checkboxSpeed) {((SeekBar) findViewById(R.id.seekbarspeed)).setEnabled(true); ((Button) findViewById(R.id.seekbarspeedResetbtn)).setEnabled(true);} else {((SeekBar) findViewById(R.id.seekbarspeed)).setEnabled(false); ((Button) findViewById(R.id.seekbarspeedResetbtn)).setEnabled(false);}

            ((CheckBox) findViewById(R.id.control_balance_chk)).setChecked(checkboxBalance);
            if (checkboxBalance) {((SeekBar) findViewById(R.id.seekbarbalance)).setEnabled(true); ((Button) findViewById(R.id.seekbarbalanceResetbtn)).setEnabled(true);} else {((SeekBar) findViewById(R.id.seekbarbalance)).setEnabled(false); ((Button) findViewById(R.id.seekbarbalanceResetbtn)).setEnabled(false);}
        }
        catch(Exception e) {}

    }


    @Override
    protected void onStart()
    {
        super.onStart();
        // Together with onStop, this keeps activeInstance non-null only while the activity is
        // started.
        activeInstance = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activeInstance = null;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	//-----------------------------------------
	@Override
	public void onDestroy()
    {
		// Cleanup runs after super in this order: banner, then service, then every player.
		super.onDestroy();
        try {adManager.destroyBanner();} catch (Exception e){}

        try {stopAudioService();} catch(Exception e) {}

        try {stopAllButtons();} catch(Exception e) {}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
            // Opens the settings screen, and onResume applies any changed settings on return.
            case R.id.settings:
                Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity2.class);
                startActivity(settingsIntent);

                break;

            case R.id.more_apps:
                openRateApp();
                break;

            case R.id.menu_website:
                openWebsite();
                break;

            case R.id.menu_exit:
                showExitDialog();
                break;

            case R.id.menu_delete_all_audio_files:
                // This item opens the multi-file picker to add buttons. It is blocked while ads
                // are opted out.
                if (adManager.isOptedOutOfAllAds()) {Toast.makeText(this,"Allow ads in [MENU - Ads preferences] to use this feature.",Toast.LENGTH_SHORT).show(); break;}

                try
                {
                    // The picker needs READ_MEDIA_AUDIO on API 33 and later and
                    // WRITE_EXTERNAL_STORAGE before that. If the permission is missing it is
                    // requested, and the item must be chosen again after granting.
                    if (sdkVersion>=23 && (targetSdk>=23))
                    {
                        if (Build.VERSION.SDK_INT >= 33)
                        {
                            if (!checkPermission("READ_MEDIA_AUDIO",false,false)) {checkPermission("READ_MEDIA_AUDIO", true,true); break;}
                        }
                        else
                        {
                            if (!checkPermission("WRITE_EXTERNAL_STORAGE",false,false)) {checkPermission("WRITE_EXTERNAL_STORAGE", true,true); break;}
                        }
                    }
                }
                catch(Exception e) {}

                // maxButtons comes from the clamped "numberbuttons" in onResume, so when the count
                // equals the limit the picker is refused.
                if (maxButtons<maxButtonsLimit)
                {
                    startFilePickerRequest(requestPickButtons);
                }
                else {showToast("In lite version maximum number of buttons is 48");}

                break;

            case R.id.menuMain_WatchVideoToRemoveAds:
                adManager.showRemoveAdsDialog();
                break;

            case R.id.action_settings:
                adManager.showAdsPreferencesDialog();
                break;

            case R.id.menu_full_screen_mode:
                try
                {
                    // Toggles the checkable item and mirrors it in fullScreenMode. Entering full
                    // screen also stops every sound.
                    item.setChecked(!item.isChecked()); fullScreenMode=item.isChecked();

                    Toast toast;
                    if (!fullScreenMode)
                    {
                        GridView buttonsGridView = (GridView)findViewById(R.id.buttonsgridview);
                        if (nightMode.equals("LIGHT")) {buttonsGridView.setBackgroundColor(Color.WHITE);} //LIGHT,DARK
                        else {buttonsGridView.setBackgroundColor(Color.parseColor("#222222"));}
                        toast = Toast.makeText(this, resources.getString(R.string.exitfullscreenmode), Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        GridView buttonsGridView = (GridView)findViewById(R.id.buttonsgridview); buttonsGridView.setBackgroundColor(Color.RED);
                        stopAllButtons();

                        toast = Toast.makeText(this, resources.getString(R.string.fullscreenmodeon) + "\n" + resources.getString(R.string.use_exit_button_to_exit_full_screen), Toast.LENGTH_LONG);
                    }

                    toast.show();
                }
                catch(Exception e) {}
                break;

            case R.id.menu_load_initial_config:
                askLoadInitialConfig();
                break;

            case R.id.menu_clear_project_and_buttons:
                askClearProject();
                break;

            case R.id.menu_language:
                showLanguageDialog();
                break;
		}
		// Handled items still fall through to the superclass.
		return super.onOptionsItemSelected(item);
	}

    /**
     * Without background play, every sound stops when the activity pauses. With it, a started
     * service is stopped once hasActivePlayback reports that nothing is playing.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        try {adManager.pauseBanner();} catch (Exception e){}

        if (!playInBackground)
        {
            stopAllButtons();
        }
        else
        {
            if (serviceStarted)
            {
                if (!hasActivePlayback())
                {
                    stopAudioService(); //если нет звуков вообще
                }
            }
        }
    }

    @Override
	 public boolean onPrepareOptionsMenu(Menu menu) {

        updateMenuTitles(menu);

        try {menu.findItem(R.id.menu_full_screen_mode).setChecked(fullScreenMode);} catch(Exception e) {}

        // The about item shows the version label joined to projectTitle.
        menu.findItem(R.id.menu_about).setTitle(versionLabel+" - "+projectTitle);

        // The ad manager may adjust menu items after the titles are set.
        try {adManager.updateMenuItems(menu);} catch (Exception e){}
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Handles only code 15, the POST_NOTIFICATIONS request from checkPermission: a grant starts
     * the audio service, a denial shows a notice, and below API 33 it returns without acting.
     * Other codes go to the superclass.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        //**********************************************************
        if (requestCode==15)
        {
            try
            {
                if (Build.VERSION.SDK_INT<33) {return;}
                else
                {
                    if ((grantResults.length>0) && (grantResults[0]==PackageManager.PERMISSION_GRANTED)) //allow
                    {
                        try {startAudioService();} catch(Exception e) {}
                    }
                    else //deny
                    {
                        Toast.makeText(this," You have to allow notification in order app to play audio files in background.",Toast.LENGTH_LONG).show();
                    }
                }
            }
            catch(Exception e)
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //**********************************************************************************
	@Override
    public void onResume()
	{
		super.onResume();
        try {adManager.resumeBanner();} catch (Exception e){}

        // Layout-related values are snapshotted so that, after prefs are reread, the grid is
        // rebuilt only when one of them changed.
        boolean customSizeOld=customButtonSize;
        int buttonSizeOld=buttonSize;
        int maxButtonsOld=maxButtons;
        int distanceSizeOld=distanceSize;
        boolean useScrollOld=useScroll;
        int scrollZoneSizeOld=scrollZoneSize;
        int buttonFontSizeOld=buttonFontSize;
        int buttonInfoTextSizeOld=buttonInfoTextSize;
        int buttonMaxLinesOld=buttonMaxLines;
        boolean useAdditionalNameOld=useAdditionalName;
        boolean buttonAllCapsOld=buttonAllCaps;
        double widthHeightRatioOld=widthHeightRatio;

        try
        {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            boolean oldPlayInBackground=playInBackground;
            playInBackground=prefs.getBoolean("playsoundsinbackgroundnew",false);

            // A theme change restarts the app, since the theme is applied only in onCreate.
            String previousMode=nightMode; nightMode=prefs.getString("nightmode","LIGHT");
            if (!nightMode.equals(previousMode))
            {
                restartApp();
            }

            try
            {
                // When the background setting changed, turning it off stops a started service and
                // turning it on starts one, asking for notification permission first on API 33 and
                // later.
                if (playInBackground!=oldPlayInBackground) //changed value
                {
                    if (!playInBackground)
                    {
                        if (serviceStarted)
                        {
                            stopAudioService();
                        }
                    }
                    else
                    {
                        if (Build.VERSION.SDK_INT >= 33)
                        {
                            if (!checkPermission("POST_NOTIFICATIONS",false,false))
                            {
                                checkPermission("POST_NOTIFICATIONS", true, true);
                            }
                            else
                            {
                                if (!serviceStarted)
                                {
                                    startAudioService();
                                }
                            }
                        }
                        else
                        {
                            if (!serviceStarted) {startAudioService();}
                        }
                    }
                }
                else //NOT CHANGED VALUE
                {
                    // When the setting is unchanged and on, the service is started if needed, but
                    // a missing notification permission is not asked for again here.
                    if (playInBackground)
                    {
                        if (Build.VERSION.SDK_INT >= 33)
                        {
                            if (!checkPermission("POST_NOTIFICATIONS",false,false)) {}
                            else
                            {
                                if (!serviceStarted)
                                {
                                    startAudioService();
                                }
                            }
                        }
                        else
                        {
                            if (!serviceStarted)
                            {
                                startAudioService();
                            }
                        }
                    }
                }
            }
            catch(Exception e) {}

            customButtonSize=prefs.getBoolean("usecustombuttonsize",false);
            useAdditionalName=prefs.getBoolean("useadditionalname",true);
            useScroll=prefs.getBoolean("usescroll",false);

            try {buttonInfoTextSize=Integer.parseInt(prefs.getString("buttoninformationtextsize","12"));}
            catch(Exception e) {}

            try {browserButtonId=Integer.parseInt(prefs.getString("playbuttonidinbrowser","1")); if ((browserButtonId<=0) || (browserButtonId>20)) {browserButtonId=1;}} catch(Exception e) {}
            try {buttonMaxLines=Integer.parseInt(prefs.getString("buttonmaxlines","4"));} catch(Exception e) {}

            try
            {
                widthHeightRatio=Double.valueOf(prefs.getString("width2heightratio", "1"));
                if (widthHeightRatio<=0) {widthHeightRatio=1;}
            }
            catch(Exception e) {}

            useDateTimeKeyboard =prefs.getBoolean("keyboarddate",false);
            useNativeSound=prefs.getBoolean("usenativesound",false);
            importButtonType=prefs.getString("importfolderdefaultbuttontype","2");

            try{maxPitch=Integer.parseInt(prefs.getString("maxpitch","4"));} catch(Exception e) {maxPitch=4;}
            try {maxSpeed=Integer.parseInt(prefs.getString("maxspeed","4"));} catch(Exception e) {maxSpeed=4;}

            try
            {
                buttonSize = Integer.valueOf(prefs.getString("buttonsize", "150"));
                distanceSize = Integer.valueOf(prefs.getString("distancesize", "10"));

                buttonFontSize = Integer.valueOf(prefs.getString("buttonfontsize", "14"));
                scrollZoneSize = Integer.valueOf(prefs.getString("scrollzonesize", "40"));
            }
            catch(Exception e) {buttonSize = 150;}

            // Zero, negative or over-limit counts become maxButtonsLimit, so "60" with limit 48
            // gives 48. An unparsable value gives 20.
            try
            {
                maxButtons=Integer.parseInt(prefs.getString("numberbuttons","20"));
                if ((maxButtons<=0) || (maxButtons>maxButtonsLimit)) {maxButtons=maxButtonsLimit;}
            }
            catch(Exception e) {maxButtons=20;}

            buttonAllCaps=prefs.getBoolean("buttonallcaps",true);

            // Any changed layout value, including the button count, triggers a full rebuild from
            // prefs, which also stops playback.
            if ((customSizeOld!=customButtonSize) || (buttonSizeOld!=buttonSize) || (maxButtonsOld!=maxButtons) ||
                    (distanceSizeOld!=distanceSize) || (useScrollOld!=useScroll) || (scrollZoneSizeOld!=scrollZoneSize) || (buttonFontSizeOld!=buttonFontSize) ||
                    (useAdditionalNameOld!=useAdditionalName) || (buttonInfoTextSizeOld!=buttonInfoTextSize) || (buttonMaxLinesOld!=buttonMaxLines) || (buttonAllCapsOld!=buttonAllCaps) || (widthHeightRatioOld!=widthHeightRatio))
            {
                reloadButtons();
            }

            try {nativeSoundChannels=Integer.parseInt(prefs.getString("nativesoundchannels","1"));} catch(Exception e) {}
            try {stopOffset=Integer.parseInt(prefs.getString("stopoffset","150"));} catch(Exception e) {stopOffset=150;}
            alwaysStartThread=prefs.getBoolean("alwaysstartthread",true);
            showStartLeftTime=prefs.getBoolean("showstartlefttime",true);
            showFileLength=prefs.getBoolean("showfilelength",true);

            try {buttonInfoTextSize=Integer.parseInt(prefs.getString("buttoninformationtextsize","12"));}
            catch(Exception e) {}

            boolean displayProjectName=prefs.getBoolean("showprojectname",false);
            // The title view is updated only when its visibility setting changed.
            if (showProjectName!=displayProjectName)
            {
                showProjectName=displayProjectName;

                TextView lblProjectName = (TextView) findViewById(R.id.project_title);
                lblProjectName.setText(projectName);
                if (showProjectName) {lblProjectName.setVisibility(View.VISIBLE);} else {lblProjectName.setVisibility(View.GONE);}
            }

            showBrowserSuggestions=prefs.getBoolean("showsuggestionsinbrowser",true);
            browserVolume=Integer.parseInt(prefs.getString("browservolume","50"));

            boolean showFastSwitchModeOld=showFastSwitchMode;

            showFastSwitchMode = prefs.getBoolean("showfastswitchsoundmode", true);

            if (showFastSwitchModeOld!=showFastSwitchMode)
            {
                LinearLayout displaySoundMode = (LinearLayout) findViewById(R.id.settingsSoundModeDisplay);
                if (showFastSwitchMode) {displaySoundMode.setVisibility(View.VISIBLE);} else {displaySoundMode.setVisibility(View.GONE);}
            }

            String oldSoundMode=soundMode;

            soundMode=prefs.getString("soundmode","MULTILAYER");

            try
            {
                if (soundMode.equals("MULTILAYER")) {queueMode=false; singleLayerMode=false;}
                else
                {
                    if (soundMode.equals("SINGLELAYER")) {queueMode=false; singleLayerMode=true;}
                    else {queueMode=true; singleLayerMode=false;}
                }

                updateModeLabel();
            }
            catch(Exception e) {}

            // The radio button is checked again only when the stored mode differs from the current
            // one, and its listener then saves that mode once more.
            if (!(oldSoundMode.equals(soundMode)))
            {
                // for multi layers
                if(soundMode.equals("MULTILAYER")) {((RadioButton) findViewById(R.id.sound_mode_multi_layer)).setChecked(true);}

                // for single layer
                else
                {
                    if(soundMode.equals("SINGLELAYER")) {((RadioButton) findViewById(R.id.sound_mode_single_layer)).setChecked(true);}

                    // for queue
                    else {((RadioButton) findViewById(R.id.sound_mode_queue)).setChecked(true);}
                }
            }

            boolean pitchSemitonesOld=semitonesPitch;

            semitonesPitch=prefs.getBoolean("semitonespitch",false);

            saveAchievedPosition=prefs.getBoolean("saveachievedposition",false);
            longPressSettings=prefs.getBoolean("buttonsettingsonlongpress",false);

            // Switching pitch modes re-ranges the bar and centres it, as onCreate ranges it.
            // Semitones use -12..12 and the ratio mode uses -50..50, both with 0 as zero.
            if (pitchSemitonesOld!=semitonesPitch) //pitch controls type  changed
            {
                final SeekBar bar = (SeekBar) findViewById(R.id.seekbarpitch);
                final TextView txtPitch = (TextView) findViewById(R.id.seekbarpitchtext);

                if (semitonesPitch)
                {
                    bar.setMax(12);
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {bar.setMin(-12);}
                    // Centring at 0 gives neutral pitch in both ranges.
                    bar.setProgress(0);

                    txtPitch.setText(resources.getString(R.string.pitch_semitones_label)+": "+String.valueOf(bar.getProgress()));
                }
                else
                {
                    bar.setMax(50);
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {bar.setMin(-50);}
                    bar.setProgress(0);

                    txtPitch.setText(resources.getString(R.string.pitch_label) + ": " + String.format("%.2f",(pitchFromProgress(bar.getProgress()))));
                }

                // pitchProgress follows the bar after the re-range, so playback and the label
                // agree.
                pitchProgress= bar.getProgress();
            }
        }
        catch (Exception e) {}



        try
        {
            ScrollView scrollView=(ScrollView)findViewById(R.id.controlsscrollview);
            CustomGridView buttonsGridView=(CustomGridView) findViewById(R.id.buttonsgridview);

            // The grid counts as scrollable when it is taller than the scroll view's height minus
            // its padding, for example a 1100 px grid in a 1000 px view with no padding. Heights
            // read before the first layout pass are 0, which gives false.
            int gridHeight=buttonsGridView.getHeight();
            int svHeight=scrollView.getHeight();
            int pt=scrollView.getPaddingTop();
            int pb=scrollView.getPaddingBottom();
            gridScrollable=svHeight<(gridHeight+pt+pb);
        }
        catch(Exception e) {}

	}
	
}
