/*
 * Shows the announcement list of one circle in a pull-to-refresh list and lets the list be
 * reloaded. The circle comes from the fragment arguments under "circleEntity" and supplies the id
 * both for loading and for the create screen. Each load runs a new background task that calls the
 * circle API and then either hands the result to the adapter or toasts the error. A load starts
 * when the view is created, on pull, on a tap on the empty view, and after the create screen
 * returns RESULT_OK.
 */
package com.norrotra.jihequan.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.model.AnnounceEntity;
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.ui.circle.adapter.NoticeListAdapter;
import com.norrotra.jihequan.utils.ToastMsg;

import java.util.List;

/**
 * 描述：圈子公告
 */
public class CircleAnnounceFragment extends Fragment implements View.OnClickListener {
    public final static String TAG = CircleAnnounceFragment.class.getSimpleName();

    // request code
    private static final int CODE_CREATE_ANNOUNCE = 101;

    private Context context;

    private CircleItemEntity circleItemEntity;

    private SwipeRefreshLayout refreshView;
    private NoticeListAdapter noticeListAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        circleItemEntity = (CircleItemEntity) getArguments().getSerializable(
                "circleEntity");
        // Used by the tasks and the adapter. It is taken in onCreate, so it is set before
        // onCreateView builds the adapter.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_announce, container, false);
        initView(view);

        loadData();

        return view;
    }

    protected void initView(View view) {
        TextView textEmpty = (TextView) view.findViewById(R.id.emptyView);

        textEmpty.setOnClickListener(this);

        refreshView = (SwipeRefreshLayout) view.findViewById(R.id.refreshView);
        refreshView.setColorSchemeResources(R.color.blue_400, R.color.green_400, R.color.red_400);

        ListView listView = (ListView) view.findViewById(R.id.listShare);
        // The empty text view shows when the adapter has no rows, and it also works as a retry
        // button through onClick.
        listView.setEmptyView(textEmpty);

        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        noticeListAdapter = new NoticeListAdapter(context);
        listView.setAdapter(noticeListAdapter);
    }

    private void loadData() {
        // Each call uses a new task instance, since an AsyncTask can be executed only once.
        // Overlapping calls each run, and whichever finishes last sets the list.
        new LoadAnnounceListTask().execute();
    }

    public void toCreateAnnounce() {
        Intent intent = new Intent(context, CircleAnnounceCreateActivity.class);
        intent.putExtra("circleId", circleItemEntity.getCircleId());
        // The request code lets onActivityResult reload only when this create screen returns
        // RESULT_OK.
        startActivityForResult(intent, CODE_CREATE_ANNOUNCE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CODE_CREATE_ANNOUNCE: {
                    loadData();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emptyView: {
                loadData();
                // The initial load and this tap both go through loadData, but only this path turns
                // the spinner on. The task's onPostExecute turns it off.
                refreshView.setRefreshing(true);
            }
        }
    }

    private class LoadAnnounceListTask extends AsyncTask<Void, Void, List<AnnounceEntity>> {

        private String errorMessage;

        @Override
        protected List<AnnounceEntity> doInBackground(Void... params) {
            try {
                return CircleApi.getInstance(context).getAnnounceListByCircleId(circleItemEntity.getCircleId());
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<AnnounceEntity> noticeEntities) {
            super.onPostExecute(noticeEntities);

            // Cleared on both success and failure, so a finished load leaves no spinner running.
            refreshView.setRefreshing(false);

            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);
            } else {
                noticeListAdapter.setData(noticeEntities);
            }
        }
    }
}
