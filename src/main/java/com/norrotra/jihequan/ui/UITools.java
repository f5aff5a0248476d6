/*
 * Collects static helpers that build explicit Intents and start screens. Each jump method packs
 * its arguments as string-keyed extras for the target screen. It uses startActivityForResult where
 * the caller expects a result under its requestCode, and plain startActivity otherwise. The login
 * and main jumps also finish the calling Activity, so the back stack does not lead back to it. The
 * remaining helpers forward voice playback to a shared player, show a toast for empty text, and
 * show a list-choice dialog.
 */
package com.norrotra.jihequan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.norrotra.jihequan.media.MediaPlayerCallBack;
import com.norrotra.jihequan.media.MediaVoicePlayer;
import com.norrotra.jihequan.model.DataItemEntity;
import com.norrotra.jihequan.ui.account.LoginActivity;
import com.norrotra.jihequan.ui.circle.CircleCreateAndModifyActivity;
import com.norrotra.jihequan.ui.circle.CircleShareLikeActivity;
import com.norrotra.jihequan.ui.circle.CircleSharePicDetailActivity;
import com.norrotra.jihequan.ui.circle.GreatActivity;
import com.norrotra.jihequan.ui.circle.ShareIdeaToCircleActivity;
import com.norrotra.jihequan.ui.circle.ShareIdeaToFriendActivity;
import com.norrotra.jihequan.ui.friend.AddFriendAuthActivity;
import com.norrotra.jihequan.ui.friend.UserHomePagerActivity;
import com.norrotra.jihequan.ui.gallery.GalleryActivity;
import com.norrotra.jihequan.ui.gallery.GalleryPicEntity;
import com.norrotra.jihequan.ui.gallery.GalleryPicPreviewActivity;
import com.norrotra.jihequan.ui.main.MainActivity;
import com.norrotra.jihequan.ui.message.ChatActivity;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class UITools {

	/** 跳转到图片选择活动(多图选择) */
	public static void jumpSelectMultiPic(Activity activity,ArrayList<GalleryPicEntity> srcPic,int requestCode,String requestKey){
		// Purpose 1 asks the gallery for multi-select. The already chosen pictures travel in a
		// Bundle as a Serializable. RequestKey is passed along unchanged from the caller so it can
		// tell different requests apart.
		Intent intent = new Intent(activity,GalleryActivity.class);
		intent.putExtra("Purpose", 1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("SelectImage", srcPic);
		intent.putExtras(bundle);
		intent.putExtra("RequestKey", requestKey);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 跳转到图片选择活动(单图选择) */
	public static void jumpSelectSinglePic(Activity activity,int requestCode,String requestKey){
		Intent intent = new Intent(activity,GalleryActivity.class);
		// Purpose 2 selects a single picture, so no prior selection is sent.
		intent.putExtra("Purpose", 2);
		intent.putExtra("RequestKey", requestKey);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 拍照 */
	public static void jumpCameraTakePic(Activity activity,int requestCode,Uri uri){
		Intent intent = new Intent();
		//使用自带Camera
		Intent intent_camera = activity.getPackageManager().getLaunchIntentForPackage("com.android.camera");
		if(intent_camera != null){
			intent.setPackage("com.android.camera");
		}
		// Locks the caller to portrait before launching; this happens even when uri is null and
		// nothing is started.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera is told to write the full image to uri through EXTRA_OUTPUT. With a null uri
		// no activity is started, so the caller never receives a result for requestCode.
		if(uri != null){
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 跳转到图片查看器
	 * @param context
	 * @param srcImage
	 */
	public static void jumpGalleryPicPreviewActivity(Context context,int picFrom,ArrayList<String> srcImage, int selectedIndex){
		// picFrom, the list of image paths and SelectedIndex are handed to the preview screen
		// exactly as given.
		Intent intent = new Intent(context,GalleryPicPreviewActivity.class);
		intent.putExtra("picFrom", picFrom);
		Bundle bundle = new Bundle();
		bundle.putSerializable("SrcImage", srcImage);
		intent.putExtras(bundle);
		intent.putExtra("SelectedIndex", selectedIndex);
		context.startActivity(intent);
	}

	/**
	 * 跳转到聊天界面
	 * @param context
	 * @param userId 用户Id
	 * @param userName 用户姓名
	 */
	public static void jumpChatActivity(Context context,long userId,String userName){
		Intent intent = new Intent(context,ChatActivity.class);
		// The chat screen receives a string id rather than the number: userId 42 becomes
		// "user_42". This is the same prefix ForgetPasswordSecondActivity uses for the chat server
		// login.
		intent.putExtra("userId", "user_" + userId);
		intent.putExtra("name", userName);
		context.startActivity(intent);
	}

	/**
	 * 跳转到用户主页
	 * @param context
	 */
	public static void jumpUserHomePagerActivity(Context context,long userId){
		Intent intent = new Intent(context,UserHomePagerActivity.class);
		// Unlike the chat jump, the home page gets the raw long userId with no prefix.
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}

	/** 跳转到二维码扫描界面 */
	public static void jumpCaptureActivity(Context context){
		Intent intent = new Intent(context,CaptureActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转到验证消息界面
	 * @param activity
	 * @param requestCode
	 * @param id
	 * @param userName
	 */
	public static void jumpAddFriendAuthActivity(Activity activity , int requestCode , long id , String userName){
		Intent intent = new Intent(activity , AddFriendAuthActivity.class);
		intent.putExtra("userId", id);
		intent.putExtra("name", userName);
		// Started for result so the caller hears back under requestCode. userId here is the raw
		// long, not the "user_" form.
		activity.startActivityForResult(intent, requestCode);
	}

	/** 跳转到登录界面 */
	public static void jumpLoginActivity(Activity activity){
		Intent intent = new Intent(activity , LoginActivity.class);
		// finish() right after starting removes the caller, so pressing Back on the login screen
		// does not return to it.
		activity.startActivity(intent);
		activity.finish();
	}

	/** 跳转到主界面 */
	public static void jumpMainActivity(Activity activity){
		Intent intent = new Intent(activity , MainActivity.class);
		// Same pattern as the login jump: the caller is finished so Back from the main screen does
		// not return to it.
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 跳转到活动详情
	 * @param context
	 * @param circleId
	 */
	public static void jumpCircleDetailActivity(Context context,long circleId){
		Intent intent = new Intent(context,GreatActivity.class);
		intent.putExtra("circleId", circleId);
		context.startActivity(intent);
	}

	/**
	 * 跳转至创建活动详情
	 * @param context
	 * @param circleId 活动id
	 * @param modifyCircle 是否是修改活动
	 * @param isSmallCircle 是否创建小活动
	 * @param tags 原活动描述
	 */
	public static void jumpCircleCreateAndModifyActivity(Context context,long circleId,boolean modifyCircle,boolean isSmallCircle,ArrayList<DataItemEntity> tags){
		Intent intent = new Intent(context,CircleCreateAndModifyActivity.class);
		intent.putExtra("circleId", circleId);
		intent.putExtra("modifyCircle",modifyCircle);
		intent.putExtra("isSmallCircle", isSmallCircle);
		// The original description tags are attached only when modifying; for a new circle the
		// description extra is absent.
		if(modifyCircle){
			intent.putExtra("description",tags);
		}
		context.startActivity(intent);
	}

	/**
	 * 跳转到分享详情界面PicDetail
	 * @param context
	 * @param dataId
	 * @param circleId
	 * @param senderId
	 */
	public static void jumpCircleSharePicDetailActivity(Context context,long dataId,long circleId,long senderId){
		Intent intent = new Intent(context,CircleSharePicDetailActivity.class);
		intent.putExtra("dataId", dataId);
		intent.putExtra("circleId", circleId);
		// senderId travels under the key actionId, not senderId; the share screens below use the
		// same key.
		intent.putExtra("actionId", senderId);
		context.startActivity(intent);
	}

	/**
	 * 跳转到邀请界面	分享到小组界面
	 * @param context
	 * @param description
	 * @param imgAddress 图片地址
	 * @param dataId
	 * @param circleId
	 * @param senderId 分享者Id
	 */
	public static void jumpGroupShareCircleActivity(Context context,String description,String imgAddress,
			long dataId,long circleId,long senderId){
		// Sends the same five extras as jumpGroupShareFriendActivity; only the target screen
		// differs.
		Intent intent = new Intent(context,ShareIdeaToCircleActivity.class);
		intent.putExtra("shareContent", description);
		intent.putExtra("sharePic", imgAddress);
		intent.putExtra("dataId", dataId);
		intent.putExtra("circleId", circleId);
		intent.putExtra("actionId", senderId);
		context.startActivity(intent);
	}

	/**
	 * 跳转到个人分享美事
	 * @param context
	 * @param description
	 * @param imgAddress
	 * @param dataId
	 * @param circleId
	 * @param senderId
	 */
	public static void jumpGroupShareFriendActivity(Context context,String description,String imgAddress,
			long dataId,long circleId,long senderId){
		Intent intent = new Intent(context,ShareIdeaToFriendActivity.class);
		intent.putExtra("shareContent", description);
		intent.putExtra("sharePic", imgAddress);
		intent.putExtra("dataId", dataId);
		intent.putExtra("circleId", circleId);
		intent.putExtra("actionId", senderId);
		context.startActivity(intent);
	}

	/**
	 * 跳转到分享赞界面
	 * @param context
	 * @param dataId
	 */
	public static void jumpSharePraiseActivity(Context context,long dataId){
		Intent intent = new Intent(context,CircleShareLikeActivity.class);
		intent.putExtra("dataId", dataId);
		context.startActivity(intent);
	}

	/**
	 * 播放语音
	 * @param path
	 * @param lastTime
	 * @param callBack
	 */
	public static void playVoice(String path, int lastTime, MediaPlayerCallBack callBack){
		// Delegates to the shared player instance, always passing 0 as the second argument and
		// lastTime as the third.
		MediaVoicePlayer.getInstance().startPlayer(path, 0, lastTime, callBack);
	}

	/**
	 * 检查内容是否为空,如果为空,弹出Toast提示
	 * @param context
	 * @param text
	 * @param message
	 * @return 为空返回true
	 */
	public static boolean isTextEmpty(Context context , String text , String message){
		boolean isEmpty = false;
		// Only null and zero-length text count as empty and trigger the toast. Whitespace-only
		// text such as " " is reported as not empty.
		if(text == null || text.isEmpty()){
			isEmpty = true;
			ToastMsg.show(context, message);
		}
		return isEmpty;
	}

	/** 选择内容的Dialog */
	public static void showSelectDialog(final Context context,String title,CharSequence[] text,DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(title);
    	builder.setItems(text, listener);
    	AlertDialog dialogSelect = builder.create();
    	// Tapping outside dismisses the dialog without calling listener. A tap on item i calls
    	// listener with which equal to i.
    	dialogSelect.setCanceledOnTouchOutside(true);
    	dialogSelect.show();
	}
}
