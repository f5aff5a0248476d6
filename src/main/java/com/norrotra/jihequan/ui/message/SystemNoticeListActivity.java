/*
 * Shows a paged list of system notices with pull-to-refresh and load-more, and owns the list that
 * the adapter displays. A refresh resets the page to 1, and a load-more adds a null placeholder
 * row; both wait briefly and then run LoadMessageTask for the current page. On success, page 1
 * replaces the list and later pages append entries not already present; the page counter advances
 * only on success. Tapping a join request opens a dialog built from the notice's fields.
 */
package com.norrotra.jihequan.ui.message;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.api.NoticeApi;
import com.norrotra.jihequan.model.NoticeEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

public class SystemNoticeListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private SystemNoticeAdapter adapter;
    /**
     * Next page to fetch; the value 1 marks the result as a refresh rather than an append.
     */
    private int page = 1;
    /**
     * Mirrors the swipe indicator and stops overlapping refreshes.
     */
    private boolean isRefreshing = false;

    /**
     * This same list object is handed to the adapter, so edits here change what the adapter shows.
     */
    private List<NoticeEntity> notices = new ArrayList<>();

    private Handler handler = new Handler();

    private SystemNoticeAdapter.LoadMoreListener onLoadMoreListener = new SystemNoticeAdapter.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The placeholder row is added right away; the fetch runs 300 ms later.
            setLoadMoreFeedback(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMessages();
                }

            }, 300);
        }
    };

    private SystemNoticeAdapter.HandleCircleRequestListener handlerCircleRequestListener = new SystemNoticeAdapter.HandleCircleRequestListener() {
        @Override
        public void onHandle(NoticeEntity notice) {
            viewCircleRequest(notice);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        initView();

        // The first load goes through the refresh path, so it shows the spinner and starts at page
        // 1.
        onRefresh();
    }

    private void initView() {
        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshView);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue_400, R.color.green_400, R.color.red_400);
        swipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView listNotices = (RecyclerView) findViewById(android.R.id.list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listNotices.setLayoutManager(linearLayoutManager);

        // The layout manager is already attached here, which the adapter needs to install its
        // load-more scroll listener.
        adapter = new SystemNoticeAdapter(this, listNotices);
        adapter.setOnLoadMoreListener(onLoadMoreListener);
        adapter.setHandleCircleRequestListener(handlerCircleRequestListener);
        listNotices.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // A second swipe while a refresh is running is ignored.
        if (isRefreshing) return;
        page = 1;
        setRefreshFeedback(true);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMessages();
            }
        }, 300);
    }

    private void loadMessages() {
        new LoadMessageTask().execute();
    }

    private void viewCircleRequest(NoticeEntity notice) {
        final String avatar = notice.getMessageDealIcon();
        final long userId = notice.getFromId();
        final String userName = notice.getMessageTitleLight();
        final String title = notice.getMessageTitle();
        final String content = notice.getMessageContent();
        final long circleId = notice.getContentDataId();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any dialog still shown under the same tag is removed in the same transaction, so only
        // one request dialog is open.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("circleRequest");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        JoinCircleRequestDialog.newInstance(avatar, userId, userName, title, content, circleId)
                .show(ft, "circleRequest");
    }

    /**
     * Replaces the whole list with page 1 and hides the refresh indicator.
     */
    private void onRefreshNoticesCompleted(List<NoticeEntity> refreshedNotices) {
        setRefreshFeedback(false);
        // The adapter ignores an empty list, so the rows are swapped in the list it already holds.
        notices.clear();
        notices.addAll(refreshedNotices);
        adapter.setData(notices);
        adapter.notifyDataSetChanged();
    }

    private void onLoadMoreNoticesCompleted(List<NoticeEntity> pagedNotices) {
        // The placeholder is removed first so new rows are appended after the real entries.
        setLoadMoreFeedback(false);
        for (NoticeEntity notice : pagedNotices) {
            // Entries already present, as judged by contains, are skipped, so a notice repeated
            // across pages is shown once.
            if (!notices.contains(notice)) {
                notices.add(notice);
                adapter.notifyItemInserted(notices.size() - 1);
            }
        }
    }

    private void setRefreshFeedback(boolean isRefreshing) {
        swipeRefreshLayout.setRefreshing(isRefreshing);
        this.isRefreshing = isRefreshing;
    }

    private void setLoadMoreFeedback(boolean isLoading) {
        // A null entry makes the adapter draw a progress row at the end.
        if (isLoading) {
            notices.add(null);
            adapter.notifyItemInserted(notices.size() - 1);
        } else {
            // Assumes the placeholder is last: with 10 notices plus the placeholder, index 10 is
            // removed and position 10, the new size, is reported as removed.
            notices.remove(notices.size() - 1);
            adapter.notifyItemRemoved(notices.size());
            // Re-enables the adapter's scroll trigger for the next page.
            adapter.setLoaded();
        }
    }

    private class LoadMessageTask extends AsyncTask<Integer, Void, List<NoticeEntity>> {
        private String errorMessage;

        @Override
        protected List<NoticeEntity> doInBackground(Integer... params) {
            List<NoticeEntity> notices = null;
            try {
                // The page field is read when the task runs, after the 300 ms delay.
                notices = NoticeApi.getInstance(getApplicationContext()).getSystemNotices(page);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return notices;
        }

        @Override
        protected void onPostExecute(List<NoticeEntity> notices) {
            // On failure the page counter is not advanced, so the next attempt asks for the same
            // page again.
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);
                if (page == 1) {
                    setRefreshFeedback(false);
                } else {
                    setLoadMoreFeedback(false);
                }
            } else {
                // The page value decides whether the result replaces or extends the list.
                if (page == 1) {
                    onRefreshNoticesCompleted(notices);
                } else {
                    onLoadMoreNoticesCompleted(notices);
                }
                page++;
            }
        }
    }


}
