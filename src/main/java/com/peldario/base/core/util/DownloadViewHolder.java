/*
 * Public fields holding the views of one download row: its title, image, state item, state icon
 * and text, size and progress bar.
 */
package com.peldario.base.core.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadViewHolder {
    public View stateItem;
    public TextView video_title_tv;
    public ImageView video_img;
    public ImageView stateImg;
    public TextView stateTx;
    public TextView sizeTx;
    public ProgressBar progressbar;
}
