/*
 * Shows an alternate search layout and hides the inherited action bar; it has no search logic of
 * its own.
 */
package com.peldario.base.core.ui;

import android.os.Bundle;

import com.peldario.base.core.R;

public class SearchActivityV2 extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_activity_v2);
        actionbar.hide();
    }
}
