/*
 * Builds the mall screen, which has a search box, a cart button and a three-tab pager whose tabs
 * are a RadioGroup with a sliding underline. onActivityCreated reads the screen width, then init
 * binds the views and sizes the underline to a third of the width, iniListener wires the group and
 * the pager, and iniVariable installs the three child fragments. Tab clicks and page swipes stay
 * in step: checking a radio button moves the pager and slides the underline, and selecting a page
 * clicks the matching radio button. mCurrentCheckedRadioLeft holds the underline's current left
 * offset, where the next slide starts.
 */
package com.selvovia.su.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.TranslucentTheme;
import com.selvovia.su.category.MallAllFragment;
import com.selvovia.su.category.MallSFragment;
import com.selvovia.su.category.MallXFragment;
import com.selvovia.su.goods.SearchHistory;
import com.selvovia.su.my.CartActivity;
import com.selvovia.su.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class MallFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    float density;
    private RelativeLayout search;
    private ViewPager mViewPager;
    ImageView cart;
    private List<Fragment> fragmentList;
    private RadioGroup mRadioGroup;
    /**
     * Screen width in pixels, set before init because init and every offset computation divide it
     * by 3.
     */
    int width;
    private RadioButton mRadioButton1,mRadioButton2,mRadioButton3;
    //动画
    private LinearLayout lint;
    /**
     * Pixel offset where the underline now sits, which is 0, width/3 or width/3*2; each slide
     * starts from here.
     */
    private float mCurrentCheckedRadioLeft;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mall, container, false);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 状态栏(透明化)：第一个参数为上下文，第二个参数为沉浸的view
        TranslucentTheme.setColor(getActivity(), R.id.mall_top);
        density =getResources().getDisplayMetrics().density;
        width = getResources().getDisplayMetrics().widthPixels;

        // The order matters: init needs width, and iniListener and iniVariable need the views that
        // init binds.
        init();
        iniListener();
        iniVariable();

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchHistory.class);
                startActivity(intent);
            }
        });
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users are sent to login with request code 1 instead of to the cart.
                if (!MyApplication.islogin){
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(i,1);
                }else{
                    Intent i = new Intent(getActivity(), CartActivity.class);
                    startActivity(i);
                }
            }
        });

        // If this changes the checked button, onCheckedChanged runs while mCurrentCheckedRadioLeft
        // is still 0, so the first tab's slide goes from 0 to 0.
        mRadioButton1.setChecked(true);
        mViewPager.setCurrentItem(0);

        // 记录当前RadioButton的位置的左侧位置
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
    }


    private void iniListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
        mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
    }

    private void  init(){
        cart = (ImageView)getActivity().findViewById(R.id.mall_cart);
        mRadioGroup = (RadioGroup)getActivity().findViewById(R.id.mall_radiogroup);
        mRadioButton1 = (RadioButton)getActivity().findViewById(R.id.mall_allbtn);
        mRadioButton2 = (RadioButton)getActivity().findViewById(R.id.mall_btnb);
        mRadioButton3 = (RadioButton)getActivity().findViewById(R.id.mall_xbtn);
        lint = (LinearLayout)getActivity().findViewById(R.id.mall_lint);
        search = (RelativeLayout)getActivity().findViewById(R.id.mall_search);
        mViewPager = (ViewPager)getActivity().findViewById(R.id.mall_pager);

        ViewGroup.LayoutParams para = lint.getLayoutParams();
        // The underline spans one tab; a screen 1080 pixels wide gives 360.
        para.width = width/3;
        lint.setLayoutParams(para);
    }

    private void iniVariable() {
        fragmentList = new ArrayList<>();
        MallAllFragment allFragment = new MallAllFragment();
        MallSFragment sFragment = new MallSFragment();
        MallXFragment xFragment = new MallXFragment();
        fragmentList.add(allFragment);
        fragmentList.add(sFragment);
        fragmentList.add(xFragment);
        // getChildFragmentManager keeps the pages as children of this fragment.
        mViewPager.setAdapter(new MyFrageStatePagerAdapter(getChildFragmentManager()));
    }


    /**
     * 获取当前被选中的RadioButton距离左侧的距离
     */
    private float getCurrentCheckedRadioLeft() {
        float left;
        // Uses integer division; at width 1080 this returns 0, 360 or 720. The default branch
        // covers the third button and also the case where no button is checked (-1).
        switch (mRadioGroup.getCheckedRadioButtonId()) {
            case R.id.mall_allbtn:{
                left = 0;
                break;
            }
            case R.id.mall_btnb:{
                left = width/3;
                break;
            }
            default:{
                left = width/3*2;
                break;
            }
        }
        return left;
    }

    /**
     * 充当ViewPager的适配器
     */
    class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

        public MyFrageStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            // Returns the instance made in iniVariable for that position; positions 0 to 2 match
            // the three radio buttons.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.e("checkedId",""+checkedId);
        // Each branch slides the underline from mCurrentCheckedRadioLeft to its own tab's offset
        // in 100 ms, and fillAfter keeps it there; going from tab 0 to tab 2 at width 1080 moves
        // it from 0 to 720. The group's checked id already equals checkedId here, so
        // getCurrentCheckedRadioLeft at the end returns the new tab's offset.
        AnimationSet animationSet = new AnimationSet(true);
        switch (checkedId) {
            case R.id.mall_allbtn:{
                TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, 0f, 0f, 0f);
                animationSet.addAnimation(translateAnimation);
                // 动画开始前不应用初始变换
                animationSet.setFillBefore(false);
                // 如果fillAfter的属性值设置为true，则动画播放完之后，控件会停留在动画播放完时的状态；
                // 如果fillAfter的属性值设置为false，则动画播放完之后，控件会恢复动画播放前的状态。
                animationSet.setFillAfter(true);
                animationSet.setDuration(100);
                // When the change came from a swipe, the pager is already on this page.
                mViewPager.setCurrentItem(0);
                lint.startAnimation(animationSet);
                mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
                break;
            }
            case R.id.mall_btnb:{
                TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, width/3, 0f, 0f);
                animationSet.addAnimation(translateAnimation);
                // 动画开始前不应用初始变换
                animationSet.setFillBefore(false);
                // 如果fillAfter的属性值设置为true，则动画播放完之后，控件会停留在动画播放完时的状态；
                // 如果fillAfter的属性值设置为false，则动画播放完之后，控件会恢复动画播放前的状态。
                animationSet.setFillAfter(true);
                animationSet.setDuration(100);
                mViewPager.setCurrentItem(1);
                Log.e("checkedId",""+checkedId);
                lint.startAnimation(animationSet);
                mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
                break;
            }
            // Covers mall_xbtn and any other id.
            default:{
                TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, width/3*2, 0f, 0f);
                animationSet.addAnimation(translateAnimation);
                // 动画开始前不应用初始变换
                animationSet.setFillBefore(false);
                // 如果fillAfter的属性值设置为true，则动画播放完之后，控件会停留在动画播放完时的状态；
                // 如果fillAfter的属性值设置为false，则动画播放完之后，控件会恢复动画播放前的状态。
                animationSet.setFillAfter(true);
                animationSet.setDuration(100);
                mViewPager.setCurrentItem(2);
                Log.e("checkedId",""+checkedId);
                lint.startAnimation(animationSet);
                mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
                break;
            }
        }

    }

    /**
     * ViewPager滑动的时候，设置选中的RadioButton
     */
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {

        }
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        /**
         * performClick checks the button, which fires onCheckedChanged only when the check
         * actually changes, so a tab that is already checked neither slides again nor changes
         * page.
         */
        public void onPageSelected(int position) {
            if (position == 0) {
                mRadioButton1.performClick();
            } else if (position == 1) {
                mRadioButton2.performClick();
            } else if (position == 2) {
                mRadioButton3.performClick();
            }
        }
    }
}
