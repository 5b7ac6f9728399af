/*
 * Shows a check-in tip as a popup window. The window is narrowed to most of the screen width, and
 * the base toolbar, divider and backgrounds are removed. Tapping the confirm view or the area
 * around the content closes it without an exit animation.
 */
package com.peldario.base.core.ui;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.peldario.base.core.R;

public class CheckinTipActivity extends BaseActivity {

	private View affirmView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin_tip);
		// 控制dialog对话框的宽度
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Window window = getWindow();

		WindowManager.LayoutParams lp = window.getAttributes();
		// Width is 80% of the display, so 1080 px gives 864.
		lp.width = (int) (display.getWidth() * 0.8); // 设置宽度

		lp.alpha = 1f; // 设置透明度

		window.setAttributes(lp);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		topDivider.setVisibility(View.GONE);

		affirmView = findViewById(R.id.affirm_view);
		affirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		rootView.setBackgroundColor(getResources()
				.getColor(R.color.transparent));
		contentView.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}
	
	private void finishActivity(){
		this.finish();
		// Must follow finish; zero resources suppress the closing transition.
		overridePendingTransition(0, 0);
	}

}
