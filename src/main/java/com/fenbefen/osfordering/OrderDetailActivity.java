package com.fenbefen.osfordering;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbefen.osfordering.data.ClientContent;
import com.fenbefen.osfordering.data.OrderContent;
import com.fenbefen.osfordering.data.OrderDetail;
import com.fenbefen.osfordering.data.StockContent;
import com.fenbefen.osfordering.data.TaxContent;
import com.fenbefen.osfordering.data.UnitContent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends Activity {
	//
	// Name SCAN_PACKAGE: used to Scan for Qrcodes / barcodes 
	//
	private static final String SCAN_PACKAGE = "com.google.zxing.client.android";
	private Button anewbtn,aeditbtn,apostbtn,ascanbtn,aeditlinebtn,adeletebtn,aselclient;
    private SharedPreferences sharedPref;
	private String selitem;
	private OrderContent.OrderItem myitem;
	private OrderDetail.OrderDetailItem myline;
	private ListView alistview;
	//WebView is an Android view that displays web pages inside your application.
	private WebView mytext;
	private View lastselected;
	//
	// Purpose:  Called from the scan button when no scanner is installed.
	// Params:	 activity, title, message and button texts
	// Returns:  The dialog shown. 
	// Notes:    Shows the downloaddialog with the title, message, button text
	//
	private static AlertDialog showDownloadDialog(final Activity activity, 
			CharSequence stringTitle, CharSequence stringMessage, 
			CharSequence stringButtonYes, CharSequence stringButtonNo) {
		final AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);
		downloadDialog.setTitle(stringTitle);
		downloadDialog.setMessage(stringMessage);
		downloadDialog.setPositiveButton(stringButtonYes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// This opens a market search for the scanner package; if no market app handles it,
				// the failure is only logged.
				Uri uri = Uri.parse("market://search?q=pname:" + SCAN_PACKAGE);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					Log.w("onDownload", "Android Market is not installed; cannot install Barcode Scanner");
				}
			}

		});
		downloadDialog.setNegativeButton(stringButtonNo, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		return downloadDialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the scanner launch in the scan button handler.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				if (contents != "") {
					//
					// Loop through items to find the id and continue							
					//
					for (int i=0; i < StockContent.ITEMS.size(); i++) {
						//
						// lookup item
						//
						StockContent.StockItem mystockitem = StockContent.ITEMS.get(i);
						// Only the first stock item whose barcode equals the scanned text is
						// added.
						if (mystockitem.barcode.contentEquals(contents)) {
							//
							// we have found the item
							//
							addItemToOrder(sharedPref,StockContent.ITEMS.get(i).id);
							break;
						}
					}
	
				}
	
			}
		}
	}

    public static Bitmap loadBitmapFromView(View v,int width,int height) {
        Bitmap b = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The view is laid out at its LayoutParams size before drawing; the bitmap size comes
        // separately from width and height.
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);
        return b;
	    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
		if (getActionBar() != null) { 
			getActionBar().hide();
		}
		//
		// init sharedPref to get last context of user
		//
        sharedPref = getSharedPreferences("order",Context.MODE_MULTI_PROCESS);
        //
        // init return string
        // will contain the id of the coming from looking stock item
        //
        String isstocklookupend=sharedPref.getString("orderlookupstockend", "");
        //
        // init return string
        // will contain the id of the coming from looking client item
        //
        String isclientlookupend=sharedPref.getString("orderlookupclientend", "");
        //
		// set output window background 
		//
		mytext = (WebView)findViewById(R.id.orderdata);
		mytext.setBackgroundColor(getResources().getColor(R.color.orderbackgr));
		ascanbtn=(Button)findViewById(R.id.bScanbarcode);
		ascanbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Without a ZXing scanner installed this throws ActivityNotFoundException,
					// which offers a download instead.
					Intent intent = new Intent(SCAN_PACKAGE + ".SCAN");
					startActivityForResult(intent, 1);
				} catch (ActivityNotFoundException anfe) {
					Log.e("onCreate", "Scanner Not Found", anfe);
					showDownloadDialog(OrderDetailActivity.this, "Scanner", 
							"Download scanner?", 
							getString(R.string.byes), getString(R.string.bno));
				}
			}
		});

		aeditbtn=(Button)findViewById(R.id.bEditLineOrder);
		aeditbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//
				// Show order client details screen
				//
				OrderClientDetaislActivity.EditItem = myitem;
				Intent i = new Intent(view.getContext(), OrderClientDetaislActivity.class); 
				startActivity(i);

			}
	   	});		
		//
		// Cancel button opens the selected line detail screen
		//
		aeditlinebtn=(Button)findViewById(R.id.bCancel);
		// Disabled until a row is selected, because myline is null before that.
		aeditlinebtn.setEnabled(false);
		aeditlinebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//
				// Show line detail screen
				//
				OrderLineDetailActivity.lineitem = myline;
				Intent i = new Intent(view.getContext(), OrderLineDetailActivity.class); 
				startActivity(i);
			}
		});
		anewbtn=(Button)findViewById(R.id.BNewStock);
		anewbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//
				//check if Alternative group lookup active
				//
				if (OrderContent.osfgroupstocklookup == false) {
					//
					// save settings first to ensure that settings activity 
					// knows we are the originator
					//
			        SharedPreferences sharedPref = getSharedPreferences("order", Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor editor = sharedPref.edit();
					// This flag tells the stock list it was opened from an order; the chosen id
					// comes back through "orderlookupstockend", read in onResume.
					editor.putString("orderlookupstock", "true");
					editor.commit();
					//
					// Drop to stock look up mode
					//
					Intent i = new Intent(view.getContext(), StockItemListActivity.class);
					//
					// attach object as current Object
					//
					StockItemListActivity.myitem = myitem;
					startActivity(i);
				} else {
					//
					// Run this activity if alternative stock lookup 
					// is active
					//
					Intent i = new Intent(view.getContext(), AltGroupLookup.class);
					//
					// attach object as current Object
					//
					AltStockLookupActivity.myitem = myitem;
					startActivity(i);
					
				}

			}
		});
        apostbtn=(Button)findViewById(R.id.bOrderok);
        apostbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                //
                // Save file in files folder
                // file named according to ORD_"id".txt
                //
                String endresult=myitem.toDataFileString();
                //
                // save to a file
                //
                saveDataFile(endresult,"ORD_"+myitem.id+".txt");
                //
				// Close this screen
				//
                finish();
			}
		});
		aselclient=(Button)findViewById(R.id.borderselectclient);
		aselclient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				//
				// save settings first to ensure that settings activity 
				// knows we are the originator
				//
		        SharedPreferences sharedPref = getSharedPreferences("order", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editor = sharedPref.edit();
				// This flag tells the client list it was opened from an order; the chosen id comes
				// back through "orderlookupclientend", read in onResume.
				editor.putString("orderlookupclient", "true");
				editor.commit();
                //
				// Switch to Item list activity for selecting a client.
				//
				Intent i = new Intent(view.getContext(), ClientItemListActivity.class); 
				startActivity(i);

			}
		});

		//
		// Initialise listView
		//
		alistview = (ListView) findViewById(R.id.orderitemslist_view);
		alistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// The previously highlighted row is reset before the new one is marked, so
					// only one row shows as selected.
					if (lastselected != null) {
						lastselected.setBackgroundColor(getResources().getColor(R.color.orderbackgr));						
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				
				//
				// read item selected
				// 
				myline = myitem.ITEMS.get(position);
				if (myline != null) {
					lastselected = view;
					lastselected.setBackgroundColor(getResources().getColor(R.color.noeditdataback));
					aeditlinebtn.setEnabled(true);
					adeletebtn.setEnabled(true);
				};

			}
 
	        });
		adeletebtn=(Button)findViewById(R.id.bDeleteline);
		// Disabled until a row is selected, because myline is null before that.
		adeletebtn.setEnabled(false);
		adeletebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (myline != null) {
					//
					// delete line
					// 
					myitem.DeleteItem(myline);
					// After a delete the selection moves to the first remaining line. Edit and
					// delete are disabled only when no lines are left.
					if (myitem.ITEMS.size() != 0) {
						//
						// set first as point
						//
						myline=myitem.ITEMS.get(0);
					} else {
						//
						// we do not have anymore lines
						// set myline to null and disable buttons
						//
						myline = null;
						aeditlinebtn.setEnabled(false);
						adeletebtn.setEnabled(false);
					}
					updateListAdapter();			
					//
					// show a toast to give user 
					// feedback
					//
					DecimalFormat df = new DecimalFormat("0.00");
					showtoasttext("Item deleted new total " + df.format(myitem.totalinc));						
				}
			}
		});
		//
		// First time we run
		//
		if (savedInstanceState == null) {
			//
			// check if we do not have a null value
			//
			Bundle extras = getIntent().getExtras();
			if(extras !=null) {
	            selitem= extras.getString("selitem");
				myitem = OrderContent.ITEM_MAP.get(selitem);
				SharedPreferences.Editor editor = sharedPref.edit();
				//
				// set last value
				//
				editor.putString("orderid", selitem);
				editor.commit();
			}
		} else {
			//
			// Reuse last existing one
			//	
			selitem=sharedPref.getString("orderid", "");
			myitem = OrderContent.ITEM_MAP.get(selitem);
		}; 

		// An id starting with "-1" means a new order. It takes the current next document id, for
		// example 57, and stores 58 as "nextdocid" in the "setup" preferences.
		if (selitem.startsWith("-1")) {
				//
				// We have been called from new button
				//
                Integer newid=OrderContent.iNExtDocid;
			   	SharedPreferences sharedPref2 = getSharedPreferences("setup", Context.MODE_MULTI_PROCESS);
		    	//
		    	// Get an editor to share data
		    	//
		    	SharedPreferences.Editor editor = sharedPref2.edit();
	            // The counter is bumped and committed before the order is built, so the next new
	            // order gets a different id even if this screen is left at once.
	            OrderContent.iNExtDocid++;
                //
                // update the related values
                //
			    editor.putString("nextdocid", Integer.toString(OrderContent.iNExtDocid));
		    	//
		    	// commit data
		    	//
		    	editor.commit();
				SharedPreferences.Editor editor2 = sharedPref.edit();
				//
				// set last value
				//
		    	selitem = newid.toString();
				editor2.putString("orderid", selitem);
		    	//
		    	// commit data
		    	//
				editor2.commit();
                // A new order starts with zero totals and client id "0" and is registered in
                // OrderContent before any line is added.
                myitem = new OrderContent.OrderItem(newid.toString(),newid.toString(),"");
                myitem.totalexl = 0.0;
                myitem.totalinc = 0.0;
                myitem.clientid = "0";
                OrderContent.addItem(myitem);
			};

        // ITEM_MAP yields null for an unknown id, as after the process was killed; the screen
        // then closes, since onResume needs the order.
        if (myitem != null) {
            // onResume runs right after onCreate and repeats these calls; the cleared end keys
            // make the second pass do nothing.
            addItemToOrder(sharedPref, isstocklookupend);
            addClientToOrder(sharedPref,isclientlookupend);
			updateListAdapter();
        } else finish();
         
	}


	
	private void updateListAdapter() {
        //
        // Creating the instance of ArrayAdapter containing list of order lines
        //
		List<String> lines = new ArrayList<String>();
		for (int i=0; i < myitem.ITEMS.size(); i++) {
			//
			// add item
			//
			lines.add(myitem.ITEMS.get(i).toString());
		}
		String [] simpleArray =  new String[lines.size()];
		lines.toArray(simpleArray);
		adapter = new ArrayAdapter<String>(this, R.layout.mylist_itemlayout, simpleArray);
        alistview.setAdapter(adapter);

		//
		// Update totals after any stock lookup
		//
		myitem.RecalcTotals();
		//
        // Load data; with no base URL, "#" in the markup is text and not a fragment's start
		//
    	mytext.clearCache(true);
        mytext.loadDataWithBaseURL(null,myitem.toHtmlString(),"text/html",null,null);
        mytext.reload();
		
	}

	//
	// Purpose:  Called from the post button to store the order.
	// Params:	 alist: data to write, afilename: name of the file
	// Returns:  None. 
	// Notes:    Writes the data into a private file
	//
	private void saveDataFile(String alist, String afilename) {
		// Save data file to disc into a private outputstream object

		try {	    	
			// MODE_PRIVATE replaces any existing file of that name, so posting an order again
			// overwrites its earlier file.
			FileOutputStream writer = openFileOutput(afilename,Context.MODE_PRIVATE);			
			try {
				// The text is written in the platform default charset.
				writer.write(alist.getBytes());
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

	}

    //
    // Purpose:  Shows a custom toast with the given text
    // Params:	 atext: text to show
    // Returns:  None.
    //
    private void showtoasttext(String atext) {
        LayoutInflater inflater = getLayoutInflater();
          View layout = inflater.inflate(R.layout.toast_layout,
                          (ViewGroup) findViewById(R.id.toast_layout_root));


          // set a message
          TextView text = (TextView) layout.findViewById(R.id.text);
          text.setText(atext);


          // Toast...
          Toast mytoast = new Toast(getApplicationContext());
          mytoast.setDuration(Toast.LENGTH_LONG);
          mytoast.setView(layout);
          mytoast.show();

    }

	//
	// Adds the stock item returned from a stock lookup to the order
	//
	private void addItemToOrder(SharedPreferences sharedPref,String isstocklookupend) {
		// The end key is cleared and committed before the item is added, because onCreate and then
		// onResume both read it; without the clear, one lookup would add the same line twice.
		if (!isstocklookupend.equals("")) {
			//
			// We have an stock just returned from a stock item selection
			// Add to stock
			//
			// Get an editor to reset cur value of key
			//
			SharedPreferences.Editor editor = sharedPref.edit();
			//
			// set last value
			//
			editor.putString("orderlookupstock", "false");
			// Clear end value key
			editor.putString("orderlookupstockend", "");
			//
			// commit data
			//
			editor.commit();
			//
			// Get item
			//
			StockContent.StockItem mystck = StockContent.ITEM_MAP.get(isstocklookupend);						
			//
			// We have an item found lets add it to our list
			//
			//
			// loop through order lines to find the highest line id
			//
			Integer newid =0;
			for (int i=0; i< myitem.ITEMS.size(); i++) {
			   	try {
					OrderDetail.OrderDetailItem orditem = myitem.ITEMS.get(i);										
					// The new line id is the highest numeric id plus one, and ids that do not
					// parse are skipped. For ids "1", "3" and "x" the new line gets 4; an empty
					// order starts at 1.
					if (Integer.valueOf(orditem.id) >= newid) {
						newid = Integer.valueOf(orditem.id);
					} 
				} catch (NumberFormatException e) {
					// Doesn't really matter. assume Id =0 
				}					   	

			}
			newid +=1;
			Double qtymodifier;
			OrderDetail.OrderDetailItem orditem;
			orditem = new OrderDetail.OrderDetailItem(String.valueOf(newid),mystck.code, mystck.content, myitem.id);
			orditem.stockid = mystck.id;
			orditem.qtyorder = 1.0;
			qtymodifier = 1.0;
			orditem.unitid=mystck.unitid;
            //
            // Get price according to units of measure if present
            //
            if (mystck.unitid != "") {
                //
                // get object
                //
                UnitContent.UnitItem myunititem = UnitContent.ITEM_MAP.get(mystck.unitid);
                if (myunititem != null) {
                    qtymodifier = myunititem.qty;
                };
            };
			// The unit price is the stock price times the unit's quantity. For example, Price1
			// 10.00 with a unit qty of 12 gives 120.00. Without a unit entry the modifier stays
			// 1.0.
			orditem.itemprice = mystck.Price1 * qtymodifier;								
			orditem.totalexl = orditem.itemprice;
			orditem.totalinc = orditem.itemprice;
            //
            // Check if exlusive return
            //
            if (myitem.exclusive) {
                //
                // Set tax to null
                //
                orditem.taxid = "0";
            } else {
                //
                // should be included in the price
                //
                orditem.taxid = mystck.Taxid;
                //
                // check if we have defined tax on client level
                //
                ClientContent.ClientItem customer =   ClientContent.ITEM_MAP.get(myitem.clientid);
                if (customer != null) {
                    //
                    // We found a customer
                    //
                    String mytaxid=customer.deftaxidid;
                    // The client's default tax id replaces the stock item's tax id only when it
                    // parses to a value above zero.
                    if ((!"END".equals(mytaxid)) && (Integer.parseInt(mytaxid) > 0)) {
                        //
                        // Use defaulted taxid from customer
                        //
                        orditem.taxid =mytaxid;
                    }
                }
            }
            //
            // Gets tax details from taxtable using id
            // Inclusive total is updated with (1+taxrate * exllprice)
            //
            TaxContent.TaxItem mytax = TaxContent.ITEM_MAP.get(orditem.taxid);
            if ((mytax != null)){
                if (mytax.rate != 0) {
                    //
                    // Apply adjusted tax rate to inc price
                    //
                    orditem.totalinc =  (orditem.totalinc * (1+ (mytax.rate /100)));
                }
            };

			//
			// Add item to order Array
			//
			myitem.addItem(orditem);
			//
			// show a toast to give user 
			// feedback
			//
			DecimalFormat df = new DecimalFormat("0.00");
			// The toast shows the order total after the new line has been added.
			showtoasttext(OrderContent.lAddITemText + " " +  OrderContent.ltotalinc + " " + df.format(myitem.totalinc));			
		}
	}
	private void addClientToOrder(SharedPreferences sharedPref,
			String isclientlookupend) {
		//
		// check if we got a valid client adn continue
		//
		if (!isclientlookupend.equals("")) {
			//
			// we have a client change 
			//
			// Get an editor to reset cur value of key
			//
			SharedPreferences.Editor editor = sharedPref.edit();
			//
			// set last value
			//
			editor.putString("orderlookupclient", "false");
			// Clear end value key
			editor.putString("orderlookupclientend", "");
			//
			// commit data
			//
			editor.commit();
			
			//
			// We have an item found lets add it to our list
			//
			ClientContent.ClientItem aclient = ClientContent.ITEM_MAP.get(isclientlookupend);
			//
			// Store into master
			//
			myitem.clientid =aclient.id;
			myitem.Deliver1=aclient.Del1;
			myitem.Deliver2=aclient.Del2;
			myitem.Deliver3=aclient.Del3;				
			myitem.Delivercode=aclient.Delcode;
			myitem.Postal1=aclient.postal1;
			myitem.Postal2=aclient.postal2;
			myitem.Postal3=aclient.postal3;
			myitem.Postalcode=aclient.postalcode;
			myitem.companyname=aclient.name;
			myitem.email =aclient.email;
			myitem.taxid =aclient.reference;
			//
			// show toast of success
			//
			showtoasttext(OrderContent.lclientid + " " +  
			              	  myitem.toString());						

		}
	}
	 @Override
	    public void onResume()
	    {  // After a pause OR at startup
	        super.onResume();
	        //
	        // init return string
	        // will contain the id of the coming from looking stock item
	        //
	        String isstocklookupend=sharedPref.getString("orderlookupstockend", "");
	        //
	        // init return string
	        // will contain the id of the coming from looking client item
	        //
	        String isclientlookupend=sharedPref.getString("orderlookupclientend", "");
	        // Both end keys are re-read here because a lookup activity may have set them while
	        // this screen was paused.
	        addItemToOrder(sharedPref, isstocklookupend);
	        addClientToOrder(sharedPref, isclientlookupend);
	        // Back on this screen, a stock or client lookup it opened is over.
	        sharedPref.edit().putString("orderlookupstock", "false").putString("orderlookupclient", "false").commit();
	        //
	        // Take care of getting the list view right
	        //
	        updateListAdapter();
	    }
	private ArrayAdapter<String> adapter;
}
