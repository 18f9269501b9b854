/*
 * Shows the pictures of one home page collection in a swipeable pager. The collection id and title
 * come from the launching intent, and a background request then fetches the picture list. Only
 * after a code-1 response is the adapter set and the first caption and 1/N counter filled in.
 * After that, each page change updates the caption and the counter for the selected picture.
 */
package com.telrilio.vocabulary.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterel.lib.communication.http.JSONAccessor;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.data.HomePictureVo;
import com.telrilio.vocabulary.data.HomepageDetailParam;
import com.telrilio.vocabulary.net.data.HomepageDetailResult;
import com.telrilio.vocabulary.util.CacheImageLoader;
import com.telrilio.vocabulary.util.CommonUtils;
import com.telrilio.vocabulary.util.ImageLoader;

import java.util.List;

/**
 * 滑动品图片详情页
 */
public class ImageViewPagerActivity extends BaseActivity {

    private ViewPager mImageViewPager;
    private ImageView mBackIv;
    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mItemNumTv;
    /**
     * Holds the last page view the adapter built; each instantiateItem call replaces it and
     * returns the new view.
     */
    private ImageView imageView = null;
    private String mTitleStr;
    private List<HomePictureVo> mHomePictureVos;
    /**
     * A value of -1 means the intent carried no id; the request is then sent without a collection
     * id.
     */
    private int mCollectionid = -1;
    private CacheImageLoader mImageLoad;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.image_viewpager_layout );
        // The intent must be read before doWork so that the task sees mCollectionid.
        getIntentData();
        findViews();
        addListeners();
        doWork();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mCollectionid = intent.getIntExtra( "collectionid" , -1 );
        mTitleStr = intent.getStringExtra( "content" );
    }

    private void findViews() {
        mImageLoad = new CacheImageLoader( this );
        mBackIv = ( ImageView ) findViewById( R.id.iv_back );
        mImageViewPager = ( ViewPager ) findViewById( R.id.vp_word_through );
        mTitleTv = ( TextView ) findViewById( R.id.tv_title );
        mContentTv = ( TextView ) findViewById( R.id.tv_content );
        mItemNumTv = ( TextView ) findViewById( R.id.tv_item_num );
    }

    private void addListeners() {
        mBackIv.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {

                finish();
            }
        } );
        mImageViewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged( int arg0 ) {
            }

            @Override
            public void onPageScrolled( int arg0 , float arg1 , int arg2 ) {
            }

            @Override
            public void onPageSelected( int pageIndex ) {
                // A null entry or null content keeps the previous caption, but the counter is
                // still updated; e.g. page index 2 of 5 shows 3/5.
                HomePictureVo homePictureVo = mHomePictureVos.get( pageIndex );
                if( homePictureVo != null && homePictureVo.getContent() != null ) {
                    mContentTv.setText( homePictureVo.getContent() );
                }
                mItemNumTv.setText( ( pageIndex + 1 ) + "/" + mHomePictureVos.size() );
            }
        } );
    }

    private void doWork() {
        new ImageDetailTask().execute();
    }

    /**
     * The title is set only when the intent carried one. The adapter is set even for a null or
     * empty list, which it reports as zero pages.
     */
    private void initViews() {
        if( mTitleStr != null ) {
            mTitleTv.setText( mTitleStr );
        }
        mImageViewPager.setAdapter( new ImagePagerAdapter() );
        if( mHomePictureVos != null && mHomePictureVos.size() != 0 ) {
            if( mHomePictureVos.get( 0 ) != null && mHomePictureVos.get( 0 ).getContent() != null ) {
                mContentTv.setText( mHomePictureVos.get( 0 ).getContent() );
            }
            // The counter starts at 1/N, matching the (index + 1)/size form that onPageSelected
            // uses later.
            mItemNumTv.setText( "1/" + mHomePictureVos.size() );
        }
    }

    private class ImageDetailTask extends AsyncTask<HomepageDetailParam,Void,HomepageDetailResult> {
        /**
         * No progress dialog is shown for this request; the only visible outcome is a filled pager
         * or a toast.
         */
        JSONAccessor accessor = new JSONAccessor( ImageViewPagerActivity.this , 1 );

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HomepageDetailResult doInBackground( HomepageDetailParam... params ) {
            HomepageDetailParam param = new HomepageDetailParam();
            param.setAction( "HomepageDetail" );
            // With -1 the collection id is left unset on the request.
            if( mCollectionid != -1 ) {
                param.setCollectionid( mCollectionid );
            }
            HomepageDetailResult result = accessor.execute( "http://api.service.example/Api/Homepage/HomepageDetail" ,
                    param , HomepageDetailResult.class );
            return result;
        }

        @Override
        protected void onPostExecute( HomepageDetailResult result ) {
            super.onPostExecute( result );
            if( result != null ) {
                // Only code 1 is success; any other code shows the server's message and leaves the
                // pager without an adapter.
                if( result.getCode() == 1 ) {
                    mHomePictureVos = result.getHomepictureList();
                    initViews();
                }
                else {
                    CommonUtils.showToast( ImageViewPagerActivity.this , result.getMessage() );
                }
            }
            else {
                CommonUtils.showToast( ImageViewPagerActivity.this , getString( R.string.net_error ) );
            }
        }
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mHomePictureVos == null ? 0 : mHomePictureVos.size();
        }

        @Override
        public Object instantiateItem( ViewGroup container , int position ) {

            HomePictureVo homePictureVo = mHomePictureVos.get( position );
            if( homePictureVo != null ) {
                // every page gets its own view, even without a picture url
                imageView = new ImageView( ImageViewPagerActivity.this );
                imageView.setImageResource( R.drawable.home_defult );
                // With a null url the default picture stays, and it also stays when the loader
                // returns a null bitmap.
                if( homePictureVo.getPicurl() != null ) {
                    mImageLoad.loadImage( homePictureVo.getPicurl() , imageView , new ImageLoader.OnLoadListener() {
                        @Override
                        public void onLoad( Bitmap bitmap , View targetView ) {
                            if( bitmap != null ) {
                                ( ( ImageView ) targetView ).setImageBitmap( bitmap );
                            }
                        }
                    } );

                }
                container.addView( imageView );
            }
            else {
                // A null entry still gets an empty ImageView, so a page object is always returned
                // and added.
                imageView = new ImageView( ImageViewPagerActivity.this );
                container.addView( imageView );
            }
            return imageView;
        }

        @Override
        public void destroyItem( ViewGroup container , int position , Object object ) {
            ( ( ViewPager ) container ).removeView( ( View ) object );
        }

        @Override
        public boolean isViewFromObject( android.view.View arg0 , Object arg1 ) {
            // The page object is the view itself, so identity comparison matches them.
            return arg0 == arg1;
        }

    }
}
