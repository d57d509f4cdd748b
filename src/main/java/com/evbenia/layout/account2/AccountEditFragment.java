/*
 * Shows a screen for editing the user's nickname, birthday and head picture, fills it from a
 * UserInfo passed in the fragment arguments, and submits the changes. onCreateView copies the
 * incoming data into its own UserInfo, finds the views by resource name, wires the listeners and
 * fills the fields, in that order. Picking or taking a photo and cropping it arrive through a
 * callback registered in CallBackManager under request codes 1, 2 and 100, which leave the result
 * in headPath and headBitmap. Commit either uploads headBitmap first and then updates the profile
 * with the returned URL, or updates at once with the existing avatar URL.
 */
package com.evbenia.layout.account2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.evbenia.layout.account.UploadTask;
import com.evbenia.layout.account.UserInfoUpdateTask;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.callback.ChangeHeadCallBack;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.ChoosePhotoFromCallBack;
import com.evbenia.layout.callback.function.SelectDataCallBack;
import com.evbenia.layout.manager.CallBackManager;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.util.FileCopier;
import com.evbenia.layout.util.ImageUtil;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.widget.CircleImageView;
import com.pudding.imageloader.ImageLoader;
import com.pudding.resloader.ReflectResource;

import java.io.File;

/**
 * 编辑用户信息
 */
public class AccountEditFragment extends Fragment implements View.OnClickListener {
    private View mContentView;
    private ImageLoader imageLoader;
    private File file;
    private RelativeLayout titleLayout;
    private UserInfo userInfo;
    private TextView birthdayView, commitView;
    private EditText nickNameEdit, realNameEdit;
    private ImageView backView;
    private SelectDataCallBack birthdayCallBack;
    private ChoosePhotoFromCallBack mChoosePhotoFromCallBack;
    private ActionCallBack headUploadCallBack, userUpdateCallBack;
    private CircleImageView headView;
    private Bitmap headBitmap;
    /**
     * File path shared by the photo steps: set before the picker or camera starts, used as the
     * crop output, then read back when the crop result (code 100) arrives.
     */
    private String headPath;
    /**
     * Created anew on every submit, either directly or from headUploadCallBack after a successful
     * upload.
     */
    private UserInfoUpdateTask userUpdateTask;
    private UploadTask headUploadTask;

    private void loadUserInfo() {
    	// The default head drawable is shown first, so it stays in place until the avatar URL has
    	// been loaded.
    	imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
        if (userInfo != null) {
            if (userInfo.getNikeName() != null && userInfo.getNikeName().trim().length() > 0) {
                nickNameEdit.setText(userInfo.getNikeName());
            }
            if (userInfo.getBirthday() != null && userInfo.getBirthday().trim().length() > 0) {
                birthdayView.setText(userInfo.getBirthday());
            }
        }
        
        headView.setImageDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_ic_account_main_default_head"));
        imageLoader.loadImage(userInfo.getAvatarPicture(), headView, true);
    }

    private void initListener() {
        backView.setOnClickListener(this);
        headView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        commitView.setOnClickListener(this);
        birthdayCallBack = new SelectDataCallBack() {
            @Override
            public void onSelectDataResult(String data) { //选择出生日期回调
                // Accepts only values with at least three dash-separated parts, such as
                // "1990-5-12". Anything else leaves the shown text and userInfo unchanged.
                if(data!=null && data.split("-").length>=3){
                    birthdayView.setText(data);
                    // Only the birthday is written to userInfo as soon as it is picked. The
                    // nickname reaches userInfo only on commit.
                    userInfo.setBirthday(data);
                }
            }
        };
        
        mChoosePhotoFromCallBack = new ChoosePhotoFromCallBack() {
			@Override
			public void onChooseResult(int type) {
				// 0 starts the camera, 1 starts the gallery. Any other value does nothing.
				if(type == 0)
					takePhoto();
				else if(1 == type)
					pickPhoto();
			}
		};
		
        // Registered in the CallBackManager singleton instead of overriding this fragment's
        // onActivityResult. It is cleared on back, after a successful update and in onDestroy, so
        // that it does not keep a reference to this fragment.
        CallBackManager.getInstance().setChangeHeadCallBack(new ChangeHeadCallBack() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    switch (requestCode) {
                        case 1:  //从相册选择
                        	// The gallery result is cropped next, with headPath as the output
                        	// file. Request code 100 sends the crop result back through this same
                        	// callback.
                        	AccountEditFragment.this.getActivity().startActivityForResult(ImageUtil.cropPhoto(data.getData(),headPath, 200, 200,200, 200),100);
                            break;
                        case 2: //直接拍照
                        	// The return value replaces headPath. The crop started here also
                        	// reports under code 100.
                        	headPath=ImageUtil.onPhotoFromCamera(AccountEditFragment.this.getActivity(),100,headPath, 200, 200,1,true);
                            break;
                        case 100: //剪切图片
                            // Decodes the cropped file with 1000 as both size arguments. A
                            // non-null headBitmap is what makes commit upload a new head picture
                            // first.
                            headBitmap = ImageUtil.getLocalImage(new File(headPath), 1000, 1000);
                            headView.setImageBitmap(headBitmap);
                            break;
                    }
                }
            }
        });
        
        headUploadCallBack= new ActionCallBack() {
            @Override
            public void onActionResult(int result, Object data) { //上传头像回调
                // 1 means the upload succeeded and data holds the new head URL, which is then sent
                // with the nickname and birthday. On failure the profile is not updated, and the
                // button and loading dialog are restored here because no later callback will do
                // it.
                if(result==1){
                    String headUrl= (String) data;
                    userUpdateTask=new UserInfoUpdateTask(getContext());
                    userUpdateTask.update(userUpdateCallBack,userInfo.getNikeName(),userInfo.getBirthday(),headUrl);
                }else {
                    commitView.setEnabled(true);
                    DialogManager.getInstance().dismissLoading();
                }
            }
        };
        userUpdateCallBack=new ActionCallBack() { //修改信息回调
            @Override
            public void onActionResult(int result, Object data) {
                // Runs on both outcomes, so the commit button is enabled again and the loading
                // dialog is closed whether the update succeeded or failed.
                commitView.setEnabled(true);
                DialogManager.getInstance().dismissLoading();
                if(result==1){
                    if(CallBackManager.getInstance().getRefreshCallback()!=null){
                    	CallBackManager.getInstance().getRefreshCallback().refreshView(null);
                    }
                    ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("evbenia_java_fragment_edit_user_success"),getActivity());
                    CallBackManager.getInstance().setChangeHeadCallBack( null);
                    ((UserCenter$TransPluginActivity)getActivity()).goChildFragmentBack();
                }else{
                    // On failure, data is shown directly as the message, so it is expected to be a
                    // String.
                    ToastUtil.showToastShort((String)data,getActivity());
                }
            }
        };
        //昵称宽度超过20时拒绝输入
        nickNameEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = "";
                // Builds the text the field would hold after this edit: the part of dest before
                // dstart, then source, then the part of dest from dend on. When end is 0 the edit
                // is a deletion and source is empty.
                if (end > 0) {//输入字符
                    if (dstart == 0) {
                        result = source.toString() + dest.toString().substring(dend, dest.toString().length());
                    } else {
                        result = dest.toString().substring(0, dstart) + source.toString() + dest.toString().substring(dend, dest.toString().length());
                    }
                } else if (end == 0) {
                    if (dstart == 0) {
                        result = dest.toString().substring(dend, dest.toString().length());
                    } else {
                        result = dest.toString().substring(0, dstart) + source.toString() + dest.toString().substring(dend, dest.toString().length());
                    }
                }
                // Returning "" rejects the edit and returning null keeps it. For example, ten
                // characters outside ASCII give a width of 20 and are allowed, but an eleventh
                // gives 22 and is refused.
                int byteWidth = getByteWidth(result);
                return byteWidth > 20?"":null;
            }
        }});
    }

    private void initView() {
        // Every view is looked up by a resource name string through ReflectResource rather than by
        // generated ids, so each name must match the layout loaded in onCreateView.
        titleLayout=(RelativeLayout)ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_accedit_rlay_account_main_edit_titlebody");
        nickNameEdit=(EditText) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_accedit_et_account_main_edit_ninkname");
        realNameEdit=(EditText)ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_accedit_et_account_main_edit_reallyname");
        birthdayView=(TextView)ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_accedit_tv_account_main_edit_birthday");
        backView=(ImageView)ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_accedit_img_account_main_edit_back");
        headView=(CircleImageView)ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_accedit_iv_account_main_edit_head");
        commitView=(TextView)ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_accedit_tv_account_main_edit_commit");

        titleLayout.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_background_user_center_title"));
        commitView.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_background_login_button_nomal"));
        backView.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_background_user_center_back"));

        realNameEdit.setHint(ReflectResource.getInstance(getActivity()).getString("evbenia_layout_account_edit_nickname_hint"));
        backView.setImageDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_ic_back"));
    }
    //统计字符串长度
    public static int getByteWidth(String string) {
        int width=0;
        for(int i=0; i<string.length(); i++){
            // Characters below 128 count as 1 and all others as 2. For example, "ab" plus one CJK
            // character gives 1 + 1 + 2 = 4.
            if(string.charAt(i)<128){
                width++;
            }else{
                width+=2;
            }
        }
        return width;
    }
    
    public void takePhoto() {
        //Android 6.0动态获取权限
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AccountEditFragment.this.getActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){
            String[] permissions={Manifest.permission.CAMERA};
            int checkCameraPermission = ContextCompat.checkSelfPermission(AccountEditFragment.this.getActivity(), Manifest.permission.CAMERA);
            if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                // Returns without starting the camera. onRequestPermissionsResult calls takePhoto
                // again under code 1895 once the permission is granted.
                requestPermissions(permissions, 1895);
                return;
            }
        }else if (!cameraIsCanUse()){
            ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("evbenia_java_dialog_camera_permission"), AccountEditFragment.this.getActivity());
            return;
        }
		// The file name comes from the current time in milliseconds, giving a new .jpg in the
		// image cache directory for each attempt. headPath is set before the camera starts so the
		// result handler can find the file.
		file = new File(FileCopier.getImageCacheDir(getContext()),System.currentTimeMillis() + ".jpg");
		headPath = file.getAbsolutePath();
		ImageUtil.takePhoto(AccountEditFragment.this.getActivity(), 2, file);
	}
	
	public void pickPhoto() {
		// Same file naming as takePhoto. Request code 1 routes the picked image to the crop step.
		file = new File(FileCopier.getImageCacheDir(getContext()),System.currentTimeMillis() + ".jpg");
		headPath = file.getAbsolutePath();
		ImageUtil.pickPhoto(AccountEditFragment.this.getActivity(), 1, file);
	}

    /**
     * Tests the camera by opening it and writing its own parameters back. Any exception marks it
     * unusable, and an opened camera is released before returning.
     */
    public boolean cameraIsCanUse() {
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isCanUse = false;
        }

        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
                return isCanUse;
            }
        }
        return isCanUse;
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==birthdayView.getId()){
        	// Default start date for the picker. A stored birthday replaces it only when its
        	// trimmed length is at least 8, which is the length of "1990-1-1".
        	String startDate = "1960-1-1";
            if (userInfo!=null && userInfo.getBirthday() != null && userInfo.getBirthday().trim().length()>=8) {
                startDate=userInfo.getBirthday();
            }
            DialogManager.getInstance().showDatePicker(getContext(),startDate,birthdayCallBack);
        }else if(view.getId()==backView.getId()){
        	// Clears the head callback before leaving, so later activity results cannot reach this
        	// fragment.
        	CallBackManager.getInstance().setChangeHeadCallBack(null);
            ((UserCenter$TransPluginActivity)getActivity()).goChildFragmentBack();
        }else if(view.getId()==headView.getId()){
        	DialogManager.getInstance().showChoosePhotoDialog(getContext(),mChoosePhotoFromCallBack);
        }else if(view.getId()==commitView.getId()){
            String nickName=nickNameEdit.getText().toString();
            if(nickName==null || nickName.trim().length()==0){
                ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("evbenia_java_fragment_edit_user_nick"), getActivity());
            }else if(userInfo.getBirthday()==null || userInfo.getBirthday().trim().length()<8){
                ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("evbenia_java_fragment_edit_user_birthday"), getActivity());
            }else{
                userInfo.setNikeName(nickName);
                // The button is disabled while a request is running, to block a second submit.
                // Every outcome of the update or upload callbacks enables it again.
                commitView.setEnabled(false);
                DialogManager.getInstance().showLoading(getActivity(),  ReflectResource.getInstance(getContext()).getString("evbenia_java_fragment_edit_user_ing"));
                if(headBitmap!=null){
                	headUploadTask=new UploadTask(getContext());
                	headUploadTask.upload(headBitmap,headUploadCallBack);
                }else{
                	userUpdateTask=new UserInfoUpdateTask(getContext());
                	userUpdateTask.update(userUpdateCallBack,userInfo.getNikeName(),userInfo.getBirthday(),userInfo.getAvatarPicture());
                }
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = ReflectResource.getInstance(getActivity()).getLayoutView("evbenia_fragment_account_edit");
        // A fresh UserInfo is filled with just the nickname, birthday and avatar URL, so edits do
        // not touch the caller's object.
        userInfo=new UserInfo();
        // getArguments() must not be null here. The saved copy is used only when the arguments
        // carry no UserInfo.
        UserInfo sourceInfo=(UserInfo)getArguments().getSerializable("usercenter_to_usereditview_bundle");
        UserInfo savedInfo=null;
        if (savedInstanceState!=null){
            savedInfo= (UserInfo) savedInstanceState.getSerializable("usercenter_to_usereditview_bundle_in");
        }
        if(sourceInfo==null && savedInfo!=null){
            sourceInfo=savedInfo;
        }
        if(sourceInfo!=null){
            userInfo.setNikeName(sourceInfo.getNikeName());
            userInfo.setBirthday(sourceInfo.getBirthday());
            userInfo.setAvatarPicture(sourceInfo.getAvatarPicture());
        }
        // initView must run first because initListener and loadUserInfo use the views it assigns.
        initView();
        initListener();
        loadUserInfo();
        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CallBackManager.getInstance().setChangeHeadCallBack(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1895:
                // The same version test as in takePhoto. A denied or empty result shows the camera
                // permission message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AccountEditFragment.this.getActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    	takePhoto();
                    }else{
                        ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("evbenia_java_dialog_camera_permission"), AccountEditFragment.this.getActivity());
                    }
                }
                break;
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the working copy, which holds a picked birthday and any nickname already
        // committed. onCreateView reads it back under the same key.
        outState.putSerializable("usercenter_to_usereditview_bundle_in",userInfo);
        super.onSaveInstanceState(outState);
    }
}
