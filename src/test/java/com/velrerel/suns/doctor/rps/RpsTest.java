package com.velrerel.suns.doctor.rps;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velrerel.suns.doctor.AppTest;
import com.velrerel.suns.doctor.entity.UserInfo;
import com.velrerel.suns.doctor.helper.DataHelper;
import com.velrerel.suns.doctor.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/**
 * Base of the treatment queue tests: doctor 1 signed in, check type 1 and group A组 chosen, the
 * queue data seeded afresh (rps.json: five patients in A组, B组 empty), times read in China.
 */
public abstract class RpsTest extends AppTest {

	protected final Context app = RuntimeEnvironment.getApplication();
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void signIn() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		synchronized (store) {
			store.seed("/server/rps.json");
		}
		UserInfo user = new UserInfo();
		user.setId("1");
		DataHelper.saveUserInfo(app, user);
		SPUtils.put(app, "chk_type", "1");
		SPUtils.put(app, "group_num", "A组");
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	protected static CheckInfo check(String power) {
		return new Gson().fromJson("{name: '放疗', type: '1', power: '" + power + "'}", CheckInfo.class);
	}

	protected Intent intent(Class<?> screen) {
		return new Intent(app, screen);
	}

	/** A plan in the store by id */
	protected JsonObject plan(String id) {
		return store.find("rps_plans", "id", id);
	}
}
