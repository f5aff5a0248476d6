/*
 * Lets a user report an item by picking one of four fixed reasons from a list. The item's id and
 * type come from intent extras, and the activity closes when either is missing. Tapping a row
 * starts ReportTask with the id, the type and the row index as the reason code, shows a toast and
 * finishes at once without waiting for the server.
 */
package com.norrotra.jihequan.ui.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.api.ReportApi;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;

public class CircleShareReportActivity extends BaseActivity {

    /**
     * Callers must supply both extras; an id of 0 or an empty type closes the screen.
     */
    public static final String KEY_DATA_ID = "dataId";
    public static final String KEY_DATA_TYPE = "dataType";

    private long dataId;
    private String dataType;

    private String[] reportTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent args = getIntent();

        dataId = args.getLongExtra(KEY_DATA_ID, 0);
        dataType = args.getStringExtra(KEY_DATA_TYPE);

        // finish does not stop onCreate, so the list is still built before the activity closes.
        if (dataId == 0 || TextUtils.isEmpty(dataType)) {
            finish();
        }

        initReportTypes();

        initView();
    }

    private void initReportTypes() {
        // The array index is sent as the reason code, so reordering changes what the server
        // receives; e.g. "其他" is sent as 3.
        reportTypes = new String[] {
                "欺诈骗钱", "色情暴力", "广告骚扰", "其他"
        };
    }

    private void initView() {
        setContentView(R.layout.activity_report);

        TopBar titleView = (TopBar) findViewById(R.id.topBar);
        titleView.setImgBtnOnclickListenerLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listReportType = (ListView) findViewById(android.R.id.list);
        ReportTypeAdapter adapter = new ReportTypeAdapter(this, reportTypes);
        listReportType.setAdapter(adapter);
        listReportType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                reportAndExit(position);
            }
        });
    }

    private void reportAndExit(int position) {
        // Values go in as strings and are parsed back to long and int in ReportTask.
        new ReportTask().execute(String.valueOf(dataId), dataType, String.valueOf(position));
        // The toast and finish happen right away; the task's outcome is never shown to the user.
        ToastMsg.show(this, "集合有你更健康");
        finish();
    }

    /**
     * Caches the row's text view so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView txtReportType;
    }

    private static class ReportTypeAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private String[] reportTypes;

        public ReportTypeAdapter(Context context, String[] reportTypes) {
            inflater = LayoutInflater.from(context);
            this.reportTypes = reportTypes;
        }

        @Override
        public int getCount() {
            return reportTypes.length;
        }

        @Override
        public String getItem(int position) {
            return reportTypes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are inflated without a parent, so the layout's root layout parameters are not
         * applied.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_report_type, null);
                holder = new ViewHolder();
                holder.txtReportType = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String reportType = getItem(position);
            holder.txtReportType.setText(reportType);
            return convertView;
        }
    }

    /**
     * Expects params as id, type and reason index in that order.
     */
    private class ReportTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                // A failed report is only printed to the log.
                ReportApi.getInstance(context).toReport(Long.valueOf(params[0]), params[1], Integer.valueOf(params[2]));
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
