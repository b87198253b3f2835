/*
 * Base activity that wraps each subclass screen in a navigation drawer with a header bar and a
 * six-row menu. onCreate installs the shared adnote_activity layout through the superclass
 * setContentView, looks up the header and drawer views, builds the menu rows and binds them to the
 * drawer ListView. The overridden setContentView then inflates a subclass layout into baseLayout,
 * so a subclass must call it after super.onCreate has set baseLayout. A tapped menu row goes
 * through DrawerItemClickListener to handleSelection, which picks an action by the row's label,
 * and then the drawer closes.
 */
package com.talmero.notifiCAtion.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.talmero.notifiCAtion.R;
import com.talmero.notifiCAtion.Services.TalmeroListTextView;
import com.talmero.notifiCAtion.Services.Logger;
import com.talmero.notifiCAtion.Services.NetworkUtils;
import com.talmero.notifiCAtion.TaxCalendarAcivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The super class for all the Main Menu. It sets a navigation drawer with the
 * basic settings and a main menu. Each of the subclasses have to call the
 * super.setContentView(Layout) after creating the layout for inheriting the
 * things here.
 * 
 */

public class AdnoteActivity extends Activity implements View.OnClickListener {

	/**
	 * Drawer panel opened from the header icon and closed after each menu pick; it is protected so
	 * subclasses can open or close it as well.
	 */
	protected LinearLayout slideDrawer;
	/**
	 * The one key under which each menu row map stores its label; it serves as the adapter's
	 * from-column and is read by every label comparison.
	 */
	private static String settingNameKey = "setting_name";
	/**
	 * Menu rows in display order; a row's index in this list is the position that getView and
	 * handleSelection receive.
	 */
	private ArrayList<HashMap<String, Object>> settingItems;
	private static final String TAG = AdnoteActivity.class.getSimpleName();
	SettingsAdapter settingsAdapter;
	ListView drawerList;
	protected DrawerLayout drawerLayout;
	/**
	 * Container inside the shared layout that receives subclass content from the overridden
	 * setContentView; it is null until onCreate has looked it up.
	 */
	LinearLayout baseLayout;
	LinearLayout shareLayout;
	protected TalmeroListTextView headerTitle;
	protected ImageView headerIcon;
	protected ImageView coBrandIcon;
	protected EditText headerSearch;
	/**
	 * Set in onCreate and used by SettingsAdapter.getView to inflate new rows, so the adapter
	 * cannot draw rows before onCreate has run.
	 */
	LayoutInflater inflater;
	private Context appContext;
	private int[] toViewIds;
	private String[] fromColumns;
	/**
	 * Store page address opened by rateApp and appended to the end of shareMessage.
	 */
	public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.talmero.notifiCAtion";
	/**
	 * The concatenation runs when the class is initialised; playStoreUrl is declared above it, so
	 * its value is already set by then.
	 */
	public static String shareMessage = " Hey! I am using notifiCAtion CA Messenger mobile app to receive important work related information from my accountant. I am sure it's going to be very beneficial to you too! Download notifiCAtion CA Messenger from Play Store now. "
			+ playStoreUrl;

	/**
	 * Adapter for the drawer menu that builds each row itself and picks a left icon by the row's
	 * label. The six icons are loaded from the enclosing activity's resources once, when the
	 * adapter is created in onCreate.
	 */
	private class SettingsAdapter extends SimpleAdapter {
		Drawable reminderIcon = getResources().getDrawable(
				R.drawable.reminder);
		Drawable profileIcon = getResources()
				.getDrawable(R.drawable.profile);
		Drawable shareIcon = getResources()
				.getDrawable(R.drawable.shareapp);
		Drawable rateIcon = getResources()
				.getDrawable(R.drawable.rate);
		Drawable settingsIcon = getResources()
				.getDrawable(R.drawable.settings);
		Drawable aboutIcon = getResources()
				.getDrawable(R.drawable.about);
		public SettingsAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * Holder of the row being bound; getView reassigns it on every call.
		 */
		SettingsViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A new row gets a fresh holder; a recycled row reuses the holder that an earlier call
			// stored as its tag.
			if (convertView == null) {
				view = inflater.inflate(R.layout.settings_main_row, null);
				holder = new SettingsViewHolder();
				holder.titleView = (TalmeroListTextView) view
						.findViewById(R.id.tv_setting);
				holder.rowLayout = (LinearLayout) view
						.findViewById(R.id.ll_row);
			} else {
				view = convertView;
				holder = (SettingsViewHolder) view.getTag();
			}

			HashMap<String, Object> map = settingItems.get(position);
			Logger.log(TAG,"___HASHMAP::::"+map.toString());
			// Comparison is exact and case-sensitive, unlike the equalsIgnoreCase checks in
			// handleSelection; each of the six labels from buildSettingItems has its own branch.
			if (map.get(settingNameKey).toString()
					.equals("Reminders and Tax Calendar")) {
				holder.titleView.setCompoundDrawablesWithIntrinsicBounds(
						reminderIcon, null, null, null);
			} else if (map.get(settingNameKey).toString()
					.equals("Profile")) {
				holder.titleView.setCompoundDrawablesWithIntrinsicBounds(
						profileIcon, null, null, null);
			} else if (map.get(settingNameKey).toString()
					.equals("Settings")) {
				holder.titleView.setCompoundDrawablesWithIntrinsicBounds(
						settingsIcon, null, null, null);
			} else if (map.get(settingNameKey).toString()
					.equals("Share")) {
				holder.titleView.setCompoundDrawablesWithIntrinsicBounds(
						shareIcon, null, null, null);
			}else if (map.get(settingNameKey).toString()
					.equals("Rate")) {
				holder.titleView.setCompoundDrawablesWithIntrinsicBounds(
						rateIcon, null, null, null);
			} else if (map.get(settingNameKey).toString()
					.equals("About")) {
				holder.titleView.setCompoundDrawablesWithIntrinsicBounds(
						aboutIcon, null, null, null);
			}
			// This override never calls super.getView, so SimpleAdapter's from/to binding does not
			// run and the label has to be set here.
			holder.titleView.setText(map.get(settingNameKey).toString());
			holder.titleView.setCompoundDrawablePadding(20);
			// Tagging on every call keeps the holder on the view, so the next recycle of this row
			// finds it.
			view.setTag(holder);

			return view;
		}
	}

	/**
	 * Cached child views of one menu row, kept as the row's tag so recycled rows skip
	 * findViewById.
	 */
	private class SettingsViewHolder {
		public TalmeroListTextView titleView;
		LinearLayout rowLayout;
	}

	/**
	 * Sends the tapped row index to handleSelection, then closes the drawer whatever that action
	 * did.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			handleSelection(position);
			drawerLayout.closeDrawer(slideDrawer);
		}
	}

	/**
	 * Fills settingItems with one single-entry map per menu row. The order set here is the drawer
	 * order, and getView and handleSelection both branch on these labels, so a new row needs a
	 * matching branch in each.
	 */
	private void buildSettingItems() {
		settingItems = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item = null;
		item = new HashMap<String, Object>();
		item.put(settingNameKey, "Reminders and Tax Calendar");
		settingItems.add(item);
		item = new HashMap<String, Object>();
		item.put(settingNameKey, "Profile");
		settingItems.add(item);
		item = new HashMap<String, Object>();
		item.put(settingNameKey, "Settings");
		settingItems.add(item);
		item = new HashMap<String, Object>();
		item.put(settingNameKey, "Share");
		settingItems.add(item);
		item = new HashMap<String, Object>();
		item.put(settingNameKey, "Rate");
		settingItems.add(item);		
		item = new HashMap<String, Object>();
		item.put(settingNameKey, "About");
		settingItems.add(item);
	}

	/**
	 * Chooses an action from the row's label, compared without regard to case. Example: position 1
	 * holds "Profile", which starts Profile only when NetworkUtils reports a connection and
	 * otherwise shows a short toast. A label with no branch does nothing.
	 */
	private void handleSelection(int position) {
		HashMap<String, Object> map = settingItems.get(position);

		Logger.log(TAG, "Selected hashmap: " + map.toString());
		String settingName = map.get(settingNameKey).toString();
		
		if (settingName.equalsIgnoreCase("Settings")) {
			startActivity(new Intent(this, DownloadSelection.class));
		} else if (settingName.equalsIgnoreCase("About")) {
			startActivity(new Intent(this, AboutAdnote.class));
		} else if (settingName.equalsIgnoreCase("Profile")) {
			if (NetworkUtils.isOnline(appContext)) {
				startActivity(new Intent(this, Profile.class));
			} else {
				Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_SHORT).show();				
			}


		} else if (settingName.equalsIgnoreCase("Share")) {
			shareApp();
		}else if (settingName.equalsIgnoreCase("Rate")) {
			rateApp();
		} else if(settingName.equalsIgnoreCase("Reminders and Tax Calendar")) {
			Intent performReminderScheduling = new Intent(this,TaxCalendarAcivity.class);
			// The extra marks that the tax calendar screen was opened from this menu.
			performReminderScheduling.putExtra("FROM","AdnoteSettings");			
			startActivity(performReminderScheduling);		
		}
	}

	/**
	 * Colours the status bar from R.color.status_bar on API 21 and later; on older versions it
	 * changes nothing. onCreate calls it right after the layout is set.
	 */
	@SuppressLint("NewApi")
	public void applyStatusBarStyle() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();

			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// setStatusBarColor has an effect only when system bar backgrounds are drawn and the
			// translucent flag is off, which is why both flag calls come before it.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.status_bar));
		}
	}
	
	/**
	 * Opens a chooser for plain-text sharing, with a fixed subject and shareMessage as the body.
	 */
	public void shareApp() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				"notifiCAtion CA Messenger mobile app");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		startActivity(Intent.createChooser(shareIntent, "Share notifiCAtion via"));
	}
	/**
	 * Sends the store URL as an ACTION_VIEW intent, so whichever app handles that link opens it.
	 */
	public void rateApp() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(playStoreUrl));
		startActivity(browserIntent);

	}

	/**
	 * Only the header icon has a case here; clicks on the other registered views reach no case
	 * unless a subclass overrides onClick. The drawer opens unless the header title reads exactly
	 * "Menu".
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_headerIcon:
			if (!headerTitle.getText().toString()
					.equals("Menu")) {
				drawerLayout.openDrawer(slideDrawer);
			}
			break;

		
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // requestWindowFeature has to run before any content view is set, or the platform throws,
		 // so it comes before super.setContentView.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The superclass method is called directly because this class overrides setContentView to
		// inflate into baseLayout, which is not looked up yet.
		super.setContentView(R.layout.adnote_activity);
		// Kept for the network check in handleSelection and as the adapter's context.
		appContext = this;
		applyStatusBarStyle();

		baseLayout = (LinearLayout) findViewById(R.id.ll_linBase);
		shareLayout = (LinearLayout) findViewById(R.id.ll_share);	
		headerTitle = (TalmeroListTextView) findViewById(R.id.tv_screenTitle);
		headerIcon = (ImageView) findViewById(R.id.iv_headerIcon);		
		headerSearch= (EditText) findViewById(R.id.et_headersearch);
		headerSearch.setOnClickListener(this);
		headerIcon.setOnClickListener(this);
		coBrandIcon = (ImageView) findViewById(R.id.iv_co_brand);
		coBrandIcon.setOnClickListener(this);
		
		shareLayout.setOnClickListener(this);
		// initialize layout
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		slideDrawer = (LinearLayout) findViewById(R.id.slide_drawer);

		// settingItems and inflater must both be set before the adapter is attached, since getView
		// reads both of them.
		buildSettingItems();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Set the adapter for the list view
		fromColumns = new String[] { settingNameKey };
		toViewIds = new int[] { R.id.tv_setting };

		// The from/to arrays satisfy SimpleAdapter's constructor; the label text is set by the
		// overridden getView.
		settingsAdapter = new SettingsAdapter(appContext, settingItems,
				R.layout.settings_main_row, fromColumns, toViewIds);
		drawerList = (ListView) findViewById(R.id.left_drawer);		
		drawerList.setAdapter(settingsAdapter);
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Places a subclass layout inside baseLayout within the drawer layout instead of replacing the
	 * window content. Because inflate is given baseLayout as its root, the new views are attached
	 * to it, so this depends on onCreate having set baseLayout first.
	 */
	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layoutResID, baseLayout);
	}
}
