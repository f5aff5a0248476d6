/*
 * Lists the child circles of the circle passed in the fragment arguments under "circleEntity" and
 * lets the user open one or add a new one. onViewCreated starts a CursorLoader that queries rows
 * whose parent_id equals that circle's id, ordered by sort. onCircleQueryCompleted turns the
 * cursor into entities and hands them to GreatSmallAdapter. The adapter always shows at least one
 * row, so the "add small circle" entry stays reachable when there are no children. Item clicks
 * open SmallActivity, while the add entry either opens CircleAddActivity or a choice dialog,
 * depending on the parent's create rule and whether the user created it.
 */
package com.norrotra.jihequan.ui.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.provider.JihequanContract;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.widget.BadgeView;
import com.norrotra.jihequan.widget.dialog.DialogButtonClickCallBack;
import com.norrotra.jihequan.widget.dialog.DialogSelectFragment;

import java.util.ArrayList;
import java.util.List;

public class GreatSmallFragment extends Fragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Created in onCreateView and refilled by the loader callbacks, so initLoader in onViewCreated
     * must run after the view exists.
     */
    private GreatSmallAdapter adapter;
    /**
     * The parent circle whose children are shown; its id drives both the query selection and the
     * add-circle actions.
     */
    private CircleItemEntity circleItemEntity;
    private Context context;

    /**
     * Columns read by onCircleQueryCompleted; every name read there by getColumnIndex must be
     * listed here.
     */
    interface CirclesQuery {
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
                "sort",
                "group_id",
                "parent_id",
                "join_rule",
                "join_password",
                "create_rule",
                "update_count",
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be created with arguments holding a serialized CircleItemEntity
        // under "circleEntity".
        circleItemEntity = (CircleItemEntity) getArguments().getSerializable("circleEntity");
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_great_small, container, false);
        ListView listSmall = (ListView) view.findViewById(R.id.listSmallCircle);
        adapter = new GreatSmallAdapter(context, circleItemEntity);
        listSmall.setAdapter(adapter);
        listSmall.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loader id 0 is the only loader here, and this fragment receives its callbacks.
        getLoaderManager().initLoader(0, null, GreatSmallFragment.this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While no children are loaded the adapter still reports one row, but getItem returns null
        // for it, so a click on that row does nothing.
        if (null == context || null == adapter.getItem(position)) {
            return;
        }
        Intent i = new Intent(context, SmallActivity.class);
        i.putExtra("circleId", adapter.getItem(position).getCircleId());
        startActivity(i);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = JihequanContract.Circles.CIRCLE_UPDATES_URI;
        // The id is concatenated into the selection, e.g. circle id 42 gives "parent_id=42".
        String selection = "parent_id" + "="
                + circleItemEntity.getCircleId();
        return new CursorLoader(getActivity(), uri, CirclesQuery.PROJECTION, selection, null,
                "sort");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onCircleQueryCompleted(data);
    }

    private void onCircleQueryCompleted(Cursor cursor) {
        // An empty result passes null, which makes the adapter show only the add entry. The cursor
        // belongs to the loader and is not closed here.
        if (!cursor.moveToFirst()) {
            adapter.setData(null);
        } else {
            List<CircleItemEntity> circles = new ArrayList<>();
            do {
                CircleItemEntity circle = new CircleItemEntity();
                circle.setCircleId(cursor.getLong(cursor.getColumnIndex("circle_id")));
                circle.setName(cursor.getString(cursor.getColumnIndex("name")));
                circle.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                circle.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                circle.setUserCount(cursor.getInt(cursor.getColumnIndex("member_count")));
                circle.setType(cursor.getString(cursor.getColumnIndex("circle_type")));
                // is_join is kept as the raw int, while is_creator and is_admin become booleans
                // that are true for any value above zero.
                circle.setCurrentUserIsJoin(cursor.getInt(cursor.getColumnIndex("is_join")));
                circle.setCurrentUserIsCreator(cursor.getInt(cursor.getColumnIndex("is_creator"))>0);
                circle.setCurrentUserIsAdmin(cursor.getInt(cursor.getColumnIndex("is_admin")) > 0);
                circle.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
                circle.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                circle.setParentId(cursor.getLong(cursor.getColumnIndex("parent_id")));
                circle.setJoinRule(cursor.getString(cursor.getColumnIndex("join_rule")));
                circle.setJoinPassword(cursor.getString(cursor.getColumnIndex("join_password")));
                circle.setCreateRule(cursor.getString(cursor.getColumnIndex("create_rule")));
                circle.setUpdateCount(cursor.getInt(cursor.getColumnIndex("update_count")));
                circles.add(circle);
            } while (cursor.moveToNext());
            adapter.setData(circles);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the list so the adapter no longer holds rows from a cursor the loader is
        // releasing.
        adapter.setData(null);
    }

    /**
     * Binds the child circles to rows of item_small_group, putting the add-small-circle entry
     * under the last row.
     */
    public static class GreatSmallAdapter extends BaseAdapter {
        private List<CircleItemEntity> list = null;
        /**
         * The parent circle, not a row's circle; the add-entry click reads its create rule,
         * creator flag and id.
         */
        private CircleItemEntity circleItemEntity;
        private Context context;

        public GreatSmallAdapter(Context context, CircleItemEntity circleItemEntity) {
            this.circleItemEntity = circleItemEntity;
            this.context = context;
        }

        /**
         * Accepts null or a list and redraws the ListView at once.
         */
        public void setData(List<CircleItemEntity> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports one row for a null or empty list, so getView can still draw the lone add
            // entry.
            int count = 1;
            if (list != null && list.size() != 0) {
                count = list.size();
            }
            return count;
        }

        @Override
        public CircleItemEntity getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; nothing in this file relies on it being a circle id.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemView mItemView;
            // Rows are recycled: a fresh row is inflated once and its views cached in the tag, and
            // reused rows get their holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_small_group, null);
                mItemView = new ItemView();
                findView(mItemView, convertView);
                convertView.setTag(mItemView);
            } else {
                mItemView = (ItemView) convertView.getTag();
            }
            // With no children, the row hides the circle content and shows only the add entry.
            if (list == null || list.size() == 0) {
                mItemView.smallCircleItem.setVisibility(View.GONE);
                mItemView.linearAddSmallCircle.setVisibility(View.VISIBLE);
            } else {
                mItemView.smallCircleItem.setVisibility(View.VISIBLE);
                mItemView.linearAddSmallCircle.setVisibility(View.GONE);
                CircleItemEntity circle = list.get(position);
                ImageLoaderTools.getInstance(context).showWebCornerImg(circle.getIcon(), R.drawable.default_picture, R.drawable.default_picture, 200, 30,
                        mItemView.imgCircle);
                mItemView.textCircleTitle.setText(circle.getName());
                mItemView.textJoinerCount.setText("" + circle.getUserCount());
                // Only the last row keeps the add entry, e.g. with three children rows 0 and 1
                // hide it and row 2 shows it.
                if (position != list.size() - 1) {
                    mItemView.linearAddSmallCircle.setVisibility(View.GONE);
                } else {
                    mItemView.linearAddSmallCircle.setVisibility(View.VISIBLE);
                }
                // The badge on the icon marks circles with a positive update count.
                if (circle.getUpdateCount()>0) {
                    mItemView.badge.show();
                } else {
                    mItemView.badge.hide();
                }
            }
            // Set again on every bind and replacing any earlier listener; it acts on the parent
            // circle and ignores the row position.
            mItemView.linearAddSmallCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The create rule may hold several comma-separated names, and only the last
                    // one counts, e.g. "MEMBER,CREATOR" selects CREATOR.
                    String[] rules = circleItemEntity.getCreateRule().split(",");
                    // valueOf throws IllegalArgumentException if that last name is not a
                    // CreateRule constant.
                    CircleItemEntity.CreateRule createRule = CircleItemEntity.CreateRule.valueOf(rules[rules.length-1]);
                    // Under CREATOR or MANAGER, only the parent's creator gets the choice dialog
                    // and anyone else goes straight to CircleAddActivity. Under MEMBER everyone
                    // gets the dialog.
                    switch (createRule) {
                        case CREATOR:
                        case MANAGER:
                            if (circleItemEntity.getCurrentUserIsCreator()) {
                                showAddSmallCircleOptions();
                            } else {
                                jumpCircleAddActivity();
                            }
                            break;
                        case MEMBER:
                            showAddSmallCircleOptions();
                            break;
                    }
                }
            });
            return convertView;
        }

        private void findView(ItemView holder, View convertView) {
            holder.imgCircle = (ImageView) convertView.findViewById(R.id.imgCircle);
            holder.textCircleTitle = (TextView) convertView.findViewById(R.id.textCircleTitle);
            holder.textJoinerCount = (TextView) convertView.findViewById(R.id.textJoinerCount);
            holder.lineShort = convertView.findViewById(R.id.lineShort);
            holder.lineLong = convertView.findViewById(R.id.lineLong);
            holder.linearAddSmallCircle = (LinearLayout) convertView.findViewById(R.id.linearAddSmallCircle);
            holder.smallCircleItem = (LinearLayout) convertView.findViewById(R.id.smallCircleItem);
            // One BadgeView is built per inflated row and attached to the icon, then shown or
            // hidden on each bind.
            holder.badge = new BadgeView(context,holder.imgCircle,true);
            holder.badge.setBadgeMargin(0,5);
        }

        private void showAddSmallCircleOptions() {
            // context must be a FragmentActivity, because the dialog is shown through its support
            // FragmentManager.
            DialogSelectFragment.newInstance(true, new DialogButtonClickCallBack<String>() {
                @Override
                public void onNegativeClick(String t) {
                    // 创建小圈
                    jumpCircleAddActivity();
                }

                @Override
                public void onPositiveClick(String t) {
                    // The positive choice hands the parent circle id to the create/modify screen
                    // with flags false and true and no extra data.
                    UITools.jumpCircleCreateAndModifyActivity(context, circleItemEntity.getCircleId(), false, true, null);
                }
            }).show(((FragmentActivity) context).getSupportFragmentManager(), "DialogSelectFragment");
        }

        private void jumpCircleAddActivity() {
            Intent intentCircleAdd = new Intent(context, CircleAddActivity.class);
            // CircleAddActivity gets the parent circle id as "parent_id", so the new circle is
            // created under this parent.
            intentCircleAdd.putExtra("parent_id", circleItemEntity.getCircleId());
            context.startActivity(intentCircleAdd);
        }

        /**
         * Cached child views of one row, stored as the row's tag.
         */
        class ItemView {
            ImageView imgCircle;
            TextView textCircleTitle;
            TextView textJoinerCount;
            LinearLayout smallCircleItem;
            LinearLayout linearAddSmallCircle;
            View lineShort;
            View lineLong;
            BadgeView badge;
        }
    }
}
