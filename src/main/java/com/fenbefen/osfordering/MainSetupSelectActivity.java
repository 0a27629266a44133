/*
 * Loads the app's order-taking data from tab-separated text files in the app's private storage
 * into static in-memory stores, then routes the user to the stock, client or order screens. Each
 * record in these files is split on "@_@" and its fields on tabs. doStock is the single entry
 * point: the first time it runs, it reads products and then images, clients, tax, groups, extra
 * groups, saved orders, countries, units and the email template, in that order. Every click
 * handler and menu action calls doStock before it opens another screen. onCreate restores settings
 * from the "setup" preferences and enables navigation once a "products" file exists.
 */
package com.fenbefen.osfordering;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MainSetupSelectActivity extends Activity {

    /**
     * These three buttons and three images form the stock, client and order entry points, one
     * button and one image each. All six start disabled and are enabled together once the products
     * file exists.
     */
    private Button astockbtn;
    private Button aclientbtn;
    private Button aorderbtn;
    private ImageView astockimg;
    private ImageView aclientimg;
    private ImageView aorderimg;

    /**
     * Rebuilds the order store from every ".txt" file in the app's files directory, one order per
     * file. Anything already held in OrderContent.ITEMS and ITEM_MAP is discarded first.
     */
    protected void doInvoices()
    {
        // Clearing both collections first means a repeated call reloads the orders instead of
        // adding each saved order a second time.
        OrderContent.ITEMS.clear();
        OrderContent.ITEM_MAP.clear();
        BufferedReader input = null;
        File dirtolookin = getFilesDir();
        File[] files = dirtolookin.listFiles();

        for( int i = 0; i<files.length; i++)
        {
            File file = files[i];
            // Subdirectories of the files directory are passed over; only plain files are
            // candidates.
            if ( file.isDirectory() )
            {
            }else
            {
                String thispath = file.toString();
                // Only names ending in ".txt" are read as orders, so data files such as "products"
                // or "clients" in the same directory are ignored.
                if ( thispath.endsWith(".txt"))
                {
                    try
                    {
                        File aFile = file.getAbsoluteFile();
                        String filename = aFile.getName();
                        // openFileInput takes a bare name and resolves it inside getFilesDir,
                        // which is the same directory being listed, so the name alone is enough.
                        InputStream instream = openFileInput(filename);
                        input = new BufferedReader(
                                new InputStreamReader(instream));
                    } catch (FileNotFoundException exc)
                    {
                        exc.printStackTrace();
                    }

                    // Get the size of the buffer
                    int buffersize = 1024 ;
                    // Create a buffer of the appropriate size
                    char[] buffer = new char[buffersize];

                    // Create a String Buffer to buffer data to
                    StringBuffer strbuffer = new StringBuffer();

                    // Reads the file in chunks of up to 1024 chars until read returns -1. For
                    // example, a 2500-char file yields reads of 1024, 1024 and 452, then -1. Only
                    // the chars actually read are appended each time. An IOException ends the loop
                    // early and keeps what was read so far.
                    int charsread = 0;
                    while (charsread >= 0)
                    {
                        // Read the next lot of characters from the reader
                        // Save them to the buffer
                        try
                        {
                            charsread = input.read(buffer);
                            if ( charsread >= 0 )
                            {
                                strbuffer.append(buffer, 0, charsread);
                            }
                        } catch (IOException exc)
                        {
                            exc.printStackTrace();
                            break;
                        }
                    }
                    try { input.close(); } catch (IOException exc) { exc.printStackTrace(); }

                    String mydataString = strbuffer.toString();
                    // The item is created with placeholder values and then handed the whole file
                    // text. If dataStringToOrder throws, the item is not added and the loop moves
                    // on to the next file.
                    OrderContent.OrderItem myOrderItem = new OrderContent.OrderItem("0","0","");
                    try
                    {
                        myOrderItem.dataStringToOrder(  mydataString);
                        OrderContent.addItem( myOrderItem);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Loads the "countries" file into CountryContent, using columns 0 and 1 of each record. The
     * reading and splitting pattern here is shared by the units, groups, extra groups, tax,
     * clients, stock and image loaders.
     */
    protected void doCountries()
    {
        String filename = "countries";
        String eol = System.getProperty("line.separator");
        BufferedReader input = null;
        try
        {
            InputStream instream = openFileInput(filename);
            input = new BufferedReader(
                    new InputStreamReader(instream));
            String line;
            StringBuffer buffer = new StringBuffer();
            // readLine strips line ends, so each line gets the platform separator added back. A
            // record may therefore span several lines, because only "@_@" marks record boundaries.
            while (( line = input.readLine()) != null){
                buffer.append(line + eol);
            }
            String splitstring = "\t";
            String data = buffer.toString();
            String[] datalines = data.split("@_@");
            for( String myline:datalines)
            {
                // String.split drops trailing empty fields, so a trailing "END" column is appended
                // to keep them. For example, "NZ\t\t" alone splits to ["NZ"], but "NZ\t\t\tEND"
                // splits to ["NZ", "", "", "END"], so dataline[1] is an empty string rather than
                // out of range.
                myline = myline + '\t' + "END";
                String[] dataline = myline.split(splitstring);
                // A record with too few columns throws here and is handled by the outer catch.
                // That ends the loop, so records before it stay added and records after it are not
                // loaded.
                CountryContent.CountryItem myCountryItem = new CountryContent.CountryItem(dataline[0],dataline[1]);
                CountryContent.addItem(myCountryItem);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (input != null )
            {
                try
                {
                    input.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the full text of the "emailtemplate" file in OrderContent.emailtemplate. Every line,
     * including the last, ends with the platform line separator. If the file is missing, the
     * exception is printed and the previous template value is kept.
     */
    protected void doEmailTemplate()
    {
        String filename = "emailtemplate";
        String eol = System.getProperty("line.separator");
        BufferedReader input = null;
        try
        {
            InputStream instream = openFileInput(filename);
            input = new BufferedReader(
                    new InputStreamReader(instream));
            String line;
            StringBuffer buffer = new StringBuffer();
            while (( line = input.readLine()) != null){
                buffer.append(line + eol);
            }
            OrderContent.emailtemplate = buffer.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (input != null )
            {
                try
                {
                    input.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the "units" file into UnitContent. Column 0 and column 1 go to the constructor, and
     * column 2 holds the unit quantity.
     */
    protected void doUnit()
    {
        String filename = "units";
        String eol = System.getProperty("line.separator");
        BufferedReader input = null;
        try
        {
            InputStream instream = openFileInput(filename);
            input = new BufferedReader(
                    new InputStreamReader(instream));
            String line;
            StringBuffer buffer = new StringBuffer();
            while (( line = input.readLine()) != null){
                buffer.append(line + eol);
            }
            String splitstring = "\t";
            String data = buffer.toString();
            String[] datalines = data.split("@_@");
            for( String myline:datalines)
            {
                myline = myline + '\t' + "END";
                String[] dataline = myline.split(splitstring);
                UnitContent.UnitItem myUnitItem = new UnitContent.UnitItem(dataline[0],dataline[1]);
                try
                {
                    // A quantity of zero is replaced by 1, so "0" becomes 1.0 while "12" stays
                    // 12.0. A column that will not parse leaves qty at whatever the constructor
                    // set, and the unit is still added.
                    myUnitItem.qty = Double.parseDouble(dataline[2]);
                    if ( myUnitItem.qty == 0 )
                    {
                        myUnitItem.qty = 1D;
                    }
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                };
                UnitContent.addItem(myUnitItem);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (input != null )
            {
                try
                {
                    input.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the "extragroups" file into ExtraStockGroups. Each item's key joins the first two
     * columns with a dash, so a record "5\tA12" gets the key "5-A12".
     */
    protected void doExtraGroups()
    {
        String filename = "extragroups";
        String eol = System.getProperty("line.separator");
        BufferedReader input = null;
        try
        {
            InputStream instream = openFileInput(filename);
            input = new BufferedReader(
                    new InputStreamReader(instream));
            String line;
            StringBuffer buffer = new StringBuffer();
            while (( line = input.readLine()) != null){
                buffer.append(line + eol);
            }
            String splitstring = "\t";
            String data = buffer.toString();
            String[] datalines = data.split("@_@");
            for( String myline:datalines)
            {
                myline = myline + '\t' + "END";
                String[] dataline = myline.split(splitstring);
                ExtraStockGroups.ExtraStockGroupItem myExtraGroupItem = new ExtraStockGroups.ExtraStockGroupItem(dataline[0] + "-" + dataline[1],dataline[0],dataline[1]);
                ExtraStockGroups.addItem(myExtraGroupItem);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (input != null )
            {
                try
                {
                    input.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the "groups" file into GroupContent. It reads id (0), a numeric column (1), a text
     * column (2), parent id (3), and the background and font colours (8 and 9).
     */
    protected void doGroups()
    {
        String filename = "groups";
        String eol = System.getProperty("line.separator");
        BufferedReader input = null;
        try
        {
            InputStream instream = openFileInput(filename);
            input = new BufferedReader(
                    new InputStreamReader(instream));
            String line;
            StringBuffer buffer = new StringBuffer();
            while (( line = input.readLine()) != null){
                buffer.append(line + eol);
            }
            String splitstring = "\t";
            String data = buffer.toString();
            String[] datalines = data.split("@_@");
            for( String myline:datalines)
            {
                myline = myline + '\t' + "END";
                String[] dataline = myline.split(splitstring);
                // Column 1 is parsed outside the inner try, so a non-numeric value there ends the
                // whole groups load through the outer catch.
                GroupContent.GroupItem myGroupItem = new GroupContent.GroupItem(dataline[0],Integer.parseInt(dataline[1]),dataline[2]);
                try
                {
                    myGroupItem.parentid = dataline[3];
                    // Columns 4 to 7 are not read. If the colour columns are missing or
                    // non-numeric, parentid and any colour already assigned are kept, and the
                    // group is still added.
                    myGroupItem.colorback = Integer.parseInt(dataline[8]);
                    myGroupItem.colorfont = Integer.parseInt(dataline[9]);
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                };
                GroupContent.addItem(myGroupItem);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (input != null )
            {
                try
                {
                    input.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the "tax" file into TaxContent from three text columns and a rate in column 3.
     */
    protected void doTax()
    {
        String filename = "tax";
        String eol = System.getProperty("line.separator");
        BufferedReader input = null;
        try
        {
            InputStream instream = openFileInput(filename);
            input = new BufferedReader(
                    new InputStreamReader(instream));
            String line;
            StringBuffer buffer = new StringBuffer();
            while (( line = input.readLine()) != null){
                buffer.append(line + eol);
            }
            String splitstring = "\t";
            String data = buffer.toString();
            String[] datalines = data.split("@_@");

            for( String myline:datalines)
            {
                myline = myline + '\t' + "END";
                String[] dataline = myline.split(splitstring);
                // Because of the appended END column, a length of at least 4 makes dataline[0] to
                // dataline[3] safe to read. Shorter records, such as the leftover text after the
                // last "@_@", are skipped.
                if ( dataline.length < 4 ) continue;
                TaxContent.TaxItem myTaxItem = new TaxContent.TaxItem(dataline[0],dataline[1],dataline[2]);
                try
                {
                    // If the direct parse fails, ".0" is appended and the parse is tried again. An
                    // empty rate column therefore becomes ".0", which parses to 0.0.
                    myTaxItem.rate = Double.valueOf(dataline[3]);
                }catch (Exception e2)
                {
                    // A rate that fails both parses skips this tax row; the later rows still load.
                    try { myTaxItem.rate = Double.valueOf(dataline[3] + ".0"); } catch (Exception e3) { continue; }
                }
                TaxContent.addItem(myTaxItem);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (input != null )
            {
                try
                {
                    input.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the "clients" file into ClientContent. This is the only loader that decodes its file
     * as UTF-8; the others use the platform default charset.
     */
    protected void doClients()
    {
        String filename = "clients";
        String eol = System.getProperty("line.separator");
        BufferedReader input = null;
        try
        {
            InputStream instream = openFileInput(filename);
            input = new BufferedReader(
                    new InputStreamReader(instream, "UTF-8") );
            String line;
            StringBuffer buffer = new StringBuffer();
            while (( line = input.readLine()) != null){
                buffer.append(line + eol);
            }
            String splitstring = "\t";
            String data = buffer.toString();
            String[] datalines = data.split("@_@");
            for( String myline:datalines)
            {
                myline = myline + '\t' + "END";
                String[] dataline = myline.split(splitstring);
                ClientContent.ClientItem myClientItem = new ClientContent.ClientItem(dataline[0],dataline[1],dataline[2]);
                try
                {
                    // Columns are assigned in order, from group ids (3 and 4) through postal and
                    // delivery addresses, phones, email, reference, website, price id (21) and
                    // language (22). The first missing or unparsable column stops the remaining
                    // assignments, but the client is still added.
                    myClientItem.group1 = Integer.parseInt(dataline[3]);
                    myClientItem.group2 = Integer.parseInt(dataline[4]);
                    myClientItem.postal1 = dataline[5];
                    myClientItem.postal2 = dataline[6];
                    myClientItem.postal3 = dataline[7];
                    myClientItem.postalcode = dataline[8];
                    // An empty county column is skipped instead of parsed, so postalCounty keeps
                    // its default rather than throwing and cutting off the later columns.
                    // DelCounty at column 14 works the same way.
                    if ( !dataline[9].isEmpty() )
                    {
                        myClientItem.postalCounty = Integer.parseInt(dataline[9]);
                    }
                    myClientItem.Del1 = dataline[10];
                    myClientItem.Del2 = dataline[11];
                    myClientItem.Del3 = dataline[12];
                    myClientItem.Delcode = dataline[13];
                    if ( !dataline[14].isEmpty() )
                    {
                        myClientItem.DelCounty = Integer.parseInt(dataline[14]);
                    }
                    myClientItem.telephone1 = dataline[15];
                    myClientItem.telephone2 = dataline[16];
                    myClientItem.fax = dataline[17];
                    myClientItem.email = dataline[18];
                    myClientItem.reference = dataline[19];
                    myClientItem.website = dataline[20];
                    myClientItem.priceid = Integer.parseInt(dataline[21]);
                    myClientItem.language = dataline[22];
                    // Column 23 is optional. The length check keeps the index in range, and an
                    // empty value leaves deftaxidid at its default.
                    if ( dataline.length > 23 && !dataline[23].isEmpty() )
                    {
                        myClientItem.deftaxidid = dataline[23];
                    }
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                };
                ClientContent.addItem(myClientItem);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (input != null )
            {
                try
                {
                    input.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies localized string resources into the static label fields of OrderContent, which other
     * screens read. It runs on every onCreate, so the labels follow the current locale.
     */
    protected void LoadTrans()
    {
        //****** order item
        OrderContent.lid = "Id";
        OrderContent.lAddITemText = getResources().getString(R.string.eOrdItemAdded);
        OrderContent.ldocid = getResources().getString(R.string.eOrdDocid);
        OrderContent.lsreference = getResources().getString(R.string.eOrdSreference);
        OrderContent.lstockid = "Stockid";
        OrderContent.lsdescription = getResources().getString(R.string.eOrdSDescription);
        OrderContent.litemprice = getResources().getString(R.string.eOrdItemprice);
        OrderContent.lqtyorder = getResources().getString(R.string.eOrdqty);
        OrderContent.ltotalexl = getResources().getString(R.string.eOrdExcl);
        OrderContent.ltotalinc = getResources().getString(R.string.eOrdIncl);
        OrderContent.ltaxid = getResources().getString(R.string.eOrdTax);
        OrderContent.leOrdStockcode = getResources().getString(R.string.eOrdStockcode);
        OrderContent.lorderdate = getResources().getString(R.string.eOrdDate);
        OrderContent.lclientid = getResources().getString(R.string.eOrdClient);
        // Like lid and lstockid, these two labels are fixed literals and do not change with the
        // locale.
        OrderContent.lgroup1 = "Group 1";
        OrderContent.lgroup2 = "Group 2";
        //**** common
        OrderContent.lemail = getResources().getString(R.string.email);
        OrderContent.lcompanyname = getResources().getString(R.string.ordCompany);
        OrderContent.lcontact = getResources().getString(R.string.ordContact);
        OrderContent.lPostal1 = getResources().getString(R.string.odrAddress1);
        OrderContent.lPostal2 = getResources().getString(R.string.odrAddress2);
        OrderContent.lPostal3 = getResources().getString(R.string.odrAddress3);
        OrderContent.lPostalcode = getResources().getString(R.string.odrAddresspost);
        OrderContent.lDeliver1 = getResources().getString(R.string.odrDel1);
        OrderContent.lDeliver2 = getResources().getString(R.string.odrDel2);
        OrderContent.lDeliver3 = getResources().getString(R.string.odrDel3);
        OrderContent.lDelivercode = getResources().getString(R.string.odrDelpost);
        OrderContent.lclient = getResources().getString(R.string.ordDelClient);
        OrderContent.ltelephone1 = getResources().getString(R.string.ordDeltelephone1);
        OrderContent.ltelephone2 = getResources().getString(R.string.ordDeltelephone2);
        OrderContent.lwebsite = getResources().getString(R.string.ordDelwebsite);
        OrderContent.lManufacturer = getResources().getString(R.string.ordDelManufacturer);
        OrderContent.lExtraDesc = getResources().getString(R.string.ordDelExtraDesc);

    }

    /**
     * Performs the one-time load of all data, with products first and then the other loaders in a
     * fixed sequence. Afterwards it clears the saved lookup filters and finishes this activity.
     * Every navigation path calls this method first.
     */
    protected void doStock()
    {

        // An empty stock store is the only trigger for loading. Once any product is loaded, later
        // calls do nothing, including the finish() at the end. If products fail to load, every
        // call retries the full load.
        if ( StockContent.ITEMS.size() == 0 )
        {
            String filename = "products";
            String eol = System.getProperty("line.separator");
            BufferedReader input = null;
            try
            {
                InputStream instream = openFileInput(filename);
                input = new BufferedReader(
                        new InputStreamReader(instream));
                String line;
                StringBuffer buffer = new StringBuffer();
                while (( line = input.readLine()) != null){
                    buffer.append(line + eol);
                }
                String splitstring = "\t";
                String data = buffer.toString();
                String[] datalines = data.split("@_@");
                for( int i = 0; i < datalines.length; i++)
                {
                    datalines[i] = datalines[i] + splitstring + "END";
                    String[] dataline = datalines[i].split(splitstring);
                    StockContent.StockItem MyStock;
                    // Column 3 is read here, outside the inner try, so a record too short for it
                    // ends the whole products load through the outer catch.
                    MyStock = new StockContent.StockItem(dataline[0],dataline[1],dataline[3]);
                    // Assignments, in column order, stop at the first missing or invalid column, and
                    // later ones keep their defaults while the item is still added. An invalid
                    // qtyonhand (10) alone leaves it at 0 and stops nothing.
                    try
                    {
                        MyStock.barcode = dataline[2];
                        MyStock.group1 = dataline[4];
                        MyStock.group2 = dataline[5];
                        MyStock.Taxid = dataline[8];
                        try { MyStock.qtyonhand = Double.valueOf(dataline[10]); } catch (NumberFormatException nfe) { nfe.printStackTrace(); }
                        MyStock.Price1 = Double.valueOf(dataline[17]);
                        MyStock.Price2 = Double.valueOf(dataline[18]);
                        MyStock.Price3 = Double.valueOf(dataline[19]);
                        MyStock.unitid = dataline[22];
                        MyStock.description = dataline[35];
                        MyStock.manufacturer = dataline[40];

                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    StockContent.addItem(MyStock);

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                if (input != null )
                {
                    try
                    {
                        input.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            //Load Images
            doImgObj();
            //Load clients
            doClients();
            //tax
            doTax();
            //groups
            doGroups();
            doExtraGroups();
            //Orders
            doInvoices();
            //countries
            doCountries();
            //Units
            doUnit();
            //Email template
            doEmailTemplate();

            // After a full load, the four saved order lookup filters are reset to empty strings,
            // so the lookup screens start unfiltered.
            SharedPreferences sharedPref = getSharedPreferences(
                    "order",
                    MODE_MULTI_PROCESS);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("orderlookupclient", "");
            editor.putString("orderlookupclientend", "");
            editor.putString("orderlookupstockend", "");
            editor.putString("orderlookupstock", "");
            // commit writes synchronously before finish() runs.
            editor.commit();

            //quit activity
            finish();

        }
    }

    /**
     * Loads the "img" file into ImgContent. Column 0 is the key, and column 0 joined with column 2
     * names an image file in the files directory.
     */
    protected void doImgObj()
    {
        String filename = "img";
        String eol = System.getProperty("line.separator");
        BufferedReader input = null;
        try
        {
            InputStream instream = openFileInput(filename);
            input = new BufferedReader(
                    new InputStreamReader(instream));
            String line;

            StringBuffer buffer = new StringBuffer();
            while (( line = input.readLine()) != null){
                buffer.append(line + eol);
            }
            String splitstring = "\t";
            String data = buffer.toString();
            String[] datalines = data.split("@_@");
            for( String myline: datalines)
            {
                myline = myline + '\t' + "END";
                String[] dataline = myline.split(splitstring);
                // With END appended, a length of at least 3 guarantees columns 0 to 2. Shorter
                // fragments are skipped.
                if ( dataline.length >= 3 )
                {

                    ImgContent.ImgItem aimg = new ImgContent.ImgItem(dataline[0], dataline[0] + dataline[2] );
                    // The path is the files directory plus column 0 plus column 2. For example,
                    // "A12" and ".jpg" give ".../files/A12.jpg". Reusing filename is harmless
                    // because the "img" stream is already open.
                    filename = getBaseContext().getFilesDir().toString() + File.separator+ dataline[0] + dataline[2];
                    File thefile = new File(filename);
                    // An entry is added only if its image file exists and is not empty. Entries
                    // without an image on disk are dropped.
                    if ( thefile.exists() )
                    {
                        if ( thefile.length() != 0L)
                        {
                            aimg.bmpfile =  thefile;
                            ImgContent.addItem(aimg);
                        }
                    }

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (input != null )
            {
                try
                {
                    input.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the superclass is called, so results from screens started with request code 1 are not
     * handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Restores settings, fills the labels, wires the six entry points and enables them only if
     * product data is present. The EULA dialog is shown last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setup_select);

        // A thread policy that permits everything stops StrictMode from flagging disk reads on the
        // UI thread. All the file loading in doStock runs on this thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Settings are read only while iNExtDocid equals 1. Once a stored next document id other
        // than 1 has been applied, later creations skip this block and keep the current static
        // values.
        if ( OrderContent.iNExtDocid == 1 )
        {
            SharedPreferences sharedPref = getSharedPreferences(
                    "setup",
                    MODE_MULTI_PROCESS);
            // nextdocid defaults to the current value, "1", and each flag defaults to "false".
            String lastdocid = sharedPref.getString("nextdocid", Integer.toString(OrderContent.iNExtDocid));
            String isexclprice = sharedPref.getString("priceexcl","false");
            String isgroupstocklookup = sharedPref.getString("groupstocklookup","false");
            String islimitEditLine = sharedPref.getString("limitEditLine","false");
            String issendfilewithemail = sharedPref.getString("sendfilewithmail", "false");
            OrderContent.linkpassword = sharedPref.getString("webpassword", "");
            OrderContent.limitEditLine = false;
            // Only the exact string "true" turns a flag on; any other stored value leaves it
            // false. The same rule applies to the other flags below.
            if ( islimitEditLine.contentEquals("true") ) OrderContent.limitEditLine = true;
            OrderContent.sendfilewithmail = false;
            if ( issendfilewithemail.contentEquals("true") ) OrderContent.sendfilewithmail = true;

            OrderContent.osfpriceexcl = false;
            OrderContent.osfgroupstocklookup = false;
            if ( isgroupstocklookup.contentEquals("true"))
            {
                OrderContent.osfgroupstocklookup = true;
            }
            if ( isexclprice.contentEquals("true"))
            {
                OrderContent.osfpriceexcl = true;
            }
            try
            {
                // Surrounding whitespace is trimmed before parsing. If the value is not a number,
                // iNExtDocid stays 1, so this block runs again on the next creation.
                OrderContent.iNExtDocid = Integer.valueOf(lastdocid.trim());
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // Labels are loaded before any entry point can be used, so screens opened from here
        // already have their labels.
        LoadTrans();
        //  eula dialog, shown once setup is done
        SimpleEula eula = new SimpleEula(this);
        astockimg = (ImageView) findViewById(R.id.ImageView21);
        aclientimg = (ImageView) findViewById(R.id.ImageView1);
        aorderimg = (ImageView) findViewById(R.id.lpassword);

        astockbtn = (Button) findViewById(R.id.bOrderok);
        aclientbtn = (Button) findViewById(R.id.BEditOrder);
        aorderbtn = (Button) findViewById(R.id.bDoOrder);
        // All six entry points start disabled, so nothing can trigger doStock before a products
        // file exists.
        astockbtn.setEnabled(false);
        aclientbtn.setEnabled(false);
        aorderbtn.setEnabled(false);
        astockimg.setEnabled(false);
        aclientimg.setEnabled(false);
        aorderimg.setEnabled(false);

        // Each image and its matching button pass the same code to onInnerClick: 1 for stock, 2
        // for clients and 3 for orders.
        astockimg.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            onInnerClick(v, 1);
        }
        });
        aclientimg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onInnerClick(v, 2);
            }
        });
        aorderimg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onInnerClick(v, 3);
            }
        });

        astockbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onInnerClick(v, 1);
            }
        });
        aclientbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onInnerClick(v, 2);
            }
        });
        aorderbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onInnerClick(v, 3);
            }
        });
        // getFileStreamPath resolves "products" in the same private directory that doStock reads
        // from. The presence of the file is the only condition for enabling the entry points.
        File file = getBaseContext().getFileStreamPath("products");
        if ( file.exists() )
        {
            astockbtn.setEnabled(true);
            aclientbtn.setEnabled(true);
            aorderbtn.setEnabled(true);
            astockimg.setEnabled(true);
            aclientimg.setEnabled(true);
            aorderimg.setEnabled(true);
        }
        eula.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_setup_select, menu);
        return true;
    }

    /**
     * Repeats the check from onCreate, so the entry points become enabled when the user returns
     * after a products file has been created, for example from the setup screen. Entry points that
     * are already enabled are never disabled here.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        File file = getBaseContext().getFileStreamPath("products");
        if ( file.exists() )
        {
            astockbtn.setEnabled(true);
            aclientbtn.setEnabled(true);
            aorderbtn.setEnabled(true);
            astockimg.setEnabled(true);
            aclientimg.setEnabled(true);
            aorderimg.setEnabled(true);
        }
    }

    /**
     * Every menu item does the same thing: it loads data and then opens setup. When a web password
     * is set, setup goes through the password screen with type 4; otherwise SetupDataActivity is
     * started directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!OrderContent.linkpassword.isEmpty())
        {
            // If this is the first load, doStock finishes this activity, but the password screen
            // is still started from it.
            doStock(); //just load data
            PasswordLoginActivity.TypeOfpassword = 4;
            Intent myIntent = new Intent(MainSetupSelectActivity.this, PasswordLoginActivity.class);
            MainSetupSelectActivity.this.startActivity(myIntent);
        }
        else
        {
            Intent myIntent = new Intent(MainSetupSelectActivity.this, SetupDataActivity.class);
            doStock(); //just load data
            startActivityForResult(myIntent, 1);
        }
        return true;
    }

    /**
     * Opens the screen chosen by atype, which is 1 for stock, 2 for clients or 3 for orders, after
     * making sure data is loaded. Any other value only loads data.
     */
    public void onInnerClick(View view, int atype) {
        doStock(); //just open everything
        if ( atype == 1 )
        {
            // When group lookup is enabled, the selected item in AltStockLookupActivity is cleared
            // first and the group screen is opened. Stock browsing is never behind the password.
            if (OrderContent.osfgroupstocklookup )
            {
                AltStockLookupActivity.myitem = null;
                Intent myIntent = new Intent(view.getContext(), AltGroupLookup.class);
                startActivityForResult(myIntent, 1);
            }else
            {
                Intent myIntent = new Intent(MainSetupSelectActivity.this, StockItemListActivity.class);
                startActivityForResult(myIntent, 1);
            }
        }

        if ( atype == 2 )
        {
            // When a web password is set, the client and order screens are reached only through
            // PasswordLoginActivity, which receives type 2 or 3 through a static field.
            if (!OrderContent.linkpassword.isEmpty())
            {
                PasswordLoginActivity.TypeOfpassword = 2;
                Intent myIntent = new Intent(MainSetupSelectActivity.this, PasswordLoginActivity.class);
                startActivityForResult(myIntent, 1);
            }else
            {
                // TypeOfpassword is set to 2 even without a password, so the static value still
                // identifies the client path.
                PasswordLoginActivity.TypeOfpassword = 2;
                Intent myIntent = new Intent(MainSetupSelectActivity.this, ClientItemListActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP  );
                startActivityForResult(myIntent, 1);
            }
        }
        if ( atype == 3 )
        {
            if (!OrderContent.linkpassword.isEmpty())
            {
                PasswordLoginActivity.TypeOfpassword = 3;
                Intent myIntent = new Intent(MainSetupSelectActivity.this, PasswordLoginActivity.class);
                startActivityForResult(myIntent, 1);
            }else
            {
                Intent myIntent = new Intent(MainSetupSelectActivity.this, OrderscreenActivity.class);
                startActivityForResult(myIntent, 1);
            }
        }
    }
}
