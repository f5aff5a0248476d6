/*
 * Shows system notices in a RecyclerView, picking one of three row layouts for each entry: a share
 * notice, a circle notice, or a progress row for a null entry. The list reference passed to
 * setData is kept as is, so the owner can append or remove entries in place and then send notify
 * calls. A scroll listener asks for more data near the end and sets a loading flag that blocks
 * further requests until setLoaded is called. Taps on a sender's name open that user's page, taps
 * on share rows open the shared content, and taps on join-request rows go to
 * HandleCircleRequestListener.
 */
package com.norrotra.jihequan.ui.message;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.model.NoticeEntity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.utils.TimeHelper;
import com.norrotra.jihequan.widget.span.BaseClickableSpan;
import com.norrotra.jihequan.widget.span.MyLinkMovementMethod;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SystemNoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = SystemNoticeAdapter.class.getSimpleName();

    /**
     * These type codes are returned by getItemViewType and switched on in onCreateViewHolder, so
     * each code must map to exactly one holder class.
     */
    private static final int VIEW_IDEA = 1;
    private static final int VIEW_CIRCLE = 2;
    private static final int VIEW_PROGRESS = 3;

    private Context context;
    private LayoutInflater inflater;
    private List<NoticeEntity> notices;
    /**
     * With the check in onScrolled, a value of 2 fires load-more once the last visible position is
     * two or fewer short of the item count.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when load-more fires and cleared only by setLoaded, so at most one load-more request is
     * pending at a time.
     */
    private boolean loading;
    private LoadMoreListener onLoadMoreListener;
    private HandleCircleRequestListener mHandleCircleRequestListener;

    /**
     * The scroll listener is installed only if a LinearLayoutManager is already attached, so the
     * layout manager must be set before this adapter is built or load-more never fires.
     */
    public SystemNoticeAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and last visible position 18, 20 <= 18 + 2 holds and
                    // a load is requested; at position 17 it does not.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered, so later scrolls
                        // stay silent until setLoaded is called.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Null or empty input is ignored and the previous rows stay on screen; otherwise the caller's
     * list itself becomes the backing list.
     */
    public void setData(List<NoticeEntity> messages) {
        if (messages == null || messages.size() == 0)
            return;
        notices = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notices == null ? 0 : notices.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (notices == null || notices.size() == 0)
            return VIEW_IDEA;

        NoticeEntity message = notices.get(position);
        // A null entry is the load-more placeholder and gets the progress row.
        if (message == null)
            return VIEW_PROGRESS;

        switch (message.getMessageType()) {
            case "SHARE_PRAISE":
            case "SHARE_COMMENT":
            case "SHARE_RELAY":
                return VIEW_IDEA;

            case "CIRCLE_AGREE_JOIN":
            case "CIRCLE_REFUSED_JOIN":
            case "CIRCLE_REQUEST_JOIN":
            case "CIRCLE_NOTIFICATION":
                return VIEW_CIRCLE;
        }

        // Unknown message types fall back to the share-notice layout.
        return VIEW_IDEA;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case VIEW_CIRCLE:
                vh = new CircleMessageHolder(inflater.inflate(R.layout.item_notice_circle, parent, false));
                break;

            case VIEW_PROGRESS:
                vh = new ProgressViewHolder(inflater.inflate(R.layout.item_progress, parent, false));
                break;

            case VIEW_IDEA:
            default:
                vh = new IdeaMessageHolder(inflater.inflate(R.layout.item_notice_idea, parent, false));
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, so any holder that is neither kind is cast to
        // ProgressViewHolder.
        if (holder instanceof IdeaMessageHolder) {
            bindIdeaView(holder, position);

        } else if (holder instanceof CircleMessageHolder) {
            bindCircleView(holder, position);

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    private void bindIdeaView(RecyclerView.ViewHolder viewHolder, int position) {
        final NoticeEntity message = notices.get(position);

        IdeaMessageHolder holder = ((IdeaMessageHolder) viewHolder);

        // The title shows the highlighted sender name followed by the message title; the name part
        // links to the sender's page.
        setHighLightText(holder.title, message.getFromId(), message.getMessageTitleLight(), message.getMessageTitle());

        holder.time.setText(TimeHelper.buildTimeAgo(message.getCreateTime()));

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content data id of the notice is passed along with two zero values.
                UITools.jumpCircleSharePicDetailActivity(context, message.getContentDataId(), 0L, 0L);
            }
        });

    }

    private void bindCircleView(RecyclerView.ViewHolder viewHolder, int position) {

        final NoticeEntity message = notices.get(position);

        final CircleMessageHolder holder = (CircleMessageHolder) viewHolder;

        setHighLightText(holder.title, message.getFromId(), message.getMessageTitleLight(), message.getMessageTitle());

        holder.time.setText(TimeHelper.buildTimeAgo(message.getCreateTime()));

        holder.circleName.setText(message.getContentTitle());
        holder.circleSummary.setText(message.getMessageContent());
        // The literal label means "member count" and is shown in front of the number.
        holder.circleMemberCount.setText("人数: " + String.valueOf(message.getContentUserCount()));

        // When there is no icon the default picture is set, so a recycled row never keeps the
        // previous row's cover.
        if (!TextUtils.isEmpty(message.getContentIcon())) {
            Picasso.with(context).load(message.getContentIcon()).fit().centerCrop().into(holder.circleCover);
        } else {
            holder.circleCover.setImageResource(R.drawable.default_picture);
        }

        // Clickability and the detail label are set in both branches because holders are reused
        // across rows of any circle message type.
        if (message.getMessageType().equals("CIRCLE_REQUEST_JOIN")) {

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleRequest(message);
                }
            });
            holder.item.setClickable(true);
            holder.detail.setVisibility(View.VISIBLE);
        } else {
            holder.item.setClickable(false);
            holder.detail.setVisibility(View.GONE);
        }

    }

    /**
     * Must be called when a load-more attempt ends, whether it worked or failed, or scrolling will
     * never request another page.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Builds "name message" with a clickable span over the name and the following space, opening
     * the page of the given user when tapped.
     */
    private void setHighLightText(TextView textView, final long userId, String fromUserName, String message) {
        // replace removes every newline in the message, not only the leading one.
        if (message.startsWith("\n")) {
            message = message.replace("\n", "");
        }

        textView.setVisibility(View.VISIBLE);
        SpannableString spannableString = new SpannableString(fromUserName + " " + message);
        spannableString.setSpan(new BaseClickableSpan() {
            @Override
            public void onClick(View widget) {
                UITools.jumpUserHomePagerActivity(context, userId);
            }
        }, 0, fromUserName.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        textView.setText(spannableString);
        // Without a link movement method the clickable span would not receive taps.
        textView.setMovementMethod(MyLinkMovementMethod.getInstance());
    }

    /**
     * Does nothing when no listener is set.
     */
    private void handleRequest(NoticeEntity notice) {
        if (mHandleCircleRequestListener != null) {
            mHandleCircleRequestListener.onHandle(notice);
        }
    }

    public void setHandleCircleRequestListener(HandleCircleRequestListener listener) {
        mHandleCircleRequestListener = listener;
    }

    public void setOnLoadMoreListener(LoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Views are found by framework ids, so the row layouts must use exactly these ids.
     */
    private static class IdeaMessageHolder extends RecyclerView.ViewHolder {
        public final View item;
        public final TextView title;
        public final TextView time;
        public NoticeEntity message;

        public IdeaMessageHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(android.R.id.primary);
            title = (TextView) itemView.findViewById(android.R.id.title);
            time = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }

    private static class CircleMessageHolder extends RecyclerView.ViewHolder {
        public final View item;
        public final TextView title;
        public final TextView circleName;
        public final TextView time;
        public final TextView detail;
        public final ImageView circleCover;
        public final TextView circleMemberCount;
        public final TextView circleSummary;

        public NoticeEntity message;

        public CircleMessageHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(android.R.id.primary);
            title = (TextView) itemView.findViewById(android.R.id.title);
            circleCover = (ImageView) itemView.findViewById(android.R.id.background);
            circleName = (TextView) itemView.findViewById(android.R.id.content);
            circleMemberCount = (TextView) itemView.findViewById(android.R.id.message);
            circleSummary = (TextView) itemView.findViewById(android.R.id.summary);
            time = (TextView) itemView.findViewById(android.R.id.text1);
            detail = (TextView) itemView.findViewById(android.R.id.text2);
        }
    }

    /**
     * The progress bar is looked up by an app id, unlike the other holders.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface HandleCircleRequestListener {
        void onHandle(NoticeEntity notice);
    }

}
