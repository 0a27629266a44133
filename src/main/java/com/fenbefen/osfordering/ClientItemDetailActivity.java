package com.fenbefen.osfordering;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

/**
 * An activity representing a single ClientItem detail screen. This activity is
 * only used on handset devices. On tablet-size devices, item details are
 * presented side-by-side with a list of items in a
 * {@link ClientItemListActivity}.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link ClientItemDetailFragment}.
 */
public class ClientItemDetailActivity extends FragmentActivity {

	/**
	 * Builds the detail screen for the client id passed in the launching intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clientitem_detail);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			// If the intent has no id extra, a null value is stored under the key, so the fragment
			// still looks it up and finds no client.
			arguments.putString(ClientItemDetailFragment.ARG_ITEM_ID,
					getIntent().getStringExtra(
							ClientItemDetailFragment.ARG_ITEM_ID));
			ClientItemDetailFragment fragment = new ClientItemDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.clientitem_detail_container, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			NavUtils.navigateUpTo(this, new Intent(this,
					ClientItemListActivity.class));
			// Returning true marks the Up press as handled, so the superclass does not process it
			// as well.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
