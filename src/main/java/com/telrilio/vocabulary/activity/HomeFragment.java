/*
 * Builds the home screen: when its view is created it reads the stored wrong-question count, sizes
 * four tile images, and starts a background request for the home page collections. After a code-1
 * response, the returned list is kept both here and in VocabularyApplication.mHomeVos. One
 * indicator dot is added per item, and a looping pager shows the items. A worker thread posts to
 * mHandler every five seconds to move the pager forward, but only while no touch is in progress.
 * Tapping a pager item opens the image detail screen for that collection. The first three tiles
 * open their screens only while the wrong-question count is 30 or less and a network is present.
 * Destroying the view interrupts the worker and drops any queued advance message.
 */
package com.telrilio.vocabulary.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.cyterel.lib.util.DensityUtils;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.common.Settings;
import com.telrilio.vocabulary.data.HomeVo;
import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;
import com.telrilio.vocabulary.net.data.BaseParam;
import com.telrilio.vocabulary.net.data.HomeResult;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;
import com.telrilio.vocabulary.util.ErrorQuestionDialog;
import com.telrilio.vocabulary.util.ImageLoader;

import java.sql.SQLException;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {

    private HomeActivity mMainActivity;
    private ImageView mPartIv1;
    private ImageView mPartIv2;
    private ImageView mPartIv3;
    private ImageView mPartIv4;
    private ViewPager mViewPager;
    private TextView mImageTitleTv;
    private CacheImageLoader mImageLoad;
    private Resources mResources;
    private LinearLayout mPointContainLi;
    private ProgressDialog mProgressDialog;
    /**
     * Collections from the last successful request, null until then; the pager maps its virtual
     * page index onto this list by modulo.
     */
    private List<HomeVo> mHomeVos;
    private HomePageAdapter mHomePageAdapter;
    private int position;
    /**
     * Cleared while a finger is down or moving on the pager and set again on release. It is
     * written on the UI thread and read by the advance thread, which only counts and posts while
     * it is true.
     */
    private boolean isContinue = true;
    /**
     * The running home request; the progress dialog's cancel listener stops it and then clears
     * this field.
     */
    private HomeTask mHomeTask;
    private ImageView mDailyCount;
    private ErrorQuestionDao mErrorQuestionDao;
    /**
     * Number of stored wrong questions, read once when the view is created; above 30 the first
     * three tiles show mErrorQuestionDialog instead of opening their screens.
     */
    private int mErrorNum = 0;
    private ErrorQuestionDialog mErrorQuestionDialog;
    /**
     * Worker started by initViews and interrupted in onDestroyView.
     */
    private Thread mAdvanceThread;

    @Override
    public void onAttach( Activity activity ) {
        // The cast requires the host to be a HomeActivity; any other host throws
        // ClassCastException here.
        mMainActivity = ( HomeActivity ) getActivity();
        super.onAttach( activity );
    }

    @Override
    public View onInitView( LayoutInflater inflater , ViewGroup container ) {
        View view = inflater.inflate( R.layout.home_fragment , null );
        mErrorQuestionDialog = new ErrorQuestionDialog( mMainActivity );
        try {
            // The count is taken only here, so the tiles keep this value until the view is built
            // again.
            mErrorQuestionDao = new ErrorQuestionDao( VocabularyApplication.mDataBaseHelper );
            mErrorNum = mErrorQuestionDao.queryForAll().size();
        }
        catch( SQLException e ) {
            // On failure mErrorNum keeps its earlier value, 0 on first creation, which lets every
            // tile through the wrong-question check.
            e.printStackTrace();
        }
        // The dialog must exist before doWork, because execute runs HomeTask.onPreExecute at once,
        // which shows the dialog and sets its cancel listener.
        initDialog();
        findViews( view );
        addListeners();
        doWork();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if( mAdvanceThread != null ) {
            // Interrupting ends the worker either at its loop check or inside its sleep.
            mAdvanceThread.interrupt();
        }
        // Drops a page advance that is already queued, so the handler does not move a pager whose
        // view is gone.
        mHandler.removeMessages( 1 );
    }

    private void initDialog() {
        mProgressDialog = new ProgressDialog( mMainActivity );
        mProgressDialog.setTitle( R.string.app_name );
        mProgressDialog.setMessage( getString( R.string.wating ) );
        mProgressDialog.setCanceledOnTouchOutside( false );
        // Back can cancel the dialog but an outside touch cannot; cancelling runs the listener
        // from HomeTask.onPreExecute, which stops the request.
        mProgressDialog.setCancelable( true );
    }

    @SuppressWarnings( "deprecation" )
    private void findViews( View view ) {
        mImageLoad = new CacheImageLoader( getActivity() );
        mResources = getResources();
        mViewPager = ( ViewPager ) view.findViewById( R.id.vp_image );
        mImageTitleTv = ( TextView ) view.findViewById( R.id.tv_home_image_title );
        mPointContainLi = ( LinearLayout ) view.findViewById( R.id.li_point_contain );
        mPartIv1 = ( ImageView ) view.findViewById( R.id.iv_home_part1 );
        mPartIv2 = ( ImageView ) view.findViewById( R.id.iv_home_part2 );
        mPartIv3 = ( ImageView ) view.findViewById( R.id.iv_home_part3 );
        mPartIv4 = ( ImageView ) view.findViewById( R.id.iv_home_part4 );
        LinearLayout.LayoutParams lp1 = ( LinearLayout.LayoutParams ) mPartIv1.getLayoutParams();
        // Each tile gets half of the screen width left after 30 dp of margins; e.g. if
        // DISPLAY_WIDTH is 1080 and dp2px returns 90, the width is (1080 - 90) / 2 = 495.
        lp1.width = ( Settings.DISPLAY_WIDTH - DensityUtils.dp2px( mMainActivity , 30.0f ) ) / 2;
        // Height keeps a 290:200 ratio; for a width of 495 it is 495 * 200 / 290 ≈ 341.4, which
        // the int cast truncates to 341.
        float height = ( lp1.width * 200.0f / 290.0f );
        lp1.height = ( int ) height;
        mPartIv1.setLayoutParams( lp1 );
        LinearLayout.LayoutParams lp2 = ( LinearLayout.LayoutParams ) mPartIv2.getLayoutParams();
        lp2.width = ( Settings.DISPLAY_WIDTH - DensityUtils.dp2px( mMainActivity , 30.0f ) ) / 2;
        float height2 = ( lp2.width * 200.0f / 290.0f );
        lp2.height = ( int ) height2;
        mPartIv2.setLayoutParams( lp2 );
        LinearLayout.LayoutParams lp3 = ( LinearLayout.LayoutParams ) mPartIv3.getLayoutParams();
        lp3.width = ( Settings.DISPLAY_WIDTH - DensityUtils.dp2px( mMainActivity , 30.0f ) ) / 2;
        float height3 = ( lp1.width * 200.0f / 290.0f );
        lp3.height = ( int ) height3;
        mPartIv3.setLayoutParams( lp3 );
        LinearLayout.LayoutParams lp4 = ( LinearLayout.LayoutParams ) mPartIv4.getLayoutParams();
        lp4.width = ( Settings.DISPLAY_WIDTH - DensityUtils.dp2px( mMainActivity , 30.0f ) ) / 2;
        float height4 = ( lp4.width * 200.0f / 290.0f );
        lp4.height = ( int ) height4;
        mPartIv4.setLayoutParams( lp4 );
        mDailyCount = ( ImageView ) view.findViewById( R.id.daily_count );
    }

    private void addListeners() {
        // One shared listener serves all five views and dispatches on the clicked view id.
        HomeClick homeClick = new HomeClick();
        mPartIv1.setOnClickListener( homeClick );
        mPartIv2.setOnClickListener( homeClick );
        mPartIv3.setOnClickListener( homeClick );
        mPartIv4.setOnClickListener( homeClick );
        mDailyCount.setOnClickListener( homeClick );
    }

    private void doWork() {
        mHomeTask = new HomeTask();
        // execute must be called on the UI thread; onPreExecute runs before it returns and shows
        // the progress dialog.
        mHomeTask.execute();
    }

    /**
     * Runs from onPostExecute only after a code-1 response, once mHomeVos has been assigned.
     */
    private void initViews() {
        // Dots and the first caption are added only for a non-empty list; otherwise the adapter
        // reports zero pages.
        if( mHomeVos != null && mHomeVos.size() != 0 ) {
            initPointView( mHomeVos.size() );
        }
        mHomePageAdapter = new HomePageAdapter();
        mViewPager.setAdapter( mHomePageAdapter );
        mViewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected( int pageIndex ) {
                // The adapter reports Integer.MAX_VALUE pages, so the page index is folded back
                // into the list; e.g. with 3 items, page 7 maps to item 7 % 3 = 1.
                int postion = pageIndex % mHomeVos.size();
                ImageView imageView = ( ImageView ) mPointContainLi.getChildAt( postion );
                // The new dot is highlighted first, and the branches below reset every other dot
                // to the normal image, so exactly one dot stays selected.
                imageView.setImageResource( R.drawable.home_indicate_point_select );
                if( TextUtils.isEmpty( mHomeVos.get( postion ).getContent() ) ) {
                    mImageTitleTv.setText( mResources.getText( R.string.no_data ) );
                }
                else {
                    mImageTitleTv.setText( mHomeVos.get( postion ).getContent() );
                }
                // With a single item the lone dot stays selected and nothing needs resetting; for
                // larger lists the three branches together cover every index except postion.
                if( mHomeVos.size() > 1 ) {
                    if( postion == 0 ) {
                        for( int i = 1; i < mHomeVos.size(); i++ ) {
                            ImageView imageView2 = ( ImageView ) mPointContainLi.getChildAt( i );
                            imageView2.setImageResource( R.drawable.home_indicate_point_nomal );

                        }
                    }
                    else if( postion == mHomeVos.size() - 1 ) {
                        for( int i = 0; i < mHomeVos.size() - 1; i++ ) {
                            ImageView imageView2 = ( ImageView ) mPointContainLi.getChildAt( i );
                            imageView2.setImageResource( R.drawable.home_indicate_point_nomal );

                        }
                    }
                    else {
                        for( int i = 0; i < postion; i++ ) {
                            ImageView imageView2 = ( ImageView ) mPointContainLi.getChildAt( i );
                            imageView2.setImageResource( R.drawable.home_indicate_point_nomal );
                        }
                        for( int i = postion + 1; i < mHomeVos.size(); i++ ) {
                            ImageView imageView2 = ( ImageView ) mPointContainLi.getChildAt( i );
                            imageView2.setImageResource( R.drawable.home_indicate_point_nomal );
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled( int arg0 , float arg1 , int arg2 ) {
            }

            @Override
            public void onPageScrollStateChanged( int arg0 ) {
            }
        } );

        mViewPager.setOnTouchListener( new View.OnTouchListener() {

            @Override
            public boolean onTouch( View v , MotionEvent event ) {
                // Down and move pause auto-advance, and up resumes it; any other action, cancel
                // included, leaves isContinue unchanged.
                switch( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    isContinue = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    isContinue = false;
                    break;
                case MotionEvent.ACTION_UP:
                    isContinue = true;
                    break;
                default:
                    break;
                }
                // Returning false leaves the event to the pager, so swiping still works while
                // auto-advance is paused.
                return false;
            }
        } );

        // Auto-advance loop: every 5000 ms it posts message 1, and the handler moves the pager on
        // by one page. The page change goes through the handler because the pager must be changed
        // on the thread that owns it. The loop ends when onDestroyView interrupts it.
        mAdvanceThread = new Thread( new Runnable() {

            @Override
            public void run() {
                while( !Thread.currentThread().isInterrupted() ) {
                    if( isContinue ) {
                        position++;
                        try {
                            Thread.sleep( 5000 );
                        }
                        catch( InterruptedException e ) {
                            // An interrupt during sleep clears the thread's interrupted flag, so
                            // the loop must return here instead of relying on the while check.
                            return;
                        }
                        mHandler.sendEmptyMessage( 1 );
                    }
                }
            }
        } );
        mAdvanceThread.start();

    }

    /**
     * 初始化指示器
     */
    private void initPointView( int length ) {
        // Adds length dots to mPointContainLi, spaced by a 20 px left margin. The first dot starts
        // selected, and item 0's content, or the no_data text when it is empty, becomes the
        // caption, matching what onPageSelected shows for item 0.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT ,
                LinearLayout.LayoutParams.WRAP_CONTENT );
        mParams.leftMargin = 20;
        for( int i = 0; i < length; i++ ) {
            if( i == 0 ) {
                ImageView imageView = new ImageView( mMainActivity );
                imageView.setImageResource( R.drawable.home_indicate_point_select );
                imageView.setLayoutParams( mParams );
                mPointContainLi.addView( imageView );
                if( TextUtils.isEmpty( mHomeVos.get( 0 ).getContent() ) ) {
                    mImageTitleTv.setText( getResources().getText( R.string.no_data ) );
                }
                else {
                    mImageTitleTv.setText( mHomeVos.get( 0 ).getContent() );
                }
            }
            else {
                ImageView imageView = new ImageView( mMainActivity );
                imageView.setImageResource( R.drawable.home_indicate_point_nomal );
                imageView.setLayoutParams( mParams );
                mPointContainLi.addView( imageView );
            }
        }
    }

    /**
     * Tiles 1 to 3 share a gate: the dialog when the count is too high, otherwise a toast when no
     * network is found. Tile 4 and the daily count image open their screens with no check.
     */
    class HomeClick implements View.OnClickListener {

        @Override
        public void onClick( View v ) {
            switch( v.getId() ) {
            case R.id.iv_home_part1:
                // The limit is strict: 31 stored wrong questions blocks, while 30 still passes.
                if( mErrorNum > 30 ) {
                    mErrorQuestionDialog.showDialog();
                }
                else {
                    if( !CommonUtils.checkNetworkState( mMainActivity ) ) {
                        CommonUtils.showToast( mMainActivity , getString( R.string.net_error ) );
                    }
                    else {
                        startActivity( new Intent( mMainActivity , WordThroughActivity.class ) );
                    }
                }
                break;
            case R.id.iv_home_part2:
                if( mErrorNum > 30 ) {
                    mErrorQuestionDialog.showDialog();
                }
                else {
                    if( !CommonUtils.checkNetworkState( mMainActivity ) ) {
                        CommonUtils.showToast( mMainActivity , getString( R.string.net_error ) );
                    }
                    else {
                        startActivity( new Intent( mMainActivity , PkRankingActivity.class ) );
                    }
                }
                break;
            case R.id.iv_home_part3:
                if( mErrorNum > 30 ) {
                    mErrorQuestionDialog.showDialog();
                }
                else {
                    if( !CommonUtils.checkNetworkState( mMainActivity ) ) {
                        CommonUtils.showToast( mMainActivity , getString( R.string.net_error ) );
                    }
                    else {
                        startActivity( new Intent( mMainActivity , VocabularyActivity.class ) );
                    }
                }
                break;
            case R.id.iv_home_part4:
                startActivity( new Intent( mMainActivity , WrongExamActivity.class ) );
                break;
            case R.id.daily_count:
                Intent intent = new Intent( mMainActivity , DailyCountActivity.class );
                startActivity( intent );
                break;
            default:
                break;
            }

        }
    }

    class HomePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A non-empty list reports Integer.MAX_VALUE pages so the pager can keep moving
            // forward; pages are only built as the pager asks for them.
            return mHomeVos == null || mHomeVos.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem( ViewGroup container , int position ) {
            View view = null;
            // The position wraps around the list; e.g. position 5 with 2 items shows item 1.
            final HomeVo homeVo = mHomeVos.get( position % mHomeVos.size() );
            // A null entry adds no view and returns null as the page object.
            if( homeVo != null ) {
                view = View.inflate( mMainActivity , R.layout.home_page_item , null );
                RelativeLayout relativeLayout = ( RelativeLayout ) view.findViewById( R.id.rl_image_back );
                // The default background stays until the remote picture arrives, and it also stays
                // when the loader returns a null bitmap.
                relativeLayout.setBackgroundResource( R.drawable.home_defult );
                relativeLayout.setOnClickListener( new View.OnClickListener() {

                    @Override
                    public void onClick( View v ) {
                        Intent intent = new Intent( mMainActivity , ImageViewPagerActivity.class );
                        // ImageViewPagerActivity reads these extras under the same two keys, using
                        // content as its title.
                        intent.putExtra( "collectionid" , homeVo.getId() );
                        intent.putExtra( "content" , homeVo.getContent() );
                        startActivity( intent );
                    }
                } );
                if( !TextUtils.isEmpty( homeVo.getHomepagepicurl() ) ) {
                    // The loader passes this same layout back as targetView, so the callback sets
                    // the picture as that layout's background.
                    mImageLoad.loadImage( homeVo.getHomepagepicurl() , relativeLayout , new ImageLoader.OnLoadListener() {

                        @Override
                        public void onLoad( Bitmap bitmap , View targetView ) {
                            if( bitmap != null ) {
                                ( ( RelativeLayout ) targetView ).setBackgroundDrawable( new BitmapDrawable( mResources ,
                                        bitmap ) );
                            }
                        }
                    } );
                }
                container.addView( view );
            }
            return view;
        }

        @Override
        public void destroyItem( ViewGroup container , int position , Object object ) {
            ( ( ViewPager ) container ).removeView( ( View ) object );
        }

        @Override
        public boolean isViewFromObject( android.view.View arg0 , Object arg1 ) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }
    }

    /**
     * The handler is bound to the looper of the thread that creates the fragment, so messages from
     * the advance thread are handled there. Message 1 moves one page forward; with a count of
     * Integer.MAX_VALUE the pager does not run out of pages in practice.
     */
    @SuppressLint( "HandlerLeak" )
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage( Message msg ) {
            switch( msg.what ) {
            case 1:
                mViewPager.setCurrentItem( mViewPager.getCurrentItem() + 1 );
                break;

            default:
                break;
            }
        }
    };

    private class HomeTask extends AsyncTask<BaseParam,Void,HomeResult> {
        /**
         * Kept as a field so that stop() can abort the request from the UI thread.
         */
        JSONAccessor accessor = new JSONAccessor( mMainActivity , 1 );

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The listener is set again for each task, so cancelling the dialog stops the current
            // task and clears mHomeTask.
            mProgressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel( DialogInterface arg0 ) {
                    if( mHomeTask != null ) {
                        mHomeTask.stop();
                        mHomeTask = null;
                    }
                }
            } );
            if( !mProgressDialog.isShowing() ) {
                mProgressDialog.show();
            }
        }

        @Override
        protected HomeResult doInBackground( BaseParam... params ) {
            // The params given to execute are not used; the request always carries the action
            // HomepageCollection.
            BaseParam param = new BaseParam();
            param.setAction( "HomepageCollection" );
            // A null result is reported by onPostExecute as a network error.
            HomeResult result = accessor.execute( "http://api.service.example/Api/Homepage/HomepageCollection" ,param ,
                    HomeResult.class );
            return result;
        }

        @Override
        protected void onPostExecute( HomeResult result ) {
            super.onPostExecute( result );
            // The dialog is dismissed on every outcome, before the result is checked.
            mProgressDialog.dismiss();
            if( result != null ) {
                // Only code 1 counts as success; any other code shows the server's message as a
                // toast and leaves the pager without an adapter.
                if( result.getCode() == 1 ) {
                    mHomeVos = result.getCollectionList();
                    VocabularyApplication.mHomeVos = mHomeVos;
                    initViews();
                }
                else {
                    CommonUtils.showToast( mMainActivity , result.getMessage() );
                }
            }
            else {
                CommonUtils.showToast( mMainActivity , getString( R.string.net_error ) );
            }
        }

        private void stop() {
            // The accessor is stopped first, and then cancel(true) interrupts the background work.
            // A cancelled AsyncTask skips onPostExecute, so the dialog listener's dismissal by
            // cancel is all that closes it.
            accessor.stop();
            if( mHomeTask != null ) {
                mHomeTask.cancel( true );
            }
        }
    }
}
