/*
 * Shapes one pad's playback on a worker thread. On each pass it reads the player position in
 * milliseconds and stops once past the limit, which is in seconds. It writes fade gain and an
 * optional sine pan sweep into the shared ButtonSettings, then pushes left and right gains to the
 * player. Progress code 1 moves the seek bar and code 0 resets the play button, both on the UI
 * thread. Setting stopRequested ends the loop on its next pass.
 */
package com.minevan.soundsampler;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.SeekBar;

class PlaybackTask extends AsyncTask<Void, Integer, String> {
    private ButtonSettings settings;
    boolean stopRequested = false;
    double position = -1;
    double elapsed = 0, remaining = 100000, offset = 0, limit = 0;
    int sleepMs = 10, step = 0;

    public PlaybackTask(ButtonSettings settings) {
        this.settings = settings;
        sleepMs = MainActivity.refreshIntervalMs;

        if (this.settings.useCrop) {
            // A crop whose start lies after its end falls back to the full media length.
            limit = (this.settings.startPosition > this.settings.endPosition) ? this.settings.mediaLength : this.settings.endPosition;
        } else {
            limit = this.settings.mediaLength;
        }
    }

    void applyPingPong() {
        // one full sine swing per period; 0.0174444... is 3.14 / 180 (degrees to radians)
        settings.panOffset = -settings.balance + (float) Math.sin((float) elapsed % (float) settings.pingPongPeriod / (float) settings.pingPongPeriod * 0.017444444444444446 * 360.0) * 90;
        if (settings.balance + settings.panOffset > 90) settings.panOffset = 90;
        if (settings.balance + settings.panOffset < -90) settings.panOffset = -90;
    }

    void applyFade(int direction) {
        // Direction 0 scales by progress into the fade-in, with fadeInLength 2 and offset 0.5
        // giving 0.25. Other directions scale by the seconds left. A zero length gives full gain
        // rather than a division by zero.
        if (direction == 0) {
            if (settings.fadeInLength > 0) {
                settings.maxGain = (float) offset / (float) settings.fadeInLength;
            } else {
                settings.maxGain = 1.0F;
            }
        } else if (settings.fadeOutLength > 0) {
            settings.maxGain = (float) remaining / (float) settings.fadeOutLength;
        } else {
            settings.maxGain = 1.0F;
        }
        if (settings.maxGain < 0)
            settings.maxGain = 0;
        if (settings.maxGain > 1.0)
            settings.maxGain = 1.0F;
    }

    // used to run async task in the background
    protected String runPlayback(Void... params) {
        try {
            elapsed = 0;
            remaining = 100000;
            step = 0;
            offset = 0;
            while (true) {
                if (stopRequested) break;
                position = settings.mediaPlayer.getCurrentPosition();
                publishProgress(1);

                if (limit > 0) {
                    // Dividing by 1000 here and below puts the millisecond position into the
                    // seconds used by limit and startPosition.
                    if (position > limit * 1000) {
                        publishProgress(0);
                        stopRequested = true;
                        break;
                    }
                }
                remaining = limit - position / 1000;

                offset = position / 1000 - settings.startPosition;
                if (offset < 0)
                    offset = 0;
                if (settings.fadeEnabled) {

                    if (offset <= settings.fadeInLength) {
                        applyFade(0);
                    }
                    // This runs after the fade-in, so where both windows overlap the fade-out gain
                    // wins.
                    if (remaining <= settings.fadeOutLength) {
                        applyFade(1);
                    }
                }

                if (settings.pingPong && (settings.pingPongPeriod > 0)) {
                    applyPingPong();
                }

                settings.updateVolume();
                try {
                    settings.mediaPlayer.setVolume(settings.leftGain, settings.rightGain);
                } catch (Exception e) {
                }

                SystemClock.sleep(sleepMs);
                // elapsed sums the nominal sleep time, not wall time, and drives both the pan
                // sweep and the check below.
                elapsed += (double) sleepMs / 1000.0;

                // After about one second of passes, a position of 0 is taken as playback having
                // stopped, so the button is reset and the loop ends.
                if (elapsed > 1) {
                    if (position == 0) {
                        settings.resetPlayButton();
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    // is called from onProgressUpdate to update the seek bar
    protected void updateProgress(Integer... item) {

        try {
            if (item[0] == 0) {
                settings.resetPlayButton();
            } else if (item[0] == 1) {

                if (!(stopRequested)) {
                    SeekBar seekBar = (SeekBar) settings.findViewById(R.id.seek_bar1);
                    // Milliseconds over a length in seconds gives 0 to 1000 across the whole
                    // media: 15000 ms into 30 s gives 500.
                    seekBar.setProgress((int) (position / settings.mediaLength));
                }
            }
        } catch (Exception e) {
        }
    }

    // is called when the task is complete
    protected void onFinished(String result) {
        try {
            elapsed = 0;
            remaining = 100000;

        } catch (Exception e) {
        }
    }

    // called before the task is executed (can be used to e.g. show a progress dialog box)
    protected void onPreExecute() {

    }

    // called to update any progress (progress callback will call this method)
    protected void onProgressUpdate(Integer[] item) {
        updateProgress(item);
    }

    // called upon background task successful completion
    protected void onPostExecute(String result) {
        onFinished(result);
    }

    @Override
    protected String doInBackground(Void... params) {
        // AsyncTask runs this off the UI thread, so the polling loop never blocks the interface;
        // the result is always null.
        return runPlayback(params);
    }
}
