/*
 * Integer result codes shared by the request classes; NetworkUtil.getErrorMessage maps a code to
 * its message. NO_ERROR (0) is the success value every shown response handler tests for. Several
 * values are shared by two names.
 */
package com.garnetix.network;

import com.garnetix.utils.NotProguard;

public class NetworkCode implements NotProguard {

    public static final int ACCOUNT_F_N_LEGAL = -100; // 用户名不合法或者非中文
    public static final int PASS_F_N_LEGAL = -101; // 密码不合法
    public static final int ACCOUNT_DISPEAR = -103; // 账号已被删除
    public static final int USERNAME_PASSWORD_ERROR = -104;//用户名或密码错误
    public static final int CANOT_REGIST = -105;//停止游戏中心的用户注册
    public static final int REIGST_ERROR = -106;//注册失败
    public static final int USERNAME_EXISTS = -107;//用户名已存在
    public static final int ACCOUNT_VERTIFY_ERROR = -108;//问题用户密码设置错误
    public static final int EMAIL_FORMAT_INCORRECT = -116;//邮箱格式不正确
    public static final int NO_ERROR = 0;

    /**
     * PARAMS_ERROR and REQUEST_PARAMETER_ERROR both equal -5, so a switch can use only one of them
     * and a code cannot tell them apart.
     */
    public static final int PARAMS_ERROR = -5;//请求参数错误
    public static final int REQUEST_PARAMETER_ERROR = -5;//请求参数错误

    public static final int NOTSET_TWITTER_CONF = -30000;//未设置Twitter参数
    public static final int BIND_MUCHACCOUNT = -30002;//一个第三方平台账号（如Twitter），绑定到多个用户ID上

    public static final int BOUND_EMAIL_ALREADY = -120;//已经绑定过邮箱
    public static final int EMAIL_HAS_BEEN_BOUND = -117;//邮箱已经被其他用户绑定
    public static final int EMAIL_NOT_REGISTERED = -118;//未绑定过邮箱

    /**
     * GarnetixRequest retries once on this code, on PARSE_JSON_ERROR, on NETWORK_TIMED_OUT and on
     * UNKNOWN_SERVER_ERROR, for requests to a garnetix.com address.
     */
    public static final int UNKNOWN_HOST_ERROR = 5;

    public static final int PARSE_JSON_ERROR = 6;//解析json异常

    public static final int REQUEST_NOTRECOGNIZED = -17;

    public static final int PAY_VERIFY_ORDER_FAILED = -19033;//支付订单校验失败
    public static final int PAY_ORDERID_NOT_EXISTS = -19032;
    public static final int PAY_VERIFY_ORDER_TIMED_OUT = -19034;//调用google验证订单接口超时


    public static final int VERTIFY_THIREDPLATFORM_ERROR = -28002;
    public static final int TP_NUMBER_ALREADY_BIND =-28003;
    public static final int TP_TOKEN_INVALID = -28001;
    public static final int PAY_TIMED_OUT = -23002;
    /**
     * CLIENT_ERROR and SERVER_ERROR share -10 in the same way.
     */
    public static final int CLIENT_ERROR = -10;
    public static final int SERVER_ERROR = -10;


    public static final int TOKEN_INVALID = -16;
    public static final int INTERFECE_UNAUTHORIZED_ACCESS = -15;//请求资源未被授权访问
    public static final int CLIENT_REQUEST_APPID_ERROR = -6;//请求的appid与游戏包名不一致

    public static final int SEVENGA_ERROR_ALREADY_IS_FORMAL_USER = -8001;
    public static final int UNAUTHORIZED_ACCESS = -8;//请求资源未被授权访问

    public static final int FORBIDDEN_REGIST = -50001; //禁止注册
    public static final int FORBIDDEN_LOGIN = -50002; //禁止登录

    /**
     * CheckUpdateRequest reads this code with non-null data as an available update rather than a
     * failure.
     */
    public static final int NETWORK_NOT_AVAILABLE=0x0001; //网络不可用
    public static final int NETWORK_TIMED_OUT=0x0002; //网络超时
    public static final int NETWORK_INTERRUPTED=0x0003; //网络中断
    public static final int UNKNOWN_SERVER_ERROR=0x0004; //非法服务器地址



}
