/*
 * Edits one order line that the caller places in the static lineitem before starting this screen,
 * and onCreate reads it at once, so it must not be null. The fields are filled from that line. A
 * read-only web view shows its reference, stock description and unit, and the stock picture
 * appears when one is stored. Leaving the quantity, price or either total field recomputes the
 * displayed totals through calcandfill. OK writes quantity, price, totals, description and comment
 * back into the same object and closes; Cancel closes without touching it.
 */
package com.fenbefen.osfordering;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenbefen.osfordering.data.ImgContent;
import com.fenbefen.osfordering.data.OrderContent;
import com.fenbefen.osfordering.data.OrderDetail;
import com.fenbefen.osfordering.data.StockContent;
import com.fenbefen.osfordering.data.TaxContent;
import com.fenbefen.osfordering.data.UnitContent;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class OrderLineDetailActivity extends Activity {
    /**
     * Shared with the caller: changes made on OK are seen by whoever holds this object, as no
     * result is set before finish.
     */
    public static OrderDetail.OrderDetailItem lineitem;
    /**
     * Looked up from lineitem.taxid in onCreate; it is null when the map has no such id, and then
     * the tax counts as zero so incl equals excl.
     */
    public TaxContent.TaxItem mytaxitem;
    public Button myokbutton;
    public Button mycancelbutton;
    public EditText myQty;
    public EditText myItemprice;
    public EditText myComment;
    public EditText myExcl;
    public EditText myInc;
    public EditText myDesc;
    public ImageView imgOrdDetailLine;
    public WebView myDetails;

    DecimalFormat df2;
    DecimalFormat df;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null)
            getActionBar().hide();
        setContentView(R.layout.activity_order_line_detail);
        myokbutton = (Button) findViewById(R.id.bLinedetailok);
        mycancelbutton = (Button) findViewById(R.id.blinedetailcancel);
        myQty = (EditText) findViewById(R.id.eOrdDetQty);
        myItemprice = (EditText) findViewById(R.id.eItemPrice);
        myComment = (EditText) findViewById(R.id.eOrdDetComment);
        myExcl = (EditText) findViewById(R.id.eOrdDetExcl);
        myInc = (EditText) findViewById(R.id.eOrdDetInc);
        myDesc = (EditText) findViewById(R.id.eOrdDetDesc);
        imgOrdDetailLine = (ImageView) findViewById(R.id.imgOrdDetailLine);
        // When OrderContent.limitEditLine is set, only quantity and comment stay editable; price,
        // totals and description are shown but locked.
        myItemprice.setEnabled(!OrderContent.limitEditLine);
        myExcl.setEnabled(!OrderContent.limitEditLine);
        myInc.setEnabled(!OrderContent.limitEditLine);
        myDesc.setEnabled(!OrderContent.limitEditLine);
        myDetails = (WebView) findViewById(R.id.wvNoEditdetails);
        myDetails.setBackgroundColor(getResources().getColor(R.color.orderbackgr));
        String mydesc = "<FONT color=#ffffff>" + lineitem.sreference;
        if (StockContent.ITEM_MAP.get(lineitem.stockid) != null)
            mydesc += "<br/>" + StockContent.ITEM_MAP.get(lineitem.stockid).description;
        if (UnitContent.ITEM_MAP.get(lineitem.unitid) != null)
            mydesc += "<br/>" + UnitContent.ITEM_MAP.get(lineitem.unitid).toString();
        if (ImgContent.ITEM_MAP.get(lineitem.stockid) != null) {
            try {
                // The picture is read from the app's private files by the file name of the image
                // entry; a missing file throws an IOException and leaves the image view as it was.
                InputStream mystr = openFileInput(ImgContent.ITEM_MAP.get(lineitem.stockid).bmpfile.getName());
                Bitmap bmp = BitmapFactory.decodeStream(mystr);
                mystr.close();
                if (bmp != null) {
                    imgOrdDetailLine.setImageBitmap(bmp);
                }
            } catch (IOException e) {
                //no can do, but no problem either
            }
        }
        mydesc += "<FONT/>";
        // With no base URL, "#" in the markup is text and not the start of a fragment.
        myDetails.loadDataWithBaseURL(null, mydesc, "text/html", null, null);
        // df2 shows the quantity without trailing zeros and with up to six decimals, so 2.0 shows
        // as "2" and 1.25 as "1.25"; df always shows money with two decimals.
        df2 = new DecimalFormat("0.######");
        df = new DecimalFormat("0.00");
        mytaxitem = TaxContent.ITEM_MAP.get(lineitem.taxid);
        myQty.setText(df2.format(lineitem.qtyorder));
        myItemprice.setText(df.format(lineitem.itemprice));
        myInc.setText(df.format(lineitem.totalinc));
        myComment.setText(lineitem.comment);
        myExcl.setText(df.format(lineitem.totalexl));
        myDesc.setText(lineitem.sdescription);
        // Each of the four number fields recomputes on losing focus, so the totals follow the last
        // typed quantity or price; text typed into a total field is overwritten once both inputs
        // parse.
        myInc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    calcandfill();
            }
        });
        myExcl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    calcandfill();
            }
        });
        myItemprice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    calcandfill();
            }
        });
        myQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    calcandfill();
            }
        });

        myokbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commas become dots so that a comma decimal separator parses. An empty or
                // non-numeric quantity or price keeps the screen open with the edit.
                Double itemprice, qty;
                try {
                    itemprice = Double.valueOf(myItemprice.getText().toString().replace(",", "."));
                    qty = Double.valueOf(myQty.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    return;
                }
                Double taxrate = 0D;
                if (mytaxitem != null) {
                    taxrate = mytaxitem.rate / 100D;
                }
                // Totals come only from quantity and price; what the user typed into the excl or
                // incl fields is not read back. Example: qty 2, price 10.50 and rate 15 give
                // totalexl 21.0 and totalinc about 24.15, stored unrounded.
                Double excl = qty * itemprice;
                lineitem.qtyorder = qty;
                lineitem.itemprice = itemprice;
                lineitem.totalexl = excl;
                excl = excl * (1 + taxrate); //calculate incl tax
                myInc.setText(df.format(excl));
                lineitem.totalinc = excl;
                // Description and comment are saved as the fields hold them; a locked description
                // still holds the original text, so it is saved unchanged.
                lineitem.sdescription = myDesc.getText().toString();
                lineitem.comment = myComment.getText().toString();

                OrderLineDetailActivity.this.finish();
            }
        });
        mycancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderLineDetailActivity.this.finish();
            }
        });
    }

    /**
     * Recomputes the displayed totals from the current quantity and price text with the same
     * formula as OK, but only updates the fields; lineitem stays unchanged until OK.
     */
    private void calcandfill() {
        Double itemprice, qty;
        try {
            itemprice = Double.valueOf(myItemprice.getText().toString().replace(",", "."));
            qty = Double.valueOf(myQty.getText().toString().replace(",", "."));
        } catch (NumberFormatException e) {
            return; // excl and incl keep their values until both fields hold numbers
        }
        Double taxrate = 0D;
        if (mytaxitem != null) {
            taxrate = mytaxitem.rate / 100D;
        }
        Double excl = qty * itemprice;
        myExcl.setText(df.format(excl));
        excl = excl * (1 + taxrate); //calculate incl tax
        myInc.setText(df.format(excl));
    }

}
