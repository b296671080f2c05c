/*
 * Reorders sound pads by drag and drop. A pad shows its stop colors while a drag hovers over it.
 * On a drop, the dragged entry in MainActivity.buttonList moves to the target's slot, every pad is
 * renumbered and saved, and the activity rebuilds its buttons. Every view using this listener must
 * be a SoundButton.
 */
package com.minevan.soundsampler;

import android.view.DragEvent;
import android.view.View;

class PadDragListener implements View.OnDragListener {

    MainActivity activity = null;

    public PadDragListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            // Returning true here, through the break to the final return, keeps this view
            // receiving the later drag events.
            case DragEvent.ACTION_DRAG_STARTED:
                // do nothing
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                ((SoundButton) v).applyStopColors();
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                ((SoundButton) v).applyCustomColors();
                break;
            case DragEvent.ACTION_DROP:
                try {
                    MainActivity.dropIndex = ((SoundButton) v).index;
                    if (MainActivity.draggedIndex != MainActivity.dropIndex) {
                        if (MainActivity.dropIndex < MainActivity.draggedIndex) {
                            // Moving up: inserting first shifts the original one place right,
                            // hence draggedIndex + 1. Dragging 3 to 1 on [a,b,c,d] gives
                            // [a,d,b,c,d], then [a,d,b,c].
                            MainActivity.buttonList.add(MainActivity.dropIndex, MainActivity.buttonList.get(MainActivity.draggedIndex));
                            MainActivity.buttonList.remove(MainActivity.draggedIndex + 1);
                        } else {
                            // Moving down: the original has not shifted, so it is removed at
                            // draggedIndex. Dragging 0 to 2 on [a,b,c,d] gives [a,b,c,a,d], then
                            // [b,c,a,d].
                            MainActivity.buttonList.add(MainActivity.dropIndex + 1, MainActivity.buttonList.get(MainActivity.draggedIndex));
                            MainActivity.buttonList.remove(MainActivity.draggedIndex);
                        }
                        // Renumbers from 0 so each saved index matches its list position.
                        int i = 0;
                        for (SoundButton p : MainActivity.buttonList) {
                            p.index = i;
                            p.saveSettings();
                            i++;
                        }
                        activity.reloadButtons();
                    }
                } catch (Exception e) {
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                ((SoundButton) v).applyCustomColors();
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            default:
                return false;
        }
        return true;
    }
}
