/*
 * Shows the result screen after one level of the word challenge. On creation it reads the level
 * data from the launching Intent and copies the answered questions from the application-wide list,
 * with wrong answers first. It then records the newly passed level in the local classify table and
 * sends the result to the server in UpdateScoreTask; if no response comes back, the result is
 * queued in the local score-commit table instead. The score stamps in and counts up, and the list
 * shows each question with a right or wrong marker and its correct translation. The navigation
 * buttons open the next level or, after the last level, the level overview, and then close this
 * screen.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.cyterel.lib.listview.PullToRefreshBase;
import com.cyterel.lib.listview.PullToRefreshListView;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.data.ExamQuestion;
import com.telrilio.vocabulary.data.LocalClassify;
import com.telrilio.vocabulary.data.LocalScoreCommit;
import com.telrilio.vocabulary.data.Rank;
import com.telrilio.vocabulary.db.dao.LocalClassifyDao;
import com.telrilio.vocabulary.db.dao.LocalScoreCommitDao;
import com.telrilio.vocabulary.net.data.BaseResult;
import com.telrilio.vocabulary.net.data.GetExamQuestionResult;
import com.telrilio.vocabulary.net.data.RankResult;
import com.telrilio.vocabulary.net.data.ThrouthLevelRankParam;
import com.telrilio.vocabulary.net.data.UpadateThrouthParam;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ThrouthSuccessActivity extends BaseActivity
{
    private ImageView mBack;
    private RelativeLayout mResultRl;
    private TextView mScroeTv;// 分数
    private TextView mLowShowTv;
    private TextView mNextTv;
    private TextView mNextMatchTv;
    private LinearLayout mContainRl;

    private PullToRefreshListView mListView;

    private List<Rank> mRankDatas;
    private ChartAdapter mChartAdapter;
    private ProgressDialog mProgressDialog;

    private CacheImageLoader mImageLoad;

    /**
     * Correct answers in the level just played. Every score here comes from this count: five
     * points per answer for the level score, or the raw count for the challenge score.
     */
    private int mRightCount;
    /**
     * The user's running challenge score. The count-up animation raises it by one on each tick.
     */
    private int mAllScore;
    /**
     * The level just played, as passed in the "passnum" extra. It is written to the local classify
     * row and sent to the server.
     */
    private int mPassnum;
    private int mTotallevel;
    private int mClassifyid;
    private String mClassify;
    /**
     * Points still to add during the count-up. It drops by one each tick, and the timer stops once
     * it goes below zero.
     */
    private int mLevelScore;
    private int mTotalcount;
    private MediaPlayer mp;
    private LocalClassifyDao mClassifyDao;
    private LocalScoreCommitDao mLocalScoreCommitDao;
    /**
     * Created empty at declaration and filled in onCreate. It backs both the adapter rows and the
     * item-click lookup.
     */
    private List<ExamQuestion> mExamQuestions = new ArrayList<>();

    /**
     * Never read here except to pass it on unchanged to the next screen.
     */
    private boolean islocal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.through_success_layout);
        findViews();
        mImageLoad = new CacheImageLoader(this);
        mRightCount = getIntent().getIntExtra("rightcount", 0);
        mTotalcount = getIntent().getIntExtra("totalcount", 0);
        mClassifyid = getIntent().getIntExtra("classifyid", 0);
        mPassnum = getIntent().getIntExtra("passnum", 0);
        mTotallevel = getIntent().getIntExtra("totallevel", 0);
        islocal = getIntent().getBooleanExtra("islocal", false);
        // The first check always holds because the list is created at declaration, so the copy
        // depends only on the application list being set. The two passes keep the original order
        // within each group: results [right, wrong, right, wrong] become [2nd, 4th, 1st, 3rd].
        if (mExamQuestions != null && VocabularyApplication.mExamQuestions != null)
        {
            for (int i = 0; i < VocabularyApplication.mExamQuestions.size(); i++)
            {
                if (!VocabularyApplication.mExamQuestions.get(i)
                                                         .isIsright())
                {
                    mExamQuestions.add(VocabularyApplication.mExamQuestions.get(i));
                }
            }
            for (int i = 0; i < VocabularyApplication.mExamQuestions.size(); i++)
            {
                if (VocabularyApplication.mExamQuestions.get(i)
                                                        .isIsright())
                {
                    mExamQuestions.add(VocabularyApplication.mExamQuestions.get(i));
                }
            }
        }
        // A missing extra reads as 0, which is replaced with 20.
        if (mTotalcount == 0)
        {
            mTotalcount = 20;
        }
        // Each correct answer is worth five points, so 14 correct answers give 70. That number
        // also sets how many ticks the count-up runs.
        mLevelScore = mRightCount * 5;
        // Requires mUserInfo to be set already; this is the value the count-up starts from.
        mAllScore = VocabularyApplication.mUserInfo.getThrouth_score();
        mRankDatas = new ArrayList<Rank>();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.app_name);
        mProgressDialog.setMessage(getString(R.string.wating));
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The back key can dismiss the dialog, but a touch outside it cannot. Only RankTask
        // dismisses it in code.
        mProgressDialog.setCancelable(true);
        addListener();
        initiew();
    }

    /**
     * Plays the seal sound and, when it finishes, starts the applause sound. Inside both
     * listeners, mp names the callback parameter rather than the field, so the field keeps the
     * first player.
     */
    private void playVideo()
    {
        try
        {
            mp = new MediaPlayer();
            mp = MediaPlayer.create(this, R.raw.seal);
            mp.prepare();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {

            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (mp != null)
                {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                try
                {
                    mp = new MediaPlayer();
                    mp = MediaPlayer.create(ThrouthSuccessActivity.this, R.raw.applaud);
                    mp.prepare();
                }
                catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                mp.start();

            }
        });
        // Returning false tells MediaPlayer that the error was not handled, so it goes on to call
        // the completion listener set above.
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                try
                {
                    mp.release();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return false;
            }
        });

    }

    /**
     * The score view first shows the level score (correct count × 5). The count-up in initAnim
     * later replaces this with the running total.
     */
    private void initiew()
    {
        mScroeTv.setText(String.valueOf(mRightCount * 5));
        mChartAdapter = new ChartAdapter();
        // Turns off pulling in both directions, so the list behaves like a plain list.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setAdapter(mChartAdapter);
        // 增加闯关等级
        try
        {
            mClassifyDao = new LocalClassifyDao(VocabularyApplication.mDataBaseHelper);
            // Both DAOs must exist before UpdateScoreTask finishes, because its offline branch
            // writes through mLocalScoreCommitDao.
            mLocalScoreCommitDao = new LocalScoreCommitDao(VocabularyApplication.mDataBaseHelper);
            LocalClassify mLocalClassify = mClassifyDao.queryForId(mClassifyid);
            if (mLocalClassify != null)
            {
                mClassify = mLocalClassify.getClassify();
                int pass = mLocalClassify.getPassnum();
                // Stored progress only moves forward, and only for levels before the last. With 10
                // levels: stored 3 and played 5 saves 5; played 2 keeps 3; played 10 saves
                // nothing.
                if (pass <= mPassnum && mPassnum < mTotallevel)
                {
                    mLocalClassify.setPassnum(mPassnum);
                    mClassifyDao.update(mLocalClassify);
                }
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        // The upload runs on a background thread, and onPostExecute handles its result on the UI
        // thread.
        new UpdateScoreTask().execute();
        initAnim();
    }

    private void initAnim()
    {
        // Shrinks the text from 1.5× to normal size around its center. AccelerateInterpolator(2f)
        // makes it speed up toward the end of the 500 ms.
        ScaleAnimation myscaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(2f);
        myscaleAnimation.setInterpolator(accelerateInterpolator);
        myscaleAnimation.setDuration(500);
        myscaleAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The sound starts as soon as the stamp lands, and the count-up begins one second
                // later.
                playVideo();
                new Handler().postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // TimerTask runs on the Timer's own thread, so each tick posts its view
                        // update back to the UI thread.
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask()
                        {

                            @Override
                            public void run()
                            {
                                runOnUiThread(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        mLevelScore--;
                                        mAllScore++;
                                        // For 3 correct answers, mLevelScore starts at 15. Ticks 1
                                        // to 15 show mAllScore + 1 to + 15, and tick 16 takes it
                                        // to −1 and cancels the timer. mAllScore is still raised
                                        // on that last tick but is not shown.
                                        if (mLevelScore >= 0)
                                        {
                                            mScroeTv.setText(String.valueOf(mAllScore));
                                        }
                                        else
                                        {
                                            timer.cancel();
                                        }
                                    }
                                });

                            }
                        };

                        timer.schedule(task, 0, 30);
                    }
                }, 1000);
            }
        });
        // The score stamps in, then the seal sounds and the score counts up.
        mScroeTv.startAnimation(myscaleAnimation);
    }

    private void addListener()
    {

        mBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Tapping the result panel hides it and the button row, leaving only the single next-level
        // button.
        mResultRl.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mResultRl.setVisibility(View.GONE);
                mContainRl.setVisibility(View.GONE);
                mNextMatchTv.setVisibility(View.VISIBLE);
            }
        });

        mLowShowTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (CommonUtils.checkNetworkState(ThrouthSuccessActivity.this))
                {
                    Intent it = new Intent(ThrouthSuccessActivity.this, SharedActivity.class);
                    it.putExtra("shareTag", 2);
                    startActivity(it);
                }
                else
                {
                    CommonUtils.showToast(ThrouthSuccessActivity.this, "请检查网络连接");
                }
            }
        });

        // While levels remain, this opens the next one: passnum 4 of 10 opens level 5. At passnum
        // 10 of 10 it opens the overview with the classify name, which is null if no classify row
        // was found. finish() keeps this screen off the back stack.
        mNextTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Log.i("info", "mPassnum:" + mPassnum);
                Log.i("info", "mTotallevel:" + mTotallevel);
                if (mPassnum < mTotallevel)
                {
                    Intent it = new Intent(ThrouthSuccessActivity.this, ThrouthChartDetailActivity.class);
                    it.putExtra("passnum", mPassnum + 1);
                    it.putExtra("classifyid", mClassifyid);
                    it.putExtra("totallevel", mTotallevel);
                    it.putExtra("islocal", islocal);
                    startActivity(it);
                }
                else
                {
                    Intent it = new Intent(ThrouthSuccessActivity.this, ThrouthChartPointActivity.class);
                    it.putExtra("classifyid", mClassifyid);
                    it.putExtra("classify", mClassify);
                    it.putExtra("islocal", islocal);
                    startActivity(it);
                }
                finish();
            }
        });
        // Same navigation as mNextTv, for the compact view left after the result panel is hidden.
        mNextMatchTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Log.i("info", "mPassnum:" + mPassnum);
                Log.i("info", "mTotallevel:" + mTotallevel);
                if (mPassnum < mTotallevel)
                {
                    Intent it = new Intent(ThrouthSuccessActivity.this, ThrouthChartDetailActivity.class);
                    it.putExtra("passnum", mPassnum + 1);
                    it.putExtra("classifyid", mClassifyid);
                    it.putExtra("totallevel", mTotallevel);
                    it.putExtra("islocal", islocal);
                    startActivity(it);
                }
                else
                {
                    Intent it = new Intent(ThrouthSuccessActivity.this, ThrouthChartPointActivity.class);
                    it.putExtra("classifyid", mClassifyid);
                    it.putExtra("classify", mClassify);
                    it.putExtra("islocal", islocal);
                    startActivity(it);
                }
                finish();
            }
        });

        // The list position is shifted down by one before indexing, so position 1 maps to the
        // first question. With no questions, the web view opens without a "word" extra.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent it = new Intent(ThrouthSuccessActivity.this, WebViewActivity.class);
                if (mExamQuestions != null && mExamQuestions.size() != 0)
                {
                    it.putExtra("word", mExamQuestions.get(position - 1)
                                                      .getWord());
                }
                startActivity(it);
            }
        });
    }

    private void findViews()
    {
        mBack = (ImageView) findViewById(R.id.iv_back);
        mResultRl = (RelativeLayout) findViewById(R.id.rl_result);
        mScroeTv = (TextView) findViewById(R.id.tv_score);
        mLowShowTv = (TextView) findViewById(R.id.tv_low_show);
        mNextTv = (TextView) findViewById(R.id.tv_next);
        mNextMatchTv = (TextView) findViewById(R.id.tv_next_match);
        mContainRl = (LinearLayout) findViewById(R.id.li_btn_contain);
        mListView = (PullToRefreshListView) findViewById(R.id.error_listview);
    }

    /**
     * Builds rows from mExamQuestions rather than mRankDatas. The holder field only refers to the
     * row currently being bound.
     */
    private class ChartAdapter extends BaseAdapter
    {

        ViewHolder holder = null;

        @Override
        public int getCount()
        {
            return mExamQuestions == null ? 0 : mExamQuestions.size();
        }

        @Override
        public ExamQuestion getItem(int position)
        {
            return mExamQuestions.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.through_success_item, parent, false);
                holder.mTfTv = (ImageView) convertView.findViewById(R.id.iv_true_or_false);
                holder.mWordTv = (TextView) convertView.findViewById(R.id.tv_word);
                holder.mWordMeanTv = (TextView) convertView.findViewById(R.id.tv_word_mean);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null question leaves the row's views as the reused view last had them.
            ExamQuestion question = mExamQuestions.get(position);
            if (question != null)
            {
                if (question.isIsright())
                {
                    holder.mTfTv.setBackgroundResource(R.drawable.word_through_result_true_back);
                }
                else
                {
                    holder.mTfTv.setBackgroundResource(R.drawable.word_through_result_flase_back);
                }
                if (TextUtils.isEmpty(question.getWord()))
                {
                    holder.mWordTv.setText("");
                }
                else
                {
                    holder.mWordTv.setText(question.getWord());
                }
                // 0 a 1 b 2 c
                if (question.getRightoption() == 0)
                {
                    if (!TextUtils.isEmpty(question.getTranslatea()))
                    {
                        holder.mWordMeanTv.setText(question.getTranslatea());
                    }
                }
                else if (question.getRightoption() == 1)
                {
                    if (!TextUtils.isEmpty(question.getTranslateb()))
                    {
                        holder.mWordMeanTv.setText(question.getTranslateb());
                    }
                }
                else if (question.getRightoption() == 2)
                {
                    if (!TextUtils.isEmpty(question.getTranslatec()))
                    {
                        holder.mWordMeanTv.setText(question.getTranslatec());
                    }
                }
            }
            return convertView;
        }

        /**
         * getView only uses the first three fields.
         */
        class ViewHolder
        {

            private ImageView mTfTv;
            private TextView mWordTv;
            private TextView mWordMeanTv;
            ImageView userimg;
            TextView username;
            TextView level;
            TextView sroce;
            TextView ranking;
        }

    }

    /**
     * Ignores its params and builds the request from the activity's fields.
     */
    private class UpdateScoreTask extends AsyncTask<UpadateThrouthParam, Void, BaseResult>
    {

        @Override
        protected GetExamQuestionResult doInBackground(UpadateThrouthParam... params)
        {
            JSONAccessor accessor = new JSONAccessor(ThrouthSuccessActivity.this, 1);
            UpadateThrouthParam param = new UpadateThrouthParam();
            param.setAction("ThrouthResult");
            param.setClassifyid(mClassifyid);
            // The server gets two values: the level score (five per correct answer) and the raw
            // correct count as the score.
            param.setLevelscore(mRightCount * 5);
            param.setPassnum(mPassnum);
            param.setScore(mRightCount);
            param.setUserid(VocabularyApplication.mUserInfo.getUserid());
            GetExamQuestionResult result = accessor.execute("http://api.wordapp.example/Api/Throuth/ThrouthResult", param,
                    GetExamQuestionResult.class);
            return result;
        }

        @Override
        protected void onPostExecute(BaseResult result)
        {
            super.onPostExecute(result);
            // A response with code 1 adds the raw correct count to the in-memory challenge score.
            // A response with any other code is dropped. Only a null result, meaning no response
            // at all, is queued locally.
            if (result != null && result.getCode() == 1)
            {
                VocabularyApplication.mUserInfo.setThrouth_score(VocabularyApplication.mUserInfo.getThrouth_score() + mRightCount);
            }
            else if (result == null)
            {
                //得分提交记录存本地，网络问题
                int userid = getSharedPreferences("PrefsFile", MODE_PRIVATE).getInt("PREF_KEY_USERID", -1);
                LocalScoreCommit mLocalScoreCommit = new LocalScoreCommit();
                mLocalScoreCommit.setClassifyid(mClassifyid);
                mLocalScoreCommit.setScore(mRightCount * 5);
                mLocalScoreCommit.setLevel(mPassnum);
                mLocalScoreCommit.setThrouthscore(mRightCount);
                mLocalScoreCommit.setUserid(userid);
                try
                {
                    mLocalScoreCommitDao.addLocalScoreCommit(mLocalScoreCommit);
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the server for this level's ranking and keeps at most the top three entries in
     * mRankDatas. The progress dialog is dismissed whatever the outcome.
     */
    private class RankTask extends AsyncTask<ThrouthLevelRankParam, Void, RankResult>
    {
        JSONAccessor accessor = new JSONAccessor(ThrouthSuccessActivity.this, 1);

        @Override
        protected RankResult doInBackground(ThrouthLevelRankParam... params)
        {
            final ThrouthLevelRankParam param = new ThrouthLevelRankParam();
            param.setAction("ThrouthLevelRank");
            param.setClassifyid(mClassifyid);
            param.setPassnum(mPassnum);
            param.setUserid(VocabularyApplication.mUserInfo.getUserid());
            RankResult result = accessor.execute("http://api.wordapp.example/Api/Throuth/ThrouthLevelRank", param, RankResult.class);
            return result;
        }

        @Override
        protected void onPostExecute(RankResult result)
        {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (result != null && result.getCode() == 1)
            {
                if (result.getRankList() != null)
                {
                    // A list of 7 entries keeps the first 3, and a list of 2 keeps both. A null
                    // rank list leaves the old data and shows no message.
                    mRankDatas.clear();
                    if (result.getRankList()
                              .size() > 3)
                    {
                        mRankDatas.addAll(result.getRankList()
                                                .subList(0, 3));
                    }
                    else
                    {
                        mRankDatas.addAll(result.getRankList());
                    }
                    mChartAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                CommonUtils.showToast(ThrouthSuccessActivity.this, getString(R.string.rank_data_error));
            }
        }
    }

}
