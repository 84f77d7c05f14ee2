/*
 * Fills grid cells for related games with only a logo and a name, using the gridview_item_related
 * layout. Cells are recycled through a GridHolder kept as the view's tag, and setList must be
 * called first because it creates the inflater. The logo is the bitmap already stored on each
 * GameInfo, such as those built by GameInfo.setJSON2GamesRelated, so no image loading happens
 * here.
 */
package com.cymevik.twan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cymevik.twan.DownloadService;
import com.cymevik.twan.R;
import com.cymevik.twan.bo.GameInfo;

import java.util.List;

public class RelatedGameListAdapter extends BaseAdapter {
	private DownloadService.DownloadBinder binder;
	private Context context;
	private double FileLength;
	private int DownedFileLength;
	private boolean binded;
	private LayoutInflater mInflater;
	private List<GameInfo> list = null;
	String fileUrl = null;

	/**
	 * getView looks up only appImage and appName; the other fields stay null in every holder.
	 */
	private class GridHolder {
		ImageView appImage;
		TextView appName;
		TextView appNet;
		ImageButton btns;
		ProgressBar pro;
		RatingBar ratingBarScore;
		TextView size;
		TextView textView;
	}

	public RelatedGameListAdapter(Context c) {
		context = c;
	}

	public void setList(List<GameInfo> list) {
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int index) {
		return list.get(index);
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(final int index, View convertView, ViewGroup parent) {
		GridHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_item_related, null);

			holder = new GridHolder();
			holder.appImage = (ImageView) convertView.findViewById(R.id.itemImage_logo);
			holder.appName = (TextView) convertView.findViewById(R.id.itemText_name);

			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		GameInfo gameInfo = list.get(index);

		if (gameInfo != null) {
			// A record without a logo URL keeps whatever image a recycled cell showed last.
			if (gameInfo.getLogo_url() != null) {
				Log.d("ccf", gameInfo.getLogo_url().substring(21));
				holder.appImage.setImageBitmap(gameInfo.getDownloadBitmap());
			}
			holder.appName.setText(gameInfo.getName());

		}
		return (convertView);
	}

}
