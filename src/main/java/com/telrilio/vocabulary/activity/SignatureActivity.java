/*
 * Lets the user edit their signature and send it to the server. The current text arrives as the
 * "signature" intent extra. Either the confirm view or the keyboard's Done action runs checkInput,
 * and only valid input starts an EditSignatureTask. The task shows the shared progress dialog and
 * posts the update; on success it closes the screen and stores the returned user info in
 * VocabularyApplication.mUserInfo. Cancelling the dialog stops the request through the task's stop
 * method and clears mEditSignatureTask.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.net.data.LoginResult;
import com.telrilio.vocabulary.net.data.UpdateUserInfoParam;
import com.telrilio.vocabulary.util.CommonUtils;

public class SignatureActivity extends BaseActivity{
    private EditText mSignature;
    private ImageView mBack;
    private TextView mSignSure;
    /**
     * Holds the running request so the dialog's cancel listener can reach it; it is replaced on
     * each submit and set to null on cancel.
     */
    private EditSignatureTask mEditSignatureTask;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_signature);
        findViews();
        // Created once and reused by every task. The back key can dismiss it but a touch outside
        // cannot, and that cancel is what stops a request.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.app_name);
        mProgressDialog.setMessage(getString(R.string.wating));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        Log.i("info","after findViews" );
        initViews();
    }

    private void initViews() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignatureActivity.this.finish();
            }
        });
    }

    private void findViews() {
        mBack = (ImageView) findViewById(R.id.iv_back);
        mSignature = (EditText) findViewById(R.id.chg_signature);
        // Prefills the field with the signature passed by the caller; a missing extra leaves the
        // field empty.
        mSignature.setText(getIntent().getStringExtra("signature"));
        mSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignature.setHint("");
            }
        });
        mSignature.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; returning false leaves the event unconsumed, so
                // the keyboard's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(checkInput())
                    {
                        Log.e("check",String.valueOf(checkInput()));
                        mEditSignatureTask = new EditSignatureTask();
                        mEditSignatureTask.execute();
                    }
                }
                return false;
            }
        });



        mSignSure = (TextView) findViewById(R.id.nicksign_sure);

        mSignSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    mEditSignatureTask = new EditSignatureTask();
                    mEditSignatureTask.execute();
                }
            }
        });

    }



    /**
     * Accepts a signature whose trimmed length is 1 to 49 characters and shows a toast for either
     * failing case. For example, "  hi  " trims to 2 and passes, while blank text or 50 characters
     * is refused. Only the check is trimmed: the task sends the text as typed.
     */
    private boolean checkInput() {
        boolean vaild = false;

       if (mSignature.getText().toString().trim().length() == 0) {
            CommonUtils.showToast(this,
                    getString(R.string.please_input_sign));
        } else if (mSignature.getText().toString().trim()
                .length() >= 50) {
            CommonUtils.showToast(this,
                    getString(R.string.input_sign_too_long));
        } else {
            vaild = true;
        }
        return vaild;
    }


    private class EditSignatureTask extends AsyncTask<UpdateUserInfoParam, Void, LoginResult> {

        JSONAccessor accessor = new JSONAccessor(SignatureActivity.this,
                3);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Installed on each run so a cancel always reaches whichever task mEditSignatureTask
            // holds at that moment.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mEditSignatureTask != null) {
                        mEditSignatureTask.stop();
                        mEditSignatureTask = null;
                    }
                }
            });
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }

        }

        @Override
        protected LoginResult doInBackground(UpdateUserInfoParam... params) {
            UpdateUserInfoParam param = new UpdateUserInfoParam();

            param.setAction("UpdateUserInfo");
            // The user id comes from the application-wide user info, so a user must already be
            // loaded when this screen submits.
            param.setUserid(VocabularyApplication.mUserInfo.getUserid());
            Log.e("sign1",mSignature.getText().toString());
            param.setSignature(mSignature.getText().toString());

            LoginResult result = accessor.execute(
                    "http://api.wordapp.example/Api/User/UpdateUserInfo", param,
                    LoginResult.class);
            return result;
        }

        @Override
        protected void onPostExecute(LoginResult result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // Three outcomes: code 1 closes the screen, any other code shows the server's message,
            // and a null result shows the network error text.
            if (result != null) {
                int code = result.getCode();
                if (code == 1) {
                    // finish does not end this method, so the returned user info is still saved
                    // below when present.
                    finish();
                    if (result.getUserInfo() != null) {
                        VocabularyApplication.mUserInfo.saveUserInfo(result.getUserInfo());
                    }
                }
                else {
                    CommonUtils.showToast(SignatureActivity.this, result.getMessage());
                }
            } else {
                CommonUtils.showToast(SignatureActivity.this, getString(R.string.net_error));
            }
        }

        /**
         * Stops the accessor first, then cancels the task held in the field with interruption;
         * once the dialog's cancel listener has run, that field is null.
         */
        private void stop() {
            accessor.stop();
            if (mEditSignatureTask != null) {
                mEditSignatureTask.cancel(true);
            }
        }

    }
}
