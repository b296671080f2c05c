package com.minevan.soundsampler;

import audio.AudioEngine;

import android.widget.TextView;

/**
 * Runs on the main thread and does nothing unless the player exists and is playing. Play ticks
 * fire only when the poller asked for them.
 */
class StatusUpdater implements Runnable {

    final StatusPoller poller;

    StatusUpdater(StatusPoller p) {
        poller = p;
    }

    @Override
    public void run() {
        AudioEngine p = poller.screen.player;
        if ((p == null) || (!p.isPlaying())) return;

        // This has its own try, so a failing play tick does not block the progress update below.
        try {
            if (poller.playTicks)
                if (poller.screen.player != null)
                    poller.screen.onPlayTick(poller.screen.player.getPosition());
        } catch (Exception e) {
        }

        try {
            if (poller.screen.player != null) {
                poller.screen.onProgressTick(poller.screen.player.getPosition());
                if (MainActivity.showCurrentTime)
                    ((TextView)PlayerScreen.rootView.findViewById(R.id.currentTime)).setText(MainActivity.currentTimeText());
                int index = poller.source.index;
            }
        } catch (Exception e) {
        }
    }
}
