/*
 * Collects a feedback report made of a type, a description, an email, an optional server and role
 * name, and up to five pictures, then submits it and moves on to the feedback list. The commit
 * button runs commit(), which checks the form and splits the pictures into those still needing
 * upload and those already uploaded. Pending ones go through uploadPictures() one at a time. Each
 * finished upload writes its URL back into the shared pictures list, and after the last one
 * commit() runs again and submits. Pictures come from the camera or the album through a result
 * callback registered with CallBackManager, which is cleared on success and in onDestroy.
 */
package com.evbenia.layout.account2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbenia.layout.account.FeedbackRequest;
import com.evbenia.layout.account.UploadTask;
import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.evbenia.layout.adapter.FeedbackAdapter;
import com.evbenia.layout.adapter.PictureAdapter;
import com.evbenia.layout.base.BaseFragment2;
import com.evbenia.layout.bean.FeedbackInfo;
import com.evbenia.layout.bean.PictrueInfo;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.callback.ChangeHeadCallBack;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.ChoosePhotoFromCallBack;
import com.evbenia.layout.manager.CallBackManager;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.util.DensityUtil;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.FileCopier;
import com.evbenia.layout.util.ImageUtil;
import com.evbenia.layout.util.InputValidator;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.util.UriUtil;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FeedbackFragment extends BaseFragment2 {

	private ImageView backImage;
	private ImageView serviceImage;
	private CheckBox typeCheckBox;
	private TextView textCountView;
	private EditText problemEdit;
	private EditText emailEdit;
	private EditText serviceEdit;
	private EditText roleNameEdit;
	private GridView picGrid;
	private TextView commitButton;

	private PopupWindow optionsPopup;
	private View optionsView;
	private ListView optionsList;
	private FeedbackAdapter feedbackAdapter;

	private PictureAdapter picAdapter;
	/**
	 * Backs the picture grid. Index 0 starts as an empty entry that acts as the add slot, and new
	 * pictures are inserted at index 1, so the newest picture sits just after that slot.
	 */
	private ArrayList<PictrueInfo> pictures;

	private ChoosePhotoFromCallBack mChoosePhotoFromCallBack;
	/**
	 * Set by openCamera before the camera starts and read by the activity-result callback when the
	 * result carries no Uri. Every exit of that callback resets it to null.
	 */
	private String lastPhotoPath;
	private File file;
	private ActionCallBack commitCallBack;

	/**
	 * At most one upload is kept. A new upload cancels the previous one, and the upload callback
	 * reads this task's path to find which picture just finished.
	 */
	private UploadTask uploadTask;
	/**
	 * Any earlier request is cancelled before a new one is made, and onDestroy cancels whatever is
	 * still pending.
	 */
	private FeedbackRequest feedbackRequest;

	/**
	 * Stays null until an item in the options list is clicked. commit() refuses to submit while it
	 * is null.
	 */
	private FeedbackInfo selectedFeedback;
	private UserInfo userInfo;

	@SuppressLint("ValidFragment")
	public FeedbackFragment(UserInfo userInfo) {
		// never executed; only keeps a reference to AntilazyLoad
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		// userInfo supplies the customer service URL and is handed on to FeedbackListFragment
		// after a successful submit. It may be null, which the service button handles.
		this.userInfo = userInfo;
	}

	// ***********************弹窗***************************************

	private void showOptionsPopup() {

		// The checkbox stays unchecked while the popup is open, and the dismiss listener sets it
		// back to checked, so its state tracks whether the list is showing.
		typeCheckBox.setChecked(false);

		if (optionsPopup == null) {
			// The popup is built once and reused. It is 10 px narrower than the type checkbox, 160
			// dp tall, and focusable so that an outside touch dismisses it.
			optionsPopup = new PopupWindow(optionsView, typeCheckBox.getWidth() - 10, DensityUtil.dip2px(getActivity(), 160.0F), true);
			optionsPopup.setOutsideTouchable(true);
			optionsPopup.setBackgroundDrawable(ReflectResource.getInstance(getActivity()).getDrawable("evbenia_background_transparent"));
			optionsPopup.setFocusable(true);
			optionsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(AntilazyLoad.class);
					}
				}

				@Override
				public void onDismiss() {
					typeCheckBox.setChecked(true);
				}
			});
		}

		// The show animation is reapplied on every open because hideOptionsPopup leaves its own
		// animation on the same content view.
		Animation animation = ReflectResource.getInstance(getActivity()).getAnim(getActivity(), "evbenia_anim_pop_show");
		optionsPopup.getContentView().setAnimation(animation);

		optionsPopup.showAsDropDown(typeCheckBox, 0, 8);

	}

	private void hideOptionsPopup() {
		if (optionsPopup != null) {
			Animation animation = ReflectResource.getInstance(getActivity()).getAnim(getActivity(), "evbenia_anim_pop_hide");

			// Dismissal waits for onAnimationEnd so the hide animation can play. Dismissing at
			// once would cut it off.
			animation.setAnimationListener(new Animation.AnimationListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(AntilazyLoad.class);
					}
				}

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					optionsPopup.dismiss();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

			optionsPopup.getContentView().startAnimation(animation);

		}
	}

	// ***************************图片上传*************************************

	private void uploadPictures(final ArrayList<PictrueInfo> pictureList, final int index) {

		// Recursion ends once index passes the last picture. commit() then runs again, and because
		// each uploaded entry in pictures now has a URL, the second pass finds nothing left to
		// upload and submits.
		if (index >= pictureList.size()) {
			commit();
			return;
		}

		ActionCallBack callBack = new ActionCallBack() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onActionResult(int resultCode, Object result) {
				// A resultCode of 1 means success, and the result is then taken to be the uploaded
				// URL as a String.
				if (resultCode == 1) {
					String successUrl = (String) result;
					for (int i = 0; i < pictures.size(); i++) {
						// pictureList holds copies, so the URL has to go into the matching entry
						// of the shared pictures list, matched by local path. Otherwise the second
						// commit() would upload the same picture again.
						if (uploadTask.getPath().equals(pictures.get(i).getLocalPath())) {
							pictures.get(i).setUrl(successUrl);
							break;
						}
					}
					// Uploads run one after another. The next one starts only from this callback,
					// so with three pending pictures the indexes 0, 1 and 2 upload in turn and
					// index 3 triggers the submit.
					uploadPictures(pictureList, index + 1);
				} else {
					// Any failure stops the chain. Pictures uploaded before it keep their URLs, so
					// the next commit uploads only the ones still missing.
					dismissLoading();
					ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("evbenia_java_control_feedback_upload_fail"), getActivity());
				}
			}
		};

		if (uploadTask != null) {
			uploadTask.cancel();
		}
		uploadTask = new UploadTask(getContext());
		uploadTask.upload(pictureList.get(index).getLocalPath(), callBack);
	}

	// ************************************************提交*********************************************

	private void commit() {

		// Every failed check hides the loading dialog because commit() is also reached from
		// uploadPictures while that dialog is showing.
		if (selectedFeedback == null) {
			ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("evbenia_java_control_feedback_commit_error_2"), getActivity());
			dismissLoading();
			return;
		}

		String content = problemEdit.getText().toString();
		// The description must have at least 10 characters: 9 is rejected and 10 passes.
		if (content.length() < 10) {
			ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("evbenia_java_control_feedback_commit_error_3"), getActivity());
			dismissLoading();
			return;
		}

		String email = emailEdit.getText().toString();
		if (!InputValidator.isEmail(email)) {
			ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("evbenia_java_control_feedback_commit_error_4"), getActivity());
			dismissLoading();
			return;
		}

		// On the second pass, after the uploads, this dialog is shown again while the first one is
		// still up.
		showLoading(ReflectResource.getInstance(getContext()).getString("evbenia_java_control_feedback_commit_loading"));

		ArrayList<PictrueInfo> needUploadPics = new ArrayList<>();
		ArrayList<PictrueInfo> hasUploadPics = new ArrayList<>();

		// Entries with an empty local path, such as the add slot, are skipped. The rest are copied
		// into the two lists according to whether they already have a URL.
		for (PictrueInfo info : pictures) {
			if (!TextUtils.isEmpty(info.getLocalPath())) {
				if (TextUtils.isEmpty(info.getUrl())) {
					needUploadPics.add(new PictrueInfo(info.getLocalPath(), null));
				} else {
					hasUploadPics.add(new PictrueInfo(info.getLocalPath(), info.getUrl()));
				}
			}
		}

		// The uploads end by calling commit() again, so this branch submits nothing itself.
		if (needUploadPics.size() > 0) {
			uploadPictures(needUploadPics, 0);
		} else {

			// Only already uploaded pictures, with their URLs, are sent. Server and role name are
			// trimmed, but the description and email are sent as typed.
			if (feedbackRequest != null) {
				feedbackRequest.cancel();
			}
			feedbackRequest = new FeedbackRequest(getContext());
			feedbackRequest.submit(
					selectedFeedback.getType(),
					content, hasUploadPics,
					serviceEdit.getText().toString().trim(),
					roleNameEdit.getText().toString().trim(),
					email,
					commitCallBack
			);

		}

	}

	// **********************************************回调*******************************************

	private void initCallBack() {

		// 相机选择
		mChoosePhotoFromCallBack = new ChoosePhotoFromCallBack() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onChooseResult(int resultCode) {
				// 0 opens the camera. 1 calls photoFromAlbum, which opens the image picker.
				if (resultCode == 0) {

					// 拍照
					openCamera();

				} else if (1 == resultCode) {

					// 相册
					photoFromAlbum();

				}
			}
		};

		// 图片选择回调
		CallBackManager.getInstance().setChangeHeadCallBack(new ChangeHeadCallBack() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Results other than RESULT_OK are ignored and lastPhotoPath is left as it is. A
				// result with a Uri counts as an album pick, and any other result counts as a
				// camera shot.
				if (resultCode == Activity.RESULT_OK) {

					// 相册
					if (data != null && data.getData() != null) {

						// The Uri is turned into a file path. A path that cannot be resolved, is
						// already in the grid, or has no file behind it is refused with a toast.
						String path = UriUtil.getFilePathByUri(getActivity(), data.getData());

						if (TextUtils.isEmpty(path)) {
							ToastUtil.showToastShort(ReflectResource.getInstance(getActivity()).getString("evbenia_java_control_feedback_select_pic_fail"), getActivity());
							lastPhotoPath = null;
							return;
						}

						// The duplicate check compares local paths, so picking the same file twice
						// is refused. The add slot's empty path never matches because path is not
						// empty at this point.
						for (PictrueInfo info : pictures) {
							if (info != null) {
								if (path.equals(info.getLocalPath())) {
									ToastUtil.showToastShort(ReflectResource.getInstance(getActivity()).getString("evbenia_java_control_feedback_select_pic_fail_repeat"), getActivity());
									lastPhotoPath = null;
									return;
								}
							}
						}

						if (!new File(path).exists()) {
							ToastUtil.showToastShort(ReflectResource.getInstance(getActivity()).getString("evbenia_java_control_feedback_select_pic_fail_noexsit"), getActivity());
							lastPhotoPath = null;
							return;
						}

						// The path is resolved from the Uri a second time here, not taken from the
						// checked value.
						pictures.add(1, new PictrueInfo(UriUtil.getFilePathByUri(getActivity(), data.getData()), null));

					} else {
						// 拍照
						if (TextUtils.isEmpty(lastPhotoPath) || !new File(lastPhotoPath).exists()) {
							ToastUtil.showToastShort(ReflectResource.getInstance(getActivity()).getString("evbenia_java_control_feedback_select_pic_fail_noexsit"), getActivity());
							lastPhotoPath = null;
							return;
						}
						// A camera photo is kept only if the file that openCamera named now
						// exists.
						pictures.add(1, new PictrueInfo(lastPhotoPath, null));
					}

					// The add slot plus five pictures makes six entries. Removing index 0 then
					// drops the add slot, which leaves five pictures and no empty entry, so a grid
					// click can no longer open the photo dialog.
					if (pictures.size() > 5) {
						pictures.remove(0);
					}

					picAdapter.notifyDataSetChanged();
					lastPhotoPath = null;
				}
			}
		});

		// 提交反馈内容回调
		commitCallBack = new ActionCallBack() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onActionResult(int resultCode, Object result) {
				// A resultCode of 1 means the submit succeeded. The picture callback is
				// unregistered here because this fragment closes and the feedback list replaces
				// it.
				if (resultCode == 1) {
					// 清空回调
					CallBackManager.getInstance().setChangeHeadCallBack(null);

					FeedbackListFragment feedbackListFragment = new FeedbackListFragment(userInfo);
					((UserCenter$TransPluginActivity) getActivity()).goForwordAndClose(feedbackListFragment);

				} else {
					// On failure, a String result is shown as the error message, and anything else
					// falls back to the generic upload-failed text.
					dismissLoading();
					if (result instanceof String) {
						ToastUtil.showToastShort((String) result, getActivity());
					} else {
						ToastUtil.showToastShort(ReflectResource.getInstance(getActivity()).getString("evbenia_java_control_feedback_upload_fail"), getActivity());
					}
				}
			}
		};

	}

	// *******************************************数据显示*******************************************

	private void initData() {
		// These are the five feedback types, with type ids "1" to "5". The id is what commit()
		// sends as the type.
		ArrayList<FeedbackInfo> feedbackInfos = new ArrayList<>();

		FeedbackInfo feedbackInfo1 = new FeedbackInfo("1", ReflectResource.getInstance(getActivity()).getString("evbenia_layout_account_feedback_question_1"));
		FeedbackInfo feedbackInfo2 = new FeedbackInfo("2", ReflectResource.getInstance(getActivity()).getString("evbenia_layout_account_feedback_question_2"));
		FeedbackInfo feedbackInfo3 = new FeedbackInfo("3", ReflectResource.getInstance(getActivity()).getString("evbenia_layout_account_feedback_question_3"));
		FeedbackInfo feedbackInfo4 = new FeedbackInfo("4", ReflectResource.getInstance(getActivity()).getString("evbenia_layout_account_feedback_question_4"));
		FeedbackInfo feedbackInfo5 = new FeedbackInfo("5", ReflectResource.getInstance(getActivity()).getString("evbenia_layout_account_feedback_question_5"));

		feedbackInfos.add(feedbackInfo1);
		feedbackInfos.add(feedbackInfo2);
		feedbackInfos.add(feedbackInfo3);
		feedbackInfos.add(feedbackInfo4);
		feedbackInfos.add(feedbackInfo5);
		feedbackAdapter = new FeedbackAdapter(getActivity(), feedbackInfos);
		optionsList.setAdapter(feedbackAdapter);

		// The grid starts with a single default entry. With no path and no URL it acts as the add
		// slot that the grid click handler responds to.
		pictures = new ArrayList<>();
		pictures.add(new PictrueInfo());
		picAdapter = new PictureAdapter(getActivity(), pictures);
		picGrid.setAdapter(picAdapter);
	}

	private void initListener() {

		backImage.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onClick(View view) {
				((UserCenter$TransPluginActivity) (getActivity())).goChildFragmentBack();
			}
		});

		serviceImage.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onClick(View v) {
				String serviceUrl = "";
				// The customer service URL from userInfo wins when it is present and not empty.
				// Otherwise a fixed default URL is used.
				if (null != userInfo && !TextUtils.isEmpty(userInfo.getCustomerServiceUrl())) {
					serviceUrl = userInfo.getCustomerServiceUrl();
				} else {
					serviceUrl = "https://support.example/chat?_type=wpa&qidian=true";
				}
				ServiceChatFragment serviceChatFragment = new ServiceChatFragment(serviceUrl);
				((UserCenter$TransPluginActivity) getActivity()).goChildFragmentForword(serviceChatFragment);
			}
		});

		typeCheckBox.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onClick(View v) {
				// A second tap while the popup is showing closes it through the animated hide path
				// instead of reopening it.
				if (optionsPopup != null && optionsPopup.isShowing()) {
					hideOptionsPopup();
				} else {
					showOptionsPopup();
				}
			}
		});

		commitButton.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onClick(View v) {
				commit();
			}
		});

		problemEdit.addTextChangedListener(new TextWatcher() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter shows the current length against 300, so 42 characters reads
				// "42/300".
				textCountView.setText(problemEdit.getText().length() + "/300");
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selected type is stored for commit(), and the checkbox shows its text in a
				// darker colour so it stands out from the placeholder.
				selectedFeedback = feedbackAdapter.getFeedbackInfo(position);
				typeCheckBox.setTextColor(ReflectResource.getInstance(getActivity()).getColor("evbenia_black_313333"));
				typeCheckBox.setText(selectedFeedback.getContent());
				hideOptionsPopup();
			}
		});

		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				DeviceInfoUtil.hideSoftInput(getActivity(), mContentView);

				PictrueInfo pictrueInfo = (PictrueInfo) picAdapter.getItem(position);

				// Only an entry with neither a local path nor a URL, which is the add slot, opens
				// the camera or album chooser. Clicks on existing pictures do nothing.
				if (TextUtils.isEmpty(pictrueInfo.getLocalPath()) && TextUtils.isEmpty(pictrueInfo.getUrl())) {
					DialogManager.getInstance().showChoosePhotoDialog(getContext(), mChoosePhotoFromCallBack);
				}
			}
		});

	}

	// ********************************************UI***********************************************

	private void initView() {

		backImage = (ImageView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_feedback_img_back");
		serviceImage = (ImageView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_feedback_img_service");
		typeCheckBox = (CheckBox) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_feedback_cb_type");
		textCountView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_feedback_tv_text_sum");
		problemEdit = (EditText) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_feedback_et_problem_content");
		emailEdit = (EditText) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_feedback_et_email");
		serviceEdit = (EditText) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_feedback_et_service");
		roleNameEdit = (EditText) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_feedback_et_role_name");
		picGrid = (GridView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_feedback_list_pic");
		commitButton = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_view_err_nomal_retry");

		// The options layout is inflated separately from mContentView, so the list is looked up
		// inside optionsView, which later becomes the popup's content.
		optionsView = ReflectResource.getInstance(getActivity()).getLayoutView("evbenia_pop_options_feedback");
		optionsList = (ListView) ReflectResource.getInstance(getActivity()).getWidgetView(optionsView, "evbenia_feedback_acc_list");

		// Focus is moved to the back button so that no text field takes focus when the screen
		// opens.
		backImage.setFocusable(true);
		backImage.setFocusableInTouchMode(true);
		backImage.requestFocus();
		backImage.requestFocusFromTouch();
	}

	// **********************************************相机添加*******************************************

	private void photoFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");

		// Request code 1 marks the album pick, and its result is handled by the ChangeHeadCallBack
		// branch that has a Uri.
		startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 1);
	}

	// 打开相机
	public void openCamera() {

		// The runtime permission path is taken only when both the device and the app's
		// targetSdkVersion are at API 23 or above. Otherwise the camera is probed directly with
		// cameraIsCanUse.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
			String[] permissions = {Manifest.permission.CAMERA};
			// Without the permission the method asks for it and returns.
			// onRequestPermissionsResult then calls openCamera again once it is granted.
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(permissions, 1895);
				return;
			}
		} else {
			if (!cameraIsCanUse()) {
				ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("evbenia_java_dialog_camera_permission"), getActivity());
				return;
			}
		}

		// The file name is the current time in milliseconds plus ".jpg", inside the photo
		// directory. The path is saved so the camera result can find the file later, and 2 is
		// passed to takePhoto as the request code.
		file = new File(FileCopier.getPhotoDir(getContext()), System.currentTimeMillis() + ".jpg");// 定义文件
		lastPhotoPath = file.getAbsolutePath();
		ImageUtil.takePhoto(getActivity(), 2, file);
	}

	// *********************************************其他**************************************************************

	// 判断是否有拍照权限
	public boolean cameraIsCanUse() {
		// Probes camera access by opening the camera and writing its own parameters back. Any
		// exception there counts as no access.
		boolean isCanUse = true;
		Camera mCamera = null;
		try {
			mCamera = Camera.open();
			Camera.Parameters mParameters = mCamera.getParameters();
			mCamera.setParameters(mParameters);
		} catch (Exception e) {
			isCanUse = false;
		}

		// A camera that was opened is always released, even after a failed parameter call. A
		// release error is only logged and does not change the result.
		if (mCamera != null) {
			try {
				mCamera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isCanUse;
	}

	@Override
	public String getLayoutName() {
		return "evbenia_fragment_account_feedback";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// super.onCreateView has to run first because initView looks up widgets in mContentView.
		// initData needs the views from initView, and initListener needs the adapters from
		// initData.
		super.onCreateView(inflater, container, savedInstanceState);

		initView();
		initData();
		initListener();
		initCallBack();
		return mContentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending network work is cancelled so that callbacks do not reach a destroyed fragment.
		if (uploadTask != null) {
			uploadTask.cancel();
			uploadTask = null;
		}

		if (feedbackRequest != null) {
			feedbackRequest.cancel();
			feedbackRequest = null;
		}
		// CallBackManager holds the callback beyond this fragment's lifetime, so it is cleared
		// here as well as after a successful submit.
		CallBackManager.getInstance().setChangeHeadCallBack(null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1895) {
			// targetSdkVersion >= 23
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
				// An empty grantResults array, which can happen when the request is interrupted,
				// is handled as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openCamera();
				} else {
					ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("evbenia_java_dialog_camera_permission"), getActivity());
				}
			}
		}
	}
}
