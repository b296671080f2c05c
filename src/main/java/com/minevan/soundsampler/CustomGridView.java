package com.minevan.soundsampler;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid that holds the pads (R.id.buttonsgridview in activity_main).
 */
public class CustomGridView extends GridView
{
	public CustomGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
