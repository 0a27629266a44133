/*
 * Lets the user set the server address, password and order options, download the server's data
 * lists into private files, refresh stock quantities and upload stored orders. The load button
 * first runs SaveSettingsdata, which stores the settings in the "setup" preferences, copies them
 * into static OrderContent fields and empties the in-memory content lists. It then starts
 * AsyncTaskRunner, which fetches each list through saveDataFile and, if chosen, each image through
 * saveBinDataFile. The upload button posts every stored order through HandelPostData and drops the
 * ones that succeed. Download errors reach the WebView through showMessage, and Back saves the
 * settings again before closing.
 */
package com.fenbefen.osfordering;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.fenbefen.osfordering.data.ClientContent;
import com.fenbefen.osfordering.data.CountryContent;
import com.fenbefen.osfordering.data.ExtraStockGroups;
import com.fenbefen.osfordering.data.GroupContent;
import com.fenbefen.osfordering.data.ImgContent;
import com.fenbefen.osfordering.data.OrderContent;
import com.fenbefen.osfordering.data.StockContent;
import com.fenbefen.osfordering.data.TaxContent;
import com.fenbefen.osfordering.data.UnitContent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SetupDataActivity extends Activity {

	/**
	 * Holds the latest download task; each load click replaces it with a new one.
	 */
	public static AsyncTaskRunner runner;

	private Button loadDataButton;
	/**
	 * When checked, the download task also fetches the images named in the "img" list after the
	 * text lists.
	 */
	private CheckBox doImagesCheckBox;
	/**
	 * When checked, images are fetched again even when a file of that name already exists.
	 */
	private CheckBox forceImageCheckBox;
	private Button buploadData;
	private Button bRefreshStockQty;

	private CheckBox priceExclCheckBox;
	private CheckBox limitEditLineCheckBox;
	private CheckBox cbGroupLookup;

	private WebView webView;
	/**
	 * Base server address that saveDataFile, HandelPostData and relative image paths are appended
	 * to.
	 */
	public EditText myurledit;
	public EditText mynextdocedit;
	public EditText mypassword;

	private ProgressBar pbdowload;
	private SharedPreferences sharedPref;

	 // Inputstream to string
    private StringBuilder inputStreamToString(InputStream is) {
        String rLine = "";
        StringBuilder answer = new StringBuilder();

        try {
            // readLine strips line breaks, so lines are joined with nothing between them; for
            // example "a\nb" becomes "ab". On an IOException the text read so far is returned.
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(is, Charset.forName("ISO-8859-2")));

            while ((rLine = rd.readLine()) != null) {
                answer.append(rLine);
            }
        }

        catch (IOException e) {
            e.printStackTrace();
        }
        return answer;
    }

    // The download runs in the background, and a WebView may only be used on the UI thread.
    private void showMessage(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                webView.loadData(text, "text/html", null);
            }
        });
    }

    /**
     * Downloads one response body as raw bytes into a private file, so images are stored
     * unchanged. A listPath starting with "http" in any case is used as the whole URL; otherwise
     * it is appended to the address field. For example, "/img?password=..&id=7" becomes
     * "<address>/img?password=..&id=7". A blank target name makes the call do nothing, and
     * failures are shown through showMessage rather than passed to the caller.
     */
    private void saveBinDataFile(String listPath, String TargetFileName ){

  		if (!TargetFileName.trim().isEmpty()){
  			  HttpClient httpClient = new DefaultHttpClient();
  			  
  			  String url =   myurledit.getText() + listPath;
  			  if (listPath.toLowerCase(Locale.getDefault()).startsWith("http")) {
  				 url = listPath;
  			  }
  			  HttpPost httpPost = new HttpPost(url);
  			  OutputStream writer = null;
  			  
  			  try {
  				  HttpResponse response = httpClient.execute(httpPost);
  		      
  				  if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
  		
  					    byte[]  buffer;
  					    int size;
  				        int buffersize = 1024;
  				        buffer = new byte[buffersize];
  				        try {
  				               InputStream myinp = response.getEntity().getContent();
  				                   
  				               writer = openFileOutput(TargetFileName, Context.MODE_PRIVATE);
  				               // read returns -1 only at the end of the stream; a zero-length read
  				               // writes nothing and loops again.
  				               while (true) {
  				                    if ((size = myinp.read(buffer)) >= 0)
  				                        writer.write(buffer, 0, size);
  				                    else
  				                        break;
  				               }
  				        } catch (Exception e) {
  				                showMessage(e.getMessage());
  				                e.printStackTrace();
  				        }finally {
  				              if(writer != null){
  				                        try {
  				                              writer.close();
  				                        } catch (IOException e) {
  				                              showMessage(e.getMessage());
  				                              e.printStackTrace();
  				                        }
  				              }
  				        }
  				    
  				  } else{
  					  showMessage("URL Error");
  				  }
  			  } catch (ClientProtocolException e) {
  				  showMessage(e.getMessage());
  				  e.printStackTrace();
  			  } catch (IOException e) {
  				  showMessage(e.getMessage());
  				  e.printStackTrace();
  			  }
  			  // Each call creates its own client, so its connections are shut down once the
  			  // transfer or its caught failure is over.
  			  httpClient.getConnectionManager().shutdown();
  		}
  	}
    
    // Save the file
	private void saveDataFile(String listPath, String TargetFileName, AsyncTaskRunner progressRunner){

			  // Fetches one list as text, passing the password as a query parameter, and writes it
			  // re-encoded as UTF-8 into a private file. MODE_PRIVATE replaces any earlier file of
			  // that name. After a successful write, the caller's task moves one step forward.
			  HttpClient httpClient = new DefaultHttpClient();
			  HttpPost httpPost = new HttpPost(myurledit.getText() + listPath + "?password="+OrderContent.linkpassword);
			  try {
				  HttpResponse response = httpClient.execute(httpPost);
			      
				  StatusLine statusLine = response.getStatusLine();
				  // A non-OK reply shows its reason phrase here and then "URL error!" from the
				  // else branch below.
				  if(statusLine.getStatusCode() != HttpStatus.SC_OK){
					  showMessage(statusLine.getReasonPhrase());
		 		  }
				  if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					BufferedWriter writer = null;
					try{
						writer = new BufferedWriter(new OutputStreamWriter(openFileOutput(TargetFileName, Context.MODE_PRIVATE), "UTF-8"));
						// The stored file has the body's line breaks removed, because
						// inputStreamToString joins lines without separators.
						writer.append(inputStreamToString(response.getEntity().getContent()));
						progressRunner.doProgress(-1, 0); // Advance the progress bar
					} catch (Exception e){
						showMessage(e.getMessage());
						e.printStackTrace();
					}finally {
					  if(writer != null){
						  try {
							  writer.close();
						  } catch (IOException e) {
							  showMessage(e.getMessage());
							  e.printStackTrace();
						  }
					  }
					}
				  } else{
					  showMessage("URL error!");
				  }
			  } catch (ClientProtocolException e) {
				 
				  showMessage(e.getMessage());
				  e.printStackTrace();
			  } catch (IOException e) {
				  showMessage(e.getMessage());
				  e.printStackTrace();
			  }
		 
	 }
	  
	 
	 
	 /**
	  * Runs the download off the UI thread. doInBackground and doProgress set max and progress,
	  * and onProgressUpdate reads them on the UI thread each time publishProgress is called.
	  */
	 private class AsyncTaskRunner extends AsyncTask<String, String, String> {

		  /**
		   * Status text that doInBackground returns, such as the early "URL incorrect" message.
		   */
		  private String resp;
		  private int max;
		  private int progress;
		  
		  
		  @Override
		  protected String doInBackground(String... params) {
			  
		    publishProgress("Sleeping..."); // Calls onProgressUpdate()
			  
		    try {
		    	max = 100;
		    	progress = 10;
				publishProgress("");
				
		    	// Old list files are removed first, so that a download that fails leaves no
		    	// earlier file behind; the clients check below relies on this.
		    	File file = getBaseContext().getFileStreamPath( "clients");
		        if (file.exists()) { file.delete(); } // Delete old file

		        file = getBaseContext().getFileStreamPath( "products");
		        if (file.exists()) { file.delete(); } // Delete old file

		        file = getBaseContext().getFileStreamPath( "groups");
		        if (file.exists()) { file.delete(); } // Delete old file

		        file = getBaseContext().getFileStreamPath( "extragroups");
		        if (file.exists()) { file.delete(); } // Delete old file

		        file = getBaseContext().getFileStreamPath( "tax");
		        if (file.exists()) { file.delete(); } // Delete old file

		        file = getBaseContext().getFileStreamPath( "img");
		        if (file.exists()) { file.delete(); } // Delete old file

		        // Save clients
		        saveDataFile("/listclients", "clients",this);
		        
		        file = getBaseContext().getFileStreamPath( "clients");
		        // The clients list serves as the connection test: a missing or empty file means
		        // nothing came back, and the task stops before fetching the other lists.
		        if (!file.exists()) { resp = "URL incorrect or not connected!"; return resp; } 
		    	if (file.length() == 0) { resp = "URL incorrect or not connected!"; return resp; } // If the file is empty
	 
		    	progress = 25;
		    	publishProgress("");
		    	
		    	// Save Products
		        saveDataFile("/listproducts", "products",this);
		        progress = 40;
		    	publishProgress("");

		        saveDataFile("/listextragroups", "extragroups",this);
		        progress = 50;
		    	publishProgress("");
		        //Save Product Groups
 	      
		        progress = 60;
	      	    saveDataFile("/listgroups", "groups",this);
	      	    progress = 70;
		    	publishProgress("");
	      	    // Save Taxes
		        progress = 90;
	       	    saveDataFile("/listtax", "tax",this);
	       	    publishProgress("");

		        saveDataFile("/listimg", "img",this);
		        publishProgress("");

		        // more data coming ;)
		        saveDataFile("/listcountry","countries",this);
		        publishProgress("");
		        
		        saveDataFile("/listunit","units",this);

		        
		        // Image phase: reads the freshly saved "img" list and fetches one file per record,
		        // with the bar counting records.
		        if(doImagesCheckBox.isChecked()) {
			        // load image files.
		        	progress = 0;
		            String fileName = "img";
		       	 
		            String eol = System.getProperty("line.separator");
		            BufferedReader input = null;
		            try {
		                input = new BufferedReader(new InputStreamReader(openFileInput(fileName)));
		                String line;
		                String splitstring = "\t";
		                StringBuffer buffer = new StringBuffer();
		                while ((line = input.readLine()) != null) {
		                    buffer.append(line + eol);
		                }
		                
		                // Records are split on "@_@" rather than on lines, because the saved list
		                // has lost its own line breaks.
		                String[] datalines = buffer.toString().split("@_@");
		                // The bar is rescaled to the record count; for example, 40 records give a
		                // bar that runs from 0 to 39.
		                max = datalines.length;
		                
		                for(int i=0;i<max;i++) {
		                  	progress = i;
				        	publishProgress("");
			        
		                	// Records of five characters or fewer are skipped, such as the empty
		                	// piece after the last separator or a lone line break.
		                	if (datalines[i].length() > 5) {
		                		// Field 0 is sent as the id and joined with field 2 to form the
		                		// local file name; field 1 is the image's location.
		                		String[] dataline = datalines[i].split(splitstring);
		                		// A location starting with "http" is fetched as given; otherwise
		                		// the image is requested from the server's /img path by id.
		                		if(dataline[1].startsWith("http")) {
		                			if( !getBaseContext().getFileStreamPath(dataline[0] + dataline[2]).exists() || forceImageCheckBox.isChecked()) {
		            			        saveBinDataFile(dataline[1],dataline[0] + dataline[2]);
		                			}
		            		    } else {
		            		    	if( !getBaseContext().getFileStreamPath(dataline[0] + dataline[2]).exists() || forceImageCheckBox.isChecked()) {
		            		    		saveBinDataFile("/img?password="+OrderContent.linkpassword+"&id=" + dataline[0],dataline[0] + dataline[2]);
		            		    	}
		            		    } 
		                	}
		                }
		                resp = "Download done.";
		                
		            } catch (Exception e) {
		                    resp = "error..." + e.toString();
		                    e.printStackTrace();
		            }finally {
		                    if(input != null) {
		                    	try { input.close(); } catch (IOException e) { resp = "error..." + e.toString(); e.printStackTrace(); }
		                    }
		            }
		            
		        }	        

				resp = "progressing...";
		      	
		    } catch (Exception e) {
		      e.printStackTrace();
		      resp = e.getMessage();
		    }
		    return resp;
		  }

		@Override
		  protected void onPostExecute(String result) {
			
			// Runs on the UI thread after doInBackground returns, whatever the outcome, so another
			// load can be started.
			pbdowload.setVisibility(View.INVISIBLE);
			loadDataButton.setEnabled(true);
			
		  }

		  @Override
		  protected void onPreExecute() {
			  // The load button stays disabled while a download runs, so two tasks do not write
			  // the same files.
			  loadDataButton.setEnabled(false);
			  pbdowload.setVisibility(View.VISIBLE);
		  }

		  @Override
		  protected void onProgressUpdate(String... text) {
			  // Max is set before progress because ProgressBar clamps progress to the current max.
			  pbdowload.setMax(max);
			  pbdowload.setProgress(progress);
		  }
	
		  /**
		   * An avalue of -1 means step: progress rises by one, and max grows by 100 once it is
		   * reached. For example, 99 of 100 becomes 100 of 200, so an open-ended series of lists
		   * never fills the bar. Any other avalue sets progress and max directly.
		   */
		  public void doProgress(int avalue,int amax){
			  if (avalue != -1) {
					max = amax;
					progress = avalue;
				} else {
					progress++;
					if (progress >= max) {
						max = max + 100;
					}
				}
	  			publishProgress("");
	  		}
		  
		  
	  }
	 
 	 /**
 	  * Asks the server for each stock item's quantity on hand, one request per item in list order,
 	  * and stores the parsed number on the item. It uses the address last saved under
 	  * "lastipused", not the field's current text. If a request fails or its reply does not parse
 	  * as a number, that item keeps its old quantity and the loop moves on. It runs on its own
 	  * thread, started by the refresh button.
 	  */
 	 protected void RefreshQty(){


 			  HttpClient httpClient = new DefaultHttpClient();
 			  
 			  
 			  SharedPreferences sharedPref = getSharedPreferences("setup",Context.MODE_MULTI_PROCESS);
	 		  String lastip = sharedPref.getString("lastipused","");
		      
	 		  showMessage(Integer.toString(StockContent.ITEMS.size()) + " processing");
			  for (int i=0;i<StockContent.ITEMS.size();i++) {
			  
			      HttpPost httpPost = new HttpPost(lastip + "/stockqty?wstockid=" + StockContent.ITEMS.get(i).id  + "&password="+OrderContent.linkpassword);
		
				  try {
			    
					  // The form body is empty; the item id and password travel in the query
					  // string.
					  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					  httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs)); 
			      		
					  HttpResponse response = httpClient.execute(httpPost);
					  // read response
		      
					  if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						  StringBuilder newqty = inputStreamToString(response.getEntity().getContent());
						  // The whole reply body is parsed as one number; for example, "12.5"
						  // becomes 12.5.
						  StockContent.ITEMS.get(i).qtyonhand = Double.parseDouble(newqty.toString());
					  }
			      
				  }catch (ClientProtocolException e) {
					  // Log exception
					  e.printStackTrace();
				  } catch (IOException e) {
					  // Log exception
					  e.printStackTrace();
				  }catch (Exception e){
					  // Log exception
					  e.printStackTrace();
				  }
			      
				  
				  
			  }
		      
			  showMessage(Integer.toString(StockContent.ITEMS.size()) + " done!");
		       
		
		  }
 	 
 	 
	  /**
	   * Posts one order's text and its Base64 image text as the form fields "data" and "image" to
	   * /uploadorder. Returns true only for HTTP 200, and false for any other status or any
	   * exception.
	   */
	  protected boolean HandelPostData(String data, String imgdata){

			  HttpClient httpClient = new DefaultHttpClient();
		      HttpPost httpPost = new HttpPost(myurledit.getText() + "/uploadorder?password="+OrderContent.linkpassword); 
		      boolean result = false;
			  try {
			    
				  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				  nameValuePairs.add(new BasicNameValuePair("data", data));
				  nameValuePairs.add(new BasicNameValuePair("image", imgdata));
				  
				  httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs)); 
		      		
				  HttpResponse response = httpClient.execute(httpPost);
				  // read response
		      
				  if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
		        	  result = true; 
		      
			  }catch (ClientProtocolException e) {
				  // Called from the upload button's handler on the UI thread, so the WebView is
				  // used directly here instead of through showMessage.
				  webView.loadData(e.getMessage(), "text/html",null);
				  // Log exception
				  e.printStackTrace();
			  } catch (IOException e) {
				  webView.loadData(e.getMessage(), "text/html",null);
				  // Log exception
				  e.printStackTrace();
			  }catch (Exception e){
				  webView.loadData(e.getMessage(), "text/html",null);
				  // Log exception
				  e.printStackTrace();
			  }
		      
			  return result;
	  }

	
	  
	  
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
 		boolean result;
	    switch (item.getItemId()) {
	      case android.R.id.home:
	        // This is called when the Home (Up) button is pressed
	        // in the Action Bar.
	        NavUtils.navigateUpFromSameTask(this);
	        result = true;
	        break;
	      default:
	    	  result = super.onOptionsItemSelected(item);
	    	  break;
	    }
	    return result;
	  }    
	  @Override
	  public void onBackPressed() {
	       // Save the settings before leaving the screen.
	       SharedPreferences.Editor ed = sharedPref.edit();
	       // Saves the same settings as SaveSettingsdata but leaves the loaded content lists in
	       // place, then closes the screen.
	       String nextdocid = mynextdocedit.getText().toString();
	       OrderContent.linkpassword = mypassword.getText().toString();
	       ed.putString("webpassword", OrderContent.linkpassword);
	       
	       try {
	           // For example, "abc" keeps the old counter, and the counter's own value is what
	           // gets stored.
	           OrderContent.iNExtDocid = Integer.valueOf(nextdocid);
	       } catch (NumberFormatException e) {
	           // Not a number: the counter and its setting keep their value.
	           nextdocid = Integer.toString(OrderContent.iNExtDocid);
	       }
	       ed.putString("nextdocid", nextdocid);
	       
	       if(cbGroupLookup.isChecked()) {
	           ed.putString("groupstocklookup","true");
	           OrderContent.osfgroupstocklookup = true;
	       } else {
	           ed.putString("groupstocklookup","false");
	           OrderContent.osfgroupstocklookup = false;
	       }
	       if(priceExclCheckBox.isChecked()) {
		       ed.putString("priceexcl","true");
		       OrderContent.osfpriceexcl = true;
		   } else {
			   ed.putString("priceexcl","false");
			   OrderContent.osfpriceexcl = false;
		   }
	       if(limitEditLineCheckBox.isChecked()) {
	    	   ed.putString("limitEditLine","true");
	           OrderContent.limitEditLine = true;
	       } else {
	    	   ed.putString("limitEditLine","false");
	           OrderContent.limitEditLine = false;
	       }       
	       
	       ed.putString("lastipused", myurledit.getText().toString());
	       // commit writes synchronously, so the settings are on disk before finish closes the
	       // screen.
	       ed.commit();
	       
	       
	       finish();
	  }
	   
	 
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_setup_data);

		
		// Permits network calls on the UI thread, which the upload handler makes through
		// HandelPostData.
		if (android.os.Build.VERSION.SDK_INT > 9) {
		       StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		       StrictMode.setThreadPolicy(policy);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().show();
		
		
		
		myurledit = (EditText)findViewById(R.id.EordCompany);
		pbdowload = (ProgressBar)findViewById(R.id.progressBar1);
		pbdowload.setVisibility(View.INVISIBLE);
		
		// Load last url connection
		sharedPref = getSharedPreferences("setup",Context.MODE_MULTI_PROCESS);
		
		
		// When nothing has been saved yet, the field keeps the address given in the layout.
		String lastip = sharedPref.getString("lastipused",myurledit.getText().toString());
		myurledit.setText(lastip);
		mynextdocedit = (EditText)findViewById(R.id.eNextDocid);
		mypassword = (EditText)findViewById(R.id.epassword);


		mypassword.setText(OrderContent.linkpassword);
		mynextdocedit.setText(Integer.toString(OrderContent.iNExtDocid));

		
		 limitEditLineCheckBox = (CheckBox) findViewById(R.id.cbLimitLineEdit);
		 limitEditLineCheckBox.setChecked(OrderContent.limitEditLine);
	     
		 cbGroupLookup = (CheckBox) findViewById(R.id.cbGroupLookup);
		 cbGroupLookup.setChecked(OrderContent.osfgroupstocklookup);
		 
	     priceExclCheckBox = (CheckBox)findViewById(R.id.cbExlprice);
	     priceExclCheckBox.setChecked(OrderContent.osfpriceexcl);
		
		// Info web view.
		webView =   (WebView) findViewById(R.id.wvSetup);
	    webView.setBackgroundColor(getResources().getColor(R.color.orderbackgr));
		webView.loadData("<lu>"+
					" <li> Download data.</li>" +
					" <li> Make orders.</li>" + 
					"<li> Upload to your provider for processing.</li>" +
				" </lu>","text/html",null);

		
		 bRefreshStockQty = (Button) findViewById(R.id.bMyRefreshStockQty);
	     // With no stock loaded there is nothing to refresh, so the button starts disabled.
	     if (StockContent.ITEMS.size() == 0)
	     {
	    	 bRefreshStockQty.setEnabled(false);
	     }
	     
		bRefreshStockQty.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// One request per item: in the background, so that the screen does not freeze.
						new Thread(new Runnable() {
							public void run() {
								RefreshQty();
							}
						}).start();
					}
		});
		
		buploadData = (Button) findViewById(R.id.buploadData);
		buploadData.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
	 					 String imgdata;
						 File myfile;
					
						 String outstr = "Uploading " + OrderContent.ITEMS.size() + " orders <br/>";
 						 
						 // Walks the orders from last to first, so that removing index i does not
						 // shift the orders still to be visited.
						 for (int  i=OrderContent.ITEMS.size()-1;i>-1;i--) { 
	 							  imgdata = "";
	 							  // An order's photo is stored as "IMG_<id>.jpg"; orders without
	 							  // one are sent with empty image text.
	 							  myfile = getBaseContext().getFileStreamPath( "IMG_" + OrderContent.ITEMS.get(i).id + ".jpg");
	 							  if(myfile.exists()) {
	 								// Read from File
	 								
	 								byte[] mydata;
		 					        FileInputStream myinput;
		 					        int lenx=0;
		 					        int maxlen=1024;
		 							 
		 								
	 								try {
	 									myinput = openFileInput("IMG_" + OrderContent.ITEMS.get(i).id + ".jpg");
	 									mydata = new byte[maxlen];
	 					 				// Each chunk of up to 1024 bytes is Base64-encoded on its
	 					 				// own and followed by a carriage return. A 2500-byte photo
	 					 				// therefore gives three blocks, for 1024, 1024 and 452
	 					 				// bytes, not one encoding of the whole file.
	 					 				while ((lenx = myinput.read(mydata)) > 0) {
	 					 				   imgdata += Base64.encodeToString(mydata, 0, lenx, Base64.DEFAULT)  + '\r';
	 					 				}
	 					 				myinput.close();
	 					 				
	 					                
	 								} catch (FileNotFoundException e) {
	 									e.printStackTrace();
	 								} catch (IOException e) {
	 									e.printStackTrace();
	 								}
	 							 }
	 							 
	 							 // On success, the order's files and its list and map entries are
	 							 // removed. A failed order stays in place, so a later upload tries
	 							 // it again.
	 							 if (HandelPostData(OrderContent.ITEMS.get(i).toDataFileString(),imgdata)){
	 							 
	 								 // Remove IMG_ (myfile still names it) and ORD_
	 								 myfile.delete();
	 								 myfile = getBaseContext().getFileStreamPath( "ORD_" + OrderContent.ITEMS.get(i).id + ".txt");
	 								 if(myfile.exists()) {
	 									 myfile.delete();
	 								 }
	 							  
	 								 // Update the webview with data
	 							  
	 								 outstr += "OK:Order uploaded ! " + OrderContent.ITEMS.get(i).orderno + " <br/>";
	 									 
	 								 // From List
	 								 OrderContent.ITEM_MAP.remove(OrderContent.ITEMS.get(i).id);
	 								 OrderContent.ITEMS.remove(i);
	 							 } else {
	 								 outstr += "FAIL:Order failed to upload! " + OrderContent.ITEMS.get(i).orderno + " <br/>";
	 							 }
	 								  
	 						 }
						 	
						 webView.loadData(outstr, "text/html", null);
						 
						 
					
					}
		});
		
		
		
		
		// Load the buttons.
		loadDataButton = (Button) findViewById(R.id.bloadData);
		loadDataButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						// Settings are saved first, so the download uses the current address and
						// password and starts from empty content lists.
						SaveSettingsdata();
			    	     // The previous task reference is dropped without cancelling it;
			    	     // onPreExecute keeps the button disabled while a task runs.
			    	     if (runner != null) {
			    	    	  runner = null;
			    	     }

			    	     runner = new AsyncTaskRunner();
			    	     runner.execute();
			    	    
					 }
					});
		

		 
 		// These check boxes are looked up last; they are read only when a download task runs,
 		// after onCreate has finished.
 		doImagesCheckBox = (CheckBox) findViewById(R.id.cbDoImages);
 		forceImageCheckBox = (CheckBox)findViewById(R.id.cbForceImage);
	  }
	  
	  
	  /**
	   * Writes the address, the option flags, the password and the next document number to the
	   * "setup" preferences and to the matching OrderContent statics. It then empties every
	   * in-memory content list and map, so the coming download replaces the old data.
	   */
	  private void SaveSettingsdata(){
 
		  sharedPref = getSharedPreferences("setup",Context.MODE_PRIVATE);
		  SharedPreferences.Editor ed = sharedPref.edit();
		  
		  ed.putString("lastipused", myurledit.getText().toString());

		  
	        if(priceExclCheckBox.isChecked()) {
	           ed.putString("priceexcl","true");
	           OrderContent.osfpriceexcl = true;
	        } else {
	           ed.putString("priceexcl","false");
	           OrderContent.osfpriceexcl = false;
	        }

	        if(cbGroupLookup.isChecked()) {
	           ed.putString("groupstocklookup","true");
	           OrderContent.osfgroupstocklookup = true;
	        } else {
	             ed.putString("groupstocklookup","false");
	             OrderContent.osfgroupstocklookup = false;
	        }

	        OrderContent.linkpassword = mypassword.getText().toString();
	        ed.putString("webpassword", OrderContent.linkpassword);
	        
	        if(limitEditLineCheckBox.isChecked()) {
	           ed.putString("limitEditLine","true");
	           OrderContent.limitEditLine = true;
	        } else {
	           ed.putString("limitEditLine","false");
	           OrderContent.limitEditLine = false;
	        }     
	        
		  
		  // The text is stored as typed; only onBackPressed converts it into
		  // OrderContent.iNExtDocid.
		  String nextdocid = mynextdocedit.getText().toString();
		  ed.putString("nextdocid", nextdocid);
		  
		  ed.commit();
		  
		  
		  // reset...
		  StockContent.ITEMS.clear();
		  StockContent.ITEM_MAP.clear();
		  ImgContent.ITEMS.clear();
		  ImgContent.ITEM_MAP.clear();
		  TaxContent.ITEMS.clear();
		  TaxContent.ITEM_MAP.clear();
		  ClientContent.ITEMS.clear();
		  ClientContent.ITEM_MAP.clear();
		  GroupContent.ITEMS.clear();
		  GroupContent.ITEM_MAP.clear();
		  UnitContent.ITEMS.clear();
		  UnitContent.ITEM_MAP.clear();
		  CountryContent.ITEMS.clear();
		  CountryContent.ITEM_MAP.clear();
		  ExtraStockGroups.ITEMS.clear();
		  ExtraStockGroups.ITEM_MAP.clear();
	  }
	  
}
