/*
 * Reports a piece of content by putting the data id, data type and report type into a GET query.
 * The response body is ignored, so only an ApiException from the HTTP layer signals failure. One
 * shared instance keeps the first Context it was given.
 */
package com.norrotra.jihequan.http.api;

import android.content.Context;

import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.HttpUtils;

/**
 * 举报
 */
public class ReportApi {

    private static ReportApi reportApi;
    private Context context;

    private ReportApi(Context context) {
        this.context = context;
    }

    public static ReportApi getInstance(Context context) {
        if (reportApi == null) {
            reportApi = new ReportApi(context);
        }

        return reportApi;
    }


    /**
     * 举报
     */
    public void toReport(long dataId, String dataType, int type) throws ApiException {
        String url = "http://203.0.113.1:8080/x1371/repport/create?dataId=%d&dataType=%s&type=%d";
        url = String.format(url, dataId, dataType, type);
        HttpUtils.getInstance(this.context).get(url);
    }

}
