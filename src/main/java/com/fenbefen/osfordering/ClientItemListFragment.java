package com.fenbefen.osfordering;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenbefen.osfordering.data.ClientContent;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment representing a list of ClientItems. A tap reports the row's item id to the
 * activity, which must implement {@link Callbacks}.
 */
public class ClientItemListFragment extends ListFragment {

    /**
     * The items shown; the activity's search refills it.
     */
    public static List<ClientContent.ClientItem> LISTITEMS = new ArrayList<ClientContent.ClientItem>();

    /**
     * The fragment on screen, whose adapter the activity's search replaces.
     */
    public static ClientItemListFragment listfragment;

    private Callbacks mCallbacks;

    public interface Callbacks {
        void onItemSelected(String id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listfragment = this;
        LISTITEMS.clear();
        LISTITEMS.addAll(ClientContent.ITEMS);
        setListAdapter(new ArrayAdapter<ClientContent.ClientItem>(getActivity(),
                R.layout.mylist_itemlayout, android.R.id.text1, LISTITEMS));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        mCallbacks.onItemSelected(((ClientContent.ClientItem) listView.getItemAtPosition(position)).id);
    }

    /**
     * Turns on activate-on-click mode, in which a tapped row stays marked.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }
}
