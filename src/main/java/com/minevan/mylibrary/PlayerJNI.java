/*
 * Wraps a native audio player. The constructor loads the libraryplayer library and reads the
 * device's output sample rate and frames per buffer. It hands those values to native code, then
 * sets up and starts an output stream with the given channel count, in that order. Once an
 * instance exists, loadWavAsset passes whole files to native code under an index, and playSound
 * and stopSound trigger or stop a sound by id.
 */
package com.minevan.mylibrary;

import android.content.Context;
import android.media.AudioManager;

import java.io.File;
import java.io.FileInputStream;

public class PlayerJNI {

    /**
     * These defaults are replaced by the constructor's arguments before any native call reads
     * them.
     */
    int channels = 2;
    int bufferCount = 1;

    Context context;

    public native void setupAudioStreamNative(int channels);

    public native void startAudioStreamNative();

    public native boolean loadWavAssetNative(byte[] m_audioBytesLoaded, int index, float gain, int offset);

    public native void trigger(int soundId);
    public native void triggerStop(int soundId);

    public native void setDefaultStreamValues(int defaultSampleRate, int defaultFramesPerBurst);

    public void playSound(int triggerId) {
        trigger(triggerId);

    }
    public void stopSound(int triggerId) {
         triggerStop(triggerId);

    }

    /**
     * Returns false when the file cannot be opened or read, or when any exception is thrown.
     * Otherwise it returns the native loader's result.
     */
    public boolean loadWavAsset(String sampleFile,int index,float gain) {
        boolean ret = false;

        try {
            File fileent = new File(sampleFile);
            try (FileInputStream fis = new FileInputStream(fileent)) {
                int size = fis.available();
                byte[] m_audioBytesLoaded = new byte[size];

                fis.read(m_audioBytesLoaded, 0, size);

                // bufferCount is passed in the parameter named offset.
                ret = loadWavAssetNative(m_audioBytesLoaded,index,gain ,bufferCount);
            }

        } catch (Exception e) {
            // a sample that cannot be read is reported as not loaded
        }
        return ret;
    }


    public PlayerJNI(Context context, int channels, int bufferCount) {

        this.context = context;
        // The library must load before the native calls at the end of this constructor can run.
        System.loadLibrary("libraryplayer");

        this.channels = channels;
        this.bufferCount = bufferCount;

        // the native stream uses the device's preferred output rate and buffer size
        AudioManager myAudioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String nativeParam = myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        // A missing or non-numeric property makes parseInt throw, so construction fails before the
        // stream is set up.
        int defaultSampleRate = Integer.parseInt(nativeParam);
        nativeParam = myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        int defaultFramesPerBurst = Integer.parseInt(nativeParam);

        // Stream defaults are set before setup, and setup comes before start.
        setDefaultStreamValues(defaultSampleRate, defaultFramesPerBurst);
        setupAudioStreamNative(this.channels);
        startAudioStreamNative();

    }
}
