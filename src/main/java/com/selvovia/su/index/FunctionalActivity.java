/*
 * Shows four radio-button tabs above a scrolling image, with an indicator bar one quarter of the
 * screen wide that slides under the checked tab. Each tab has a fixed horizontal offset of 0, 1, 2
 * or 3 quarters of the screen width. onCheckedChanged animates the bar from the previous tab's
 * stored offset to the new one, swaps the image and scrolls back to the top. The "n" extra picks
 * the tab checked at start, and mCurrentCheckedRadioLeft carries the bar position from one change
 * to the next.
 */
package com.selvovia.su.index;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.selvovia.su.MyActivity;
import com.selvovia.su.R;
import com.selvovia.su.TranslucentTheme;

public class FunctionalActivity extends MyActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup mRadioGroup;
	private RadioButton convenience_btn, function_btn, protection_btn, security_btn;
	/**
	 * Bar offset in pixels for the last checked tab; view animations leave the bar's layout
	 * position unchanged, so each new slide starts from this value.
	 */
	private float mCurrentCheckedRadioLeft;
	private ScrollView mScrollView;
	private ImageView mImageView;
	private LinearLayout lint;
	private int width;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.functionality);
		TranslucentTheme.setVColor(this, R.color.hupo);

		// Width must be known before init, which sizes the bar from it.
		width = getResources().getDisplayMetrics().widthPixels;
		init();
		intent = getIntent();
		// The listener is already attached, so this setChecked runs onCheckedChanged while
		// mCurrentCheckedRadioLeft is still 0, sliding the bar in from the left edge; an "n"
		// outside 0 to 3 checks nothing here.
		int n = intent.getIntExtra("n", 0);
		switch (n) {
		case 0:
			convenience_btn.setChecked(true);
			break;
		case 1:
			security_btn.setChecked(true);
			break;
		case 2:
			function_btn.setChecked(true);
			break;
		case 3:
			protection_btn.setChecked(true);
			break;
		}
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();

	}

	private void init() {
		mRadioGroup = (RadioGroup) findViewById(R.id.functionality_radiogroup);
		convenience_btn = (RadioButton) findViewById(R.id.functionality_convenience_btn);
		function_btn = (RadioButton) findViewById(R.id.functionality_function_btn);
		protection_btn = (RadioButton) findViewById(R.id.functionality_protection_btn);
		security_btn = (RadioButton) findViewById(R.id.functionality_security_btn);
		mScrollView = (ScrollView) findViewById(R.id.functionality_scroll);
		lint = (LinearLayout) findViewById(R.id.functionality_lint);
		mImageView = (ImageView) findViewById(R.id.functionality_img);

		ViewGroup.LayoutParams para = lint.getLayoutParams();// 取控件lint当前的布局参数
		para.width = width / 4;// 指示条宽度设为屏幕宽度的四分之一
		lint.setLayoutParams(para);
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Maps the checked button to its offset with integer division: on a 1080 pixel screen the
	 * offsets are 0, 270, 540 and 810. Any other id, including -1 when nothing is checked, takes
	 * the last slot.
	 */
	private float getCurrentCheckedRadioLeft() {
		int currentId = mRadioGroup.getCheckedRadioButtonId();
		float current = 0;
		switch (currentId) {
		case R.id.functionality_convenience_btn:
			current = 0;
			break;
		case R.id.functionality_security_btn:
			current = width / 4;
			break;
		case R.id.functionality_function_btn:
			current = width / 4 * 2;
			break;
		default:
			current = width / 4 * 3;
			break;
		}
		return current;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.e("checkedId", checkedId + "");
		AnimationSet animationSet = new AnimationSet(true);
		float toXDelta = 0;
		TranslateAnimation translateAnimation;
		switch (checkedId) {
		case R.id.functionality_convenience_btn:
			toXDelta = 0;
			// Every case repeats these steps with its own target; setFillAfter(true) keeps the bar
			// drawn at the target once the 100 ms slide ends, and the stored offset is refreshed
			// after it starts so the next slide begins there.
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, toXDelta, 0, 0);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.setImageResource(R.drawable.convenience);
			lint.startAnimation(animationSet);
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
			break;
		case R.id.functionality_security_btn:
			toXDelta = width / 4;
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, toXDelta, 0, 0);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.setImageResource(R.drawable.security);
			Log.e("checkedId", checkedId + "");
			lint.startAnimation(animationSet);
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
			break;
		case R.id.functionality_function_btn:
			toXDelta = width / 4 * 2;
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, toXDelta, 0, 0);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.setImageResource(R.drawable.function);
			Log.e("checkedId", checkedId + "");
			lint.startAnimation(animationSet);
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
			break;
		// Any id beyond the first three, the protection button here, takes the last slot and its
		// image.
		default:
			toXDelta = width / 4 * 3;
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, toXDelta, 0, 0);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.setImageResource(R.drawable.protection);
			Log.e("checkedId", checkedId + "");
			lint.startAnimation(animationSet);
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
			break;
		}
		// Resets the scroll so the newly swapped image starts from its top.
		mScrollView.scrollTo(0, 0);
	}

}
