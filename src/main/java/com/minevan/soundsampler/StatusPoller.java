/*
 * Loops on the thread that runs it, posting a StatusUpdater to the pad's mainHandler and pausing
 * 100 ms between posts, until the pad's player is null or the thread is interrupted.
 */
package com.minevan.soundsampler;

class StatusPoller implements Runnable {

    final SoundButton pad;
    final boolean playTicks;
    StatusPoller(SoundButton s, boolean playTick) {
        pad = s;
        playTicks= playTick;
    }

    @Override
    public void run() {
        while(true){

            if(pad.player==null) return;
            if(pad.mainHandler!=null) pad.mainHandler.post(new StatusUpdater(this));


            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {  Thread.currentThread().interrupt(); return;}
        }
    }
}
