/*
 * Array adapter that shows each FileEntry as a row with its name and an icon: a folder for
 * directories, an up arrow for the "../" entry, and none for files.
 */
package com.minevan.soundsampler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class FileListAdapter extends ArrayAdapter 
{

	Context c;
	
	public FileListAdapter(Context context, int resource, List objects) 
	{
		super(context, resource, objects);
		
		c=context;
		
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent)
	{
		View v=convertView;
				
		try
		{
			FileEntry entry = (FileEntry) getItem(position);
			
			LayoutInflater inflater = (LayoutInflater)c.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			
			// Reuses the recycled row when one is given; a new row is inflated only otherwise.
			if (convertView == null) 
			{
				v = inflater.inflate(R.layout.file_entry, null);
			} 
			else 
			{
				v = convertView;
			}
			
			if (entry != null) 
			{
				TextView nameView=(TextView)v.findViewById(R.id.FEEDTITLE);		
				ImageView iconView=(ImageView)v.findViewById(R.id.IMAGE);
				
				nameView.setText(entry.name);				
				
				if(entry.isDirectory)
				{
					iconView.setImageResource(R.drawable.folder);
				} 
				else 
				{
					// Clears the icon explicitly, since a recycled row may still show a folder or
					// arrow from its previous entry.
					iconView.setImageDrawable(null);
				}
				
				try
				{
					// Checked after the directory branch, so the up arrow replaces any folder
					// icon.
					if(entry.name.equals("../"))					
						iconView.setImageResource(R.drawable.arrowup);
				}
				catch(Exception ex2)
				{
					
				}
			}
		}
		catch(Exception ex)
		{	
					
		}
		
		return v;
	}

}
