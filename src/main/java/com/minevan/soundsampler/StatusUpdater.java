/*
 * Runs on the main handler's thread for each poll; while the pad's player is playing, it passes
 * the current position to onPlayTick when the poller asks for ticks, then to onProgressTick, and
 * refreshes the currentTime summary.
 */
package com.minevan.soundsampler;

import androidx.media3.exoplayer.ExoPlayer;

import android.widget.TextView;

class StatusUpdater implements Runnable {

    final StatusPoller poller;

    StatusUpdater(StatusPoller p) {
        poller = p;
    }

    @Override
    public void run() {
        ExoPlayer p = poller.pad.player;
        if ((p == null) || (!p.isPlaying())) return;

        // Separate try blocks let progress updates run even if onPlayTick throws.
        try {
            if (poller.playTicks)
                if (poller.pad.player != null)
                    poller.pad.onPlayTick(poller.pad.player.getCurrentPosition());
        } catch (Exception e) {
        }

        try {
            if (poller.pad.player != null) {
                poller.pad.onProgressTick(poller.pad.player.getCurrentPosition());
                if (MainActivity.showPlayingSummary)
                    ((TextView)SoundButton.rootView.findViewById(R.id.currentTime)).setText(MainActivity.buildPlayingSummary());
            }
        } catch (Exception e) {
        }
    }
}
