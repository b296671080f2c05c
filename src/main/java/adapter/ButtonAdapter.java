/*
 * Serves the pad list to a grid view: the count is the list size, and each position hands back the
 * stored SoundButton as both the item and the cell.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.minevan.soundsampler.SoundButton;

import java.util.ArrayList;

/**
 * Grid adapter over MainActivity's pad list. The pads are built as views beforehand, so each
 * cell is the pad itself.
 */
public class ButtonAdapter extends BaseAdapter
{
	private final ArrayList<SoundButton> buttons;

	public ButtonAdapter(ArrayList<SoundButton> buttons)
	{
		this.buttons = buttons;
	}

	@Override
	public int getCount()
	{
		return buttons.size();
	}

	@Override
	public Object getItem(int position)
	{
		return buttons.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is never used, because every cell is a pad built in advance.
		return buttons.get(position);
	}
}
