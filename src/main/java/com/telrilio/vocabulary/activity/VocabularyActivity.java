/*
 * Shows three selectable tiles that map to the difficulty indices 0, 1 and 2. Pressing a tile
 * highlights it, records its index and shows an overlay that runs a three-second spinning
 * countdown. If the stored music setting is on, a tick sound plays each second. When the countdown
 * ends, VocabularyEasyActivity starts with the index as the "difficulty" extra. The back key is
 * ignored while the countdown runs, and the media player is released either on a playback error or
 * when the activity is destroyed.
 */
package com.telrilio.vocabulary.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrilio.vocabulary.R;

public class VocabularyActivity extends BaseActivity {

	private FragmentManager mFragmentManager;
	private RelativeLayout mEasyRl, mMiddleRl, mHardRl;
	private TextView mEasyTv, mMiddleTv, mHardTv;
	private ImageView mBackIv, mReadimg;
	private RelativeLayout mReadlayout;
	private TextView mReadnum;
	/**
	 * One animation object is shared by every tile press; reading() attaches a new listener to it
	 * each time.
	 */
	private RotateAnimation rotateAnimation;
	/**
	 * True from the start to the end of the countdown animation; onKeyDown reads it to block the
	 * back key.
	 */
	private boolean isShowAnim = false;
	private MediaPlayer mWaitmp;
	/**
	 * The countdown sound plays only when this equals 1; the default of 0 keeps it silent.
	 */
	private int mHasMusic;
	/**
	 * Holds 0, 1 or 2 depending on the pressed tile and is sent as the "difficulty" extra when the
	 * countdown ends.
	 */
	private int mDiffiId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vocabulary_fragment);
		findViews();
		initAnim();
		addListeners();
		initVideo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences mPreference = getSharedPreferences("music",
				Context.MODE_PRIVATE);
		// The setting is reread on every resume, so a change made elsewhere applies to the next
		// countdown.
		mHasMusic = mPreference.getInt("check", 0);
		// Clears every highlight, so on returning from the game screen no tile appears selected.
		mEasyRl.setBackgroundColor(Color.parseColor("#ffffff"));
		mMiddleRl.setBackgroundColor(Color.parseColor("#ffffff"));
		mHardRl.setBackgroundColor(Color.parseColor("#ffffff"));
		mEasyTv.setSelected(false);
		mMiddleTv.setSelected(false);
		mHardTv.setSelected(false);
	}

	private void findViews() {
		mFragmentManager = getSupportFragmentManager();
		mReadlayout = (RelativeLayout) findViewById(R.id.vocabulary_layout);
		// The countdown overlay stays hidden until a tile is pressed.
		mReadlayout.setVisibility(View.GONE);
		mBackIv = (ImageView) findViewById(R.id.iv_back);
		mEasyRl = (RelativeLayout) this.findViewById(R.id.rl_easy);
		mMiddleRl = (RelativeLayout) this.findViewById(R.id.rl_middle);
		mHardRl = (RelativeLayout) this.findViewById(R.id.rl_hard);
		mEasyTv = (TextView) findViewById(R.id.tv_easy);
		mMiddleTv = (TextView) findViewById(R.id.tv_middle);
		mHardTv = (TextView) findViewById(R.id.tv_hard);

		mReadimg = (ImageView) this.findViewById(R.id.vocabulary_readying);
		mReadnum = (TextView) this.findViewById(R.id.vacabulary_readynum);
	}

	private void initViews() {

	}

	private void addListeners() {
		VocabularyListener vocabularyListener = new VocabularyListener();
		mBackIv.setOnClickListener(vocabularyListener);
		mEasyRl.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The countdown starts on ACTION_DOWN rather than on a click, and ACTION_UP only
				// stores the same index again.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mEasyRl.setBackgroundColor(Color.parseColor("#a5cf4c"));
					mMiddleRl.setBackgroundColor(Color.parseColor("#ffffff"));
					mHardRl.setBackgroundColor(Color.parseColor("#ffffff"));
					mEasyTv.setSelected(true);
					mMiddleTv.setSelected(false);
					mHardTv.setSelected(false);
					mReadlayout.setVisibility(View.VISIBLE);
					reading(3);
					mDiffiId = 0;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mDiffiId = 0;
				}
				return false;
			}

		});
		mMiddleRl.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mEasyRl.setBackgroundColor(Color.parseColor("#ffffff"));
					mMiddleRl.setBackgroundColor(Color.parseColor("#a5cf4c"));
					mHardRl.setBackgroundColor(Color.parseColor("#ffffff"));
					mEasyTv.setSelected(false);
					mMiddleTv.setSelected(true);
					mHardTv.setSelected(false);
					mReadlayout.setVisibility(View.VISIBLE);
					reading(3);
					mDiffiId = 1;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mDiffiId = 1;
				}
				return false;
			}

		});
		mHardRl.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mEasyRl.setBackgroundColor(Color.parseColor("#ffffff"));
					mMiddleRl.setBackgroundColor(Color.parseColor("#ffffff"));
					mHardRl.setBackgroundColor(Color.parseColor("#a5cf4c"));
					mEasyTv.setSelected(false);
					mMiddleTv.setSelected(false);
					mHardTv.setSelected(true);
					mReadlayout.setVisibility(View.VISIBLE);
					reading(3);
					mDiffiId = 2;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mDiffiId = 2;
				}
				return false;
			}

		});
	}

	/**
	 * Handles clicks from the back image only, and finish closes this screen.
	 */
	class VocabularyListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;

			default:
				break;
			}
		}

	}

	private void initAnim() {
		// A turn of 1080 degrees about the view's centre is three full turns, which over 3000 ms
		// is one turn per second.
		rotateAnimation = new RotateAnimation(0f, 1080f,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		rotateAnimation.setDuration(3 * 1000);
		// Keeps the view at its final angle after the animation instead of snapping back.
		rotateAnimation.setFillAfter(true);
	}

	/**
	 * 倒计时动画
	 * 
	 */
	private void reading(int time) {
		// The label shows "3" at the start, "2" after 1000 ms and "1" after 2000 ms, and the
		// animation ends at 3000 ms, matching the three turns.
		mReadnum.setText("3");
		// 显示倒数秒数动画
		rotateAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (mHasMusic == 1 && mWaitmp != null) {
					mWaitmp.start();
				}
				Log.i("info", "play---" + 1);
				isShowAnim = true;
				// Each step is posted 1000 ms after the previous one. This chains the delays so
				// the labels follow the same one-second rhythm as the rotation.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (mHasMusic == 1 && mWaitmp != null) {
							// A tick that is still playing is paused and rewound to 0, so each
							// second restarts the sound from its beginning.
							if (mWaitmp.isPlaying()) {
								mWaitmp.pause();
								mWaitmp.seekTo(0);
							}
							mWaitmp.start();
						}
						Log.i("info", "play---" + 2);
						mReadnum.setText("2");
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (mHasMusic == 1 && mWaitmp != null) {
									if (mWaitmp.isPlaying()) {
										mWaitmp.pause();
										mWaitmp.seekTo(0);
									}
									mWaitmp.start();
								}
								Log.i("info", "play---" + 3);
								mReadnum.setText("1");
							}
						}, 1000);// 1秒后执行Runnable中的run方法
					}
				}, 1000);// 1秒后执行Runnable中的run方法
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the overlay, opens the game with the chosen difficulty, and then clears
				// the flag so the back key works again.
				mReadlayout.setVisibility(View.GONE);
				Intent playIntent = new Intent(VocabularyActivity.this,
						VocabularyEasyActivity.class);
				playIntent.putExtra("difficulty", mDiffiId);
				startActivity(playIntent);
				isShowAnim = false;
			}
		});
		mReadimg.startAnimation(rotateAnimation);
	}

	/**
	 * 准备状态的音乐资源
	 */
	private void initVideo() {
		try {
			mWaitmp = new MediaPlayer();
			// MediaPlayer.create returns a player that is already prepared, so start() can be
			// called on it directly.
			mWaitmp = MediaPlayer.create(this, R.raw.cutdown);
			mWaitmp.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						mp.release();
						// The released player is dropped, so the countdown and onDestroy skip it.
						mWaitmp = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is null here if onError has already released the player.
		if (mWaitmp != null) {
			mWaitmp.stop();
			mWaitmp.release();
			mWaitmp = null;
		}
	}

	/**
	 * Adds a PassFragment into fl_fragment with a bundle holding one int under key, tagged with
	 * that value as text, and commits the transaction it was given.
	 */
	private void newSwichFragment(String key, int value, FragmentTransaction ft) {
		Fragment fragment = new PassFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(key, value);
		fragment.setArguments(bundle);
		ft.add(R.id.fl_fragment, fragment, value + "");
		ft.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false during the countdown keeps back from closing the screen before the game
		// activity starts.
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowAnim) {

			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
