/*
 * Shows the user's joined top-level circles as a three-column grid of shortcut tiles, followed by
 * an add tile. A CursorLoader reads circle rows ordered by sort. onCircleQueryCompleted turns
 * those rows into entities, folds each child row's update count into its parent tile, and hands
 * the sorted list to CircleShortcutAdapter. Background tasks call CircleApi to fetch circles (when
 * the view is created and on local broadcasts) and to check for updates (on every resume); their
 * results never reach the adapter directly, and at most an error toast is shown. Long-pressing a
 * common tile puts the adapter into edit mode, which drops the add tile, hides badges and shows
 * delete buttons, until the host calls finishEdit.
 */
package com.norrotra.jihequan.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.provider.JihequanContract;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.ui.circle.friend.FriendActivity;
import com.norrotra.jihequan.ui.main.MainActivity;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.BadgeView;
import com.norrotra.jihequan.widget.TopBar;
import com.norrotra.jihequan.widget.dialog.DialogButtonClickCallBack;
import com.norrotra.jihequan.widget.dialog.DialogSelectFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CircleFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

    private static final String TAG = CircleFragment.class.getSimpleName();

    interface CirclesQuery {
        /**
         * Column names here must match the names read by getColumnIndex in onCircleQueryCompleted;
         * a name missing from the cursor gives index -1 there.
         */
        String[] PROJECTION = {
                "_id",
                "circle_id",
                "name",
                "icon",
                "summary",
                "member_count",
                "circle_type",
                "is_join",
                "is_creator",
                "is_admin",
                "parent_id",
                "sort",
                "group_id",
                "update_count"
        };
    }


    /**
     * Created in onViewCreated before the loader starts, so the loader callbacks always find it;
     * finishEdit also depends on it existing.
     */
    private CircleShortcutAdapter adapter;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Lives from onCreate to onDestroy, so broadcasts are handled for the fragment's whole
     * lifetime, including while its view is destroyed.
     */
    private BroadcastReceiver broadcastReceiver;

    public CircleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so that it pairs with the unregister in onDestroy rather than
        // with view creation.
        registerBroadcast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_circle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TopBar topBar = (TopBar) view.findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UITools.jumpCaptureActivity(getActivity());
            }
        });

        RecyclerView gridCircles = (RecyclerView) view.findViewById(android.R.id.list);
        // Three tiles per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridCircles.setLayoutManager(gridLayoutManager);
        adapter = new CircleShortcutAdapter(getActivity());
        gridCircles.setAdapter(adapter);

        // The loader shows whatever rows the provider already holds, while loadCircles separately
        // asks the server through CircleApi.
        getLoaderManager().initLoader(0, null, this);
        loadCircles();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so each return to this screen starts another update check;
        // failures are only logged (see LoadCircleUpdateTask).
        super.onResume();
        //异步请求圈子更新数量
        new LoadCircleUpdateTask().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcast();
    }

    private void registerBroadcast(){
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("actionCircleChange");
        filter.addAction("com.norrotra.jihequan.MESSAGE_RECEIVED_ACTION");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only these two actions are in the filter, so no other branch is needed; both end
                // in the same server reload.
                switch (action){
                    case "actionCircleChange":
                        loadCircles();
                        break;
                    case "com.norrotra.jihequan.MESSAGE_RECEIVED_ACTION":
                        String messageType = intent.getStringExtra("com.norrotra.jihequan.commandType");
                        // The isEmpty check runs first, so a message without a command type extra
                        // is ignored instead of failing on equals.
                        if(!TextUtils.isEmpty(messageType) && messageType.equals("CIRCLE_AGREE_JOIN")){
                            loadCircles();
                        }
                        break;
                }
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    private void unregisterBroadcast(){
        // Clearing the field makes a second call a no-op instead of unregistering twice.
        if(localBroadcastManager != null){
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        localBroadcastManager = null;
    }

    //========================================================Loader
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = JihequanContract.Circles.CIRCLE_UPDATES_URI;
        // There is no selection, so every row behind the URI comes back, ordered by the sort
        // column; filtering into tiles happens afterwards in code.
        return new CursorLoader(getActivity(),
                uri,
                CirclesQuery.PROJECTION,
                null,
                null,
                "sort");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onCircleQueryCompleted(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.setData(null);
    }

    public void loadCircles() {
        new LoadCircleTask().execute();
    }

    private void onCircleQueryCompleted(Cursor cursor) {
        // Calls setData(null), which leaves only the ADD tile (see setData).
        if(!cursor.moveToFirst()){
            adapter.setData(null);
            return;
        }

        // Indexes are looked up once, before the loop, and reused for every row.
        int circle_id_index = cursor.getColumnIndex("circle_id");
        int name_index = cursor.getColumnIndex("name");
        int icon_index = cursor.getColumnIndex("icon");
        int summary_index = cursor.getColumnIndex("summary");
        int member_count_index = cursor.getColumnIndex("member_count");
        int circle_type_index = cursor.getColumnIndex("circle_type");
        int is_join_index = cursor.getColumnIndex("is_join");
        int is_creator_index = cursor.getColumnIndex("is_creator");
        int is_admin_index = cursor.getColumnIndex("is_admin");
        int sort_index = cursor.getColumnIndex("sort");
        int group_id_index = cursor.getColumnIndex("group_id");
        int parent_id_index = cursor.getColumnIndex("parent_id");
        int update_count_index = cursor.getColumnIndex("update_count");

        List<CircleItemEntity> circles = new ArrayList<>();//找到所有的圈子
        List<CircleItemEntity> groups = new ArrayList<>();//找到所有的群组
        do{
            CircleItemEntity circle = new CircleItemEntity();
            circle.setCircleId(cursor.getLong(circle_id_index));
            circle.setName(cursor.getString(name_index));
            circle.setIcon(cursor.getString(icon_index));
            circle.setSummary(cursor.getString(summary_index));
            circle.setUserCount(cursor.getInt(member_count_index));
            circle.setType(cursor.getString(circle_type_index));
            // is_join stays an int because it is compared with a CircleJoinStatus constant below,
            // while the creator and admin flags become booleans through "> 0".
            circle.setCurrentUserIsJoin(cursor.getInt(is_join_index));
            circle.setCurrentUserIsCreator(cursor.getInt(is_creator_index) > 0);
            circle.setCurrentUserIsAdmin(cursor.getInt(is_admin_index) > 0);
            circle.setSort(cursor.getInt(sort_index));
            circle.setGroupId(cursor.getString(group_id_index));
            circle.setParentId(cursor.getLong(parent_id_index));
            circle.setUpdateCount(cursor.getInt(update_count_index));

            // Only joined top-level rows (parent id 0, joined with a shortcut) become tiles. Every other row
            // only lends its update count to its parent circle; a row whose parent is not among
            // the tiles is dropped.
            if(circle.getParentId() == 0 && circle.getCurrentUserIsJoin() == CircleItemEntity.CircleJoinStatus.JOINED_SHORTCUTS){
                circles.add(circle);
            }else{
                groups.add(circle);
            }
        }while(cursor.moveToNext());

        // Example: tile A has circle id 5. Child rows with parent 5 and update counts 3 and 2 add
        // 5 to A's child count. A row with parent 9 is dropped, because no tile has id 9.
        List<CircleItemEntity> circleShortcuts = sumUpdateCount(circles, groups);
        // Needed because sumUpdateCount returns HashMap values in no set order; the list is then
        // sorted by CircleItemEntity's own ordering.
        Collections.sort(circleShortcuts);
        adapter.setData(circleShortcuts);
    }

    /**
     * 将群组的未读消息数合并到圈子数据
     */
    private List<CircleItemEntity> sumUpdateCount(List<CircleItemEntity> circles, List<CircleItemEntity> groups){
        // Keyed by circle id. If two tiles share an id, the later one replaces the earlier, which
        // then disappears from the result.
        HashMap<Long, CircleItemEntity> sumResults = new HashMap<>(circles.size());
        for(CircleItemEntity circle : circles){
            sumResults.put(circle.getCircleId(), circle);
        }

        for(CircleItemEntity group : groups){
            long circleId = group.getParentId();
            if(sumResults.containsKey(circleId)){
                CircleItemEntity circle = sumResults.get(circleId);
                // Adds to the existing child count, so several children of one circle accumulate
                // into the same parent.
                circle.setChildUpdateCount(circle.getChildUpdateCount() + group.getUpdateCount());
            }
        }

        return new ArrayList<>(sumResults.values());
    }

    public class CircleShortcutAdapter extends RecyclerView.Adapter<CircleShortcutAdapter.CircleShortcutHolder>{

        private Context context;

        /**
         * 快捷方式数据
         */
        private List<CircleItemEntity> circleShortcuts = null;

        /**
         * True from startEdit until stopEdit. It controls whether setData appends the add tile and
         * how every tile binds.
         */
        private boolean isEdit = false;

        public CircleShortcutAdapter(Context context){
            super();
            this.context = context;
            this.isEdit = false;
        }

        public void setData(List<CircleItemEntity> list){
            // A null list (an empty cursor or a loader reset) counts as an empty one, so no tile
            // of the last data stays and the ADD entry still shows.
            if(list == null) list = new ArrayList<>();
            // Keeps the caller's list itself rather than a copy, so appending the add tile below
            // modifies that list.
            circleShortcuts = list;
            if(!isEdit){//正在编辑状态下不增加图标
                appendAddCircleItem();
            }
            notifyDataSetChanged();
        }

        /**
         * 增加添加圈子图标
         */
        private void appendAddCircleItem(){
            // Only the type is set. The binders below use only the type for this entry, so its
            // other fields stay at their defaults.
            CircleItemEntity addCircle = new CircleItemEntity();
            addCircle.setType("ADD");
            circleShortcuts.add(addCircle);
        }

        /**
         * 删除末尾的添加圈子图标
         */
        private void removeAddCircleItem(){
            // Removes the last entry only when it is the add tile. This keeps the rule that the
            // add tile, when present, is always last.
            CircleItemEntity item = circleShortcuts.get(circleShortcuts.size() - 1);
            if(item.getType().equals("ADD")){
                circleShortcuts.remove(circleShortcuts.size() - 1);
            }
        }


        @Override
        public int getItemCount() {
            // Returns 0 before the first setData, while the list is still null.
            return circleShortcuts == null ? 0 : circleShortcuts.size();
        }

        /**
         * Order matters: the flag is set before notifyDataSetChanged so the rebind already uses
         * edit mode, and the host is told last through onEdit.
         */
        public void startEdit(){
            isEdit = true;
            removeAddCircleItem();
            notifyDataSetChanged();
            onEdit();
        }

        /**
         * Re-appends the add tile to the end of the current list, undoing startEdit's removal.
         */
        public void stopEdit(){
            isEdit = false;
            appendAddCircleItem();
            notifyDataSetChanged();
        }

        public boolean isEdit(){
            return isEdit;
        }

        public class CircleShortcutHolder extends RecyclerView.ViewHolder{

            public final View item;
            public final ImageView cover;
            public final TextView name;
            public final ImageView delete;
            public final View badgeContainer;
            public final BadgeView updateNumber;
            public final BadgeView updateHint;

            public CircleShortcutHolder(View itemView) {
                super(itemView);
                item = itemView;
                cover = (ImageView) itemView.findViewById(android.R.id.icon);
                name = (TextView) itemView.findViewById(android.R.id.title);
                delete = (ImageView) itemView.findViewById(android.R.id.icon1);
                badgeContainer = itemView.findViewById(android.R.id.empty);
                // Both badges hang on the same container: updateNumber shows a count on the friend
                // tile, and updateHint shows a mark on common tiles.
                updateNumber = new BadgeView(itemView.getContext(), badgeContainer, false);
                updateNumber.setBadgeMargin(0, 0);
                updateHint = new BadgeView(itemView.getContext(), badgeContainer, true);
                updateHint.setBadgeMargin(0, 0);
            }
        }

        @Override
        public CircleShortcutHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CircleShortcutHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_circle, parent, false));
        }

        @Override
        public void onBindViewHolder(CircleShortcutHolder holder, int position) {
            // Each row's behaviour depends only on the entity's type: FRIEND, COMMON or ADD.
            CircleItemEntity circle = circleShortcuts.get(position);
            bindCircleCover(circle, holder);
            bindCircleName(circle, holder);
            bindDeleted(isEdit, circle, holder);
            bindBadge(isEdit, circle, holder);
        }

        private void bindCircleCover(final CircleItemEntity circle, CircleShortcutHolder holder){
            // Listeners are set again on every bind because holders are recycled between
            // positions; each one captures this row's final circle.
            switch (circle.getType()){
                case "FRIEND":
                    ImageLoaderTools.getInstance(context).showWebCornerImg(
                            "http://assets.example/circle_friends_cover.png",
                            R.drawable.default_picture, R.drawable.default_picture, 200, 30, holder.cover);
                    holder.cover.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            // Reads the adapter's isEdit when the tile is clicked, not when it was
                            // bound, so clicks are ignored while editing even on rows that have
                            // not been rebound.
                            if(!isEdit){
                               context.startActivity(new Intent(context, FriendActivity.class));
                            }
                        }
                    });
                    break;
                case "COMMON":
                    ImageLoaderTools.getInstance(context).showWebCornerImg(
                            circle.getIcon(),
                            R.drawable.default_picture, R.drawable.default_picture, 200, 30, holder.cover);
                    holder.cover.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            if(!isEdit){
                                UITools.jumpCircleDetailActivity(context, circle.getCircleId());
                            }
                        }
                    });

                    holder.cover.setOnLongClickListener(new View.OnLongClickListener(){

                        @Override
                        public boolean onLongClick(View v) {
                            //当用户长按小圈图标的时候，开启圈子快捷方式编辑状态
                            startEdit();
                            return true;
                        }
                    });
                    break;
                case "ADD":
                    // The add tile uses a local drawable instead of loading an image through
                    // ImageLoaderTools.
                    holder.cover.setImageResource(R.drawable.icon_circle_add);
                    holder.cover.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            showAddCircleOptions();
                        }
                    });
                    break;
            }
        }

        private void bindCircleName(CircleItemEntity circle, CircleShortcutHolder holder){
            switch (circle.getType()){
                case "FRIEND":
                    holder.name.setText("好友圈");
                    holder.name.setVisibility(View.VISIBLE);
                    break;
                case "COMMON":
                    holder.name.setText(circle.getName());
                    holder.name.setVisibility(View.VISIBLE);
                    break;
                case "ADD":
                    holder.name.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        /**
         * The isEdit parameter shadows the field; onBindViewHolder passes the field's current
         * value.
         */
        private void bindDeleted(boolean isEdit, final CircleItemEntity circle, CircleShortcutHolder holder){
            if(!isEdit){
                holder.delete.setVisibility(View.GONE);
            }else{
                switch (circle.getType()){
                    case "FRIEND":
                        holder.delete.setVisibility(View.GONE);
                        break;
                    case "COMMON":
                        holder.delete.setVisibility(View.VISIBLE);
                        holder.delete.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View v) {
                                deleteCircle(circle);
                            }
                        });
                        break;
                    case "ADD":
                        // In edit mode the add tile must not be in the list. startEdit removes it
                        // and setData skips appending it, so reaching this case means that rule
                        // was broken.
                        throw new IllegalArgumentException("不应该出现这个类型的圈子");
                }
            }
        }

        private void bindBadge(boolean isEdit, CircleItemEntity circle, CircleShortcutHolder holder){
            if(isEdit){//如果在编辑状态下，不显示任何badge
                holder.updateHint.hide();
                holder.updateNumber.hide();
                return;
            }

            switch (circle.getType()){
                case "FRIEND":
                    // Friend tile example: an update count of 7 shows "7", and 0 hides the number.
                    if(circle.getUpdateCount() > 0){
                        holder.updateNumber.setText(String.valueOf(circle.getUpdateCount()));
                        holder.updateNumber.show();
                    }else{
                        holder.updateNumber.hide();
                    }
                    //设置为不显示
                    holder.updateHint.hide();
                    break;
                case "COMMON":
                    holder.updateNumber.hide();
                    // Common tiles never show a number, only the hint. For example, an own count
                    // of 0 plus a child count of 4 gives 4 > 0, so the hint shows.
                    if(circle.getUpdateCount() + circle.getChildUpdateCount() > 0){
                        holder.updateHint.show();
                    }else{
                        holder.updateHint.hide();
                    }
                    break;
                case "ADD":
                    // Uses setVisibility(GONE) rather than hide(), unlike the other branches.
                    holder.updateHint.setVisibility(View.GONE);
                    holder.updateNumber.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * 删除圈子快捷方式
         */
        private void deleteCircle(CircleItemEntity circleItem){
            // The id travels as a String because the task's parameters are all Strings;
            // DelShortCutTask parses it back.
            new DelShortCutTask(context).execute(circleItem.getName(), "" + circleItem.getCircleId());
        }

        /**
         * 添加圈子
         */
        private void showAddCircleOptions(){
            // The negative button adds an existing circle as a shortcut, and the positive button
            // starts creating a new circle.
            DialogSelectFragment.newInstance(false, new DialogButtonClickCallBack<String>(){

                @Override
                public void onNegativeClick(String s) {
                    //添加现有圈子到快捷方式
                    Intent intentCircleAdd = new Intent(context, CircleAddActivity.class);
                    // Parent id 0 matches the top-level rows that become tiles in
                    // onCircleQueryCompleted.
                    intentCircleAdd.putExtra("parent_id", 0L);
                    context.startActivity(intentCircleAdd);
                }

                @Override
                public void onPositiveClick(String s) {
                    /**
                     * 填写资料，创建圈子
                     */
                    UITools.jumpCircleCreateAndModifyActivity(context, 0L, false, false, null);
                }
            }).show(getFragmentManager(), "DialogSelectFragment");
        }
    }

    /**
     * Static, so it holds only the Context it was given and not the fragment. It does not reload
     * the grid itself after deleting.
     */
    private static class DelShortCutTask extends AsyncTask<String, Void, String>{

        private Context context;
        private String errorMessage;

        public DelShortCutTask(Context context){
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String circleName = params[0];
            // params[1] must be a decimal long, as deleteCircle builds it; anything else makes
            // Long.valueOf throw a NumberFormatException.
            long circleId = Long.valueOf(params[1]);

            try {
                CircleApi.getInstance(context).deleteCircleShortcut(circleId);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            // Returns the name even when the call failed; onPostExecute picks the error or the
            // success toast by checking errorMessage.
            return circleName;
        }

        @Override
        protected void onPostExecute(String circleName) {
            if(!TextUtils.isEmpty(errorMessage)){
                ToastMsg.show(context, errorMessage);
                return;
            }
            ToastMsg.showCorner(context, "已删除\"" + circleName + "\"快捷图标" + "\n你可以在\"我的圈子\"中找回");
        }
    }

    /**
     * An inner class, so it calls the fragment's getActivity() from the background thread for the
     * CircleApi context.
     */
    private class LoadCircleTask extends AsyncTask<Void, Void, List<CircleItemEntity>>{

        private String errorMessage;

        @Override
        protected List<CircleItemEntity> doInBackground(Void... params) {
            List<CircleItemEntity> list = null;
            try {
                list = CircleApi.getInstance(getActivity()).getMyCircle();
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<CircleItemEntity> circleItemEntities) {
            // Only failures are reported. A successful list is not passed to the adapter, which is
            // filled solely from the loader's cursor.
            if(circleItemEntities == null && !TextUtils.isEmpty(errorMessage)){
                ToastMsg.show(getActivity(), errorMessage);
            }
        }
    }

    private class LoadCircleUpdateTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any error is only printed; the user is never told.
                CircleApi.getInstance(getActivity()).checkCircleUpdates();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The way out of edit mode for the host; it restores the add tile through stopEdit.
     */
    public void finishEdit() {
        adapter.stopEdit();
    }

    /**
     * Casts the host to MainActivity, so this fragment works only inside that activity; it is
     * called from startEdit.
     */
    public void onEdit(){
        ((MainActivity)getActivity()).startCircleEdit();
    }
}
