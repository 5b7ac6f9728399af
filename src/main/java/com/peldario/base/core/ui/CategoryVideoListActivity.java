/*
 * Shows the video list of one category by adding a fragment, built from the intent's category id
 * and title, to the container in its layout.
 */
package com.peldario.base.core.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.peldario.base.core.R;
import com.peldario.base.core.ui.fragment.CategoryVideoListFragment;

/**
 * 分类下的视频列表
 */
public class CategoryVideoListActivity extends BaseActivity {

    public static final String KEY_RASTER_ID = "key_raster_id";// 分类id
    public static final String KEY_TITLE = "key_title";// 标题
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_video_list);
        String rasterId = getIntent().getStringExtra(KEY_RASTER_ID);
        String title = getIntent().getStringExtra(KEY_TITLE);
        // Without an id nothing is added and the screen stays empty, while a null title is passed
        // through. BaseActivity discards saved fragment state, so adding a fragment on every
        // onCreate does not stack copies after recreation.
        if (rasterId != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.container, CategoryVideoListFragment.newInstance(rasterId,title));
            ft.commit();
        }
    }



}
