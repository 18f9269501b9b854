/*
 * Shows three ranking tabs in a ViewPager, each a pull-to-refresh list of users with a medal or
 * place number, avatar, score and like button, loaded page by page from the server. findViews
 * reads the three titles and ranking ids from the application's discriminate list, initiew builds
 * the pages and starts loading the first tab, and addListener wires title taps and page changes. A
 * pull gesture starts a RankIdTask whose reply is added to mDatas, the working copy of the
 * selected tab, which is then copied into that tab's own list, the one its ChartAdapter shows. The
 * selected tab is tracked by rankId and mPage, and page selection reloads both from that tab's
 * stored state. Liking a row runs LoveTask, which marks the row locally on success.
 */
package com.telrilio.vocabulary.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.cyterel.lib.listview.PullToRefreshBase;
import com.cyterel.lib.listview.PullToRefreshListView;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.adapter.PageAdapter;
import com.telrilio.vocabulary.data.Discriminate;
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

/**
 * Each tab pairs a title view, a page view, a PullToRefreshListView, a ChartAdapter and a backing
 * list, and these sets are kept in the order exam, spoken, iShow.
 */
public class RankFragment extends BaseFragment {
    /**
     * The latest rank request; each refresh replaces it with a new task, and earlier tasks still
     * finish and deliver their replies.
     */
    private RankIdTask mIdTask;
    private FragmentManager mFragmentManager;
    private HomeActivity mMainActivity;
    private TextView mExamination, mSpoken, mIShow;
    private ViewPager viewpager;
    private ArrayList<View> lstView;
    // Title View Id
    private RelativeLayout mExamLayout, mSpokenLayout, mIShowLayout;
    // 优词区分信息
    List<Discriminate> mDiscriminates;

    private View mExamPage, mSpokenPage, mIShowPage;
    private ChartAdapter mExamAdapter, mSpokenAdapter, mIShowAdapter;
    private PullToRefreshListView mExamListView, mSpokenListView, mIShowListView;
    /**
     * Rows of the selected tab as loaded so far. Page selection replaces its contents with that
     * tab's list, RankIdTask appends to it before copying it back into the tab's list, and item
     * clicks read user ids from it.
     */
    private List<Rank> mDatas = new ArrayList<Rank>();
    private ProgressDialog mProgressDialog;
    /**
     * Backing lists of the spoken, exam and iShow tabs. Each ChartAdapter holds the list object
     * itself, so clearing and refilling it here changes what that tab shows once the adapter is
     * notified.
     */
    private List<Rank> mData_spoken = new ArrayList<Rank>();
    private List<Rank> mData_exam = new ArrayList<Rank>();
    private List<Rank> mData_iShow = new ArrayList<Rank>();
    /**
     * The selected tab's ranking id: a ranking result is taken only for it. It is set to the first
     * tab's id when the lists are built, so each new fragment starts on the first tab.
     */
    private int rankId = 1;
    /**
     * mPage is the next page to request for the selected tab; mErrorNum is the stored error
     * question count; the three ids are the ranking ids of the exam, spoken and iShow tabs, left
     * at 0 when findViews cannot read them.
     */
    private int mPage = 1, mErrorNum = 0,mRankid1, mRankid2, mRankid3;
    /** The page that each tab's next pull-up asks for, kept while another tab is shown. */
    private int[] mTabPages = {1, 1, 1};
    private CacheImageLoader mImageLoad;
    private ErrorQuestionDialog mErrorQuestionDialog; // 错题本尚单词弹出框
    private ErrorQuestionDao mErrorQuestionDao;
    
    @Override
    public void onAttach(Activity activity) {
        System.out.println("rankDebug onAttach");
        // The cast throws ClassCastException if the host is not a HomeActivity.
        mMainActivity = (HomeActivity) getActivity();
        super.onAttach(activity);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container) {
        System.out.println("rankDebug onInitView");
        View view = inflater.inflate(R.layout.ranking_layout, null);
        // findViews must run before initiew, since it finds the pager and sets the three ranking
        // ids that the list listeners capture.
        findViews(view);
        mErrorQuestionDialog = new ErrorQuestionDialog(mMainActivity);
        try {
            mErrorQuestionDao = new ErrorQuestionDao(VocabularyApplication.mDataBaseHelper);
            // The count is taken by loading every row; on an SQLException the trace is printed and
            // mErrorNum stays as it was.
            mErrorNum = mErrorQuestionDao.queryForAll().size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mImageLoad = new CacheImageLoader(mMainActivity);

        // The dialog can be cancelled with back but not by touching outside; both tasks dismiss it
        // when they finish.
        mProgressDialog = new ProgressDialog(mMainActivity);
        mProgressDialog.setTitle(R.string.app_name);
        mProgressDialog.setMessage(getString(R.string.wating));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);

        initiew();
        addListener();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        System.out.println("rankDebug onHiddenChanged " + hidden);
    }

    private void initiew() {
        System.out.println("rankDebug initiew ");
        lstView = new ArrayList<View>();
        // The three pages share one layout, so each list is found by the same id inside its own
        // page.
        mExamPage = LayoutInflater.from(getActivity()).inflate(R.layout.list_layout, null);

        mSpokenPage = LayoutInflater.from(getActivity()).inflate(R.layout.list_layout, null);

        mIShowPage = LayoutInflater.from(getActivity()).inflate(R.layout.list_layout, null);

        // Each adapter is given its tab's list itself, not a copy, which RankIdTask and LoveTask
        // rely on.
        mExamAdapter = new ChartAdapter(mData_exam);
        mSpokenAdapter = new ChartAdapter(mData_spoken);
        mIShowAdapter = new ChartAdapter(mData_iShow);

        mExamListView = (PullToRefreshListView) mExamPage.findViewById(R.id.listview);
        mSpokenListView = (PullToRefreshListView) mSpokenPage.findViewById(R.id.listview);
        mIShowListView = (PullToRefreshListView) mIShowPage.findViewById(R.id.listview);
    
        mExamListView.setAdapter(mExamAdapter);
        mSpokenListView.setAdapter(mSpokenAdapter);
        mIShowListView.setAdapter(mIShowAdapter);

        // The first page is loaded through the refresh listener attached below, because no page
        // selection event happens for the page shown when the pager is set up.
        rankId = mRankid1;
        mExamListView.setRefreshing();

        // Each list captures its own ranking id, so its requests always ask for its tab's ranking,
        // whichever tab is selected when the reply comes.
        addListListeners(mExamListView, mRankid1);
        addListListeners(mSpokenListView, mRankid2);
        addListListeners(mIShowListView, mRankid3);
        
        lstView.add(mExamPage);
        lstView.add(mSpokenPage);
        lstView.add(mIShowPage);
        // Page order matches the title order: exam, spoken, then iShow, paired with mRankid1,
        // mRankid2 and mRankid3.
        viewpager.setAdapter(new PageAdapter(lstView));
    }

    private void addListener() {
        System.out.println("rankDebug addListener ");
        RankClick rankClick = new RankClick();
        mExamLayout.setOnClickListener(rankClick);
        mSpokenLayout.setOnClickListener(rankClick);
        mIShowLayout.setOnClickListener(rankClick);
        // On each page change the selected title turns black and the others green, mPage is
        // restored from mTabPages, mDatas takes the tab's rows, rankId switches, and an empty tab
        // starts a refresh so its first page loads.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        mPage = mTabPages[0];
                        mExamination.setTextColor(getResources().getColor(R.color.font_black));
                        mSpoken.setTextColor(getResources().getColor(R.color.font_green));
                        mIShow.setTextColor(getResources().getColor(R.color.font_green));
                        mExamLayout.setBackgroundResource(R.drawable.press_left);
                        mSpokenLayout.setBackgroundColor(getResources().getColor(R.color.vocabulary_diff_true));
                        mIShowLayout.setBackgroundColor(getResources().getColor(R.color.vocabulary_diff_true));
                        System.out.println("rankDebug onPageSelected exam " + mData_exam.size() + " " + mDatas.size());
                        // mDatas must hold this tab's rows before any reply arrives, because a
                        // pull-up reply appends to it and then overwrites the tab's list with the
                        // result.
                        mDatas.clear();
                        mDatas.addAll(mData_exam);
                        rankId = mRankid1;
                        // Only an empty list starts a refresh; a tab that already holds rows keeps
                        // them without a new request.
                        if(mData_exam.size()<=0){
                            mExamListView.setRefreshing();
                        }
                        break;
                    case 1:
                        mPage = mTabPages[1];
                        mExamination.setTextColor(getResources().getColor(R.color.font_green));
                        mSpoken.setTextColor(getResources().getColor(R.color.font_black));
                        mIShow.setTextColor(getResources().getColor(R.color.font_green));
                        mExamLayout.setBackgroundColor(getResources().getColor(R.color.vocabulary_diff_true));
                        mSpokenLayout.setBackgroundColor(getResources().getColor(R.color.font_green));
                        mIShowLayout.setBackgroundColor(getResources().getColor(R.color.vocabulary_diff_true));
                        System.out.println("rankDebug onPageSelected spoken " + mData_spoken.size() + " " + mDatas.size());
                        mDatas.clear();
                        mDatas.addAll(mData_spoken);
                        rankId = mRankid2;
                        if(mData_spoken.size()<=0){
                            mSpokenListView.setRefreshing();
                        }
                        break;
                    case 2:
                        mPage = mTabPages[2];
                        mExamination.setTextColor(getResources().getColor(R.color.font_green));
                        mSpoken.setTextColor(getResources().getColor(R.color.font_green));
                        mIShow.setTextColor(getResources().getColor(R.color.font_black));
                        mSpokenLayout.setBackgroundColor(getResources().getColor(R.color.vocabulary_diff_true));
                        mExamLayout.setBackgroundColor(getResources().getColor(R.color.vocabulary_diff_true));
                        mIShowLayout.setBackgroundResource(R.drawable.press_right);
                        System.out.println("rankDebug onPageSelected iShow " + mData_iShow.size() + " " + mDatas.size());
                        mDatas.clear();
                        mDatas.addAll(mData_iShow);
                        rankId = mRankid3;
                        if(mData_iShow.size()<=0){
                            mIShowListView.setRefreshing();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Sets the item click and both pull callbacks for one list. Pull-down always starts again at
     * page 1, while pull-up continues from the shared mPage.
     */
    public void addListListeners(final PullToRefreshListView listview, final int rankid) {
        listview.setOnItemClickListener(new ItemClick());
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both callbacks stamp the loading header with the current date and time in
                // abbreviated form.
                String label = DateUtils.formatDateTime(mMainActivity,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Setting mPage to 1 makes the reply clear mDatas before adding, so pull-down
                // replaces the tab's rows. Example: after pages 1 and 2 mPage is 3; pull-down asks
                // for page 1 and its reply leaves mPage at 2.
                mPage = 1;
                System.out.println("rankDebug onPullDownToRefresh ");
                mIdTask = new RankIdTask(mPage, rankid, listview);
                mIdTask.execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mMainActivity,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Requests mPage, which a successful load has already moved past the last page
                // received; page selection sets it to the selected tab's own next page.
                mIdTask = new RankIdTask(mPage, rankid, listview);
                mIdTask.execute();
            }
        });
    }

    /**
     * Adapts one tab's list of Rank rows to ranking_item views, reusing views through a ViewHolder
     * stored as the view's tag.
     */
    private class ChartAdapter extends BaseAdapter {
        private List<Rank> mData;
        ViewHolder holder = null;

        public ChartAdapter(List<Rank> data) {
            this.mData = data;
        }

        @Override
        public int getCount() {
            // A null list shows as empty.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Rank getItem(int position) {
            return mData.get(position);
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
            // Medal and number visibility are reset on every bind, since a reused view may come
            // from any position. Positions 0 to 2 show the first, second and third medal; from
            // position 3 on the place number is shown, so position 3 shows 4.
            holder.medal.setVisibility(View.VISIBLE);
            holder.ranking.setVisibility(View.GONE);
            if (position == 0) {
                holder.medal.setBackgroundResource(R.drawable.number1);
            } else if (position == 1) {
                holder.medal.setBackgroundResource(R.drawable.number2);
            } else if (position == 2) {
                holder.medal.setBackgroundResource(R.drawable.number3);
            } else {
                holder.medal.setVisibility(View.GONE);
                holder.ranking.setVisibility(View.VISIBLE);
                holder.ranking.setText(String.valueOf(position+1));
            }
            // The default picture is set first so a reused row never shows the previous user's
            // picture while its own loads; it stays when there is no url or the loaded bitmap is
            // null, and a loaded bitmap is shown rounded.
            holder.userimg.setImageResource(R.drawable.user_default1);
            if (learnChart.getUserpicurl() != null) {
                mImageLoad.loadImage(learnChart.getUserpicurl(),
                        holder.userimg, new ImageLoader.OnLoadListener() {

                            @Override
                            public void onLoad(Bitmap bitmap, View targetView) {
                                if (bitmap != null) {
                                    ((ImageView)targetView).setImageBitmap(BitmapUtil.getRoundBitmap(bitmap));
                                }
                            }
                        });
            }
            holder.sroce.setText("已拿下  " + learnChart.getScore() + " 单词");
            // When the nick is null, the name is cleared so a reused row shows no other user's name.
            if (learnChart.getNick() != null) {

                holder.username.setText(learnChart.getNick());
            } else {
                holder.username.setText("");
            }
            // An islove of 1 means the current user already liked this row's user, and the icon
            // shows that.
            if (learnChart.getIslove() == 1) {
                holder.love.setBackgroundResource(R.drawable.great_pressed);
            } else {
                holder.love.setBackgroundResource(R.drawable.great);
            }
            // The listener is bound on each bind to this row's Rank and position. A liked row only
            // gets a toast; otherwise LoveTask receives the adapter's list and position so it can
            // mark the row and redraw the right tab.
            holder.love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (learnChart.getIslove() == 1) {
                        CommonUtils.showToast(mMainActivity, getString(R.string.love_repeat));
                    } else {
                        new LoveTask(mData, position).execute();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Holds the views of one ranking row so getView need not look them up again for a reused view.
     */
    class ViewHolder {
        ImageView userimg, medal, love;
        TextView username;
        TextView ranking;
        TextView sroce;
    }

    /**
     * Fetches one page of one ranking. Page, ranking id and list are fixed when the task is made,
     * so a reply is checked against the selection at the time it arrives, not when it was sent.
     */
    private class RankIdTask extends AsyncTask<RankParam, Void, RankResult> {
        JSONAccessor accessor;
        int page;
        int rankid;
        PullToRefreshListView listview;

        RankIdTask(int page, int rankid, PullToRefreshListView listview) {
            accessor = new JSONAccessor(mMainActivity, 1);
            this.page = page;
            this.rankid = rankid;
            this.listview = listview;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RankResult doInBackground(RankParam... params) {
            // The varargs are not read; the request is built from the task's page and ranking id
            // and the signed-in user's id, and the JSON reply is read into a RankResult.
            RankParam param = new RankParam();
            param.setAction("DiscriminateRank");
            param.setPage(page);
            param.setDiscriminateid(rankid);
            param.setUserid(VocabularyApplication.mUserInfo.getUserid());
            RankResult result = accessor.execute("http://api.vocab.example/Api/Throuth/DiscriminateRank", param,
                    RankResult.class);
            return result;
        }

        @Override
        protected void onPostExecute(RankResult result) {
            super.onPostExecute(result);
            // The refresh header closes first, so its spinner stops on every outcome: a dropped
            // reply, a server error code or a null result.
            mProgressDialog.dismiss();
            listview.onRefreshComplete();
            if (result != null) {
                if (result.getCode() == 1) {
                    // A reply for a tab that is no longer selected is dropped, since mPage and
                    // mDatas now belong to the selected tab; an empty tab asks again when shown.
                    if (rankid != rankId) {
                        return;
                    }
                    // mPage moves on after any success code, even when no rank list came back, and
                    // becomes the page the next pull-up asks for. It is one counter for the shown
                    // tab, kept for each tab in mTabPages; pull-down sets it back to 1.
                    mPage += 1;
                    mTabPages[viewpager.getCurrentItem()] = mPage;
                    if (result.getRankList() != null) {
                        // A nextflag of 1 means more pages exist, so pull-up is enabled; any other
                        // value allows only pull-down, so this list asks for no further page until
                        // a later reply sets BOTH again.
                        if (result.getNextflag() == 1) {
                            listview.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // Page 1 replaces the rows and later pages append. Example: page 1 with 10
                        // rows, then page 2 with 10 rows, leaves 20 rows in mDatas, all copied
                        // into the tab's list.
                        if (page == 1) {
                            mDatas.clear();
                        }
                        System.out.println("rankDebug onPostExecute ");
                        if (!result.getRankList().isEmpty()) {
                            Log.e("da", String.valueOf(result.getRankList().get(0).getNick()));
                        }
                        mDatas.addAll(result.getRankList());
                        Log.e("data", String.valueOf(mDatas.size()));
                      

                        // Results go to a tab by the rankId set on page selection, which is this
                        // task's own rankid. The branches are tested in order, so when two ids are
                        // equal the earlier tab's list is the one filled.
                        if (rankId == mRankid1) {
                            mData_exam.clear();
                            mData_exam.addAll(mDatas);
                            mExamAdapter.notifyDataSetChanged();
                        } else if (rankId == mRankid2) {
                            mData_spoken.clear();
                            mData_spoken.addAll(mDatas);
                            mSpokenAdapter.notifyDataSetChanged();
                        } else if (rankId == mRankid3) {
                            mData_iShow.clear();
                            mData_iShow.addAll(mDatas);
                            mIShowAdapter.notifyDataSetChanged();
                        }

                    }
                } else {
                    CommonUtils.showToast(mMainActivity, result.getMessage());
                }

            } else {
                CommonUtils.showToast(mMainActivity, getString(R.string.net_error));
            }
        }
    }

    /**
     * Sends a like from the current user for one row's user, together with that row's score. It
     * keeps the list it was given, which is one tab's backing list.
     */
    private class LoveTask extends AsyncTask<LoveParam, Void, BaseResult> {
        JSONAccessor mAccessor;
        List<Rank> mData;
        int position;

        LoveTask(List<Rank> data, int position) {
            mAccessor = new JSONAccessor(mMainActivity, 1);
            this.mData = data;
            this.position = position;
        }

        @Override
        protected BaseResult doInBackground(LoveParam... param) {
            LoveParam loveParam = new LoveParam();
            loveParam.setAction("love");
            loveParam.setUserid(VocabularyApplication.mUserInfo.getUserid());
            // The row is read by position when the task runs, so it is whatever sits at that
            // position of the list at that moment.
            loveParam.setFriendid(mData.get(position).getUserid());
            loveParam.setScore(mData.get(position).getScore());
            BaseResult result = mAccessor.execute("http://api.vocab.example/Api/Common/love", loveParam,
                    BaseResult.class);
            return result;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            mProgressDialog.dismiss();
            if (result != null) {
                if (result.getCode() == 1) {
                    // The row is marked as liked locally, so it redraws with the pressed icon and
                    // a second tap is refused without a request. The adapter to redraw is the one
                    // of the tab whose list holds the row.
                    mData.get(position).setIslove(1);
                    if (mData == mData_exam) {
                        mExamAdapter.notifyDataSetChanged();
                    } else if (mData == mData_spoken) {
                        mSpokenAdapter.notifyDataSetChanged();
                    } else if (mData == mData_iShow) {
                        mIShowAdapter.notifyDataSetChanged();
                    }
                    CommonUtils.showToast(mMainActivity, getString(R.string.love_success));
                } else {
                    CommonUtils.showToast(mMainActivity, result.getMessage());
                }
            } else {
                CommonUtils.showToast(mMainActivity, getString(R.string.net_error));
            }
        }
    }

    /**
     * Opens PersonInfoActivity for the tapped user, passing the id under the key userid.
     */
    class ItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row is read from mDatas at position - 1, so the list position is taken as one
            // more than the row's index, and mDatas must hold the selected tab's rows.
            int user = mDatas.get(position - 1).getUserid();
            Intent intent = new Intent();
            intent.setClass(mMainActivity, PersonInfoActivity.class);
            intent.putExtra("userid", user);
            startActivity(intent);
        }
    }

    /**
     * Finds the title and pager views, then takes titles and ranking ids from the application's
     * discriminate list.
     */
    private void findViews(View view) {
        mFragmentManager = getFragmentManager();
        viewpager = (ViewPager) view.findViewById(R.id.vp_word_through);
        mExamination = (TextView) view.findViewById(R.id.tv_title_item1);
        mSpoken = (TextView) view.findViewById(R.id.tv_title_item2);
        mIShow = (TextView) view.findViewById(R.id.tv_title_item3);
        mExamLayout = (RelativeLayout) view.findViewById(R.id.examination_layout);
        mSpokenLayout = (RelativeLayout) view.findViewById(R.id.spoken_layout);
        mIShowLayout = (RelativeLayout) view.findViewById(R.id.ishow_layout);
        mDiscriminates = VocabularyApplication.mDiscriminates;

        // Unless there are exactly three entries, the titles keep their layout text and all
        // ranking ids stay 0; every tab then requests id 0, and by the order of tests in
        // RankIdTask every result fills the exam list.
        if (mDiscriminates == null || mDiscriminates.size() != 3) {
            return;
        }
        // Entries map to titles in the order exam, spoken, iShow; a null entry leaves its title as
        // laid out, and empty text clears it.
        if (mDiscriminates.get(0) != null) {
            if (TextUtils.isEmpty(mDiscriminates.get(0).getDiscriminate())) {
            	mExamination.setText("");
            } else {
            	mExamination.setText(mDiscriminates.get(0).getDiscriminate());
            }
        }

        if (mDiscriminates.get(1) != null) {
            if (TextUtils.isEmpty(mDiscriminates.get(1).getDiscriminate())) {
            	mSpoken.setText("");
            } else {
            	mSpoken.setText(mDiscriminates.get(1).getDiscriminate());
            }
        }

        if (mDiscriminates.get(2) != null) {
            if (TextUtils.isEmpty(mDiscriminates.get(2).getDiscriminate())) {
            	mIShow.setText("");
            } else {
            	mIShow.setText(mDiscriminates.get(2).getDiscriminate());
            }
        }
        if (mDiscriminates == null || mDiscriminates.size() != 3) {
            return;
        }

        // The ranking ids follow the same order, so entry 0 feeds mRankid1 and the first tab
        // loaded; a null entry leaves its id at 0.
        if (mDiscriminates.get(0) != null) {
            if (TextUtils.isEmpty(mDiscriminates.get(0).getId()+"") ) {
            	mRankid1 = 0;
            } else {
            	mRankid1 = mDiscriminates.get(0).getId();
            }
        }

        if (mDiscriminates.get(1) != null) {
            if (TextUtils.isEmpty(mDiscriminates.get(1).getId()+"")) {
            	mRankid2 = 0;
            } else {
            	mRankid2 = mDiscriminates.get(1).getId();
            }
        }

        if (mDiscriminates.get(2) != null) {
            if (TextUtils.isEmpty(mDiscriminates.get(2).getId()+"")) {
            	mRankid3 = 0;
            } else {
            	mRankid3 = mDiscriminates.get(2).getId();
            }
        }
    }

    /**
     * Maps each title tap to its page; moving the pager runs onPageSelected, which does the
     * styling and the loading.
     */
    class RankClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.examination_layout:
                    viewpager.setCurrentItem(0);
                    break;
                case R.id.spoken_layout:
                    viewpager.setCurrentItem(1);
                    break;
                case R.id.ishow_layout:
                    viewpager.setCurrentItem(2);
                    break;
            }
        }
    }
}
