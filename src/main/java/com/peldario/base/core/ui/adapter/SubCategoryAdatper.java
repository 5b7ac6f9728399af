/*
 * Feeds an ExpandableListView with categories as group rows and each category's units as child
 * rows, reading both straight from the list given to the constructor. Group rows show the category
 * name over a pressed-state background colored by the adapter-wide color if one was given,
 * otherwise by the category's own color. Child rows show the unit name and either a purchased
 * label or price fields. Group ids are positions, child ids are all zero and ids are declared
 * unstable.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.bean.Category;
import com.peldario.base.core.base.bean.Unit;
import com.peldario.base.core.ui.BaseActivity;
import com.peldario.base.core.ui.MainActivity;

import java.util.ArrayList;

public class SubCategoryAdatper extends BaseExpandableListAdapter {
	private ArrayList<Category> mCategoryList;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Optional hex color without a leading '#'. When non-null it overrides every category's own
	 * color in getGroupView.
	 */
	private String categoryColor;

	public SubCategoryAdatper(Context context, ArrayList<Category> categoryList) {
		this(context, categoryList, null);
	}

	public SubCategoryAdatper(Context context, ArrayList<Category> categoryList, String categoryColor) {
		this.mContext = context;
		mCategoryList = categoryList;
		inflater = LayoutInflater.from(mContext);
		this.categoryColor = categoryColor;
	}

	@Override
	public int getGroupCount() {
		return mCategoryList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null unit list and an empty one both give zero children, so such a category still
		// appears as a group that expands to nothing.
		int childrenCount = 0;
		if (getGroup(groupPosition).getUnit_list() != null && getGroup(groupPosition).getUnit_list().size() > 0)
			childrenCount = getGroup(groupPosition).getUnit_list().size();
		return childrenCount;
	}

	@Override
	public Category getGroup(int groupPosition) {
		return mCategoryList.get(groupPosition);
	}

	@Override
	public Unit getChild(int groupPosition, int childPosition) {
		// Only valid for childPosition below getChildrenCount, which guarantees the unit list is
		// non-null and long enough here.
		return (Unit) getGroup(groupPosition).getUnit_list().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	class childHolderView {
		public TextView unitNameTx, unitOriginPriceTx, unitActualPriceTx;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		final Category category = getGroup(groupPosition);
		// 每次都重新创建，不复用convertView
		 convertView = inflater.inflate(R.layout.subcategory_item, null);
		 final View colorView=convertView.findViewById(R.id.color_view);
		// The cast to BaseActivity runs before the MainActivity test, so the constructor's context
		// must be a BaseActivity. The color strip shows only inside MainActivity and only for the
		// K12 app.
		if(((BaseActivity)mContext).isK12App()&&mContext instanceof MainActivity){
			colorView.setVisibility(View.VISIBLE);
		}else
			colorView.setVisibility(View.GONE);
		TextView tx = (TextView) convertView.findViewById(R.id.subcategory_tx);
		tx.setText(category.getCategory_name());
		// The adapter color wins over the category's color. With neither set, the row keeps its
		// layout background and the strip gets no color.
		String backgroundColor=null;
		if(categoryColor!=null)
			backgroundColor=categoryColor;
		else if(category.getCategory_color()!=null)
			backgroundColor=category.getCategory_color();
		
		if(backgroundColor!=null){
			StateListDrawable sd=new StateListDrawable();
			// Only the pressed state has a drawable, so the color appears while the row is touched
			// and no drawable is drawn otherwise. The stored value is hex without '#', e.g.
			// "FF8800" is parsed as "#FF8800".
			sd.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#"+backgroundColor)));
			convertView.setBackgroundDrawable(sd);
			if(colorView.getVisibility()==View.VISIBLE)
				colorView.setBackgroundColor(Color.parseColor("#"+backgroundColor));
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		Unit unit = getChild(groupPosition, childPosition);

		childHolderView childHolder = null;
		if (convertView == null) {
			childHolder = new childHolderView();
			convertView = inflater.inflate(R.layout.unit_child_item, null);
			childHolder.unitNameTx = (TextView) convertView.findViewById(R.id.unit_name_tx);
			childHolder.unitOriginPriceTx = (TextView) convertView.findViewById(R.id.unit_origin_price_tx);
			childHolder.unitActualPriceTx = (TextView) convertView.findViewById(R.id.unit_actual_price_tx);
			convertView.setTag(childHolder);
		}

		childHolder = (childHolderView) convertView.getTag();
		childHolder.unitNameTx.setText(unit.getUnit_name());
		// A bought unit shows the purchased label in the original-price view and hides the actual
		// price.
		if (unit.isPurchased()) {
			childHolder.unitOriginPriceTx.setText("已购买");
			childHolder.unitActualPriceTx.setVisibility(View.GONE);
		} else {
			// A discount of exactly 100 is treated as no reduction, so no actual price is shown.
			// Any other value shows the actual price and strikes through the original.
			if (unit.getDiscount() == 100) {
				childHolder.unitActualPriceTx.setVisibility(View.GONE);
				// setFlags replaces the whole flag set rather than adding to it, so this removes
				// any strikethrough a recycled view carries and leaves only anti-aliasing.
				childHolder.unitOriginPriceTx.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
			} else {
				childHolder.unitActualPriceTx.setVisibility(View.VISIBLE);
				childHolder.unitActualPriceTx.setText("￥" + unit.getActual_price());
				childHolder.unitOriginPriceTx.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}

			childHolder.unitOriginPriceTx.setText("￥" + unit.getOrigin_price());
			
			// 价格暂不显示
			childHolder.unitOriginPriceTx.setVisibility(View.GONE);
			childHolder.unitActualPriceTx.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
