/*
 * Shows one circle feed post in detail and lets the user like it, comment on it, play its voice
 * clip, share it or report it. The post can carry an author, a time, text, images and an optional
 * voice clip, and it comes with likes and a paged comment list. onCreate reads the ids from the
 * Intent, builds the list header and footer, then starts RefreshIdeaDetailTask. That task stores
 * the post in ideaEntity, draws it through refreshView and starts the first LoadCommentTask. Later
 * comment pages load when scrolling comes to rest, with lastCommentId as the cursor and isLoading
 * keeping requests from overlapping. Likes and new comments change ideaEntity and the views at
 * once, while an AsyncTask sends the change to FeedApi.
 */
package com.norrotra.jihequan.ui.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.http.api.FeedApi;
import com.norrotra.jihequan.media.MediaPlayerCallBack;
import com.norrotra.jihequan.media.MediaVoicePlayer;
import com.norrotra.jihequan.model.CircleFeedShareDetailEntity;
import com.norrotra.jihequan.model.CirclePraiseEntity;
import com.norrotra.jihequan.model.CircleReviewEntity;
import com.norrotra.jihequan.model.DataItemEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.ui.circle.adapter.CircleGridImgAdapter;
import com.norrotra.jihequan.ui.circle.adapter.CircleLikeAdapter;
import com.norrotra.jihequan.ui.circle.adapter.CircleReviewListAdapter;
import com.norrotra.jihequan.utils.TimeHelper;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.HorizontalListView;
import com.norrotra.jihequan.widget.NoScrollGridView;
import com.norrotra.jihequan.widget.TopBar;
import com.norrotra.jihequan.widget.dialog.DialogButtonClickCallBack;
import com.norrotra.jihequan.widget.dialog.DialogMenuFragment;

import java.util.ArrayList;
import java.util.List;

public class CircleSharePicDetailActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private static final String TAG = CircleSharePicDetailActivity.class.getSimpleName();
	/**
	 * Header text for the comment count, filled by refreshReviewListHead; a count of 3 gives "已有 3
	 * 条评论".
	 */
	private static final String REVIEW_COUNT_FORMAT = "已有 %d 条评论";

	private TopBar titleView;
	private ImageView imgUserAvatar;
	private TextView textUserName;
	private TextView textTime;
	private TextView textContent;
	private NoScrollGridView gridHallImg;
	private CircleGridImgAdapter circleGridImgAdapter;
	private View viewVoice;
	private ImageView imgVoiceIcon;
	private TextView voiceLength;
	private ProgressBar progressVoiceLoad;
	private TextView textPraise;
	private TextView textReview;
	private View viewPraise;
	private HorizontalListView listPraise;
	private CircleLikeAdapter circlePraiseAdapter;
	private View viewReviewCount;
	private TextView textReviewCount;
	private ListView listReview;
	private ProgressBar progressComment;
	private CircleReviewListAdapter circleReviewListAdapter;
	private EditText editReview;
	private LayoutInflater mInflater;
	/**
	 * Stays null until RefreshIdeaDetailTask succeeds; praise, sharing and the comment count all
	 * read it.
	 */
	private CircleFeedShareDetailEntity ideaEntity;
	private MediaVoicePlayer voicePlayer;

	public static final String KEY_DATA_ID = "dataId";
	public static final String KEY_CIRCLE_ID = "circleId";
	public static final String KEY_ACTION_ID = "actionId";
	public static final String KEY_SHARE_CONTENT = "shareContent";
	public static final String KEY_SHARE_PIC = "sharePic";

	/**
	 * Created with the activity, so Runnables posted to it run on the main thread.
	 */
	private Handler handler = new Handler();

	/**
	 * For each of these ids, 0 means the Intent did not supply one; circleId and actionId may
	 * later be filled from the loaded detail.
	 */
	private long dataId ;
	private long circleId ;
	private long actionId ;
	/**
	 * Set only after a successful detail load; the share/more menu opens only when it is true.
	 */
	private boolean isDataLoaded = false;
	/**
	 * The list handed to the review adapter; each later page is appended to this same instance.
	 */
	private List<CircleReviewEntity> comments;
	/**
	 * 0 marks the next comment request as a first page (replace the list); any other value is the
	 * id of the last comment received and is passed as the paging cursor.
	 */
	private long lastCommentId = 0;
	/**
	 * Set before a page request starts and cleared on failure or when a page brings comments;
	 * while true, scrolling starts no new request.
	 */
	private boolean isLoading;
	private int currentFirstVisibleItem;
	/**
	 * Only the scroll state and the visible item count are read, by loadMoreIfScrollCompleted.
	 */
	private int currentScrollState;
	private int currentVisibleItemCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取Intent变量
		getIntentArg();
		// ui初始化
		setContentView(R.layout.activity_feed_share_pic_detail);

		// Shared player instance; onStop ends any playback it has running.
		voicePlayer = MediaVoicePlayer.getInstance();
		// 初始化控件
		initView();
		// 把ui控件绑定
		initListView();
		// 刷新数据
		refreshData();
	}

	private void getIntentArg() {
		// A missing extra reads as 0, the value the check below and the later "not supplied" tests
		// rely on.
		dataId = getIntent().getLongExtra(KEY_DATA_ID, 0);
		circleId = getIntent().getLongExtra(KEY_CIRCLE_ID, 0);
		actionId = getIntent().getLongExtra(KEY_ACTION_ID, 0);

		// Without a data id there is nothing to fetch, so the activity asks to close itself.
		if (dataId == 0) {
			finish();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 初始化顶部Title控件
		titleView = (TopBar) findViewById(R.id.topBar);
		titleView.setImgBtnOnclickListenerLeft(this);
		titleView.setTextOnclickListenerRight(this);

		// 评论输入框
		editReview = (EditText) findViewById(R.id.editReview);
		findViewById(R.id.btnReview).setOnClickListener(this);

		editReview = (EditText) findViewById(R.id.editReview);
		findViewById(R.id.btnReview).setOnClickListener(this);

		listReview = (ListView) findViewById(android.R.id.list);
		// Kept invisible until refreshView has drawn a loaded post, so an empty header is never
		// shown.
		listReview.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化列表项的View
	 */
	@SuppressLint("InflateParams")
	private void initListView() {

		mInflater = LayoutInflater.from(this);
		
		// 初始化顶部View

		View headView = mInflater.inflate(R.layout.list_head_circle_share_detail, null);
		// The header is added below as not selectable, so taps on it do not count as list item
		// clicks.
		headView.setClickable(false);
		// 用户头像
		imgUserAvatar = (ImageView) headView.findViewById(R.id.imgUserAvater);
		imgUserAvatar.setOnClickListener(this);
		// 用户昵称
		textUserName = (TextView) headView.findViewById(R.id.textUserName);
		// 发布时间
		textTime = (TextView) headView.findViewById(R.id.textTime);
		// 内容文字
		textContent = (TextView) headView.findViewById(R.id.textContent);
		// 图片内容
		gridHallImg = (NoScrollGridView) headView.findViewById(R.id.gridHallImg);
		circleGridImgAdapter = new CircleGridImgAdapter(context);
		// 语音内容
		viewVoice = headView.findViewById(R.id.viewVoice);
		viewVoice.setOnClickListener(this);
		imgVoiceIcon = (ImageView) headView.findViewById(R.id.imgVoiceIcon);
		voiceLength = (TextView) headView.findViewById(R.id.voiceLength);
		progressVoiceLoad = (ProgressBar) headView
				.findViewById(R.id.progressVoiceLoad);
		// Shown only while the voice file downloads; the player callbacks toggle it.
		progressVoiceLoad.setVisibility(View.GONE);
		// 赞和评论
		textPraise = (TextView) headView.findViewById(R.id.textPraise);
		textReview = (TextView) headView.findViewById(R.id.textReview);
		textReview.setOnClickListener(this);
		viewPraise = headView.findViewById(R.id.viewPraise);
		listPraise = (HorizontalListView) headView
				.findViewById(R.id.listPraise);

		// 赞的用户列表
		circlePraiseAdapter = new CircleLikeAdapter(context, CircleLikeAdapter.PraiseListMode.MAX_EIGHT);
		listPraise.setAdapter(circlePraiseAdapter);
		listPraise.setOnClickListener(this);
		// 评论View
		viewReviewCount = headView.findViewById(R.id.viewReviewCount);
		textReviewCount = (TextView) headView.findViewById(R.id.textReviewCount);

		// 底部listView
		listReview.addHeaderView(headView, null, false);
		// 获取底部布局
		View footView = mInflater.inflate(R.layout.item_progress, listReview, false);
		progressComment = (ProgressBar) footView
				.findViewById(R.id.progressBar);
		// INVISIBLE keeps the footer's height while idle; hideLoadMoreProgress switches it to GONE
		// once a page comes back empty.
		progressComment.setVisibility(View.INVISIBLE);

		listReview.addFooterView(footView, null, false);
		circleReviewListAdapter = new CircleReviewListAdapter(context);
		listReview.setAdapter(circleReviewListAdapter);

		// 对评论列表绑定滚动监听事件
		listReview.setOnScrollListener(this);
	}

	/**
	 * 点击事件处理
	 * 
	 */
	@Override
	public void onClick(View v) {
		// Views are told apart by id; avatar, praise text and the like list are in the header, and
		// the back and share buttons are in the top bar.
		switch (v.getId()) {
		case R.id.imgUserAvater:
			// Uses ideaEntity, which is set only once the detail has loaded.
			UITools.jumpUserHomePagerActivity(this, ideaEntity.getUserId());
			break;
		case R.id.imgBtnLeft: // 返回按钮监听事件
			hideOrShowSystemKeyBoard(editReview, false);
			finish();
			break;
		case R.id.viewVoice: // 语音播放监听事件
			playVoice();
			break;
		case R.id.btnReview: // 执行评论动作
			toReview();
			break;
		case R.id.textPraise: // 点赞
			praise();
			break;
		case R.id.textReview: // 开始评论
			focusReview();
			break;
		case R.id.listPraise: // 点击赞数
			viewPraise();
			break;
		case R.id.textRight: // 点击分享
			hideOrShowSystemKeyBoard(editReview, false);
			showDialogMore(v);
			break;
		default:
			break;
		}
	}

	// 点击焦点
	private void focusReview() {
		// Only raises the soft keyboard for the comment box; sending is done by btnReview through
		// toReview.
		hideOrShowSystemKeyBoard(editReview, true);
	}

	/** 查看点赞列表 */
	private void viewPraise() {
		Intent it = new Intent(this, CircleShareLikeActivity.class);
		it.putExtra(KEY_DATA_ID, dataId);
		startActivity(it);
	}

	/** ui操作，点赞的ui处理，调用 {@link #doPraise() } ,执行网络请求 */
	private void praise() {
		// Optimistic toggle: with 5 likes and not yet liked, a tap sets liked and 6; a second tap
		// sets not liked and 5. The view updates before the request in doPraise runs.
		ideaEntity.setCurrentUserIsPraise(!ideaEntity.isCurrentUserIsPraise());
		ideaEntity
				.setPraiseCount(ideaEntity.isCurrentUserIsPraise() ? ideaEntity
						.getPraiseCount() + 1 : ideaEntity.getPraiseCount() - 1);
		refreshLikeCount(ideaEntity.getPraiseCount(),
				ideaEntity.isCurrentUserIsPraise());
		if (ideaEntity.isCurrentUserIsPraise()) {
			addMeToPraisers(ideaEntity);
		} else {
			removeMeFromPraisers(ideaEntity);
		}

		// Sent after the local change; the request outcome does not change the state set above.
		doPraise();
	}

	private void addMeToPraisers(CircleFeedShareDetailEntity feed) {
		List<CirclePraiseEntity> likers = feed.getPraises();
		// A null or empty list is replaced with a new one, so the insert below always has a list
		// to work on.
		if (likers == null || likers.size() == 0) {
			likers = new ArrayList<CirclePraiseEntity>();
		}

		CirclePraiseEntity me = new CirclePraiseEntity();
		me.setUserId(MyApplication.getUserEntity().getUserId());
		me.setUserAvatar(MyApplication.getUserEntity().getAvatar());

		// Inserted at index 0 so the current user shows first in the like strip.
		likers.add(0, me);

		feed.setPraises(likers);
		bindLiker(feed);
	}

	private void removeMeFromPraisers(CircleFeedShareDetailEntity feed) {
		Log.d(TAG, "将我从赞过的人中删除，当前点赞的人数是: " + feed.getPraises().size());
		List<CirclePraiseEntity> likers = feed.getPraises();
		long myUserId = MyApplication.getUserEntity().getUserId();
		// -1 means not found; the loop keeps the index of the last entry with the user's id, so at
		// most one entry is removed.
		int foundIndex = -1;
		if (likers != null && likers.size() != 0) {
			for (int index = 0; index < likers.size(); index ++) {
				CirclePraiseEntity liker = likers.get(index);
				if (liker.getUserId() == myUserId) {
					foundIndex = index;
				}
			}
		}
		// If the user is not in the list, nothing is removed and the list is only redrawn.
		if (foundIndex > -1) {
			likers.remove(foundIndex);
		}

		feed.setPraises(likers);
		bindLiker(feed);
	}

	private void bindLiker(CircleFeedShareDetailEntity feed) {
		// A zero like count hides the whole like area, whatever the list holds.
		if (feed.getPraiseCount() == 0) {
			viewPraise.setVisibility(View.GONE);
		} else {
			List<CirclePraiseEntity> praises = feed.getPraises();
			if (praises != null && praises.size() > 0) {
				// A new adapter per call shows the current likers without relying on the old
				// adapter's data.
				CircleLikeAdapter praiseAdapter = new CircleLikeAdapter(context, CircleLikeAdapter.PraiseListMode.MAX_EIGHT);
				listPraise.setAdapter(praiseAdapter);

				praiseAdapter.setData(feed.getPraises());

				listPraise.setVisibility(View.VISIBLE);
				viewPraise.setVisibility(View.VISIBLE);
			} else {
				listPraise.setVisibility(View.GONE);
				viewPraise.setVisibility(View.GONE);
			}
		}
	}

	private void doPraise() {
		// Fire and forget: the task returns nothing and has no onPostExecute, so failures are only
		// printed.
		new ToggleLikeTask().execute();
	}

	/**
	 * 调用网络请求，执行赞
	 */
	private class ToggleLikeTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A toggle call with just the data id; whether it likes or unlikes is left to the
				// server.
				FeedApi.getInstance(context).toLike(dataId);
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * 滚动时记录当前可见项
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		currentFirstVisibleItem = firstVisibleItem;
		currentVisibleItemCount = visibleItemCount;
	}

	/**
	 * 滚动停止时调用 loadMoreIfScrollCompleted()，加载数据
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currentScrollState = scrollState;
		// Each state change is checked; loading depends on the scroll being idle, not on how far
		// down the list is.
		loadMoreIfScrollCompleted();
	}

	/**
	 * 停止滚动时加载更多的数据
	 */
	private void loadMoreIfScrollCompleted() {
		// 停止滚动且未在加载时调用loadMoreData
		if (this.currentVisibleItemCount > 0
				&& this.currentScrollState == SCROLL_STATE_IDLE
				&& !isLoading) {
			// Set before the request is queued so further idle events cannot start a second
			// request while this one is pending.
			isLoading = true;
			// 显示进度条
			setLoadMoreFeedback(true);
			loadMoreData();
		}
	}

	/**
	 * 发起异步任务，执行网络请求
	 */
	private void loadMoreData() {
		// Posting defers the task start to a later pass of the main looper, so it is still started
		// on the main thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				new LoadCommentTask().execute();
			}
		});
	}

	/**
	 * 刷新点赞的UI操作
	 * @param likeCount
	 * @param isPraised
	 */
	private void refreshLikeCount(long likeCount, boolean isPraised) {
		// The count text and the liked/unliked style are set together so they always agree.
		textPraise.setText(String.valueOf(likeCount));
		if (isPraised) {
			textPraise.setBackgroundResource(R.drawable.shape_praise_done);
			textPraise.setTextColor(context.getResources().getColor(android.R.color.white));

			textPraise.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_praised_white, 0, 0, 0);
		} else {
			textPraise.setBackgroundResource(R.drawable.shape_praise_normal);
			textPraise.setTextColor(context.getResources().getColor(R.color.red_400));

			textPraise.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_praise_red, 0, 0, 0);
		}
	}

	/**
	 * 刷新数据操作，调用异步任务，执行网络连接，刷新UI
	 */
	private void refreshData() {
		// Also run from the menu's refresh entry, so it can replace an already loaded post.
		new RefreshIdeaDetailTask().execute();
	}

	/**
	 * 刷新详情页信息
	 */
	private class RefreshIdeaDetailTask extends
			AsyncTask<Void, Void, CircleFeedShareDetailEntity> {
		private String errorMessage;
		@Override
		protected CircleFeedShareDetailEntity doInBackground(Void... params) {
			CircleFeedShareDetailEntity feedEntity = null;
			try {
				//根据动态的dataid获取到详情的实体类
				feedEntity = FeedApi.getInstance(context).getShareDetailByDataId(dataId);

			} catch (ApiException e) {
				e.printStackTrace();
				errorMessage = e.getMessage();
			}
			return feedEntity;
		}

		@Override
		protected void onPostExecute(CircleFeedShareDetailEntity circleFeedShareDetailEntity) {
			super.onPostExecute(circleFeedShareDetailEntity);
			// The cursor resets and comments reload as a first page whether the detail fetch
			// worked or not.
			lastCommentId = 0;
			loadReviewData();

			// On failure only the error toast shows; ideaEntity and isDataLoaded keep their
			// earlier values.
			if (circleFeedShareDetailEntity == null) {
				ToastMsg.show(context, errorMessage);
			} else {
				ideaEntity = circleFeedShareDetailEntity;
				refreshView();
				isDataLoaded = true;

				// Intent ids take precedence; only ids that were not supplied (0) are taken from
				// the server, and sharing later passes both on.
				if (actionId == 0) {
					actionId = circleFeedShareDetailEntity.getActionId();
				}

				if (circleId == 0) {
					circleId = circleFeedShareDetailEntity.getCircleId();
				}
			}
		}
	}

	private void refreshView() {
		if (ideaEntity != null) {

			// 刷新头像
			ImageLoaderTools
					.getInstance(context)
					.showWebRoundImg(ideaEntity.getUserAvatar(),
										R.drawable.default_avatar,
										R.drawable.default_avatar,
										160,
										imgUserAvatar);
			//刷新昵称
			textUserName.setText(ideaEntity.getUserName());
			//刷新时间
			textTime.setText(TimeHelper.buildTimeNormal(ideaEntity
					.getCreateTime()));
			//刷新赞的数量
			textPraise.setText(ideaEntity.getPraiseCount() + "");
			textUserName.setText(ideaEntity.getUserName());

			textTime.setText(TimeHelper.buildTimeNormal(ideaEntity
					.getCreateTime()));

			refreshLikeCount(ideaEntity.getPraiseCount(),
					ideaEntity.isCurrentUserIsPraise());

			// The praise listener is attached only here, so praise() never runs before ideaEntity
			// is set.
			textPraise.setOnClickListener(this);

			// 内容显示
			// 取出所有显示内容，包含图片，文字，声音，三种
			List<DataItemEntity> allItems = ideaEntity.getContentItems();
			String text = "";
			List<DataItemEntity> listImage = new ArrayList<DataItemEntity>();
			DataItemEntity voiceEntity = null;

			// 遍历所有的内容
			if (allItems != null && allItems.size() > 0) {
				for (int i = 0; i < allItems.size(); i++) {
					DataItemEntity dataItemEntity = ideaEntity.getContentItems().get(i);
					// Items are sorted by type: if there are several text items the last one wins,
					// all images are kept in order, and the last voice item wins. Other types are
					// ignored.
					switch (dataItemEntity.getType()) {
					case "text": // 文字类型
						text = dataItemEntity.getValue().trim();
						break;
					case "image": // 图片类型
						listImage.add(dataItemEntity);
						break;
					case "voice": // 语音类型
						voiceEntity = dataItemEntity;
					}
				}
			}

			// 刷新文字
			if (TextUtils.isEmpty(text)) {
				textContent.setVisibility(View.GONE);
			} else {
				textContent.setVisibility(View.VISIBLE);
				textContent.setText(text);
			}

			// 刷新图片
			if (listImage.size() > 0) {
				// A single image fills one column; two or more go into a 3-column grid.
				gridHallImg.setNumColumns(listImage.size() == 1 ? 1 : 3);
				circleGridImgAdapter.setData(listImage);
				gridHallImg.setAdapter(circleGridImgAdapter);
				gridHallImg.setVisibility(View.VISIBLE);
			} else {
				gridHallImg.setVisibility(View.GONE);
			}

			// 刷新语音
			if (voiceEntity == null) {
				viewVoice.setVisibility(View.GONE);
			} else {
				viewVoice.setVisibility(View.VISIBLE);
				// The voice item is kept as the view's tag, and playVoice reads the URL and length
				// from it.
				viewVoice.setTag(voiceEntity);
				// Appends an apostrophe to the length, so 12 displays as 12'.
				voiceLength.setText(voiceEntity.getLength() + "'");
			}

			// Draws likes and the comment count, then reveals the list hidden in initView.
			bindLiker(ideaEntity);
			refreshReviewListHead();
			listReview.setVisibility(View.VISIBLE);
		}
	}

	private void loadReviewData() {
		new LoadCommentTask().execute();
	}

	/**
	 * 加载评论内容的异步任务
	 */
	private class LoadCommentTask extends AsyncTask<Integer, Void, List<CircleReviewEntity>> {
		private String errorMessage;

		@Override
		protected List<CircleReviewEntity> doInBackground(Integer... params) {
			List<CircleReviewEntity> commentList = null;
			try {
				// Pages of 10 are requested, starting from lastCommentId.
				commentList = FeedApi.getInstance(
						context).getCommentsListByDataId(dataId,
																lastCommentId,
																10);

			} catch (ApiException e) {
				e.printStackTrace();
				errorMessage = e.getMessage();
			}
			return commentList;
		}

		@Override
		protected void onPostExecute(List<CircleReviewEntity> comments) {
			if (comments == null) {
				// A failed page ends its footer and lets the next rest ask for it again.
				ToastMsg.show(context, errorMessage);
				setLoadMoreFeedback(false);
				isLoading = false;
			} else {
				// While the cursor is still 0, the result replaces the list; once a page has set
				// it, results are appended.
				if (lastCommentId == 0) {
					onRefreshCommentCompleted(comments);
				} else {
					onLoadMoreCommentCompleted(comments);
				}
				// The cursor moves only when comments arrived, so an empty page leaves it
				// unchanged.
				markLastId(comments);
			}
		}
	}

	private void onRefreshCommentCompleted(List<CircleReviewEntity> comments) {
		// The list is kept so later pages can be appended to this same list instance.
		this.comments = comments;
		circleReviewListAdapter.setData(this.comments);
	}

	private void onLoadMoreCommentCompleted(List<CircleReviewEntity> comments) {
		setLoadMoreFeedback(false);
		// An empty page is treated as the end: the footer is removed and isLoading is left set.
		if (comments == null || comments.size() == 0) {
			hideLoadMoreProgress(true);
		} else {
			for(CircleReviewEntity comment : comments) {
				// Relies on the entity's equals to skip comments already shown, for example the
				// same comment arriving in two pages.
				if (!this.comments.contains(comment)) {
					this.comments.add(comment);
				}
			}
			circleReviewListAdapter.setData(this.comments);
			// Of the pages that arrive, only one bringing comments clears isLoading. After an empty
			// page it stays true and the footer is gone, so further scrolling requests no more pages.
			isLoading = false;
		}
	}

	private void setLoadMoreFeedback(boolean isLoading) {
		if (isLoading) {
			progressComment.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the footer's space so the list does not jump between loads.
			progressComment.setVisibility(View.INVISIBLE);
		}
	}

	private void hideLoadMoreProgress(boolean isEnd) {
		if (isEnd) {
			// GONE removes the footer from the layout once there is nothing more to load.
			progressComment.setVisibility(View.GONE);
		}
	}

	private void markLastId(List<CircleReviewEntity> comments) {
		if (comments != null && comments.size() != 0) {
			// The last comment's id becomes the cursor; a page ending with id 41 makes the next
			// request start from 41.
			lastCommentId = comments.get(comments.size() - 1).getId();
		}
	}

	private void toReview() {
		String content = editReview.getText().toString().trim();
		// 不为空，执行评论
		if (!TextUtils.isEmpty(content)) {
			// The box is cleared and the keyboard hidden before the request, so a failed post
			// loses the typed text.
			editReview.getText().clear();
			// 隐藏输入法
			hideOrShowSystemKeyBoard(editReview, false);
			// AsyncTask，执行网络请求
			new DoCommentTask(content).execute();
		}
	}

	private class DoCommentTask extends
			AsyncTask<Void, Void, CircleReviewEntity> {
		private String errorMessage;
		private String content;

		public DoCommentTask(String content) {
			this.content = content;
		}
		// 进行评论的异步操作
		@Override
		protected CircleReviewEntity doInBackground(Void... params) {
			CircleReviewEntity comment = null;
			try {
				// Returns null when the API throws, which onPostExecute turns into an error toast.
				comment = FeedApi.getInstance(context).toComment(dataId, content);
			} catch (ApiException e) {
				e.printStackTrace();
				errorMessage = e.getMessage();
			}
			return comment;
		}

		@Override
		protected void onPostExecute(CircleReviewEntity comment) {
			super.onPostExecute(comment);
			if (comment == null) {
				ToastMsg.show(context, errorMessage);
			} else {
				// 将评论的数据加入listView的顶部
				circleReviewListAdapter.addItem(comment);
				// 改变UI的当前评论总数评论数量
				if (ideaEntity != null) {
					long commentCount = ideaEntity.getCommentCount() + 1;
					ideaEntity.setCommentCount(commentCount);

					// A posted comment goes to the top of the adapter's list and the count goes up
					// by one locally, without reloading the list. Without a loaded detail there is no
					// count to raise.
					refreshReviewListHead();
				}
			}
		}
	}

	/** 刷新评论数显示 */
	private void refreshReviewListHead() {
		// Must be called only with ideaEntity set; both callers check this first.
		textReview.setText(String.valueOf(ideaEntity.getCommentCount()));
		// The number next to the comment button and the header sentence both come from the same
		// count; the header row hides at 0.
		textReviewCount.setText(String.format(REVIEW_COUNT_FORMAT, ideaEntity.getCommentCount()));

		if (ideaEntity.getCommentCount() > 0) {
			viewReviewCount.setVisibility(View.VISIBLE);
		} else {
			viewReviewCount.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示或隐藏系统输入法
	 */
	private void hideOrShowSystemKeyBoard(View v, boolean isShow) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow) {
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why the
			// back and share handlers hide it first.
			imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * 播放语音的操作，直接调用call back 类初始方法，进行网络传输
	 */
	private void playVoice() {
			// 正在播放中，停止播放
		if (voicePlayer.isPlaying()) {
			// A second tap while playing stops playback instead of starting it again.
			voicePlayer.endPlayer();
		} else { // 下载并播放语音
			// The voice item's value is the media source and its length is parsed with
			// Integer.valueOf; callbacks switch the icon between its idle, loading and animated
			// states.
			voicePlayer.startPlayer(((DataItemEntity) viewVoice.getTag()).getValue(), 0, Integer.valueOf(((DataItemEntity) viewVoice.getTag()).getLength()), new MediaPlayerCallBack() {

				@Override
				public void onPlayFailure(String errorMsg) {
					progressVoiceLoad.setVisibility(View.INVISIBLE);
					imgVoiceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_voice3));
					ToastMsg.show(context, errorMsg);
				}

				@Override
				public void updateProgress(int percentage) {

				}

				@Override
				public void onPlayComplete() {
					progressVoiceLoad.setVisibility(View.INVISIBLE);
					imgVoiceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_voice3));
				}

				@Override
				public void onDownloadStart() {
					progressVoiceLoad.setVisibility(View.VISIBLE);
				}

				@Override
				public void onDownloadComplete() { // 下载完成播放，播放语音 ui刷新
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Runs on the UI thread because the callback may arrive from a worker;
							// once the download finishes, the loader is swapped for the animated
							// voice icon.
							progressVoiceLoad.setVisibility(View.GONE);
							AnimationDrawable animDrawable = (AnimationDrawable) context
									.getResources().getDrawable(
											R.drawable.animation_voice_icon);
							imgVoiceIcon.setImageDrawable(animDrawable);
							animDrawable.start();
						}
					});
				}
			});
		}
	}

	private void showDialogMore(View v) {
		// Without a loaded post the menu does nothing, since sharing reads ideaEntity.
		if(isDataLoaded){
			DialogMenuFragment.newInstance(new DialogButtonClickCallBack<Integer>() {
				
				@Override
				public void onPositiveClick(Integer index) {
					// Positive-button indexes: 0 reloads the post, 1 opens the report screen;
					// other indexes do nothing.
					switch (index) {
					case 0:/** 刷新 */
						refreshData();
						break;
					case 1: /** 举报 */
						report();
					}

				}

				@Override
				public void onNegativeClick(Integer index) {
					String firstImageUrl = null;
					String lastTextContent = "";
					// Shared content is built from the post: the last text item and the first
					// image URL.
					List<DataItemEntity> entities = ideaEntity.getContentItems();

					if (entities == null || entities.size() == 0) {
						ToastMsg.show(context, "请等待页面加载完毕，再进行分享");
					} else {
						// The image case falls into default, which only breaks, so the first image
						// stays while later ones are skipped.
						for (DataItemEntity entity : entities) {
							switch (entity.getType()) {
							case "text":
								lastTextContent = entity.getValue();
								break;
							case "image":
								if (TextUtils.isEmpty(firstImageUrl)) {
									firstImageUrl = entity.getValue();
								}
							default:
								break;
							}
						}
						// Negative-button indexes: 0 shares to a circle, 1 to a friend; both pass
						// the ids, including any filled in from the detail.
						switch (index) {
						case 0: //黑客圈分享
							UITools.jumpGroupShareCircleActivity(context, lastTextContent,firstImageUrl, dataId, circleId, actionId);
							break;
						case 1: //好友分享
							UITools.jumpGroupShareFriendActivity(context, lastTextContent,firstImageUrl, dataId, circleId, actionId);
							break;
						}
					}
				}
			}).show(getSupportFragmentManager(), "DialogMenuFragment");
		}
	}

	protected void report() {
		Intent intent = new Intent(this, CircleShareReportActivity.class);
		// The report screen receives the post id and the fixed type "IDEA".
		intent.putExtra("dataId", dataId);
		intent.putExtra("dataType", "IDEA");
		startActivity(intent);
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Playback is stopped once the activity is no longer visible, so audio does not continue
		// behind another screen.
		if (voicePlayer.isPlaying()) {
			voicePlayer.endPlayer();
		}
	}

}
