package com.fenbefen.osfordering;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbefen.osfordering.data.ClientContent;
import com.fenbefen.osfordering.data.OrderContent;

/**
 * A fragment representing a single ClientItem detail screen. This fragment is
 * either contained in a {@link ClientItemListActivity} in two-pane mode (on
 * tablets) or a {@link ClientItemDetailActivity} on handsets.
 */
public class ClientItemDetailFragment extends Fragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The client this fragment is presenting.
	 */
	private ClientContent.ClientItem mItem;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ClientItemDetailFragment() {
	}

	/**
	 * The client is resolved once here and kept in mItem; onCreateView only reads it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mItem stays null when the id is not found in ClientContent.ITEM_MAP, and the detail text
		// is then left as the layout defines it.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// Look up the client specified by the fragment arguments.
			mItem = ClientContent.ITEM_MAP.get(getArguments().getString(
					ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_clientitem_detail,
				container, false);

		// Show the client's details as text in a TextView.
		if (mItem != null) {
			((TextView) rootView.findViewById(R.id.clientitem_detail)).setText(
			mItem.toString() + '\n'
			+ OrderContent.ltelephone1 + " :" + mItem.telephone1 +'\n'
			+ OrderContent.ltelephone2 + " :" + mItem.telephone2 +'\n'
			+ OrderContent.lemail + " :"+ mItem.email +'\n'
			+ OrderContent.lwebsite + " :" + mItem.website);
		}

		return rootView;
	}
}
