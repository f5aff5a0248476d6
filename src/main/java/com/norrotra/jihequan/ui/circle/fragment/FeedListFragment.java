/*
 * Shows a paged feed list for one circle or one user, chosen by the flag given to newInstance,
 * with pull-to-refresh, load-more paging and a comment bar. Loads run in LoadFeedListTask, which
 * picks the API by flagSource and pages with lastId. onRefresh sets lastId to 0 to fetch the first
 * page, and after each successful load markLastId moves it to the id of the last item received.
 * The feeds list is shared by refresh, load-more and comment posting, and a null entry at its end
 * stands for the loading row. A local broadcast for the same circle triggers a refresh, and
 * comments sent from the bottom bar are put first in the targeted feed.
 */
package com.norrotra.jihequan.ui.circle.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.api.FeedApi;
import com.norrotra.jihequan.http.keeper.CircleKeeper;
import com.norrotra.jihequan.model.CircleFeedItemEntity;
import com.norrotra.jihequan.model.CircleReviewEntity;
import com.norrotra.jihequan.ui.circle.adapter.FeedListAdapter;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.decorator.FeedListDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class FeedListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        FeedListAdapter.ReviewBtnCallBack {
    private static final String TAG = FeedListFragment.class.getSimpleName();

    /**
     * Values for the flag argument: FLAG_CIRCLE loads a circle's feeds, and FLAG_USER loads one
     * user's shares.
     */
    public static final int FLAG_CIRCLE = 1;
    public static final int FLAG_USER = 2;

    private List<CircleFeedItemEntity> feeds = new ArrayList<>();
    private Handler handler = new Handler();

    /**
     * These stay -1 unless the matching flag sets them in onCreate.
     */
    private long circleId = -1;
    private long userId = -1;
    private int flagSource = FLAG_CIRCLE;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView listFeeds;
    private FeedListAdapter feedAdapter;
    private View emptyPlaceHolder;

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver receiver;

    /**
     * Feed id the comment bar belongs to. A different id clears the draft in onReviewBtnClick.
     */
    private long lastTimeFlowId = 0;
    /**
     * Set only through setRefreshFeedback. While it is true, onRefresh does nothing.
     */
    private boolean isRefreshing = false;
    /**
     * Paging cursor: 0 asks for the first page, and any other value is the id of the last feed
     * already loaded.
     */
    private long lastId = 0;
    /**
     * Adapter position of the feed being commented on, recorded on each review button tap.
     */
    private int currentCommentPosition;
    private LinearLayout bottomBar;
    private EditText editReview;

    public static Fragment newInstance(int flag, long id) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.norrotra.jihequan.flag", flag);

        // Any flag other than FLAG_USER is stored as a circle id, which matches how onCreate reads
        // it back.
        switch (flag) {
            case FLAG_USER:
                bundle.putLong("com.norrotra.jihequan.user_id", id);
                break;
            default:
                bundle.putLong("com.norrotra.jihequan.circle_id", id);
                break;
        }

        Fragment fragment = new FeedListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is used without a null check, so the fragment has to be built through
        // newInstance.
        flagSource = bundle.getInt("com.norrotra.jihequan.flag");

        switch (flagSource) {
            case FLAG_USER:
                userId = bundle.getLong("com.norrotra.jihequan.user_id");
                break;
            default:
                circleId = bundle.getLong("com.norrotra.jihequan.circle_id");
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        emptyPlaceHolder = view.findViewById(android.R.id.empty);
        emptyPlaceHolder.setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshView);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue_400, R.color.green_400, R.color
                .red_400);
        swipeRefreshLayout.setOnRefreshListener(this);

        listFeeds = (RecyclerView) view.findViewById(android.R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listFeeds.setLayoutManager(linearLayoutManager);
        listFeeds.addItemDecoration(new FeedListDividerDecoration(getActivity(), R.drawable
                        .line_divider, R.dimen.feed_list_divider_padding_left, false,
                false));
        feedAdapter = new FeedListAdapter(getActivity(), listFeeds, this);
        feedAdapter.setOnLoadMoreListener(onLoadMoreListener);
        listFeeds.setAdapter(feedAdapter);

        bottomBar = (LinearLayout) view.findViewById(R.id.bottomBar);
        bottomBar.setVisibility(View.GONE);
        editReview = (EditText) view.findViewById(R.id.editReview);
        view.findViewById(R.id.btnReview).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Posts to lastTimeFlowId, the feed whose review button last opened the
                        // bar.
                        postComment(lastTimeFlowId);
                    }
                });

        // Every touch on the bar is consumed. If the bar is showing, the touch hides it and the
        // keyboard.
        bottomBar.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                    hideOrShowSystemKeyBoard(editReview, false);
                }
                return true;
            }
        });

        // Runs once per created view: clears the circle's update count, starts the first-page load
        // and starts listening for new posts.
        resetCircleUpdateCount();
        onRefresh();

        registerBroadcast();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterBroadcast();
    }

    private void resetCircleUpdateCount() {
        // Only circle feeds reset an update count, and the keeper call runs off the main thread.
        if (flagSource == FLAG_CIRCLE) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    CircleKeeper.resetCircleUpdateCount(getActivity(), circleId);
                    return null;
                }
            }.execute();
        }
    }

    @Override
    public void onRefresh() {
        // Ignored while a refresh is in flight. Otherwise it rewinds the cursor and shows the
        // spinner, then loads after a 300 ms delay.
        if (!isRefreshing) {
            lastId = 0;
            setRefreshFeedback(true);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFeeds();
                }
            }, 300);
        }
    }

    private void registerBroadcast() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norrotra.jihequan.new_idea_posted");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.norrotra.jihequan.new_idea_posted")) {
                    long circleId = intent.getLongExtra("com.norrotra.jihequan.circle_id", -1);
                    // Compares with the outer field, since the local circleId shadows it. A
                    // broadcast without the extra reads as -1.
                    if (circleId == FeedListFragment.this.circleId) {
                        onRefresh();
                    }
                }
            }
        };

        localBroadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * Called from onDestroyView; the receiver lives from onViewCreated until then, so each view
     * has one.
     */
    private void unregisterBroadcast() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }

        localBroadcastManager = null;
    }

    private void loadFeeds() {
        new LoadFeedListTask().execute();
    }

    private class LoadFeedListTask extends AsyncTask<Void, Void, List<CircleFeedItemEntity>> {
        private String errorMessage;

        @Override
        protected List<CircleFeedItemEntity> doInBackground(Void... params) {
            try {
                // Both calls take lastId as the page cursor. The user mode uses getMyShare, and
                // every other flag uses the circle API.
                switch (flagSource) {
                    case FLAG_USER:
                        return FeedApi.getInstance(getActivity()).getMyShare(userId, lastId);
                    default:
                        return FeedApi.getInstance(getActivity()).getFeedsByCircleId(circleId,
                                lastId);
                }
            } catch (ApiException e) {
                e.printStackTrace();
                // On an API error the message is kept and null is returned, which onPostExecute
                // treats as failure.
                errorMessage = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<CircleFeedItemEntity> entities) {
            // A list means the request succeeded. lastId is read before markLastId moves it, so
            // the branch reflects the page this task asked for.
            if (entities != null) {
                if (lastId == 0) {
                    onRefreshFeedsCompleted(entities);
                } else {
                    onLoadMoreFeedsCompleted(entities);
                }

                // The cursor moves only after the page is applied. An empty page leaves it where
                // it was.
                markLastId(entities);

                return;
            }

            // A failed request ends its spinner or loading row, so the next pull or scroll asks again.
            if (lastId == 0) {
                setRefreshFeedback(false);
            } else {
                setLoadMoreFeedback(false);
            }
            // The toast is skipped once the fragment is no longer attached.
            if (getActivity() != null) {
                ToastMsg.show(getActivity(), errorMessage);
            }
        }
    }

    private FeedListAdapter.OnLoadMoreListener onLoadMoreListener = new FeedListAdapter
            .OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The null loading row is added at once, and the delayed load later removes it through
            // setLoadMoreFeedback(false).
            setLoadMoreFeedback(true);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFeeds();
                }
            }, 300);
        }
    };

    private void setRefreshFeedback(boolean isRefreshing) {
        swipeRefreshLayout.setRefreshing(isRefreshing);
        this.isRefreshing = isRefreshing;
    }

    private void setLoadMoreFeedback(boolean isLoading) {
        if (isLoading) {
            // A null entry stands for the loading row at the end of the list.
            feeds.add(null);
            feedAdapter.notifyItemInserted(feeds.size() - 1);
        } else {
            // Removes the last entry, the row added when loading began. After removal feeds.size()
            // equals its old index: with 10 feeds plus the row, size is 11, the row at index 10
            // goes, and position 10 is reported removed.
            feeds.remove(feeds.size() - 1);
            feedAdapter.notifyItemRemoved(feeds.size());

            feedAdapter.setLoaded();
        }
    }

    @Override
    public void onReviewBtnClick(int postion, long dataId) {
        currentCommentPosition = postion;
        // Acts only when the bar is hidden. A tap while it is open only updates
        // currentCommentPosition.
        if (bottomBar.getVisibility() != View.VISIBLE) {
            bottomBar.setVisibility(View.VISIBLE);
            hideOrShowSystemKeyBoard(editReview, true);
            // 获得焦点
            editReview.setFocusable(true);
            editReview.setFocusableInTouchMode(true);
            editReview.requestFocus();

            InputMethodManager inputManager = (InputMethodManager) editReview.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editReview, 0);
            // The draft survives reopening the bar for the same feed and is cleared when a
            // different feed is chosen.
            if (lastTimeFlowId != dataId) {
                lastTimeFlowId = dataId;
                editReview.getText().clear();
            }
        }
    }

    private void hideOrShowSystemKeyBoard(View v, boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (isShow) {
            // Both directions act through the view's window token.
            imm.showSoftInputFromInputMethod(v.getWindowToken(), 0);
        } else {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }

    private void postComment(long dataId) {
        String content = editReview.getText().toString().trim();
        // Blank or whitespace-only text is ignored, and the bar stays open.
        if (!TextUtils.isEmpty(content)) {
            editReview.getText().clear();
            hideOrShowSystemKeyBoard(editReview, false);
            bottomBar.setVisibility(View.GONE);
            // Position and id are captured now, so the task updates the feed that was targeted
            // when the comment was sent.
            new postCommentTask(currentCommentPosition, dataId, content).execute();
        }
    }

    private class postCommentTask extends AsyncTask<Void, Void, CircleReviewEntity> {
        private int position;
        private long dataId;
        private String content;
        private String errorMessage;

        public postCommentTask(int position, long dataId, String content) {
            this.position = position;
            this.dataId = dataId;
            this.content = content;
        }

        @Override
        protected CircleReviewEntity doInBackground(Void... params) {
            CircleReviewEntity entity = null;
            try {
                entity = FeedApi.getInstance(getActivity()).toComment(dataId, content);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }

            return entity;
        }

        @Override
        protected void onPostExecute(CircleReviewEntity result) {
            super.onPostExecute(result);

            if (result != null) {
                // On success the new review goes first in the feed's comments and the count grows
                // by one. For example, 4 comments become 5, with the new one at index 0.
                List<CircleReviewEntity> reviewList = feeds.get(position).getComments();
                if (reviewList == null) {
                    reviewList = new ArrayList<CircleReviewEntity>();
                }
                reviewList.add(0, result);
                feeds.get(position).setCommentCount(feeds.get(position).getCommentCount() + 1);
                // setComments stores the list, which matters when the feed had none and a new one
                // was made.
                feeds.get(position).setComments(reviewList);
                feedAdapter.notifyItemChanged(position);
            } else {
                ToastMsg.show(getActivity(), errorMessage);
            }
        }
    }

    private void markLastId(List<CircleFeedItemEntity> feeds) {
        // A null or empty page leaves the cursor unchanged.
        if (feeds == null || feeds.size() == 0) {
            return;
        }

        lastId = feeds.get(feeds.size() - 1).getId();
    }

    private void onRefreshFeedsCompleted(List<CircleFeedItemEntity> pagedFeeds) {
        // Returns without touching views once the fragment is detached.
        if (getActivity() == null) {
            return;
        }

        setRefreshFeedback(false);
        // The first page replaces the whole list, dropping any pages loaded before.
        feeds = pagedFeeds;
        feedAdapter.setData(feeds);

        // An empty first page swaps the list for the empty placeholder.
        if (pagedFeeds == null || pagedFeeds.size() == 0) {
            listFeeds.setVisibility(View.GONE);
            emptyPlaceHolder.setVisibility(View.VISIBLE);
        } else {
            listFeeds.setVisibility(View.VISIBLE);
            emptyPlaceHolder.setVisibility(View.GONE);
        }
    }

    private void onLoadMoreFeedsCompleted(List<CircleFeedItemEntity> pagedFeeds) {
        // The loading row is removed before new items are appended, so they follow the last real
        // feed.
        setLoadMoreFeedback(false);

        for (CircleFeedItemEntity item : pagedFeeds) {
            // Feeds already present by equals are skipped. Each new one is reported at its own
            // index.
            if (!feeds.contains(item)) {
                feeds.add(item);
                feedAdapter.notifyItemInserted(feeds.size() - 1);
            }
        }
    }
}
