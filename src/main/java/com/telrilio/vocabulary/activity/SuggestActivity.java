/*
 * Collects a feedback message and posts it to the server with the current user's id. The confirm
 * view refuses blank text with a toast; otherwise it starts a FeedBackTask. The task shows the
 * shared progress dialog and sends the trimmed text; on success it thanks the user and closes the
 * screen. Backing out of the dialog stops the request and clears mFeedBackTask.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.net.data.BaseResult;
import com.telrilio.vocabulary.net.data.FeedBackParam;
import com.telrilio.vocabulary.util.CommonUtils;

public class SuggestActivity extends BaseActivity {
    private ImageView mBack;
    private TextView mSure;
    private EditText mSuggest;
    /**
     * Kept so the dialog's cancel listener can stop the request in flight; replaced on each
     * submit.
     */
    private FeedBackTask mFeedBackTask;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest_layout);
        findViews();

        // Built after findViews but before initViews, so it exists before any task can run. The
        // back key cancels it; outside touches do not.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.app_name);
        mProgressDialog.setMessage(getString(R.string.wating));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);

        initViews();
    }

    private void initViews(){
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the field removes its hint for the rest of this screen's life.
        mSuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSuggest.setHint("");
            }
        });
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty: "   " trims to length 0 and shows the
                // hint text as a toast instead of sending.
                if(mSuggest.getText().toString().trim().length()==0){
                    CommonUtils.showToast(SuggestActivity.this,getString(R.string.suggest_hint));
                }else{
                    mFeedBackTask = new FeedBackTask();
                    mFeedBackTask.execute();
                }
            }
        });
    }

    private void findViews(){
        mSure = (TextView) findViewById(R.id.sugess_sure);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mSuggest = (EditText) findViewById(R.id.suggest_edit);
    }


    private class FeedBackTask extends AsyncTask<FeedBackParam, Void, BaseResult> {
        JSONAccessor accessor = new JSONAccessor(SuggestActivity.this,
                1);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on every run so a cancel reaches the current task through mFeedBackTask.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mFeedBackTask != null) {
                        mFeedBackTask.stop();
                        mFeedBackTask = null;
                    }
                }
            });
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }


        @Override
        protected BaseResult doInBackground(FeedBackParam... params) {
            FeedBackParam param = new FeedBackParam();
            param.setAction("feedback");
            param.setUserid(VocabularyApplication.mUserInfo.getUserid());
            // The text is trimmed before sending, matching the blank check done on the confirm
            // view.
            param.setContenct(mSuggest.getText().toString().trim());
            BaseResult result = accessor.execute(
                    "http://api.wordapp.example/Api/Common/feedback", param,
                    BaseResult.class);
            return result;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            super.onPostExecute(result);
            // Every branch dismisses the dialog. Only code 1 closes the screen; another code shows
            // the server's message, and null shows the network error text.
            if(result != null && result.getCode() == 1){
                mProgressDialog.dismiss();
                CommonUtils.showToast(SuggestActivity.this,getString(R.string.suggest_thanks));
                finish();
            }else if(result != null){
                mProgressDialog.dismiss();
                CommonUtils.showToast(SuggestActivity.this, result.getMessage());
            }else {
                mProgressDialog.dismiss();
                CommonUtils.showToast(SuggestActivity.this, getString(R.string.net_error));
            }
        }

        /**
         * Aborts the accessor, then cancels the task held in the field with interruption.
         */
        private void stop() {
            accessor.stop();
            if (mFeedBackTask != null) {
                mFeedBackTask.cancel(true);
            }
        }

    }
}
