/*
 * One screen both creates and edits a delivery address, chosen by the IsAdd extra; edit mode
 * receives the existing "Address" extra and fills the form from it. The region text comes either
 * from that address or from the static Tools.province, Tools.city and Tools.district, which a
 * one-shot AMap location fills when they, or the edited address's region, are incomplete. Saving
 * passes a confirm dialog, then save validates three fields and address_add posts to the add or
 * update endpoint; deleting likewise confirms and posts the id. Server code "0" sets RESULT_OK and
 * closes the screen, and code "9999" sends the user to log in again.
 */
package com.callaza.ordermeal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.AddressBean;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.config.RequestCodeCofig;
import com.callaza.ordermeal.util.GpsManager;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.util.Xutils;
import com.callaza.ordermeal.widget.ClearEditText;
import com.eltero.annotation.view.ViewInject;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class AddressAddActivity extends BaseActivity {

    @ViewInject(id = R.id.activity_address_add_edt_name)
    private ClearEditText mEdtName;
    @ViewInject(id = R.id.activity_address_add_edt_phone)
    private ClearEditText mEdtPhone;
    @ViewInject(id = R.id.activity_address_add_tv_provice, click = "onClick")
    private TextView mTvProvice;
    @ViewInject(id = R.id.activity_address_add_tb_nor)
    private ToggleButton mTbNor;
    @ViewInject(id = R.id.activity_address_add_edt_addressDetail)
    private ClearEditText mEdtAddressDetail;
    @ViewInject(id = R.id.activity_address_add_btn_del, click = "onClick")
    private Button mBtnDel;
    @ViewInject(id = R.id.activity_address_add_btn_save, click = "onClick")
    private Button mBtnSave;


    /**
     * Both are created in initGps before any startLocation call; after the first good fix the
     * client is destroyed and set to null, otherwise onDestroy releases it.
     */
    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationClient mLocationClient = null;

    /**
     * Read once from the IsAdd extra; it decides the title, button text, delete button visibility,
     * endpoint, and whether an id is sent.
     */
    private boolean mIsAdd = false;
    /**
     * Set only in edit mode; address_add and address_delete read its id and region fields when the
     * screen is editing.
     */
    private AddressBean.Address mAddress;


    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_address_add;
    }

    @Override
    protected void initComponent() {
        // Without a login nothing can be saved, so the screen asks for login and closes.
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
            finish();
        } else {
            mIsAdd = getIntent().getBooleanExtra("IsAdd", false);
            setTitleBarTitle((mIsAdd ? "\u6dfb\u52a0" : "\u4fee\u6539") + "\u6536\u8d27\u5730\u5740", true);
            // initGps has to run before setData and the GPS prompts below, because their callbacks
            // call startLocation on mLocationClient.
            initGps();

            if (mIsAdd) {
                // Add mode also gets a save entry in the title bar; it shows the same confirm
                // dialog as the save button.
                showTitleRightBtn("\u4fdd\u5b58", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSaveDialog();
                    }
                });
            } else {
                mAddress = (AddressBean.Address) getIntent().getSerializableExtra("Address");
                setData();
            }
            mBtnDel.setVisibility(mIsAdd ? View.GONE : View.VISIBLE);
            mBtnSave.setText(mIsAdd ? "\u4fdd\u5b58" : "\u4fdd\u5b58\u4fee\u6539");

            if (mIsAdd) {
                // A region already cached in Tools from an earlier fix is reused and shown
                // directly; only when any of its three parts is empty is a location requested, and
                // either answer to the GPS prompt starts it.
                if (StringUtil.isEmpty(Tools.province) || StringUtil.isEmpty(Tools.city) || StringUtil.isEmpty(Tools.district)) {
                    new GpsManager(mContext).doGps(RequestCodeCofig.REQUESTCODE_GPS, new GpsManager.GpsItemClick() {

                        @Override
                        public void onNoOpenGpsClick() {
                            mLocationClient.startLocation();
                        }

                        @Override
                        public void onOpenGpsClick() {
                            mLocationClient.startLocation();
                        }
                    });
                } else {
                    setTextContent();
                }
            }
        }

    }

    private void setData() {
        mEdtName.setText(StringUtil.getContent(mAddress.getLinkMan()));
        mEdtPhone.setText(StringUtil.getContent(mAddress.getLinkMobile()));
        mEdtAddressDetail.setText(StringUtil.getContent(mAddress.getAddressDetail()));
        // The region text is built from the address by Tools.getAddressProvice.
        mTvProvice.setText(Tools.getAddressProvice(mAddress));
        // An address missing any of province, city or area triggers a location fix. The fix
        // overwrites the region text, and address_add then sends the located region in place of
        // the address's own.
        if (StringUtil.isEmpty(mAddress.getProvince()) || StringUtil.isEmpty(mAddress.getCity()) || StringUtil.isEmpty(mAddress.getArea())) {
            new GpsManager(mContext).doGps(RequestCodeCofig.REQUESTCODE_GPS, new GpsManager.GpsItemClick() {

                @Override
                public void onNoOpenGpsClick() {
                    mLocationClient.startLocation();
                }

                @Override
                public void onOpenGpsClick() {
                    mLocationClient.startLocation();
                }
            });
        }
        mTbNor.toggle(1 == mAddress.getDefaultFlag());
    }

    private void initGps() {
        mLocationOption = new AMapLocationClientOption();
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
        // Asks for a single latest fix, which matches the listener stopping the client after the
        // first success.
        mLocationOption.setOnceLocationLatest(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A fix counts only when it is non-null with error code 0; any other result is
                // just logged and changes nothing.
                boolean isOk = false;
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        isOk = true;
                    } else {
                        LogUtil.d(aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                    }
                }
                if (isOk) {
                    // After the first good fix the client is stopped, destroyed and set to null,
                    // so onDestroy skips it.
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                    mLocationClient = null;
                    // The fix is kept in Tools' static fields, so a later add on this screen can
                    // reuse it without locating again.
                    Tools.province = aMapLocation.getProvince();
                    Tools.city = aMapLocation.getCity();
                    Tools.district = aMapLocation.getDistrict();
                    setTextContent();
                }
            }
        });
    }

    private void setTextContent() {
        // Joins the three parts with spaces, e.g. province P, city C and district D give "P C D";
        // each part goes through getContent first.
        mTvProvice.setText(StringUtil.getContent(Tools.province) + " " + StringUtil.getContent(Tools.city) + " " + StringUtil.getContent(Tools.district));
    }

    /**
     * 添加或修改收货地址
     */
    private void address_add(String mLinkMan, String mLinkMobile, String mAddressDetail) {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("sessionKey", LoginDP.getLogin().getSessionId());
            params.put("memberId", LoginDP.getLogin().getId());
            // An edited address whose region was complete was not located again: it keeps its own region.
            boolean own = !mIsAdd && !StringUtil.isEmpty(mAddress.getProvince()) && !StringUtil.isEmpty(mAddress.getCity()) && !StringUtil.isEmpty(mAddress.getArea());
            // E.g. editing an address with province, city and area all set sends those three; if
            // its area is empty, all three are taken from Tools instead.
            params.put("province", own ? mAddress.getProvince() : Tools.province);
            params.put("city", own ? mAddress.getCity() : Tools.city);
            params.put("area", own ? mAddress.getArea() : Tools.district);
            params.put("addressDetail", mAddressDetail);
            params.put("linkMan", mLinkMan);
            params.put("linkMobile", mLinkMobile);
            // The switch state is sent as 1 when on and 0 when off.
            params.put("defaultFlag", String.valueOf(mTbNor.getToggleState() ? 1 : 0));
            // Only an update sends the address id.
            if (!mIsAdd) {
                params.put("id", mAddress.getId());
            }

            // The loading dialog is closed in onSuccess and onError, not in onFinished.
            showLoadingDialog();
            Callback.CommonCallback<String> callBack = new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse mBaseResult = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    // Code "0" is success: a toast is shown, RESULT_OK is set for the caller, and
                    // the screen finishes.
                    if (mBaseResult != null && "0".equals(mBaseResult.getCode())) {
                        ToastUtil.showToast(mContext, (mIsAdd ? "\u4fdd\u5b58" : "\u4fee\u6539") + "\u6210\u529f");
                        setResult(RESULT_OK);
                        finish();
                    } else if (mBaseResult != null && "9999".equals(mBaseResult.getCode())) {
                        toLoginAgain(mBaseResult.getMsg());
                    } else {
                        // Any other reply shows its msg in a toast; a reply that fails to parse
                        // shows an empty toast.
                        ToastUtil.showToast(mContext, mBaseResult == null ? "" : mBaseResult.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    closeLoadingDialog();
                    // The exception message is added to the failure toast through getContent.
                    ToastUtil.showToast(mContext, (mIsAdd ? "\u4fdd\u5b58" : "\u4fee\u6539") + "\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5" + StringUtil.getContent(ex.getMessage()));
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            };
            // The same params go to the add or update endpoint, chosen by mIsAdd.
            Xutils.post(mIsAdd ? "https://user.shop.example/api/address/add?" : "https://user.shop.example/api/address/update?", params, callBack);
        }
    }


    /**
     * 删除收货地址
     */
    private void address_delete() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            // Delete sends only the session key and the address id; no memberId is sent.
            Map<String, String> params = new HashMap<String, String>();
            params.put("sessionKey", LoginDP.getLogin().getSessionId());
            params.put("id", mAddress.getId());

            showLoadingDialog();
            Callback.CommonCallback<String> callBack = new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse mBaseResult = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    if (mBaseResult != null && "0".equals(mBaseResult.getCode())) {
                        ToastUtil.showToast(mContext, "\u5220\u9664\u6210\u529f");
                        setResult(RESULT_OK);
                        finish();
                    } else if (mBaseResult != null && "9999".equals(mBaseResult.getCode())) {
                        toLoginAgain(mBaseResult.getMsg());
                    } else {
                        ToastUtil.showToast(mContext, mBaseResult == null ? "" : mBaseResult.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    closeLoadingDialog();
                    ToastUtil.showToast(mContext, "\u5220\u9664\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5" + StringUtil.getContent(ex.getMessage()));
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            };
            Xutils.post("https://user.shop.example/api/address/delete?", params, callBack);
        }
    }


    private void showDelDialog() {
        // The button marked yes in the comments is set as the negative button and starts the
        // delete; the no button has a null listener and only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("\u63d0\u793a");
        builder.setMessage("\u662f\u5426\u786e\u8ba4\u5220\u9664\uff1f");
        // 是
        builder.setNegativeButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Deletion starts only after confirmation; the reply is handled in address_delete.
                address_delete();

            }
        });
        // 否
        builder.setPositiveButton("\u53d6\u6d88", null);
        builder.create().show();
    }

    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("\u63d0\u793a");
        builder.setMessage("\u662f\u5426\u786e\u8ba4\u4fdd\u5b58\uff1f");
        // 是
        builder.setNegativeButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Validation runs only after confirmation, so an empty field is reported once the
                // user has already confirmed.
                save();

            }
        });
        // 否
        builder.setPositiveButton("\u53d6\u6d88", null);
        builder.create().show();
    }

    private void save() {
        // Each field is trimmed, so input of only spaces counts as empty.
        String mLinkMan = mEdtName.getText().toString().trim();
        String mLinkMobile = mEdtPhone.getText().toString().trim();
        String mAddressDetail = mEdtAddressDetail.getText().toString().trim();
        // Checks run in form order and stop at the first empty field, which gets a toast and
        // focus; e.g. a filled name with a blank phone focuses the phone field and sends nothing.
        if (StringUtil.isEmpty(mLinkMan)) {
            ToastUtil.showToast(mContext, getString(R.string.input_add_address_name));
            mEdtName.requestFocus();
        } else if (StringUtil.isEmpty(mLinkMobile)) {
            ToastUtil.showToast(mContext, getString(R.string.input_add_address_phone));
            mEdtPhone.requestFocus();
        } else if (StringUtil.isEmpty(mAddressDetail)) {
            ToastUtil.showToast(mContext, getString(R.string.input_add_address_address_detail));
            mEdtAddressDetail.requestFocus();
        } else {
            address_add(mLinkMan, mLinkMobile, mAddressDetail);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Coming back OK from the GPS step retries location on mLocationClient, which is
                // still set until a good fix has nulled it.
                case RequestCodeCofig.REQUESTCODE_GPS:
                    mLocationClient.startLocation();
                    break;
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_address_add_btn_del:
                showDelDialog();
                break;
            case R.id.activity_address_add_btn_save:
                showSaveDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The listener already destroys and nulls the client after a good fix, so it is released
        // here only when no fix succeeded.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }
}
