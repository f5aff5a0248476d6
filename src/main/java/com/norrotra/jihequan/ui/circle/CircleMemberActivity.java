/*
 * Lists the members of the circle whose id comes from the intent, page by page, with an optional
 * search key. MemberListTask fetches one page for a given page number and key. Its result is used
 * only if both still match the activity's pageNum and searchKey. A page-1 result replaces the
 * adapter's list, a later page is appended, and pageNum then moves on. Scrolling to the end asks
 * for the next page. Submitting a search resets pageNum to 1 and the scroll listener, then
 * requests the first page again. Tapping a member opens that user's home page.
 */
package com.norrotra.jihequan.ui.circle;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.model.CircleMemberEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.ui.message.EndlessRecyclerOnScrollListener;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.CustomSearchEditText;
import com.norrotra.jihequan.widget.TopBar;

import java.util.List;

public class CircleMemberActivity extends BaseActivity {
    /**
     * 0 when the intent carried no id.
     */
    private long circleId;

    // 分页加载的页码
    private int pageNum = 1;
    // 搜索关键字
    private String searchKey = "";

    private MemberAdapter memberAdapter;
    /**
     * Kept in a field so a new search can reset it.
     */
    private EndlessRecyclerOnScrollListener loadMoreListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circle_member);

        getIntentData();
        initView();

        // The first page uses the empty key. The page goes as a string because the task's
        // parameters are Strings.
        new MemberListTask().execute("" + pageNum, searchKey);
    }

    private void getIntentData() {
        circleId = getIntent().getLongExtra("circleId", 0);
        if (circleId == 0) {
            finish();
        }
    }

    private void initView() {
        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView listView = (RecyclerView) findViewById(android.R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);

        memberAdapter = new MemberAdapter(context);
        listView.setAdapter(memberAdapter);

        // 加载更多的操作
        listView.addOnScrollListener(loadMoreListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The activity's pageNum, which a search resets, is the next page to load.
                new MemberListTask().execute("" + pageNum, searchKey);
            }
        });

        // 搜索的输入框
        CustomSearchEditText editCustomSearch = (CustomSearchEditText) findViewById(R.id.editCustomSearch);
        // The text watcher does nothing, so typing alone starts no search; only the editor action
        // below does.
        editCustomSearch.addTextWatcher(new CustomSearchEditText.MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editCustomSearch.setOnEditorActionListener(new CustomSearchEditText.MyOnEditorActionListener() {
            @Override
            public void onEditorAction(String editString) {
                // The key is stored before the request, so onPostExecute compares results against
                // it. Results from an older search still in flight then fail the key check and are
                // dropped.
                searchKey = editString;
                // 加载第一页的内容
                pageNum = 1;
                // The scroll listener keeps its own paging state apart from pageNum, so it is
                // reset whenever the list starts over.
                loadMoreListener.reset();
                new MemberListTask().execute("" + pageNum, searchKey);
            }
        });
    }

    private class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        /**
         * Null before the first result; getItemCount counts that as zero. Pages after the first
         * are added to the list object set for page 1.
         */
        private List<CircleMemberEntity> list = null;

        public MemberAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the list, also by an empty result (a search without hits).
         */
        public void setData(List<CircleMemberEntity> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public void addData(List<CircleMemberEntity> list) {
            // An empty or null page changes nothing and triggers no redraw.
            if (list == null || list.size() == 0) {
                return;
            }
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View memberView = LayoutInflater.from(context)
                    .inflate(R.layout.item_circle_member, parent, false);
            return new MemberHolder(memberView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Final so the click listener below can capture this row's member.
            final CircleMemberEntity member = list.get(position);

            MemberHolder memberHolder = (MemberHolder) holder;
            // A null or empty avatar address goes straight to the default image without calling
            // the loader.
            if (!TextUtils.isEmpty(member.getUserAvatar())) {
                // 加载头像的操作
                ImageLoaderTools.getInstance(context).showWebRoundImg(member.getUserAvatar(),
                        R.drawable.default_avatar, R.drawable.default_avatar, 200, memberHolder.imgAvatar);
            } else {
                // 加载默认头像的操作
                memberHolder.imgAvatar.setImageResource(R.drawable.default_avatar);
            }
            memberHolder.textMemberName.setText(member.getUserName());
            // Both branches set visibility because holders are recycled. A tag left visible by an
            // earlier admin row would otherwise stay shown.
            if (member.getAdmin()) {
                memberHolder.textAdminTag.setVisibility(View.VISIBLE);
            } else {
                memberHolder.textAdminTag.setVisibility(View.GONE);
            }

            // A new listener on each bind, so a recycled row opens the member it currently shows.
            memberHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UITools.jumpUserHomePagerActivity(context, member.getUserId());
                }
            });
        }

        class MemberHolder extends RecyclerView.ViewHolder {
            public final View root;
            public ImageView imgAvatar;
            public TextView textMemberName;
            public TextView textAdminTag;

            public MemberHolder(View itemView) {
                super(itemView);
                this.root = itemView;
                imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
                textMemberName = (TextView) itemView.findViewById(R.id.textMemberName);
                textAdminTag = (TextView) itemView.findViewById(R.id.textAdminTag);
            }
        }
    }

    /**
     * Parameters are the page number as a decimal string and the search key.
     */
    private class MemberListTask extends AsyncTask<String, Void, List<CircleMemberEntity>> {
        private String errorMessage;
        // 本次请求的页码和关键字
        private String[] request;

        @Override
        protected List<CircleMemberEntity> doInBackground(String... params) {
            // Kept so onPostExecute can check whether this is still the page and key the activity
            // awaits.
            request = params;
            // This local shadows the activity's pageNum field and holds the requested page only.
            int pageNum = Integer.valueOf(params[0]);

            List<CircleMemberEntity> members = null;
            try {
                members = CircleApi.getInstance(context).getMemberListByCircleId(false, circleId, pageNum, params[1]);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }

            return members;
        }

        @Override
        protected void onPostExecute(List<CircleMemberEntity> circleMemberEntities) {
            super.onPostExecute(circleMemberEntities);

            if (!TextUtils.isEmpty(errorMessage)) {
                // Example: with pageNum 3, a failed request leaves it at 3, so the next scroll
                // asks for page 3 again.
                ToastMsg.show(context, errorMessage);
            } else if (Integer.valueOf(request[0]) == pageNum && TextUtils.equals(request[1], searchKey)) {
                // Replaces or appends based on the activity's pageNum field, which is then
                // advanced for the next page. Nothing advances after an error, nor for a page that
                // is no longer the one awaited, e.g. of a search that a new one replaced.
                if (pageNum == 1) {
                    // Example: a search for "a" sets pageNum to 1, so page 1 replaces the list and
                    // pageNum becomes 2. The next scroll requests page 2, which is appended, and
                    // pageNum becomes 3.
                    memberAdapter.setData(circleMemberEntities);
                } else {
                    memberAdapter.addData(circleMemberEntities);
                }
                // 将页码加1
                pageNum++;
            }
        }
    }
}
