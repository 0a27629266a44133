package com.fenbefen.osfordering;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbefen.osfordering.data.ImgContent;
import com.fenbefen.osfordering.data.OrderContent;
import com.fenbefen.osfordering.data.StockContent;

import java.io.IOException;
import java.io.InputStream;

/**
 * A fragment representing a single StockItem detail screen. This fragment is
 * either contained in a {@link StockItemListActivity} in two-pane mode (on
 * tablets) or a {@link StockItemDetailActivity} on handsets.
 */
public class StockItemDetailFragment extends Fragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The content this fragment is presenting.
	 */
	public StockContent.StockItem mItem;
	public ImgContent.ImgItem mImgItem;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public StockItemDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			
			mItem = StockContent.ITEM_MAP.get(getArguments().getString(
					ARG_ITEM_ID));
			mImgItem =  ImgContent.ITEM_MAP.get(getArguments().getString(
					ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_stockitem_detail,
				container, false);

		// Show the item details as text in a TextView.
		if (mItem != null) {
			String myoutputstring=mItem.toString() +'\n'+OrderContent.lExtraDesc+'\n'+mItem.description;
			if(mItem.manufacturer.length()!=0)
			{
				myoutputstring+='\n'+OrderContent.lManufacturer+":"+mItem.manufacturer;
			}
			((TextView) rootView.findViewById(R.id.stockitem_detail)).setText(myoutputstring);
		}

		ImageView myrimg = (ImageView) container.findViewById(R.id.detailImg);
		if (myrimg == null) {
			myrimg = (ImageView) container.findViewById(R.id.imgtwopain);
		}
		if(mImgItem!=null)
		{
			if (myrimg != null) {
				try 
				{
					if(ImgContent.ITEM_MAP.get(mItem.id)!=null)
					{
					String afilestr=ImgContent.ITEM_MAP.get(mItem.id).bmpfile.getName();
					{
						Context mycont =rootView.getContext();
						InputStream mystr2 =mycont.openFileInput(afilestr);
						Bitmap bmpa = BitmapFactory.decodeStream(mystr2);
						mystr2.close();
						if (bmpa != null) 
						{
							myrimg.setImageBitmap(bmpa);
							{
								// Tapping the image opens it full size
								myrimg.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View view)
									{
										Intent i = new Intent(view.getContext(), DetailImageActivity.class);
										startActivity(i);
									}
								});
							}
							DetailImageActivity.LastImage = bmpa;
						}
					}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					Context mycont =rootView.getContext();
					InputStream mystr = mycont.openFileInput(ImgContent.ITEM_MAP.get(mItem.id).bmpfile.getName());
					Bitmap bmp = BitmapFactory.decodeStream(mystr);
					mystr.close();
					if (bmp != null) {
						myrimg.setImageBitmap(bmp);
						DetailImageActivity.LastImage = bmp;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		else
		{
			DetailImageActivity.LastImage =null;
			if (myrimg != null) {
				myrimg.setImageBitmap(null);
				myrimg.setOnClickListener(null);
			}
		}
		return rootView;
	}
}
