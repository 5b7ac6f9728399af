/*
 * A LinearLayout holding ViewPager and page indicator fields. It has only the Context constructor,
 * so XML inflation cannot create it.
 */
package com.peldario.base.core.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;

public class RecommendHeaderView extends LinearLayout{
    private ViewPager viewPager;
    private CirclePageIndicator indeicator;

    public RecommendHeaderView(Context context){
        super(context);

    }
}
