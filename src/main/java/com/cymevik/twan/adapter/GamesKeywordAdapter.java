package com.cymevik.twan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevik.twan.R;
import com.cymevik.twan.bo.GamesKeyword;

import java.util.List;
import java.util.Map;

/**
 * Lays out keyword tiles from a list of GamesKeyword, indenting and colouring each tile by its
 * position.
 */
public class GamesKeywordAdapter extends BaseAdapter {
	private List<GamesKeyword> list = null;
	private Context context = null;
	private LayoutInflater mInflater = null;
	private TranslateAnimation enterTA;
	private TranslateAnimation enterTB;
	private TranslateAnimation enterTC;
	private TranslateAnimation enterTD;
	/**
	 * Left padding per position, in pixels; it rises to 200 and falls back, and the nine values
	 * repeat for later positions.
	 */
	private int[] mPaddingLeft = { 10, 50, 100, 150, 200, 150, 100, 50, 10 };
	private int[] mTileColor = { Color.BLUE, Color.CYAN, Color.DKGRAY,
			Color.GREEN, Color.LTGRAY, Color.MAGENTA, Color.RED, Color.GRAY,
			Color.MAGENTA };
	private List<Map<String, Object>> listItems;
	/**
	 * Background colour resources indexed by position; like the padding table it has nine entries,
	 * which repeat.
	 */
	private Integer[] mColor = { R.color.a, R.color.b, R.color.c, R.color.d,
			R.color.e, R.color.f, R.color.g, R.color.h, R.color.i };

	public GamesKeywordAdapter(Context context, List<GamesKeyword> list) {
		this.list = list;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every view, fresh or recycled, gets the padding, colour, animation and text of its position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout tileLayout = new LinearLayout(context);
		GamesKeyword gameskeyword = list.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gameskwyword, null);
			((ViewGroup) convertView).addView(tileLayout);
		}
		convertView.setPadding(mPaddingLeft[position % mPaddingLeft.length], 0, 0, 0);
		TextView tv_a = (TextView) convertView.findViewById(R.id.title);
		tv_a.setBackgroundResource(mColor[position % mColor.length]);
		// 创建一个向左位移的动画
		enterTA = new TranslateAnimation(500, 0, 0, 0);
		enterTA.setDuration(2000);// 动画时长两秒
		tv_a.startAnimation(enterTA);
		tv_a.setWidth(50);
		tv_a.setHeight(50);
		tv_a.setText(gameskeyword.getKeyWord());

		return convertView;
	}
}
