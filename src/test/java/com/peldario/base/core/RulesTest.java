/*
 * Checks three rules that need no screens. Gson reads a reply envelope into its typed payload, and
 * on an error code it gives a null payload while keeping the code and message. A password hashes
 * to lowercase MD5 hex. Reading preference keys that were never written gives fixed defaults. The
 * tests run under Robolectric so that the application instance and its preferences exist.
 */
package com.peldario.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.response.AppLaunchResult;
import com.peldario.base.core.util.MD5Util;
import com.peldario.base.core.util.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the jobs rest on: the reply envelope, the password digest, the stored values' defaults. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void replyEnvelopeParsesItsPayloadAndAnErrorHasNoData() {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic argument, so Gson builds an
		// AppLaunchResult for data instead of a plain map.
		ResponseResult<AppLaunchResult> ok = gson.fromJson(
				"{\"error_code\":0,\"error_message\":\"\",\"data\":{\"balance\":\"12\",\"amount\":3,\"is_validity\":true}}",
				new TypeToken<ResponseResult<AppLaunchResult>>() {
				}.getType());
		assertEquals("12", ok.getData().getBalance());
		assertEquals(3, ok.getData().getAmount());
		ResponseResult<AppLaunchResult> error = gson.fromJson("{\"error_code\":-100,\"error_message\":\"no\",\"data\":null}",
				new TypeToken<ResponseResult<AppLaunchResult>>() {
				}.getType());
		assertNull(error.getData());
		assertEquals(-100, error.getError_code());
		assertEquals("no", error.getError_message());
	}

	@Test
	public void passwordIsSentAsLowerCaseMd5Hex() {
		// The expected value is 32 lowercase hex digits, so any uppercase or unpadded hex output
		// would fail here.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.GetMD5Code("123456"));
	}

	@Test
	public void missingPreferencesGiveTheValuesCallersTestFor() {
		SharedPreferencesManager sp = new SharedPreferencesManager(PeldarioApplication.getInstance());
		assertNull(sp.getString("feedback_list_key"));
		assertFalse(sp.getBoolean("v2_1Launched"));
		// An absent int reads as -100, not 0, and an absent long reads as 0; the test fixes both
		// values.
		assertEquals(-100, sp.getInt("free_play_count_key"));
		assertEquals(0, sp.getLong("last_intenet_success"));
	}
}
