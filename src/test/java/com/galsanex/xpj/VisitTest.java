/*
 * Drives the visit screens under Robolectric. A test sets a GPS fix on the platform
 * LocationManager and opens the route screen (CustomerVisitAty), the terminal detail, the
 * selector, the route editor or the track map by intent. It then taps views and waits for toasts,
 * dialog texts or list rows. The Geocoding shadow gives every fix the one address HERE, so dialog
 * and detail texts can be compared with it. route and pick wait until the list's loading view is
 * GONE before rows are read. row and names see only rows the ListView has laid out. The inherited
 * server fixture is changed before the screen that requests the data opens.
 */
package com.galsanex.xpj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.galsanex.xpj.activities.CustomerVisitAty;
import com.galsanex.xpj.activities.EditInviteLineAty;
import com.galsanex.xpj.activities.TerminalDetailAty;
import com.galsanex.xpj.activities.VisitListSelectorAty;
import com.galsanex.xpj.activities.WayMapAty;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.wheel.widget.WheelView;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J32 check-in at a terminal, J33 the daily visit route, J34/J35 adding terminals to and removing them
 * from a weekday route, J36 the visit track map; then the check-in distance rule, the pending
 * relocation, the route's weekday default and the route edits' checks. The position is set on the
 * platform's LocationManager, as a phone's fix; the Baidu location stand-in reads it and asks Geocoder
 * (shadowed below, as a phone's geocoding service) for its address.
 */
@Config(shadows = VisitTest.Geocoding.class)
public class VisitTest extends AppTest {

	/** Terminals 301 安心便利店 and 302 百佳超市 (Monday's route of district 101) and where they stand. */
	private static final double LAT_301 = 31.188, LNG_301 = 121.437, LAT_302 = 31.190, LNG_302 = 121.440;
	/** About 200 m and 400 m of latitude. */
	private static final double M200 = 0.0018, M400 = 0.0036;
	/**
	 * The only address line the Geocoding shadow ever returns; the dialog texts and the detail's
	 * map text are compared with it.
	 */
	private static final String HERE = "上海市徐汇区漕溪北路88号";
	/**
	 * What a check-in button or route row shows while a relocation request waits for review; the
	 * tests expect the view to be disabled then.
	 */
	private static final String PENDING = "定位重置审核中...";

	/** A phone's geocoder: every point lies in one street. */
	@Implements(Geocoder.class)
	public static class Geocoding {
		/**
		 * Answering true lets code that checks Geocoder.isPresent before a lookup go on to call
		 * getFromLocation.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.CHINA);
			address.setAdminArea("上海市");
			address.setLocality("上海市");
			address.setSubLocality("徐汇区");
			address.setAddressLine(0, HERE);
			return Collections.singletonList(address);
		}
	}

	@Test
	public void J32_signInAtTerminalFromDetailAndFromVisitRow() {
		signIn(SALESMAN);
		// 200 m north of terminal 301, inside the detail screen's 300 m limit, so the check-in
		// goes through without a dialog.
		fix(LAT_301 + M200, LNG_301);
		Activity detail = detail("301");
		click(detail, R.id.btn_comfirm_visit);
		awaitToast("签到成功");
		// A successful check-in on the detail hides its check-in button.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_comfirm_visit).getVisibility());

		// A new route screen picked on Monday shows the server's weekly count for 301, which shows
		// the check-in was stored.
		CustomerVisitAty route = route(1);
		assertEquals("本周已签到1次", rowText(route, "安心便利店", R.id.tv_visit_count));
		// Exactly on 302, 0 m away, which is inside the row's 150 m limit.
		fix(LAT_302, LNG_302);
		row(route, "百佳超市").findViewById(R.id.tv_item_visite_line).performClick();
		awaitToast("签到成功");
		// The same screen must update its own row after the check-in, and a fresh route must show
		// the same count from the server.
		waitFor(() -> "本周已签到1次".equals(rowText(route, "百佳超市", R.id.tv_visit_count)));
		assertEquals("本周已签到1次", rowText(route(1), "百佳超市", R.id.tv_visit_count));
	}

	@Test
	public void J33_dailyRouteShowsChosenWeekdayWithCountsAndOfflinePanel() {
		signIn(SALESMAN);
		CustomerVisitAty route = route(1);
		// pick(route, 1) sets wheel item 0, and the header then shows the Monday label.
		assertEquals("周一线路", text(route, R.id.tv_visite_week));
		assertEquals(Arrays.asList("安心便利店", "百佳超市"), names(route));
		// Neither of Monday's two terminals has been visited in this test, so the track counter
		// reads 0 of 2.
		assertEquals("拜访轨迹：0/2", text(route, R.id.tv_visite_number));
		assertEquals("徐汇一区", text(route, R.id.tv_invite_area));
		assertEquals("李业务", text(route, R.id.tv_invite_name));

		ConnectivityManager net = (ConnectivityManager) route.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = net.getActiveNetworkInfo();
		// With no active network, the next weekday pick sees the device as offline.
		shadowOf(net).setActiveNetworkInfo(null);
		// Picking Wednesday while offline puts the no-network panel in place of the list.
		pick(route, 3);
		assertTrue(route.findViewById(R.id.rl_no_network).isShown());
		assertFalse(route.findViewById(R.id.lv_customer_list).isShown());
		shadowOf(net).setActiveNetworkInfo(connected);
		// With the network back, a tap on the panel reloads Wednesday, whose route holds a single
		// terminal, and the panel hides again.
		click(route, R.id.rl_no_network);
		waitFor(() -> names(route).equals(Arrays.asList("城市好邻居")));
		assertFalse(route.findViewById(R.id.rl_no_network).isShown());
	}

	@Test
	public void J33_routeSurvivesAnswersWithoutOrWithUnreadableData() throws JSONException {
		signIn(SALESMAN);
		CustomerVisitAty route = route(1);
		// a success that carries no response_data leaves Monday's route as it is
		answer(route, "{result:'us.supply.success.0'}");
		assertEquals(Arrays.asList("安心便利店", "百佳超市"), names(route));

		// a first answer whose list cannot be read (offline, so none other is on its way)
		ConnectivityManager net = (ConnectivityManager) route.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = net.getActiveNetworkInfo();
		// The connection is removed before route(0) opens, so the hand-made answer below is the
		// only one the screen gets.
		shadowOf(net).setActiveNetworkInfo(null);
		CustomerVisitAty first = route(0);
		// list is a string rather than an array, so the rows cannot be read from it.
		answer(first, "{result:'us.supply.success.0',response_data:{list:'none'}}");
		shadowOf(net).setActiveNetworkInfo(connected);
		// After the network returns, a Monday pick still loads both rows, so the unreadable answer
		// left the screen usable.
		pick(first, 1);
		assertEquals(Arrays.asList("安心便利店", "百佳超市"), names(first));
	}

	@Test
	public void J33_rowsWithoutPositionOrReviewStateExpandAndOfferSignIn() {
		signIn(SALESMAN);
		// the server leaves out a never-located terminal's position and the review state of rows not under review; 安心便利店 is under review
		server.change("manufacturer/visit/visit_terminal_list", data -> data.getAsJsonArray("list").forEach(row -> {
			JsonObject item = row.getAsJsonObject(), info = item.getAsJsonObject("terminal_info");
			// Only a row whose position object has no latitude loses the whole position object,
			// which imitates a terminal that was never located.
			if (!info.getAsJsonObject("position").has("latitude")) {
				info.remove("position");
			}
			// check_status is dropped from every row, and then only terminal 301 gets it back as
			// "yes".
			item.remove("check_status");
			if ("301".equals(item.get("terminal_id").getAsString())) {
				item.addProperty("check_status", "yes");
			}
		}));
		CustomerVisitAty route = route(1);
		// The pending row's view is kept so it can be handed back to the adapter as a view to
		// reuse.
		View pending = row(route, "安心便利店");
		assertEquals(PENDING, rowText(route, "安心便利店", R.id.tv_item_visite_line));
		pick(route, 3);
		// the list binds 城市好邻居 into the row view that 安心便利店 had, as it recycles rows
		ListView list = route.findViewById(R.id.lv_customer_list);
		// getView at position 0 with the pending row as convertView must reset the text and
		// enabled state that the pending row left on it.
		TextView signIn = list.getAdapter().getView(0, pending, list).findViewById(R.id.tv_item_visite_line);
		assertEquals("签到", signIn.getText().toString());
		assertTrue(signIn.isEnabled());
		// The unfold toggle expands the row; 100 ms of idle time lets the layout settle before the
		// visibility checks.
		row(route, "城市好邻居").findViewById(R.id.img_item_unfold).performClick();
		idle(100);
		assertTrue(row(route, "城市好邻居").findViewById(R.id.rl_item_phone_mobiles).isShown());
		// With position possibly missing (see the change above), the unfolded row shows its phone
		// part but not its map part.
		assertFalse(row(route, "城市好邻居").findViewById(R.id.ll_item_map_info).isShown());
	}

	@Test
	public void J34_addSelectedTerminalsToWeekdayRoute() {
		signIn(SALESMAN);
		CustomerVisitAty route = route(1);
		// The footer add button starts the selector; follow opens the activity that was started.
		click(route, R.id.lilay_visite_foot_add);
		Activity selector = follow(route);
		// The selector loads its terminals, so the test waits until the row is laid out before
		// tapping it.
		waitFor(() -> row(selector, R.id.list, R.id.store_title, "城市好邻居") != null);
		row(selector, R.id.list, R.id.store_title, "城市好邻居").performClick();
		// Confirming the selection adds the terminal, closes the selector, and appends the
		// terminal at the end of Monday's route.
		click(selector, R.id.add_terminals_list);
		awaitToast("拜访终端列表添加成功！");
		assertTrue(selector.isFinishing());
		assertEquals(Arrays.asList("安心便利店", "百佳超市", "城市好邻居"), names(route(1)));
	}

	@Test
	public void J35_removeTerminalFromWeekdayRoute() {
		signIn(SALESMAN);
		CustomerVisitAty route = route(1);
		click(route, R.id.tv_customer_edit_path);
		Activity edit = follow(route);
		waitFor(() -> row(edit, R.id.edit_ivite_listview, R.id.shop_name_tv, "安心便利店") != null);
		// The editor's count label reflects the route as loaded.
		assertEquals("周一路线共2个终端", text(edit, R.id.terminal_count_tv));
		row(edit, R.id.edit_ivite_listview, R.id.shop_name_tv, "安心便利店").findViewById(R.id.item_delect_iv).performClick();
		// Deleting a row lowers the count at once, before anything is saved.
		assertEquals("周一路线共1个终端", text(edit, R.id.terminal_count_tv));
		// Continue saves the shorter route; a fresh route screen then shows only the remaining
		// terminal.
		click(edit, R.id.btn_continue);
		awaitToast("路线保存成功");
		assertTrue(edit.isFinishing());
		assertEquals(Arrays.asList("百佳超市"), names(route(1)));
	}

	@Test
	public void J36_trackMapMarkerOpensTerminalDetail() {
		signIn(SALESMAN);
		CustomerVisitAty route = route(1);
		click(route, R.id.rl_visite_way_map);
		Activity map = follow(route);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.mv_bmapView)).getMap();
		// One marker per terminal on Monday's route, so two markers mean the track has loaded.
		waitFor(() -> markers(baidu).size() == 2);
		assertEquals("周一拜访轨迹", text(map, R.id.tv_way_map_title_content));
		assertEquals("0/2", text(map, R.id.tv_way_map_title_number));

		Marker shop = null;
		// The marker is found by comparing latitude exactly, so this relies on the marker keeping
		// the coordinate as the server sent it.
		for (Marker marker : markers(baidu)) {
			if (marker.getPosition().latitude == LAT_301) {
				shop = marker;
			}
		}
		// the map reports a tap on the marker to the listener the screen gave it
		((BaiduMap.OnMarkerClickListener) field(baidu, "mMarkerClickListener")).onMarkerClick(shop);
		// The info window is set only after the tapped terminal's details arrive.
		waitFor(() -> field(baidu, "mInfoWindow") != null);
		// The window's view carries the terminal's name and phone, and a click on it opens the
		// terminal detail.
		View window = (View) field(field(baidu, "mInfoWindow"), "mView");
		assertEquals("安心便利店", ((TextView) window.findViewById(R.id.tv_over_pop_address)).getText().toString());
		assertEquals("13900000001", ((TextView) window.findViewById(R.id.tv_over_pop_phone)).getText().toString());
		window.performClick();
		// The intent that would start the detail carries district 101, which is read before follow
		// consumes it.
		assertEquals("101", shadowOf(map).peekNextStartedActivity().getStringExtra("district_id"));
		Activity detail = follow(map);
		// The detail counts as loaded when its main info group turns visible.
		waitFor(() -> detail.findViewById(R.id.main_info_group).getVisibility() == View.VISIBLE);
		assertEquals("安心便利店", text(detail, R.id.tv_dele_address_info));
		assertEquals("徐汇一区", text(detail, R.id.tv_terminal_area));
	}

	@Test
	public void J36_trackMapAnswersArrivingAfterItClosedAreDropped() {
		signIn(SALESMAN);
		// The same extras for both rounds: Monday and district 101.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WayMapAty.class)
				.putExtra("week", "1").putExtra("district_id", "101");
		// left while the track is loading
		Robolectric.buildActivity(WayMapAty.class, intent).create().destroy();
		// Lets the track answer arrive after the screen is gone; the test fails if handling it
		// throws.
		settle();
		// left while a marker's details are loading
		ActivityController<WayMapAty> map = Robolectric.buildActivity(WayMapAty.class, intent).setup();
		BaiduMap baidu = ((MapView) map.get().findViewById(R.id.mv_bmapView)).getMap();
		waitFor(() -> markers(baidu).size() == 2);
		((BaiduMap.OnMarkerClickListener) field(baidu, "mMarkerClickListener")).onMarkerClick(markers(baidu).get(0));
		// The full teardown runs while the marker's detail request is still unanswered.
		map.pause().stop().destroy();
		settle();
		// The late detail answer must not open an info window on the map of a destroyed screen.
		assertNull(field(baidu, "mInfoWindow"));
	}

	// ---- the check-in distance rule: 300 m on the terminal detail (J32: 200 m off), MoreFgt.METER (150 m) on a route row ----

	@Test
	public void checkInDistance_routeRowRefusesAFixBeyond150m() {
		signIn(SALESMAN);
		// 200 m off 302 passes the detail's 300 m rule but fails the row's 150 m rule.
		fix(LAT_302 + M200, LNG_302);
		CustomerVisitAty route = route(1);
		row(route, "百佳超市").findViewById(R.id.tv_item_visite_line).performClick();
		waitFor(() -> "签到失败".equals(dialogText(R.id.tv_dialog_uitl_title)));
		// The refusal dialog is kept so the next dialog can be compared with it by identity.
		Dialog refused = ShadowDialog.getLatestDialog();
		// Answering the refusal positively must open no follow-up dialog (a negative answer leads
		// to the reset offer, see the relocation test), and on a fresh route the visit count stays
		// hidden.
		answerDialog(true);
		settle();
		assertSame(refused, ShadowDialog.getLatestDialog());
		assertEquals(View.GONE, row(route(1), "百佳超市").findViewById(R.id.tv_visit_count).getVisibility());
	}

	// ---- other position branches: no fix, no stored position ----

	@Test
	public void checkIn_noFixToastsAndNoStoredPositionTakesTheFixOnConfirm() {
		signIn(SALESMAN);
		// Terminal 303 has no stored position; no fix has been set yet in this test.
		Activity detail = detail("303");
		click(detail, R.id.btn_comfirm_visit);
		awaitToast("获取定位信息失败或检查是否打开了GPS");
		// With no fix, the screen only shows a toast and keeps no dialog open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Any fix will do here, because 303 has no position to measure a distance from.
		fix(31.170, 121.430);
		click(detail, R.id.btn_comfirm_visit);
		waitFor(() -> "该终端尚未定位，是否以当前位置作为终端位置并签到？".equals(dialogText(R.id.tv_dialog_uitl_title)));
		// The dialog shows the geocoded address of the fix.
		assertEquals("当前位置：" + HERE, dialogText(R.id.tv_dialog_uitl_message));
		answerDialog(true);
		awaitToast("签到成功");
		// A fresh detail shows HERE, so the server stored the fix's address as the terminal's
		// location.
		assertEquals(HERE, text(detail("303"), R.id.tv_terminal_map));
	}

	// ---- relocation: too far → "重置定位" → confirm → pending until reviewed ----

	@Test
	public void relocation_tooFarAsksResetThenDetailAndRowStayPending() {
		signIn(SALESMAN);
		// 400 m off 301 is beyond the detail's 300 m rule, so the check-in is refused.
		fix(LAT_301 + M400, LNG_301);
		Activity detail = detail("301");
		click(detail, R.id.btn_comfirm_visit);
		waitFor(() -> "签到失败".equals(dialogText(R.id.tv_dialog_uitl_title)));
		// The negative answer to the refusal leads to the reset offer instead of closing.
		answerDialog(false);
		assertEquals("是否申请将终端位置重置为当前位置？", dialogText(R.id.tv_dialog_uitl_title));
		// The message lists the geocoded new address and the terminal's stored one.
		assertEquals("新位置：" + HERE + "\n原位置：上海市徐汇区漕溪北路100号", dialogText(R.id.tv_dialog_uitl_message));
		// Confirming sends the reset request, after which the button shows PENDING and is
		// disabled.
		answerDialog(true);
		TextView visit = detail.findViewById(R.id.btn_comfirm_visit);
		waitFor(() -> PENDING.equals(visit.getText().toString()));
		assertFalse(visit.isEnabled());

		// 200 m off 302 exceeds the row's 150 m limit, so the row gives the same refusal followed
		// by the reset offer.
		fix(LAT_302 + M200, LNG_302);
		CustomerVisitAty route = route(1);
		// The route shows 301 as pending because of the request just made on the detail screen.
		assertEquals(PENDING, rowText(route, "安心便利店", R.id.tv_item_visite_line));
		row(route, "百佳超市").findViewById(R.id.tv_item_visite_line).performClick();
		waitFor(() -> "签到失败".equals(dialogText(R.id.tv_dialog_uitl_title)));
		answerDialog(false);
		answerDialog(true);
		waitFor(() -> PENDING.equals(rowText(route, "百佳超市", R.id.tv_item_visite_line)));

		// the server holds both requests: a fresh route and detail show them, and a pending row does not locate
		TextView pending = row(route(1), "百佳超市").findViewById(R.id.tv_item_visite_line);
		assertEquals(PENDING, pending.getText().toString());
		assertFalse(pending.isEnabled());
		// If tapping a pending row raised a dialog, it would become the latest one, so the
		// identity check proves no dialog opened.
		Dialog last = ShadowDialog.getLatestDialog();
		pending.performClick();
		settle();
		assertSame(last, ShadowDialog.getLatestDialog());
		Activity again = detail("301");
		assertEquals(PENDING, text(again, R.id.btn_comfirm_visit));
		assertFalse(again.findViewById(R.id.btn_comfirm_visit).isEnabled());

		// a detail answer that leaves out the review state and the verified flag has no review pending
		server.change("manufacturer/query/query_terminal_details", data -> {
			data.remove("check_status");
			data.getAsJsonObject("terminal").remove("terminal_is_verified");
		});
		// With neither field present, the detail shows the normal check-in button, enabled.
		Activity plain = detail("301");
		settle();
		assertEquals("签到", text(plain, R.id.btn_comfirm_visit));
		assertTrue(plain.findViewById(R.id.btn_comfirm_visit).isEnabled());
	}

	// ---- the route's weekday ----

	@Test
	public void routeWeekday_defaultsToTodayInChinaAndGoesOnToTheAddScreen() {
		signIn(SALESMAN);
		// Today in GMT+8 as 1 (Monday) to 7 (Sunday); the screen opened with week 0 must default
		// to this day.
		int today = LocalDate.now(ZoneId.of("GMT+8")).getDayOfWeek().getValue();
		CustomerVisitAty route = route(0);
		// Both string arrays are indexed by day minus 1, for example index 2 for a Wednesday.
		String[] lines = route.getResources().getStringArray(R.array.terminal_invite_line);
		assertEquals(lines[today - 1], text(route, R.id.tv_visite_week));
		// The server data puts two terminals on Monday, one on Wednesday and none on other days.
		List<String> expected = today == 1 ? Arrays.asList("安心便利店", "百佳超市")
				: today == 3 ? Arrays.asList("城市好邻居") : Collections.<String>emptyList();
		assertEquals(expected, names(route));
		click(route, R.id.lilay_visite_week);
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The weekday wheel opens on today's item.
		assertEquals(today - 1, ((WheelView) picker.getContentView().findViewById(R.id.id_province)).getCurrentItem());
		picker.dismiss();

		// An empty route offers its add button in the list header, and a route with rows offers it
		// in the footer.
		click(route, expected.isEmpty() ? R.id.listview_head_add : R.id.lilay_visite_foot_add);
		Activity selector = follow(route);
		String day = route.getResources().getStringArray(R.array.week_day)[today - 1];
		// The selector's prompt names the weekday it was opened for.
		assertEquals("请选择" + day + "拜访的终端", text(selector, R.id.week_visit_date_label));
	}

	// ---- the route edits' checks ----

	@Test
	public void routeEdits_nothingChosenIsRefusedWithATip() {
		signIn(SALESMAN);
		// The selector is opened directly with the extras a route screen would give it.
		Intent add = new Intent(RuntimeEnvironment.getApplication(), VisitListSelectorAty.class)
				.putExtra("district_id", "101").putExtra("week", "1");
		Activity selector = open(VisitListSelectorAty.class, add);
		waitFor(() -> row(selector, R.id.list, R.id.store_title, "城市好邻居") != null);
		View shop = row(selector, R.id.list, R.id.store_title, "城市好邻居");
		shop.performClick();
		// The second tap deselects the terminal, so the confirm has nothing chosen.
		shop.performClick();
		click(selector, R.id.add_terminals_list);
		awaitToast("没有选择任何未添加终端，请选择终端然后再确定添加。");
		// The refusal keeps the selector open.
		assertFalse(selector.isFinishing());

		Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditInviteLineAty.class)
				.putExtra("district_id", "101").putExtra("week", "1");
		Activity editor = open(EditInviteLineAty.class, edit);
		waitFor(() -> row(editor, R.id.edit_ivite_listview, R.id.shop_name_tv, "安心便利店") != null);
		// Continue with no edit made is refused with a tip, and the editor stays open.
		click(editor, R.id.btn_continue);
		awaitToast("请编辑路线");
		assertFalse(editor.isFinishing());
	}

	// ---- helpers ----

	/** Sets the phone's last GPS fix. */
	private static void fix(double latitude, double longitude) {
		// The fix's time is set to now.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The fix replaces the last known GPS location, which the location code reads when a
		// check-in starts.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/**
	 * Waits for a toast with exactly this text.
	 */
	private static void awaitToast(String text) {
		waitFor(() -> text.equals(toast()));
		// Clearing the toasts makes a later wait for the same text need a new toast.
		ShadowToast.reset();
	}

	/** TerminalDetailAty of a terminal of district 101, as a terminal row opens it, once loaded. */
	private static Activity detail(String terminal) {
		// Opened with the extras a terminal row gives the detail.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TerminalDetailAty.class)
				.putExtra("district_id", "101").putExtra("terminal_id", terminal);
		Activity detail = open(TerminalDetailAty.class, intent);
		// The detail is ready once its main info group is visible.
		waitFor(() -> detail.findViewById(R.id.main_info_group).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** CustomerVisitAty as the home screen opens it for the salesman's district, on a weekday (0: as opened). */
	private static CustomerVisitAty route(int week) {
		// The district comes from the signed-in Account, as the home screen passes it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerVisitAty.class)
				.putExtra("district_id", Account.getInstance().getDistrict())
				.putExtra("district_name", Account.getInstance().getDistrictName());
		CustomerVisitAty route = open(CustomerVisitAty.class, intent);
		// The first list has arrived once the loading view is GONE.
		waitFor(() -> route.findViewById(R.id.invite_list_loading).getVisibility() == View.GONE);
		// Week 0 keeps the screen's own default day; for example, 3 picks Wednesday.
		if (week > 0) {
			pick(route, week);
		}
		// 100 ms of idle time lets the ListView lay out its rows, which names and row read.
		idle(100);
		return route;
	}

	/** Picks a weekday on the route's picker and waits for its list. */
	private static void pick(CustomerVisitAty route, int week) {
		// The week header opens the wheel popup; the latest popup window of the application is the
		// one it opened.
		click(route, R.id.lilay_visite_week);
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) picker.findViewById(R.id.id_province)).setCurrentItem(week - 1);
		// Wheel item week minus 1 (item 0 is Monday) is selected, then confirmed, which starts the
		// list request.
		picker.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> route.findViewById(R.id.invite_list_loading).getVisibility() == View.GONE);
		idle(100);
	}

	/** Hands the route screen an answer to its list request, as the server would send it. */
	private static void answer(CustomerVisitAty route, String reply) throws JSONException {
		((IUrlRequestCallBack) field(route, "listrequestcallback")).urlRequestEnd(new JSONObject(reply));
		// The screen's listrequestcallback field is read by reflection and called as if the
		// request had returned; org.json accepts the single-quoted text. The 100 ms idle lets the
		// list rebind.
		idle(100);
	}

	/**
	 * Names are read only from laid-out children, in display order, so rows that are off screen
	 * would be missing.
	 */
	private static List<String> names(Activity route) {
		ListView list = route.findViewById(R.id.lv_customer_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_terminal_info)).getText().toString());
		}
		return names;
	}

	/**
	 * Looks up a route row by the terminal name it shows.
	 */
	private static View row(Activity route, String name) {
		return row(route, R.id.lv_customer_list, R.id.tv_terminal_info, name);
	}

	/**
	 * Expects the row to be laid out.
	 */
	private static String rowText(Activity route, String name, int id) {
		return ((TextView) row(route, name).findViewById(id)).getText().toString();
	}

	/** The laid-out row of a list whose text view nameId shows name, or null. */
	private static View row(Activity activity, int listId, int nameId, String name) {
		ListView list = activity.findViewById(listId);
		// Children without the name view (such as header or footer rows) are passed over by the
		// null check.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = list.getChildAt(i).findViewById(nameId);
			if (view != null && name.equals(view.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** A text of the DialogUitl dialog on screen, or null. */
	private static String dialogText(int id) {
		// Returns null when no dialog exists or the latest one is hidden, so a wait on dialogText
		// retries until the wanted text appears.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	private static List<Marker> markers(BaiduMap map) {
		List<Marker> markers = new ArrayList<>();
		// Only Marker overlays are kept; other kinds of overlay in the map's list are skipped.
		for (Object overlay : (List<?>) field(map, "mOverlays")) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		return markers;
	}

	/** What the map stand-in keeps (its overlays, listeners, info window), as the map would use it. */
	private static Object field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the runtime class itself, so fields declared in a
			// superclass are not found.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			// A missing or unreadable field fails the test, with the reflection error as its
			// cause.
			throw new AssertionError(e);
		}
	}
}
