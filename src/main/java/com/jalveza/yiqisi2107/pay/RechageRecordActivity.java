/*
 * Shows the current user's recharge history as a list. onCreate reads the username from
 * preferences, falling back to a string resource. It then attaches a RecordAdapter to the list and
 * starts LoadRecordsTask, which calls RechargeApi off the UI thread and packs either the records
 * or a parsed error code and message into a RecordResult. Back on the UI thread, showResult hides
 * the progress bar and, depending on the code, shows the filled list, the empty view, or the empty
 * view plus a toast. The list and progress bar live in static fields, so every instance shares
 * them and each onCreate replaces them.
 */
package com.jalveza.yiqisi2107.pay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalveza.yiqisi2107.R;
import com.jalveza.yiqisi2107.pay.api.RechargeApi;
import com.jalveza.yiqisi2107.pay.api.RechargeException;
import com.jalveza.yiqisi2107.pay.model.AlipayRecord;
import com.jalveza.yiqisi2107.pay.utils.PayLog;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

/**
 * <p>Title: 充值记录</p>
 */
public class RechageRecordActivity extends Activity {
    private static final String TAG = RechageRecordActivity.class.getSimpleName();
    private static ListView recordList;
    private static ProgressBar progressBar;
    private TextView emptyView;
    private RecordAdapter adapter;
    private String username;
    private LoadRecordsTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, since Android refuses it
        // once content is set, so this call must stay ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(MyApplication.getResourceId("layout",
                "pay_recharge_record_activity"));
        String defName = getResources().getString(
                MyApplication.getResourceId("string", "easygame_nickno"));
        // Without a stored "username", the easygame_nickno resource text becomes the account whose
        // records are fetched.
        username = PrefsUtil.getString(RechageRecordActivity.this, "username", defName);
        recordList = (ListView) findViewById(R.id.list_record);
        progressBar = (ProgressBar) findViewById(R.id.record_progress_task);
        emptyView = (TextView) findViewById(R.id.no_content);
        adapter = new RecordAdapter(RechageRecordActivity.this);
        recordList.setAdapter(adapter);
        // One load is started per onCreate; onPreExecute shows the progress bar and onPostExecute
        // hands the result to showResult.
        loadTask = new LoadRecordsTask();
        loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }

    };

    private class LoadRecordsTask extends AsyncTask<Void, Void, RecordResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(RecordResult result) {
            showResult(result);
        }

        /**
         * All three views are first set to GONE so that exactly one state is left visible. Code
         * 100 with, say, three records shows the list. Code 100 with no records or a null list
         * shows the empty view. Code 303 shows the empty view silently. Any other code, such as
         * -1, shows the empty view and toasts result.message.
         */
        protected void showResult(RecordResult result) {
            super.onPostExecute(result);
            int errorCode = result.code;
            ArrayList<AlipayRecord> records = result.records;
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            recordList.setVisibility(View.GONE);
            // 100 is the code loadRecords keeps when getRechargeRecords returns without throwing.
            if (100 == errorCode) {
                if (records != null && records.size() > 0) {
                    recordList.setVisibility(View.VISIBLE);
                    // The adapter keeps this list reference and reads it in each getView, so the
                    // notify call below is what redraws the rows.
                    adapter.setRecords(records);
                    adapter.notifyDataSetChanged();
                    recordList.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else if (303 == errorCode) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                Toast.makeText(RechageRecordActivity.this, result.message, Toast.LENGTH_SHORT)
                .show();
            }
        }

        /**
         * Runs on the background thread through doInBackground, so it must not touch views. The
         * code starts at 100 and changes only when RechargeApi throws a RechargeException.
         */
        protected RecordResult loadRecords(Void... params) {
            RecordResult result = new RecordResult();
            int errorCode = 100;
            ArrayList<AlipayRecord> alipayRecords = null;
            try {
                alipayRecords = RechargeApi.getRechargeRecords(
                        RechageRecordActivity.this, username);
                result.records = alipayRecords;
            } catch (RechargeException e) {
                // 错误信息格式为 "错误码:错误描述"
                String errorMsg = e.getMessage();
                // A message in another form is still a failure, shown whole.
                errorCode = -1;
                result.message = errorMsg;
                if (null != errorMsg && !"".equals(errorMsg)) {
                    try {
                        // A message such as "303:no data" splits into code 303 and text "no data",
                        // which are stored and returned at once. If parseInt fails, as for
                        // "abc:x", the code stays -1 and the message stays whole.
                        String[] status = errorMsg
                                .split(":");
                        errorCode = Integer.parseInt(status[0]);
                        errorMsg = status[1];
                        result.code = errorCode;
                        result.message = errorMsg;
                        PayLog.log(true, TAG, "errorCode" + errorCode
                                + " errorMsg: " + errorMsg);
                        return result;
                    } catch (NullPointerException exp) {
                        exp.printStackTrace();
                    } catch (PatternSyntaxException exp) {
                        exp.printStackTrace();
                    } catch (NumberFormatException exp) {
                        exp.printStackTrace();
                    }
                }
            }
            // Reached with 100 after a normal load, or with -1 after an error whose message was
            // null, empty or had no numeric prefix.
            result.code = errorCode;
            return result;
        }

        @Override
        protected RecordResult doInBackground(Void... params) {
            return loadRecords(params);
        }

    }

    /**
     * Holds no copy of the data; getCount reports 0 until setRecords supplies a non-null list.
     */
    private class RecordAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<AlipayRecord> records;

        private RecordAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setRecords(ArrayList<AlipayRecord> records) {
            this.records = records;
        }

        @Override
        public int getCount() {
            return null == records ? 0 : records.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed, not the AlipayRecord at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder viewHolder = null;
            // A recycled row is reused only if its tag is a RecordViewHolder. Any other row, or
            // none, leads to inflating a fresh one and caching its two TextViews in the tag.
            if (convertView != null && convertView.getTag() != null) {
                Object object = convertView.getTag();
                if (object instanceof RecordViewHolder) {
                    viewHolder = (RecordViewHolder) object;
                }
            }
            if (viewHolder == null) {
                viewHolder = new RecordViewHolder();
                convertView = inflater.inflate(R.layout.pay_recharge_record_item, null);
                viewHolder.indexView = (TextView) convertView
                        .findViewById(R.id.tv1);
                viewHolder.detailView = (TextView) convertView
                        .findViewById(R.id.tv2);
                convertView.setTag(viewHolder);
            }
            AlipayRecord record = records.get(position);
            // Numbering is 1-based, so position 0 shows "1".
            viewHolder.indexView.setText((position + 1) + "");
            String recordStatusLabel = null;
            // Status 0, 1, 2 and 9 map to the fail, audit, success and cancel labels; any other
            // value leaves the label null.
            switch (record.status) {
                case 0:
                    recordStatusLabel = RechageRecordActivity.this
                    .getString(R.string.recharge_fail_label);
                break;
                case 1:
                    recordStatusLabel = RechageRecordActivity.this
                    .getString(R.string.recharge_audit_label);
                break;
                case 2:
                    recordStatusLabel = RechageRecordActivity.this
                    .getString(R.string.recharge_success_label);
                break;
                case 9:
                    recordStatusLabel = RechageRecordActivity.this
                    .getString(R.string.recharge_cancel_label);
                break;
                default:
                    break;
            }
            // Time, money and label are joined with colons into one line of text.
            String detailTxt = record.time + ":" + record.money + ":"
                    + recordStatusLabel;
            viewHolder.detailView.setText(detailTxt);
            return convertView;
        }

    }

    /**
     * Stored as the row view's tag so getView can skip findViewById on recycled rows.
     */
    static class RecordViewHolder {
        TextView indexView;
        TextView detailView;
    }

    /**
     * Every return path of loadRecords sets code; message is set only on the error path and
     * records only after a normal load.
     */
    private class RecordResult {
        int code;
        String message;
        ArrayList<AlipayRecord> records;
    }

}
