/*
 * Runs a marker script off the UI thread: runLoop steps a tick counter, sleeps one tick length
 * between steps, and publishes each matching marker command plus a once-per-second time update. On
 * the UI thread, showProgress runs those commands on the pad and updates the status text.
 * finishRun then hides that text and either stops the pad or, for a TYPE4 pad, starts the script
 * again. Setting cancelled ends the loop at the next tick.
 */
package com.minevan.soundsampler;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

/**
 * Plays a script on a tick clock running at sampleDivisor ticks per second. It counts up to the
 * largest time in markerTimes and publishes the marker command whose time matches each tick.
 */
class ScriptTask extends AsyncTask<Void, String, String> {
    /**
     * Read once per tick; once it is set, the loop exits before firing that tick's markers.
     */
    boolean cancelled = false;
    int tick = 0;
    double threshold = 100000;
    boolean running = false;
    double target = 0;
    long lastTickTime = 0;

    String lastCommand = "";
    private SoundButton pad;

    protected String runLoop(Void[] params) {
        try {
            running = true;
            tick = 0;
            target = 0;
            try {
                // An empty markerTimes makes max throw. Target then stays 0 and the loop runs
                // exactly one tick.
                target = Collections.max(pad.markerTimes);
            } catch (Exception e) {
            }
            int t = 0;
            // A TYPE5 pad resumes from achievedPosition seconds and restarts at 0 when that is at
            // or past the last marker; e.g. position 3 at sampleDivisor 10 starts at tick 30.
            if (pad.type.equals("TYPE5")) {
                t = pad.achievedPosition;
                if (t > 0) {
                    if (t >= target) t = 0;
                    tick = t * (pad.sampleDivisor);
                } else t = 0;
            }
            // The bound is inclusive: a last marker at 2.5 s with 10 ticks per second runs ticks 0
            // through 25.
            while (tick <= Math.round(target * pad.sampleDivisor)) {
                if (cancelled) {
                    running = false;
                    pad.scriptRunning = false;
                    // Saves whole seconds by integer division, so tick 37 at divisor 10 resumes at
                    // 3.
                    if (pad.type.equals("TYPE5"))
                        pad.achievedPosition = tick / pad.sampleDivisor;
                    return null;
                }
                // A marker fires only if its time equals tick / sampleDivisor as a double, so
                // times that fall between ticks never fire.
                for (int i = 0; i < pad.markerTimes.size(); i++)
                    if (pad.markerTimes.get(i) == (double) tick / pad.sampleDivisor) {
                        publishProgress(pad.markerCommands.get(i));
                    }
                long pause;
                pause = 0;
                // Sleeps one tick minus the time spent since the last sleep ended, capped at one
                // tick so the sleep never goes negative; e.g. divisor 10 and 30 ms of work gives a
                // 70 ms sleep.
                if (lastTickTime != 0) {
                    pause = System.currentTimeMillis() - lastTickTime;
                    if(pause>=1000/pad.sampleDivisor)pause=1000/pad.sampleDivisor;
                }
                SystemClock.sleep((1000 / pad.sampleDivisor) - pause);
                lastTickTime = System.currentTimeMillis();


                // Two-element publish, which showProgress routes to the status text instead of
                // running it.
                if (tick % pad.sampleDivisor == 0) {
                    publishProgress("time", String.valueOf(tick / pad.sampleDivisor));
                }
                tick++;
            }
            return null;
        } catch (Exception e) {
            return null;
        }

    }

    protected void finishRun(String result) {
        try {
            TextView tv = (TextView)SoundButton.rootView.findViewById(R.id.done);
            tv.setText("");
            tv.setVisibility(View.GONE);
            threshold = 100000;
            running = false;
            pad.scriptRunning = false;
            if (!pad.type.equals("TYPE4")) {
                pad.scriptStopRequested = true;
                pad.stop();
            } else {
                // Only a TYPE4 script that ran past its last tick starts the script again. A
                // TYPE4 script cancelled before, or during its last tick's sleep, stops like the
                // other types.
                if (!cancelled && tick > Math.round(target * pad.sampleDivisor)) {
                    pad.startScript();
                    pad.applyPlayColors();
                } else {
                    pad.scriptStopRequested = true;
                    pad.stop();
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * A single value is a marker command; two values carry the elapsed seconds for the status
     * line, which also shows the last command.
     */
    protected void showProgress(String... progress) {
        try {
            if (progress.length == 1) {
                pad.runScriptCommand(progress[0]);
                lastCommand = (progress[0].contains("volume") || progress[0].contains("speed") || progress[0].contains("pitch") || progress[0].contains("balance") || progress[0].contains("stop")) ? progress[0] : "BUTTON " + progress[0];
            } else {
                ((TextView)SoundButton.rootView.findViewById(R.id.done)).setText("Script is running...  " + progress[1] + "   " + lastCommand);
            }
        } catch (Exception e) {
        }

    }

    public ScriptTask(SoundButton button) {
        super();
        pad = button;

    }

    @Override
    protected String doInBackground(Void... params) {

        return runLoop(params);
    }

    @Override
    protected void onPostExecute(String result) {
        finishRun(result);
    }

    @Override
    protected void onPreExecute() {
        TextView tv = (TextView)SoundButton.rootView.findViewById(R.id.done);
        tv.setText("Script is running...");
        tv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        showProgress(progress);
    }
}
