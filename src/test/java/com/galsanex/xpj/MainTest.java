/*
 * Tests of the main tab screen, start-up, forced upgrade and forced logout, and
 * ApiHelper.requestCommon. Each test signs in a seeded account against the freshly reset
 * StubServer. Cases that need other data first rewrite the server's answers with server.change or
 * setSystemState, then read the screen through the shared helpers. rows flattens the home list
 * into its visible texts in view order, so a test can check what the server's data became on
 * screen. tab, opens and collect are local helpers for switching tabs, checking started screens
 * and gathering text.
 */
package com.galsanex.xpj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galsanex.xpj.activities.AddTerminalAty;
import com.galsanex.xpj.activities.CommonalityWebAty;
import com.galsanex.xpj.activities.CustomerVisitAty;
import com.galsanex.xpj.activities.DistrictListWebAty;
import com.galsanex.xpj.activities.DistrictStatisticsWebAty;
import com.galsanex.xpj.activities.FindPasswordAty;
import com.galsanex.xpj.activities.LoginAty;
import com.galsanex.xpj.activities.MainTabAty;
import com.galsanex.xpj.activities.RegisterAty;
import com.galsanex.xpj.activities.SalesDistrictManagementAty;
import com.galsanex.xpj.been.request.RequestData;
import com.galsanex.xpj.been.respone.ResponeBaseData;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.service.XPJService;
import com.galsanex.xpj.tools.PreferencesUtils;
import com.galsanex.xpj.tools.volley.RequestManager;
import com.google.gson.JsonArray;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J11 the main screen and home dashboard; B1 start-up, B5 system upgrade, B6 forced logout, B7 outside SDK work; the common request helper. */
public class MainTest extends AppTest {

	/**
	 * Seeded account for which the main screen shows the unauthorized panel instead of its tabs.
	 */
	private static final String EMPLOYEE = "13800000005";
	/**
	 * The toast text the account screens show while the server reports system state 1.
	 */
	private static final String UPGRADING = "系统升级中，请稍后再用！";

	@Test
	public void J11_homeShowsDistrictSalesServerDateAndVisitRates() throws Exception {
		// The check-in below is sent through RequestManager before the main screen opens, so the
		// visit figures that screen asks for already include it.
		signIn(SALESMAN);
		JSONObject[] visit = new JSONObject[1];
		// a check-in at 安心便利店 earlier today, sent to the server over the app's own transport
		RequestManager.httpRequest(new JSONObject("{request_data:{terminal_id:'301',position:{latitude:'31.188',longitude:'121.437'}}}"),
				ApiHelper.URL_FINAL + "manufacturer/visit/visit_terminal?" + ApiHelper.getAppend(), new IUrlRequestCallBack() {
					public void urlRequestEnd(JSONObject result) {
						visit[0] = result;
					}

					public void urlRequestException(VolleyError error) {
					}
				});
		waitFor(() -> visit[0] != null);
		Activity main = open(MainTabAty.class);

		// containsAll ignores order and duplicates, so 200箱, expected twice, needs to appear only
		// once.
		waitFor(() -> rows(main).containsAll(Arrays.asList("徐汇一区", "[李业务]", "纯牛奶", "200箱", "500箱", "40%", "酸奶", "50箱", "200箱", "25%")));
		waitFor(() -> text(main, R.id.tv_week_month).equals("本周拜访率33% 本月拜访率 25%"));
		// The expected text depends on the ISO day of week in Asia/Shanghai, Monday 1 to Sunday 7.
		// A Monday expects 1/2 here but 0/2 in the fields test, which sends no check-in, so the
		// check-in above accounts for the difference.
		int day = LocalDate.now(ZoneId.of("Asia/Shanghai")).getDayOfWeek().getValue();
		assertEquals("今日拜访路线" + (day == 1 ? "1/2" : day == 3 ? "0/1" : "0/0"), text(main, R.id.first_page_salesman_head_manage_statistics));
		// server_time is stored only once an answer arrives, so the test waits for a non-zero
		// value before formatting it.
		waitFor(() -> PreferencesUtils.getLong(main, "server_time", 0L) > 0);
		long serverTime = PreferencesUtils.getLong(main, "server_time", 0L);
		// Both sides format in the JVM's default zone and locale. yyyy/MM EEEE gives the year, a
		// slash, the two-digit month and the full weekday name.
		assertEquals(new SimpleDateFormat("dd").format(new Date(serverTime)), text(main, R.id.date_day));
		assertEquals(new SimpleDateFormat("yyyy/MM EEEE").format(new Date(serverTime)), text(main, R.id.date_month_week_1));
		assertEquals(Arrays.asList("首页", "下单", "添加店铺"), Arrays.asList(text(main, R.id.tv_action_bar_title_content),
				text(main, R.id.first_page_manager_head_manage_district_manage_label), text(main, R.id.first_page_manager_head_manage_post_man_manage_label)));
	}

	@Test
	public void J11_tabsSwitchContentAndTitleAndSideMenuOpensAndCloses() {
		signIn(SALESMAN);
		Activity main = open(MainTabAty.class);
		// Tab 1 is the report grid and tab 2 the more page; tab 0 returns home.
		tab(main, 1);
		assertEquals("报表", text(main, R.id.tv_action_bar_title_content));
		assertTrue(main.findViewById(R.id.gv_list).isShown());
		tab(main, 2);
		assertEquals("更多", text(main, R.id.tv_action_bar_title_content));
		assertTrue(main.findViewById(R.id.more_policy_layout).isShown());
		tab(main, 0);
		assertTrue(main.findViewById(R.id.first_page_manager_order_list).isShown());

		View menuName = main.findViewById(R.id.tv_menu_name);
		assertFalse(menuName.isShown());
		click(main, R.id.img_bar_top_left);
		// The 500 ms idles give the side menu's open and close movement time to finish before
		// visibility is checked.
		idle(500);
		assertTrue(menuName.isShown());
		View menu = (View) ((XPjApplication) main.getApplication()).mMenu;
		// A down and an up 5 px inside the menu view's right edge, at half its height, make a tap
		// there, which closes the menu.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			menu.dispatchTouchEvent(MotionEvent.obtain(now, now, action, menu.getWidth() - 5, menu.getHeight() / 2, 0));
		}
		idle(500);
		assertFalse(menuName.isShown());
	}

	@Test
	public void J11_employeeSeesUnauthorizedPanelInsteadOfTabs() {
		signIn(EMPLOYEE);
		Activity main = open(MainTabAty.class);
		// The unauthorized panel shows and the tab content stays hidden, while the title falls
		// back to XPJ.
		assertTrue(main.findViewById(R.id.ic_first_page_unauthorized).isShown());
		assertFalse(main.findViewById(R.id.realtabcontent).isShown());
		assertEquals("XPJ", text(main, R.id.tv_action_bar_title_content));
		assertEquals("欢迎使用！", text(main, R.id.welcome_1));
	}

	@Test
	public void J11_headerButtonsFollowRoleAndDistricts() {
		signIn(MANAGER);
		Activity main = open(MainTabAty.class);
		assertEquals(Arrays.asList("片区管理", "分销商", "拜访统计"), Arrays.asList(text(main, R.id.first_page_manager_head_manage_district_manage_label),
				text(main, R.id.first_page_manager_head_manage_post_man_manage_label), text(main, R.id.first_page_salesman_head_manage_statistics)));

		// Signing in again replaces the account, so a new main screen is opened to pick up the
		// salesman's header.
		signIn(SALESMAN);
		main = open(MainTabAty.class);
		// SALESMAN's district 101 travels to AddTerminalAty as the district_id extra.
		assertEquals("101", opens(main, R.id.first_page_manager_head_manage_post_man_manage, AddTerminalAty.class).getStringExtra("district_id"));

		signIn(SALESMAN2);
		main = open(MainTabAty.class);
		// SALESMAN2's header opens the district list and statistics web screens, and passes
		// district 102 to AddTerminalAty.
		assertEquals("DISTRICT_LIST", opens(main, R.id.first_page_manager_head_manage_district_manage, DistrictListWebAty.class).getStringExtra("event_type"));
		assertEquals("DISTRICT_STATISTICS", opens(main, R.id.first_page_salesman_head_manage_statistics, DistrictStatisticsWebAty.class).getStringExtra("event_type"));
		assertEquals("102", opens(main, R.id.first_page_manager_head_manage_post_man_manage, AddTerminalAty.class).getStringExtra("district_id"));
	}

	@Test
	public void J11_homeShowsWhatTheServerSendsWhenFieldsAreLeftOutOrNotWholeNumbers() {
		// a salesman the server gives no district yet, no month rate (week 50%), 纯牛奶 without a sales total and 酸奶 with a decimal one
		server.change("login/client_login", data -> {
			data.add("districts", new JsonArray());
			data.add("district_list", new JsonArray());
		});
		server.change("manufacturer/visit/home_statistics", data -> {
			data.remove("month");
			data.getAsJsonObject("week").addProperty("rate", "50%");
		});
		server.change("manufacturer/manage/home_page_manufacturer", data -> {
			JsonArray goods = data.getAsJsonArray("list").get(0).getAsJsonObject().getAsJsonArray("goods_list");
			goods.get(0).getAsJsonObject().getAsJsonObject("sales").remove("sale_total");
			goods.get(1).getAsJsonObject().getAsJsonObject("sales").addProperty("sale_total", "50.5");
		});
		signIn(SALESMAN);
		Activity main = open(MainTabAty.class);
		// 暂无 stands where the missing sale_total was, 50.5 keeps its decimal, and 40% still shows,
		// so that rate does not come from the removed total.
		waitFor(() -> rows(main).containsAll(Arrays.asList("纯牛奶", "暂无", "500箱", "40%", "酸奶", "50.5箱", "200箱", "25%")));
		// A missing month gives 0%, while the week rate is shown as sent.
		waitFor(() -> text(main, R.id.tv_week_month).equals("本周拜访率50% 本月拜访率 0%"));
		int day = LocalDate.now(ZoneId.of("Asia/Shanghai")).getDayOfWeek().getValue();
		// On a Monday this test expects 0/2 where the first test expects 1/2, because no check-in
		// is sent here.
		assertEquals("今日拜访路线" + (day == 1 ? "0/2" : day == 3 ? "0/1" : "0/0"), text(main, R.id.first_page_salesman_head_manage_statistics));
		click(main, R.id.first_page_manager_head_manage_post_man_manage);
		assertNull(started(main));
	}

	@Test
	public void J11_homeListFailedOfflineShowsReloadThatFetchesAgain() {
		signIn(SALESMAN);
		// The active network is saved so it can be put back. A null active network is how the app
		// sees being offline.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity main = open(MainTabAty.class);
		View reload = main.findViewById(R.id.reload);
		assertTrue(reload.isShown());
		// While offline the list holds a single entry and no server rows.
		assertEquals(1, ((ListView) main.findViewById(R.id.first_page_manager_order_list)).getAdapter().getCount());

		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, reload fetches again, hides itself and fills the list.
		click(main, R.id.reload);
		assertFalse(reload.isShown());
		assertTrue(rows(main).contains("徐汇一区"));
	}

	@Test
	public void J11_reportGridAndMoreEntriesOpenTheirScreensByRole() {
		signIn(SALESMAN);
		Activity main = open(MainTabAty.class);
		tab(main, 1);
		AdapterView<?> grid = main.findViewById(R.id.gv_list);
		assertEquals(3, grid.getCount());
		// performItemClick takes a view, a position and an id; position 2 is the last of the
		// salesman grid's three cells.
		grid.performItemClick(null, 2, 2);
		idle(10);
		assertEquals("暂未开放", toast());
		tab(main, 2);
		opens(main, R.id.more_sale_area_mg_layout, SalesDistrictManagementAty.class);
		assertEquals("徐汇一区", opens(main, R.id.more_sale_terminal_visit_layout, CustomerVisitAty.class).getStringExtra("district_name"));
		assertEquals("ORDER_LIST", opens(main, R.id.more_orders_layout, CommonalityWebAty.class).getStringExtra("event_type"));
		assertEquals("POSTMAN_LIST", opens(main, R.id.relay_fragement_more_post_man, CommonalityWebAty.class).getStringExtra("event_type"));

		signIn(MANAGER);
		main = open(MainTabAty.class);
		tab(main, 1);
		grid = main.findViewById(R.id.gv_list);
		assertEquals(4, grid.getCount());
		// Cleared so that, if this click showed no toast, toast() returns null instead of the
		// salesman's earlier one.
		ShadowToast.reset();
		grid.performItemClick(null, 3, 3);
		idle(10);
		assertEquals("暂未开放", toast());
		tab(main, 2);
		// For the manager, the same more entries open web screens for the district list and
		// statistics.
		assertEquals("DISTRICT_LIST", opens(main, R.id.more_sale_area_mg_layout, CommonalityWebAty.class).getStringExtra("event_type"));
		assertEquals("DISTRICT_STATISTICS", opens(main, R.id.more_sale_terminal_visit_layout, DistrictStatisticsWebAty.class).getStringExtra("event_type"));
	}

	@Test
	public void B1_startUpRestoresStoredAccountAndStartsService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Creating the Application at test start already started XPJService. getNextStartedService
		// consumes that start, so the later check sees only the one from onCreate.
		assertEquals(XPJService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		signIn(SALESMAN);
		String token = Account.getInstance().getToken();

		// the process ends and starts again: only what the app stored remains
		((XPjApplication) app).mRequestQueue.stop();
		Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		((com.android.volley.RequestQueue) queue.get(null)).stop();
		Field account = Account.class.getDeclaredField("instance");
		account.setAccessible(true);
		account.set(null, null);
		// onCreate runs again on the same Application, so the account read next is the one rebuilt
		// from stored data.
		app.onCreate();
		Account restored = Account.getInstance();
		assertTrue(restored.isOnline());
		assertEquals(Arrays.asList("20002", token, "salesman", "101", "徐汇一区"), Arrays.asList(restored.getUID(), restored.getToken(),
				restored.getUserRole(), restored.getDistrict(), restored.getDistrictName()));
		assertEquals(XPJService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void B5_upgradeAnswerClosesOtherScreensAndShowsUpgradePanelUntilStatusIsNormal() {
		signIn(SALESMAN);
		Activity main = open(MainTabAty.class);
		// rows waits for the first home answer, so the upgrade state set next meets only later
		// requests.
		rows(main);
		server.setSystemState(1);
		// Opening another screen sends a request that gets the upgrade answer; that screen is
		// finished and main shows the retry panel.
		Activity district = open(SalesDistrictManagementAty.class);
		View retry = main.findViewById(R.id.get_system_status);
		waitFor(retry::isShown);
		assertTrue(district.isFinishing());
		assertEquals(Arrays.asList("温馨提示：", "系统升级时间：02:00-04:00", "请稍后再来！感谢使用！"),
				Arrays.asList(text(main, R.id.welcome_1), text(main, R.id.welcome_2), text(main, R.id.welcome_3)));
		assertFalse(main.findViewById(R.id.realtabcontent).isShown());
		assertFalse(main.findViewById(R.id.img_bar_top_left).isClickable());

		click(main, R.id.get_system_status);
		// settle instead of waitFor: the retry must still show after its answers have had time to
		// arrive.
		settle();
		assertTrue(retry.isShown());
		server.setSystemState(0);
		click(main, R.id.get_system_status);
		// The normal state hides the panel, re-enables the menu button and reloads the home list.
		waitFor(() -> !retry.isShown());
		assertTrue(main.findViewById(R.id.realtabcontent).isShown());
		assertTrue(main.findViewById(R.id.img_bar_top_left).isClickable());
		assertTrue(rows(main).contains("徐汇一区"));
	}

	@Test
	public void B5_accountScreensToastUpgradeAndLoginBlocksRegisterAndFindPassword() {
		server.setSystemState(1);
		// Typing alone, with no click, is enough for the register screen to ask the server and
		// show the toast.
		ActivityController<RegisterAty> register = Robolectric.buildActivity(RegisterAty.class).setup();
		type(register.get(), R.id.aty_register_telephone_edt, "13912345678");
		type(register.get(), R.id.aty_register_password_edt, "abc123");
		waitFor(() -> toasted(UPGRADING));
		register.destroy();

		ShadowToast.reset();
		ActivityController<FindPasswordAty> find = Robolectric.buildActivity(FindPasswordAty.class).setup();
		type(find.get(), R.id.find_password_account, "13800000002");
		click(find.get(), R.id.find_password_get_verify_code);
		waitFor(() -> UPGRADING.equals(toast()));
		find.destroy();

		ShadowToast.reset();
		Activity login = open(LoginAty.class);
		type(login, R.id.login_account, SALESMAN);
		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.login_login);
		waitFor(() -> UPGRADING.equals(toast()));
		assertFalse(login.findViewById(R.id.login_hint_layout).isShown());
		ShadowToast.reset();
		click(login, R.id.login_register);
		// Checked without waiting, so these toasts come from the click itself and its 10 ms idle.
		assertEquals(UPGRADING, toast());
		ShadowToast.reset();
		click(login, R.id.login_find_password);
		assertEquals(UPGRADING, toast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void B6_rejectedSessionShowsExitDialogAndReloginLogsOutToLogin() {
		signIn(SALESMAN);
		server.reset(); // the server no longer knows the session: every request answers 11005
		Activity main = open(MainTabAty.class);
		// The main screen's first request is refused, and the app answers with a dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("您的账号已下线，请重新登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_uitl_title)).getText().toString());
		// Confirming signs out, starts LoginAty and finishes the main screen.
		answerDialog(true);
		assertFalse(Account.getInstance().isOnline());
		assertEquals(LoginAty.class, started(main));
		assertTrue(main.isFinishing());
	}

	@Test
	public void B6_roleChangeShowsRevokedDialogThenSignsInAgainToMain() {
		signIn(SALESMAN);
		Activity main = open(MainTabAty.class);
		Activity district = open(SalesDistrictManagementAty.class);
		Robolectric.buildService(XPJService.class).create();
		// A push broadcast in the app's category whose extra carries a LOGOUT action of type
		// role_change.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory("com.galsanex.xpj")
				.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, "{\"type\":\"NOTIFY_CHANGE\",\"detail\":{\"action\":\"LOGOUT\",\"action_type\":\"role_change\"}}"));
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("您的岗位权限已被撤销", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_uitl_title)).getText().toString());
		// The token is read before confirming, to show that confirming signs in again with a new
		// one.
		String token = Account.getInstance().getToken();
		answerDialog(true);
		waitFor(() -> district.isFinishing());
		assertTrue(main.isFinishing());
		// The district screen, the top one, starts a fresh MainTabAty as both screens finish.
		assertEquals(MainTabAty.class, started(district));
		assertFalse(token.equals(Account.getInstance().getToken()));
	}

	@Test
	public void B7_noForcedUpgradeOnlineLeavesMainScreenInUseOnEveryResume() {
		signIn(SALESMAN);
		ActivityController<MainTabAty> main = Robolectric.buildActivity(MainTabAty.class).setup();
		settle();
		main.pause().resume();
		// The settle after each resume lets any upgrade check answer before the asserts run.
		settle();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(main.get().isFinishing());
		assertTrue(main.get().findViewById(R.id.realtabcontent).isShown());
	}

	@Test
	public void requestCommon_sendsTheCallersHeaderParameters() {
		HashMap<String, String> head = new HashMap<>();
		head.put("chain_id", "own-chain");
		ResponeBaseData[] answer = new ResponeBaseData[1];
		// The callback returns a value, null here. The answer's chain_id repeats the header value,
		// showing that the caller's head map was sent.
		ApiHelper.requestCommon(head, ApiHelper.URL_FINAL + "gateway/system_status?", new RequestData(), data -> {
			answer[0] = data;
			return null;
		});
		waitFor(() -> answer[0] != null);
		assertEquals("own-chain", answer[0].chain_id);
	}

	/** Texts of the home list's rows (districts and goods), once the server's answer is shown. */
	private static List<String> rows(Activity main) {
		ListView list = main.findViewById(R.id.first_page_manager_order_list);
		// Waits for at least one row beyond the header views, that is, the server's rows.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		List<String> texts = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			// getView with no convertView builds each row afresh, so rows scrolled out of view are
			// read too.
			collect(list.getAdapter().getView(i, null, list), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped with its whole subtree, so hidden placeholders add
		// no text.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static void tab(Activity main, int index) {
		// what a tap on the tab does (the host's tab shadow keeps the indicators out of the TabWidget)
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		idle(100);
	}

	/** Taps the view and returns the intent of the screen it opened, checking its class. */
	private static Intent opens(Activity activity, int id, Class<?> screen) {
		click(activity, id);
		// Consumes the started intent, so the next opens call sees only its own start.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen, className(intent));
		return intent;
	}
}
