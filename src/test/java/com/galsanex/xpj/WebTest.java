/*
 * Exercises the app's WebView screens without running any page script. A test opens a screen,
 * either directly or through the home tabs or the message center, and enter checks that the first
 * URL is ApiHelper.URL_APP_ENTER. It then reports load progress 100 through the chrome client and
 * parses the "javascript:app_enter(...)" URL the app loads next, to read the payload the page
 * would get. Calls from page to app go through page(), which takes the "androidObj" interface from
 * the WebView and calls invokeAppMethod with JSON. next() and started() then show which activity
 * the call started. JSON is written with single quotes, which are swapped for double quotes before
 * use.
 */
package com.galsanex.xpj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsanex.xpj.activities.AddTerminalAty;
import com.galsanex.xpj.activities.CommercialActivitiesWebAty;
import com.galsanex.xpj.activities.CommonalityWebAty;
import com.galsanex.xpj.activities.CustomerVisitAty;
import com.galsanex.xpj.activities.DistrictListWebAty;
import com.galsanex.xpj.activities.DistrictStatisticsWebAty;
import com.galsanex.xpj.activities.IviteHIstoryWebAty;
import com.galsanex.xpj.activities.MainTabAty;
import com.galsanex.xpj.activities.ManuInviteManagerWebAty;
import com.galsanex.xpj.activities.ManuReportFormsWebAty;
import com.galsanex.xpj.activities.OrderListWebAty;
import com.galsanex.xpj.activities.SalesDistrictManagementAty;
import com.galsanex.xpj.activities.SetSalesTargetWebAty;
import com.galsanex.xpj.activities.StatementAty;
import com.galsanex.xpj.activities.TerminalDetailAty;
import com.galsanex.xpj.js.AreaManageJs;
import com.galsanex.xpj.messagecenter.MessageCenterAty;
import com.galsanex.xpj.messagecenter.db.MessageBeen;
import com.galsanex.xpj.messagecenter.db.MessageDaoUtil;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.service.XPJActivityManager;
import com.galsanex.xpj.tools.PreferencesUtils;
import com.galsanex.xpj.wheel.widget.WheelView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * J13–J22 the web screens, J38 the invitation answered on its page, J41 order messages, J43 the
 * statement page. The page itself runs no script here: a test drives the page load to 100 %,
 * reads what the app hands to app_enter, and calls the androidObj bridge as the page would.
 */
public class WebTest extends AppTest {

	/**
	 * The statistics-date event a page sends with its current time; tests swap the date or time
	 * part to move "now".
	 */
	private static final String NOW = "{event:'APP_WIDGET',event_type:'STATISTICS_DATE',data:{now:'2016-10-12 10:00:00'}}";

	@Test
	public void J13_districtListPageGetsDistrictListAndOpensADistrictsTerminals() throws Exception {
		// On the manager's home tab, the district header opens the district list page.
		Activity web = tap(home(MANAGER, 0), R.id.first_page_manager_head_manage_district_manage, DistrictListWebAty.class);
		assertEvent(enter(web), "APP_DISTRICT", "DISTRICT_LIST");
		assertEquals("片区管理", text(web, R.id.tv_action_bar_title_content));
		// The page asks for a district's terminals, and the app starts the native district screen
		// with the district id.
		page(web, "{event:'APP_DISTRICT',event_type:'TERMINAL_LIST',data:{district_id:'101'}}");
		assertEquals("101", next(SalesDistrictManagementAty.class).getStringExtra("district_id"));
	}

	@Test
	public void J14_distributorButtonOpensPostmanListPage() throws Exception {
		// The distributor header opens the postman list page for the manager.
		Activity web = tap(home(MANAGER, 0), R.id.first_page_manager_head_manage_post_man_manage, CommonalityWebAty.class);
		assertEvent(enter(web), "APP_MANUFACTURER", "POSTMAN_LIST");
		assertEquals("邮差管理", text(web, R.id.tv_action_bar_title_content));
	}

	@Test
	public void J15_ordersButtonOpensOrderListPage() throws Exception {
		// The salesman's orders header opens the order list page.
		Activity web = tap(home(SALESMAN, 0), R.id.first_page_manager_head_manage_order, OrderListWebAty.class);
		assertEvent(enter(web), "APP_ORDER", "ORDER_LIST");
		assertEquals("订单管理", text(web, R.id.tv_action_bar_title_content));
	}

	@Test
	public void J16_orderButtonOfTerminalWithPostmanOpensOrderPage() throws Exception {
		signIn(SALESMAN);
		// District 101 has a postman, so the order button goes on to the order page.
		Activity detail = open(TerminalDetailAty.class, terminal("101", "301"));
		click(detail, R.id.btn_comfirm_order);
		// The order button starts the page only after checking the district, so the test waits for
		// the start.
		waitFor(() -> started(detail) != null);
		Activity web = follow(detail);
		assertEquals(CommonalityWebAty.class, web.getClass());
		JSONObject payload = enter(web);
		assertEvent(payload, "APP_ORDER", "ADD_ORDER");
		// For example, district 101 and terminal 301 give "101|301".
		assertEquals("101|301", data(payload, "district_id", "terminal_id"));
		assertEquals("下单", text(web, R.id.tv_action_bar_title_content));
	}

	@Test
	public void J16_noPostmanInDistrictShowsDialogInsteadOfOrderPage() {
		// The second salesman's district 102 has no postman.
		signIn(SALESMAN2);
		Activity detail = open(TerminalDetailAty.class, terminal("102", "305"));
		click(detail, R.id.btn_comfirm_order);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("当前区域暂无邮差", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_uitl_title)).getText().toString());
		// The dialog takes the place of the order page, and no activity is started.
		assertNull(started(detail));
	}

	@Test
	public void J17_currentDistrictHeaderOpensDistrictDetailPage() throws Exception {
		Activity district = tap(home(SALESMAN, 0), R.id.first_page_manager_head_manage_district_manage, SalesDistrictManagementAty.class);
		// The click is repeated inside the wait until the header starts a screen, so a tap made
		// before the screen is ready is retried.
		waitFor(() -> {
			click(district, R.id.sales_district_management_current);
			return started(district) != null;
		});
		// The started intent is opened as the district detail page.
		Activity web = open(CommonalityWebAty.class, next(CommonalityWebAty.class));
		JSONObject payload = enter(web);
		assertEvent(payload, "APP_DISTRICT", "DISTRICT_DETAIL");
		assertEquals("101|APP_DISTRICT", data(payload, "district_id", "terminal_id"));
		assertEquals("片区详情", text(web, R.id.tv_action_bar_title_content));
	}

	@Test
	public void J18_visitStatisticsPageAsksForPeriodAndGetsTheChosenOne() throws Exception {
		Activity web = tap(home(MANAGER, 0), R.id.first_page_salesman_head_manage_statistics, DistrictStatisticsWebAty.class);
		assertEvent(enter(web), "APP_VISIT", "DISTRICT_STATISTICS");
		assertEquals("拜访统计", text(web, R.id.tv_action_bar_title_content));
		page(web, NOW);
		// Item 3 is 本周: now is a Wednesday 10:00, so the date is the Monday two days earlier at
		// the same time.
		assertEquals("本周|week|2016-10-10 10:00:00", choose(web, 3));
		// The chosen item is stored as its index plus one, so item 3 is kept as "4".
		assertEquals("4", PreferencesUtils.getString(web, "weed_id"));
		// an afternoon hour keeps its 24-hour form
		page(web, NOW.replace("10:00:00", "15:00:00"));
		assertEquals("周一|day|2016-10-10 15:00:00", choose(web, 0));
	}

	@Test
	public void J19_visitHistoryPageOfDistrictGetsChosenPeriod() throws Exception {
		// The salesman's statistics header opens the visit route screen, whose history link opens
		// the history page.
		Activity visit = tap(home(SALESMAN, 0), R.id.first_page_salesman_head_manage_statistics, CustomerVisitAty.class);
		Activity web = tap(visit, R.id.tv_invite_history, IviteHIstoryWebAty.class);
		JSONObject payload = enter(web);
		assertEvent(payload, "APP_VISIT", "DISTRICT_HISTORY");
		assertEquals("101|APP_VISIT", data(payload, "district_id", "terminal_id"));
		assertEquals("客户拜访", text(web, R.id.tv_action_bar_title_content));
		page(web, NOW);
		// Item 4 is 上周: the same weekday seven days back, at 00:00:00.
		assertEquals("上周|week|2016-10-05 00:00:00", choose(web, 4));
	}

	@Test
	public void J20_reportCellsOpenSalesAndPostmanReportPages() throws Exception {
		Activity main = home(SALESMAN, 1);
		// On the reports tab, grid cell 0 opens the sales report page and cell 1 the postman
		// report page on the same screen class.
		Activity web = tap(main, 0, ManuReportFormsWebAty.class);
		assertEvent(enter(web), "APP_REPORT_FORMS", "MANU_REPORT_FORMS");
		assertEquals("报表", text(web, R.id.tv_action_bar_title_content));
		assertEvent(enter(tap(main, 1, ManuReportFormsWebAty.class)), "APP_REPORT_FORMS", "MANU_POST_REPORT_FORMS");
	}

	@Test
	public void J21_salesTargetCellOpensTargetPageForManager() throws Exception {
		// Grid cell 2 on the manager's reports tab opens the target page.
		Activity web = tap(home(MANAGER, 1), 2, SetSalesTargetWebAty.class);
		assertEvent(enter(web), "APP_REPORT_FORMS", "GOODS_TARGET");
		assertEquals("片区目标设置", text(web, R.id.tv_action_bar_title_content));
	}

	@Test
	public void J22_policyEntryOpensGoodsPromotionPage() throws Exception {
		// The policy entry on the third tab opens the promotion page.
		Activity web = tap(home(SALESMAN, 2), R.id.more_policy_layout, CommercialActivitiesWebAty.class);
		assertEvent(enter(web), "APP_MANUFACTURER", "GOODS_PROMOTION");
		assertEquals("商品促销政策管理", text(web, R.id.tv_action_bar_title_content));
	}

	@Test
	public void J38_invitationAgreedOnPageSignsInAgainToMainAndMarksMessageHandled() throws Exception {
		// Signs in as the invited user.
		signIn("13800000005");
		// A template 1 invitation that is read but not yet valid, with its check id in extend.
		store("{notify_id:'7',template_id:'1',is_read:'1',is_valid:'0',expire_time:'2099-01-01 00:00:00',send_time:'2016-10-12 10:00:00',"
				+ "content:{manufacturer_name:'示例食品',area:'徐汇一区',inviter:'王经理',upper_district_name:'华东大区'},extend:{manufacturer_id:'10001',check_id:'9'}}");
		Activity web = message(0, ManuInviteManagerWebAty.class);
		JSONObject payload = enter(web);
		assertEvent(payload, "APP_MESSAGE", "MANU_INVITE_MANAGER");
		// The check id is passed to the page unchanged from the message's extend.
		assertEquals("9", payload.getJSONObject("data").getJSONObject("extend").getString("check_id"));
		// The token before the answer, kept to show that the app signs in again.
		String token = Account.getInstance().getToken();
		// The page reports the invitation agreed, which sends the app back to the main screen with
		// a new token.
		page(web, "{event:'web_switch_to_app',event_type:'MANU_INVITE_MANAGER',data:{action:'agree',result:'success'}}");
		waitFor(() -> started(web) != null);
		assertEquals(MainTabAty.class, started(web));
		assertFalse(token.equals(Account.getInstance().getToken()));
		MessageBeen stored = MessageDaoUtil.getAllMessage().get(0);
		// The stored message is then marked both read and valid.
		assertEquals(Arrays.asList("1", "1"), Arrays.asList(stored.getIs_read(), stored.getIs_valid()));
	}

	@Test
	public void J41_orderMessagesOpenOrderDetailAndHistoryPages() throws Exception {
		signIn(SALESMAN);
		// Template 16 carries the order in content, template 15 carries it in extend; both become
		// order_id and record_id in the payload.
		store("{notify_id:'7',template_id:'16',is_read:'1',send_time:'2016-10-12 10:00:00',content:{modify_user_name:'王经理',remark:'加两箱',order_id:'O1'},extend:{record_id:'R1'}}");
		store("{notify_id:'8',template_id:'15',is_read:'1',send_time:'2016-10-11 10:00:00',content:{check_result:'agree',check_user_name:'王经理'},extend:{order_id:'O1',record_id:'R2'}}");
		// Row 0 opens the template 16 message as an order detail, and row 1 the template 15
		// message as order history.
		Activity web = message(0, CommonalityWebAty.class);
		JSONObject payload = enter(web);
		assertEvent(payload, "APP_MESSAGE", "ORDER_DETAIL");
		assertEquals("O1|R1", data(payload, "order_id", "record_id"));
		assertEquals("下单", text(web, R.id.tv_action_bar_title_content));
		payload = enter(message(1, CommonalityWebAty.class));
		assertEvent(payload, "APP_MESSAGE", "ORDER_HISTORY");
		assertEquals("O1|R2", data(payload, "order_id", "record_id"));
	}

	@Test
	public void J43_statementScreenHandsReportRequestToPageAndKeepsOtherLinksOut() throws Exception {
		signIn(MANAGER);
		// The statement screen takes its report type from the event_type extra and uses its own
		// WebView id.
		Activity web = open(StatementAty.class, new Intent().putExtra("event_type", "MANU_REPORT_FORMS"));
		WebView view = web.findViewById(R.id.wb_statement);
		JSONObject payload = enter(web);
		// This screen's payload carries the token at the top level and the request under
		// request_data.
		assertEquals(Account.getInstance().getToken(), payload.getString("token"));
		JSONObject request = payload.getJSONObject("request_data");
		assertEquals(Arrays.asList("MANU_REPORT_FORMS", "MANU_REPORT_FORMS", "20001"),
				Arrays.asList(request.getString("event"), request.getString("event_type"), request.getString("uid")));
		// App-enter URLs, even with extra parameters, stay in the WebView (false); any other link
		// is taken over (true) and leaves as an ACTION_VIEW intent.
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, ApiHelper.URL_APP_ENTER + "&page=2"));
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.org/"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
	}

	@Test
	public void bridgeEventTypesOpenNativeScreens() {
		signIn(MANAGER);
		Activity web = open(CommonalityWebAty.class, new Intent().putExtra("event_type", "DISTRICT_LIST"));
		// Each bridge event type starts its native screen with the district id from data.
		page(web, "{event:'APP_DISTRICT',event_type:'ADD_TERMINAL',data:{district_id:'102'}}");
		assertEquals("102", next(AddTerminalAty.class).getStringExtra("district_id"));
		page(web, "{event:'APP_DISTRICT',event_type:'SALEMAN_ONE',data:{district_id:'103'}}");
		assertEquals("103", next(SalesDistrictManagementAty.class).getStringExtra("district_id"));
		// An empty manager_name arrives at the route screen as "暂无".
		page(web, "{event:'APP_DISTRICT',event_type:'DISTRICT_TERMINAL',data:{district_id:'103',district_name:'西湖片区',manager_name:''}}");
		Intent visit = next(CustomerVisitAty.class);
		assertEquals(Arrays.asList("103", "西湖片区", "暂无"), Arrays.asList(visit.getStringExtra("district_id"),
				visit.getStringExtra("district_name"), visit.getStringExtra("manager_name")));
		// The main screen's tab is moved to 2 first, so the system-update request can be shown to
		// reset it to 0.
		XPJActivityManager.getInstance().setCurrentTab(2);
		page(web, "{event:'web_switch_to_app',event_type:'SYSTEM_UPDATE'}");
		next(MainTabAty.class);
		assertEquals(0, XPJActivityManager.getInstance().getCurrentTab());
	}

	@Test
	public void bridgeActionsCloseLoadingAndLockBack() {
		signIn(MANAGER);
		Activity web = open(CommonalityWebAty.class, new Intent().putExtra("event_type", "ORDER_LIST"));
		// The screen shows a loading dialog when it opens, and ENTER_SUCCESS from the page hides
		// it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		page(web, "{event:'APP_ACTION',event_type:'ENTER_SUCCESS'}");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		page(web, "{event:'APP_ACTION',event_type:'DISABLE_BACK'}");
		// After DISABLE_BACK, the back key leaves the screen open; after ENABLE_BACK, it finishes
		// the screen.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(web.isFinishing());
		page(web, "{event:'APP_ACTION',event_type:'ENABLE_BACK'}");
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
	}

	@Test
	public void homePageRequestReturnsToMainFromMoreScreensOnly() {
		signIn(MANAGER);
		// The home page request is ignored on the district list screen opened from home.
		Activity fromHome = open(DistrictListWebAty.class, new Intent().putExtra("event_type", "DISTRICT_LIST"));
		page(fromHome, "{event:'web_switch_to_app',event_type:'HOME_PAGE'}");
		assertNull(started(fromHome));
		Activity fromMore = open(CommonalityWebAty.class, new Intent().putExtra("event_type", "DISTRICT_LIST"));
		page(fromMore, "{event:'web_switch_to_app',event_type:'HOME_PAGE'}");
		// From the shared web screen the request starts the main screen, and the earlier district
		// list screen is finishing as well.
		next(MainTabAty.class);
		assertTrue(fromHome.isFinishing());
	}

	@Test
	public void reloginAskedByPageShowsRevokedDialogThenMain() {
		signIn(MANAGER);
		Activity web = open(CommonalityWebAty.class, new Intent().putExtra("event_type", "POSTMAN_LIST"));
		page(web, "{event:'web_switch_to_app',event_type:'MANAGER_GIVE_UP'}");
		// The waiting ends once a dialog with the title view exists.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_uitl_title) != null);
		assertEquals("您的岗位权限已被撤销", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_uitl_title)).getText().toString());
		// Nothing starts until the dialog is confirmed, after which the main screen starts.
		assertNull(started(web));
		answerDialog(true);
		next(MainTabAty.class);
	}

	@Test
	public void periodPickerLabelsAndDatesFollowNow() {
		signIn(MANAGER);
		Activity web = open(DistrictStatisticsWebAty.class, new Intent().putExtra("event_type", "DISTRICT_STATISTICS"));
		// With now on a Wednesday: three single days, 本周, 上周, 本月, 上月, then five older months,
		// twelve entries in all.
		String[] expected = { "周一|day|2016-10-10 10:00:00", "周二|day|2016-10-11 10:00:00", "周三|day|2016-10-12 10:00:00",
				"本周|week|2016-10-10 10:00:00", "上周|week|2016-10-05 00:00:00", "本月|month|2016-10-01 00:00:00",
				"上月|month|2016-9-01 00:00:00", "2016年08月|month|2016-08-1 00:00:00", "2016年07月|month|2016-07-1 00:00:00",
				"2016年06月|month|2016-06-1 00:00:00", "2016年05月|month|2016-05-1 00:00:00", "2016年04月|month|2016-04-1 00:00:00" };
		for (int i = 0; i < expected.length; i++) {
			// choose closes the popup, so the page event is sent again before each pick to open it
			// anew.
			page(web, NOW);
			assertEquals(expected[i], choose(web, i));
		}
		page(web, NOW);
		WheelView wheel = picker().getContentView().findViewById(R.id.id_province);
		// Setting an item past the end clamps the wheel to the last index, 11.
		wheel.setCurrentItem(expected.length);
		assertEquals(expected.length - 1, wheel.getCurrentItem());
		// in December the older months start with October
		page(web, NOW.replace("2016-10-12", "2016-12-14"));
		assertEquals("2016年10月|month|2016-10-1 00:00:00", choose(web, 7));
	}

	@Test
	public void periodPickerHoldsOnlyRealEntriesInJanuaryAndJune() {
		signIn(MANAGER);
		Activity web = open(DistrictStatisticsWebAty.class, new Intent().putExtra("event_type", "DISTRICT_STATISTICS"));
		// a January Wednesday: three days, 本周, 上周 and 本月, nothing after it
		String january = NOW.replace("2016-10-12", "2027-01-06");
		page(web, january);
		// Item 3 is 本周, from that week's Monday at the time of now.
		assertEquals("本周|week|2027-01-04 10:00:00", choose(web, 3));
		page(web, january);
		assertEquals("本月|month|2027-1-01 00:00:00", choose(web, 5));
		page(web, january);
		WheelView wheel = picker().getContentView().findViewById(R.id.id_province);
		// Six entries, so item 6 clamps to 5.
		wheel.setCurrentItem(6);
		assertEquals(5, wheel.getCurrentItem());
		// a June Sunday: 本周 is the week that Sunday ends, 上月 is May, then April down to January
		String june = NOW.replace("2016-10-12", "2027-06-06");
		page(web, june);
		// On a Sunday, 本周 is item 0, so no single days come before it.
		assertEquals("本周|week|2027-05-31 10:00:00", choose(web, 0));
		page(web, june);
		// Item 3 is 上月, after 本周, 上周 and 本月.
		assertEquals("上月|month|2027-5-01 00:00:00", choose(web, 3));
		page(web, june);
		// Items 4 to 7 are April down to January, the months left in the same year.
		assertEquals("2027年04月|month|2027-04-1 00:00:00", choose(web, 4));
		page(web, june);
		assertEquals("2027年01月|month|2027-01-1 00:00:00", choose(web, 7));
		page(web, june);
		wheel = picker().getContentView().findViewById(R.id.id_province);
		wheel.setCurrentItem(8);
		// Eight entries, so item 8 clamps to 7.
		assertEquals(7, wheel.getCurrentItem());
	}

	@Test
	public void orderListHandsPayloadOnlyToAppPageAndOpensOtherLinksInBrowser() throws Exception {
		signIn(SALESMAN);
		Activity web = open(OrderListWebAty.class, new Intent().putExtra("event_type", "ORDER_LIST"));
		WebView view = web.findViewById(R.id.wv_statement_web);
		// A foreign page reaching 100 % gets no app_enter call; the last URL stays the page
		// itself.
		view.loadUrl("https://www.example.org/");
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertEquals("https://www.example.org/", shadowOf(view).getLastLoadedUrl());
		// Other links go to a browser through ACTION_VIEW, and the app-enter URL stays in the
		// WebView.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.org/a"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, ApiHelper.URL_APP_ENTER));
		// Once the app page is loaded, enter reads the order list payload as usual.
		view.loadUrl(ApiHelper.URL_APP_ENTER);
		assertEvent(enter(web), "APP_ORDER", "ORDER_LIST");
	}

	@Test
	public void webScreensKeepAppPagesAndOpenOtherLinksInBrowser() {
		signIn(MANAGER);
		for (Class<? extends Activity> screen : Arrays.asList(CommercialActivitiesWebAty.class, CommonalityWebAty.class,
				SetSalesTargetWebAty.class, ManuReportFormsWebAty.class, DistrictStatisticsWebAty.class, IviteHIstoryWebAty.class)) {
			// Every screen gets the same extras, whether it reads them or not.
			Activity web = open(screen, new Intent().putExtra("event_type", "ORDER_LIST").putExtra("district_id", "101"));
			WebView view = web.findViewById(R.id.wv_statement_web);
			// The screen's name in the assertion message shows which screen broke the rule.
			assertFalse(screen.getSimpleName(), shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, ApiHelper.URL_APP_ENTER + "&page=2"));
			assertTrue(screen.getSimpleName(), shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.org/"));
			assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
		}
	}

	@Test
	public void closingAnEarlierWebScreenKeepsTheNewerOnesPage() {
		signIn(MANAGER);
		for (Class<? extends Activity> screen : Arrays.asList(CommercialActivitiesWebAty.class, SetSalesTargetWebAty.class,
				ManuInviteManagerWebAty.class, DistrictStatisticsWebAty.class, IviteHIstoryWebAty.class)) {
			// Two instances of the same screen: the older one is set up first, then the newer one
			// is opened.
			ActivityController<? extends Activity> older = Robolectric.buildActivity(screen, new Intent().putExtra("event_type", "DISTRICT_STATISTICS")).setup();
			Activity newer = open(screen, new Intent().putExtra("event_type", "DISTRICT_STATISTICS"));
			// Destroying the older screen must leave the newer screen's WebView undestroyed.
			older.destroy();
			idle(10);
			assertFalse(screen.getSimpleName(), shadowOf((WebView) newer.findViewById(R.id.wv_statement_web)).wasDestroyCalled());
		}
	}

	@Test
	public void invitationAnsweredOnScreenOpenedWithoutMessageCloses() {
		signIn(MANAGER);
		// Opened with no message extras.
		Activity web = open(ManuInviteManagerWebAty.class, new Intent());
		// Any answer from the page then just finishes the screen.
		page(web, "{event:'web_switch_to_app',event_type:'MANU_INVITE_MANAGER',data:{action:'refuse'}}");
		assertTrue(web.isFinishing());
	}

	/** Signs in, opens the main screen on the given tab. */
	private static Activity home(String mobile, int tab) {
		// Signs in, then opens the main screen.
		signIn(mobile);
		Activity main = open(MainTabAty.class);
		// what a tap on the tab does (the host's tab shadow keeps the indicators out of the TabWidget)
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		// Lets the chosen tab's fragment lay out before a test taps it.
		idle(100);
		return main;
	}

	/** Taps a view (or, for a small number, the report grid's cell) and opens the screen it starts. */
	private static Activity tap(Activity activity, int idOrCell, Class<? extends Activity> screen) {
		// Values above 10 are treated as view ids and anything else as a grid position; for
		// example, tap(main, 2, ...) clicks cell 2 of gv_list.
		if (idOrCell > 10) {
			click(activity, idOrCell);
		} else {
			((AdapterView<?>) activity.findViewById(R.id.gv_list)).performItemClick(null, idOrCell, idOrCell);
		}
		// The started intent must name the expected screen, which is then opened from it.
		return open(screen, next(screen));
	}

	private static Intent next(Class<?> screen) {
		// Takes the application's next started intent, so each call uses up one start.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen, className(intent));
		return intent;
	}

	private static Intent terminal(String district, String terminal) {
		// The extras a terminal row gives the detail screen.
		return new Intent().putExtra("district_id", district).putExtra("terminal_id", terminal);
	}

	/** Stores a message the server sent, as the message sync does. */
	private static void store(String json) throws Exception {
		MessageDaoUtil.getInstance();
		// Quotes are swapped for the parser, so test JSON cannot contain a single quote inside a
		// value.
		MessageDaoUtil.insertOnRecord(MessageBeen.parseToMessageBeen(new JSONObject(json.replace('\'', '"'))));
	}

	/** Taps a row of the message center and opens the screen it starts. */
	private static Activity message(int row, Class<? extends Activity> screen) {
		// Opens the message center and taps the given row.
		Activity center = open(MessageCenterAty.class);
		((AdapterView<?>) center.findViewById(R.id.list)).performItemClick(null, row, row);
		// Lets the tap's work finish before the started intent is read.
		idle(500);
		return open(screen, next(screen));
	}

	/** Checks the page's URL, lets it finish loading and returns what the app gave app_enter. */
	private static JSONObject enter(Activity web) throws Exception {
		// StatementAty keeps its WebView under a different id from the other web screens.
		WebView view = web.findViewById(web instanceof StatementAty ? R.id.wb_statement : R.id.wv_statement_web);
		// Before any progress, the last loaded URL must be the app-enter page.
		assertEquals(ApiHelper.URL_APP_ENTER, shadowOf(view).getLastLoadedUrl());
		// Reporting 100 % makes the app load the app_enter call.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		String js = shadowOf(view).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:app_enter(") && js.endsWith(")"));
		// Cuts the "javascript:app_enter(" prefix and the closing parenthesis, then parses the
		// argument.
		return new JSONObject(js.substring("javascript:app_enter(".length(), js.length() - 1));
	}

	/** The values under the payload's data, joined by "|". */
	private static String data(JSONObject payload, String... keys) throws Exception {
		// Reads each key from data and joins the values with "|", with no separator before the
		// first.
		StringBuilder values = new StringBuilder();
		for (String key : keys) {
			values.append(values.length() > 0 ? "|" : "").append(payload.getJSONObject("data").getString(key));
		}
		return values.toString();
	}

	private static void assertEvent(JSONObject payload, String event, String type) throws Exception {
		// Event, type, uid and token are compared as one list, so a failure shows all four.
		JSONObject login = payload.getJSONObject("login_data");
		assertEquals(Arrays.asList(event, type, Account.getInstance().getUID(), Account.getInstance().getToken()),
				Arrays.asList(payload.getString("event"), payload.getString("event_type"), login.getString("uid"), login.getString("token")));
	}

	/** What the page does: androidObj.invokeAppMethod(json). */
	private static void page(Activity web, String json) {
		// Does what the page does; after the quote swap, invokeAppMethod is called directly, then
		// 10 ms of idle time lets the app act on it.
		WebView view = web.findViewById(R.id.wv_statement_web);
		((AreaManageJs) shadowOf(view).getJavascriptInterface("androidObj")).invokeAppMethod(json.replace('\'', '"'));
		idle(10);
	}

	private static PopupWindow picker() {
		// The popup must already be open; a page event with the date opens it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Picks the period at index and confirms; returns "label|type|date" the app gave the page. */
	private static String choose(Activity web, int index) {
		// Sets the wheel to the index and confirms.
		PopupWindow popup = picker();
		((WheelView) popup.getContentView().findViewById(R.id.id_province)).setCurrentItem(index);
		popup.getContentView().findViewById(R.id.btn_confirm).performClick();
		// Confirming closes the popup and loads an app_enter call describing the period.
		assertFalse(popup.isShowing());
		String js = shadowOf((WebView) web.findViewById(R.id.wv_statement_web)).getLastLoadedUrl();
		try {
			JSONObject payload = new JSONObject(js.substring("javascript:app_enter(".length(), js.length() - 1));
			// The answer must be a statistics-date widget event.
			assertEquals("APP_WIDGET|STATISTICS_DATE", payload.getString("event") + "|" + payload.getString("event_type"));
			JSONObject data = payload.getJSONObject("data");
			// Name, statistics_type and date joined by "|", in the form the tests compare against.
			return data.getString("name") + "|" + data.getString("statistics_type") + "|" + data.getString("date");
		} catch (org.json.JSONException e) {
			throw new AssertionError(js, e);
		}
	}
}
