/*
 * Lists storage directories given as DownloadDir, one row each. A row has an icon and label for
 * phone memory or extended SD card, a usage text, a percent-used bar, and a mark showing whether
 * it is the current download directory. Every getView call inflates a new row and reads the sizes
 * from CoolStudyUtil again, without using convertView.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.download.DownloadDir;
import com.peldario.base.core.util.CoolStudyUtil;

import java.util.ArrayList;

public class SDAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<DownloadDir> mDirList;

	public SDAdapter(Context context, ArrayList<DownloadDir> dirList) {
		mContext = context;
		mDirList = dirList;
	}

	@Override
	public int getCount() {
		return mDirList.size();
	}

	@Override
	public DownloadDir getItem(int position) {
		return mDirList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadDir dir = getItem(position);
		View view = LayoutInflater.from(mContext).inflate(R.layout.sdlist_item, null);
		ImageView sdImg = (ImageView) view.findViewById(R.id.sd_img);
		TextView sdTx = (TextView) view.findViewById(R.id.sdname_tx);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar);
		TextView sdUseInfoTx = (TextView) view.findViewById(R.id.sduse_info_tx);
		ImageView selectImg = (ImageView) view.findViewById(R.id.select_img);

		// The default directory is labelled as phone memory ("存储到手机内存"); any other directory is
		// labelled as extended SD card ("存储到扩展SD卡").
		if (dir.isDefaultDir()) {
			sdImg.setImageResource(R.drawable.ico_mobilememory);
			sdTx.setText("存储到手机内存");
		} else {
			sdImg.setImageResource(R.drawable.ico_sdcard);
			sdTx.setText("存储到扩展SD卡");
		}
		sdUseInfoTx.setText(this.getSdUseInfo(dir.getPath()));
		long total = CoolStudyUtil.getSDTotal(dir.getPath());
		long available = CoolStudyUtil.getSDAvailable(dir.getPath());
		// The used share is computed in whole percent in long arithmetic before the cast. For
		// example, total 32000 and available 8000 give 24000 used, so the bar shows 75 of 100.
		long use = total - available;
		int m = (int) (use * 100 / total);
		bar.setMax(100);
		bar.setProgress(m);
		if (dir.isDownloadDir()) {
			selectImg.setImageResource(R.drawable.ico_selected);
		} else {
			selectImg.setImageResource(R.drawable.ico_unselected);
		}

		return view;
	}

	private String getSdUseInfo(String path) {
		String totalSize = CoolStudyUtil.getSDTotalSize(mContext, path);
		String availableSize = CoolStudyUtil.getSDAvailableSize(mContext, path);
		// Builds "共<total>, <available>可用", meaning "total X, Y available", from the formatted
		// size strings.
		StringBuffer sb = new StringBuffer();
		sb.append("共");
		sb.append(totalSize);
		sb.append(", ");
		sb.append(availableSize);
		sb.append("可用");
		return sb.toString();
	}
}
