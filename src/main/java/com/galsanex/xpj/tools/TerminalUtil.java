/*
 * Sends terminal-related requests to the server and reports each outcome by posting a notification
 * object on the default EventBus instead of returning a value. Every request builds the same
 * envelope of chain id, app version, channel, platform and account credentials, nests
 * call-specific fields under request_data, and hands it to RequestManager with the endpoint URL
 * plus ApiHelper.getAppend(). A response counts as successful only when "result" equals
 * "us.supply.success.0" and the data each call expects is present; any other outcome posts the
 * same notification type with success false. The type and district queries replace the contents of
 * static lists, so subscribers should read those lists after receiving a success notification.
 */
package com.galsanex.xpj.tools;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.galsanex.xpj.XPjApplication;
import com.galsanex.xpj.bean.TerminalDetails;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.tools.volley.RequestManager;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalUtil {

	/**
	 * Event posted by getTerminalType; type is 0 for main types and 1 for subtypes, so one
	 * subscriber can tell which list was refreshed, and success true means that list now holds the
	 * new entries.
	 */
	public static class TerminalNoty {
		public boolean success;
		public int type;

		public TerminalNoty(boolean status, int type) {
			this.success = status;
			this.type = type;
		}
	}

	/**
	 * Event posted by commitAddTerminalRequest; the three ids are set only through the
	 * four-argument constructor on success, and each is non-empty then.
	 */
	public static class AddTerminalRequestNoty {
		public boolean success;
		public String terminal_id;
		public String manufacturer_id;
		public String district_id;

		public AddTerminalRequestNoty(boolean status) {
			this.success = status;
		}

		public AddTerminalRequestNoty(boolean status, String manufacturerId, String terminalId, String districtId) {
			this.success = status;
			this.manufacturer_id = manufacturerId;
			this.terminal_id = terminalId;
			this.district_id = districtId;
		}

	}

	/**
	 * Event posted by commitModyfyTerminalRequest, carrying only whether the server returned the
	 * success result code.
	 */
	public static class ModyfyTerminalRequestNoty {
		public boolean success;

		public ModyfyTerminalRequestNoty(boolean status) {
			this.success = status;
		}
	}

	/**
	 * Event posted by commitQueryDistrictDetail; on success id holds the province, city and area
	 * ids joined by commas, otherwise it stays null.
	 */
	public static class QueryDistrictRequestNoty {
		public boolean success;
		public String id;

		public QueryDistrictRequestNoty(boolean status) {
			this.success = status;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

	/**
	 * One entry of typeLists or subTypeLists copied from a server list item; missing keys become
	 * empty strings through optString.
	 */
	public static class TeminalType {
		public String terminal_type_id;
		public String terminal_type_name;
	}

	/**
	 * Event posted by getBelongDistrict; success true means districtLists was just replaced.
	 */
	public static class BelongDistrictNoty {
		public boolean success;

		public BelongDistrictNoty(boolean status) {
			this.success = status;
		}
	}

	public static class BelongDistrict {
		public String district_name;
		public String district_id;
	}

	/**
	 * Shared caches filled by the response callbacks; each is cleared and refilled only when a
	 * response yields at least one entry, so a failed or empty response leaves the previous
	 * contents in place.
	 */
	public static ArrayList<TeminalType> typeLists = new ArrayList<TeminalType>();
	public static ArrayList<TeminalType> subTypeLists = new ArrayList<TeminalType>();
	public static ArrayList<BelongDistrict> districtLists = new ArrayList<BelongDistrict>();

	/**
	 * Fetches main types, or the subtypes of one main type when isSubtype is true. In subtype mode
	 * parentTypeId is sent as terminal_type_id, while manufacturer_id always comes from the
	 * account's enterprise id.
	 */
	public static void getTerminalType(final boolean isSubtype, String parentTypeId) {
		// If building the body throws JSONException, the partly filled postObject is still sent
		// below.
		JSONObject postObject = new JSONObject();
		try {
			postObject.put("chain_id", ApiHelper.genChainId());
			postObject.put("version", PhoneUtil.getPackageVername(XPjApplication.getAppContext()));
			postObject.put("channel", "10301");
			postObject.put("terminal", "android");
			postObject.put("token", Account.getInstance().getToken());
			postObject.put("client_id", Account.getInstance().getClientID());
			postObject.put("user_role", Account.getInstance().getUserRole());
			postObject.put("enterprise_id", Account.getInstance().getEnterpriseId());

			JSONObject requestObject = new JSONObject();
			// A null enterprise id is sent as an empty string, because JSONObject.put with a null
			// value removes the key instead of sending it.
			String manufacturer_id = Account.getInstance().getEnterpriseId();
			if (manufacturer_id == null) {
				manufacturer_id = "";
			}
			requestObject.put("manufacturer_id", manufacturer_id);
			// For main types terminal_type_id is empty and mode is "terminal_type"; for example
			// isSubtype true with parentTypeId "12" sends terminal_type_id "12" with mode
			// "terminal_subtype".
			requestObject.put("terminal_type_id", isSubtype ? parentTypeId : "");
			requestObject.put("mode", isSubtype ? "terminal_subtype" : "terminal_type");
			postObject.put("request_data", requestObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestManager.httpRequest(postObject,
				ApiHelper.URL_QUERY_TERMINAL_TYPE + ApiHelper.getAppend(), new IUrlRequestCallBack() {
					@Override
					public void urlRequestException(VolleyError result) {
						// A network error posts failure without the toast that the
						// response-parsing failure path shows.
						EventBus.getDefault().post(new TerminalNoty(false, isSubtype ? 1 : 0));
					}

					@Override
					public void urlRequestEnd(JSONObject result) {
						if (result != null && result.has("result")) {
							try {
								if (result.getString("result").equals("us.supply.success.0")) {
									JSONObject response_data = result.optJSONObject("response_data");
									if (response_data != null) {
										JSONArray array = response_data.optJSONArray("list");
										// An absent or empty list falls through to the failure
										// path, so a valid response with zero types is reported as
										// failure and the old list is kept.
										if (array != null && array.length() > 0) {
											ArrayList<TeminalType> temList = new ArrayList<TeminalType>();
											for (int i = 0; i < array.length(); i++) {
												JSONObject tempObject = (JSONObject) array.get(i);
												TeminalType type = new TeminalType();
												type.terminal_type_id = tempObject.optString("terminal_type_id");
												type.terminal_type_name = tempObject.optString("terminal_type_name");
												temList.add(type);
											}
											if (temList.size() > 0) {
												if (isSubtype) {
													// Clearing and refilling in place keeps the same
													// list instance, so anything holding a reference to
													// it sees the new contents.
													subTypeLists.clear();
													subTypeLists.addAll(temList);
												} else {
													typeLists.clear();
													typeLists.addAll(temList);
												}
												EventBus.getDefault().post(new TerminalNoty(true, isSubtype ? 1 : 0));
												// Returning here skips the shared failure handling
												// below, which every other path through this
												// callback reaches.
												return;
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Reached for a missing result, a non-success code, a missing or empty
						// list, or a JSON error: shows the network toast, then posts failure.
						ToastUtil.getInstance().showNetToast("未连接上服务器\n请稍后重试!");
						EventBus.getDefault().post(new TerminalNoty(false, isSubtype ? 1 : 0));
					}
				});
	}

	public static void getBelongDistrict() {
		JSONObject postObject = new JSONObject();
		try {
			postObject.put("chain_id", ApiHelper.genChainId());
			postObject.put("version", PhoneUtil.getPackageVername(XPjApplication.getAppContext()));
			postObject.put("channel", "10301");
			postObject.put("terminal", "android");
			// These preference values are replaced by the Account values put on the same keys just
			// below, because a second put on a key overwrites the first.
			postObject.put("token", PreferencesUtils.getString(XPjApplication.getAppContext(), "token"));
			postObject.put("client_id",
					PreferencesUtils.getString(XPjApplication.getAppContext(), "client_id"));
			postObject.put("token", Account.getInstance().getToken());
			postObject.put("client_id", Account.getInstance().getClientID());
			postObject.put("user_role", Account.getInstance().getUserRole());
			postObject.put("enterprise_id", Account.getInstance().getEnterpriseId());

			JSONObject requestObject = new JSONObject();
			String manufacturer_id = Account.getInstance().getEnterpriseId();
			if (manufacturer_id == null) {
				manufacturer_id = "";
			}
			requestObject.put("manufacturer_id", manufacturer_id);
			// Unlike the type query, this request also carries the user's uid in request_data,
			// with null sent as an empty string.
			String uid = Account.getInstance().getUID();
			if (uid == null) {
				uid = "";
			}
			requestObject.put("uid", uid);
			postObject.put("request_data", requestObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestManager.httpRequest(postObject, ApiHelper.URL_QUERY_BLONG_DISTRICT + ApiHelper.getAppend(),
				new IUrlRequestCallBack() {
					@Override
					public void urlRequestException(VolleyError result) {
						EventBus.getDefault().post(new BelongDistrictNoty(false));
					}

					@Override
					public void urlRequestEnd(JSONObject result) {
						if (result != null && result.has("result")) {
							try {
								if (result.getString("result").equals("us.supply.success.0")) {
									JSONObject response_data = result.optJSONObject("response_data");
									if (response_data != null) {
										JSONArray array = response_data.optJSONArray("list");
										if (array != null && array.length() > 0) {
											ArrayList<BelongDistrict> temList = new ArrayList<BelongDistrict>();
											for (int i = 0; i < array.length(); i++) {
												JSONObject tempObject = (JSONObject) array.get(i);
												BelongDistrict district = new BelongDistrict();
												district.district_id = tempObject.optString("district_id");
												district.district_name = tempObject.optString("district_name");
												temList.add(district);
											}
											if (temList.size() > 0) {
												// Same rule as the type lists: districtLists changes
												// only when at least one district came back.
												districtLists.clear();
												districtLists.addAll(temList);
												EventBus.getDefault().post(new BelongDistrictNoty(true));
												return;
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						ToastUtil.getInstance().showNetToast("未连接上服务器\n请稍后重试!");
						EventBus.getDefault().post(new BelongDistrictNoty(false));
					}
				});
	}

	public static void commitAddTerminalRequest(TerminalDetails request) {
		JSONObject postObject = new JSONObject();
		try {
			postObject.put("chain_id", ApiHelper.genChainId());
			postObject.put("version", PhoneUtil.getPackageVername(XPjApplication.getAppContext()));
			postObject.put("channel", "10301");
			postObject.put("terminal", "android");
			postObject.put("token", Account.getInstance().getToken());
			postObject.put("client_id", Account.getInstance().getClientID());
			postObject.put("user_role", Account.getInstance().getUserRole());
			postObject.put("enterprise_id", Account.getInstance().getEnterpriseId());
			// Here the uid goes into the outer envelope rather than into request_data.
			String uid = Account.getInstance().getUID();
			if (uid == null) {
				uid = "";
			}
			postObject.put("uid", uid);
			JSONObject requestObject = new JSONObject();
			String manufacturer_id = Account.getInstance().getEnterpriseId();
			if (manufacturer_id == null) {
				manufacturer_id = "";
			}
			requestObject.put("manufacturer_id", manufacturer_id);
			requestObject.put("district_id", request.district_id);
			// getBytes is called on terminal_name, shopkeeper_name, addr_detail and description,
			// so each must be non-null or a NullPointerException escapes before any request is
			// sent; the bytes use the default charset, UTF-8 on Android, so the text is decoded
			// back unchanged.
			requestObject.put("terminal_name", new String(request.terminal_name.getBytes(), "utf-8"));
			requestObject.put("shopkeeper_mobile", request.shopkeeper_mobile);
			requestObject.put("shopkeeper_phone", request.shopkeeper_phone);
			requestObject.put("shopkeeper_name", new String(request.shopkeeper_name.getBytes(), "utf-8"));
			requestObject.put("terminal_type_id", request.terminal_type_maintype_id);
			requestObject.put("terminal_subtype_id", request.terminal_type_subtype_id);
			// district_id is written a second time with the same value, so the key ends up holding
			// request.district_id either way.
			requestObject.put("district_id", request.district_id);
			requestObject.put("province_id", request.province_id);
			requestObject.put("city_id", request.city_id);
			requestObject.put("area_id", request.area_id);
			requestObject.put("addr_detail", new String(request.addr_detail.getBytes(), "utf-8"));
			requestObject.put("week", request.week);

			// The location travels in a nested terminal_position object rather than as top-level
			// fields of request_data.
			JSONObject positionObject = new JSONObject();
			positionObject.put("longitude", request.longitude);
			positionObject.put("latitude", request.latitude);
			positionObject.put("description", new String(request.description.getBytes(), "utf-8"));
			requestObject.put("terminal_position", positionObject);
			postObject.put("request_data", requestObject);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestManager.httpRequest(postObject, ApiHelper.URL_APP_ADD_TERMINAL + ApiHelper.getAppend(),
				new IUrlRequestCallBack() {
					@Override
					public void urlRequestException(VolleyError result) {
						// Failure is posted first, then the Volley error is logged.
						EventBus.getDefault().post(new AddTerminalRequestNoty(false));
						LogUtil.v("AddTerminal---error>" + result.toString());
					}

					@Override
					public void urlRequestEnd(JSONObject result) {
						if (result != null && result.has("result")) {
							try {
								if (result.getString("result").equals("us.supply.success.0")) {
									JSONObject response_data = result.optJSONObject("response_data");
									if (response_data != null) {
										String manufacturer_id = response_data.optString("manufacturer_id");
										String terminal_id = response_data.optString("terminal_id");
										String district_id = response_data.optString("district_id");
										// All three returned ids must be non-empty; for example a
										// success code with terminal_id "" still posts failure.
										if (!TextUtils.isEmpty(manufacturer_id) && !TextUtils.isEmpty(terminal_id)
												&& !TextUtils.isEmpty(district_id)) {
											EventBus.getDefault().post(new AddTerminalRequestNoty(true, manufacturer_id, terminal_id, district_id));
											return;
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Logs the raw response, which may be null, before posting failure; no
						// toast is shown for this request.
						LogUtil.v("AddTerminal---success>" + result);
						EventBus.getDefault().post(new AddTerminalRequestNoty(false));
					}
				});
	}

	public static void commitModyfyTerminalRequest(TerminalDetails request) {
		JSONObject postObject = new JSONObject();
		try {
			postObject.put("chain_id", ApiHelper.genChainId());
			postObject.put("version", PhoneUtil.getPackageVername(XPjApplication.getAppContext()));
			postObject.put("channel", "10301");
			postObject.put("terminal", "android");
			postObject.put("token", Account.getInstance().getToken());
			postObject.put("client_id", Account.getInstance().getClientID());
			postObject.put("user_role", Account.getInstance().getUserRole());
			postObject.put("enterprise_id", Account.getInstance().getEnterpriseId());
			String uid = Account.getInstance().getUID();
			if (uid == null) {
				uid = "";
			}
			postObject.put("uid", uid);
			JSONObject requestObject = new JSONObject();
			String manufacturer_id = Account.getInstance().getEnterpriseId();
			if (manufacturer_id == null) {
				manufacturer_id = "";
			}
			requestObject.put("manufacturer_id", manufacturer_id);
			requestObject.put("district_id", request.district_id);
			// Unlike the add request, this one sends the existing terminal_id and check_version as
			// terminal_version, and has no terminal_position.
			requestObject.put("terminal_id", request.terminal_id);
			requestObject.put("terminal_name", new String(request.terminal_name.getBytes(), "utf-8"));
			requestObject.put("shopkeeper_mobile", request.shopkeeper_mobile);
			requestObject.put("shopkeeper_phone", request.shopkeeper_phone);
			requestObject.put("shopkeeper_name", new String(request.shopkeeper_name.getBytes(), "utf-8"));
			requestObject.put("terminal_type_id", request.terminal_type_maintype_id);
			requestObject.put("terminal_subtype_id", request.terminal_type_subtype_id);
			requestObject.put("district_id", request.district_id);
			requestObject.put("province_id", request.province_id);
			requestObject.put("city_id", request.city_id);
			requestObject.put("area_id", request.area_id);
			requestObject.put("terminal_version", request.check_version);
			requestObject.put("addr_detail", new String(request.addr_detail.getBytes(), "utf-8"));
			requestObject.put("week", request.week);

			postObject.put("request_data", requestObject);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestManager.httpRequest(postObject, ApiHelper.URL_UPDATE_UNVERIFY_TERMINAL + ApiHelper.getAppend(),
				new IUrlRequestCallBack() {
					@Override
					public void urlRequestException(VolleyError result) {
						EventBus.getDefault().post(new ModyfyTerminalRequestNoty(false));
						LogUtil.v("AddTerminal---error>" + result.toString());
					}

					@Override
					public void urlRequestEnd(JSONObject result) {
						if (result != null && result.has("result")) {
							try {
								// Only the result code decides success; response_data is not read.
								if (result.getString("result").equals("us.supply.success.0")) {
									EventBus.getDefault().post(new ModyfyTerminalRequestNoty(true));
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						LogUtil.v("AddTerminal---success>" + result);
						EventBus.getDefault().post(new ModyfyTerminalRequestNoty(false));
					}
				});
	}

	/**
	 * 查询区域详细内容（行政省市区id）
	 * 
	 * @param district_id
	 */
	public static void commitQueryDistrictDetail(String district_id) {
		JSONObject postObject = new JSONObject();
		try {
			postObject.put("chain_id", ApiHelper.genChainId());
			postObject.put("version", PhoneUtil.getPackageVername(XPjApplication.getAppContext()));
			postObject.put("channel", "10301");
			postObject.put("terminal", "android");
			postObject.put("token", Account.getInstance().getToken());
			postObject.put("client_id", Account.getInstance().getClientID());
			postObject.put("user_role", Account.getInstance().getUserRole());
			postObject.put("enterprise_id", Account.getInstance().getEnterpriseId());
			JSONObject requestObject = new JSONObject();
			String manufacturer_id = Account.getInstance().getEnterpriseId();
			if (manufacturer_id == null) {
				manufacturer_id = "";
			}
			requestObject.put("manufacturer_id", manufacturer_id);
			requestObject.put("district_id", district_id);
			postObject.put("request_data", requestObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestManager.httpRequest(postObject, ApiHelper.URL_QUER_DISTRICT_DETAILS + ApiHelper.getAppend(),
				new IUrlRequestCallBack() {
					@Override
					public void urlRequestException(VolleyError result) {
						EventBus.getDefault().post(new QueryDistrictRequestNoty(false));
						LogUtil.v("AddTerminal---error>" + result.toString());
					}

					@Override
					public void urlRequestEnd(JSONObject result) {
						if (result != null && result.has("result")) {
							try {
								if (result.getString("result").equals("us.supply.success.0")) {
									JSONObject response_data = result.optJSONObject("response_data");
									if (response_data != null) {
										JSONObject ubietyObject = response_data.optJSONObject("ubiety_district");
										if (ubietyObject != null) {
											JSONArray array = ubietyObject.optJSONArray("business_scope_list");
											if (array != null && array.length() > 0) {
												// Only the first entry of business_scope_list is
												// used, whatever the array length.
												JSONObject object = array.getJSONObject(0);
												StringBuilder builder = new StringBuilder();
												// All three ids must be non-empty; for example
												// province "11", city "1101" and area "110105" give
												// "11,1101,110105", while a missing area_id leaves
												// the builder empty and the failure path runs.
												if (!TextUtils.isEmpty(object.optString("province_id")) && !TextUtils.isEmpty(object.optString("city_id"))
														&& !TextUtils.isEmpty(object.optString("area_id"))) {
													builder.append(object
															.optString("province_id")).append(",")
															.append(object.optString("city_id")).append(",")
															.append(object.optString("area_id"));
												}
												if (builder.length() > 0) {
													QueryDistrictRequestNoty noty = new QueryDistrictRequestNoty(true);
													noty.setId(builder.toString());
													EventBus.getDefault().post(noty);
													return;
												}
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Every non-success path here logs the response, shows the network toast
						// and posts failure.
						LogUtil.v("AddTerminal---success>" + result);
						ToastUtil.getInstance().showNetToast("未连接上服务器\n请稍后重试!");
						EventBus.getDefault().post(new QueryDistrictRequestNoty(false));
					}
				});
	}

}
