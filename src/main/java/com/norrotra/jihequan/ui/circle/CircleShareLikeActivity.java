/*
 * Lists the users who liked a share and opens a user's home page when a row is tapped. onCreate
 * reads the share id, builds the list with an empty PraiseAdapter while keeping it hidden, and
 * starts LoadShareDetailTask. That task fetches the share detail off the main thread; on success
 * it hands the detail's praise list to the adapter and reveals the list, and on failure it shows a
 * toast. Rows reuse their views through ViewHolder, stored as each row's tag.
 */
package com.norrotra.jihequan.ui.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.http.api.FeedApi;
import com.norrotra.jihequan.model.CircleFeedShareDetailEntity;
import com.norrotra.jihequan.model.CirclePraiseEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子分享--分享赞列表
 */
public class CircleShareLikeActivity extends BaseActivity implements View.OnClickListener {

    /** 分享Id */
    public static final String KEY_DATA_ID = "dataId";
    /** 分享Id */
    private long dataId;
    private ListView listPraise;
    private PraiseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Zero counts as missing; finish only schedules closing, so the view setup and the load still
	// run.
	dataId = getIntent().getLongExtra(KEY_DATA_ID, 0);
	if (dataId == 0) {
	    finish();
	}
	// 初始化控件
	initView();
	// 加载分享详情
	new LoadShareDetailTask().execute();
    }

    // 初始化控件
    private void initView() {
	// The layout is set here rather than in onCreate, so initView must run before any
	// findViewById.
	setContentView(R.layout.activity_feed_share_praise);
	TopBar titleView = (TopBar) findViewById(R.id.topBar);
	// The activity itself is the listener; onClick finishes only for the imgBtnLeft id.
	titleView.setImgBtnOnclickListenerLeft(this);
	listPraise = (ListView) findViewById(android.R.id.list);
	// INVISIBLE keeps the list's space in the layout while it waits for data.
	listPraise.setVisibility(View.INVISIBLE);
	adapter = new PraiseAdapter(this);
	listPraise.setAdapter(adapter);
	listPraise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions index straight into the adapter's list, the same one getItem and getView read.
		long userId = adapter.getItem(position).getUserId();
		UITools.jumpUserHomePagerActivity(CircleShareLikeActivity.this, userId);
	    }
	});
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.imgBtnLeft:
	    finish();
	    break;
	default:
	    break;
	}
    }

    /**
     * 分享点赞列表适配器
     */
    private class PraiseAdapter extends BaseAdapter {

	private List<CirclePraiseEntity> list;
	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * 分享点赞列表适配器构造函数
	 * 
	 * @param context
	 *            Context对象
	 */
	public PraiseAdapter(Context context) {
	    this.context = context;
	    // Starts empty, so getCount is 0 and the list draws no rows before the load finishes.
	    list = new ArrayList<CirclePraiseEntity>();
	    layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * 设置分享点赞列表适配器的数据集合
	 * 
	 * @param list
	 *            List<CirclePraiseEntity>对象
	 */
	public void setData(List<CirclePraiseEntity> list) {
	    // Keeps the caller's list itself rather than a copy, then asks the ListView to redraw.
	    this.list = list;
	    notifyDataSetChanged();
	}

	@Override
	public int getCount() {
	    return list.size();
	}

	@Override
	public CirclePraiseEntity getItem(int position) {
	    return list.get(position);
	}

	@Override
	public long getItemId(int position) {
	    // The row position doubles as its id.
	    return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;

	    // A null convertView means a new row: it is inflated and its child views cached in a
	    // ViewHolder; a recycled row reuses the holder from its tag.
	    if (convertView == null) {
		convertView = layoutInflater.inflate(R.layout.item_praise, null);
		holder = new ViewHolder();
		holder.imageAvatar = (ImageView) convertView.findViewById(R.id.imgUserAvater);
		holder.txtName = (TextView) convertView.findViewById(R.id.textUserName);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }

	    // 点赞数据项
	    CirclePraiseEntity item = list.get(position);
	    String avatar = item.getUserAvatar();
	    String name = item.getUserName();

	    // An empty avatar URL skips loading the image and shows the default one.
	    if (!TextUtils.isEmpty(avatar)) {
		ImageLoaderTools.getInstance(context).showWebRoundImg(item.getUserAvatar(),
			R.drawable.default_avatar, R.drawable.default_avatar, 120, holder.imageAvatar);
	    } else {
		holder.imageAvatar.setImageResource(R.drawable.default_avatar);
	    }
	    // The user name must be non-null, since it is trimmed before display.
	    holder.txtName.setText(name.trim());

	    return convertView;
	}
    }

    /**
     * 加载分享数据
     */
    private class LoadShareDetailTask extends AsyncTask<Void, Void, CircleFeedShareDetailEntity> {

	private String errorMessage;

	@Override
	protected CircleFeedShareDetailEntity doInBackground(Void... params) {
	    CircleFeedShareDetailEntity detail = null;
	    try {
		detail = FeedApi.getInstance(context).getShareDetailByDataId(dataId);
	    } catch (ApiException e) {
		e.printStackTrace();
		errorMessage = e.getMessage();
	    }
	    return detail;
	}

	@Override
	protected void onPostExecute(CircleFeedShareDetailEntity result) {
	    super.onPostExecute(result);
	    // Failure is judged by a missing result, whatever its message. On success the praise list
	    // must be non-null.
	    if (result == null) {
		ToastMsg.show(context, errorMessage);
	    } else {
		// 获取服务器返回的点赞用户数据项集合
		adapter.setData(result.getPraises());
		listPraise.setVisibility(View.VISIBLE);
	    }
	}
    }

    /**
     * Caches a row's avatar and name views so getView skips findViewById for recycled rows.
     */
    public static class ViewHolder {
        public ImageView imageAvatar;
        public TextView txtName;
    }
}
