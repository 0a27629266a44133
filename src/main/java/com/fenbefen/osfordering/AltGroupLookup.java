/*
 * Builds a drill-down menu of the groups whose grtype is 26 in GroupContent, one level at a time,
 * inside a horizontal scroll view. creategroups(parent) throws away the previous level and builds
 * a new vertical layout: a button back to the root, the parent's nested name (except at the root
 * "0"), a button that opens the stock lookup for this level, and rows of child-group buttons
 * wrapped by their estimated pixel width. Tapping a child goes down a level. If that child has no
 * children of its own, the previous level is rebuilt and AltStockLookupActivity opens with
 * forcegroup set to that child. lastparentgroup and lastgroupcount are written by creategroups and
 * read by the click handlers right after it returns.
 */
package com.fenbefen.osfordering;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbefen.osfordering.data.GroupContent;

public class AltGroupLookup extends Activity {

    public int dispwidth;
    public int dispheight;
    private HorizontalScrollView ascrollview;
    private LinearLayout alinview;
    /**
     * Screen density factor, used to turn the fixed text size and padding below into pixels when
     * estimating button widths.
     */
    private float densityMultiplier;
    /**
     * Parent id of the level now on screen, where "0" is the root; the show button and the leaf
     * check read it.
     */
    private String lastparentgroup = "0";
    /**
     * Number of child buttons made by the latest creategroups call; zero right after descending
     * means the tapped group is a leaf.
     */
    private Integer lastgroupcount = 0;
    /**
     * Used only to measure text width; it is never drawn with.
     */
    private Paint paint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        if(getActionBar() != null)
            getActionBar().hide();

        dispwidth = display.getWidth();
        dispheight = display.getHeight();
        paint = new Paint();
        setContentView(R.layout.activity_alt_group_lookup);

        ascrollview = (HorizontalScrollView)findViewById(R.id.grouphorscrollview);
        // Density is read through the scroll view, so this must come after setContentView and
        // findViewById.
        densityMultiplier = ascrollview.getContext().getResources().getDisplayMetrics().density;
        creategroups("0");
    }

    public void creategroups(String aparent)
    {
        // A HorizontalScrollView accepts only one direct child, so the old level must be removed
        // before the new one is added at the end.
        if (alinview != null)
            ascrollview.removeView(alinview);

        alinview = new LinearLayout(ascrollview.getContext());
        alinview.setOrientation(LinearLayout.VERTICAL);
        LinearLayout arowview = new LinearLayout(alinview.getContext());
        Button mytopbtn = new Button(alinview.getContext());
        mytopbtn.setText(alinview.getContext().getResources().getString(R.string.bstarts));
        // The tag carries id "0" so that the handler below always goes back to the root level.
        mytopbtn.setTag(new GroupContent.GroupItem("0",26,"Back"));
        mytopbtn.setTextAppearance(mytopbtn.getContext(),R.style.ButtonFontStyle);
        // Set before any handler can run, so the show button opens the level being built now.
        lastparentgroup = aparent;
        alinview.addView(mytopbtn);
        mytopbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupContent.GroupItem myitem = (GroupContent.GroupItem) v.getTag();
                creategroups(myitem.id);
            }
        });
        if(!aparent.contentEquals("0"))
        {
            TextView myheading = new TextView(alinview.getContext());
            // Looks the parent up by id, so aparent must be a key of GroupContent.ITEM_MAP
            // whenever it is not "0".
            myheading.setText(GroupContent.ITEM_MAP.get(aparent).nesteledname());
            myheading.setTextAppearance(myheading.getContext(),R.style.ButtonFontStyle);
            alinview.addView(myheading);
        }

        Button myshowbtn = new Button(alinview.getContext());
        myshowbtn.setText(alinview.getContext().getResources().getString(R.string.bShowitem));
        myshowbtn.setTextAppearance(myshowbtn.getContext(),R.style.ButtonFontStyle);
        alinview.addView(myshowbtn);
        myshowbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the root this passes "0", which makes the stock lookup show a tab for every
                // grtype 26 group.
                AltStockLookupActivity.forcegroup = lastparentgroup;
                final Intent myIntent = new Intent(v.getContext(),AltStockLookupActivity.class);
                startActivity(myIntent);
            }
        });
        alinview.addView(arowview);
        int curcollength = 0;
        lastgroupcount = 0;
        for(int i=0;i<GroupContent.ITEMS.size();i++)
        {
            if((GroupContent.ITEMS.get(i).grtype == 26) && (GroupContent.ITEMS.get(i).parentid.contentEquals(aparent)))
            {  
                Button mygroupbtn = new Button(alinview.getContext());
                GroupContent.GroupItem mygritem = GroupContent.ITEMS.get(i);
                // Width estimate: the text is measured at 20 density-scaled pixels and 40 more are
                // added for padding; at density 2.0 a label measuring 100 px gives 80 + 100 = 180
                // px.
                float scaledPx = 20 * densityMultiplier;
                float size;
                try{
                   paint.setTextSize(scaledPx);
                }catch(Exception r){}
                size = 40 * densityMultiplier + paint.measureText(mygritem.description);
                lastgroupcount++;
                curcollength = curcollength + (int)size;
                mygroupbtn.setText(mygritem.description);
                mygroupbtn.setTag(mygritem);
                mygroupbtn.setTextAppearance(mygroupbtn.getContext(),R.style.ButtonFontStyle2);

                // A colorback of 0 leaves the style's colours in place.
                if(mygritem.colorback != 0)
                {
                    try {
                        // Pads to six hex digits, so 255 becomes "ff" and then "#0000ff"; longer
                        // values pass through unpadded, and a string parseColor rejects is caught
                        // below.
                        String acolor = Integer.toHexString(mygritem.colorback);
                        while (acolor.length() < 6) {
                            acolor = "0" + acolor;
                        }
                        mygroupbtn.setBackgroundColor(Color.parseColor("#" + acolor));

                        acolor = Integer.toHexString(mygritem.colorfont);
                        while (acolor.length() < 6) {
                            acolor = "0" + acolor;
                        }
                        mygroupbtn.setTextColor(Color.parseColor("#" + acolor));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonLayoutParams.setMargins(10, 10, 10, 10);
                mygroupbtn.setLayoutParams(buttonLayoutParams);
                arowview.addView(mygroupbtn);
                // start a new row once the current one is about as wide as the display
                if(curcollength > (dispwidth-150))
                {
                    arowview = new LinearLayout(alinview.getContext());
                    alinview.addView(arowview);
                    curcollength = 0;
                }

                mygroupbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupContent.GroupItem myitem = (GroupContent.GroupItem) v.getTag();
                        // Saved before descending, because creategroups overwrites
                        // lastparentgroup.
                        String prefparent = lastparentgroup;
                        creategroups(myitem.id);
                        if(lastgroupcount == 0)
                        {
                            // Reads the leaf's id before the parent level is rebuilt on the next
                            // line, which would change lastparentgroup back.
                            AltStockLookupActivity.forcegroup = lastparentgroup;
                            final Intent myIntent = new Intent(v.getContext(),AltStockLookupActivity.class);
                            creategroups(prefparent);
                            startActivity(myIntent);
                        }
                    }
                });
            }
        }
        ascrollview.addView(alinview);
    }
}
