/*
 * Adapts a list of GamesCategory to rows of the stock one-line layout, one row for each element,
 * with the position as the id.
 */
package com.cymevik.twan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymevik.twan.bo.GamesCategory;

import java.util.List;

/**
 * One row a category, showing its name.
 */
public class GamesCategoryAdapter extends BaseAdapter {
	private List<GamesCategory> list;
	private LayoutInflater mInflater;

	/**
	 * Keeps the given list itself, so the count and the rows follow changes to it.
	 */
	public GamesCategoryAdapter(Context context, List<GamesCategory> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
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

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is; only its text changes.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getTypeName());
		return convertView;
	}
}
