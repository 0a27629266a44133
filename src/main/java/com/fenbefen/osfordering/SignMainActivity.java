/*
 * Captures a signature for one order item on a full-screen drawing surface and stores it as a JPEG
 * named after the item's id in the app's files directory. onCreate takes the item id from the
 * launching intent's "selitem" extra, or on recreation from the "orderid" preference it wrote
 * earlier, then installs a MyView. When sized, MyView either loads an existing JPEG and blocks
 * drawing, or makes a black page covered with repeated date and item text and allows drawing.
 * Strokes go into that bitmap through the activity's shared paint, and the menu saves, clears or
 * closes.
 */
package com.fenbefen.osfordering;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.fenbefen.osfordering.data.ColorPickerDialog;
import com.fenbefen.osfordering.data.OrderContent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Random;

public class SignMainActivity extends Activity implements ColorPickerDialog.OnColorChangedListener {

	private SharedPreferences sharedPref; 
	private OrderContent.OrderItem myitem;
	private MyView myviewinst;

	/**
	 * Set by MyView.onSizeChanged and by the Clear action; the touch handlers add to the path only
	 * while it is true.
	 */
	public Boolean candraw;
	public MenuItem savedata;
	public MenuItem closeform;
	
	private static final int OKTOP_MENU_ID = Menu.FIRST;
	private static final int CLEARTOP_MENU_ID = Menu.FIRST + 1;
	private static final int CLOSE_MENU_ID = Menu.FIRST + 2;
	private static final boolean TEST_PICTURE = false;  // Enable test picture
	private String selitem;
	private Paint   mPaint;



	@Override
	public void setContentView (View view){
		super.setContentView(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		// The stored id lets a recreated activity find the same item without reading the intent
		// again.
		sharedPref = getSharedPreferences("order",Context.MODE_MULTI_PROCESS); 

		
		myviewinst = new MyView(this);
		this.setContentView(myviewinst);
				
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				selitem = extras.getString("selitem");
				myitem  = OrderContent.ITEM_MAP.get(selitem);
				SharedPreferences.Editor edit = sharedPref.edit();
				edit.putString("orderid", selitem);
				edit.commit();
			}
		} else {
			// The intent extras are ignored here; the id written on first creation is read back
			// instead.
			selitem = sharedPref.getString("orderid", "");
			myitem  = OrderContent.ITEM_MAP.get(selitem);
		}
			
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED);
		// Coming after setColor, this keeps red but makes strokes about 75 percent opaque.
		mPaint.setAlpha(0xC0);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(20);

	}

	/**
	 * Called by the color picker; the new color, with its own alpha, applies to later strokes and
	 * to the path still in progress.
	 */
	@Override
	public void colorChanged(int color) {
		mPaint.setColor(color);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		File file;
		// set save button		
		String sfile = getBaseContext().getFilesDir().toString() + File.separator + "IMG_" +myitem.id +".jpg";
		file = new File(sfile);
		// Save is pinned to the action bar only when no file exists, and Close only when one does,
		// so an unsigned item offers Save and a signed one offers Close.
		savedata = menu.add(0, OKTOP_MENU_ID, 0, "Save");
		if (file.exists() ==false) savedata.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		savedata.setShortcut('3', 'c');

		closeform = menu.add(0, CLOSE_MENU_ID, 0, "Close");
		if (file.exists() ==true) closeform.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		closeform.setShortcut('5', 'z');

		// set clear button
		MenuItem clear=menu.add(0, CLEARTOP_MENU_ID, 0, "Clear");
		clear.setShortcut('7', 'x');

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FileOutputStream out;
		String sfile;
		// Every menu selection clears any transfer mode and drops alpha to 0x80, so strokes after
		// any menu use are fainter than the first ones.
		mPaint.setXfermode(null);
		mPaint.setAlpha(0x80);

		switch (item.getItemId()) {
		case OKTOP_MENU_ID:
			try {
				sfile = getBaseContext().getFilesDir().toString() + File.separator + "IMG_" + myitem.id + ".jpg";
				// Save image to file
				File file = new File(sfile);
				out = new FileOutputStream(file);
				try {
					myviewinst.mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
				// Reached only when compress, flush and close all returned without throwing.
				finish();
			} catch (Exception e) {
				// Not saved: the screen stays open with the signature.
				e.printStackTrace();
				Toast.makeText(this, "Signature not saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
			return true;

		case CLEARTOP_MENU_ID:
			myviewinst = null;
			// delete old file exists and recreate
			sfile = getBaseContext().getFilesDir().toString() + File.separator + "IMG_" + myitem.id + ".jpg";
			File file = new File(sfile);
			if (file.exists()){
				// With the file gone, the new view's onSizeChanged takes the blank-page branch,
				// which builds fresh background text.
				file.delete();
			}
			// Puts the action buttons back into the unsigned layout.
			savedata.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			closeform.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			candraw = true;

			// load new form
			myviewinst = new MyView(SignMainActivity.this);
			// The replacement view is laid out and sized again, which runs onSizeChanged to build
			// its bitmap.
			SignMainActivity.this.setContentView(myviewinst);

			return true;
			
		case CLOSE_MENU_ID:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Holds the bitmap the signature is drawn into and the stroke still in progress, and shows
	 * both over a grey fill.
	 */
	public class MyView extends View {

		public int lastw;
		public int lasth;
		private Path mPath;
		public  Paint   mBitmapPaint;

		public Bitmap mBitmap = null;
		public Canvas mCanvas;
		public Boolean needsinit;

		public MyView(Context context) {
			super(context);
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		// try load from file or create empty image with text
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);

			lastw = w;
			lasth = h;
			needsinit = false;
			// create image to draw in
			String sfile = getContext().getFilesDir().toString() + File.separator + "IMG_" + myitem.id +".jpg";
			File file = new File(sfile);
			if (file.exists() == true) {
				// the file already has a signature
				SignMainActivity.this.candraw = false;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The decoded bitmap must be mutable, because the Canvas built below draws strokes
				// into it and a Canvas refuses an immutable bitmap.
				options.inMutable = true;
				mBitmap = BitmapFactory.decodeFile(sfile,options);
			}
			else {
				// allow draw on screen
				SignMainActivity.this.candraw = true;

				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				mBitmap.eraseColor(Color.BLACK);
				needsinit = true;
			}
			// Any later resize runs this again and rebuilds the bitmap, so strokes not yet saved
			// are lost.
			mCanvas = new Canvas(mBitmap);

			// if new bitmap init with text
			if (needsinit){
				//a new empty page
				Paint paint = new Paint();
				mCanvas.drawPaint(paint);

				// add background text			
				paint.setColor(Color.WHITE);
				paint.setTextSize(22);

				// The text that we repeat
				Date todaydate = new Date();
				// Each line reads date, item, date, so the page records when and for which order
				// it was signed.
				String myduptext = todaydate.toString() + " " + myitem.toString() + " " + todaydate.toString(); 
				int offsy = 40; 
				int xoffset;
				// One text line every 40 px down the page. xoffset falls in -79..80; for example,
				// nextInt returning 30 gives -49, so the line starts 49 px left of the edge at
				// size 22, while offsets of 0 or more use size 14.
				for (int i = 0; i < h; i+=offsy) {
					Random random = new Random();
					xoffset = random.nextInt(160) + 1;
					paint.setTextSize(22);
					xoffset = xoffset - 80;
					if (xoffset >= 0 )  paint.setTextSize(14);
					// The y value is the text baseline, so the first line at 0 lies almost
					// entirely above the top edge.
					mCanvas.drawText(myduptext,xoffset,i,paint);
				}	
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The grey shows only where the bitmap does not cover the view, for example a loaded
			// JPEG smaller than the screen.
			canvas.drawColor(0xFFAAAAAA);

			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			// The live path is drawn over the bitmap until touch_up commits it.
			canvas.drawPath(mPath,  mPaint);
		}

		private float mX, mY;
		private static final float TOUCH_TOLERANCE = 2;

		private void touch_start(float x, float y) {
			if (SignMainActivity.this.candraw == true) {
				mPath.reset();
				mPath.moveTo(x, y);
				mX = x;
				mY = y;
			}
		}
		private void touch_move(float x, float y) {
			if (SignMainActivity.this.candraw == true) {
				float dx = Math.abs(x - mX);
				float dy = Math.abs(y - mY);
				// Moves under 2 px on both axes are ignored; from (10,10), a move to (11,11.5)
				// adds nothing while (12,10) adds a segment.
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					// The last point is the control and the midpoint the end, which smooths the
					// curve; from (10,10) to (20,30) the segment ends at (15,20).
					mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
					mX = x;
					mY = y;
				}
			}
		}
		private void touch_up() {
			if (SignMainActivity.this.candraw == true) {
				// Each curve stops halfway to the latest point, so this line reaches the point
				// where the finger lifted.
				mPath.lineTo(mX, mY);		
				// commit the path to our offscreen
				mCanvas.drawPath(mPath,  mPaint);
				// kill this so we don't double draw
				mPath.reset();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			// Returning true for ACTION_DOWN keeps the MOVE and UP events of the same gesture
			// coming to this view.
			return true;
		}
	}
}
