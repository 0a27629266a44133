/*
 * Lists stock items in a tab host, one tab per grtype 26 group, or only the group named in
 * forcegroup unless it is "0". Items are shown in pages of maxdisp. handelTabHost rebuilds every
 * tab from scratch. Each tab's factory picks out the stock that belongs to its group, draws only
 * the current page in rows sized to the display width, and adds image thumbnails plus "add"
 * buttons when an order is open. The paging and page-size controls change showing or maxdisp and
 * call handelTabHost again. addItemToOrder adds a stock item to the static order myitem, or raises
 * its quantity, then works out price, unit multiplier and tax and shows the new order total.
 */
package com.fenbefen.osfordering;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbefen.osfordering.data.ClientContent;
import com.fenbefen.osfordering.data.ExtraStockGroups;
import com.fenbefen.osfordering.data.GroupContent;
import com.fenbefen.osfordering.data.ImgContent;
import com.fenbefen.osfordering.data.OrderContent;
import com.fenbefen.osfordering.data.OrderDetail;
import com.fenbefen.osfordering.data.StockContent;
import com.fenbefen.osfordering.data.TaxContent;
import com.fenbefen.osfordering.data.UnitContent;

import java.text.DecimalFormat;

public class AltStockLookupActivity extends Activity {

    /**
     * The order being edited. When it is null no add buttons are drawn, and addItemToOrder does
     * nothing.
     */
    public static OrderContent.OrderItem myitem;
    /**
     * Group id that limits the tabs to one group, or "0" for every grtype 26 group; AltGroupLookup
     * sets it before starting this activity.
     */
    public static String forcegroup = "0";
    public HorizontalScrollView horscroll;
    public TabHost tabhost;
    public TabHost.TabSpec tabspec;
    public FrameLayout tablayout;
    public int dispwidth;
    public int dispheight;
    /**
     * Zero-based page index shared by every tab; it goes back to 0 when a different tab is built.
     */
    public int showing = 0;
    /**
     * Items per page, reloaded from this activity's preferences on every rebuild.
     */
    public int maxdisp = 10;
    /**
     * Tag of the last tab the factory built, used to notice a tab switch.
     */
    public String lasttab = "";

    @Override
    public void onBackPressed()
    {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActionBar() != null)
            getActionBar().hide();
        setContentView(R.layout.activity_alt_stock_lookup);
        tablayout = (FrameLayout)findViewById(android.R.id.tabcontent);
        horscroll = (HorizontalScrollView)findViewById(R.id.stockhorscrollview);
        tabhost = (TabHost)findViewById(android.R.id.tabhost);
        Display display = getWindowManager().getDefaultDisplay();

        dispwidth = display.getWidth();
        dispheight = display.getHeight();
        handelTabHost();
    }

    private void handelTabHost() {

        // Stored as a string under "maxdisp"; the page-size dialog below writes Integer.toString
        // of a parsed int, and "10" is the default.
        maxdisp = Integer.valueOf(getPreferences(MODE_PRIVATE).getString("maxdisp","10"));
        // A TabHost found with findViewById must be set up before tabs are added; clearing next
        // stops rebuilds from adding duplicate tabs.
        tabhost.setup();

        tabhost.clearAllTabs();
        System.gc();
        for(int i=0;i<GroupContent.ITEMS.size();i++)
        {
            if(GroupContent.ITEMS.get(i).grtype == 26)
            {
                // Both operands are booleans, so this selects the forced group or, when forcegroup
                // is "0", every group.
                if(forcegroup.contentEquals(GroupContent.ITEMS.get(i).id) | forcegroup.contentEquals("0"))
                {
                    // The tab tag is the group's nested name, and the factory finds its group
                    // again by that name.
                    tabspec = tabhost.newTabSpec(GroupContent.ITEMS.get(i).nesteledname());
                    tabspec.setIndicator(GroupContent.ITEMS.get(i).nesteledname());


                    // TabHost calls this factory with the tab's tag to build that tab's view,
                    // drawing the page selected by showing.
                    tabspec.setContent(new TabHost.TabContentFactory() {
                        @Override
                        public View createTabContent(String tag)
                        {
                            horscroll.scrollTo(0,0);
                            Integer columcount = 0;
                            Integer totaldraw = 0;
                            if(!tag.equals(lasttab))
                                showing = 0;
                            lasttab = tag;

                            Integer maxcolumcount = 0;
                            // Extra columns per row. For example, 1080 / 350 = 3 gives
                            // maxcolumcount 2, so three items share a row; displays narrower than
                            // 700 px give 0, one item per row.
                            if((dispwidth/350) > 1)
                                maxcolumcount = (dispwidth/350)-1;

                            LinearLayout lastlayout = null;
                            try{

                                for(int i=0;i<GroupContent.ITEMS.size();i++)
                                {
                                  // Builds the first group whose nested name equals the tag and
                                  // returns inside this loop, so a later group with the same name
                                  // is never drawn.
                                  if((GroupContent.ITEMS.get(i).grtype == 26) && (GroupContent.ITEMS.get(i).nesteledname().contentEquals(tag))) {

                                      final LinearLayout mylayout = new LinearLayout(tabhost.getContext());
                                        lastlayout = mylayout;
                                    mylayout.setOrientation(LinearLayout.VERTICAL);
                                    mylayout.setHorizontalScrollBarEnabled(true);

                                    TextView myheading = new TextView(mylayout.getContext());
                                    myheading.setText(GroupContent.ITEMS.get(i).nesteledname());
                                    myheading.setTextAppearance(myheading.getContext(),R.style.ButtonFontStyle);
                                    mylayout.addView(myheading);

                                    LinearLayout myinnerlayout = null;
                                    for(int x=0;x<StockContent.ITEMS.size();x++)
                                    {

                                        // A stock item belongs to the group if its group1 is the
                                        // group id, or if ExtraStockGroups has the key
                                        // "stockid-groupid".
                                        if(StockContent.ITEMS.get(x).group1.contentEquals(GroupContent.ITEMS.get(i).id) || ExtraStockGroups.ITEM_MAP.get(StockContent.ITEMS.get(x).id + "-" + GroupContent.ITEMS.get(i).id) != null) {

                                            // Counts every match, including those off the current
                                            // page, so it ends as the group's total for the count
                                            // label and the next-page wrap.
                                            totaldraw++;

                                            // only draw the items on the current page
                                            if((totaldraw) <= (showing+1) * maxdisp && (totaldraw) > ((showing) * maxdisp))
                                            {

                                            // Counter trace with maxdisp at 2 columns: items go to
                                            // columns 0, 1 and 2, and the counter then resets
                                            // through -1 to 0, so a new row starts for the fourth
                                            // item. myinnerlayout is therefore set before its
                                            // first use.
                                            if(columcount == 0) {
                                                myinnerlayout = new LinearLayout(mylayout.getContext());
                                                mylayout.addView(myinnerlayout);
                                            }
                                                if(columcount == maxcolumcount) {
                                                    columcount = -1;
                                                }
                                                columcount++;



                                            TextView mytext = new TextView(myinnerlayout.getContext());
                                            mytext.setTextAppearance(myheading.getContext(),R.style.ButtonFontStyle2);
                                            mytext.setText(StockContent.ITEMS.get(x).toString());
                                            // Fixed 200 by 200 pixel cell with 10 px margins,
                                            // independent of display density.
                                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(200, 200);
                                            param.setMargins(10, 10, 10, 10);
                                            mytext.setLayoutParams(param);
                                            myinnerlayout.addView(mytext);

                                            if(myitem != null) {
                                                Button myaddbtn = new Button(tabhost.getContext());
                                                myaddbtn.setText(tabhost.getContext().getResources().getString(R.string.badditem));
                                                myaddbtn.setTextAppearance(myheading.getContext(), R.style.ButtonFontStyle2);
                                                myaddbtn.setTag(StockContent.ITEMS.get(x));
                                                myinnerlayout.addView(myaddbtn);
                                                myaddbtn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        StockContent.StockItem mystkitem = (StockContent.StockItem) v.getTag();
                                                        addItemToOrder(mystkitem.id);
                                                    }
                                                });
                                            }
                                            // Text, optional add button and image all go into the
                                            // same row; a row holds maxcolumcount + 1 items.
                                            ImageView myrimg = new ImageView(myinnerlayout.getContext());
                                            if(myrimg != null)
                                            {
                                                try {

                                                    if(ImgContent.ITEM_MAP.get(StockContent.ITEMS.get(x).id) != null){
                                                        final String afilestr = ImgContent.ITEM_MAP.get(StockContent.ITEMS.get(x).id).bmpfile.getName();
                                                        myrimg.setTag(StockContent.ITEMS.get(x));
                                                        // Thumbnails are decoded from the app's files
                                                        // directory using only the file name of the stored
                                                        // bitmap file. An undecodable file shows no image,
                                                        // and running out of memory is caught below.
                                                        Bitmap bmpa = BitmapFactory.decodeFile(myinnerlayout.getContext().getFilesDir() + "/" + afilestr);
                                                        if (bmpa != null) {
                                                            myrimg.setImageBitmap(bmpa);
                                                            myinnerlayout.addView(myrimg);
                                                            myrimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                            // Size is set after addView because the row supplies
                                                            // the layout params; before that getLayoutParams
                                                            // returns null.
                                                            myrimg.getLayoutParams().height = 150;
                                                            myrimg.getLayoutParams().width = 150;
                                                            myrimg.setOnClickListener(
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            // This local myitem is the tapped stock item and
                                                                            // hides the static order field inside this handler.
                                                                            StockContent.StockItem myitem = (StockContent.StockItem) v.getTag();
                                                                            final String afilestr = ImgContent.ITEM_MAP.get(myitem.id).bmpfile.getName();

                                                                            Bitmap bmpa = null;
                                                                            try {
                                                                                bmpa = BitmapFactory.decodeFile(tabhost.getContext().getFilesDir() + "/" + afilestr);
                                                                            } catch (OutOfMemoryError e) {
                                                                                System.gc();
                                                                                e.printStackTrace();
                                                                                Toast.makeText(v.getContext(), "Error no memory", Toast.LENGTH_LONG).show();
                                                                            }
                                                                            // The full bitmap is passed to DetailImageActivity
                                                                            // through a static field, and that activity starts
                                                                            // only if decoding succeeded.
                                                                            DetailImageActivity.LastImage = bmpa;
                                                                            if (DetailImageActivity.LastImage != null) {
                                                                                final Intent i = new Intent(tabhost.getContext(), DetailImageActivity.class);
                                                                                startActivity(i);
                                                                            }
                                                                        }

                                                                    }
                                                            );
                                                        }
                                                    }
                                                }
                                                catch (OutOfMemoryError e)
                                                {
                                                    System.gc();
                                                    e.printStackTrace();
                                                }
                                            }


                                            }
                                        }
                                    }
                                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(200, 80);
                                // Weight 1 makes the three paging buttons share the row width
                                // equally.
                                param.weight = 1;
                                LinearLayout btnlayout = new LinearLayout(tabhost.getContext());
                                btnlayout.setOrientation(LinearLayout.HORIZONTAL);
                                // Index 0 puts the paging bar above the group heading.
                                mylayout.addView(btnlayout,0);

                                Button mynextbtn = new Button(tabhost.getContext());
                                mynextbtn.setText(">");
                                mynextbtn.setTextAppearance(myheading.getContext(),R.style.ButtonFontStyle2);
                                btnlayout.addView(mynextbtn,param);
                                // The tag carries this group's total, so the next handler can wrap
                                // without recounting.
                                mynextbtn.setTag(totaldraw);
                                mynextbtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Next wraps to page 0 once showing*maxdisp reaches the
                                        // total. With 10 per page and 25 items, showing runs 0, 1,
                                        // 2 and the next press goes back to 0.
                                        showing ++;
                                            if((showing * maxdisp) >= Integer.valueOf(v.getTag().toString()))
                                                showing = 0;
                                        // A rebuild is how the new page gets drawn, because tab
                                        // content comes only from the factory.
                                        handelTabHost();
                                    }
                                });

                                Button myprevbtn = new Button(tabhost.getContext());
                                myprevbtn.setText("<");
                                myprevbtn.setTextAppearance(myheading.getContext(),R.style.ButtonFontStyle2);
                                btnlayout.addView(myprevbtn, param);
                                myprevbtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showing = showing - 1;

                                        // Previous stops at the first page instead of wrapping.
                                        if(showing == -1)
                                            showing = 0;

                                        handelTabHost();
                                    }
                                });

                                Button mycountbtn = new Button(tabhost.getContext());
                                // Shows the offset of the page's first item against the total;
                                // page 1 of 25 items at 10 per page reads "10 / 25".
                                mycountbtn.setText(Integer.toString((showing) * maxdisp) + " / " + totaldraw.toString());
                                mycountbtn.setTextAppearance(myheading.getContext(), R.style.ButtonFontStyle2);
                                btnlayout.addView(mycountbtn, param);

                                mycountbtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens a numeric dialog for the page size, pre-filled
                                        // with the current maxdisp.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(AltStockLookupActivity.this, android.R.style.Theme_Dialog));
                                        builder.setTitle(getString(R.string.lshowqtyno));

                                                        LinearLayout inputlay = new LinearLayout( new ContextThemeWrapper(AltStockLookupActivity.this, android.R.style.Theme_Dialog));
                                                        inputlay.setOrientation(LinearLayout.VERTICAL);
                                                        final EditText input = new EditText( new ContextThemeWrapper(AltStockLookupActivity.this, android.R.style.Theme_Dialog));
                                                        input.setText(Integer.toString(maxdisp));
                                                        inputlay.addView(input);
                                                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                        builder.setView(inputlay);

                                                        // Set up the buttons
                                                        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                    // The value is saved under the same "maxdisp" key
                                                                    // that handelTabHost reads, and paging restarts at
                                                                    // the first page. An empty field keeps the size.
                                                                    try {
                                                                        maxdisp = Integer.valueOf(input.getText().toString());
                                                                    } catch (NumberFormatException e) {
                                                                        // Unparseable input returns before anything is
                                                                        // saved, so maxdisp and the preference keep their
                                                                        // old values.
                                                                        return;
                                                                    }

                                                                    SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
                                                                    SharedPreferences.Editor editor = sharedPref.edit();
                                                                    editor.putString("maxdisp",Integer.toString(maxdisp));
                                                                    editor.commit();
                                                                    showing = 0;
                                                                    handelTabHost();
                                                            }
                                                        });
                                                        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                                        builder.show();
                                    }
                                });
                                    return mylayout;
                            }
                        }
                      }
                      catch (Exception e)
                      {
                            e.printStackTrace();
                          // Any failure while building is reported in a toast, and whatever layout
                          // was last started is still returned below.
                          Toast.makeText(tablayout.getContext(),"Error loading !" + e.toString(),Toast.LENGTH_SHORT).show();
                      }
                          // Makes the factory always return a view, empty if no group matched the
                          // tag.
                          if(lastlayout == null)
                              lastlayout = new LinearLayout(tabhost.getContext());
                          return lastlayout;
                      }
                    });
                    tabhost.addTab(tabspec);
                }
            }
        }
        for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)
        {
            // Finds each tab's title through the default indicator's android.R.id.title and
            // colours it white.
            TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#ffffff"));
        }
        // With no group to show there is no tab, and no current tab to mark.
        if (tabhost.getCurrentTabView() != null) {
            TextView tv = (TextView) tabhost.getCurrentTabView().findViewById(android.R.id.title);
            // The current tab's title gets a slightly different near-white colour to mark it.
            tv.setTextColor(Color.parseColor("#EfffEE"));
        }
    }

    private void addItemToOrder(String id) {
        // Without an open order, taps on add buttons change nothing.
        if(myitem != null)
        {
            StockContent.StockItem mystck = StockContent.ITEM_MAP.get(id);
            OrderDetail.OrderDetailItem orditem = null;
            Integer newid = 0;
            Boolean isadded = false;
            Double qtymodifier = 1.0;

            // Non-numeric line ids are skipped by the catch and do not count toward newid; their
            // stock is matched first.
            for(int i=0;i<myitem.ITEMS.size();i++)
            {
                try {
                    orditem = myitem.ITEMS.get(i);
                    if (orditem.stockid.equals(mystck.id)) {
                        isadded = true;
                        orditem.qtyorder = orditem.qtyorder + 1;
                        break;
                    }
                    if (Integer.valueOf(orditem.id) >= newid) {
                        newid = Integer.valueOf(orditem.id);
                    }
                }catch (NumberFormatException n)
                {

                }
            }
            if(!isadded)
            {
                newid = newid + 1;
                orditem = new OrderDetail.OrderDetailItem(String.valueOf(newid),mystck.code,mystck.content,myitem.id);
                orditem.stockid = mystck.id;
                orditem.qtyorder = 1.0;
                orditem.unitid = mystck.unitid;
                if(mystck.unitid != "")
                {
                    // A unit with a qty multiplies the price: Price1 10 with a unit qty of 12
                    // gives an item price of 120.
                    UnitContent.UnitItem myunititem = UnitContent.ITEM_MAP.get(mystck.unitid);
                    if(myunititem != null)
                        qtymodifier = myunititem.qty;
                }
                orditem.itemprice = mystck.Price1 * qtymodifier;
            }
            // Both totals start as price times quantity; only the tax-inclusive one is raised
            // below.
            orditem.totalexl = (orditem.itemprice*orditem.qtyorder);
            orditem.totalinc = (orditem.itemprice*orditem.qtyorder);
            // Exclusive orders use tax id "0". Otherwise the stock item's tax is used, replaced by
            // the client's default tax id when that is not "END" and parses to a number above 0.
            if(myitem.exclusive)
                orditem.taxid = "0";
            else
            {
                orditem.taxid = mystck.Taxid;
                if(ClientContent.ITEM_MAP.get(myitem.clientid) != null)
                {
                    String mytaxid = ClientContent.ITEM_MAP.get(myitem.clientid).deftaxidid;
                    if(!"END".equals(mytaxid))
                        if(Integer.parseInt(mytaxid) > 0)
                            orditem.taxid = mytaxid;
                }
            }
            // A tax id with no entry, or a rate of 0, leaves totalinc equal to totalexl; price
            // 120, quantity 2 and rate 15 give 240 and 276.
            TaxContent.TaxItem mytax = TaxContent.ITEM_MAP.get(orditem.taxid);
            if(mytax != null)
            {
                if(mytax.rate.doubleValue() != 0)
                {
                    orditem.totalinc = orditem.totalinc * (1+(mytax.rate/100));
                }
            }
            // New lines go to the order through addItem; an existing line was changed in place, so
            // the order totals are recalculated instead.
            if(!isadded)
                myitem.addItem(orditem);
            else
                myitem.RecalcTotals();

            // The toast shows the order's new tax-inclusive total to two decimals.
            DecimalFormat df = new DecimalFormat("0.00");
            Toast.makeText(tabhost.getContext(), OrderContent.lAddITemText + " " + mystck.description +" "+OrderContent.ltotalinc+ " " + df.format(myitem.totalinc), Toast.LENGTH_SHORT).show();

        }
    }


}
