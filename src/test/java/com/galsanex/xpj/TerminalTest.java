/*
 * Robolectric tests of the terminal screens. They cover the district list with its letter headers
 * and group buttons, search, detail, adding, taking over, editing, deleting and SMS verification
 * of a terminal. They also cover the add form's input checks, the letter filter, the region
 * picker's linked wheels and the server refusals these screens branch on. Screens are driven
 * through the AppTest helpers (open, type, click, follow, waitFor, toast). Results are read both
 * from the views and, through api and detail, straight from the server's current JSON using the
 * signed-in user's token and client id. Signing in as MANAGER instead of SALESMAN changes which
 * districts' terminals the calls may reach.
 */
package com.galsanex.xpj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsanex.xpj.activities.AddTerminalAty;
import com.galsanex.xpj.activities.AddTerminalInfoAty;
import com.galsanex.xpj.activities.DeleteTerminalAty;
import com.galsanex.xpj.activities.EditingTerminalInformationAty;
import com.galsanex.xpj.activities.SalesDistrictManagementAty;
import com.galsanex.xpj.activities.TerminalDetailAty;
import com.galsanex.xpj.activities.TerminalSearchAty;
import com.galsanex.xpj.activities.VisitListSelectorAty;
import com.galsanex.xpj.adapter.TerminalVerifiedSearchAdapter;
import com.galsanex.xpj.bean.TerminalDetails;
import com.galsanex.xpj.bean.TerminalOld;
import com.galsanex.xpj.bean.TerminalSearchByMobileResponse;
import com.galsanex.xpj.service.Account;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * J23–J31 and J45: the terminal screens; then the add-terminal input checks, the letter filter,
 * the region picker's linked wheels and the server answers the terminal screens branch on.
 */
public class TerminalTest extends AppTest {

	/**
	 * The six letter-group buttons in alphabetical order. The boolean arrays from groupsEnabled
	 * follow this order, and index 3 is the PQRS button.
	 */
	private static final int[] GROUPS = { R.id.sales_district_management_search_button_abcde,
			R.id.sales_district_management_search_button_fghij, R.id.sales_district_management_search_button_klmno,
			R.id.sales_district_management_search_button_pqrs, R.id.sales_district_management_search_button_tuvw,
			R.id.sales_district_management_search_button_xyz_sharp };

	@Test
	public void J23_districtListShowsHeadersSortedTerminalsWithLettersAndGroupButtons() {
		signIn(SALESMAN);
		Activity list = open(SalesDistrictManagementAty.class);
		ListView rows = loaded(list);
		assertEquals("所属片区：华东大区", text(list, R.id.sales_district_management_district_in_the_label));
		assertEquals("王经理", text(list, R.id.sales_district_management_district_in_the_manager));
		assertEquals("徐汇一区", text(list, R.id.sales_district_management_current_position_label));
		assertEquals("李业务", text(list, R.id.sales_district_management_current_manager_label));
		List<String> shown = new ArrayList<>();
		// Position 0 is the list header, so terminals start at position 1.
		for (int i = 1; i < rows.getCount(); i++) {
			// Asking the adapter with a null convert view builds every row, including those not
			// laid out on screen.
			View row = rows.getAdapter().getView(i, null, rows);
			boolean letter = row.findViewById(R.id.sales_district_management_list_item_first_letter_group).getVisibility() == View.VISIBLE;
			// A "-" would mark a row without a letter header. The expected list has a letter on
			// every row, so here each terminal opens its own group.
			shown.add((letter ? text(row, R.id.sales_district_management_list_item_first_letter) : "-") + " "
					+ text(row, R.id.sales_district_management_list_item_store_title));
		}
		// A name starting with a digit sorts after the letters under "#".
		assertEquals(Arrays.asList("A 安心便利店", "B 百佳超市", "C 城市好邻居", "# 7天便利"), shown);
		// Only ABCDE (A, B and C names) and XYZ# (the digit name) have terminals, so only those
		// two groups are enabled.
		assertArrayEquals(new boolean[] { true, false, false, false, false, true }, groupsEnabled(list));
		// The first group starts out activated.
		assertTrue(list.findViewById(GROUPS[0]).isActivated());
	}

	@Test
	public void J24_searchBarFindsTerminalsAndRefusesEmptyCondition() {
		signIn(SALESMAN);
		Activity list = open(SalesDistrictManagementAty.class);
		loaded(list);
		click(list, R.id.sales_district_management_search);
		Activity search = follow(list);
		assertTrue(search instanceof TerminalSearchAty);
		// Searching with an empty condition is refused with a toast and sends nothing.
		click(search, R.id.terminal_search_tv_search);
		assertEquals("搜索条件不能为空。", toast());
		type(search, R.id.terminal_search_et_condition, "超市");
		click(search, R.id.terminal_search_tv_search);
		ListView found = search.findViewById(R.id.terminal_search_result_list);
		waitFor(() -> found.getCount() > 0);
		assertEquals(View.VISIBLE, search.findViewById(R.id.terminal_search_result).getVisibility());
		// Of the district's terminals only 百佳超市 contains 超市.
		assertEquals(1, found.getCount());
		assertEquals("百佳超市", ((TerminalOld) found.getItemAtPosition(0)).terminal_name);
	}

	@Test
	public void J25_rowTapShowsTheTerminalsDetails() {
		signIn(SALESMAN);
		Activity list = open(SalesDistrictManagementAty.class);
		ListView rows = loaded(list);
		// Child 1 is the first terminal row after the header, 安心便利店 as listed in J23.
		rows.getChildAt(1).performClick();
		Activity detail = shown(follow(list));
		assertEquals("安心便利店", text(detail, R.id.tv_dele_address_info));
		assertEquals("13900000001", text(detail, R.id.tv_dele_phone));
		assertEquals("021-64000001", text(detail, R.id.tv_dele_tel_phone));
		assertEquals("张安心", text(detail, R.id.tv_dele_boss_name));
		assertEquals("上海市上海市徐汇区漕溪北路100号", text(detail, R.id.tv_terminal_address));
		assertEquals("便利店-24小时便利店", text(detail, R.id.tv_terminal_type));
		assertEquals("上海市徐汇区漕溪北路100号", text(detail, R.id.tv_terminal_map));
		assertEquals("徐汇一区", text(detail, R.id.tv_terminal_area));
		assertEquals("周一线路", text(detail, R.id.tv_terminal_set_line));
		// verified: no mobile verification offered
		assertEquals(View.GONE, detail.findViewById(R.id.linlay_contain).getVisibility());
	}

	@Test
	public void J26_addTerminalWithPickedRegionAndWeekdayAppearsInDistrictList() {
		signIn(SALESMAN);
		Activity list = open(SalesDistrictManagementAty.class);
		loaded(list);
		click(list, R.id.sales_district_management_add_terminal);
		Activity add = follow(list);
		assertTrue(add instanceof AddTerminalAty);
		formLoaded(add);
		// a number already in use shows its terminal as a card; "cancel" clears the number
		type(add, R.id.terminal_phone_et, "13900000001");
		type(add, R.id.ternimal_boss_name_et, "张三丰");
		// The number lookup answers asynchronously, so the test waits for the card showing the
		// existing terminal's owner district.
		waitFor(() -> add.findViewById(R.id.terminal_search_layout).isShown());
		assertEquals("该终端已被【徐汇一区】添加", text(add.findViewById(R.id.terminal_search_contain), R.id.shop_add));
		click(add, R.id.btn_cancle);
		assertEquals("", text(add, R.id.terminal_phone_et));

		type(add, R.id.terminal_phone_et, "13912345678");
		type(add, R.id.terminal_fix_phone_et, "021-64001234");
		type(add, R.id.terminal_shop_name_et, "新开便利店");
		type(add, R.id.terminal_shop_address, "龙华路8号");
		click(add, R.id.terminal_address_select);
		// The form starts on the district's default region; one step on the district wheel gives
		// 浦东新区.
		spinAndConfirm(R.id.id_district, 1);
		assertEquals("上海市上海市浦东新区", text(add, R.id.terminal_select_address_tv));
		click(add, R.id.termial_inviter_line_tv);
		// The weekday picker uses the id_province wheel; two steps give 周三线路.
		spinAndConfirm(R.id.id_province, 2);
		assertEquals("周三线路", text(add, R.id.termial_inviter_line_tv));
		click(add, R.id.terminal_confirm);
		// A successful save starts the new terminal's detail screen, which follow then returns.
		waitFor(() -> started(add) != null);
		assertEquals("添加成功", toast());
		Activity detail = shown(follow(add));
		assertEquals("上海市上海市浦东新区龙华路8号", text(detail, R.id.tv_terminal_address));
		assertEquals("周三线路", text(detail, R.id.tv_terminal_set_line));
		// No type was picked, so the preselected type pair is the one saved.
		assertEquals("便利店-24小时便利店", text(detail, R.id.tv_terminal_type));

		// A freshly opened list reloads from the server, so the new name shows that the add
		// reached it.
		ListView rows = loaded(open(SalesDistrictManagementAty.class));
		List<String> names = new ArrayList<>();
		for (int i = 1; i < rows.getCount(); i++) {
			names.add(((TerminalOld) rows.getItemAtPosition(i)).terminal_name);
		}
		// On failure the message lists the names that were found.
		assertTrue(names.toString(), names.contains("新开便利店"));
	}

	@Test
	public void J27_unaddedTerminalFoundByMobileIsTakenOver() throws Exception {
		signIn(SALESMAN);
		// The district extras put the taken-over terminal into district 101 under 徐汇一区.
		Activity add = open(AddTerminalAty.class, new Intent(RuntimeEnvironment.getApplication(), AddTerminalAty.class)
				.putExtra("district_id", "101").putExtra("district_name", "徐汇一区"));
		formLoaded(add);
		// One step on the type wheel gives 超市, and the subtype then fills in as 大型超市, which the
		// next line waits for.
		click(add, R.id.terminal_type_0);
		spinAndConfirm(R.id.id_province, 1);
		waitFor(() -> "大型超市".equals(text(add, R.id.terminal_type_1_tv)));
		type(add, R.id.terminal_phone_et, "13900000008");
		type(add, R.id.ternimal_boss_name_et, "");
		waitFor(() -> add.findViewById(R.id.terminal_search_layout).isShown());
		// The card's unadd action closes the add form and opens the take-over screen.
		add.findViewById(R.id.terminal_search_contain).findViewById(R.id.shop_unadd).performClick();
		assertTrue(add.isFinishing());
		Activity takeOver = follow(add);
		assertTrue(takeOver instanceof AddTerminalInfoAty);
		settle();
		assertEquals("悦来商店", text(takeOver, R.id.tv_new_termian_name));
		assertEquals("徐汇一区", text(takeOver, R.id.tv_new_terminal_subordinate_area));
		// the type pair picked on the add form is kept (issue 15)
		assertEquals("超市", text(takeOver, R.id.tv_new_termian_jia));
		click(takeOver, R.id.btn_new_termianl_submit);
		waitFor(takeOver::isFinishing);
		assertEquals("添加成功", toast());
		// Read back from the server: terminal 308 now belongs to district 101.
		JSONObject t = detail("308");
		assertEquals("101", t.getString("district_id"));
		t = t.getJSONObject("terminal");
		// The pair 2/21 is the ids of the 超市/大型超市 choice made on the add form.
		assertEquals("2/21", t.getString("terminal_type_id") + "/" + t.getString("terminal_subtype_id"));
	}

	@Test
	public void J28_editUnverifiedTerminalSavesNewName() throws Exception {
		signIn(SALESMAN);
		Activity edit = editOf("101", "302");
		// An unverified terminal opens the general add form in edit mode; a verified one (J29)
		// opens EditingTerminalInformationAty.
		assertTrue(edit instanceof AddTerminalAty);
		assertEquals("百佳超市", text(edit, R.id.terminal_shop_name_et));
		type(edit, R.id.terminal_shop_name_et, "百佳超市二店");
		settle(); // the type lists arrive and leave its own 超市-小型超市
		click(edit, R.id.terminal_confirm);
		waitFor(edit::isFinishing);
		assertEquals("修改成功", toast());
		JSONObject t = detail("302").getJSONObject("terminal");
		assertEquals("百佳超市二店", t.getString("terminal_name"));
		// Only the name was changed, so the weekday and type pair on the server must stay as they
		// were.
		assertEquals("1", t.getString("week"));
		assertEquals("2/22", t.getString("terminal_type_id") + "/" + t.getString("terminal_subtype_id"));
	}

	@Test
	public void J29_editVerifiedTerminalSavesNewWeekday() throws Exception {
		signIn(SALESMAN);
		Activity edit = editOf("101", "301");
		assertTrue(edit instanceof EditingTerminalInformationAty);
		click(edit, R.id.ral_set_line);
		// Four steps on the weekday wheel give 周五线路, stored on the server as week "5".
		spinAndConfirm(R.id.id_province, 4);
		assertEquals("周五线路", text(edit, R.id.tv_new_terminal_set_line));
		click(edit, R.id.btn_new_termianl_submit);
		waitFor(edit::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("5", detail("301").getJSONObject("terminal").getString("week"));
	}

	@Test
	public void J30_deleteWaitsForReviewForSalesmanAndIsAppliedForManager() {
		signIn(SALESMAN);
		Activity edit = editOf("101", "302");
		click(edit, R.id.terminal_delete_tv);
		// Confirms the delete dialog.
		answerDialog(true);
		waitFor(edit::isFinishing);
		assertEquals("终端删除提交成功！", toast());
		// For a salesman the delete only files a request, and the reopened detail screen shows it
		// as under review in its edit button.
		assertEquals("删除申请审核中...", text(shown(detailOf("101", "302")), R.id.tv_right_edit));

		signIn(MANAGER);
		// Terminal 305 lies in district 102, which the manager can reach.
		Activity detail = shown(detailOf("102", "305"));
		click(detail, R.id.tv_right_edit);
		Activity verified = follow(detail);
		click(verified, R.id.tv_ed_dele_should_terminal);
		answerDialog(true);
		waitFor(verified::isFinishing);
		assertEquals("终端删除提交成功！", toast());
		// For a manager the delete is applied at once: the detail screen behind the edit screen
		// finishes too, and a reopened one reports the terminal as deleted.
		assertTrue(detail.isFinishing());
		assertEquals("该终端已删除。", text(shown(detailOf("102", "305")), R.id.tv_right_edit));
	}

	@Test
	public void J31_smsCodeVerifiesShopkeeperMobile() throws Exception {
		signIn(SALESMAN);
		Activity detail = shown(detailOf("101", "302"));
		requestCode(detail, "13911112222");
		// The code the server sent for this number, read back through lastCode, so no SMS is
		// needed.
		type(detail, R.id.et_vrify_code, server.lastCode("13911112222"));
		click(detail, R.id.tv_action_terminal_share_verify_ok);
		waitFor(() -> "认证成功".equals(toast()));
		assertEquals("13911112222", text(detail, R.id.tv_dele_phone));
		// After success the detail shows the new mobile and the verification box is hidden again.
		assertEquals(View.GONE, detail.findViewById(R.id.linlay_contain).getVisibility());
		JSONObject t = detail("302").getJSONObject("terminal");
		assertEquals("yes", t.getString("terminal_is_verified"));
		assertEquals("13911112222", t.getString("shopkeeper_mobile"));
	}

	@Test
	public void J31_numberOfUnaddedTerminalOffersReplacingWithIt() throws Exception {
		signIn(SALESMAN);
		Activity detail = shown(detailOf("101", "302"));
		type(detail, R.id.et_action_terminal_share_phone, "13900000008");
		click(detail, R.id.tv_action_terminal_share_verify);
		ListView found = detail.findViewById(R.id.lv_terminal_search_contain);
		// More than one child means the found rows are laid out; row 0 carries the unadded
		// terminal's replace action.
		waitFor(() -> found.getChildCount() > 1);
		TextView replace = found.getChildAt(0).findViewById(R.id.shop_unadd);
		assertEquals("替换为该终端", replace.getText().toString());
		replace.performClick();
		waitFor(() -> "悦来商店".equals(text(detail, R.id.tv_dele_address_info)));
		// Replacing moves terminal 308 into district 101 and marks the old terminal 302 as
		// removed.
		assertEquals("101", detail("308").getString("district_id"));
		assertEquals("removed", detail("302").getJSONObject("terminal").getString("terminal_remove_status"));
	}

	/** A refused search or code request ends verify mode: the number can be changed and details reload again. */
	@Test
	public void J31_refusedSearchOrCodeRequestLeavesVerifyMode() {
		signIn(SALESMAN);
		Activity detail = shown(detailOf("101", "302"));
		server.setSystemState(1); // the server refuses every request
		type(detail, R.id.et_action_terminal_share_phone, "13911112222");
		click(detail, R.id.tv_action_terminal_share_verify);
		waitFor(() -> "终端列表查询发生错误！！".equals(toast()));
		// After the refused search the number field and the edit button are enabled again.
		assertTrue(detail.findViewById(R.id.et_action_terminal_share_phone).isEnabled());
		assertTrue(detail.findViewById(R.id.tv_right_edit).isEnabled());

		server.setSystemState(0);
		type(detail, R.id.et_action_terminal_share_phone, "13900000008");
		click(detail, R.id.tv_action_terminal_share_verify);
		ListView found = detail.findViewById(R.id.lv_terminal_search_contain);
		waitFor(() -> found.getChildCount() > 1);
		server.setSystemState(1);
		// The continue button asks for a code, which the refusing server answers with an error.
		click(detail, R.id.btn_continue);
		waitFor(() -> "终端验证请求发生错误！！".equals(toast()));
		assertTrue(detail.findViewById(R.id.et_action_terminal_share_phone).isEnabled());
		assertTrue(detail.findViewById(R.id.tv_action_terminal_share_verify).isEnabled());
	}

	/** A found row without terminal info shows no other row's texts, and its replace action does not crash. */
	@Test
	public void J31_foundRowWithoutTerminalInfoShowsNothingStale() {
		signIn(SALESMAN);
		Activity detail = shown(detailOf("101", "302"));
		ListView list = detail.findViewById(R.id.lv_terminal_search_contain);
		// Two found items: the first has terminal info, the second has none.
		TerminalSearchByMobileResponse.ResultItem[] items = new Gson().fromJson("{\"response_data\":{\"list\":["
				+ "{\"is_added\":\"no\",\"terminal_info\":{\"terminal_id\":\"308\",\"terminal_name\":\"悦来商店\"}},{\"is_added\":\"no\"}]}}",
				TerminalSearchByMobileResponse.class).response_data.list;
		TerminalVerifiedSearchAdapter adapter = new TerminalVerifiedSearchAdapter(detail, new ArrayList<>(Arrays.asList(items)));
		// Row 0's view is passed as the convert view for row 1. Any text row 1 does not overwrite
		// would therefore still show 悦来商店.
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		assertEquals("", ((TextView) row.findViewById(R.id.shop_name)).getText().toString());
		// The click must not throw for an item without terminal info.
		row.findViewById(R.id.shop_unadd).performClick();
	}

	@Test
	public void J45_deleteScreenAsksForRemovalOfGivenTerminal() {
		signIn(SALESMAN);
		TerminalDetails given = new TerminalDetails();
		given.district_id = "101";
		given.terminal_id = "303";
		given.terminal_name = "城市好邻居";
		given.week = "3";
		Activity screen = open(DeleteTerminalAty.class,
				new Intent(RuntimeEnvironment.getApplication(), DeleteTerminalAty.class).putExtra("terminla_details", given));
		// Week "3" from the given details is shown as 周三线路.
		assertEquals("周三线路", text(screen, R.id.tv_terminal_set_line));
		// No button is pressed: opening the screen with the given terminal is what sends the
		// removal request, and the test polls the server until 303 is marked removing.
		waitFor(() -> "removing".equals(detail("303").optJSONObject("terminal").optString("terminal_remove_status")));
	}

	// ---- the rules the jobs rest on ----

	/** AddTerminalAty.checkInfo: every tip at once; lengths count a CJK character as 2. */
	@Test
	public void addTerminalInputChecks() {
		signIn(SALESMAN);
		Activity add;
		// While the server's lock is held no answer arrives: no region, weekday or type is chosen.
		synchronized (server) {
			add = open(AddTerminalAty.class, new Intent(RuntimeEnvironment.getApplication(), AddTerminalAty.class)
					.putExtra("district_id", ""));
			click(add, R.id.terminal_confirm);
			// On an empty form the owner and shop name tips ask for input. The address tip shows
			// the length rule, and the region, weekday and type tips show. The empty mobile and
			// fixed numbers raise no tip.
			assertTips(add, "请输入老板姓名", "请输入店铺名称", "长度为4-50个字符（一个汉字算两个字符）", true, true, true, false, false);

			type(add, R.id.ternimal_boss_name_et, "张"); // 2 units
			type(add, R.id.terminal_shop_name_et, "一二三四五六七八九十一二三四五六七八九十一二三四五六"); // 52 units
			type(add, R.id.terminal_shop_address, "路1"); // 3 units
			// This mobile and this fixed number are both rejected, as the last two flags of the
			// next check show.
			type(add, R.id.terminal_phone_et, "12900000000");
			type(add, R.id.terminal_fix_phone_et, "021-0123456");
			click(add, R.id.terminal_confirm);
			assertTips(add, "姓名长度为4-20个字符（一个汉字算两个字符）", "长度为4-50个字符（一个汉字算两个字符）",
					"长度为4-50个字符（一个汉字算两个字符）", true, true, true, true, true);

			type(add, R.id.ternimal_boss_name_et, "一二三四五六七八九十一"); // 22 units
			type(add, R.id.terminal_shop_name_et, "便利"); // 4 units
			type(add, R.id.terminal_shop_address, "漕溪路"); // 6 units, but no region picked
			// Ten digits for the mobile and 12345 for the fixed number are both still rejected.
			type(add, R.id.terminal_phone_et, "1390000000");
			type(add, R.id.terminal_fix_phone_et, "12345");
			click(add, R.id.terminal_confirm);
			// 便利 at 4 units passes the shop check. The 6-unit address passes its length, so its
			// tip switches to the missing region.
			assertTips(add, "姓名长度为4-20个字符（一个汉字算两个字符）", null, "请选择所在地区", true, true, true, true, true);

			// A 4-unit owner name passes, and 13900000000 and 64001234 are accepted, leaving only
			// the unmet region, weekday and type tips.
			type(add, R.id.ternimal_boss_name_et, "张三"); // 4 units
			type(add, R.id.terminal_phone_et, "13900000000");
			type(add, R.id.terminal_fix_phone_et, "64001234");
			click(add, R.id.terminal_confirm);
			assertTips(add, null, null, "请选择所在地区", true, true, true, false, false);
		}
		// once answered, the first type and subtype are preselected
		waitFor(() -> text(add, R.id.terminal_type_1_tv).length() > 0);
		click(add, R.id.terminal_confirm);
		assertFalse(add.findViewById(R.id.terminal_type_tip_tv).isShown());
	}

	/** Issue 15: a verified 超市 terminal's subtype picker offers 超市's subtypes. */
	@Test
	public void verifiedEditOffersTheSubtypesOfItsOwnType() throws Exception {
		signIn(SALESMAN);
		// First sets terminal 301 on the server to type 2/21 so that the edit screen opens on
		// 超市/大型超市.
		api("manufacturer/app_update_verified_terminal", "terminal_id", "301", "district_id", "101", "terminal_type_id", "2",
				"terminal_subtype_id", "21");
		Activity edit = editOf("101", "301");
		settle();
		click(edit, R.id.tv_new_termian_yi);
		// One step on the subtype wheel moves from 大型超市 to 小型超市, saved as subtype 22.
		spinAndConfirm(R.id.id_province, 1);
		assertEquals("小型超市", text(edit, R.id.tv_new_termian_yi));
		click(edit, R.id.btn_new_termianl_submit);
		waitFor(edit::isFinishing);
		JSONObject t = detail("301").getJSONObject("terminal");
		assertEquals("2/22", t.getString("terminal_type_id") + "/" + t.getString("terminal_subtype_id"));
	}

	/** Issue 9: terminals K…, P…, T… enable exactly their three groups; PQRS scrolls to P…. */
	@Test
	public void letterFilterEnablesGroupsWithTerminalsAndScrollsToGroup() {
		signIn(MANAGER);
		for (String name : new String[] { "Tea House", "Pine Shop", "Kiwi Mart" }) {
			// The three names fall into the KLMNO, PQRS and TUVW groups.
			api("manufacturer/app_add_terminal", "district_id", "103", "terminal_name", name, "week", "2");
		}
		// Asking removal of 307 takes it off the list: four rows are expected, the header plus the
		// three new terminals.
		api("manufacturer/remove_terminal_ask", "terminal_id", "307");
		Activity list = open(SalesDistrictManagementAty.class,
				new Intent(RuntimeEnvironment.getApplication(), SalesDistrictManagementAty.class).putExtra("district_id", "103"));
		ListView rows = loaded(list);
		assertEquals(4, rows.getCount());
		// Exactly the three groups holding the new names are enabled.
		assertArrayEquals(new boolean[] { false, false, true, true, true, false }, groupsEnabled(list));
		click(list, GROUPS[3]);
		// Gives the smooth scroll to the group time to finish.
		idle(2000);
		assertEquals("Pine Shop", ((TerminalOld) rows.getItemAtPosition(rows.getFirstVisiblePosition())).terminal_name);
		// The top of the first visible child is 0, so the list header has scrolled fully out of
		// view.
		assertEquals(0, rows.getChildAt(0).getTop());
		// Activation moves from the previously active group to the tapped one.
		assertTrue(list.findViewById(GROUPS[3]).isActivated());
		assertFalse(list.findViewById(GROUPS[2]).isActivated());

		// the route selector's letter groups scroll past its list header the same way
		Activity selector = open(VisitListSelectorAty.class, new Intent(RuntimeEnvironment.getApplication(), VisitListSelectorAty.class)
				.putExtra("district_id", "103").putExtra("week", "1"));
		ListView terminals = selector.findViewById(R.id.list);
		// The route selector lists the same four rows for district 103.
		waitFor(() -> terminals.getCount() == 4);
		click(selector, R.id.search_button_pqrs);
		idle(2000);
		assertEquals("Pine Shop", ((TextView) terminals.getChildAt(0).findViewById(R.id.store_title)).getText().toString());
	}

	/** A new province refills the cities and districts from their first entries; a new city the districts. */
	@Test
	public void regionPickerWheelsFollowProvinceAndCity() {
		signIn(SALESMAN);
		Activity add = open(AddTerminalAty.class, new Intent(RuntimeEnvironment.getApplication(), AddTerminalAty.class)
				.putExtra("district_id", "101").putExtra("district_name", "徐汇一区"));
		formLoaded(add);
		click(add, R.id.terminal_address_select);
		spinAndConfirm(R.id.id_province, 1);
		// A new province refills the cities and districts from their first entries, giving 广州市荔湾区.
		assertEquals("广东省广州市荔湾区", text(add, R.id.terminal_select_address_tv));
		click(add, R.id.terminal_address_select);
		// A new city keeps the province and refills only the districts, starting from 罗湖区.
		spinAndConfirm(R.id.id_city, 1);
		assertEquals("广东省深圳市罗湖区", text(add, R.id.terminal_select_address_tv));
		click(add, R.id.terminal_address_select);
		// Nine steps on the district wheel of 深圳市 give 南山区.
		spinAndConfirm(R.id.id_district, 9);
		assertEquals("广东省深圳市南山区", text(add, R.id.terminal_select_address_tv));
	}

	/** Search without a match, a wrong SMS code and a terminal outside the user's districts. */
	@Test
	public void serverAnswersTheTerminalScreensBranchOn() throws Exception {
		signIn(SALESMAN);
		Activity search = open(TerminalSearchAty.class, new Intent(RuntimeEnvironment.getApplication(), TerminalSearchAty.class)
				.putExtra("district_id", "101").putExtra("district_name", "徐汇一区"));
		type(search, R.id.terminal_search_et_condition, "无此店");
		click(search, R.id.terminal_search_tv_search);
		// With no match the empty-result view shows and the result list stays hidden.
		waitFor(() -> search.findViewById(R.id.no_terminal_search_result).isShown());
		assertFalse(search.findViewById(R.id.terminal_search_result).isShown());

		Activity detail = shown(detailOf("101", "302"));
		requestCode(detail, "13911112222");
		// Appending a digit makes the code wrong, so verification fails and the server keeps the
		// terminal unverified.
		type(detail, R.id.et_vrify_code, server.lastCode("13911112222") + "0");
		click(detail, R.id.tv_action_terminal_share_verify_ok);
		waitFor(() -> "验证码错误".equals(toast()));
		assertEquals("no", detail("302").getJSONObject("terminal").getString("terminal_is_verified"));

		// Terminal 305 is in the manager's district 102, so the salesman's detail request is
		// answered with an error toast.
		detailOf("102", "305");
		waitFor(() -> "终端详情信息获取返回错误".equals(toast()));
	}

	// ---- helpers ----

	private static ListView loaded(Activity list) {
		// Polls until there are more than one rows, because position 0 is always the header and a
		// header alone means the terminals have not arrived.
		ListView rows = list.findViewById(R.id.sales_district_management_list);
		waitFor(() -> rows.getCount() > 1);
		return rows;
	}

	private static boolean[] groupsEnabled(Activity list) {
		// One entry per GROUPS button, in the same order.
		boolean[] enabled = new boolean[GROUPS.length];
		for (int i = 0; i < GROUPS.length; i++) {
			enabled[i] = list.findViewById(GROUPS[i]).isEnabled();
		}
		return enabled;
	}

	/** Waits for the add form's type lists and the district's default region. */
	private static void formLoaded(Activity add) {
		// All three fields filled means the type lists and the district's region and area have all
		// been answered.
		waitFor(() -> text(add, R.id.terminal_type_1_tv).length() > 0 && text(add, R.id.terminal_select_address_tv).length() > 0
				&& text(add, R.id.terminal_belong_area_tv).length() > 0);
	}

	private static Activity detailOf(String district, String terminal) {
		// The detail screen needs both the district and the terminal id.
		return open(TerminalDetailAty.class, new Intent(RuntimeEnvironment.getApplication(), TerminalDetailAty.class)
				.putExtra("district_id", district).putExtra("terminal_id", terminal));
	}

	/** Waits until the detail screen shows its terminal. */
	private static Activity shown(Activity detail) {
		waitFor(() -> detail.findViewById(R.id.main_info_group).isShown());
		return detail;
	}

	/** The edit screen the detail screen's edit button opens. */
	private static Activity editOf(String district, String terminal) {
		// Waits for the detail to show before tapping edit, so the button acts on a loaded
		// terminal.
		Activity detail = shown(detailOf(district, terminal));
		click(detail, R.id.tv_right_edit);
		return follow(detail);
	}

	/** Types a new shopkeeper mobile on the detail screen, starts verification and waits for the code box. */
	private static void requestCode(Activity detail, String mobile) {
		type(detail, R.id.et_action_terminal_share_phone, mobile);
		click(detail, R.id.tv_action_terminal_share_verify);
		waitFor(() -> detail.findViewById(R.id.rl_verify_group).isShown());
		// The toast confirms that the server accepted the number and sent a code.
		assertEquals("认证短信已发送", toast());
	}

	private static String text(View root, int id) {
		// The id must name a TextView under root; a missing view fails with a
		// NullPointerException.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Turns a wheel of the picker shown last by n items with a drag, then presses its confirm button. */
	private static void spinAndConfirm(int wheel, int n) {
		// Works on the newest popup window, so the picker must have been opened just before.
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View w = picker.findViewById(wheel);
		long t = SystemClock.uptimeMillis();
		// The drag starts at y 400 and moves up 40 px per item. For n = 2 it ends at y 320.
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400 - 40 * n, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400 - 40 * n, 0));
		// The choice is only applied when confirm is pressed; the short idle then lets the form
		// update.
		picker.findViewById(R.id.btn_confirm).performClick();
		idle(10);
	}

	/** Checks the add form's tips: texts (null = hidden) and whether the other tips show. */
	private static void assertTips(Activity add, String owner, String shop, String address, boolean district, boolean weekday,
			boolean type, boolean mobile, boolean fixed) {
		int[] texts = { R.id.ternimal_boss_name_tip_tv, R.id.terminal_shop_name_tip_tv, R.id.terminal_shop_address_tip_tv };
		String[] want = { owner, shop, address };
		// A text tip counts as null when it is not shown, so null in the arguments means the tip
		// must be hidden.
		for (int i = 0; i < texts.length; i++) {
			TextView tip = add.findViewById(texts[i]);
			assertEquals(want[i], tip.isShown() ? tip.getText().toString() : null);
		}
		// For these tips only visibility is checked, in the order region, weekday, type, mobile,
		// fixed.
		int[] flags = { R.id.terminal_belong_area_tip_tv, R.id.termial_inviter_line_tip_tv, R.id.terminal_type_tip_tv,
				R.id.terminal_shop_phone_tip_tv, R.id.terminal_fixphone_tip_tv };
		boolean[] shown = new boolean[flags.length];
		for (int i = 0; i < flags.length; i++) {
			shown[i] = add.findViewById(flags[i]).isShown();
		}
		assertArrayEquals(new boolean[] { district, weekday, type, mobile, fixed }, shown);
	}

	/** A terminal's detail as the server now holds it, asked as the signed-in user. */
	private static JSONObject detail(String terminal) {
		// Returns null if the answer carries no response_data.
		return api("manufacturer/query/query_terminal_details", "terminal_id", terminal).optJSONObject("response_data");
	}

	/** Posts request_data (key, value, ...) to a session path of the stand-in server as the signed-in user. */
	private static JSONObject api(String path, String... requestData) {
		Account a = Account.getInstance();
		try {
			JSONObject rd = new JSONObject();
			// Arguments come in key/value pairs; an odd count would overrun the array on the last
			// key.
			for (int i = 0; i < requestData.length; i += 2) {
				rd.put(requestData[i], requestData[i + 1]);
			}
			// The session is passed in the query string as the signed-in account's token and
			// client id, so the call sees that user's districts.
			JSONObject answer = post(path + "?token=" + a.getToken() + "&client_id=" + a.getClientID(),
					new JSONObject().put("request_data", rd));
			// Any result other than success fails the test, with the path as the message.
			assertEquals(path, "us.supply.success.0", answer.getString("result"));
			return answer;
		} catch (JSONException e) {
			// A JSON error while building or reading the request fails the test rather than being
			// declared by every caller.
			throw new AssertionError(e);
		}
	}
}
