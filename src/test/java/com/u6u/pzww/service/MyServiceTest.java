/*
 * Tests the account calls of MyService and one upload call. Registration uses the code TestBackend
 * recorded for the number. Passwords are checked for length before the code is used. Login, bills
 * and ticket orders still work while http.proxyPort points at a closed port. An upload without a
 * login returns null.
 */
package com.u6u.pzww.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.u6u.pzww.TestBackend;
import com.u6u.pzww.service.response.LoginResult;

import java.net.ServerSocket;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	@Test
	public void registerWithTheIssuedCodeThenLogInAndRefuseAWrongPassword() {
		TestBackend.get();
		String tel = "13700000001";
		MyService service = MyService.getSingleton();
		assertEquals(1, service.getVerifyCode(tel).getData().status);
		// lastCode reads back the code issued to this number by the getVerifyCode call just
		// before.
		assertEquals(1, service.register(tel, TestBackend.get().lastCode(tel), "secret1").data.status);

		LoginResult login = service.login(tel, "secret1");
		assertEquals(1, login.data.status);
		Context context = RuntimeEnvironment.getApplication();
		// The login data is saved first, because getMyInfo takes the uid and token from the
		// context.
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
		// A 5-character password is refused, and the same code still works on the next call, so
		// the length check came before the code was used.
		assertEquals("密码长度为6-20位", service.register(tel, code, "12345").msg);
		assertEquals(1, service.register(tel, code, "secret1").data.status);

		// A reset needs a fresh code, because the one used to register is no longer valid.
		service.getVerifyCode(tel);
		code = TestBackend.get().lastCode(tel);
		assertEquals("密码长度为6-20位", service.resetPassword(tel, code, "12345").msg);
		assertEquals(1, service.resetPassword(tel, code, "secret2").data.status);
		assertEquals(1, service.login(tel, "secret2").data.status);
	}

	@Test
	public void loginBillsAndTicketOrdersGoOverHttpsOnly() throws Exception {
		String tel = TestBackend.loggedIn();
		Context context = RuntimeEnvironment.getApplication();
		String proxyPort = System.getProperty("http.proxyPort");
		// The socket takes a free port and is closed right away, so http.proxyPort names a port
		// nothing listens on. Any call sent through that proxy would fail to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			LoginResult login = MyService.getSingleton().login(tel, "secret1");
			assertEquals(1, login.data.status);
			MyService.getSingleton().saveLoginInfo(context, login.data);
			String date = LocalDate.now().plusDays(1).toString();
			assertEquals(1, TicketService.getSingleton().submitTicket(context, 501, 5012, 1, date, tel, "张三", "51010119900101123X").data.status);
			assertEquals(1, BillService.getSingleton().getUserBills(context, 1, 1, 1, 10).data.size());
		} finally {
			// The earlier value is put back in finally, so the tests that follow keep their proxy
			// setting.
			System.setProperty("http.proxyPort", proxyPort);
		}
	}

	@Test
	public void anUploadWithNoLoginAnswersNothing() {
		assertNull(FileService.getSingleton().uploadFile(RuntimeEnvironment.getApplication(), "avatar.jpg"));
	}
}
