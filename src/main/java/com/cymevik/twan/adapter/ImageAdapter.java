/*
 * Supplies gallery tiles for a list of GamesAlbum images, turning each position into a new
 * ImageView that holds the album bitmap stretched to fit. The selected position is drawn at
 * 300x450 and every other position at 250x400, so setSelectItem makes the gallery redraw with a
 * larger tile. setList must be called before the adapter is queried, because the count and the
 * items read the list directly.
 */
package com.cymevik.twan.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cymevik.twan.GamesInfoDetail;
import com.cymevik.twan.R;
import com.cymevik.twan.bo.GamesAlbum;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts at 0, so the first position is enlarged until another one is selected.
	 */
	private int selectItem;
	int mGalleryItemBackground;
	private List<GamesAlbum> list;
	public static final BaseAdapter Adapter = null;

	public ImageAdapter(Context c) {
		context = c;

		TypedArray typedArray = context.obtainStyledAttributes(R.styleable.Gallery1);
		mGalleryItemBackground = typedArray.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
		typedArray.recycle(); // 回收TypedArray
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);

	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Refreshes only when the selection actually changes, so repeated calls with the same position
	 * cause no redraw.
	 */
	public void setSelectItem(int selectItem) {
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	public void setList(List<GamesAlbum> list) {
		this.list = list;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GamesAlbum gamesAlbum = list.get(position);
		ImageView iv = new ImageView(context);
		Bitmap b = GamesInfoDetail.imagesCache.get("background_on_load");
		if (selectItem == position) {
			iv.setLayoutParams(new Gallery.LayoutParams(300, 450));

		} else {
			iv.setLayoutParams(new Gallery.LayoutParams(250, 400));
		}

		iv.setImageBitmap(gamesAlbum.getFileBitmap());
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setBackgroundResource(mGalleryItemBackground);
		return iv;
	}
}
