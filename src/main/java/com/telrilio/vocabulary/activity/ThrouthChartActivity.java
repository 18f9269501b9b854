/*
 * Shows a paged ranking of users, each row with a medal or place number, avatar, nickname, score
 * and a like button. Pull-down reloads page 1 and pull-up asks for mPage. RankTask posts the
 * request and, on success, advances mPage, clears the list for page 1 and appends the rows to
 * mDatas. It enables pull-up only when the server's next flag is 1. ChartAdapter renders mDatas,
 * and its like button starts a LoveTask that marks the row liked on success.
 */
package com.telrilio.vocabulary.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.cyterel.lib.listview.PullToRefreshBase;
import com.cyterel.lib.listview.PullToRefreshListView;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.data.Rank;
import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;
import com.telrilio.vocabulary.net.data.BaseResult;
import com.telrilio.vocabulary.net.data.LoveParam;
import com.telrilio.vocabulary.net.data.RankParam;
import com.telrilio.vocabulary.net.data.RankResult;
import com.telrilio.vocabulary.util.BitmapUtil;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;
import com.telrilio.vocabulary.util.ErrorQuestionDialog;
import com.telrilio.vocabulary.util.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ThrouthChartActivity extends BaseActivity {
    private ImageView mBack;
    private PullToRefreshListView mListView;
    private ChartAdapter mChartAdapter;
    /**
     * Rows backing the adapter: page 1 replaces them, later pages append, and adapter positions
     * index straight into this list.
     */
    private List<Rank> mDatas;
    private CacheImageLoader mImageLoad;
    private ProgressDialog mProgressDialog;
    /**
     * Next page to request, starting at 1; reset to 1 on pull-down and incremented after each
     * successful response.
     */
    private int mPage = 1;
    private RankTask mRankTask;
    private ErrorQuestionDialog mErrorQuestionDialog;
    private ErrorQuestionDao mErrorQuestionDao;
    /**
     * Row count of the error-question table taken at creation; it stays 0 if the query throws.
     */
    private int mErrorNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ranking_layout);
        findViews();
        mErrorQuestionDialog = new ErrorQuestionDialog(this);
        // A SQLException is only printed, so the screen still opens with mErrorNum at 0.
        try {
            mErrorQuestionDao = new ErrorQuestionDao(VocabularyApplication.mDataBaseHelper);
            mErrorNum = mErrorQuestionDao.queryForAll().size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mImageLoad = new CacheImageLoader(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.app_name);
        mProgressDialog.setMessage(getString(R.string.wating));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        addListener();
        // addListener runs first, so the refresh listener is already registered when initiew calls
        // setRefreshing(true).
        initiew();
    }

    private void initiew() {
        mDatas = new ArrayList<Rank>();
        mChartAdapter = new ChartAdapter();
        mListView.setAdapter(mChartAdapter);
        // Starts with pull-down only; RankTask enables pull-up later when the server reports
        // another page.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setRefreshing(true);
    }

    private void addListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        ThrouthChartActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reset before requesting page 1, so the later increment leaves mPage at 2, ready
                // for the first pull-up.
                mPage = 1;
                mRankTask = new RankTask(1);
                mRankTask.execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        ThrouthChartActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Requests the current mPage. After a successful pull-down it is 2, and each
                // further success moves it on by one, e.g. 2 then 3.
                mRankTask = new RankTask(mPage);
                mRankTask.execute();
            }
        });

    }

    private void findViews() {
        mBack = (ImageView) findViewById(R.id.iv_back);
        ViewGroup.LayoutParams params = mBack.getLayoutParams();
        // Layout param sizes are raw pixels, so the back icon is 35 by 35 pixels whatever the
        // screen density.
        params.width = 35;
        params.height = 35;
        mBack.setLayoutParams(params);
        mBack.setBackgroundResource(R.drawable.back);
        mListView = (PullToRefreshListView) findViewById(R.id.chart_listview);
    }

    private class RankTask extends AsyncTask<RankParam, Void, RankResult> {

        JSONAccessor accessor = new JSONAccessor(ThrouthChartActivity.this,
                1);
        int page;

        RankTask(int page) {
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RankResult doInBackground(RankParam... params) {
            RankParam param = new RankParam();
            param.setAction("ThrouthRank");
            param.setPage(page);
            param.setUserid(VocabularyApplication.mUserInfo.getUserid());
            RankResult result = accessor.execute(
                    "http://api.wordapp.example/Api/Throuth/ThrouthRank", param,
                    RankResult.class);
            return result;
        }

        @Override
        protected void onPostExecute(RankResult result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            mListView.onRefreshComplete();
            if (result != null) {
                int code = result.getCode();
                if (code == 1) {
                    // mPage advances on every code-1 response, even when the body carries no list.
                    mPage++;
                    if (result.getRankList() != null) {
                        // Next flag 1 allows pull-up for another page; any other value limits the
                        // list to pull-down.
                        if (result.getNextflag() == 1) {
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // A page-1 response replaces the old rows, so a pull-down refresh does not
                        // duplicate entries; other pages append.
                        if (page == 1) {
                            mDatas.clear();
                        }
                        mDatas.addAll(result.getRankList());
                        mChartAdapter.notifyDataSetChanged();
                    }
                } else {
                    CommonUtils.showToast(ThrouthChartActivity.this, result.getMessage());
                }
            } else {
                CommonUtils.showToast(ThrouthChartActivity.this, getString(R.string.net_error));
            }
        }
    }

    private class ChartAdapter extends BaseAdapter {

        /**
         * A single holder field reused by every getView call; it only refers to the row being
         * bound at that moment.
         */
        ViewHolder holder = null;

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Rank getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.ranking_item, parent, false);
                holder.medal = (ImageView) convertView.findViewById(R.id.ranking_img);
                holder.ranking = (TextView) convertView.findViewById(R.id.ranking_text);
                holder.userimg = (ImageView) convertView.findViewById(R.id.head_img);
                holder.username = (TextView) convertView.findViewById(R.id.username_text);
                holder.sroce = (TextView) convertView.findViewById(R.id.score_text);
                holder.love = (ImageView) convertView.findViewById(R.id.love_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Rank learnChart = getItem(position);
            // Visibility is reset on every bind because a recycled row may still carry a previous
            // row's state.
            holder.medal.setVisibility(View.VISIBLE);
            holder.ranking.setVisibility(View.GONE);
            // The first three positions get medal images. From position 3 onward the medal is
            // hidden and the text shows position + 1, so position 3 displays 4.
            if (position == 0) {
                holder.medal.setBackgroundResource(R.drawable.number1);
            } else if (position == 1) {
                holder.medal.setBackgroundResource(R.drawable.number2);
            } else if (position == 2) {
                holder.medal.setBackgroundResource(R.drawable.number3);
            } else {
                holder.medal.setVisibility(View.GONE);
                holder.ranking.setVisibility(View.VISIBLE);
                holder.ranking.setText(String.valueOf(position + 1));
            }
            // The default avatar is set first so a recycled row does not show another user's
            // picture while the new one loads. A loaded bitmap is rounded before it is shown.
            holder.userimg.setImageResource(R.drawable.user_default1);
            if (learnChart.getUserpicurl() != null) {
                mImageLoad.loadImage(learnChart.getUserpicurl(), holder.userimg, new ImageLoader.OnLoadListener() {
                    @Override
                    public void onLoad(Bitmap bitmap, View targetView) {
                        if (bitmap != null) {
                            Bitmap b = BitmapUtil.getRoundBitmap(bitmap);
                            ((ImageView) targetView).setImageBitmap(b);
                        }
                    }
                });
            }
            // The score is shown between fixed label text on both sides.
            holder.sroce.setText("已拿下  " + learnChart.getScore() + " 单词");
            // A null nickname becomes an empty string, so a recycled row never keeps the previous
            // name.
            if (learnChart.getNick() != null) {
                holder.username.setText(learnChart.getNick());
            } else {
                holder.username.setText("");
            }
            // Islove 1 shows the pressed button, and a click then only shows the repeat toast. Any
            // other value shows the normal button and lets a click start a LoveTask for this
            // position.
            if (learnChart.getIslove() == 1) {
                holder.love.setBackgroundResource(R.drawable.great_pressed);
            } else {
                holder.love.setBackgroundResource(R.drawable.great);
            }
            holder.love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(learnChart.getIslove() == 1){
                        CommonUtils.showToast(ThrouthChartActivity.this,ThrouthChartActivity.this.getString(R.string.love_repeat));
                    }else {
                        new LoveTask(position).execute();
                    }
                }
            });
            return convertView;
        }
    }


    private class LoveTask extends AsyncTask<LoveParam, Void, BaseResult> {
        JSONAccessor mAccessor = new JSONAccessor(ThrouthChartActivity.this,
                1);
        // The row is taken on the main thread, as a refresh may refill the list meanwhile.
        Rank rank;
        LoveTask(int position){
            this.rank = mDatas.get(position);
        }

        @Override
        protected BaseResult doInBackground(LoveParam... params) {
            LoveParam param = new LoveParam();
            param.setAction("love");
            param.setUserid(VocabularyApplication.mUserInfo.getUserid());
            // The liked user's id and score both come from the row captured when the task was
            // built.
            param.setFriendid(rank.getUserid());
            param.setScore(rank.getScore());
            BaseResult result = mAccessor.execute(
                    "http://api.wordapp.example/Api/Common/love", param,
                    BaseResult.class);
            return result;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            mProgressDialog.dismiss();
            if (result != null) {
                int flag = result.getCode();
                if (flag == 1) {
                    // Marks the captured row liked and redraws the list, so its button shows
                    // pressed and later clicks only toast.
                    rank.setIslove(1);
                    mChartAdapter.notifyDataSetChanged();
                    CommonUtils.showToast(ThrouthChartActivity.this, getString(R.string.love_success));
                } else {
                    CommonUtils.showToast(ThrouthChartActivity.this, result.getMessage());
                }
            } else {
                CommonUtils.showToast(ThrouthChartActivity.this,
                        getString(R.string.net_error));
            }
        }

    }

    /**
     * Caches a row's child views in the row's tag so that rebinding a recycled row skips the
     * findViewById lookups.
     */
    class ViewHolder {
        ImageView medal;
        TextView ranking;
        ImageView userimg;
        TextView username;
        TextView sroce;
        ImageView love;
    }
}
