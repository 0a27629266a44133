/*
 * Lists the orders held in OrderContent.ITEMS in a grid and lets the user pick one to edit, sign
 * or email, or start a new one. A tap stores the order in myord, highlights its cell and enables
 * the three action buttons; a long press opens the order directly. The edit, new and sign buttons
 * and the long press each start another screen with the order id under "selitem", and the new
 * button passes "-1" instead. The grid is rebuilt from ITEMS in onCreate and again on every
 * onResume, so changes made in those screens show on return.
 */
package com.fenbefen.osfordering;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.fenbefen.osfordering.data.OrderContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderscreenActivity extends Activity {
    private Button anewbtn, aeditbtn, absendemail, absign;
    private GridView mygrid;
    /**
     * The grid cell highlighted by the last tap, kept so the next tap can restore its background.
     */
    private View lastselected;
    /**
     * The selected order; the edit, email and sign buttons act on it, and a tap enables them only
     * when it finds an order here.
     */
    private OrderContent.OrderItem myord;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderscreen);
        if (getActionBar() != null)
            getActionBar().hide();
        mygrid = (GridView) findViewById(R.id.ordersgrid);
        anewbtn = (Button) findViewById(R.id.BNew);
        absendemail = (Button) findViewById(R.id.bsendeamil);
        // Starts disabled because it needs myord, which only a selection sets.
        absendemail.setEnabled(false);
        absign = (Button) findViewById(R.id.NSignorder);
        absign.setEnabled(false);
        absign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myord != null) {
                    Intent i = new Intent(view.getContext(), SignMainActivity.class);
                    i.putExtra("selitem", myord.id);
                    startActivity(i);
            }
        }});
        aeditbtn = (Button) findViewById(R.id.bEditOrder);
        aeditbtn.setEnabled(false);


        updateOrderList();
        absendemail.setOnClickListener(new View.OnClickListener() { //Send email
            @Override
            public void onClick(View view) {
                if (myord != null) {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // The order's own address is the single recipient, and the subject carries the
                    // order number, so order number 17 gives "Quote email 17".
                    String[] aEmailList = {myord.email};
                    emailIntent.setType("text/html");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Quote email " + myord.orderno);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                    // For order id 5 the picture is looked for as IMG_5.jpg in the app's files
                    // directory, and it is attached only if that file exists.
                    File fileIn = new File(getFilesDir().getPath(), "IMG_" + myord.id + ".jpg");
                    // The files stay private: the receiving app reads them through
                    // OrderFileProvider with the read grant that this intent carries.
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (fileIn.exists()) {
                        Uri uri = OrderFileProvider.uriFor(fileIn);
                        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    // With both files, SEND_MULTIPLE carries the image and the order file as a list.
                    if (OrderContent.sendfilewithmail) {
                        // The order text file follows the same naming, ORD_<id>.txt, and is
                        // attached only when OrderContent.sendfilewithmail is on and the file
                        // exists.
                        File fileord = new File(getFilesDir().getPath(), "ORD_" + myord.id + ".txt");
                        if (fileord.exists()) {
                            Uri uri = OrderFileProvider.uriFor(fileord);
                            if (emailIntent.hasExtra(Intent.EXTRA_STREAM)) {
                                ArrayList<Uri> both = new ArrayList<Uri>();
                                both.add(emailIntent.getParcelableExtra(Intent.EXTRA_STREAM));
                                both.add(uri);
                                emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                // The list goes under the same EXTRA_STREAM key and replaces the
                                // single Uri, since SEND_MULTIPLE expects a list there.
                                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, both);
                            } else {
                                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            }
                        }
                    }
                    // The body is the order's email text, and the chooser lets the user pick the
                    // mail app.
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, myord.toEmailTextString());
                    startActivity(Intent.createChooser(emailIntent, "Email:"));
                }
            }
        });


        mygrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(android.widget.AdapterView<?> adapter, android.view.View view, int position, long id) {
                // A long press disables the buttons before opening the order; only a later tap
                // enables them again.
                aeditbtn.setEnabled(false);
                absendemail.setEnabled(false);
                absign.setEnabled(false);
                // Grid positions match ITEMS indices because updateOrderList builds the adapter in
                // the same order.
                myord = OrderContent.ITEMS.get(position);
                if (myord != null) {
                    Intent i = new Intent(adapter.getContext(), OrderDetailActivity.class);
                    i.putExtra("selitem", myord.id);
                    startActivity(i);
                }
                return true;
            }
        });

        mygrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> adapter, android.view.View view, int position, long id) {
                try {
                    // The previous cell gets the normal background back before the new one is
                    // highlighted; a missing colour resource is only logged.
                    if (lastselected != null)
                        lastselected.setBackgroundColor(getResources().getColor(R.color.orderbackgr));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                aeditbtn.setEnabled(false);
                absendemail.setEnabled(false);
                absign.setEnabled(false);
                myord = OrderContent.ITEMS.get(position);
                if (myord != null) {
                    lastselected = view;
                    lastselected.setBackgroundColor(getResources().getColor(R.color.noeditdataback));
                    aeditbtn.setEnabled(true);
                    absendemail.setEnabled(true);
                    absign.setEnabled(true);
                }
            }
        });

        anewbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent i = new Intent(view.getContext(), OrderDetailActivity.class);
                    // Passes "-1" as selitem in place of an order id, which is how this screen
                    // asks for a new order.
                    i.putExtra("selitem", "-1");
                    startActivity(i);
                }
            }
        );

        aeditbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reached only after a tap has set myord, because only that path enables this
                // button.
                Intent i = new Intent(view.getContext(), OrderDetailActivity.class);
                i.putExtra("selitem", myord.id);
                startActivity(i);
            }
        });

    }

    public void onResume() {
        super.onResume();
        // Rebuilds the list on return from the detail or sign screens, so added or changed orders
        // appear.
        updateOrderList();
    }

    private void updateOrderList() {
        List<String> orders = new ArrayList<>();
        // Each order's toString becomes its grid text, and every call replaces the old adapter
        // with a fresh one.
        for (int i = 0; i < OrderContent.ITEMS.size(); i++) {
            orders.add(OrderContent.ITEMS.get(i).toString());
        }
        String[] simpleArray = new String[orders.size()];
        orders.toArray( simpleArray );
        android.widget.ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.mylist_itemlayout, simpleArray);
        mygrid.setAdapter(adapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            // The home (up) item navigates to the parent activity in the task; every other item
            // goes to the default handling.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }
}
