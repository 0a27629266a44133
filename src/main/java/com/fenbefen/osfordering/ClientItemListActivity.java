package com.fenbefen.osfordering;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.fenbefen.osfordering.data.ClientContent;
import com.fenbefen.osfordering.data.CountryContent;

/**
 * An activity representing a list of ClientItems. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link ClientItemDetailActivity} representing item details. On tablets, the
 * activity presents the list of items and item details side-by-side using two
 * vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link ClientItemListFragment} and the item details (if present) is a
 * {@link ClientItemDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link ClientItemListFragment.Callbacks} interface to listen for item
 * selections.
 */
public class ClientItemListActivity extends FragmentActivity implements
		ClientItemListFragment.Callbacks {

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;

	/**
	 * Back just closes the list and writes no picked client to the preferences.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	private String isclientlookup;
	public SearchView seSearchClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clientitem_list);

		// The "order" preferences carry the lookup flag between screens. MODE_MULTI_PROCESS has
		// the file re-read on each getSharedPreferences call, so values written elsewhere are
		// seen.
		final SharedPreferences sharedPref = getSharedPreferences("order",
				Context.MODE_MULTI_PROCESS);
		// The flag is stored as a string. Only values starting with a lowercase "t" switch on
		// lookup mode, and it defaults to "false".
		isclientlookup = sharedPref.getString("orderlookupclient", "false");

		if (findViewById(R.id.clientitem_detail_container) != null) {
			// The detail container view will be present only in the
			// large-screen layouts. If this view is present, then the
			// activity should be in two-pane mode.
			mTwoPane = true;

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((ClientItemListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.clientitem_list))
					.setActivateOnItemClick(true);
		}
		seSearchClient = (SearchView) findViewById(R.id.seSearchClient);
		if (seSearchClient == null) {
			// No search view in this layout: create one and push the list down
			// to make room for it.
			seSearchClient = new SearchView(getBaseContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			seSearchClient.setLayoutParams(params);
			ViewGroup v = (ViewGroup) findViewById(R.id.clientitem_list);
			ViewGroup vp = (ViewGroup) v.getParent();
			ViewGroup.LayoutParams p = v.getLayoutParams();
			// The 55 top margin that leaves room for the search view is applied only when the list
			// sits in a FrameLayout. Otherwise the view is added with no offset.
			if (p instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) p;
				lp.setMargins(3, 55, 3, 3);
				v.setLayoutParams(lp);
			}
			vp.addView(seSearchClient);
		}

		if (seSearchClient != null) {
			// The text field inside the SearchView has no public id, so it is found by its
			// framework resource name.
			final AutoCompleteTextView search_text = (AutoCompleteTextView) seSearchClient
					.findViewById(seSearchClient.getContext().getResources()
							.getIdentifier("android:id/search_src_text", null,
									null));
			search_text.setTextColor(getResources().getColor(
					R.color.whitetext));
			seSearchClient.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					String mylookupstring;
					// The static list shown by the list fragment is rebuilt in place, so its
					// earlier contents are lost.
					ClientItemListFragment.LISTITEMS.clear();
					for (int i = 0; i < ClientContent.ITEMS.size(); i++) {
						// Fields are joined with no separator, so matches can span fields. For
						// example, code "A1" and name "Bob" give "A1Bob", which the query "1b"
						// matches. A null field adds the text "null".
						mylookupstring = ClientContent.ITEMS.get(i).code
								+ ClientContent.ITEMS.get(i).name
								+ ClientContent.ITEMS.get(i).email
								+ ClientContent.ITEMS.get(i).postal1
								+ ClientContent.ITEMS.get(i).postalcode
								+ ClientContent.ITEMS.get(i).postal2
								+ ClientContent.ITEMS.get(i).postal3
								+ ClientContent.ITEMS.get(i).reference;
						// The country name is appended only when postalCounty maps to a
						// CountryContent entry.
						if (CountryContent.ITEM_MAP
								.get(ClientContent.ITEMS.get(i).postalCounty) != null)
							mylookupstring = mylookupstring
									+ '\n'
									+ CountryContent.ITEM_MAP
											.get(ClientContent.ITEMS.get(i).postalCounty).name;
						// Matching is a case-insensitive substring test, and the query "*" matches
						// every client.
						if (mylookupstring.toLowerCase().contains(
								query.toLowerCase())
								|| query.contentEquals("*"))
							ClientItemListFragment.LISTITEMS
									.add(ClientContent.ITEMS.get(i));
					}
					ClientItemListFragment.listfragment
							.setListAdapter(new ArrayAdapter<ClientContent.ClientItem>(
									ClientItemListFragment.listfragment
											.getActivity(),
									R.layout.mylist_itemlayout,
									android.R.id.text1,
									ClientItemListFragment.LISTITEMS));
					// Returning false lets the SearchView also carry out its default submit
					// action.
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					// Only clearing the text restores the full list. Typing filters nothing until
					// the query is submitted.
					if (newText.length() == 0) {
						ClientItemListFragment.LISTITEMS.clear();
						for (int i = 0; i < ClientContent.ITEMS.size(); i++) {
							ClientItemListFragment.LISTITEMS
									.add(ClientContent.ITEMS.get(i));
						}
						ClientItemListFragment.listfragment
								.setListAdapter(new ArrayAdapter<ClientContent.ClientItem>(
										ClientItemListFragment.listfragment
												.getActivity(),
										R.layout.mylist_itemlayout,
										android.R.id.text1,
										ClientItemListFragment.LISTITEMS));
						return false;
					}

					return false;
				}
			});
		}
	}

	/**
	 * Callback method from
	 * {@link ClientItemListFragment.Callbacks} indicating that the item with
	 * the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		// The flag is read again on each pick, since it may have changed while this activity was
		// open.
		SharedPreferences sharedPref = getSharedPreferences("order",
				Context.MODE_MULTI_PROCESS);
		isclientlookup = sharedPref.getString("orderlookupclient", "false");

		if (mTwoPane) {
			// In two-pane mode, either return the picked client to the caller
			// or show the detail view in this activity by replacing the
			// detail fragment using a fragment transaction.
			if (isclientlookup.startsWith("t")) {

				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("orderlookupclientend", id);
				editor.commit();
				finish();
			} else {
				Bundle arguments = new Bundle();
				arguments.putString(ClientItemDetailFragment.ARG_ITEM_ID, id);
				ClientItemDetailFragment fragment = new ClientItemDetailFragment();
				fragment.setArguments(arguments);
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.clientitem_detail_container, fragment)
						.commit();
			}

		} else {
			if (isclientlookup.startsWith("t")) {

				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("orderlookupclientend", id);
				editor.commit();
				finish();
			} else {
				// In single-pane mode, simply start the detail activity
				// for the selected item ID.
				Intent detailIntent = new Intent(this,
						ClientItemDetailActivity.class);
				detailIntent.putExtra(ClientItemDetailFragment.ARG_ITEM_ID, id);
				startActivity(detailIntent);
			}
		}
	}
}
