/*
 * A GridView whose layout pass keeps held pads looking pressed: it notes which attached children
 * are pressed, lets GridView lay them out, then presses the same views again.
 */
package com.minevan.soundsampler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * The grid that holds the pads (R.id.buttonsgridview in activity_main).
 */
public class CustomGridView extends GridView
{
	public CustomGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * GridView's layout resets each child's pressed state from its own touch state, while the pads
	 * take their touches themselves: a pad held down stays pressed through the layout.
	 */
	@Override
	protected void layoutChildren()
	{
		ArrayList<View> held = new ArrayList<>();
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i).isPressed()) held.add(getChildAt(i));
		super.layoutChildren();
		// The list holds the views themselves, so each one is pressed again wherever the layout
		// put it.
		for (View pad : held) pad.setPressed(true);
	}
}
