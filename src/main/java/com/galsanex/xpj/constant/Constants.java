/*
 * Holds nothing but constants, with no behavior. Nested classes group the integer ids 1 to 8 and
 * two sets of upper-case event strings. The outer class holds lower-case snake-case keys such as
 * "page_no" and "uid", upper-case tags such as "APP_ORDER", integer hint flags (0 and 1), and
 * result codes shaped like "us.supply.user.error.11001". Every member is a compile-time constant,
 * so code that uses one compiles the literal into itself and must be rebuilt when a value here
 * changes. Several names share one value: RESULT and US_SUPPLY_USER_RESULT are both "result",
 * USER_NAME and USER_REGISTER are both "username", and UserType and UserRole both define
 * "employee" and "postman". Comparing input against either name of such a pair gives the same
 * outcome.
 */
package com.galsanex.xpj.constant;

/**
 * Description: 常量类
 */
public class Constants {

    /**
     * Integer ids 1 through 8, each distinct, so they can serve together as case labels in one
     * switch without a duplicate-label error. This is a non-static inner class, yet it may declare
     * static fields because each one is a static final primitive set from a constant, which Java
     * treats as a constant variable. Before Java 16, adding a static field that is not such a
     * constant here would fail to compile. Members are read through the qualified name, as in
     * Constants.WebHandId.WEB_HOME_PAGE, with no instance needed.
     */
    public class WebHandId {
        /**
         * Lowest id. The ids run 1 to 8 with no gaps, so a new entry needs 9 or higher to stay
         * unique and to keep switch labels distinct.
         */
        public static final int WEB_HANDID_ONE      = 1;
        public static final int WEB_SUCCESS_TWO     = 2;
        /**
         * Holds 3, and WEB_FAILED_EIGHT holds 8. Code that treats both as failure has to test both
         * values.
         */
        public static final int WEB_FAILED_THREE    = 3;
        /**
         * Holds 4, not 3. The number word in a name in this group does not give its value, so
         * compare against the constant itself rather than a literal read from the name.
         */
        public static final int WEB_ACTION_THREE    = 4;
        /**
         * Pairs by name with webEventType.DISABLE_BACK, but this is an int and that is a String,
         * and nothing here maps one to the other.
         */
        public static final int WEB_DISABLE_BACK    = 5;
        public static final int WEB_ENABLE_BACK     = 6;
        /**
         * Holds 7, between the back-navigation pair (5 and 6) and WEB_FAILED_EIGHT (8).
         */
        public static final int WEB_HOME_PAGE       = 7;
        /**
         * Highest id. It keeps the same name pattern as WEB_FAILED_THREE but has its own value.
         */
        public static final int WEB_FAILED_EIGHT    = 8;
    }

    /**
     * Event names held as Strings. Check them with equals or a string switch. The == operator only
     * matches the same instance: it holds between literals and constants because they are
     * interned, but not for strings built at runtime, such as text parsed from a message.
     */
    public class WebEvent {
        /**
         * The only value in this group that is lower-case snake case. String comparison is
         * case-sensitive, so "WEB_SWITCH_TO_APP" would not match it.
         */
        public static final String WEB_SWITCH_TO_APP   = "web_switch_to_app";
        public static final String APP_ACTION          = "APP_ACTION";
        /**
         * Same text as the outer Constants.APP_REPORT_FORMS, so a string checked against either
         * constant gives the same answer. Editing only one of the two would make them diverge.
         */
        public static final String APP_REPORT_FORMS    = "APP_REPORT_FORMS";
        /**
         * GOODS_TARGET and GOODS_PROMOTION share the "GOODS_" prefix, so a prefix test would match
         * both, while equals tells them apart.
         */
        public static final String GOODS_TARGET        = "GOODS_TARGET";
        public static final String GOODS_PROMOTION     = "GOODS_PROMOTION";
    }

    /**
     * Named with a lower-case first letter, and referenced as written, Constants.webEventType.
     * Each value here is the same text as its field name, so renaming a field leaves its value,
     * and any equals check on that value, unchanged.
     */
    public class webEventType {

        /**
         * The String form of this name. The integer id with a matching name is
         * WebHandId.WEB_ENABLE_BACK (6), a separate constant of a different type.
         */
        public static final String ENABLE_BACK  = "ENABLE_BACK";
        /**
         * The integer id with a matching name is WebHandId.WEB_DISABLE_BACK (5). A String and an
         * int never compare equal, so code handling both forms must check each.
         */
        public static final String DISABLE_BACK = "DISABLE_BACK";
        /**
         * Unlike ENABLE_BACK and DISABLE_BACK, this name has no integer counterpart in WebHandId.
         */
        public static final String ENTER_SUCCESS= "ENTER_SUCCESS";
    }

    /** Client端版本号 */
    public static final String VERSION = "version";
    /** 请求数据 */
    public static final String REQUEST_DATA = "request_data";
    /** 响应数据 */
    public static final String RESPONSE_DATA = "response_data";
    /** 请求页码 */
    public static final String PAGE_NUMBER = "page_no";
    /** 页面数量 */
    public static final String PER_PAGE_COUNT = "per_page";
    /** 唯一标识 */
    public static final String UID = "uid";



    /** 修改密码的操作类型 */
    public static final String OP_TYPE = "op_type";
    /** 找回密码的操作类型 */
    public static final String OP_TYPE_FIND_PASSWORD= "change_pwd";
    /**  用户名(手机号) */
    public static final String USER_NAME = "username";
    /** 账户 */
    public static final String ACCOUNT = "account";
    /**手机号码 */
    public static final String MOBILE = "mobile";
    /** 门店主手机号码 */
    public static final String SHOPKEEPER_MOBILE = "shopkeeper_mobile";
    /** 密码 */
    public static final String PASSWORD = "password";
    /** 新密码 */
    public static final String NEW_PASSWORD = "new_password";
    /** 旧密码 */
    public static final String OLD_PASSWORD = "old_password";



    /** 百度地址的细节 */
    public static final String ADDR_DETAIL = "addr_detail";
    /** 纬度(百度地图的纬度) */
    public static final String LATITUDE = "latitude";
    /** 经度(百度地图的经度) */
    public static final String LONGITUDE = "longitude";



    /** 服务器时间 */
    public static final String SERVER_TIME = "server_time";
    /** 结果 */
    public static final String RESULT = "result";
    /** token */
    public static final String TOKEN = "token";
    /** 描述 */
    public static final String DESCRIPTION = "description";



    /** 区县的唯一id */
    public static final String DISTRICT_ID = "district_id";
    /** 区县 */
    public static final String DISTRICT = "district";


    /** 检核ID */
    public static final String CHECK_ID = "check_id";

    /**  成功时返回的标识 */
    public static final String US_SUPPLY_USER_RESULT = "result";
    /** 注册或登录或者修改密码或者获取验证码时调用接口或注册或登录或者修改密码或者获取验证码时调用接口成功 */
    public static final String US_SUPPLY_USER_SUCCESS = "us.supply.success.0";
    /** 系统不可用 */
    public static final String US_SUPPLY_USER_ERROR_CODE_100 = "us.supply.error.100";
    /** 用户不存在 */
    public static final String US_SUPPLY_USER_ERROR_CODE_11001 = "us.supply.user.error.11001";
    /** 用户已存在 */
    public static final String US_SUPPLY_USER_ERROR_CODE_11002 = "us.supply.user.error.11002";
    /** 该手机号用户角色已经存在 */
    public static final String US_SUPPLY_USER_ERROR_CODE_11003 = "us.supply.user.error.11003";
    /** 密码错误 */
    public static final String US_SUPPLY_USER_ERROR_CODE_11004 = "us.supply.user.error.11004";
    /** 验证码已经失效 */
    public static final String US_SUPPLY_USER_ERROR_CODE_11005 = "us.supply.user.error.11005";
    /** 没有这个错误的error_code */
    public static final String US_SUPPLY_USER_ERROR_CODE_11006 = "us.supply.user.error.11006";
    /** 验证码发送失败 */
    public static final String US_SUPPLY_USER_ERROR_CODE_11007 = "us.supply.user.error.11007";
    /** 新旧密码一致 */
    public static final String US_SUPPLY_USER_ERROR_CODE_11008 = "us.supply.user.error.11008";
    /** 黑名单账户 */
    public static final String US_SUPPLY_USER_ERROR_CODE_11009 = "us.supply.user.error.11009";
    /** 该用户不存在 */
    public static final String US_SUPPLY_USER_ERROR_CODE_110010 = "us.supply.user.error.11010";
    /** 无法找到该客户经理 */
    public static final String US_SUPPLY_USER_ERROR_CODE_110011 = "us.supply.user.error.11011";
    /** 拜访单记录已经存在 */
    public static final String US_SUPPLY_USER_ERROR_CODE_110012 = "us.supply.user.error.11012";
    /** 厂家用户沒有終端列表 */
    public static final String US_SUPPLY_USER_ERROR_CODE_180003 = "us.supply.member.error.180003";
    /** 请求错误 */
    public static final String US_SUPPLY_USER_ERROR_CODE_180004 = "us.supply.member.error.180004";
    /** 拜访记录错误 */
    public static final String US_SUPPLY_VISIT_ERROR = "us.supply.visit.error.220004";
    /** 现在的时间已经不是上午，或者下午，只能记录下午或者上午的时间了，或在半小时之内不可以重复签到 */
    public static final String US_SUPPLY_USER_ERROR_CODE_11016 = "us.supply.user.error.11016";
    /** 错误 */
    public static final int HINT_ERROR = 1;
    /** 成功 */
    public static final int HINT_SUCCESS = 0;
    /** 验证码 */
    public static final String VERIFY_CODE = "verify_code";
    /** 用户类型 */
    public static final String USER_TYPE = "user_type";
    /** 用户角色 */
    public static final String USER_ROLE = "user_role";
    /** 关于用户登录的类型 */
    public class UserType {
        /** 关于用户登录的类型-客户经理 */
        public static final String EMPLOYEE = "employee";
        /** 关于用户登录的类型-邮政经理 */
        public static final String POSTMAN = "postman";
        /** 关于用户登录的类型-厂家经理 */
        public static final String MANUFACTURER = "manufacturer";
    }
    /** 关于用户登录的角色 */
    public class UserRole {
        /** 关于用户登录的角色-客户经理 */
        public static final String MANAGER = "manager";
        /** 关于用户登录的角色-业务员 */
        public static final String SALESMAN = "salesman";
        /** 关于用户登录的角色-员工经理 */
        public static final String EMPLOYEE = "employee";
        /** 关于用户登录的角色-邮政经理*/
        public  static final String POSTMAN = "postman";
    }

    /** 需要答复的战略类型 */
    public static final String EVENT_TYPE = "event_type";
    /** 终端名称 */
    public static final String TERMINAL_NAME = "terminal_name";
    /** 链ID */
    public static final String CHAIN_ID = "chain_id";
    /**  请求事件列表 */
    public static final String EVENT = "event";
    /** 阅读情况 */
    public static final String READ_STATUS = "read_status";
    /** 方案上一级 */
    public static final String UPPER = "upper";
    /** 战略信息 */
    public static final String SER_MANAGE = "SER_MANAGE";
    /** 终端信息（apply.findTerminalDetails接口） */
    public static final String TERMINAL = "terminal";
    /** 客户端类型 */
    public static final String TERMINAL_TYPE = "android";
    /** passKey */
    public static final String SER_KEY = "SER_KEY";




    /** 门店主的姓名 */
    public static final String SHOPKEEPER_NAME = "shopkeeper_name";
    /** 终端型号 */
    public static final String TERMINAL_SUBTYPE_ID = "terminal_subtype_id";
    /** 终端类型ID */
    public static final String TERMINAL_TYPE_ID = "terminal_type_id";
    /** 用户在线情况 */
    public static final String USER_ONLINE = "user_online";
    /** 手机端推送的ID */
    public static final String JPUSH_ID = "jpush_id";
    /** 邮政信息 */
    public static final String POSTMAN_LIST = "POSTMAN_LIST";
    /** 邮政员工信息 */
    public static final String SALEMAN_ONE = "SALEMAN_ONE";
    /** 终端信息(titanic.getJobTerList) */
    public static final String TERMINAL_LIST = "TERMINAL_LIST";
    /** 统计日期 */
    public static final String STATISTICS_DATE = "STATISTICS_DATE";
    /** 注册时,用户名 */
    public static final String USER_REGISTER = "username";
    /** 营销信息 */
    public static final String APP_MESSAGE = "APP_MESSAGE";
    /** 营销订单 */
    public static final String APP_ORDER = "APP_ORDER";
    /** 报表 */
    public static final String APP_REPORT_FORMS = "APP_REPORT_FORMS";
    /** 厂家报表 */
    public static final String MANU_REPORT_FORMS = "MANU_REPORT_FORMS";
    /** 厂家报表 */
    public static final String MANU_POST_REPORT_FORMS = "MANU_POST_REPORT_FORMS";
    /** 销量达成 */
    public static final String APP_NONJOB = "APP_NONJOB";
    /** 巡回拜访 */
    public static final String APP_VISIT = "APP_VISIT";
    /** 桌面小化件标识 */
    public static final String APP_WIDGET = "APP_WIDGET";
    /** APP注销 */
    public static final String APP_LOGOFF = "APP_LOGOFF";
    /** 新账户 */
    public static final String NEW_ACCOUNT = "new_account";
    /** 厂家APP */
    public static final String APP_MANUFACTURER = "APP_MANUFACTURER";
    /** 新增订单 */
    public static final String ADD_ORDER = "ADD_ORDER";
    /** 订单详情 */
    public static final String ORDER_DETAIL = "ORDER_DETAIL";
    /** 订单列表 */
    public static final String ORDER_LIST = "ORDER_LIST";
    /** 统计区县 */
    public static final String DISTRICT_STATISTICS = "DISTRICT_STATISTICS";
    /** 订单历史 */
    public static final String ORDER_HISTORY = "ORDER_HISTORY";
    /** 修改门店主 */
    public static final String SHOPKEEPER_PHONE = "shopkeeper_phone";
    /** 终端一览 */
    public static final String APP_DISTRICT = "APP_DISTRICT";
    /** 公司 */
    public static final String COMPANY = "company";
    /** 时间间隔 */
    public static final String WEEK = "week";
    /** 访问次数 */
    public static final String VISIT_COUNT = "visit_count";
    /** 终端ID */
    public static final String TERMINAL_ID = "terminal_id";
    /** 新增终端 */
    public static final String ADD_TERMINAL = "ADD_TERMINAL";
    /** 终端详情 */
    public static final String TERMINLA_DETAILS = "terminla_details";
    /** 订单总金额 */
    public static final String TOTAL_COUNT = "total_count";
    /** 行政区ID */
    public static final String AREA_ID = "area_id";
    /** 城市ID */
    public static final String CITY_ID = "city_id";
    /** 是否达成 */
    public static final String IS_DEAL = "is_deal";
    /** 终端坐标 */
    public static final String TERMINAL_POSITION = "terminal_position";
    /** 渠道 */
    public static final String CHANNEL = "channel";
    /** 消息ID */
    public static final String MESSAGE_ID = "message_id";
    /** 邀请UID */
    public static final String INVITED_UID = "invited_uid";
    /** 历史拜访 */
    public static final String DISTRICT_HISTORY = "DISTRICT_HISTORY";
    /** 区县详情 */
    public static final String DISTRICT_DETAIL = "DISTRICT_DETAIL";
    /** 各区终端坐标 */
    public static final String DISTRICT_TERMINAL = "DISTRICT_TERMINAL";
    /** 厂家邀请经理 */
    public static final String MANU_INVITE_MANAGER = "MANU_INVITE_MANAGER";
    /** 当前操作用户UID */
    public static final String CURRENT_UID = "current_uid";
    /** 放弃管理厂家信息 */
    public static final String MANAGER_GIVE_UP = "MANAGER_GIVE_UP";
    /** 位置是否改变 */
    public static final String IS_POSITION_CHANGED = "is_position_changed";
    /** 客户经理UID */
    public static final String MANAGER_UID = "manager_uid";
    /** 厂家ID */
    public static final String MANUFACTURER_ID = "manufacturer_id";
    /** 是否关联企业*/
    public static final String IS_ENTERPRISE_LINKED = "is_enterprise_linked";
    /** 客户经理名称*/
    public static final String MANAGER_NAME = "manager_name";
    /** 经销商一览 */
    public static final String DISTRICT_LIST = "DISTRICT_LIST";
    /** 区县名称 */
    public static final String DISTRICT_NAME ="district_name";
    /** 区县列表 */
    public static final String DISTRICTS ="districts";
    /** 经销商名企业信息*/
    public static final String ENTERPRISE_INFO = "enterprise_info";
    /** 经销商企业类型*/
    public static final String ENTERPRISE_TYPE = "enterprise_type";
    /** 经销商企业ID*/
    public static final String ENTERPRISE_ID   = "enterprise_id";
    /** 省ID*/
    public static final String PROVINCE_ID = "province_id";
    /** 客户端ID*/
    public static final String CLIENT_ID ="client_id";
    /** 搜索条件*/
    public static final String SEARCH_CONDITION ="search_condition";
}
