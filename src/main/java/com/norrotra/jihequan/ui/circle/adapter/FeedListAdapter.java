/*
 * Binds a list of circle feed posts into a RecyclerView and triggers paging when the user scrolls
 * near the end. FeedListAdapter keeps the caller's list and shows each null element as a progress
 * row and each non-null element as a feed card. Each card is built by bindFeedView, which fills
 * the avatar, name, time, body (text, image grid, voice), like count, likers, comment count,
 * comments, shared-post line and circle name. Liking is applied to the entity and views at once,
 * then sent to FeedApi from a background task. After each page load, callers must call setLoaded
 * before another load-more event can fire.
 */
package com.norrotra.jihequan.ui.circle.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.http.api.FeedApi;
import com.norrotra.jihequan.media.MediaPlayerCallBack;
import com.norrotra.jihequan.media.MediaVoicePlayer;
import com.norrotra.jihequan.model.CircleFeedItemEntity;
import com.norrotra.jihequan.model.CirclePraiseEntity;
import com.norrotra.jihequan.model.CircleReviewEntity;
import com.norrotra.jihequan.model.DataItemEntity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.utils.TimeHelper;
import com.norrotra.jihequan.widget.HorizontalListView;
import com.norrotra.jihequan.widget.NoScrollGridView;
import com.norrotra.jihequan.widget.span.BaseClickableSpan;
import com.norrotra.jihequan.widget.span.MyLinkMovementMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Two row kinds come from the same list: a non-null CircleFeedItemEntity becomes a feed card and a
 * null entry becomes a progress spinner row.
 */
public class FeedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_PROGRESS = 0;
    private static final int VIEW_FEED = 1;

    private Context context;

    private List<CircleFeedItemEntity> feeds;

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * True between a load-more trigger and the caller's setLoaded call; while it is set, further
     * scrolling does not call onLoadMore again.
     */
    private boolean loading;
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    /**
     * Created when the adapter is constructed, so posted work runs on the looper of that thread.
     */
    private Handler handler = new Handler();

    private LayoutInflater inflater;

    private MediaVoicePlayer voicePlayer;

    private ReviewBtnCallBack reviewBtnCallBack;
    private static final String TAG = FeedListAdapter.class.getSimpleName();

    /**
     * The scroll listener is installed only if the RecyclerView already has a LinearLayoutManager
     * at construction time, so the layout manager must be set before this adapter is created.
     * setOnScrollListener replaces any listener set earlier.
     */
    public FeedListAdapter(Context context, RecyclerView recyclerView, ReviewBtnCallBack callBack) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        voicePlayer = MediaVoicePlayer.getInstance();
        reviewBtnCallBack = callBack;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Fires when the last visible position is within visibleThreshold of the end.
                    // For example, 20 items with last visible position 18 gives 20 <= 18 + 2, so
                    // loading starts. loading is set even when no listener is registered, so
                    // paging stays off until setLoaded is called.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * The list is kept by reference, not copied. Like toggles later change the entities inside it.
     * Passing null shows nothing, because getItemCount returns 0.
     */
    public void setData(List<CircleFeedItemEntity> entities) {
        feeds = entities;
        notifyDataSetChanged();
    }

    /**
     * Must be called after each load-more completes; otherwise the flag set in onScrolled stays
     * true and no more pages are requested.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return feeds == null ? 0 : feeds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null element maps to VIEW_PROGRESS. This lets a caller show a spinner by appending
        // null to the list.
        return feeds.get(position) != null ? VIEW_FEED : VIEW_PROGRESS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_FEED) {
            View v = inflater.inflate(R.layout.item_feed, parent, false);
            vh = new FeedViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_progress, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof FeedViewHolder) {
            bindFeedView(holder, position);
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    /**
     * The position and entity are captured in click listeners when the row is bound, so the
     * callbacks report the position the row had at that moment.
     */
    private void bindFeedView(RecyclerView.ViewHolder holder, final int position) {

        final CircleFeedItemEntity entity = feeds.get(position);
        final FeedViewHolder viewHolder = (FeedViewHolder) holder;
        viewHolder.viewFeed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UITools.jumpCircleSharePicDetailActivity(context, entity.getDataId(), entity.getCircleId(), entity.getId());
            }
        });
        // 加载Avatar
        bindAvatar(entity, viewHolder);

        // 加载用户名
        viewHolder.textUserName.setText(entity.getUserName());

        // 加载时间
        viewHolder.textTime.setText(TimeHelper.buildTimeNormal(entity.getCreateTime()));

        // 加载内容
        bindBody(entity, viewHolder);

        // 点赞数量
        bindLikerCount(entity, viewHolder, position);

        // 点赞者
        bindLiker(entity, viewHolder);

        // 评论数量
        bindCommentCount(entity, viewHolder, position);

        // 评论内容
        bindcomment(entity, viewHolder);

        // For a shared post, textContent at this point still holds the text set by bindBody. That
        // text is moved into the share line under the source user's name, and textContent is
        // reused for the judge content or hidden.
        if (entity.isShared()) {

            setShareComment(viewHolder.textShareContent, entity.getShareconent().getSourceUserId(), entity.getShareconent().getSourceUserName(), viewHolder.textContent.getText().toString());

            if (entity.getShareconent().getJudgeContent() == null
                    || entity.getShareconent().getJudgeContent().isEmpty()) {
                viewHolder.textContent.setVisibility(View.GONE);
            } else {
                viewHolder.textContent.setVisibility(View.VISIBLE);
                viewHolder.textContent.setText(entity.getShareconent().getJudgeContent());
            }
        } else {
            viewHolder.textShareContent.setVisibility(View.GONE);
            viewHolder.textBeFromCircleName.setVisibility(View.GONE);
        }

        // This check runs after the shared/non-shared branch, so it alone decides whether the
        // circle name is visible in both cases.
        if (entity.getCircleName() == null || entity.getCircleName().equals("")) {
            viewHolder.textBeFromCircleName.setVisibility(View.GONE);
        } else {
            viewHolder.textBeFromCircleName.setVisibility(View.VISIBLE);
            viewHolder.textBeFromCircleName.setText("    来自 " + entity.getCircleName());
        }
    }

    private void bindAvatar(final CircleFeedItemEntity feed, FeedViewHolder holder) {

        // no avatar: show the default one
        String avatar = feed.getUserAvatar();
        // An empty or null avatar URL falls back to the bundled default image. Otherwise the same
        // default is passed as both the loading and the failure image.
        if (TextUtils.isEmpty(avatar)) {
            holder.imageAvatar.setImageResource(R.drawable.default_avatar);
        } else {
            ImageLoaderTools.getInstance(context)
                    .showWebRoundImg(
                            avatar,
                            R.drawable.default_avatar,
                            R.drawable.default_avatar,
                            150,
                            holder.imageAvatar);
        }
        holder.imageAvatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 跳转用户首页
                UITools.jumpUserHomePagerActivity(context, feed.getUserId());
            }
        });
    }

    /**
     * Splits the content items by type. Every "image" item is collected, but for "text" and
     * "voice" only the last item of each type is kept. Unknown types are ignored. A null or empty
     * list leaves the text empty and the voice null, which hides those views.
     */
    private void bindBody(CircleFeedItemEntity entity, FeedViewHolder viewHolder) {

        String text = "";
        List<DataItemEntity> images = new ArrayList<>();
        DataItemEntity voice = null;

        List<DataItemEntity> contents = entity.getContentItems();
        if (contents != null && contents.size() > 0) {
            for (int index = 0; index < contents.size(); index++) {

                DataItemEntity content = contents.get(index);

                switch (contents.get(index).getType()) {
                    case "text":
                        text = content.getValue();
                        break;

                    case "image":
                        images.add(content);
                        break;

                    case "voice":
                        voice = content;
                        break;
                }
            }
        }

        bindText(text, viewHolder);
        bindImage(images, viewHolder);
        bindVoice(voice, viewHolder);
    }

    private void bindText(String text, FeedViewHolder holder) {

        // Clearing the text as well as hiding it matters: bindFeedView reads textContent back for
        // the shared-post line.
        if (TextUtils.isEmpty(text)) {
            holder.textContent.setText("");
            holder.textContent.setVisibility(View.GONE);
        } else {
            holder.textContent.setText(text);
            holder.textContent.setVisibility(View.VISIBLE);
        }
    }

    private void bindImage(final List<DataItemEntity> images, FeedViewHolder holder) {

        // The background image view is hidden on every bind, whether or not images exist.
        holder.imgPic_bkg.setVisibility(View.GONE);
        if (images == null || images.size() == 0) {
            holder.gridImage.setVisibility(View.GONE);
            return;
        }
        CircleGridImgAdapter gridImgAdapter = new CircleGridImgAdapter(context, images);
        holder.gridImage.setAdapter(gridImgAdapter);
        // A single image gets one full-width column; any larger count uses three columns. For
        // example, two images fill two of the three cells in one row.
        holder.gridImage.setNumColumns(images.size() == 1 ? 1 : 3);
        // The grid is made non-clickable and disabled so that taps on the images are not handled
        // by the grid itself.
        holder.gridImage.setClickable(false);
        holder.gridImage.setPressed(false);
        holder.gridImage.setEnabled(false);
        holder.gridImage.setVisibility(View.VISIBLE);
    }


    private void bindVoice(final DataItemEntity voice, final FeedViewHolder holder) {

        if (voice == null) {
            holder.viewVoice.setVisibility(View.GONE);
            holder.progressVoice.setVisibility(View.GONE);
        } else {
            holder.viewVoice.setVisibility(View.VISIBLE);
            // The length is shown with two apostrophes as a seconds marker, for example 12 becomes
            // "12''".
            holder.voiceLength.setText(voice.getLength() + "''");
            final String voiceValue = voice.getValue();
            holder.viewVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Playback reports back through MediaPlayerCallBack. A download spinner shows
                    // while the audio is fetched, the icon animates once the download completes,
                    // and the static icon returns on failure or completion.
                    voicePlayer.startPlayer(voiceValue, 0, 0,
                            new MediaPlayerCallBack() {
                                @Override
                                public void updateProgress(int overTime) {
                                }

                                @Override
                                public void onPlayFailure(String reason) {
                                    holder.imgVoice.setImageResource(R.drawable.ic_voice3);
                                }

                                @Override
                                public void onPlayComplete() {
                                    holder.imgVoice.setImageResource(R.drawable.ic_voice3);
                                }

                                @Override
                                public void onDownloadStart() {
                                    holder.progressVoice.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onDownloadComplete() {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            holder.progressVoice.setVisibility(View.GONE);
                                            AnimationDrawable animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.animation_voice_icon);
                                            holder.imgVoice.setImageDrawable(animationDrawable);
                                            animationDrawable.start();
                                        }
                                    });
                                }
                            });
                }
            });
        }
    }

    private void bindLikerCount(final CircleFeedItemEntity feed, final FeedViewHolder holder, final int position) {

        refreshLikerCount(feed.getPraiseCount(), feed.isCurrentUserIsPraise(), holder);

        holder.textPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The like is applied locally before any network call. For example, not liked with
                // 4 likes becomes liked with 5; tapping again gives not liked with 4. The likers
                // strip is then updated through addMeToPraisers or removeMeFromPraisers.
                feed.setCurrentUserIsPraise(!feed.isCurrentUserIsPraise());
                feed.setPraiseCount(feed.isCurrentUserIsPraise() ? feed.getPraiseCount() + 1 : feed.getPraiseCount() - 1);
                refreshLikerCount(feed.getPraiseCount(), feed.isCurrentUserIsPraise(), holder);

                if (feed.isCurrentUserIsPraise()) {
                    addMeToPraisers(feed, holder);
                } else {
                    removeMeFromPraisers(feed, holder);
                }

                // Posting defers the task start until after this click handler returns.
                // ToggleLikeTask calls the same toLike endpoint whichever direction the toggle
                // went.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        new ToggleLikeTask(feed).execute();
                    }
                });
            }
        });
    }

    private void refreshLikerCount(long likerCount, boolean isPraised, FeedViewHolder holder) {

        // Negative counts are clamped for display, so a count of -1 shows as 0.
        long count = likerCount < 0 ? 0 : likerCount;
        holder.textPraise.setText(String.valueOf(count));
        // Liked and not-liked states swap the background, text colour and left icon together. Each
        // bind fully resets all three on reused rows.
        if (isPraised) {
            holder.textPraise.setBackgroundResource(R.drawable.shape_praise_done);
            holder.textPraise.setTextColor(context.getResources().getColor(android.R.color.white));
            holder.textPraise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_praised_white, 0, 0, 0);
        } else {
            holder.textPraise.setBackgroundResource(R.drawable.shape_praise_normal);
            holder.textPraise.setTextColor(context.getResources().getColor(R.color.red_400));
            holder.textPraise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_praise_red, 0, 0, 0);
        }
    }

    private void addMeToPraisers(CircleFeedItemEntity feed, final FeedViewHolder holder) {

        // A null or empty list is replaced with a fresh list. The current user is then inserted
        // first, with only the user id and avatar filled in.
        List<CirclePraiseEntity> likers = feed.getPraises();

        if (likers == null || likers.size() == 0) {
            likers = new ArrayList<>();
        }

        CirclePraiseEntity me = new CirclePraiseEntity();
        me.setUserId(MyApplication.getUserEntity().getUserId());
        me.setUserAvatar(MyApplication.getUserEntity().getAvatar());
        likers.add(0, me);

        feed.setPraises(likers);

        // By now the praise count has already been incremented, so bindLiker sees a non-zero count
        // and shows the strip.
        bindLiker(feed, holder);
    }

    private void removeMeFromPraisers(CircleFeedItemEntity feed, FeedViewHolder holder) {

        Log.d(TAG, "将我从赞过的人中删除，当前点赞的人数是: " + (feed.getPraises() == null ? 0 : feed.getPraises().size()));

        List<CirclePraiseEntity> likers = feed.getPraises();
        int index = -1;
        long myUserId = MyApplication.getUserEntity().getUserId();

        if (likers == null || likers.size() == 0) {
            index = -1;
        } else {
            // The scan runs over the whole list and keeps the last index whose user id matches. If
            // none matches, the list is left unchanged.
            for (int i = 0; i < likers.size(); i++) {
                CirclePraiseEntity liker = likers.get(i);
                if (liker.getUserId() == myUserId) {
                    index = i;
                }
            }
        }
        if (index > -1) {
            likers.remove(index);
        }
        feed.setPraises(likers);

        bindLiker(feed, holder);
    }

    /**
     * The comment button only reports the bound position and the feed's dataId to the callback;
     * nothing happens if no callback was given.
     */
    private void bindCommentCount(final CircleFeedItemEntity feed, final FeedViewHolder holder, final int position) {

        holder.textReview.setText(String.valueOf(feed.getCommentCount()));
        holder.textReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reviewBtnCallBack != null) {
                    reviewBtnCallBack.onReviewBtnClick(position, feed.getDataId());
                }
            }
        });
    }

    /**
     * 点赞者
     */
    private void bindLiker(CircleFeedItemEntity feed, FeedViewHolder holder) {

        // A zero count hides the container and icon without checking the list. A non-zero count
        // with a null or empty list also hides listPraisers. Otherwise a new adapter limited to
        // eight likers is attached on every bind.
        if (feed.getPraiseCount() == 0) {
            holder.viewPraiserContainer.setVisibility(View.GONE);
            holder.imagePraiser.setVisibility(View.GONE);

        } else {
            List<CirclePraiseEntity> praises = feed.getPraises();
            if (praises == null || praises.size() <= 0) {
                holder.listPraisers.setVisibility(View.GONE);
                holder.viewPraiserContainer.setVisibility(View.GONE);
                holder.imagePraiser.setVisibility(View.GONE);
            } else {
                CircleLikeAdapter praiseAdapter = new CircleLikeAdapter(context, CircleLikeAdapter.PraiseListMode.MAX_EIGHT);
                holder.listPraisers.setAdapter(praiseAdapter);
                praiseAdapter.setData(feed.getPraises());
                holder.listPraisers.setVisibility(View.VISIBLE);
                holder.viewPraiserContainer.setVisibility(View.VISIBLE);
                holder.imagePraiser.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindcomment(CircleFeedItemEntity feed, FeedViewHolder holder) {

        List<CircleReviewEntity> comments = feed.getComments();
        if (comments == null || comments.size() == 0) {
            holder.textReviewContent.setVisibility(View.GONE);
        } else {

            int size = comments.size();
            List<CharSequence> ss = new ArrayList<>();
            // Each comment is followed by a newline separator, and the trailing one is removed
            // afterwards. For example, two comments give [c1, "\n", c2].
            for (int index = 0; index < size; index++) {
                CircleReviewEntity comment = comments.get(index);
                ss.add(buildCommentSpannable(comment.getUserId(), comment.getUserName(), comment.getContent()));
                ss.add("\n");
            }
            ss.remove(ss.size() - 1);
            holder.textReviewContent.setText(TextUtils.concat(ss.toArray(new CharSequence[ss.size()])));//注意返回值

            // The custom movement method is what makes the user-name spans in the comments respond
            // to taps.
            holder.textReviewContent.setMovementMethod(MyLinkMovementMethod.getInstance());
            holder.textReviewContent.setVisibility(View.VISIBLE);
        }
    }

    private SpannableString buildCommentSpannable(final long userId, final String userName, String content) {

        // If the content begins with a newline, every newline in it is removed, not just the
        // leading one.
        if (content.startsWith("\n")) {
            content = content.replace("\n", "");
        }
        SpannableString ss = new SpannableString(userName + ": " + content);
        // The clickable range covers the user name plus the colon. For "Ann" with "hi", the text
        // is "Ann: hi" and indices 0 to 4 ("Ann:") open that user's home page.
        ss.setSpan(new BaseClickableSpan() {

            @Override
            public void onClick(View widget) {
                // 跳转到用户主页
                UITools.jumpUserHomePagerActivity(context, userId);
            }
        }, 0, userName.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }

    /**
     * Builds the same name-plus-colon clickable prefix as buildCommentSpannable, but writes it
     * straight into the given TextView and makes it visible.
     */
    private void setShareComment(TextView textView, final long userId, final String userName, String content) {

        if (content.startsWith("\n")) {
            content = content.replace("\n", "");
        }
        textView.setVisibility(View.VISIBLE);
        SpannableString ss = new SpannableString(userName + ": " + content);
        ss.setSpan(new BaseClickableSpan() {

            @Override
            public void onClick(View widget) {
                // 跳转到用户主页
                UITools.jumpUserHomePagerActivity(context, userId);
            }
        }, 0, userName.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(ss);
        textView.setMovementMethod(MyLinkMovementMethod.getInstance());
    }

    private class ToggleLikeTask extends AsyncTask<Boolean, Void, Void> {

        private CircleFeedItemEntity feed;

        public ToggleLikeTask(CircleFeedItemEntity feed) {
            this.feed = feed;
        }

        @Override
        protected Void doInBackground(Boolean... params) {

            try {
                FeedApi.getInstance(context).toLike(feed.getDataId());

            } catch (ApiException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Holds the views of one feed card, looked up once when the holder is created and reused on
     * every rebind.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {

        View viewFeed;
        TextView textUserName;
        NoScrollGridView gridImage;
        ImageView imgVoice;
        ImageView imgPic_bkg;
        TextView textTime;
        TextView textEventType;

        TextView textTag;
        TextView textContent;
        TextView textPraise;
        TextView textReview;
        TextView voiceLength;
        HorizontalListView listPraisers;
        TextView textShareContent;
        ImageView imagePraiser;
        ImageView imageAvatar;
        LinearLayout viewPraiserContainer;
        ProgressBar progressVoice;//播放语音之前显示
        View viewVoice;

        TextView textReviewContent;

        TextView textBeFromCircleName;


        public FeedViewHolder(View v) {
            super(v);

            viewFeed = v;
            imageAvatar = (ImageView) v.findViewById(R.id.imgUserAvater);
            gridImage = (NoScrollGridView) v.findViewById(R.id.gridHallImg);
            imgPic_bkg = (ImageView) v.findViewById(R.id.imgPic_bkg);
            viewVoice = v.findViewById(R.id.viewVoice);
            imgVoice = (ImageView) v.findViewById(R.id.imgVoiceIcon);
            progressVoice = (ProgressBar) v.findViewById(R.id.progressVoiceLoad);
            textUserName = (TextView) v.findViewById(R.id.textUserName);
            textEventType = (TextView) v.findViewById(R.id.textEventType);
            textTime = (TextView) v.findViewById(R.id.textTime);
            textTag = (TextView) v.findViewById(R.id.textTag);
            textContent = (TextView) v.findViewById(R.id.textContent);
            textPraise = (TextView) v.findViewById(R.id.textPraise);
            textReview = (TextView) v.findViewById(R.id.textReview);
            voiceLength = (TextView) v.findViewById(R.id.voiceLength);
            listPraisers = (HorizontalListView) v.findViewById(R.id.listPraise);
            textShareContent = (TextView) v.findViewById(R.id.textShareContent);
            imagePraiser = (ImageView) v.findViewById(R.id.circle_flow_ic_praise);
            viewPraiserContainer = (LinearLayout) v.findViewById(R.id.listPraise_li);
            textReviewContent = (TextView) v.findViewById(R.id.textReviewContent);

            textBeFromCircleName = (TextView) v.findViewById(R.id.textBeFromCircleName);
        }
    }


    /**
     * Row shown for null list entries. onBindViewHolder sets its bar to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Called once per loading cycle from the scroll listener; the cycle ends when setLoaded is
     * called.
     */
    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    /**
     * Receives the adapter position captured at bind time and the feed's dataId when the comment
     * count is tapped.
     */
    public interface ReviewBtnCallBack {
        public void onReviewBtnClick(int position, long dataId);
    }
}
