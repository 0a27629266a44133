package com.fenbefen.osfordering;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.fenbefen.osfordering.data.ClientContent;
import com.fenbefen.osfordering.data.OrderContent;
import com.fenbefen.osfordering.data.OrderDetail;
import com.fenbefen.osfordering.data.StockContent;
import com.fenbefen.osfordering.data.TaxContent;
import com.fenbefen.osfordering.data.UnitContent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * An activity representing a list of StockItems. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link StockItemDetailActivity} representing item details. On tablets, the
 * activity presents the list of items and item details side-by-side using two
 * vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link StockItemListFragment} and the item details (if present) is a
 * {@link StockItemDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link StockItemListFragment.Callbacks} interface to listen for item
 * selections.
 */
public class StockItemListActivity extends FragmentActivity implements
		StockItemListFragment.Callbacks {

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;
	private SearchView seSearchStock;
	private String isstocklookup;
	private Button bselectItem;
	private Button brefreshqtydata;
	private String laststockid="";
	public static OrderContent.OrderItem myitem;
	private StringBuilder inputStreamToString(InputStream is) {
		StringBuilder total = new StringBuilder();
	    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
	    String line;
	    try {
	      while ((line = rd.readLine()) != null) {
	        total.append(line);
	      }
	      rd.close();
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	    return total;	
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stockitem_list);
		if (Build.VERSION.SDK_INT > 9) 
		{
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		  }	
		SharedPreferences sharedPref = this.getSharedPreferences("order", Context.MODE_MULTI_PROCESS);
		
		isstocklookup=sharedPref.getString("orderlookupstock","false");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		seSearchStock=(SearchView) findViewById(R.id.seSearchStock);
		if(seSearchStock==null)
		{
			// Layout has no search view: create one above the list
			seSearchStock= new SearchView(this.getBaseContext());
			LinearLayout.LayoutParams myparam=new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.WRAP_CONTENT, 
			        LinearLayout.LayoutParams.WRAP_CONTENT);
			seSearchStock.setLayoutParams(myparam);
			ViewGroup v = (ViewGroup)findViewById(R.id.stockitem_list);

	
			ViewGroup vp =(ViewGroup)v.getParent();
			android.view.ViewGroup.LayoutParams p = v.getLayoutParams();

			if (p instanceof FrameLayout.LayoutParams)
			{
				FrameLayout.LayoutParams lp =(FrameLayout.LayoutParams) p;
				lp.setMargins(3, 55, 3, 3);
				v.setLayoutParams(lp);
			}
		

			vp.addView(seSearchStock);
		}
		if(seSearchStock!=null)
		{
			AutoCompleteTextView search_text= (AutoCompleteTextView)seSearchStock.findViewById
					(seSearchStock.getContext().getResources().getIdentifier
							("android:id/search_src_text", null, null));			
			search_text.setTextColor((getResources().getColor(R.color.whitetext)));
			seSearchStock.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				
				@Override
				public boolean onQueryTextSubmit(String query) 
				{
					StockItemListFragment.LISTITEMS.clear();
					for(int i=0;i<StockContent.ITEMS.size();i++)
					{
						String mylookupstring=
				    		(StockContent.ITEMS.get(i).code+
				    				StockContent.ITEMS.get(i).content+
			    				StockContent.ITEMS.get(i).Price1.toString());
						
						if(mylookupstring.toLowerCase().contains(query.toLowerCase())||
								(query.contentEquals("*")))
						{
							StockItemListFragment.LISTITEMS.add(StockContent.ITEMS.get(i));
						}
					}
					
					StockItemListFragment.listfragment.setListAdapter(
							new ArrayAdapter<StockContent.StockItem>(
									StockItemListFragment.listfragment.getActivity(),
									R.layout.mylist_itemlayout,
									android.R.id.text1, 
									StockItemListFragment.LISTITEMS));			
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) 
				{
					// An empty query shows all stock items again
					if(newText.length()==0)
					{
						StockItemListFragment.LISTITEMS.clear();
						for(int i=0;i<StockContent.ITEMS.size();i++)
						{
							StockItemListFragment.LISTITEMS.add(StockContent.ITEMS.get(i));
						}
						StockItemListFragment.listfragment.setListAdapter(
								new ArrayAdapter<StockContent.StockItem>(
										StockItemListFragment.listfragment.getActivity(),
										R.layout.mylist_itemlayout,
										android.R.id.text1, 
										StockItemListFragment.LISTITEMS));		
						
					}
					return false;
				}
			});
		}
		if (findViewById(R.id.stockitem_detail_container) != null) {
			// The detail container view is present only in the
			// two-pane layouts. If this view is present, then the
			// activity should be in two-pane mode.
			bselectItem=((Button) findViewById(R.id.bselectItem));
			brefreshqtydata=((Button) findViewById(R.id.bRefreshStockqty));
			if(bselectItem!=null)
			{
				if(!isstocklookup.startsWith("t"))
				{
					bselectItem.setVisibility(Button.GONE);
				}
				else
				{
					bselectItem.setEnabled(false);
				}
				brefreshqtydata.setEnabled(false);
				

				brefreshqtydata.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) 
					{
						// The request runs in the background, so that a slow server does not freeze
						// the screen; the fragment transaction is handed to the UI thread's queue.
						new Thread(new Runnable() { public void run() {
						HttpClient httpClient = new DefaultHttpClient();
						
						SharedPreferences sharedPref2 = getSharedPreferences("setup",Context.MODE_MULTI_PROCESS);
						String lastip = sharedPref2.getString("lastipused",""); 		
						HttpPost httpPost = new HttpPost(lastip+"/stockqty?wstockid="+laststockid+"&password="+OrderContent.linkpassword);
						try 
						{
							HttpResponse resp;
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
							httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
							resp=httpClient.execute(httpPost);
							int mystatus =resp.getStatusLine().getStatusCode();
							if (mystatus==HttpStatus.SC_OK)
							{
								StringBuilder newqty =inputStreamToString(resp.getEntity().getContent());
								if(StockContent.ITEM_MAP.get(laststockid)!=null)
								{
									StockContent.ITEM_MAP.get(laststockid).qtyonhand=Double.parseDouble(newqty.toString());
									
									
									Bundle arguments = new Bundle();
									arguments.putString(StockItemDetailFragment.ARG_ITEM_ID,
											laststockid);
									StockItemDetailFragment fragment = new StockItemDetailFragment();
									fragment.setArguments(arguments);
									getSupportFragmentManager().beginTransaction()
									.replace(R.id.stockitem_detail_container, fragment).commit();
									
									
								}
							}
						} 
						catch (ClientProtocolException e) 
						{
							e.printStackTrace();
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
						}	
						catch (Exception e) 
						{
							e.printStackTrace();
						}											
						httpClient.getConnectionManager().shutdown();
						} }).start();
					}
				});				
				bselectItem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						addItemToOrder(laststockid);
					}
				});
			}
			mTwoPane = true;
			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((StockItemListFragment) getSupportFragmentManager().findFragmentById(
					R.id.stockitem_list)).setActivateOnItemClick(true);
		}
	}
	public void HandelToast(String toastmess)
	{
		Toast.makeText(this.getBaseContext(), toastmess, Toast.LENGTH_SHORT).show();
				
	}
	private void addItemToOrder(String id) 
	{
		if (myitem!=null)
		{
			StockContent.StockItem mystck=StockContent.ITEM_MAP.get(id);
			Integer newid=0;
			for(int i=0;i<myitem.ITEMS.size();i++)
			{
				try
				{
				OrderDetail.OrderDetailItem orditem=myitem.ITEMS.get(i);
				if(Integer.valueOf(orditem.id)>=newid)
				{
					newid=Integer.valueOf(orditem.id);
				}
				}
				catch (NumberFormatException e)
				{
				}
			}
			newid+=1;
			OrderDetail.OrderDetailItem orditem =new OrderDetail.OrderDetailItem(String.valueOf(newid), mystck.code, mystck.content, myitem.id);
			orditem.stockid=mystck.id;
			orditem.qtyorder=1.0;
			Double qtymodifier=1d;
			orditem.unitid=mystck.unitid;
			if(mystck.unitid!="")
			{
				UnitContent.UnitItem myunititem=UnitContent.ITEM_MAP.get(mystck.unitid);
				if (myunititem!=null)
				{
					qtymodifier=myunititem.qty;
				}
			}
			orditem.itemprice=mystck.Price1*qtymodifier;
			orditem.totalexl=orditem.itemprice;
			orditem.totalinc=orditem.itemprice;
			if(myitem.exclusive)
			{
				orditem.taxid="0";
			}
			else
			{
				// Client's default tax overrides the stock item's tax
				orditem.taxid=mystck.Taxid;
				if(ClientContent.ITEM_MAP.get(myitem.clientid)!=null)
				{
					String mytaxid=ClientContent.ITEM_MAP.get(myitem.clientid).deftaxidid;
					if((!"END".equals(mytaxid)) && (Integer.parseInt(mytaxid)>0))
					{
						orditem.taxid=mytaxid;
					}
				}
			}
			TaxContent.TaxItem mytax=TaxContent.ITEM_MAP.get(orditem.taxid);
			if(mytax!=null)
			{
				if(mytax.rate!=0)
				{
					orditem.totalinc=orditem.totalinc*(1.0d+(mytax.rate/100d));
				}
			}
			myitem.addItem(orditem);
			DecimalFormat df = new DecimalFormat("0.00");
			Toast.makeText(this.getBaseContext(), OrderContent.lAddITemText+" "+
			 mystck.description+" "+
					OrderContent.ltotalinc+
					" "
					+df.format(myitem.totalinc)
					, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
	   finish();
	}

	/**
	 * Callback method from {@link StockItemListFragment.Callbacks} indicating
	 * that the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) 
	{
		SharedPreferences sharedPref = this.getSharedPreferences("order", Context.MODE_MULTI_PROCESS);
		if(brefreshqtydata!=null)
		{
			brefreshqtydata.setEnabled(true);
		}
		isstocklookup=sharedPref.getString("orderlookupstock","false");
		if (mTwoPane) {
			// In two-pane mode, show the detail view in this activity by
			// adding or replacing the detail fragment using a
			// fragment transaction.
			laststockid=id;
			if(isstocklookup.startsWith("t"))
			{
				if(bselectItem!=null)
				{
					bselectItem.setEnabled(true);
				}

				Bundle arguments = new Bundle();
				arguments.putString(StockItemDetailFragment.ARG_ITEM_ID, id);
				StockItemDetailFragment fragment = new StockItemDetailFragment();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.stockitem_detail_container, fragment).commit();	
			}	
			else
			{
				Bundle arguments = new Bundle();
				arguments.putString(StockItemDetailFragment.ARG_ITEM_ID, id);
				StockItemDetailFragment fragment = new StockItemDetailFragment();
				fragment.setArguments(arguments);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.stockitem_detail_container, fragment).commit();
			}
		} else
		{
			// In single-pane mode, add the item to the order when looking up
			// stock for an order, otherwise start the detail activity
			// for the selected item ID.
			if(isstocklookup.startsWith("t"))
			{
				addItemToOrder(id);
			}
			else
			{

				Intent detailIntent = new Intent(this, StockItemDetailActivity.class);
				detailIntent.putExtra(StockItemDetailFragment.ARG_ITEM_ID, id);
				startActivity(detailIntent);
			}
		}
	}
}
