/*
 * Central table of build switches, service identifiers and server endpoints. IS_RELEASE picks one
 * of two server bases when the class initializes. Every API constant is that base plus a path
 * ending in "?", so callers append query parameters directly. The image bases and the update file
 * location are fixed and ignore IS_RELEASE.
 */
package com.callaza.ordermeal.config;

/**
 * @Description:常量
 */

public class Constant {

    /**
     * This is a compile-time constant, so changing it needs a rebuild. It is the only switch
     * between the two server bases.
     */
    public final static boolean IS_RELEASE = true;//true：正式环境  false：测试环境

    /**
     * 包名
     */
    public final static String APP_NAME = "ordermeal";

    /**
     * bugly bugly_appid
     */
    public static final String BUGLY_APPID = "YOUR_BUGLY_APP_ID";

    /**
     * 讯飞语音 APPID
     */
    public final static String SPEECH_ID = "YOUR_SPEECH_APP_ID";

    /**
     * 微信商家ID
     */
    public static final String WX_MCH_ID = "YOUR_WX_MCH_ID";
    /**
     * 微信appid
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * 支付宝appid
     */
    public static final String ZFB_APP_ID = "YOUR_ALIPAY_APP_ID";

    /**
     * 服务器网络地址
     */
    private static final String SERVER_ADDRESS_TEST = "https://api-test.example";
    /**
     * Only one of the two bases is ever used, and URL below makes the choice.
     */
    private static final String SERVER_ADDRESS_RELEASE = "https://api.example";

    /**
     * 服务器网络地址
     */
    public static final String URL = IS_RELEASE ? SERVER_ADDRESS_RELEASE : SERVER_ADDRESS_TEST;
    /**
     * 地址 接口
     */
    public static final String address_list = URL + "/api/address/list?";//地址列表
    /**
     * Each endpoint string is built once from URL when the class loads, so all endpoints always
     * share one environment.
     */
    public static final String address_add = URL + "/api/address/add?";//新增地址
    public static final String address_get = URL + "/api/address/get?";//查询地址
    public static final String address_delete = URL + "/api/address/delete?";//删除地址
    public static final String address_update = URL + "/api/address/update?";//更新地址

    /**
     * 账户 接口
     */
    public static final String accounting_list = URL + "/api/accounting/list?";//账户余额

    /**
     * 优惠券 接口
     */
    public static final String coupon_listNew = URL + "/api/coupon/listNew?";//领取/未使用/已使用/已过期优惠券列表
    /**
     * Listing collected coupons, browsing uncollected usable coupons and collecting a coupon are
     * three separate calls.
     */
    public static final String coupon_notCollectList = URL + "/api/coupon/notCollectList?";//未领取但可用的优惠券列表
    public static final String coupon_addCollect = URL + "/api/coupon/addCollect?";//优惠券添加到领取列表

    /**
     * 会员 接口
     */
    public static final String member_get = URL + "/api/member/get?";//查询会员
    public static final String member_update = URL + "/api/member/update?";//更新会员
    public static final String member_addBusinessMember = URL + "/api/member/addBusinessMember?";//添加商铺会员
    public static final String member_deleteBusinessMember = URL + "/api/member/deleteBusinessMember?";//删除商铺会员
    public static final String member_listBusiness = URL + "/api/member/listBusiness?";//商铺会员列表
    /**
     * This flag is the same one NewMemberBean holds: 1 for a new member, 2 for an existing one.
     */
    public static final String member_getNewMemberFlag = URL + "/api/member/getNewMemberFlag?";//获取是否是新会员 返回 字段值为1：新会员  2：老会员
    public static final String gradeMember_list = URL + "/api/gradeMember/list?";//会员等级列表

    /**
     * 订单 接口
     */
    public static final String order_list = URL + "/api/order/list?";//订单列表
    public static final String order_getDetail = URL + "/api/order/getDetail?";//订单详情
    public static final String order_get = URL + "/api/order/get?";//订单查询
    public static final String order_add = URL + "/api/order/add?";//新增订单
    public static final String order_delete = URL + "/api/order/delete?";//删除订单
    public static final String order_cancel = URL + "/api/order/cancel?";//取消订单
    public static final String order_getOrderQueueNo = URL + "/api/order/getOrderQueueNo?";//订单排队号
    public static final String order_getOrderQueueCounts = URL + "/api/order/getOrderQueueCounts?";//订单排队号数

    /**
     * 充值 接口
     */
    public static final String recharge_list = URL + "/api/recharge/list?";//充值列表
    public static final String recharge_add = URL + "/api/recharge/add?";//新增充值记录

    /**
     * 商铺 接口
     */
    public static final String business_list = URL + "/api/business/list?";//商铺列表
    public static final String business_get = URL + "/api/business/get?";//商铺查询
    public static final String businessVedio_list = URL + "/api/businessVedio/list?";//商铺视频列表
    /**
     * 商品 接口
     */
    public static final String productAdv_list = URL + "/api/productAdv/list?";//商品广告列表
    public static final String catalog_list = URL + "/api/catalog/list?";//商品大类列表
    public static final String product_list = URL + "/api/product/list?";//商品列表
    public static final String product_get = URL + "/api/product/get?";//商品查询

    /**
     * 登录 接口
     */
    public static final String login_login = URL + "/api/login/login?";
    /**
     * All login actions, including sending an SMS and resetting a password, use the same base and
     * take their parameters after the "?".
     */
    public static final String login_logout = URL + "/api/login/logout?";
    public static final String login_reg = URL + "/api/login/reg?";
    public static final String login_checkMobile = URL + "/api/login/checkMobile?";
    public static final String login_sendSms = URL + "/api/login/sendSms?";
    public static final String login_updatePassword = URL + "/api/login/updatePassword?";
    public static final String login_findPassword = URL + "/api/login/findPassword?";

    /**
     * 支付 接口
     */
    public static final String pay_wxpackage = URL + "/api/pay/wxpackage?";
    /**
     * The package and recharge endpoints come in pairs, one path for wx and one for ali, with
     * pay_aliauth as a separate call.
     */
    public static final String pay_alipackage = URL + "/api/pay/alipackage?";
    public static final String pay_wxrecharge = URL + "/api/pay/wxrecharge?";
    public static final String pay_alirecharge = URL + "/api/pay/alirecharge?";
    public static final String pay_aliauth = URL + "/api/pay/aliauth?";

    /**
     * 文件 接口
     */
    public static final String file_upload = URL + "/api/file/upload?";//文件上传

    /**
     * 快报 接口
     */
    public static final String news_list = URL + "/api/news/list?";//商铺快报

    /**
     * 反馈 接口
     */
    public static final String feedBack_add = URL + "/api/feedBack/add?";//添加反馈信息

    /**
     * 服务专区 接口
     */
    public static final String zone_list = URL + "/api/zone/list?";//服务专区列表
    /**
     * Closed zones have their own endpoint rather than a filter parameter on zone_list.
     */
    public static final String zone_closeList = URL + "/api/zone/closeList?";//关闭专区列表


    /**
     * 共用图片路径
     */
    public static final String PIC_ADV_URL = "http://203.0.113.10:81/images/static/img/productadvimages/";
    /**
     * The image bases end in "/" and do not depend on IS_RELEASE. Callers append an image file
     * name, as VedioListAdapter does with PIC_MATERIAL_URL.
     */
    public static final String PIC_PRODUCT_URL = "http://203.0.113.10:81/images/static/img/productimages/";
    public static final String PIC_MATERIAL_URL = "http://203.0.113.10:81/images/static/img/materialimages/";


    /**
     * The update file location is fixed as well and ignores IS_RELEASE. Its two parts are joined
     * at compile time.
     */
    public static final String UPDATE_XML = "https://www.site.example/download/android/" + "update.xml";  //更新地址


}
