/*
 * Request codes that tell apart activity results and permission replies returned to a screen. They
 * run from 1111 to 1131 with no gaps or repeats, inside the stated range of 1000 to 2000.
 */
package com.callaza.ordermeal.config;

/**
 * @Description:请求码（1000-2000）
 */

public class RequestCodeCofig {
    /**
     * Each code must stay unique within a screen's result handling, so a new code should take the
     * next free number, 1132.
     */
    public static final int REQUESTCODE_PICK = 1111;//表示选择照片
    public static final int REQUESTCODE_CAMERA = 1112;//表示照相
    public static final int REQUESTCODE_MINE = 1113;//我的页面
    public static final int REQUESTCODE_ORDER = 1114;//切换到订单页面
    public static final int REQUESTCODE_REGISTER = 1115;//注册
    public static final int REQUESTCODE_RETRIEVE_PWD = 1116;//找回密码
    public static final int REQUESTCODE_GPS = 1117;//GPS请求码
    public static final int REQUESTCODE_ADDRESS = 1118;//选择新增地址请求码
    public static final int REQUESTCODE_ADDRESS_MANAGE = 1119;//地址管理请求码
    public static final int REQUESTCODE_AFFIRM_PAY = 1120;//确认订单请求码
    public static final int REQUESTCODE_USER_INFO = 1121;//编辑个人信息请求码
    public static final int REQUESTCODE_ORDER_DETAIL = 1122;//订单详情请求码
    public static final int REQUESTCODE_COUPON = 1123;//优惠券请求码
    /**
     * Permission codes share one sequence with activity result codes, so a permission reply and a
     * result never reuse a number.
     */
    public static final int REQUESTCODE_PERMISSION_CAMERA = 1124;//相机权限请求码
    public static final int REQUESTCODE_PERMISSION_STORAGE = 1125;//存储权限请求码
    public static final int REQUESTCODE_RECHARGE = 1126;//充值请求码
    public static final int REQUESTCODE_SUBMIT_ORDER = 1127;//提交订单请求码
    public static final int REQUESTCODE_REMARK = 1128;//备注请求码
    public static final int REQUESTCODE_BUSINESS = 1129;//商铺列表请求码
    public static final int REQUESTCODE_PERMISSION_NET = 1130;//网络权限请求码
    public static final int REQUESTCODE_BYCROP = 1131;//裁剪请求码


}
