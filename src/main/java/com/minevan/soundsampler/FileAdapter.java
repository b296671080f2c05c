/*
 * Shows saved project file names as rows, each with a load button, and can highlight one row.
 * Pressing load finds the named file in the folder the host FileListActivity picked, reads its
 * tab-separated name, value and type lines in two passes, and writes them into the default shared
 * preferences. It then records the project name, asks the main screen to rebuild its pads, and
 * closes the list. The adapter always treats its context as a FileListActivity, and static
 * MainActivity fields carry the results.
 */
package com.minevan.soundsampler;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

public class FileAdapter extends ArrayAdapter<String> {
    /**
     * The hosting activity, used to inflate rows, open preferences and streams, and reach the
     * picked folder.
     */
    private Context context;
    /**
     * The names shown in the rows; the same list object is handed to ArrayAdapter, so both read
     * one list.
     */
    private List<String> items;

    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    /**
     * notifyDataSetChanged redraws every visible row, which both clears the old highlight and
     * paints the new one.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public FileAdapter(Context context, List<String> items) {
        super(context, R.layout.project_entry, items);
        this.context = context;
        this.items = items;
        
        // soundSamplerDir is static and is reset from MainActivity.externalPath by every new
        // adapter.
        soundSamplerDir=MainActivity.externalPath+"/SoundSampler";
    }

    /**
     * Caches a row's title and load button in the row's tag, so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        TextView titleView;
        Button loadButton;    
    }

    private static String soundSamplerDir="";
    
    /**
     * The editor and the file are obtained first, and the file is read only when both the picked
     * folder and the named file exist, so a missing one leaves every setting as it was.
     */
    private void loadConfiguration(String cfgname,View v)
    {
    	SharedPreferences.Editor editor;
    	DocumentFile file;
    	
    	try
    	{	
    		// The context must be a FileListActivity. Any failure to reach the picked folder or
    		// the file returns without a message.
    		SharedPreferences preferencesData = PreferenceManager.getDefaultSharedPreferences(context);
    		
			editor = preferencesData.edit();
			
			DocumentFile pickedDir = DocumentFile.fromTreeUri(context,((FileListActivity) context).directoryUri);
			if(pickedDir==null)
				return;
				
			file = pickedDir.findFile(cfgname);
			if(file==null)
				return;
    	}
    	catch(Exception ex)
    	{
    		return;
    	}
    	
		String name="";
		String value="";
		String vtype="";
		String buf="";
		int maxButton=0;
			
		// Each pass opens its own stream for the file's Uri from the content resolver, since a
		// stream cannot be rewound.
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(context.getContentResolver().openInputStream(file.getUri()))))
		{
			// The project name is the file name without its ".txt" extension
			MainActivity.projectName = cfgname.endsWith(".txt") ? cfgname.substring(0, cfgname.length() - 4) : cfgname;
				
			// Default when the file has no "numberbuttons" line. If there are several such lines,
			// the last one wins.
			maxButton=1000;
				
			// First pass: read the number of buttons
			while((buf = reader.readLine()) != null)
			{
				try
				{
					// Lines are "name<TAB>value<TAB>type". A line with fewer than three fields
					// throws and is skipped.
					name=buf.split("\t")[0].trim();
					value=buf.split("\t")[1].trim();
					vtype=buf.split("\t")[2].trim();
						
					if(name.equals("numberbuttons"))
					{
						// A value that is not a number throws here before anything is written, so
						// the line is skipped and maxButton keeps its previous value.
						maxButton=Integer.parseInt(value);
						// numberbuttons itself is stored as a String and committed straight away,
						// before the second pass starts.
						editor.putString(name, value);
						editor.commit();
					}
				}
				catch(Exception ex)
				{
						
				}					
			}
				
			reader.close(); 
				
			// The file is read twice so the button limit is known even when numberbuttons comes
			// after the settings it limits.
			BufferedReader settingsReader = new BufferedReader(
					new InputStreamReader(context.getContentResolver().openInputStream(file.getUri())));
				
			// Second pass: store the button settings below the number of buttons
			while((buf = settingsReader.readLine()) != null)
			{
				try
				{
					name=buf.split("\t")[0].trim();
					value=buf.split("\t")[1].trim();
					vtype=buf.split("\t")[2].trim();
						
					// Only per-button keys, which contain an underscore, are stored in this pass.
					if(!name.contains("_"))
						continue;
				}
				catch(Exception ex)
				{
					continue;
				}
				
				try
				{
					// lastIndexOf takes the final underscore, so "name_1_7" yields the suffix "7".
					String suffix=name.substring(name.lastIndexOf("_")+1);
						
					int num=Integer.parseInt(suffix);
						
					// Example: with numberbuttons 8, "volume_8" is skipped and "volume_7" is
					// stored. A suffix that is not a number throws, and the key is stored anyway.
					if(num>=maxButton)
						continue;
				}
				catch(Exception ex)
				{
					
				}
				
				try
				{
					// Types other than these four are dropped.
					if(vtype.equals("String"))
					{
						editor.putString(name, value);
					}
					else if(vtype.equals("Boolean"))
					{
						// parseBoolean never throws: "true" in any letter case gives true and
						// every other value gives false.
						boolean bval=Boolean.parseBoolean(value);
						editor.putBoolean(name, bval);
					}
					else if(vtype.equals("Integer"))
					{
						// A value that fails to parse throws, and only that one setting is
						// dropped.
						int val=Integer.parseInt(value);
						editor.putInt(name, val);
					}
					else if(vtype.equals("Float"))
					{									
						float val=Float.parseFloat(value);
						editor.putFloat(name, val);
					}																			
				}
				catch(Exception ex)
				{								
					
				}
			}
				
			// Every setting from the second pass is committed together here.
			editor.commit();
			
			settingsReader.close();
			
			// projectname comes from the file name, not from the file's contents, because a
			// "projectname" line has no underscore and is skipped above.
			editor.putString("projectname", MainActivity.projectName);
			editor.commit();
				
			Toast.makeText(context,
		                "Configuration loaded", Toast.LENGTH_SHORT).show();
				
			// With no main screen yet, it builds the loaded pads when it starts.
			if (((FileListActivity) context).mainActivity != null)
				((FileListActivity) context).mainActivity.reloadButtonsOnUi();
				
			((FileListActivity) context).finish();
		}
		catch(Exception ex)
		{
			// The error toast has its own try, so a failure to show it is swallowed too; settings
			// committed before the error stay stored.
			try
			{
				Toast.makeText(context,
		                "Error loading configuration: "+ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
			catch(Exception ex2)
			{
				
			}
		}
    }

    /**
     * Binds one row: a new row is inflated from project_entry and gets a holder in its tag, while
     * a recycled row reuses that holder; any exception returns the row as it stands.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try
        {
	        final ViewHolder holder;
	        final String title;
	        if (convertView == null) {
	            convertView = LayoutInflater.from(context).inflate(R.layout.project_entry, parent, false);
	
	            holder = new ViewHolder();
	            holder.titleView = convertView.findViewById(R.id.TEXTNICKNAME);
	            holder.loadButton = convertView.findViewById(R.id.CHECKBOX);
	
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	
	        title = items.get(position);
	
	        holder.titleView.setText(title);
	        
	        // Both colors are set each time because rows are recycled.
	        if (position == selectedPosition) {
	            convertView.setBackgroundColor(0xFFFF0000); // Set red color for selected item
	        } else {
	            convertView.setBackgroundColor(0x00000000); // Set transparent color for non-selected items
	        }
	
	        // The listener is replaced on each bind, so a recycled row loads its current title.
	        holder.loadButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	loadConfiguration(title, v);
	            }
	        });
	        
	        holder.loadButton.setLongClickable(false);
        }
        catch(Exception ex)
        {
        	
        }
        
        // If inflation threw, convertView is still null here and null is returned.
        return convertView;
    }
}
