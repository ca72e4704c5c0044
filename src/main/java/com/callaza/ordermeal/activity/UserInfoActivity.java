/*
 * Lets a logged-in member edit nickname, name, sex and avatar, and shows balance, points, phone
 * and a push-notification switch. The avatar flow starts with a tap on the image and opens a popup
 * choice. A runtime permission check comes next, then the camera or gallery, then a crop step. The
 * cropped picture is saved as a thumbnail file whose path is held in mFilePath. On a confirmed
 * submit the form is validated; when mFilePath is set the picture is uploaded first and its
 * returned URL goes to member_update, otherwise member_update runs without an image. A successful
 * update writes the new values into the cached login and closes the screen with RESULT_OK.
 */
package com.callaza.ordermeal.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.bean.LoginBean;
import com.callaza.ordermeal.bean.Photo;
import com.callaza.ordermeal.config.Constant;
import com.callaza.ordermeal.config.RequestCodeCofig;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.ImageLoaderHelper;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.util.UpPicTool;
import com.callaza.ordermeal.util.Xutils;
import com.callaza.ordermeal.util.listener.I_UpCallBack;
import com.callaza.ordermeal.widget.ChoosePicPop;
import com.eltero.annotation.view.ViewInject;
import com.eltero.app.AppConfig;
import com.eltero.util.BitmapUtil;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * 编辑个人信息
 */
public class UserInfoActivity extends BaseActivity implements ToggleButton.OnToggleChanged {

    /**
     * Bottom popup whose first item leads to the camera and second item to the gallery; built once
     * in initComponent and reused for each tap on the avatar.
     */
    private ChoosePicPop mChoosePicPopLogo;

    @ViewInject(id = R.id.activity_user_info_tv_name)
    private TextView mTvName;

    @ViewInject(id = R.id.activity_user_info_tv_yue)
    private TextView mTvYue;

    @ViewInject(id = R.id.activity_user_info_tv_jf)
    private TextView mTvJf;

    @ViewInject(id = R.id.activity_user_info_tv_phone)
    private TextView mTvPhone;

    @ViewInject(id = R.id.activity_user_info_edt_nickName)
    private EditText mEdtNickName;

    @ViewInject(id = R.id.activity_user_info_edt_userName)
    private EditText mEdtUserName;

    @ViewInject(id = R.id.activity_user_info_rg_sex)
    private RadioGroup mRgSex;

    @ViewInject(click = "onClick",id = R.id.activity_user_info_btn_submit)
    private Button mBtnSubmit;

    @ViewInject(click = "onClick",id = R.id.activity_user_info_iv_pic)
    private ImageView mIvPic;

    @ViewInject(click = "onClick",id = R.id.activity_user_info_tv_address)
    private TextView mTvAddress;

    @ViewInject(id = R.id.activity_user_info_tb_nor)
    private ToggleButton mTbNor;

    /**
     * Local image to upload as the new avatar; empty means no new picture was chosen. It is set to
     * the planned camera file before capture and cleared if capture is cancelled. After a crop it
     * is replaced by the thumbnail path, and it is kept across recreation under the "LogoPath"
     * state key.
     */
    private String mFilePath = "";

    /**
     * Holder for the single photo passed to UpPicTool; emptied before each upload so only the
     * current picture is sent.
     */
    private ArrayList<Photo> mPhotoList = new ArrayList<Photo>();

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initComponent() {
        // Without a login the user is sent to log in and this screen closes before setData, which
        // reads the cached login, can run.
        if(!LoginDP.isLogin()){
            toLoginAgain("");
            finish();
            return;
        }
        setTitleBarTitle("个人信息",true);

        initChoosePicPop();

        setData();
    }

    private void openCamera() {
        // Without camera permission the request is made and nothing else happens here;
        // onRequestPermissionsResult calls this method again once permission is granted.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //申请相机权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA
            }, RequestCodeCofig.REQUESTCODE_PERMISSION_CAMERA);//自定义的code
        } else {//有权限直接调用系统相机拍照
            String photoPath = Tools.getStorageDir();
            if (StringUtil.isEmpty(photoPath)) {
                ToastUtil.showToast(mContext, "无法保存照片，请检查SD卡是否挂载");
                return;
            }
            // The timestamp down to milliseconds gives each capture its own file name.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS")
                    .format(new Date());
            String name = timeStamp + ".jpg";
            File out = new File(photoPath, name);
            Uri uri = Uri.fromFile(out);
            // The path is stored before launching the camera because the camera writes to
            // EXTRA_OUTPUT, and the REQUESTCODE_CAMERA branch of onActivityResult crops the file
            // at this path instead of reading the returned intent.
            mFilePath = out.getPath();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, RequestCodeCofig.REQUESTCODE_CAMERA);
        }
    }

    /**
     * 从相册中选择图片
     */
    private void toLocationPicPermission(){
        // When write access is missing, both write and read storage access are requested; a grant
        // comes back under REQUESTCODE_PERMISSION_STORAGE, which opens the gallery.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, RequestCodeCofig.REQUESTCODE_PERMISSION_STORAGE);//自定义的code
        } else {//有权限直接从相册选择
            toPick(RequestCodeCofig.REQUESTCODE_PICK);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each permission code re-enters the action that asked for it when the first entry of
        // grantResults is granted; unknown codes go to the base class.
        switch (requestCode) {
            case RequestCodeCofig.REQUESTCODE_PERMISSION_CAMERA://相机权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意权限申请
                    openCamera();
                } else {
                    ToastUtil.showToast(mContext, "您需要开启权限");
                }
                break;
            case RequestCodeCofig.REQUESTCODE_PERMISSION_STORAGE://读取文件权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意权限申请
                    toPick(RequestCodeCofig.REQUESTCODE_PICK);
                } else {
                    ToastUtil.showToast(mContext, "您需要开启权限");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initChoosePicPop() {
        // onOneClick is the camera path and onTwoClick the gallery path, each passing through its
        // permission check first.
        mChoosePicPopLogo = new ChoosePicPop(mContext, new ChoosePicPop.ChooseItemClick() {
            @Override
            public void onTwoClick() {
                toLocationPicPermission();
            }

            @Override
            public void onOneClick() {
                toPicPermission();
            }
        });

        // Restores full window brightness whenever the popup closes, undoing the dimming done in
        // showChoosePicPopLogo.
        mChoosePicPopLogo.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lightSwitch(1f);
            }
        });
    }

    /**
     * The requestCode picks the branch of onActivityResult that handles the chosen image;
     * REQUESTCODE_PICK leads on to cropping.
     */
    private void toPick(int requestCode){
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, requestCode);
    }

    //窗口透明度变换
    private void lightSwitch(float alpha) {
        // An alpha of 1f leaves the window fully opaque, while 0.3f dims it behind the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    private void setData(){
        // The avatar is loaded only when an image name exists, shown as a circle from
        // Constant.PIC_MATERIAL_URL followed by that name.
        LoginBean.Login login = LoginDP.getLogin();
        if(!StringUtil.isEmpty(login.getImageName())){
            ImageLoaderHelper.displayImageCircle(mIvPic,Constant.PIC_MATERIAL_URL + login.getImageName());
        }
        mTvName.setText(StringUtil.getContent(LoginDP.getLogin().getNickName()));
        // The balance is underlined through HTML markup; a cashBag of 12.5, for example, shows as
        // 余额：¥12.5.
        mTvYue.setText(Html.fromHtml("<u>余额：¥"+ LoginDP.getLogin().getCashBag()+"</u>"));
        mTvJf.setText("积分："+LoginDP.getLogin().getPointsBag());


        mEdtNickName.setText(StringUtil.getContent(login.getNickName()));
        mEdtUserName.setText(StringUtil.getContent(login.getMemberName()));
        mTvPhone.setText(StringUtil.getContent(login.getMobile()));

        // The switch reflects the stored "Push" preference, and onToggle writes any change back
        // under the same key.
        mTbNor.toggle(AppConfig.getBoolean("Push"));
        mTbNor.setOnToggleChanged(this);
    }

    private void showChoosePicPopLogo() {
        mChoosePicPopLogo.setAnimationStyle(R.style.popupwindow_anim);
        // The popup is anchored at the bottom of the root view and the window is dimmed; the
        // dismiss listener set in initChoosePicPop brightens it again.
        mChoosePicPopLogo.showAtLocation(Tools.getRootView(((Activity) mContext)), Gravity.BOTTOM, 0, 0);
        lightSwitch(0.3f);
    }

    private void toPicPermission() {
        // Shares REQUESTCODE_PERMISSION_CAMERA with openCamera, so a grant here is routed to
        // openCamera, which takes the photo.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //申请相机权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, RequestCodeCofig.REQUESTCODE_PERMISSION_CAMERA);//自定义的code
        } else {//有权限直接调用系统相机拍照
            openCamera();
        }
    }

    public void onClick(View v){
        switch (v.getId()){
            case R.id.activity_user_info_iv_pic:
                showChoosePicPopLogo();
                break;
            case R.id.activity_user_info_btn_submit:
                showRemindDialog();
                break;
            case R.id.activity_user_info_tv_address:
                toActivity(AddressManageActivity.class);
                break;
        }
    }

    private void showRemindDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("是否确认修改？");
        // Only the 确认 button, placed in the negative slot, runs submit; 取消 just closes the dialog.
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                submit();
            }
        });
        builder.setPositiveButton("取消", null);
        builder.create().show();
    }

    /**
     * Nickname is checked first and name second, both trimmed; the first empty field gets a toast
     * and focus, and the submit stops there.
     */
    private void submit(){
        final String nickName = mEdtNickName.getText().toString().trim();
        final String userName = mEdtUserName.getText().toString().trim();
        if(StringUtil.isEmpty(nickName)){
            ToastUtil.showToast(mContext,"请输入昵称");
            mEdtNickName.requestFocus();
            return;
        }
        if(StringUtil.isEmpty(userName)){
            ToastUtil.showToast(mContext,"请输入姓名");
            mEdtUserName.requestFocus();
            return;
        }
        // With no new picture the update is sent with an empty logo URL, which member_update
        // treats as leaving imageName out.
        if(StringUtil.isEmpty(mFilePath)){
            member_update(nickName,userName,"");
            return;
        }
        uploadPic(nickName,userName);
    }

    /**
     * 上传用户头像
     */
    private void uploadPic(final String nickName, final String userName) {
        if(!LoginDP.isLogin()){
            toLoginAgain("");
            return;
        }
        if(mPhotoList == null){
            mPhotoList = new ArrayList<Photo>();
        }else{
            mPhotoList.clear();
        }
        Photo photo = new Photo();
        // The photo carries the current server image name as its url and the local file as its
        // path.
        photo.setUrl(LoginDP.getLogin().getImageName());
        photo.setPath(mFilePath);
        photo.setType("1");
        mPhotoList.add(photo);
        UpPicTool.getInstance().upPic(mPhotoList, new I_UpCallBack() {
            @Override
            public void onSuccess(List<Photo> photoList) {
                // The URL of the first returned photo becomes the new imageName sent with the
                // profile update.
                member_update(nickName,userName,photoList.get(0).getUrl());
            }

            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onFailure(String error) {
                closeLoadingDialog();
                ToastUtil.showToast(mContext,"图片上传失败，请重试:"+error);
            }

            @Override
            public void toLogin(String msg) {
                toLoginAgain(msg);
            }
        });
    }

    /**
     * 上传用户信息
     */
    private void member_update(final String nickName, final String memberName, final String logoUrl) {
        if(!LoginDP.isLogin()){
            toLoginAgain("");
            return;
        }
        // The request sends session key and id from the cached login. imageName is added only when
        // a new URL exists, followed by the two names and sex.
        Map<String,String> map = new HashMap<String, String>();
        map.put("sessionKey", LoginDP.getLogin().getSessionId());
        map.put("id", LoginDP.getLogin().getId());
        if(!StringUtil.isEmpty(logoUrl)) {
            map.put("imageName", logoUrl);
        }
        map.put("nickName",nickName);
        map.put("memberName",memberName);
        // Sex is 1 when the boy button is checked and 0 otherwise, including when no button is
        // checked.
        final int sex = R.id.activity_user_info_rb_boy == mRgSex.getCheckedRadioButtonId() ? 1 : 0;
        map.put("sex", String.valueOf(sex));

        showLoadingDialog();

        Xutils.post("https://user.ordermeal.example/api/member/update?", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog();
                LogUtil.d(result);
                BaseResponse response = GsonTools.parseJsonToBean(result,BaseResponse.class);

                // Code "0" means success and "9999" sends the user to log in again. Any other code
                // shows the server message, and a reply that does not parse shows an empty toast.
                if (response != null && "0".equals(response.getCode())) {
                    // The cached login is changed in place so other screens reading LoginDP see
                    // the new values; imageName changes only when a new picture was uploaded.
                    if(!StringUtil.isEmpty(logoUrl)){
                        LoginDP.getLogin().setImageName(logoUrl);
                    }
                    LoginDP.getLogin().setNickName(nickName);
                    LoginDP.getLogin().setMemberName(memberName);
                    LoginDP.getLogin().setSex(sex);

                    ToastUtil.showToast(mContext, "修改成功");
                    // RESULT_OK tells the calling screen that the profile changed.
                    setResult(RESULT_OK);
                    finish();
                } else if(response != null && "9999".equals(response.getCode())){
                    toLoginAgain(response.getMsg());
                }else{
                    ToastUtil.showToast(mContext, response == null ? "" : response.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeLoadingDialog();
                // The exception message, if any, is appended to the failure toast.
                ToastUtil.showToast(mContext,"提交失败，请重试"+ StringUtil.getContent(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * x scales only the width. x = 1 gives a 1:1 aspect and a 320x320 output. x = 2 would give 2:1
     * and 640x320. requestCode is the one the crop result comes back under.
     */
    public void startPhotoZoom(Uri uri, int requestCode,int x) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "false");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1*x);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪后图片的宽高
        intent.putExtra("outputX", 320*x);
        intent.putExtra("outputY", 320);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        // return-data asks the crop activity to put the bitmap in the result extras under "data",
        // which the REQUESTCODE_BYCROP branch reads.
        intent.putExtra("return-data", true);

        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both picture sources end in a 1:1 crop at 320x320 (x = 1), whose result comes back under
        // REQUESTCODE_BYCROP.
        switch (requestCode){
            case RequestCodeCofig.REQUESTCODE_PICK:
                if (data != null) {
                    startPhotoZoom(data.getData(), RequestCodeCofig.REQUESTCODE_BYCROP,1);
                }
                break;
            case RequestCodeCofig.REQUESTCODE_CAMERA:
                // A cancelled capture clears mFilePath so submit does not try to upload a file
                // that was never written.
                if (resultCode != RESULT_OK) {
                    mFilePath = "";
                } else if (!StringUtil.isEmpty(mFilePath)) {
                    startPhotoZoom(Uri.fromFile(new File(mFilePath)), RequestCodeCofig.REQUESTCODE_BYCROP,1);

                }
                break;

            case RequestCodeCofig.REQUESTCODE_BYCROP:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The cropped bitmap is saved to the thumbnail path at quality 100, and
                        // that file becomes the upload source; the preview is reloaded from it
                        // with rounded corners.
                        mFilePath = Tools.getThumbnailPath();
                        Bitmap photo = extras.getParcelable("data");
                        try {
                            LogUtil.d(mFilePath);
                            BitmapUtil.saveImageToSD(mFilePath, photo, 100);
                            mIvPic.setImageBitmap(BitmapUtil.makeRoundCorner(BitmapUtil.revitionImageSize(mFilePath)));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If saving fails the path is cleared, so a later submit sends no
                            // picture.
                            mFilePath = "";
                            ToastUtil.showToast(mContext, "无法保存照片，请检查SD卡是否挂载");
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending image path when the activity is recreated, for example while the
        // camera app is in front; onRestoreInstanceState reads it back.
        if (!StringUtil.isEmpty(mFilePath)) {
            outState.putString("LogoPath", mFilePath);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFilePath = savedInstanceState.getString("LogoPath");
    }

    //设置是否接收通知，并保存
    @Override
    public void onToggle(boolean on) {
        // Stores the switch state under the same "Push" key that setData reads.
        AppConfig.commitBoolean("Push",on);
    }
}
