/*
 * Handles the main popup menu: the feedback item starts a screen capture task that ends in the
 * feedback dialog, while the settings and information items open their own activities.
 */
package com.braratra.daeduck;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.braratra.visica.daeduck.manager.R;

class MainMenuListener implements PopupMenu.OnMenuItemClickListener {
	final MainActivity activity;
	
	MainMenuListener(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	/* (non-Javadoc)
	 * @see android.widget.PopupMenu.OnMenuItemClickListener#onMenuItemClick(android.view.MenuItem)
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch ( item.getItemId() )
		{
			case R.id.action_feedback: 
				new ScreenCaptureTask(activity, activity).execute();
				break;
			case R.id.action_settings : 
				Intent intent = new Intent(activity, SettingsActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.action_info : 
				Intent intent1 = new Intent(activity, InformationActivity.class);
				activity.startActivity(intent1);
				break;
		}
		// True is returned for every item, including unknown IDs, so each click counts as handled.
		return true;
	}
}
