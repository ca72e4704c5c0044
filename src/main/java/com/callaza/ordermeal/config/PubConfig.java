/*
 * Holds shared app-wide values: the index of the bottom navigation tab currently shown, paging
 * defaults, and string keys for passing values and beans between screens. The keys are plain
 * strings, so two constants with equal text would collide. Every key here equals its own constant
 * name.
 */
package com.callaza.ordermeal.config;

/**
 * @Description:全局的常量
 */

public class PubConfig {

    /**
     * This is the only non-final field and is shared static state. It holds one of the
     * FRAGMENT_ITEM values 0 to 3, and like any static field it is lost when the process ends.
     */
    public static int CUR_FRAGMENT = 0;  //当前应用显示的底部导航的index
    public static final int FRAGMENT_ITEM_0 = 0;
    public static final int FRAGMENT_ITEM_1 = 1;
    public static final int FRAGMENT_ITEM_2 = 2;
    public static final int FRAGMENT_ITEM_3 = 3;

    /**
     * Paging starts at page 1, not 0, with 10 rows per page, so page 3 covers rows 21 to 30.
     */
    public static final int PAGE_SIZE = 10;//每页条数
    public static final int PAGE_INDEX = 1;//第几页

    /**
     * SOURCEID and BusinessId both describe a shop id but are different keys. A value stored under
     * one is not found under the other.
     */
    public static final String SOURCEID = "SOURCEID";//商铺id

    public static final String FisrtPush = "FisrtPush";

    public static final String Register = "Register";//是否 需要注册

    public static final String IsAdd = "IsAdd";//商铺  是否已添加成功标识

    public static final String Title = "Title";//标题
    public static final String LogoPath = "LogoPath";//路径
    public static final String Order = "Order";//用于商品列表 到详情各种点击操作 标识
    public static final String Remark = "Remark";//备注

    public static final String Push = "Push";//用于  促销 详情的标识
    public static final String Account = "Account";//用于 账户详情的标识

    public static final String IsFans = "IsFans";//是否是粉丝标识
    public static final String IsCoupon = "IsCoupon";//是否已领取优惠券标识
    public static final String IsRecharge = "IsRecharge";//是否已充值标识

    public static final String zoneId = "zoneId";//服务专区id

    public static final String OrderId = "OrderId";//订单id

    public static final String BusinessId = "BusinessId";//商铺id


    public static final String Url = "Url";//活动地址


    public static final String Coupon = "Coupon";
    public static final String Msg = "Msg";


    public static final String JbListBean = "JbListBean";//积分 当前余额bean
    public static final String BusinessList = "BusinessList";//当前商铺bean
    public static final String AddressBean = "AddressBean";//地址bean -地址集合
    public static final String Address = "Address";//地址bean
    public static final String CouponBean = "CouponBean";//优惠券bean
    public static final String BusinessListBean = "BusinessListBean";//商铺bean
    public static final String GradeBean = "GradeBean";//商铺等级bean
    public static final String MsgBean = "MsgBean";//消息bean
    public static final String OrderBean = "OrderBean";//订单bean
    public static final String ProductBean = "ProductBean";//订单对应商品信息bean
    public static final String RechargeBean = "RechargeBean";//充值bean
    public static final String RechargeListBean = "RechargeListBean";//充值记录bean
    public static final String VedioListBean = "VedioListBean";//宣传视频bean
    /**
     * CatalogBean and AdBean are separate keys, even though both are described as banner ad beans.
     */
    public static final String CatalogBean = "CatalogBean";//轮播广告bean

    public static final String ShopList = "ShopList";// 购物车数据集合
    public static final String PushBean = "PushBean";//促销推送testbean
    public static final String Banner = "Banner";//轮播广告
    public static final String Grade = "Grade";//商铺等级
    public static final String AdBean = "AdBean";//轮播广告bean
    public static final String CloseListBean = "CloseListBean";//关闭专区列表bean
    public static final String Pwd = "Pwd";//密码
}
