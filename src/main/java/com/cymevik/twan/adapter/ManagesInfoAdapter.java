/*
 * Binds a list of GameInfo records to grid cells that show a logo, name, type name, size and
 * rating. Each cell's child views are looked up once and kept in a GridHolder stored as the view's
 * tag, and that holder is reused when the grid recycles the cell. setList must run before the
 * first getView, because it also creates the inflater. The logo is requested through
 * AsyncBitmapLoader with a callback that sets the image on the view it receives.
 */
package com.cymevik.twan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cymevik.twan.AsyncBitmapLoader;
import com.cymevik.twan.DownloadService;
import com.cymevik.twan.R;
import com.cymevik.twan.bo.GameInfo;

import java.util.List;

public class ManagesInfoAdapter extends BaseAdapter {
	private DownloadService.DownloadBinder binder;

	private boolean binded;

	private Context context;
	private LayoutInflater mInflater;
	private List<GameInfo> list = null;

	/**
	 * Caches the child views of one inflated cell, so a recycled cell skips the findViewById
	 * lookups.
	 */
	private class GridHolder {
		ImageView appImage;
		TextView appName;
		TextView appNet;
		ImageButton btns;
		RatingBar ratingBarScore;
		TextView size;

	}

	public ManagesInfoAdapter(Context c) {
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
		// Only fresh cells are inflated and wired up; recycled cells get their holder back from
		// the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_items, null);

			holder = new GridHolder();
			holder.appImage = (ImageView) convertView.findViewById(R.id.itemImage_logo);
			holder.appName = (TextView) convertView.findViewById(R.id.itemText_name);
			holder.appNet = (TextView) convertView.findViewById(R.id.itemText_type_name);
			holder.btns = (ImageButton) convertView.findViewById(R.id.btns);
			holder.size = (TextView) convertView.findViewById(R.id.tv_game_size);
			holder.ratingBarScore = (RatingBar) convertView.findViewById(R.id.ratingBar_score);
			holder.btns.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (v.getId() == index) {
						binder.start();
						if (binded) {
							binder.start();
						}
					}
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		GameInfo gameInfo = list.get(index);

		if (gameInfo != null) {
			// The logo path must be at least 21 characters long, or substring throws
			// StringIndexOutOfBoundsException; for a 30-character path, only the last 9 characters
			// are kept.
			if (gameInfo.getLogo_url() != null) {
				Log.d("ccf", gameInfo.getLogo_url().substring(21));
				// The bitmap is fetched off the UI thread, using the path left after the first 21
				// characters.
				holder.appImage.setImageBitmap(new AsyncBitmapLoader().loadDrawable(holder.appImage,
						"http://www.games-portal.example/" + gameInfo.getLogo_url().substring(21),
						new AsyncBitmapLoader.ImageCallback() {
							public void imageLoaded(ImageView imageView, Bitmap bitmap) {
								imageView.setImageBitmap(bitmap);
							}
						}));
			}
			holder.appName.setText(gameInfo.getName());
			holder.appNet.setText(gameInfo.getTypeName());
			holder.size.setText(gameInfo.getSize());
			// Float.parseFloat throws NumberFormatException on text such as "n/a" and
			// NullPointerException on null, so the score must be a plain number such as "3.5".
			holder.ratingBarScore.setRating(Float.parseFloat(gameInfo.getSourceScore()));
		}
		return (convertView);
	}
}
