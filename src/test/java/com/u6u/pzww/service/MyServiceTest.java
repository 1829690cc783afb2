package com.u6u.pzww.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.u6u.pzww.TestBackend;
import com.u6u.pzww.service.response.LoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	@Test
	public void registerWithTheIssuedCodeThenLogInAndRefuseAWrongPassword() {
		String tel = "13700000001";
		MyService service = MyService.getSingleton();
		assertEquals(1, service.getVerifyCode(tel).getData().status);
		assertEquals(1, service.register(tel, TestBackend.get().lastCode(tel), "secret1").data.status);

		LoginResult login = service.login(tel, "secret1");
		assertEquals(1, login.data.status);
		Context context = RuntimeEnvironment.getApplication();
		service.saveLoginInfo(context, login.data);
		assertEquals(tel, service.getMyInfo(context).data.mobile);

		LoginResult refused = service.login(tel, "secret2");
		assertNotEquals(1, refused.status);
		assertEquals("密码错误", refused.msg);
	}

	@Test
	public void aTooShortPasswordIsRefusedBeforeTheCodeIsUsedUp() {
		String tel = "13700000002";
		MyService service = MyService.getSingleton();
		service.getVerifyCode(tel);
		String code = TestBackend.get().lastCode(tel);
		assertEquals("密码长度为6-20位", service.register(tel, code, "12345").msg);
		assertEquals(1, service.register(tel, code, "secret1").data.status);

		service.getVerifyCode(tel);
		code = TestBackend.get().lastCode(tel);
		assertEquals("密码长度为6-20位", service.resetPassword(tel, code, "12345").msg);
		assertEquals(1, service.resetPassword(tel, code, "secret2").data.status);
		assertEquals(1, service.login(tel, "secret2").data.status);
	}
}
