/*
 * Displays the favor_activity layout and adds no logic beyond what BaseActivity provides.
 */
package com.peldario.base.core.ui;

import android.os.Bundle;

import com.peldario.base.core.R;

public class FavorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favor_activity);
    }

}
