/*
 * Shows a list of search word strings, one TextView row each, reusing rows through the HolderView
 * kept in the view tag.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldario.base.core.R;

import java.util.ArrayList;

public class SearchWordAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mSearchWordList;

	public SearchWordAdapter(Context context,ArrayList<String>searchWordList){
		mContext = context;
		mSearchWordList = searchWordList;
	}
	
	@Override
	public int getCount() {
		return mSearchWordList.size();
	}

	@Override
	public String getItem(int position) {
		return mSearchWordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String searchWord = getItem(position);
		// A holder is created only with a new row; recycled rows keep theirs and only get new
		// text. Item ids are simply the positions.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_word_list_item, null);
			HolderView holderView = new HolderView();
			holderView.searchWordTx = (TextView) convertView.findViewById(R.id.search_word_tx);
			convertView.setTag(holderView);
		}
		
		HolderView holderView = (HolderView)convertView.getTag();
		holderView.searchWordTx.setText(searchWord);
		return convertView;
	}

	class HolderView {
		TextView searchWordTx;
	}

}
