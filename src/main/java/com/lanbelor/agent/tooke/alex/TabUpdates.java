/*
 * Builds an updates settings tab that shows the agent's postal code, a heading with the agent's
 * first name in upper case, and the text stored in latest.txt in the app's private files
 * directory. A switch mirrors a boolean kept in updates.txt. When either file is missing it is
 * created, with updates.txt seeded as false. Each toggle of the switch rewrites that file with the
 * new state.
 */
package com.lanbelor.agent.tooke.alex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;

public class TabUpdates extends Fragment {

	private static String TAG = "TabUpdates";
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.tabs_updates, container, false);
		
		EditText postalCodeView = (EditText) v.findViewById(R.id.tabs_updates_postal_code);	
		postalCodeView.setText(MainActivity.agent.getString("postalCode"));

		TextView title = (TextView) v.findViewById(R.id.tabs_updates_latest_title);	
		title.setText("LATEST FROM "+MainActivity.agent.getString("firstName").toUpperCase());
	
		
		TextView latest = (TextView) v.findViewById(R.id.tabs_updates_latest);
		
		String latestText = "";
		try	{
			// The loop tests hasNext, which looks for a token rather than a line, so trailing
			// blank lines are not appended.
			Scanner scanner = new Scanner(new File(getActivity().getFilesDir(), "latest.txt"));
			while (scanner.hasNext())
			{
				latestText+=scanner.nextLine()+System.getProperty("line.separator");
			}
			latest.setText(latestText);
			scanner.close();
		} catch (FileNotFoundException e1) {
			// A missing file is created empty, and the latest text stays blank.
			try {
				new File(getActivity().getFilesDir(), "latest.txt").createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		Switch sw = (Switch) v.findViewById(R.id.tabs_update_switch);
		
		
		try
		{
			Scanner scanner = new Scanner(new File(getActivity().getFilesDir(), "updates.txt"));
			// The file holds "true" or "false", as written by print(boolean), and nextBoolean
			// parses it.
			sw.setChecked(scanner.nextBoolean());
			scanner.close();
		} catch (FileNotFoundException e1) {
			try {
				// On first run the switch starts off, and the file is seeded so the next read
				// finds a value.
				sw.setChecked(false);
				File f = new File(getActivity().getFilesDir(), "updates.txt");
				f.createNewFile();
				PrintWriter out = new PrintWriter(f);
				out.print(false);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try {
					// A PrintWriter opened on a File truncates it, so the file only ever holds the
					// latest state.
					PrintWriter out = new PrintWriter(new File(getActivity().getFilesDir(), "updates.txt"));
					out.print(isChecked);
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
			}
			
		});
		
		return v;
	}

	
}
