/*
 * Drives the account screens end to end under Robolectric, against TestBackend's backend
 * replacement. Screens are chained by hand: open() reads the intent the current screen just
 * started, builds that screen from it and keeps the intent in started, so that the child's result
 * can later be handed back with receiveResult. Taps go through TestBackend.tap, which spaces them
 * a second apart. await waits for a toast, then resets ShadowToast so a later wait cannot match an
 * old toast. MediaStoreProvider, backed by an in-memory SQLite table, answers the media store
 * queries of the camera and album tests.
 */
package com.u6u.pzww.activity;

import static com.u6u.pzww.TestBackend.network;
import static com.u6u.pzww.TestBackend.next;
import static com.u6u.pzww.TestBackend.pick;
import static com.u6u.pzww.TestBackend.tap;
import static com.u6u.pzww.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.u6u.pzww.MainActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.TestBackend;
import com.u6u.pzww.adapter.AlbumGridAdapter;
import com.u6u.pzww.bo.LoginData;
import com.u6u.pzww.bo.PictureItem;
import com.u6u.pzww.service.FavoriteService;
import com.u6u.pzww.service.MyService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Log in, register, reset the password, the mine tab, the avatar, the album, change password or phone, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Counter behind newPhone, so each call in this JVM yields a different number (the third gives
	 * "13622220003"); its prefix differs from TestBackend's "1390000" users.
	 */
	private static final AtomicInteger phones = new AtomicInteger();
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The same singleton TestBackend.loggedIn uses, so a login it saves is the one these tests
	 * read or delete.
	 */
	private final MyService service = MyService.getSingleton();
	/** The intent of the last screen opened by open(). */
	private Intent started;

	@Test
	public void theMineTabLeadsToLoginWhichGuardsItsFieldsSavesTheTokenAndTheTabShowsTheSummary() {
		// The favourite is added while a token is stored, so it counts later; the login is then
		// deleted so the tab starts logged out.
		String tel = TestBackend.loggedIn();
		FavoriteService.getSingleton().addMyFavorite(app, 101, 1011);
		service.deleteLoginInfo(app);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		SelfActivity self = selfTab(main.get());
		// Logged out, the tab shows the login layout, hides the user info, and disables the
		// unpaid-orders row, whose count reads "0".
		assertEquals(View.VISIBLE, self.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, self.findViewById(R.id.user_info_layout).getVisibility());
		assertFalse(self.findViewById(R.id.not_pay_layout).isEnabled());
		assertEquals("0", text(self, R.id.not_pay_num));
		// a row needs a login: a tip whose confirm opens the login screen
		tap(self.findViewById(R.id.my_favourite_layout));
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("您还没有登录，请先登录", ((TextView) tip.findViewById(R.id.alert_dialog_content)).getText().toString());
		tip.findViewById(R.id.alert_confirm_button).performClick();
		next(self, LoginActivity.class);

		// This login_btn is the tab's own; the login screen's button below has the same id but a
		// different view.
		tap(self.findViewById(R.id.login_btn));
		LoginActivity login = open(self, LoginActivity.class);
		View button = login.findViewById(R.id.login_btn);
		tap(button);
		await("手机号为空");
		type(login, R.id.tel, tel);
		// With only a phone typed the button stays disabled, yet performClick still runs its
		// listener, so the tap reaches the empty-password check.
		assertFalse(button.isEnabled());
		tap(button);
		await("密码为空");
		type(login, R.id.password, "wrong12");
		assertTrue(button.isEnabled());
		tap(button);
		// A well-formed but wrong password reaches the replacement, whose error becomes the toast.
		await("密码错误");
		// With no active network the screen shows no_network_tip instead of sending, so nothing is
		// stored.
		network(false);
		tap(button);
		await(app.getString(R.string.no_network_tip));
		assertNull(service.getLoginInfo(app));
		network(true);
		type(login, R.id.password, "secret1");
		tap(button);
		await("登录成功");
		assertTrue(login.isFinishing());
		assertNotNull(service.getLoginInfo(app).token);

		// back on the tab: the summary from my/getMyInfo
		main.pause().resume();
		TestBackend.until(() -> tel.equals(text(self, R.id.user_phone)));
		assertEquals(View.GONE, self.findViewById(R.id.login_layout).getVisibility());
		assertTrue(self.findViewById(R.id.not_pay_layout).isEnabled());
		// the register gift is both the balance and the cash back
		assertTrue(text(self, R.id.user_account).matches("余额\\D*20\\.00元\t\t返现\\D*20\\.00元"));
		assertEquals("1", text(self, R.id.my_favourite_num));
		// The pin count is shown as an empty string, not "0".
		assertEquals("", text(self, R.id.my_pin_num));
	}

	@Test
	public void registerSendsACodeCountsDownAndReturnsThePhoneToTheLoginScreen() {
		TestBackend.get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login.findViewById(R.id.register_btn));
		RegisterActivity register = open(login, RegisterActivity.class);
		// Kept as the request intent that receiveResult needs when the register result is handed
		// back to the login screen.
		Intent toRegister = started;
		tap(register.findViewById(R.id.user_protocal));
		ProtocalActivity protocal = open(register, ProtocalActivity.class);
		assertEquals("用户协议", text(protocal, R.id.title));

		Button code = register.findViewById(R.id.get_verify_code_btn);
		View button = register.findViewById(R.id.register_btn);
		tap(code);
		await("手机号为空");
		String tel = newPhone();
		type(register, R.id.tel, tel);
		tap(code);
		await("验证码发送成功");
		assertFalse(code.isEnabled());
		// After a sent code the button is disabled and counts down from 120 seconds.
		assertEquals("120秒", code.getText().toString());
		// two minutes, and a little for the frames that each tick's redraw adds to the host's clock
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
		assertEquals("验证", code.getText().toString());
		assertTrue(code.isEnabled());

		type(register, R.id.password, "secret1");
		// Phone and password without a code keep the button disabled; the tap still reaches the
		// empty-code check.
		assertFalse(button.isEnabled());
		tap(button);
		await("验证码为空");
		type(register, R.id.verify_code, "x");
		assertTrue(button.isEnabled());
		tap(button);
		await("验证码错误");
		// lastCode returns the code the replacement issued for that phone, the one a user would
		// receive.
		type(register, R.id.verify_code, TestBackend.get().lastCode(tel));
		tap(button);
		await("注册成功");
		assertTrue(register.isFinishing());
		// Delivers the register screen's result to the login screen, which fills in the registered
		// phone.
		shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals(tel, text(login, R.id.tel));
	}

	@Test
	public void aForgottenPasswordIsResetWithACodeThenOnlyTheNewOneLogsIn() {
		String tel = TestBackend.loggedIn();
		service.deleteLoginInfo(app);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login.findViewById(R.id.forget_password_btn));
		ForgetPasswordActivity forget = open(login, ForgetPasswordActivity.class);
		Intent toForget = started;
		type(forget, R.id.tel, tel);
		tap(forget.findViewById(R.id.get_verify_code_btn));
		await("验证码发送成功");
		type(forget, R.id.verify_code, TestBackend.get().lastCode(tel));
		type(forget, R.id.password, "secret2");
		tap(forget.findViewById(R.id.forget_password_btn));
		await("重置密码成功");
		shadowOf(login).receiveResult(toForget, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
		assertEquals(tel, text(login, R.id.tel));

		// After the reset the old password must be refused and only the new one accepted.
		type(login, R.id.password, "secret1");
		tap(login.findViewById(R.id.login_btn));
		await("密码错误");
		type(login, R.id.password, "secret2");
		tap(login.findViewById(R.id.login_btn));
		await("登录成功");
	}

	@Test
	public void aCameraPhotoIsCroppedUploadedAndRecordedAsTheAvatar() throws IOException {
		// Registers MediaStoreProvider under the "media" authority so MediaStore uris resolve to
		// it, including the scanner call that names the camera's output.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		String tel = TestBackend.loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SelfActivity self = selfTab(main);
		TestBackend.until(() -> tel.equals(text(self, R.id.user_phone)));
		tap(self.findViewById(R.id.user_portrait));
		// The popup is read by reflection from the field popupWindow.
		PopupWindow popup = ReflectionHelpers.getField(self, "popupWindow");
		assertTrue(popup.isShowing());
		tap(popup.getContentView().findViewById(R.id.tak_photo_button));
		Intent camera = shadowOf(self).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes to the output the media scanner named
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo;
		// The output uri's id selects the row the scanner call inserted; its _data column is the
		// file path the camera would write.
		try (Cursor cursor = app.getContentResolver().query(output, new String[] { "_data" }, "_id=?",
				new String[] { String.valueOf(ContentUris.parseId(output)) }, null)) {
			assertTrue(cursor.moveToFirst());
			photo = new File(cursor.getString(0));
		}
		// Writes a 400×300 PNG at that path, as the camera would.
		picture(photo);

		// ActivityGroup hands a tab's results to the tab; the host drops the tab's id, so they go to it directly
		shadowOf(self).receiveResult(camera, Activity.RESULT_OK, null);
		CropImageActivity crop = open(self, CropImageActivity.class);
		Intent toCrop = started;
		assertEquals(photo.getPath(), toCrop.getStringExtra("path"));
		// The right title button confirms the crop; the result intent carries the path of a
		// non-empty cropped file in cropImagePath.
		tap(crop.findViewById(R.id.title_btn_right));
		Intent cropped = shadowOf(crop).getResultIntent();
		File croppedFile = new File(cropped.getStringExtra("cropImagePath"));
		assertTrue(croppedFile.length() > 0);

		// Handing the crop result to the tab starts the upload, which ends with the success toast
		// and closes the popup.
		shadowOf(self).receiveResult(toCrop, Activity.RESULT_OK, cropped);
		await("修改头像成功");
		assertFalse(popup.isShowing());
		// my/setHeaderFace recorded the uploaded file, which the replacement serves back
		String face = service.getMyInfo(app).data.face;
		// The served bytes must equal the cropped file's bytes, so the replacement stored exactly
		// what was uploaded.
		try (InputStream in = new URL(face).openStream()) {
			assertTrue(Arrays.equals(Files.readAllBytes(croppedFile.toPath()), in.readAllBytes()));
		}
	}

	@Test
	public void albumsFromTheMediaStorePickUpToTheLimitPreviewAndReturnThePaths() throws IOException {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		String[] paths = new String[3];
		for (int i = 0; i < 3; i++) {
			// DATE_MODIFIED is 0, 1, 2 for p0, p1, p2; the grid lists the newest first, so
			// position 0 is p2 and position 2 is p0.
			paths[i] = media(new File(camera, "p" + i + ".png"), "Camera", i);
		}
		media(new File(camera, "s.png"), "Screenshots", 5);
		media(new File(camera, "own.png"), "Pzww", 6);
		// an image with no bucket name is left out, and the albums still list
		media(new File(camera, "loose.png"), null, 7);

		// as the comment screen asks: at most 2 pictures
		Intent ask = new Intent(app, AlbumActivity.class).putExtra("pic_number_select", 2).putExtra("choose_picture", true);
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, ask).setup().get();
		GridView albums = album.findViewById(R.id.album_grid_view);
		TestBackend.until(() -> albums.getAdapter() != null);
		// Of the four bucket values inserted, only two albums are listed, with Camera first.
		assertEquals(2, albums.getAdapter().getCount());
		// A null view is passed; the screen acts on the position alone.
		albums.performItemClick(null, 0, 0);
		AlbumPhotoActivity photos = open(album, AlbumPhotoActivity.class);
		Intent toPhotos = started;
		assertEquals("Camera", toPhotos.getStringExtra("ablumName"));
		GridView grid = photos.findViewById(R.id.photo_grid_view);
		TestBackend.until(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		Button sure = photos.findViewById(R.id.send_button);
		pick(grid, 0);
		pick(grid, 1);
		assertEquals("确定(2)", sure.getText().toString());
		// Positions 0 (p2) and 1 (p1) are chosen, so a third pick exceeds the limit of 2 and is
		// refused with a toast.
		pick(grid, 2);
		await("最多只能选择2张图片");
		pick(grid, 0);
		// Picking position 0 again unselects p2, and position 2 adds p0, leaving p1 then p0 in
		// selection order.
		pick(grid, 2);
		assertEquals("确定(2)", sure.getText().toString());

		photos.findViewById(R.id.preview_button).performClick();
		open(photos, ImagePagerActivity.class);
		assertEquals(Arrays.asList("file://" + paths[1], "file://" + paths[0]), started.getStringArrayListExtra("image_urls"));
		sure.performClick();
		ArrayList<String> chosen = shadowOf(photos).getResultIntent().getStringArrayListExtra("selectImageList");
		assertEquals(Arrays.asList(paths[1], paths[0]), chosen);
		// The album screen passes the photo screen's result on unchanged and finishes.
		shadowOf(album).receiveResult(toPhotos, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		assertTrue(album.isFinishing());
		assertEquals(chosen, shadowOf(album).getResultIntent().getStringArrayListExtra("selectImageList"));

		// as the avatar asks: one tapped photo goes to the crop screen; 取消 closes the album too
		AlbumActivity single = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		GridView singleAlbums = single.findViewById(R.id.album_grid_view);
		TestBackend.until(() -> singleAlbums.getAdapter() != null);
		singleAlbums.performItemClick(null, 0, 0);
		AlbumPhotoActivity one = open(single, AlbumPhotoActivity.class);
		toPhotos = started;
		assertEquals(View.GONE, one.findViewById(R.id.bottom_tool_bar).getVisibility());
		GridView oneGrid = one.findViewById(R.id.photo_grid_view);
		TestBackend.until(() -> oneGrid.getAdapter() != null);
		pick(oneGrid, 0);
		open(one, CropImageActivity.class);
		// Position 0 is the newest photo, p2, which is why paths[2] is expected.
		assertEquals(paths[2], started.getStringExtra("path"));
		one.findViewById(R.id.title_btn_right).performClick();
		// The photo screen's result code is handed back with no data, and the album screen
		// finishes on it.
		shadowOf(single).receiveResult(toPhotos, shadowOf(one).getResultCode(), null);
		assertTrue(single.isFinishing());
	}

	@Test
	public void changingThePasswordNeedsTheRepeatAndEndsTheLogin() {
		String tel = TestBackend.loggedIn();
		LoginData old = service.getLoginInfo(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SelfActivity self = selfTab(main);
		TestBackend.until(() -> tel.equals(text(self, R.id.user_phone)));
		tap(self.findViewById(R.id.user_info_layout));
		SelfProfileActivity profile = open(self, SelfProfileActivity.class);
		tap(profile.findViewById(R.id.update_pass));
		UpdatePassActivity update = open(profile, UpdatePassActivity.class);
		Intent toUpdate = started;
		View button = update.findViewById(R.id.update_btn);
		type(update, R.id.old_password, "secret1");
		type(update, R.id.new_password, "secret2");
		// The button stays disabled until all three fields hold text.
		assertFalse(button.isEnabled());
		type(update, R.id.repeat_new_password, "secret3");
		assertTrue(button.isEnabled());
		tap(button);
		// With the repeat differing from the new password, the mismatch is reported even though
		// the old password is correct.
		await("两次输入的新密码不一致");
		type(update, R.id.old_password, "wrong12");
		type(update, R.id.repeat_new_password, "secret2");
		tap(button);
		// With matching new passwords, a wrong old password is refused by the replacement.
		await("原密码错误");
		type(update, R.id.old_password, "secret1");
		tap(button);
		await("修改成功，请重新登录");
		// A successful change deletes the stored login.
		assertNull(service.getLoginInfo(app));
		shadowOf(profile).receiveResult(toUpdate, shadowOf(update).getResultCode(), null);
		assertTrue(profile.isFinishing());

		// Restoring the old token shows that the replacement invalidated it; the new password then
		// logs in with status 1.
		service.saveLoginInfo(app, old);
		assertEquals("登录已失效，请重新登录", service.getMyInfo(app).msg);
		assertEquals(1, service.login(tel, "secret2").data.status);
	}

	@Test
	public void changingTheBoundPhoneNeedsACodeToTheNewPhoneThenItLogsIn() {
		String tel = TestBackend.loggedIn();
		SelfProfileActivity profile = Robolectric.buildActivity(SelfProfileActivity.class).setup().get();
		tap(profile.findViewById(R.id.update_tel));
		UpdateTelActivity update = open(profile, UpdateTelActivity.class);
		Intent toUpdate = started;
		Button code = update.findViewById(R.id.get_verify_code_btn);
		tap(code);
		// Sending a code with an empty phone is refused before any request.
		await("手机号为空");
		String newTel = newPhone();
		type(update, R.id.tel, newTel);
		tap(code);
		await("验证码发送成功");
		assertFalse(code.isEnabled());
		type(update, R.id.verify_code, "x");
		tap(update.findViewById(R.id.update_btn));
		await("验证码错误");
		// The code must be the one issued to the new phone.
		type(update, R.id.verify_code, TestBackend.get().lastCode(newTel));
		tap(update.findViewById(R.id.update_btn));
		await("修改成功，请重新登录");
		assertNull(service.getLoginInfo(app));
		// The new phone goes back in the result's "phone" extra, and the profile screen finishes
		// on that result.
		assertEquals(newTel, shadowOf(update).getResultIntent().getStringExtra("phone"));
		shadowOf(profile).receiveResult(toUpdate, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
		assertTrue(profile.isFinishing());

		assertEquals(1, service.login(newTel, "secret1").data.status);
		// The old phone is no longer registered, so logging in with it fails.
		assertEquals("该手机号尚未注册", service.login(tel, "secret1").msg);
	}

	@Test
	public void logoutAfterConfirmingClearsTheLoginEvenWithoutNetworkAndTheServerDropsTheToken() {
		TestBackend.loggedIn();
		LoginData old = service.getLoginInfo(app);
		SelfProfileActivity profile = Robolectric.buildActivity(SelfProfileActivity.class).setup().get();
		tap(profile.findViewById(R.id.logout_btn));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定注销本次登录？", ((TextView) confirm.findViewById(R.id.alert_dialog_content)).getText().toString());
		// Cancelling the confirmation closes the dialog and keeps the login.
		confirm.findViewById(R.id.alert_cancel_button).performClick();
		assertFalse(confirm.isShowing());
		assertNotNull(service.getLoginInfo(app));
		tap(profile.findViewById(R.id.logout_btn));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_button).performClick();
		// The logout finishes the profile screen asynchronously, so the test polls for it.
		TestBackend.until(profile::isFinishing);
		assertNull(service.getLoginInfo(app));
		// Restoring the old token shows that the replacement dropped it on logout.
		service.saveLoginInfo(app, old);
		assertEquals("登录已失效，请重新登录", service.getMyInfo(app).msg);

		SelfProfileActivity offline = Robolectric.buildActivity(SelfProfileActivity.class).setup().get();
		// With no network the logout still clears the login and finishes the screen.
		network(false);
		tap(offline.findViewById(R.id.logout_btn));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_button).performClick();
		TestBackend.until(offline::isFinishing);
		assertNull(service.getLoginInfo(app));
	}

	/** The media store as the album screens query it: one table, the selection used as SQL (so its GROUP BY works). */
	public static class MediaStoreProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path makes an in-memory database, so each provider instance starts with an
			// empty table.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, date_modified INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("images");
			return builder.query(db, projection, selection, args, null, null, order);
		}

		/** The media scanner: a file the app names (e.g. a camera's output) gets a content uri. */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			ContentValues values = new ContentValues();
			values.put("_data", path);
			// The bucket is the name of the file's parent directory: ".../DCIM/Camera/x.png" gets
			// "Camera".
			values.put("bucket_display_name", new File(path).getParentFile().getName());
			Bundle out = new Bundle();
			// The new row's uri is returned under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
			return out;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The row id from db.insert is appended to the given uri.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aRecycledAlbumCellKeepsTheThumbnailOfTheAlbumItShowsNow() throws Exception {
		// Two distinct cover files so the test can tell which album's thumbnail a cell shows.
		File first = new File(app.getCacheDir(), "covers/first.png"), second = new File(app.getCacheDir(), "covers/second.png");
		picture(first);
		picture(second);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		GridView grid = new GridView(screen);
		AlbumGridAdapter covers = new AlbumGridAdapter(screen, Arrays.asList(new PictureItem("A", 1, first.getPath()), new PictureItem("B", 2, second.getPath())));
		ImageView shown = covers.getView(1, null, grid).findViewById(R.id.image_view);
		// Polls until the cover loaded for position 1 is set at a width of 200 pixels.
		TestBackend.until(() -> thumbnail(shown).getWidth() == 200);
		// A cell built for position 0, whose cover starts loading, is at once rebound to position
		// 1.
		View cell = covers.getView(0, null, grid);
		covers.getView(1, cell, grid);
		// the first cover's thumbnail comes after its cell was bound again to the second album
		ImageView again = covers.getView(0, null, grid).findViewById(R.id.image_view);
		TestBackend.until(() -> thumbnail(again).getWidth() == 200);
		// The pause and idle let any late load for position 0 arrive before the check.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// The reused cell must hold the very bitmap shown for position 1, not the first album's
		// cover that loaded later.
		assertSame(thumbnail(shown), thumbnail(cell.findViewById(R.id.image_view)));
	}

	private static Bitmap thumbnail(View image) {
		// Assumes the image view holds a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	/**
	 * Writes the picture, then inserts its row through the content resolver, so MediaStoreProvider
	 * must already be set up; returns the path.
	 */
	private String media(File file, String bucket, int modified) throws IOException {
		picture(file);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
		values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file.getPath();
	}

	private static void picture(File file) throws IOException {
		// Creates missing parent directories, then writes a 400×300 RGB PNG.
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		image.setRGB(10, 10, 0xff8800);
		ImageIO.write(image, "png", file);
	}

	private static SelfActivity selfTab(MainActivity main) {
		// Clicking the mine tab creates or shows SelfActivity, fetched from the local activity
		// manager by its simple name.
		main.findViewById(R.id.main_tab_self_menu).performClick();
		return (SelfActivity) main.getLocalActivityManager().getActivity("SelfActivity");
	}

	/** Builds the screen that from has just started, checking its class. */
	private <T extends Activity> T open(Activity from, Class<T> type) {
		// Checks the started screen's class and keeps its intent in started for a later
		// receiveResult.
		started = TestBackend.next(from, type);
		return TestBackend.open(type, started);
	}

	/**
	 * setText runs the field's text watchers, which is how the screens enable or disable their
	 * buttons.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Reset after the match so a later await cannot succeed on this same toast.
	 */
	private static void await(String tip) {
		TestBackend.toast(tip);
		ShadowToast.reset();
	}

	/**
	 * Four zero-padded digits from the counter follow a fixed prefix, giving an unregistered
	 * phone.
	 */
	private static String newPhone() {
		return "1362222" + String.format("%04d", phones.incrementAndGet());
	}
}
