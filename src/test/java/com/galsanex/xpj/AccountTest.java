/*
 * Exercises the account screens through the UI: the tests type into fields and click, then use
 * waitFor, idle or settle from AppTest until a toast, a started screen or a server value appears.
 * An SMS code is read from server.lastCode after the get-code click, and wrong codes are built so
 * that they differ from it. Most tests end by calling logsIn, which logs in through Account, so
 * each change is checked on the server and not only on screen. The helpers at the end read
 * visibility, enabled state and started screens.
 */
package com.galsanex.xpj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsanex.xpj.activities.ChangePasswordAty;
import com.galsanex.xpj.activities.CustomAty;
import com.galsanex.xpj.activities.FindPasswordAty;
import com.galsanex.xpj.activities.LoginAty;
import com.galsanex.xpj.activities.MainTabAty;
import com.galsanex.xpj.activities.ModifyBindPhoneAty;
import com.galsanex.xpj.activities.ModifyUserNameAty;
import com.galsanex.xpj.activities.RegisterAty;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.tools.PreferencesUtils;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs: J4 register, J5 find password, J6 change password, J7 change name, J8 change the
 * bound mobile, J9 log out, J10 own profile, J12 customer-service feedback; then the input checks and
 * server answers they rest on.
 */
public class AccountTest extends AppTest {

	/** A mobile number the seed does not hold. */
	private static final String FREE = "13800000099";
	private static final String TAKEN_TIP = "该手机号已注册";
	private static final String PHONE_TIP = "请输入正确的手机号码";

	@Test
	public void J4_registerNewEmployeeOpensMainScreen() {
		Activity login = open(LoginAty.class);
		click(login, R.id.login_register);
		Activity reg = follow(login);
		assertEquals(RegisterAty.class, reg.getClass());
		// The protocol link must open the user agreement page loaded from the app's assets.
		click(reg, R.id.aty_register_browse_proto_btn);
		Activity protocol = follow(reg);
		assertEquals("用户协议", text(protocol, R.id.tv_action_bar_title_content));
		assertEquals("file:///android_asset/yonghuxieyi.html",
				shadowOf((WebView) protocol.findViewById(R.id.wv_statement_web)).getLastLoadedUrl());

		type(reg, R.id.aty_register_name_edt, "新员工");
		type(reg, R.id.aty_register_telephone_edt, FREE);
		// The number is checked when the field loses focus, and the get-code button turns on only
		// once that check finds the number free.
		blur(reg, R.id.aty_register_telephone_edt);
		waitFor(() -> reg.findViewById(R.id.aty_register_btn_get_validate).isEnabled());
		// rlay_bind_selected appears once the number is known to be free.
		assertTrue(shown(reg, R.id.rlay_bind_selected));
		click(reg, R.id.aty_register_btn_get_validate);
		// The code is read back from the server object rather than guessed, so the step does not
		// depend on how codes are made.
		waitFor(() -> server.lastCode(FREE) != null);
		type(reg, R.id.aty_register_validate_edt, server.lastCode(FREE));
		type(reg, R.id.aty_register_password_edt, PASSWORD);
		click(reg, R.id.aty_register_btn);
		waitFor(() -> "注册成功".equals(toast()));
		// Two seconds of idle time let the screen move on after the success toast.
		idle(2000);
		assertEquals(MainTabAty.class, started(reg));
		// A self-registered account gets the employee role.
		assertEquals("employee", Account.getInstance().getUserRole());
		// Logging in with the new number and password shows that the account exists on the server.
		assertTrue(logsIn(FREE, PASSWORD));
	}

	@Test
	public void J5_findPasswordWithSmsCodeSetsNewPassword() {
		Activity login = open(LoginAty.class);
		click(login, R.id.login_find_password);
		Activity find = follow(login);
		assertEquals(FindPasswordAty.class, find.getClass());
		type(find, R.id.find_password_account, SALESMAN);
		click(find, R.id.find_password_get_verify_code);
		waitFor(() -> server.lastCode(SALESMAN) != null);
		type(find, R.id.find_password_verify_code, server.lastCode(SALESMAN));
		type(find, R.id.find_password_new_password, "newpw88");
		click(find, R.id.find_password_ok);
		waitFor(() -> "修改成功".equals(toast()));
		// After a reset the app returns to LoginAty, and the new password is the one that now
		// works.
		assertEquals(LoginAty.class, started(find));
		assertTrue(logsIn(SALESMAN, "newpw88"));
	}

	@Test
	public void J6_changePasswordFromSideMenu() {
		signIn(SALESMAN);
		Activity change = fromMenu(openMenu(), R.id.relay_menu_update_pwd, ChangePasswordAty.class);
		type(change, R.id.change_password_old_password, PASSWORD);
		type(change, R.id.change_password_new_password, "xyz789");
		click(change, R.id.change_password_ok);
		waitFor(() -> "修改成功".equals(toast()));
		// A successful change closes the screen.
		assertTrue(change.isFinishing());
		assertTrue(logsIn(SALESMAN, "xyz789"));
	}

	@Test
	public void J7_changeUserNameShowsInMenuOnServerAndAfterRestart() throws Exception {
		signIn(SALESMAN);
		ActivityController<MainTabAty> main = Robolectric.buildActivity(MainTabAty.class).setup();
		// The menu is opened by hand because the same controller is used again after the restart
		// below.
		click(main.get(), R.id.img_bar_top_left);
		idle(500);
		Activity edit = fromMenu(main.get(), R.id.relay_menu_update_name, ModifyUserNameAty.class);
		assertEquals("李业务", text(edit, R.id.aty_modify_username_edt));
		assertFalse(enabled(edit, R.id.aty_modify_username));
		type(edit, R.id.aty_modify_username_edt, "李大业务");
		click(edit, R.id.aty_modify_username);
		waitFor(() -> "修改成功".equals(toast()));
		assertTrue(edit.isFinishing());
		// Taking the main screen through stop and restart checks that the menu name is refreshed
		// on return, not only at creation.
		main.pause().stop().restart().start().resume();
		assertEquals("李大业务", text(main.get(), R.id.tv_menu_name));
		// the app starts again: a new Account restored from what was stored, as the Application's onCreate does
		java.lang.reflect.Field instance = Account.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The field is static, so set takes a null receiver, and the next getInstance builds a new
		// Account.
		instance.set(null, null);
		Account.getInstance().init(RuntimeEnvironment.getApplication());
		assertEquals("李大业务", text(openMenu(), R.id.tv_menu_name));
		// Logging in again must bring back the new name from the server, not just the stored copy.
		assertTrue(logsIn(SALESMAN, PASSWORD));
		assertEquals("李大业务", Account.getInstance().getName());
	}

	@Test
	public void J8_changeBoundMobileWithSmsCode() {
		signIn(SALESMAN);
		Activity bind = fromMenu(openMenu(), R.id.relay_menu_update_bind_phone, ModifyBindPhoneAty.class);
		type(bind, R.id.edt_modify_bind_pwd, PASSWORD);
		type(bind, R.id.edt_modify_bind_phone, FREE);
		waitFor(() -> enabled(bind, R.id.btn_modify_bind_code));
		click(bind, R.id.btn_modify_bind_code);
		waitFor(() -> server.lastCode(FREE) != null);
		type(bind, R.id.edt_modify_bind_code, server.lastCode(FREE));
		click(bind, R.id.btn_modify_bind_phone_submit);
		waitFor(() -> "绑定成功".equals(toast()));
		assertTrue(bind.isFinishing());
		// The stored account key follows the new number.
		assertEquals(FREE, PreferencesUtils.getString(bind, "account"));
		assertTrue(logsIn(FREE, PASSWORD));
	}

	@Test
	public void J9_logoutFromSideMenuEndsSessionAndOpensLogin() throws Exception {
		signIn(SALESMAN);
		// The token and client id are kept before logout so they can be tried against the server
		// afterwards.
		String token = Account.getInstance().getToken(), client = Account.getInstance().getClientID();
		MainTabAty main = openMenu();
		click(main, R.id.tv_menu_exit);
		assertEquals("确定退出当前账号？", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.tv_dialog_uitl_title)).getText().toString());
		// Cancelling the dialog must start nothing and keep the session.
		answerDialog(false);
		assertNull(started(main));
		assertTrue(Account.getInstance().isOnline());

		click(main, R.id.tv_menu_exit);
		answerDialog(true);
		// The login screen may start some time after the click, hence the wait.
		waitFor(() -> started(main) != null);
		assertEquals(LoginAty.class, started(main));
		assertFalse(Account.getInstance().isOnline());
		// The stored online flag is read with a default of true, so only a written false passes.
		assertFalse(PreferencesUtils.getBoolean(main, "user_online", true));
		// The old credentials must now come back with this error result instead of making a
		// change.
		assertEquals("us.supply.user.error.11005", post("member/change_username?token=" + token + "&client_id=" + client,
				new JSONObject()).optString("result"));
	}

	@Test
	public void J10_sideMenuShowsOwnProfile() {
		signIn(SALESMAN);
		MainTabAty main = openMenu();
		// Each menu line shows its label and the profile value, including the spaces around the
		// slice name.
		assertEquals("李业务", text(main, R.id.tv_menu_name));
		assertEquals(SALESMAN, text(main, R.id.tv_menu_phone));
		assertEquals("公司： 示例食品有限公司", text(main, R.id.tv_menu_company));
		assertEquals("职位： 业务员", text(main, R.id.tv_menu_job));
		assertEquals("上级： 王经理", text(main, R.id.tv_menu_superior));
		assertEquals(" 徐汇一区 ", text(main, R.id.tv_menu_slice));
	}

	@Test
	public void J12_feedbackMessageShownAsSentAndClearedForOtherAccount() {
		signIn(SALESMAN);
		Activity chat = fromMenu(openMenu(), R.id.relay_menu_service, CustomAty.class);
		// Sending with an empty box adds no row.
		click(chat, R.id.fb_send_btn);
		assertEquals(0, replies(chat).getCount());
		type(chat, R.id.fb_send_content, "订单页面打不开");
		click(chat, R.id.fb_send_btn);
		assertEquals("", text(chat, R.id.fb_send_content));
		ListView list = replies(chat);
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("订单页面打不开", ((TextView) row.findViewById(R.id.fb_reply_content)).getText().toString());
		// The sent row must not show the failed marker.
		assertFalse(row.findViewById(R.id.fb_reply_state_failed).getVisibility() == View.VISIBLE);

		// Reopening the screen for the same account keeps the row, while another account starts
		// with an empty list.
		assertEquals(1, replies(open(CustomAty.class)).getCount());
		assertTrue(logsIn(SALESMAN2, PASSWORD));
		assertEquals(0, replies(open(CustomAty.class)).getCount());
	}

	@Test
	public void J12_feedbackRowReusedForALaterReplyDropsItsTimestamp() {
		signIn(SALESMAN);
		open(CustomAty.class);
		// three answers of the service; only the first is followed more than 100 s later
		RuntimeEnvironment.getApplication().getSharedPreferences(CustomAty.SHARED_MAIN_CONVERSATIONS, 0).edit()
				.putString("default", "[{type:dev_reply,content:a,status:sent,created_at:1700000000000},"
						+ "{type:dev_reply,content:b,status:sent,created_at:1700000200000},"
						+ "{type:dev_reply,content:c,status:sent,created_at:1700000200001}]").commit();
		// Reopening builds the list from those stored replies: a to b is 200000 ms, or 200 s, and
		// b to c is 1 ms.
		ListView list = replies(open(CustomAty.class));
		// Passing null makes the adapter create a new row for item 0.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.fb_reply_date).getVisibility());
		// the list hands the row on to the second reply as it scrolls
		row = list.getAdapter().getView(1, row, list);
		assertEquals("b", ((TextView) row.findViewById(R.id.fb_reply_content)).getText().toString());
		// A row that showed a date must hide it when reused for b, so the date's visibility has to
		// be set on every bind.
		assertEquals(View.GONE, row.findViewById(R.id.fb_reply_date).getVisibility());
	}

	// ---- input checks ----

	@Test
	public void registerInputChecksShowTips() {
		Activity reg = open(RegisterAty.class);
		// The protocol checkbox gates the register button: unchecking it turns the button off, and
		// checking it again turns it back on.
		reg.findViewById(R.id.aty_register_check_proto).performClick();
		assertFalse(enabled(reg, R.id.aty_register_btn));
		reg.findViewById(R.id.aty_register_check_proto).performClick();
		assertTrue(enabled(reg, R.id.aty_register_btn));

		// an empty form: every tip, and nothing is sent
		click(reg, R.id.aty_register_btn);
		for (int tip : new int[] { R.id.aty_register_tip_name, R.id.aty_register_tip_telephone,
				R.id.aty_register_tip_password, R.id.aty_register_tip_validate }) {
			assertTrue(shown(reg, tip));
		}
		assertEquals(PHONE_TIP, text(reg, R.id.aty_register_tip_telephone));
		// names count a CJK character as 2 and must be 4 to 20
		assertTip(reg, R.id.aty_register_name_edt, R.id.aty_register_tip_name, "张", true);
		// Counted lengths: one CJK character is 2 and abc is 3, both under 4; two CJK characters
		// make exactly 4; the eleven below make 22, over 20.
		assertTip(reg, R.id.aty_register_name_edt, R.id.aty_register_tip_name, "abc", true);
		assertTip(reg, R.id.aty_register_name_edt, R.id.aty_register_tip_name, "张三", false);
		assertTip(reg, R.id.aty_register_name_edt, R.id.aty_register_tip_name, " 张三丰 ", false);
		assertTip(reg, R.id.aty_register_name_edt, R.id.aty_register_tip_name, "一二三四五六七八九十壹", true);
		// passwords: 6 to 20 letters or digits
		assertTip(reg, R.id.aty_register_password_edt, R.id.aty_register_tip_password, "abc12", true);
		// abc12 above has 5 characters, one under the minimum; ABC123 has 6 and passes even in
		// capitals.
		assertTip(reg, R.id.aty_register_password_edt, R.id.aty_register_tip_password, "ABC123", false);
		// the SMS code has exactly 4 characters
		assertTip(reg, R.id.aty_register_validate_edt, R.id.aty_register_tip_validate, "123", true);
		assertTip(reg, R.id.aty_register_validate_edt, R.id.aty_register_tip_validate, "12345", true);
		assertTip(reg, R.id.aty_register_validate_edt, R.id.aty_register_tip_validate, "1234", false);
		// mobiles: 11 digits, +86 / 0086 prefixes taken off
		assertTip(reg, R.id.aty_register_telephone_edt, R.id.aty_register_tip_telephone, "1380000009", true);
		// The 10 digits fail, so the tip shows the phone hint and get-code stays off.
		assertEquals(PHONE_TIP, text(reg, R.id.aty_register_tip_telephone));
		assertFalse(enabled(reg, R.id.aty_register_btn_get_validate));
		// With +86 removed, 11 digits remain, so the tip hides and the server check can turn
		// get-code on.
		assertTip(reg, R.id.aty_register_telephone_edt, R.id.aty_register_tip_telephone, "+86" + FREE, false);
		waitFor(() -> enabled(reg, R.id.aty_register_btn_get_validate));
		assertTip(reg, R.id.aty_register_telephone_edt, R.id.aty_register_tip_telephone, "0086" + FREE, false);
		// None of the clicks above may leave the screen.
		assertNull(started(reg));
	}

	@Test
	public void findPasswordInputChecks() {
		Activity find = open(FindPasswordAty.class);
		type(find, R.id.find_password_account, "1380000000");
		assertFalse(enabled(find, R.id.find_password_get_verify_code));
		// Eleven digits are enough to turn the button on, yet the second digit 2 still brings up
		// the tip below.
		type(find, R.id.find_password_account, "12345678901");
		assertTrue(enabled(find, R.id.find_password_get_verify_code));
		assertTip(find, R.id.find_password_account, R.id.find_password_tip_phone_number, "12345678901", true);
		assertTip(find, R.id.find_password_account, R.id.find_password_tip_phone_number, SALESMAN, false);
		// The underscore is neither a letter nor a digit.
		assertTip(find, R.id.find_password_new_password, R.id.find_password_tip_password, "abc_123", true);
		assertTip(find, R.id.find_password_new_password, R.id.find_password_tip_password, "abc123", false);
		// OK wants a password of 6+ letters or digits and a code of 4+ characters
		type(find, R.id.find_password_verify_code, "123");
		assertFalse(enabled(find, R.id.find_password_ok));
		type(find, R.id.find_password_verify_code, "1234");
		assertTrue(enabled(find, R.id.find_password_ok));
		// abc_12 has the length but not the characters, so OK turns off again.
		type(find, R.id.find_password_new_password, "abc_12");
		assertFalse(enabled(find, R.id.find_password_ok));
		// the get-code button and the number stay locked for the 60 s countdown
		click(find, R.id.find_password_get_verify_code);
		// The countdown label starts at 60 seconds, and the number field locks.
		assertEquals("60秒", text(find, R.id.find_password_get_verify_code));
		assertFalse(enabled(find, R.id.find_password_account));
		// Half of the countdown leaves 30 seconds on the label.
		idle(30000);
		assertEquals("30秒", text(find, R.id.find_password_get_verify_code));
		assertFalse(enabled(find, R.id.find_password_get_verify_code));
		// 31 more seconds make 61 in all, one past the 60, so the button is back to its label.
		idle(31000);
		assertEquals("获取验证码", text(find, R.id.find_password_get_verify_code));
		assertTrue(enabled(find, R.id.find_password_get_verify_code) && enabled(find, R.id.find_password_account));
	}

	@Test
	public void changePasswordInputChecks() {
		signIn(SALESMAN);
		Activity change = open(ChangePasswordAty.class);
		for (int[] field : new int[][] { { R.id.change_password_old_password, R.id.change_password_old_tip },
				{ R.id.change_password_new_password, R.id.change_password_new_tip } }) {
			// 21 characters, one over the maximum of 20, on both fields.
			assertTip(change, field[0], field[1], "abcdefghij0123456789x", true);
			assertTip(change, field[0], field[1], "abc123", false);
		}
		// Both fields at abc123 turn OK on.
		assertTrue(enabled(change, R.id.change_password_ok));
		// Either field going invalid turns OK off: an underscore in the old one, five characters
		// in the new one.
		type(change, R.id.change_password_old_password, "abc_123");
		assertFalse(enabled(change, R.id.change_password_ok));
		type(change, R.id.change_password_old_password, PASSWORD);
		type(change, R.id.change_password_new_password, "abc12");
		assertFalse(enabled(change, R.id.change_password_ok));
	}

	@Test
	public void modifyUserNameChecksLengthAndChange() {
		signIn(SALESMAN);
		Activity edit = open(ModifyUserNameAty.class);
		// Only spaces count as empty, so the button stays off.
		type(edit, R.id.aty_modify_username_edt, "   ");
		assertFalse(enabled(edit, R.id.aty_modify_username));
		// The current name inside spaces is no change, so the button stays off.
		type(edit, R.id.aty_modify_username_edt, " 李业务 ");
		assertFalse(enabled(edit, R.id.aty_modify_username));
		for (String name : new String[] { "李", "一二三四五六七八九十壹" }) {
			type(edit, R.id.aty_modify_username_edt, name);
			// Clearing the toasts first makes toast() report this click only.
			ShadowToast.reset();
			click(edit, R.id.aty_modify_username);
			// The name is the failure message: one CJK character counts 2, eleven count 22.
			assertEquals(name, "姓名的字符长度必须是4至20个字符,\n1个中文字等于2个字符", toast());
		}
		// spaces around the name are dropped, the same on the server as in the stored account
		type(edit, R.id.aty_modify_username_edt, " 王五 ");
		click(edit, R.id.aty_modify_username);
		waitFor(edit::isFinishing);
		assertEquals("王五", Account.getInstance().getName());
		assertTrue(logsIn(SALESMAN, PASSWORD));
		assertEquals("王五", Account.getInstance().getName());
	}

	@Test
	public void bindPhoneChecksNumberAndPassword() {
		signIn(SALESMAN);
		Activity bind = open(ModifyBindPhoneAty.class);
		// Seven digits show the number tip once the field loses focus.
		type(bind, R.id.edt_modify_bind_phone, "1380000");
		blur(bind, R.id.edt_modify_bind_phone);
		assertTrue(shown(bind, R.id.layt_modify_bind_phone_tost));
		assertEquals(PHONE_TIP, text(bind, R.id.tv_phone_is_hit));
		// a number in use is refused by the server's is_registed answer
		type(bind, R.id.edt_modify_bind_phone, SALESMAN2);
		waitFor(() -> shown(bind, R.id.layt_modify_bind_phone_tost));
		assertEquals("该手机号已注册，请输入新的手机号", text(bind, R.id.tv_phone_is_hit));
		// A taken number keeps the get-code button off.
		assertFalse(enabled(bind, R.id.btn_modify_bind_code));
		// submit waits for the stored password
		type(bind, R.id.edt_modify_bind_phone, FREE);
		waitFor(() -> enabled(bind, R.id.btn_modify_bind_code));
		// A password other than the stored one keeps submit off, even with a 4-character code.
		type(bind, R.id.edt_modify_bind_pwd, "abc124");
		type(bind, R.id.edt_modify_bind_code, "1234");
		assertFalse(enabled(bind, R.id.btn_modify_bind_phone_submit));
		type(bind, R.id.edt_modify_bind_pwd, PASSWORD);
		// With the right password, a 3-character code still keeps submit off.
		type(bind, R.id.edt_modify_bind_code, "123");
		assertFalse(enabled(bind, R.id.btn_modify_bind_phone_submit));
	}

	// ---- server answers ----

	@Test
	public void registerBranchesOnServerAnswers() {
		Activity reg = open(RegisterAty.class);
		// 11003 on the number check: taken, no code
		type(reg, R.id.aty_register_telephone_edt, MANAGER);
		blur(reg, R.id.aty_register_telephone_edt);
		waitFor(() -> shown(reg, R.id.aty_register_tip_telephone));
		assertEquals(TAKEN_TIP, text(reg, R.id.aty_register_tip_telephone));
		assertFalse(enabled(reg, R.id.aty_register_btn_get_validate));
		// rlay_bind_selected stays hidden for a taken number.
		assertFalse(shown(reg, R.id.rlay_bind_selected));
		// 11008: free
		type(reg, R.id.aty_register_telephone_edt, FREE);
		blur(reg, R.id.aty_register_telephone_edt);
		waitFor(() -> shown(reg, R.id.rlay_bind_selected));
		assertFalse(shown(reg, R.id.aty_register_tip_telephone));
		click(reg, R.id.aty_register_btn_get_validate);
		waitFor(() -> server.lastCode(FREE) != null);
		// 180003 on register: wrong code
		type(reg, R.id.aty_register_name_edt, "新员工");
		type(reg, R.id.aty_register_password_edt, PASSWORD);
		// The typed code always differs from the one sent: 0000, unless that was sent, in which
		// case 1111.
		type(reg, R.id.aty_register_validate_edt, server.lastCode(FREE).equals("0000") ? "1111" : "0000");
		click(reg, R.id.aty_register_btn);
		// A wrong code brings back the code tip.
		waitFor(() -> shown(reg, R.id.aty_register_tip_validate));
		// 11003 on register: the number was taken meanwhile (typed, register tapped at once)
		type(reg, R.id.aty_register_telephone_edt, MANAGER);
		click(reg, R.id.aty_register_btn);
		waitFor(() -> shown(reg, R.id.aty_register_tip_telephone));
		assertEquals(TAKEN_TIP, text(reg, R.id.aty_register_tip_telephone));
		// After settle, no screen may have started and the free number must not log in, so neither
		// failed attempt registered anything.
		settle();
		assertNull(started(reg));
		assertFalse(logsIn(FREE, PASSWORD));
	}

	@Test
	public void findPasswordWrongCodeFails() {
		Activity find = open(FindPasswordAty.class);
		type(find, R.id.find_password_account, SALESMAN);
		click(find, R.id.find_password_get_verify_code);
		waitFor(() -> server.lastCode(SALESMAN) != null);
		type(find, R.id.find_password_verify_code, server.lastCode(SALESMAN).equals("0000") ? "1111" : "0000");
		type(find, R.id.find_password_new_password, "newpw88");
		click(find, R.id.find_password_ok);
		waitFor(() -> "修改失败".equals(toast()));
		// A failed reset stays on the screen and leaves the old password working.
		assertNull(started(find));
		assertTrue(logsIn(SALESMAN, PASSWORD));
	}

	@Test
	public void changePasswordWrongOldPasswordFails() {
		signIn(SALESMAN);
		Activity change = open(ChangePasswordAty.class);
		type(change, R.id.change_password_old_password, "wrong99");
		type(change, R.id.change_password_new_password, "xyz789");
		click(change, R.id.change_password_ok);
		waitFor(() -> "修改失败".equals(toast()));
		assertFalse(change.isFinishing());
		// The stored password is unchanged, and the server refuses the new one.
		assertEquals(PASSWORD, PreferencesUtils.getString(change, "password"));
		assertFalse(logsIn(SALESMAN, "xyz789"));
	}

	@Test
	public void bindPhoneWrongCodeFails() {
		signIn(SALESMAN);
		Activity bind = open(ModifyBindPhoneAty.class);
		type(bind, R.id.edt_modify_bind_pwd, PASSWORD);
		type(bind, R.id.edt_modify_bind_phone, FREE);
		waitFor(() -> enabled(bind, R.id.btn_modify_bind_code));
		click(bind, R.id.btn_modify_bind_code);
		waitFor(() -> server.lastCode(FREE) != null);
		type(bind, R.id.edt_modify_bind_code, server.lastCode(FREE).equals("0000") ? "1111" : "0000");
		click(bind, R.id.btn_modify_bind_phone_submit);
		waitFor(() -> "绑定失败".equals(toast()));
		assertFalse(bind.isFinishing());
		// The stored account stays the old number, and the free number cannot log in.
		assertEquals(SALESMAN, PreferencesUtils.getString(bind, "account"));
		assertFalse(logsIn(FREE, PASSWORD));
	}

	// ---- the profile's variants ----

	@Test
	public void sideMenuProfileByRole() {
		signIn(SALESMAN2);
		MainTabAty main = openMenu();
		// An account with two slices lists both, separated by a comma and padded with spaces.
		assertEquals(" 浦东一区 , 西湖片区 ", text(main, R.id.tv_menu_slice));
		assertTrue(logsIn(MANAGER, PASSWORD));
		assertEquals("职位： 管理员", text(openMenu(), R.id.tv_menu_job));
		// This seeded account has no company and the plain user role.
		assertTrue(logsIn("13800000005", PASSWORD));
		main = openMenu();
		assertEquals("暂无公司信息", text(main, R.id.tv_menu_company));
		assertEquals("职位： 普通用户", text(main, R.id.tv_menu_job));
	}

	// ---- helpers ----

	/** Opens the main screen and its side menu from the title bar's left icon. */
	private static MainTabAty openMenu() {
		MainTabAty main = open(MainTabAty.class);
		click(main, R.id.img_bar_top_left);
		// Half a second lets the side menu open before its name view is checked.
		idle(500);
		assertTrue(main.findViewById(R.id.tv_menu_name).isShown());
		return main;
	}

	private static Activity fromMenu(Activity main, int item, Class<?> screen) {
		click(main, item);
		// The menu item must start exactly the expected screen.
		assertEquals(screen, started(main));
		return follow(main);
	}

	/** Moves the focus away from a field, as a tap elsewhere does. */
	private static void blur(Activity activity, int id) {
		activity.findViewById(id).clearFocus();
		// A short idle lets the focus change be handled before the next check.
		idle(10);
	}

	/** Types into a field, leaves it (register submits, which checks every field) and checks its tip. */
	private static void assertTip(Activity activity, int field, int tip, String value, boolean expected) {
		type(activity, field, value);
		// On RegisterAty only the telephone field is checked when it loses focus; the others show
		// their tips when register is clicked.
		if (activity instanceof RegisterAty && field != R.id.aty_register_telephone_edt) {
			click(activity, R.id.aty_register_btn);
		} else {
			blur(activity, field);
		}
		// value is the failure message, so a failing case names its input.
		assertEquals(value, expected, shown(activity, tip));
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static boolean enabled(Activity activity, int id) {
		return activity.findViewById(id).isEnabled();
	}

	private static ListView replies(Activity chat) {
		return chat.findViewById(R.id.fb_reply_list);
	}

	/** Logs in through the app's Account; true when the server took the mobile and password. */
	private static boolean logsIn(String mobile, String password) {
		// A one-element array lets the anonymous Handler write the result back, since captured
		// locals must be effectively final; 0 means no reply yet.
		int[] what = { 0 };
		Account.getInstance().login(mobile, password, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		});
		waitFor(() -> what[0] != 0);
		// Any other message kind counts as a failed login.
		return what[0] == Account.MessageType.LOGIN_SUCCESS;
	}
}
