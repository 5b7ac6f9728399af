/*
 * Keeps one RadioButton checked at a time among buttons found anywhere under the group's direct
 * children. When a child is added, its subtree is walked once, and each RadioButton gets an id if
 * it has none and this group's tracker as its checked listener. Later checks go through the
 * tracker, which unchecks the previously checked button and reports the new id to the listener.
 */
package com.peldario.base.core.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 与RadioGroup相同的单选组，但RadioButton可以嵌套在任意层的子布局中。
 * RadioButton在加入本组时登记（含整棵子布局树）；没有id的会生成id。
 */
public class NestRadioGroup extends LinearLayout {

	/**
	 * Id of the checked button, or View.NO_ID when none is checked.
	 */
	private int mCheckedId = View.NO_ID;
	/**
	 * 本组自己改动选中状态时为true，避免重复处理
	 */
	private boolean mProtectFromCheckedChange = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	private final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener = new CheckedStateTracker();

	public NestRadioGroup(Context context) {
		super(context);
		init();
	}

	public NestRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				addRadioButtons(child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
	}

	private void addRadioButtons(View view) {
		// Setting the listener replaces any listener the button already had. A button that arrives
		// checked, as from layout XML, becomes the checked one, so among several such buttons the
		// last one walked wins.
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			if (button.getId() == View.NO_ID) {
				button.setId(ViewCompat.generateViewId());
			}
			button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
			if (button.isChecked()) {
				onButtonChecked(button);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				addRadioButtons(group.getChildAt(i));
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	private void onButtonChecked(CompoundButton button) {
		int id = button.getId();
		if (mCheckedId != View.NO_ID && mCheckedId != id) {
			// Checking B while A is checked unchecks A with the guard set, so A's uncheck never
			// reaches setCheckedId and the listener hears once, about B.
			setCheckedStateForView(mCheckedId, false);
		}
		setCheckedId(id, button);
	}

	private void setCheckedId(int id, CompoundButton button) {
		mCheckedId = id;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, button, id);
		}
	}

	private void setCheckedStateForView(int viewId, boolean checked) {
		if (viewId == View.NO_ID) {
			return;
		}
		// findViewById searches the whole subtree, so a nested button is found.
		View view = findViewById(viewId);
		if (view instanceof RadioButton) {
			mProtectFromCheckedChange = true;
			((RadioButton) view).setChecked(checked);
			mProtectFromCheckedChange = false;
		}
	}

	private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mProtectFromCheckedChange) {
				return;
			}
			if (isChecked) {
				onButtonChecked(buttonView);
			} else if (buttonView.getId() == mCheckedId) {
				// 代码直接取消了选中的按钮
				setCheckedId(View.NO_ID, null);
			}
		}
	}

	/**
	 * 选中的RadioButton改变时回调
	 */
	public interface OnCheckedChangeListener {
		/**
		 * @param view 新选中的按钮，全部取消时为null
		 * @param checkedId 新选中的按钮id，全部取消时为View.NO_ID
		 */
		void onCheckedChanged(NestRadioGroup group, CompoundButton view, int checkedId);
	}

	public static class LayoutParams extends LinearLayout.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
