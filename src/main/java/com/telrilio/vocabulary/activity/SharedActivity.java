/*
 * Builds a progress card image and shares it, together with editable text, to Weibo, QQ Zone, a
 * WeChat chat or WeChat Moments. The "shareTag" extra decides where the numbers come from: with 1,
 * which is also the default, they are read from Intent extras at once; with 2, DailyCountTask
 * fetches them from the server and fills the same fields when it returns; with any other value
 * neither path runs. In both paths drwaNewBitmap paints the values onto a bundled base image,
 * keeps the result in icon, shows it and writes it to a PNG whose path goes into mPhotoPath. The
 * share methods read icon, mPhotoPath and the EditText, so they depend on that drawing having run.
 * Weibo replies come back through onNewIntent and onResponse, and QQ replies through
 * onActivityResult.
 */
package com.telrilio.vocabulary.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.net.data.DailyResult;
import com.telrilio.vocabulary.net.data.UpdateUserInfoParam;
import com.telrilio.vocabulary.util.CommonUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SharedActivity extends BaseActivity implements IWeiboHandler.Response {
    /**
     * Key passed to WeiboShareSDK.createWeiboAPI each time Share_to_sina runs.
     */
    private static final String APPKEY = "YOUR_WEIBO_APP_KEY";
    /**
     * App id given to Tencent.createInstance in initTencent.
     */
    private static final String AppID = "YOUR_QQ_APP_ID";
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    /**
     * Used as the link target in both the QQ Zone share and the WeChat webpage share.
     */
    public static final String REDIRECT_URL = "http://vocabulary.example/";

    private RelativeLayout mCheckBig;
    private RelativeLayout mShareSina;
    private RelativeLayout mShareQQzone;
    private RelativeLayout mShareWeixin;
    private RelativeLayout mShareCircle;
    private ImageView mImage;
    private EditText mShareContent;
    private IWeiboShareAPI mWeiboShareAPI;
    /**
     * Undecorated base image decoded in drwaNewBitmap; its only role is to be the source copied
     * into icon.
     */
    private Bitmap photo;
    /**
     * Value of the shareTag extra, 1 when the extra is absent.
     */
    private int mTag;
    /**
     * Set only for shareTag 2; the progress dialog's cancel listener stops the task and sets this
     * back to null, so onDestroy does not stop it a second time.
     */
    private DailyCountTask mDailyCountTask;
    /**
     * Created only on the shareTag 2 path, and used only by DailyCountTask.
     */
    private ProgressDialog mProgressDialog;
    private static final String WeixinKey = "YOUR_WEIXIN_APP_ID";
    /**
     * The finished card with the numbers drawn on it, null until drwaNewBitmap has run; the
     * preview dialog, the Weibo image and the WeChat thumbnail all read it.
     */
    private Bitmap icon;
    /**
     * These five hold the figures as text, taken from the Intent for tag 1 or from the fetched
     * daily info for tag 2; only mVocabulary and mThrough are painted onto the image, and the
     * other three go only into the share text.
     */
    private String mVocabulary;
    private String mThrough;
    private String mDailyThrough;
    private String mPracticed;
    private String mStudyDays;
    /**
     * Absolute path of the saved PNG, set by saveBitmap and sent as the single image URL of the QQ
     * Zone share.
     */
    private String mPhotoPath;
    private String mPath = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "shanhd" + File.separator;
    /**
     * Edge length in pixels of the square WeChat thumbnail; every card becomes 150 by 150,
     * whatever its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Recreated and registered again on every WeChat share.
     */
    private IWXAPI api;

    /**
     * Created lazily by Share_to_QQzone; onActivityResult forwards results only once this exists.
     */
    protected Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.break_share_layout);
        Intent intent = getIntent();
        mTag = intent.getIntExtra("shareTag", 1);
        Log.e("tag", mTag + "");
        if (mTag == 1) {
            mVocabulary = intent.getStringExtra("vocabulary");
            mThrough = intent.getStringExtra("Through");
            mDailyThrough = intent.getStringExtra("DailyThrough");
            mPracticed = intent.getStringExtra("Practiced");
            mStudyDays = intent.getStringExtra("Study");

            mImage = (ImageView) findViewById(R.id.break_image);
            // The ImageView must be found before drawing, and drawing must happen before any
            // share, because the shares read icon and mPhotoPath.
            drwaNewBitmap(mImage, mVocabulary, mThrough);
            mShareContent = (EditText) findViewById(R.id.shared_content);
            // With DailyThrough "3", Practiced "40" and Study "5" the text reads
            // 我今天在iShow记单词闯了3关，单词练习量达到40个，连续学习5天…; a missing extra shows up as "null".
            mShareContent.setText("我今天在iShow记单词闯了" + mDailyThrough + "关，单词练习量达到" + mPracticed
                    + "个，连续学习" + mStudyDays + "天，我是单词王，快来挑战我吧！");
            // Moves the cursor to the end so the user's typing is appended to the prefilled text.
            mShareContent.setSelection(mShareContent.getText().toString()
                    .length());

        } else if (mTag == 2) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setMessage(getString(R.string.wating));
            // Back can cancel the dialog but touching outside cannot; a cancel runs the listener
            // set in onPreExecute, which stops the fetch.
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(true);
            mDailyCountTask = new DailyCountTask();
            // Started with no arguments, because doInBackground builds its own request.
            mDailyCountTask.execute();
        }
        // The share buttons are bound and wired after the branch, so both tags get them.
        findView();
        initView();
    }

    public void findView() {
        mCheckBig = (RelativeLayout) findViewById(R.id.check_big);
        mShareSina = (RelativeLayout) findViewById(R.id.share_sina);
        mShareQQzone = (RelativeLayout) findViewById(R.id.share_qqzone);
        mShareWeixin = (RelativeLayout) findViewById(R.id.share_weixin);
        mShareCircle = (RelativeLayout) findViewById(R.id.share_circle);
    }

    public void initView() {
        // Opens a full-screen dialog that previews icon; tapping the image closes it.
        mCheckBig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        SharedActivity.this);
                final AlertDialog dialog = builder.create();
                dialog.show();
                // The custom layout is set after show because AlertDialog installs its own content
                // the first time it is shown, which would replace a layout set earlier.
                dialog.setContentView(R.layout.share_photo_layout);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // FILL_PARENT in both directions makes the dialog window span the screen.
                params.width = WindowManager.LayoutParams.FILL_PARENT;
                params.height = WindowManager.LayoutParams.FILL_PARENT;
                dialog.getWindow().setAttributes(params);
                ImageView big = (ImageView) dialog.findViewById(R.id.big_image);
                big.setImageBitmap(icon);
                big.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        mShareSina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Share_to_sina();
            }
        });
        mShareQQzone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Share_to_QQzone();
            }
        });
        mShareWeixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // true sends to a single chat.
                Share_to_weixin(true);
            }
        });
        mShareCircle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // false posts to Moments.
                Share_to_weixin(false);
            }
        });
    }

    private void initTencent() {
        mTencent = Tencent.createInstance(AppID, this);
    }

    /**
     * Creates and registers a fresh Weibo API object on every tap. mWeiboShareAPI is kept so that
     * onNewIntent can hand the client's reply back to it.
     */
    public void Share_to_sina() {
        // 创建微博 SDK 接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APPKEY);
        // 注册第三方应用到微博客户端中
        mWeiboShareAPI.registerApp();

        // 当 Weibo 没有安装时注册下载监听
        boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
        // The download listener is only registered when the Weibo client is missing. Its onCancel
        // fires when the user declines the download.
        if (!isInstalledWeibo) {
            mWeiboShareAPI
                    .registerWeiboDownloadListener(new IWeiboDownloadListener() {
                        @Override
                        public void onCancel() {
                            Toast.makeText(SharedActivity.this, "取消下载", Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        try {
            // sendMessage runs only when the check returns true; a false result sends nothing and
            // shows nothing, while a WeiboShareException is shown to the user as a long toast.
            if (mWeiboShareAPI.checkEnvironment(true)) {
                sendMessage();
            }
        } catch (WeiboShareException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Packs the current share text and the icon bitmap into one multi-message request for the
     * Weibo client.
     */
    public void sendMessage() {
        // 创建微博分享消息对象
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // 设置文本
        TextObject textObject = new TextObject();
        textObject.text = mShareContent.getText().toString();
        weiboMessage.textObject = textObject;
        // 设置 Bitmap 类型图片到微博对象
        ImageObject imageObject = new ImageObject();
        // Uses the in-memory icon, so the card must already have been drawn.
        imageObject.setImageObject(icon);
        Log.e("ew", "ew");
        weiboMessage.imageObject = imageObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction 唯一识别一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 向微博客户端程序发出分享请求
        mWeiboShareAPI.sendRequest(request);
    }

    /**
     * Shares to QQ Zone with the app-name title string, the current text as summary, the redirect
     * link as target and the saved PNG as the only image. The listener reports cancel, error and
     * completion as short toasts.
     */
    public void Share_to_QQzone() {
        if (mTencent == null) {
            initTencent();
        }
        final Bundle params = new Bundle();
        Log.e("asd", "req_type");
        params.putInt("req_type", 1);
        params.putString("title", getString(R.string.share_content));
        params.putString("summary",
                mShareContent.getText().toString());
        params.putString("targetUrl", REDIRECT_URL);
        ArrayList<String> imageUrls = new ArrayList<String>();
        Log.e("path", Environment.getExternalStorageDirectory().getPath()
                + File.separator + "shanhd" + File.separator + "test.png");
        // The file path is sent, not the bitmap, so saveBitmap must have set mPhotoPath first;
        // otherwise the list holds a single null.
        imageUrls.add(mPhotoPath);
        params.putStringArrayList("imageUrl", imageUrls);
        mTencent.shareToQzone(this, params, new IUiListener() {
            @Override
            public void onCancel() {
                Toast.makeText(SharedActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError e) {
                Toast.makeText(SharedActivity.this,
                        "分享异常" + e.errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Object response) {
                Toast.makeText(SharedActivity.this,
                        "分享成功 " + response.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks that WeChat is installed and that it supports the API, each failure giving its own
     * toast and sending nothing. Apart from the scene chosen by select, the chat and Moments
     * shares send the same webpage message.
     */
    public void Share_to_weixin(boolean select) {
        api = WXAPIFactory.createWXAPI(this, WeixinKey, false);
        api.registerApp(WeixinKey);

        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "请先下载微信客户端", Toast.LENGTH_SHORT).show();
        } else if (!api.isWXAppSupportAPI()) {
            Toast.makeText(this, "当前微信客户端不支持此功能", Toast.LENGTH_SHORT)
                    .show();
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = REDIRECT_URL;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = getString(R.string.share_content);
            msg.description = mShareContent.getText().toString();
            // The card is squashed to 150 by 150, then bmpToByteArray encodes it as PNG bytes and
            // recycles the scaled copy.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(icon, THUMB_SIZE,
                    THUMB_SIZE, true);
            msg.thumbData = bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // transaction字段用于唯一标识一个请求
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            if (select == true) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fetch still running belongs to this screen only: it is stopped, so that it touches
        // neither this screen's dialog nor its views.
        if (mDailyCountTask != null) {
            mDailyCountTask.stop();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从微博分享返回到当前应用时，接收微博客户端返回的数据
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // errCode 0, 1 and 2 map to success, cancel and failure toasts, and the failure toast puts
        // the SDK's errMsg in front; any other code shows nothing.
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this,
                        baseResp.errMsg + "分享失败！", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // mTencent exists only after a QQ share has been started; forwarding the result lets the
        // Tencent SDK deliver that share's outcome to its IUiListener.
        if (mTencent != null) {
            Log.e("edg", "fdyjh");
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 在分享底图上绘制记词总量和闯关数，并保存为图片
    public void drwaNewBitmap(ImageView image, String vocabulary, String through) {
        photo = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_share);
        int picWidth = photo.getWidth();
        int picHeight = photo.getHeight();
        Log.e("ee","kaun"+String.valueOf(picWidth)+"gao"+String.valueOf(picHeight));

        // icon takes the base image's size, so the copy below is one to one and the text positions
        // scale with the image.
        icon = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);

        Paint photoPaint = new Paint();
        photoPaint.setDither(true);
        photoPaint.setFilterBitmap(true);

        Rect src = new Rect(0, 0, photo.getWidth(), photo.getHeight());
        Rect dst = new Rect(0, 0, picWidth, picHeight);
        canvas.drawBitmap(photo, src, dst, photoPaint);
        
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        Paint textThrough = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        text.setTextSize(70);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setColor(Color.rgb(244, 139, 4));
        // Baselines are placed by fractions of the image size: on a 1000 by 800 base the word
        // total starts at x 600, y 184 and the level total at x 630, y 264. The text size of 70 is
        // in pixels and does not scale with the image.
        canvas.drawText(vocabulary, (int)(picWidth*0.60), (int) (picHeight*0.23), text);
        textThrough.setTextSize(70);
        textThrough.setTypeface(Typeface.DEFAULT_BOLD);
        textThrough.setColor(Color.rgb(244, 139, 4));
        canvas.drawText(through, (int)(picWidth*0.63),(int) (picHeight*0.33), text );
        
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        image.setImageBitmap(icon);
        // The card is written to disk each time it is drawn.
        saveBitmap(icon, "test");
    }

    /**
     * Writes the bitmap as a PNG into a folder on external storage and creates the folder when it
     * is missing. The file name is fixed as test.png, so each save replaces the last one.
     */
    public void saveBitmap(Bitmap icon, String name) {
        File dir = new File(Environment.getExternalStorageDirectory()
                .getPath() + File.separator + "shanhd" + File.separator);
        Log.e("sfj", mPath);
        if (!dir.exists()) {

            dir.mkdirs();
        }

        FileOutputStream fout;
        try {
            // mPhotoPath is set before the stream opens, so it holds the path even when writing
            // fails; any failure is only printed.
            mPhotoPath = dir.getPath() + "/" + "test.png";
            Log.e("qwe", mPhotoPath);
            fout = new FileOutputStream(dir.getPath() + "/" + "test" + ".png");
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            icon.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the user's daily figures for shareTag 2. On success it fills the five strings and
     * runs the same drawing and text steps as the tag 1 path. The progress dialog is shown before
     * the request and dismissed when it returns, whatever the outcome.
     */
    private class DailyCountTask extends
            AsyncTask<UpdateUserInfoParam, Void, DailyResult> {
        /**
         * Each task has its own accessor, so stop can abort just this task's request.
         */
        JSONAccessor accessor = new JSONAccessor(SharedActivity.this, 3);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling the dialog stops the request and clears the field.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mDailyCountTask != null) {
                        mDailyCountTask.stop();
                        mDailyCountTask = null;
                    }
                }
            });
            // Shows the dialog only if it is not already on screen.
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        protected DailyResult doInBackground(UpdateUserInfoParam... params) {
            // The request is built here from the logged-in user's id with the action
            // GetUserDailyInfo.
            UpdateUserInfoParam param = new UpdateUserInfoParam();
            param.setAction("GetUserDailyInfo");
            param.setUserid(VocabularyApplication.mUserInfo.getUserid());
            // Blocks this background thread until the response has been parsed into a DailyResult;
            // a null result is treated as a network error below.
            DailyResult result = accessor.execute(
                    "http://api.vocabulary.example/Api/User/GetUserDailyInfo", param, DailyResult.class);
            return result;
        }

        @Override
        protected void onPostExecute(DailyResult result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // Code 1 means success; a success with no daily info changes nothing and leaves icon
            // unset. Any other code shows the server's message.
            if (result != null) {
                if (result.getCode() == 1) {
                    if (result.getUserInfoDaily() != null) {
                        // The level and word values become the totals painted on the image; level
                        // count, word count and days go only into the share text.
                        mThrough = String.valueOf(result.getUserInfoDaily()
                                .getLevel());
                        Log.e("th", String.valueOf(result.getUserInfoDaily()
                                .getLevel()));
                        Log.e("th1",mThrough);
                        mVocabulary = String.valueOf(result.getUserInfoDaily()
                                .getWord());
                        mDailyThrough = String.valueOf(result.getUserInfoDaily()
                                .getLevelCount());
                        mPracticed = String.valueOf(result.getUserInfoDaily()
                                .getWordCount());
                        mStudyDays = String.valueOf(result.getUserInfoDaily().getDays());

                        mImage = (ImageView) findViewById(R.id.break_image);
                        drwaNewBitmap(mImage, mVocabulary, mThrough);
                        mShareContent = (EditText) findViewById(R.id.shared_content);
                        
                        // With level count 2, word count 30 and days 4 the text reads
                        // #iShow记单词#我今天在iShow记单词闯了2关，单词练习量达到30个，连续学习4天…
                        mShareContent.setText("#iShow记单词#我今天在iShow记单词"+ "闯了"+mDailyThrough+ "关，单词练习量达到"+mPracticed+"个，连续学习"+ mStudyDays+"天，我是单词王，快来挑战我吧！");
                        mShareContent.setSelection(mShareContent
                                .getText().toString().length());
                    }
                } else {
                    CommonUtils
                            .showToast(SharedActivity.this,
                                    result.getMessage());
                }
            } else {

                CommonUtils
                        .showToast(SharedActivity.this,
                                getString(R.string.net_error));
            }

        }

        /**
         * Aborts the accessor's request and cancels the task with interruption; it is called from
         * onDestroy and from the dialog's cancel listener. Once cancelled, AsyncTask skips
         * onPostExecute, so a stopped task never touches the views.
         */
        private void stop() {
            accessor.stop();
            if (mDailyCountTask != null) {
                mDailyCountTask.cancel(true);
            }
        }

    }

    /**
     * Encodes the bitmap as PNG bytes. When needRecycle is true the bitmap is recycled right after
     * encoding, so the caller must not use it afterwards. A failure while closing the stream is
     * printed and the bytes are still returned.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp,
            final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds a request id that is unique per millisecond: the type followed by the current time,
     * or the time alone when type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }
}
