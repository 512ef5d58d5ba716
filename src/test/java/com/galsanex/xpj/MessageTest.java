/*
 * Drives the app's message flows under Robolectric. A salesman's requests create review messages
 * on the server, the manager signs in, and each test walks the main screen's sync, the message
 * center's tabs, the review screens or push broadcasts, then checks both the views and the
 * server's own records. The helper as posts signed-in requests straight to the server and returns
 * response_data, and notices, terminal and assertAnswer are built on it. Server setup must come
 * before signIn wherever the sync is meant to see it, and messageCenter waits for the stored max
 * notify id before opening the center.
 */
package com.galsanex.xpj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.galsanex.jpush.JPushTestActivity;
import com.galsanex.xpj.activities.ChangeLocationVerify;
import com.galsanex.xpj.activities.MainTabAty;
import com.galsanex.xpj.activities.TerminalDeleteVerify;
import com.galsanex.xpj.activities.VisiteDeleteVerify;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.messagecenter.MessageCenterAty;
import com.galsanex.xpj.messagecenter.db.MessageBeen;
import com.galsanex.xpj.messagecenter.db.MessageDaoUtil;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.XPJService;
import com.galsanex.xpj.tools.DateUtil;
import com.galsanex.xpj.tools.EncryptUtils;
import com.galsanex.xpj.tools.PreferencesUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * J37 the message center, J39/J40/J44 the reviews reached from its messages, J42 the push test screen, B2-B4 push id
 * upload, push handling and message sync; then the message store's queries and the reviews' error answers.
 * The salesman's requests that send the manager his messages go to the stand-in server directly, as his own phone would.
 */
public class MessageTest extends AppTest {

	/**
	 * Request body of a removal ask for terminal 301; MOVE_301 carries the new position, and B4
	 * reuses it for terminal 302 through replace, which works because "301" appears only in
	 * terminal_id.
	 */
	private static final String DELETE_301 = "{terminal_id:'301'}";
	private static final String NEW_PLACE = "上海市徐汇区新址1号";
	private static final String MOVE_301 = "{terminal_id:'301',terminal_position:{latitude:'31.2',longitude:'121.45',description:'"
			+ NEW_PLACE + "'}}";
	private static final String OLD_PLACE = "上海市徐汇区漕溪北路100号";
	/**
	 * A row as rows() formats it (title, one space, first content line) without the unread dot,
	 * which the tests prepend where the message is still unread.
	 */
	private static final String ASKED_DELETE = "终端删除审核 李业务删除了一个终端";

	@Test
	public void J37_browseReadAndDeleteMessages() throws Exception {
		as(SALESMAN, "manufacturer/remove_terminal_ask", DELETE_301);
		signIn(MANAGER);
		Activity center = messageCenter();
		// Tab 0 lists every message; the second tab header's tab_count badge shows one pending
		// review.
		assertEquals(List.of("•" + ASKED_DELETE), rows(center, 0));
		ViewGroup tabs = center.findViewById(R.id.title);
		assertEquals("1", ((TextView) tabs.getChildAt(1).findViewById(R.id.tab_count)).getText().toString());
		tabs.getChildAt(1).performClick();
		idle(500);
		assertEquals(1, ((ViewPager) center.findViewById(R.id.viewpager)).getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());
		assertEquals(List.of("•" + ASKED_DELETE), rows(center, 1));
		assertEquals(List.of(), rows(center, 2));
		tabs.getChildAt(0).performClick();
		idle(500);

		// Opening the message from the list marks it read in two places: locally, so the dot goes,
		// and on the server, whose is_read becomes "1".
		assertEquals(TerminalDeleteVerify.class, review(center).getClass());
		assertEquals(List.of(ASKED_DELETE), rows(center, 0));
		assertEquals("1", notices(MANAGER).getJSONObject(0).getString("is_read"));

		ListView all = list(center, 0);
		ViewGroup row = (ViewGroup) all.getChildAt(0);
		// Horizontal swipe through the row's vertical centre: x runs 250, 200, 100, 100, which is
		// 150 px to the left in four events 20 ms apart.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] xs = { 250, 200, 100, 100 };
		for (int i = 0; i < actions.length; i++) {
			all.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], y, 0));
		}
		// After the swipe the row's first child, which holds the delete button, must still sit at
		// translation 0 (within 0.5 px), and the button is then clicked directly.
		assertEquals(0, row.getChildAt(0).getTranslationX(), 0.5);
		TextView delete = (TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		// Deletion goes to the server asynchronously, so the test waits for the success toast;
		// afterwards both the local list and the server's list are empty.
		waitFor(() -> "删除消息成功".equals(toast()));
		assertEquals(List.of(), rows(center, 0));
		assertEquals(0, notices(MANAGER).length());
	}

	@Test
	public void J39_reviewTerminalDeletion() throws Exception {
		as(SALESMAN, "manufacturer/remove_terminal_ask", DELETE_301);
		signIn(MANAGER);
		Activity verify = review(messageCenter());
		// The detail arrives asynchronously; the terminal name shows once the screen has parsed
		// it.
		waitFor(() -> text(verify, R.id.tv_dele_address_info).equals("安心便利店"));
		// This screen joins applicant and name with a full-width colon, while the relocation
		// review in J40 uses an ASCII colon; both assertions are exact.
		assertTrue(text(verify, R.id.time_name_tv).endsWith("申请人：李业务"));
		// Confirming here agrees: the terminal's remove status becomes "removed" and the salesman
		// gets a template-19 answer with "agree".
		click(verify, R.id.btn_comfirm_order);
		waitFor(verify::isFinishing);
		assertEquals("已同意成功", toast());
		assertEquals("removed", terminal("301").getString("terminal_remove_status"));
		assertAnswer("19", "agree");
	}

	@Test
	public void J40_reviewRelocation() throws Exception {
		as(SALESMAN, "manufacturer/visit/terminal_position_ask", MOVE_301);
		signIn(MANAGER);
		Activity verify = review(messageCenter());
		waitFor(() -> text(verify, R.id.tv_terminal_modify_address).equals(NEW_PLACE));
		TextView old = verify.findViewById(R.id.tv_terminal_map);
		assertEquals(OLD_PLACE, old.getText().toString());
		// The old address must be drawn with the strike-through paint flag set.
		assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertTrue(text(verify, R.id.time_name_tv).endsWith("申请人:李业务"));
		// On this screen btn_comfirm_visit refuses: the toast says so, the terminal keeps
		// OLD_PLACE, and the salesman's answer is template 21 with "refuse".
		click(verify, R.id.btn_comfirm_visit);
		waitFor(verify::isFinishing);
		assertEquals("已拒绝", toast());
		assertEquals(OLD_PLACE, terminal("301").getJSONObject("position").getString("description"));
		assertAnswer("21", "refuse");
	}

	@Test
	public void J42_pushTestScreenShowsIdAndPushesAlsoWhileOpen() {
		XPJService service = pushService();
		// Pushed before the screen exists, so the list can only show it if the service kept it.
		push("{type:'SYSTEM'}", "今晚系统维护");
		// Makes the screen's bindService connect to this same service instance, whose binder
		// Robolectric would otherwise not know.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), XPJService.class),
				service.onBind(null));
		Activity screen = open(JPushTestActivity.class);
		ListView list = screen.findViewById(R.id.mainListView);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("JpushID: " + JPushInterface.getRegistrationID(app()), text(screen, R.id.jpush_test_jpush_id));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("今晚系统维护", list.getAdapter().getItem(0));
		// A push while the screen is open is appended at index 1, after the earlier one.
		push("{type:'SYSTEM'}", "明早例会");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("明早例会", list.getAdapter().getItem(1));
	}

	@Test
	public void J44_changeLocationVerifyOpenedDirectly() throws Exception {
		// The ask's response_data carries the check_id that the review screen needs in its intent.
		String check = as(SALESMAN, "manufacturer/visit/terminal_position_ask", MOVE_301).getString("check_id");
		signIn(MANAGER);
		Activity verify = open(ChangeLocationVerify.class, request(ChangeLocationVerify.class, check, "301"));
		waitFor(() -> text(verify, R.id.tv_terminal_modify_address).equals(NEW_PLACE));
		assertEquals(OLD_PLACE, text(verify, R.id.tv_terminal_map));
		// On ChangeLocationVerify the confirm button agrees: the terminal's position description
		// becomes NEW_PLACE.
		click(verify, R.id.btn_comfirm_order);
		waitFor(() -> "变更成功".equals(toast()));
		assertEquals(NEW_PLACE, terminal("301").getJSONObject("position").getString("description"));
		assertAnswer("21", "agree");
	}

	@Test
	public void B2_pushServiceUploadsRegistrationId() throws Exception {
		signIn(MANAGER);
		// Creating the service uploads this install's JPush id; the server records it against the
		// signed-in mobile, and it is also saved under "jpush_id".
		Robolectric.buildService(XPJService.class).create();
		String id = JPushInterface.getRegistrationID(app());
		waitFor(() -> id.equals(server.jpushId(MANAGER)));
		assertEquals(id, PreferencesUtils.getString(app(), "jpush_id"));
	}

	@Test
	public void B3_pushedMessagesAreStoredShownAndChanged() throws Exception {
		as(SALESMAN, "manufacturer/remove_terminal_ask", DELETE_301);
		// The notify id is read from the server before sign-in; the push below carries only this
		// id, so the service must fetch the rest itself.
		String id = notices(MANAGER).getJSONObject(0).getString("notify_id");
		signIn(MANAGER);
		pushService();
		push("{type:'NOTIFY',detail:{notify_id:'" + id + "'}}", null);
		ShadowNotificationManager notes = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		// One system notification whose title and two-line text come from the fetched message, and
		// the pushed id is stored as the max notify id.
		waitFor(() -> notes.size() == 1);
		Notification note = notes.getAllNotifications().get(0);
		assertEquals("终端删除审核", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("李业务删除了一个终端\n需要您确认审核", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(id, PreferencesUtils.getString(app(), "20001" + PreferencesUtils.MAX_NOTIFY_ID));

		// The intent saved in the notification's PendingIntent is opened as its target activity,
		// as a tap would do.
		Intent tap = shadowOf(note.contentIntent).getSavedIntent();
		Activity center = open(className(tap).asSubclass(Activity.class), tap);
		assertEquals(List.of("•" + ASKED_DELETE), rows(center, 0));
		// Each NOTIFY_CHANGE action alters the open center at once: READED clears the dot,
		// PROCESSED moves the message from tab 1 to tab 2, DELETE removes it from tab 0.
		push("{type:'NOTIFY_CHANGE',detail:{action:'READED',notify_list:['" + id + "']}}", null);
		assertEquals(List.of(ASKED_DELETE), rows(center, 0));
		push("{type:'NOTIFY_CHANGE',detail:{action:'PROCESSED',notify_list:['" + id + "']}}", null);
		assertEquals(List.of(), rows(center, 1));
		assertEquals(List.of(ASKED_DELETE), rows(center, 2));
		push("{type:'NOTIFY_CHANGE',detail:{action:'DELETE',notify_list:['" + id + "']}}", null);
		assertEquals(List.of(), rows(center, 0));
	}

	@Test
	public void B4_mainScreenSyncKeepsEachUsersMessages() throws Exception {
		// Three server steps: the removal ask, the manager refusing it (which sends the salesman
		// an answer), and a relocation ask for terminal 302.
		String check = as(SALESMAN, "manufacturer/remove_terminal_ask", DELETE_301).getString("check_id");
		as(MANAGER, "manufacturer/remove_terminal_apply", "{check_id:'" + check + "',check_result:'refuse'}");
		as(SALESMAN, "manufacturer/visit/terminal_position_ask", MOVE_301.replace("301", "302"));
		JSONArray managers = notices(MANAGER);
		signIn(MANAGER);
		Activity center = messageCenter();
		// After the sync the stored max notify id equals the second entry of the manager's server
		// list.
		assertEquals(managers.getJSONObject(1).getString("notify_id"),
				PreferencesUtils.getString(center, "20001" + PreferencesUtils.MAX_NOTIFY_ID));
		List<String> rows = rows(center, 0);
		assertEquals(2, rows.size());
		// Both of the manager's messages show, unread, in an order the test leaves open.
		assertTrue(rows.containsAll(List.of("•重置定位 李业务更改了一个终端的定位", ASKED_DELETE)));

		// After logout the salesman's center shows only his own refusal answer, so the synced
		// store is kept apart per user.
		Account.getInstance().logout();
		signIn(SALESMAN);
		assertEquals(List.of("•终端删除审核通知 已拒绝"), rows(messageCenter(), 0));
	}

	// ---- the message store's queries ----

	@Test
	public void messageStore_titleDotCountsUnreadMessagesOnly() throws Exception {
		as(SALESMAN, "manufacturer/remove_terminal_ask", DELETE_301);
		// The manager's own detail request, made before sign-in, leaves his only message read, so
		// the main screen's dot must stay GONE after the sync.
		as(MANAGER, "notify/get_notify_details", "{notify_id:'" + notices(MANAGER).getJSONObject(0).getString("notify_id") + "'}");
		signIn(MANAGER);
		ActivityController<MainTabAty> main = Robolectric.buildActivity(MainTabAty.class).setup();
		waitFor(() -> !PreferencesUtils.getString(app(), "20001" + PreferencesUtils.MAX_NOTIFY_ID, "").isEmpty());
		View dot = main.get().findViewById(R.id.iv_new_unread_message_hint);
		assertEquals(View.GONE, dot.getVisibility());
		as(SALESMAN, "manufacturer/visit/terminal_position_ask", MOVE_301);
		// A new unread ask appears on the server; pausing and resuming the main screen has to pick
		// it up and show the dot.
		main.pause().resume();
		waitFor(() -> dot.getVisibility() == View.VISIBLE);
	}

	@Test
	public void messageStore_reviewMessagesExpireAtServerTime() throws Exception {
		as(SALESMAN, "manufacturer/remove_terminal_ask", DELETE_301);
		long expire = DateUtil.convertToTimeStamp(notices(MANAGER).getJSONObject(0).getString("expire_time"));
		signIn(MANAGER);
		// One second before expire_time the review still counts as pending in tab 1.
		PreferencesUtils.putLong(app(), "server_time", expire - 1000);
		assertEquals(List.of("•" + ASKED_DELETE), rows(messageCenter(), 1));

		// At exactly expire_time it counts as expired; a freshly opened center shows it as
		// expired, drops it from tab 1, hides the tab's count and lists it in tab 2.
		PreferencesUtils.putLong(app(), "server_time", expire);
		Activity center = open(MessageCenterAty.class);
		assertEquals(List.of("•终端删除审核 已过期"), rows(center, 0));
		assertEquals(List.of(), rows(center, 1));
		assertEquals(View.GONE, ((ViewGroup) center.findViewById(R.id.title)).getChildAt(1).findViewById(R.id.tab_count).getVisibility());
		assertEquals(List.of("•终端删除审核 已过期"), rows(center, 2));
	}

	@Test
	public void messageStore_syncPurgesWastedMessages() throws Exception {
		as(SALESMAN, "manufacturer/remove_terminal_ask", DELETE_301);
		signIn(MANAGER);
		// Three kept template-19 answers with falling send times; only one "agree" row may remain
		// beside the refusal, under the synced ask, in exactly this order.
		store("1", "2016-01-03 00:00:00", "agree", "2020-01-01 00:00:00");
		store("2", "2016-01-02 00:00:00", "agree", "");
		store("3", "2016-01-01 00:00:00", "refuse", "2999-01-01 00:00:00");
		assertEquals(List.of("•" + ASKED_DELETE, "终端删除审核通知 已同意", "终端删除审核通知 已拒绝"), rows(messageCenter(), 0));
	}

	// ---- the reviews' error answers ----

	@Test
	public void review_requestHandledMeanwhileClosesSilently() throws Exception {
		String removal = as(SALESMAN, "manufacturer/remove_terminal_ask", DELETE_301).getString("check_id");
		String move = as(SALESMAN, "manufacturer/visit/terminal_position_ask", MOVE_301).getString("check_id");
		signIn(MANAGER);
		Activity delete = open(TerminalDeleteVerify.class, request(TerminalDeleteVerify.class, removal, "301"));
		Activity relocate = open(VisiteDeleteVerify.class, request(VisiteDeleteVerify.class, move, "301"));
		waitFor(() -> text(delete, R.id.tv_dele_address_info).equals("安心便利店")
				&& text(relocate, R.id.tv_terminal_modify_address).equals(NEW_PLACE));
		// Both requests are refused on the server while their screens are open, so the later
		// clicks act on requests already handled.
		as(MANAGER, "manufacturer/remove_terminal_apply", "{check_id:'" + removal + "',check_result:'refuse'}");
		as(MANAGER, "manufacturer/visit/terminal_position_check", "{check_id:'" + move + "',check_result:'refuse'}");
		click(delete, R.id.btn_comfirm_order);
		click(relocate, R.id.btn_comfirm_order);
		waitFor(() -> delete.isFinishing() && relocate.isFinishing());
		// Lets any late toast appear before asserting that none was shown.
		settle();
		assertNull(toast());
	}

	@Test
	public void review_expiredRequestToastsExpired() throws Exception {
		String removal = as(SALESMAN, "manufacturer/remove_terminal_ask", DELETE_301).getString("check_id");
		String move = as(SALESMAN, "manufacturer/visit/terminal_position_ask", MOVE_301).getString("check_id");
		// Both requests are agreed before the screens open, so each screen closes as soon as it
		// loads and toasts that the message has expired.
		as(MANAGER, "manufacturer/remove_terminal_apply", "{check_id:'" + removal + "',check_result:'agree'}");
		as(MANAGER, "manufacturer/visit/terminal_position_check", "{check_id:'" + move + "',check_result:'agree'}");
		signIn(MANAGER);
		Activity delete = open(TerminalDeleteVerify.class, request(TerminalDeleteVerify.class, removal, "301"));
		waitFor(delete::isFinishing);
		assertEquals("该消息已过期", toast());
		Activity relocate = open(VisiteDeleteVerify.class, request(VisiteDeleteVerify.class, move, "301"));
		waitFor(relocate::isFinishing);
		assertEquals("该消息已过期", toast());
		// Exactly two toasts in all: nothing besides the two expiry notices.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	/** A detail answer without terminal info, or without its verified flag, still fills the rest of the review. */
	@Test
	public void review_detailWithoutTerminalInfoFillsTheRest() throws Exception {
		signIn(MANAGER);
		synchronized (server) { // the screens' own detail requests get no answer meanwhile
			Activity delete = open(TerminalDeleteVerify.class, request(TerminalDeleteVerify.class, "0", "301"));
			// Feeds a detail answer with no terminal_info straight into the screen's private
			// callback; the applicant line must still be filled.
			Field callback = TerminalDeleteVerify.class.getDeclaredField("listrequestcallback");
			callback.setAccessible(true);
			((IUrlRequestCallBack) callback.get(delete)).urlRequestEnd(new JSONObject("{result:'us.supply.success.0',response_data:"
					+ "{check_info:{apply_time:'2016-05-01 10:00:00',applicant_info:{applicant_name:'李业务'}}}}"));
			assertTrue(text(delete, R.id.time_name_tv).endsWith("申请人：李业务"));

			Activity change = open(ChangeLocationVerify.class, request(ChangeLocationVerify.class, "0", "301"));
			// Calls the private parser with a terminal_info lacking its verified flag; the
			// terminal's icon must fall back to the unverified drawable.
			Method explain = ChangeLocationVerify.class.getDeclaredMethod("explainData", JSONObject.class);
			explain.setAccessible(true);
			explain.invoke(change, new JSONObject("{result:'us.supply.success.0',response_data:{terminal_info:{terminal_name:'安心便利店'}}}"));
			ImageView verified = change.findViewById(R.id.imag_terminal_indenty);
			assertEquals(R.drawable.icon_terminal_shop_unidenty, shadowOf(verified.getDrawable()).getCreatedFromResId());
		}
	}

	// ---- helpers ----

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The main screen syncs the signed-in user's messages; its message button opens the message center. */
	private static Activity messageCenter() {
		Activity main = open(MainTabAty.class);
		// The sync stores the largest notify id under the user's UID plus MAX_NOTIFY_ID; waiting
		// for it ensures the center opens on synced data.
		String key = Account.getInstance().getUID() + PreferencesUtils.MAX_NOTIFY_ID;
		waitFor(() -> !PreferencesUtils.getString(main, key, "").isEmpty());
		click(main, R.id.relativeLayout1);
		return follow(main);
	}

	/** Taps the first message of the center's first tab and opens the screen it starts. */
	private static Activity review(Activity center) {
		ListView all = list(center, 0);
		// Clicks position 0 through the ListView so the adapter's item listener runs, then waits
		// until the center has started another activity.
		all.performItemClick(all.getChildAt(0), 0, 0);
		waitFor(() -> started(center) != null);
		return follow(center);
	}

	private static ListView list(Activity center, int tab) {
		ViewPager pager = center.findViewById(R.id.viewpager);
		// Each tab is a fragment of the pager's adapter, and its view holds a ListView with id
		// list.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.list);
	}

	/** The rows a tab shows: "•" when unread, the title and the first line. */
	private static List<String> rows(Activity center, int tab) {
		// Lets pending adapter updates reach the list before reading it.
		idle(100);
		ListView list = list(center, tab);
		List<String> rows = new ArrayList<>();
		// Reads only the rows that currently have child views.
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child 1 of each row holds the dot, the title and the content lines; child 0 is the
			// part holding the delete button.
			View row = ((ViewGroup) list.getChildAt(i)).getChildAt(1);
			rows.add((row.findViewById(R.id.item_tilte_read_sign_iv).getVisibility() == View.VISIBLE ? "•" : "")
					+ ((TextView) row.findViewById(R.id.item_title_tv)).getText() + " "
					+ ((TextView) row.findViewById(R.id.item_content_tv0)).getText());
		}
		return rows;
	}

	private static Intent request(Class<?> screen, String check, String terminal) {
		// Both review screens read the check and terminal ids from these extras.
		return new Intent(app(), screen).putExtra("check_id", check).putExtra("terminal_id", terminal);
	}

	/** XPJService created as the system creates it, once JPush has given this install its id. */
	private static XPJService pushService() {
		// The service is given the registration id before create, as it would already have it on a
		// device.
		Account.getInstance().setJPushID(JPushInterface.getRegistrationID(app()));
		return Robolectric.buildService(XPJService.class).create().get();
	}

	/** A push as JPush delivers it. */
	private static void push(String extra, String message) {
		// Action and category as JPush broadcasts a custom message, so the app's receiver picks it
		// up; idle(10) lets the receiver run before the caller asserts.
		app().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory("com.galsanex.xpj")
				.putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_MESSAGE, message));
		idle(10);
	}

	/** A template-19 message the device kept from earlier. */
	private static void store(String id, String sent, String result, String wasted) throws Exception {
		// The DAO instance is obtained before the static insert is used.
		MessageDaoUtil.getInstance();
		// A read, valid record for the user "20001", with the given check result and wasted_time.
		MessageDaoUtil.insertOnRecord(MessageBeen.parseToMessageBeen(new JSONObject("{notify_id:'" + id
				+ "',to_user:'20001',template_id:'19',is_read:'1',is_valid:'1',send_time:'" + sent + "',wasted_time:'" + wasted
				+ "',content:{check_result:'" + result + "',terminal_name:'旧店'},extend:{}}")));
	}

	private static void assertAnswer(String template, String result) throws Exception {
		// The salesman's first notice is the answer produced by the manager's decision.
		JSONObject answer = notices(SALESMAN).getJSONObject(0);
		assertEquals(template, answer.getString("template_id"));
		assertEquals(result, answer.getJSONObject("content").getString("check_result"));
	}

	private static JSONArray notices(String mobile) throws Exception {
		return as(mobile, "notify/sync_notify_list", "{notify_id:''}").getJSONArray("notify_list");
	}

	private static JSONObject terminal(String id) throws Exception {
		return as(MANAGER, "manufacturer/query/query_terminal_details", "{terminal_id:'" + id + "'}").getJSONObject("terminal");
	}

	/** A request of that user's own phone to the server: signs in, then asks; gives the answer's response_data. */
	private static JSONObject as(String mobile, String path, String requestData) throws Exception {
		// Signs in with the SHA-1 hex of PASSWORD; the token and client_id returned are sent with
		// the real request.
		JSONObject login = succeeded("login/client_login", new JSONObject().put("request_data",
				new JSONObject().put("account", mobile).put("password", EncryptUtils.getSha1HexString(PASSWORD))));
		return succeeded(path, new JSONObject().put("token", login.getString("token"))
				.put("client_id", login.getString("client_id")).put("request_data", new JSONObject(requestData)));
	}

	private static JSONObject succeeded(String path, JSONObject body) throws Exception {
		JSONObject answer = post(path, body);
		// The path doubles as the assertion message, so a failure names the request that did not
		// succeed.
		assertEquals(path, "us.supply.success.0", answer.getString("result"));
		return answer.getJSONObject("response_data");
	}
}
