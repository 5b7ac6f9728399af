/*
 * Hosts the store fragment declared in its layout and forwards direct-purchase requests to it.
 * When a new intent arrives whose "action" extra is KEY_BUY_VIP, the Serializable "product" extra
 * goes to that fragment's buyProduct; any other value, including a missing extra read as -1, does
 * nothing.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;

import com.peldario.base.core.R;
import com.peldario.base.core.base.bean.ActivityVIPProduct;
import com.peldario.base.core.ui.fragment.PeldarioStoreFragment;

/**
 * 
 * @描述:酷学习商店的容器
 *
 */
public class PeldarioStoreActivity extends BaseActivity {
	
	public static final int KEY_JUMP_VIP = 0;
	public static final int KEY_BUY_VIP = 1; // 直接购买
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peldario_store);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int key = intent.getIntExtra("action", -1);
		if (key == KEY_BUY_VIP) {
			ActivityVIPProduct product = (ActivityVIPProduct) intent.getSerializableExtra("product");
			PeldarioStoreFragment fragment = (PeldarioStoreFragment) getSupportFragmentManager().findFragmentById(
					R.id.peldario_store_fragment);
			fragment.buyProduct(product);
		}
		
	}
}
