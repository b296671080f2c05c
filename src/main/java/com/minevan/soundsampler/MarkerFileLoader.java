/*
 * Background task that reads a marker file at the track's soundPath, one "time:command" pair per
 * line, into the track's parallel markerTimes and markerCommands lists. onPreExecute replaces both
 * lists on the UI thread before doInBackground runs readMarkers, and setting cancelled stops the
 * read between lines.
 */
package com.minevan.soundsampler;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

class MarkerFileLoader extends AsyncTask<Void, Integer, String> 
{
	private SoundButton track;
	
		
	public MarkerFileLoader(SoundButton sampleTrack)
	{
		track=sampleTrack;		
	}
	
	
	boolean cancelled=false;

	
	protected String readMarkers(Void... params) {
		BufferedReader reader = null;
		try
		{
			File myFile = new File(track.soundPath);
			reader = new BufferedReader(new FileReader(myFile));
	
			String line = "";
			
	
			while ((line = reader.readLine()) != null) 
			{
				if(cancelled)
					break;
				
				try
				{
					line=line.replace("\n", "");
				
					if(line.trim().equals(""))
						continue;
					
					String time=line.split(":")[0].trim();
					
					double t=Double.parseDouble(time);
					
					// Truncates the time to steps of 1/sampleDivisor: with a divisor of 100,
					// "1.237" becomes 123 and then 1.23.
					t=(int)(t*track.sampleDivisor);
					t=t/track.sampleDivisor;
					
					// A line without a colon throws here and is skipped. Both adds come after all
					// parsing, so the two lists always keep equal lengths.
					String command=line.split(":")[1].trim();
	
					track.markerTimes.add(t);
					track.markerCommands.add(command);
				}
				catch(Exception ex)
				{
					
				}
			}
			// Close the reader
			reader.close();
			
			publishProgress(1000000);
		}
		catch(Exception ex2)
		{
			// A read error skips the close above, so the reader is closed here.
			try {reader.close();} catch(Exception ex3) {}
		}
				
		return null;
	}
	
	
	protected void onProgress(Integer... loaded) 
	{	        		
		
    }

    protected void onLoadFinished(String path) {
    				
	}

	@Override
	protected String doInBackground(Void... params) {
		return readMarkers(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onLoadFinished(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		onProgress(values);
	}

	@Override
	protected void onPreExecute() {
		
		
		track.markerTimes=new ArrayList<Double>();
		track.markerCommands=new ArrayList<String>();
		
	}
}
