/*
 * Lets the user choose a region. Provinces are parsed from the bundled region.json asset and
 * listed, and tapping one opens CityListActivity for a result. The returned city id is then sent
 * to the server as the user's "region" field. Only when that update reports success does the
 * screen return the readable region text to its caller with RESULT_OK and close.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.peldario.base.core.base.bean.Province;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.UpdateUserInfoForm;
import com.peldario.base.core.base.network.response.UpdateUserInfoResult;
import com.peldario.base.core.ui.adapter.ProvinceAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 所有省列表
 */
public class ProvinceListActivity extends BaseActivity {

	private ListView listview;
	private ArrayList<Province> mPonvinceList;
	private ProvinceAdapter adapter;
	private String regionStr;
	private final int SELECT_CITY_REQUEST_CODE = 1;

	/**
	 * Replaced with a fresh key for each update request, so only the reply to the latest request
	 * is acted on.
	 */
	private String updateRegionRequestKey = UUID.randomUUID().toString();

	@Override
	public void handleCommunicationMessage(Message message) {
		String request = message.getData().getString(
				"request_key");
		if (updateRegionRequestKey.equals(request)) {
			ResponseResult<UpdateUserInfoResult> result = (ResponseResult<UpdateUserInfoResult>) message.obj;
			// When the update is not successful, this method shows nothing and the screen stays
			// open.
			if (result.getData().isSuccess()) {
				displayToast("修改地区成功");
				Intent intent = new Intent();
				intent.setClass(this, UserInfoActivity.class);
				intent.putExtra("regionStr", regionStr);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listview = new ListView(this);
		setContentView(listview);
		// initData must run before the adapter is built, because it is what fills mPonvinceList.
		initData();
		adapter = new ProvinceAdapter(this, mPonvinceList);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Province province = ((ProvinceAdapter) parent.getAdapter()).getItem(position);
				Intent intent = new Intent();
				intent.setClass(ProvinceListActivity.this, CityListActivity.class);
				intent.putExtra("province", province);
				startActivityForResult(intent, SELECT_CITY_REQUEST_CODE);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case SELECT_CITY_REQUEST_CODE:
				// regionStr is kept in a field so handleCommunicationMessage can return it once
				// the server confirms the change.
				regionStr = data.getStringExtra("regionStr");
				String cityId = data.getStringExtra("cityId");
				updateRegionRequestKey = UUID.randomUUID().toString();
				UpdateUserInfoForm form = new UpdateUserInfoForm();
				form.setColumn_name("region");
				form.setValue(cityId);
				AppContext.updateUserInfo(form, this, updateRegionRequestKey);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Reads and parses the province list with the activity's gson instance; on an IOException the
	 * list stays null. The finally block closes the stream whether or not parsing succeeds.
	 */
	private void initData() {
		InputStream is = null;
		try {
			is = this.getAssets().open("region.json");
			String json = inputStream2String(is);
			Type type = new TypeToken<ArrayList<Province>>(){}.getType();
			mPonvinceList = gson.fromJson(json, type);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copies the stream one byte at a time until read() returns -1, then decodes the bytes with
	 * the platform default charset. The caller is responsible for closing the stream.
	 */
	public static String inputStream2String(InputStream is) throws IOException { 
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		int i=-1; 
		while((i=is.read())!=-1){ 
			baos.write(i); 
		} 
		return baos.toString(); 
	}
}
