/*
 * Custom title bar that inflates titlebar_layout into itself and shows text or an image button on
 * each side. The side styles come from the leftstyle and rightstyle attributes: 1 shows the
 * TextView and 2 shows the ImageButton. init hides the other view, and getLeftView/getRightView
 * return the chosen view so callers can attach listeners. The title is set as green HTML text, and
 * the height is fixed at 47dp.
 */
package com.telrilio.vocabulary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyterel.lib.util.DensityUtils;
import com.telrilio.vocabulary.R;

/**
 * 自定义标题栏TitleBar
 * 
 */
public class TitleBar extends FrameLayout {
	private ImageButton mLeftButton;
	private ImageButton mRightButton;

	private TextView mLeftText;
	private TextView mRightText;

	private TextView mTitle;
	// 1: text style, 2: image style
	private int mLeftStyle;
	private int mRightStyle;

	/**
	 * Without attributes both styles stay 0, so init matches neither branch and leaves the
	 * layout's own visibilities; the getters then return the text views.
	 */
	public TitleBar(Context context) {
		super(context);
		init();
	}

	/**
	 * Styles must be read before init, which uses them to pick the visible views; both default to
	 * 1 (text).
	 */
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.titlebar);
		mLeftStyle = a.getInteger(R.styleable.titlebar_leftstyle, 1);
		mRightStyle = a.getInteger(R.styleable.titlebar_rightstyle, 1);
		a.recycle();

		init();
	}



	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.titlebar);
		mLeftStyle = a.getInteger(R.styleable.titlebar_leftstyle, 1);
		mRightStyle = a.getInteger(R.styleable.titlebar_rightstyle, 1);
		a.recycle();

		init();
	}

	private void init() {
		// Inflates into this FrameLayout itself, so the child ids below are found on this view.
		LayoutInflater.from(getContext()).inflate(R.layout.titlebar_layout,
				this, true);
		setBackgroundColor(getResources().getColor(R.color.vocabulary_diff_true));

		mLeftButton = (ImageButton) findViewById(R.id.left_button);
		mRightButton = (ImageButton) findViewById(R.id.right_button);
		mLeftText = (TextView) findViewById(R.id.left_text);
		mRightText = (TextView) findViewById(R.id.right_text);
		mTitle = (TextView) findViewById(R.id.title);
		if (mLeftStyle == 1) {
			mLeftText.setVisibility(VISIBLE);
			mLeftButton.setVisibility(GONE);
		} else if (mLeftStyle == 2) {
			mLeftText.setVisibility(GONE);
			mLeftButton.setVisibility(VISIBLE);
		}

		if (mRightStyle == 1) {
			mRightText.setVisibility(VISIBLE);
			mRightButton.setVisibility(GONE);
		} else if (mRightStyle == 2) {
			mRightText.setVisibility(GONE);
			mRightButton.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sets the layout params height to 47dp in pixels after the normal measure pass.
		getLayoutParams().height = DensityUtils.dp2px(getContext(), 47.0F);
	}

	public void setTitleText(int resID) {
		// The string is placed inside a font tag and parsed by Html.fromHtml, so markup in the
		// text is rendered rather than shown.
		mTitle.setText(Html.fromHtml("<font color='#8ec31f' size='38px'>" +
                getContext().getString(resID) + "</font>"));
	}

	public void setTitleText(String txt) {
		mTitle.setText(Html.fromHtml("<font color='#8ec31f' size='38px'>" +
                txt + "</font>"));
	}

	public View getLeftView() {
		// Any style other than 2 falls back to the text view, the same as the default style 1.
		return mLeftStyle == 1 ? mLeftText
				: mLeftStyle == 2 ? mLeftButton : mLeftText;
	}

	public View getRightView() {
		return mRightStyle == 1 ? mRightText
				: mRightStyle == 2 ? mRightButton : mRightText;
	}
}
