/*
 * Builds the home screen, which has a banner carousel filled from a server request, four function
 * buttons, four video tiles and a button that opens a web page. onActivityCreated binds the views
 * through init and then starts getrollpic. The Volley reply from getrollpic fills adList and posts
 * to datahandler, which runs initAdData. initAdData adds one dot per ad, then calls addDynamicView
 * to build one ImageView per ad, install MyAdapter and the page listener, and call startAd. After
 * that, a background ScrollTask advances currentItem every four seconds and posts to handler,
 * which moves the ViewPager on the main thread, and MyPageChangeListener updates the title and the
 * dots.
 */
package com.selvovia.su.index;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.selvovia.su.ComTools;
import com.selvovia.su.HttpPost;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.dataclass.AdDomain;
import com.selvovia.su.player.PlayerActivity;
import com.selvovia.su.player.VideoXML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    //功能区按钮
    private Button convenience_btn,security_btn,function_btn,protection_btn;
    //视频区按钮
    private LinearLayout video1_btn,video2_btn,video3_btn,video4_btn,subtn;
    //轮播图
    private TextView tv_title; //显示轮播图广告标题
    private FrameLayout imgFrame;  // 图片帧布局
    private ViewPager adViewPager; //显示轮播图广告的viewpager
    private LinearLayout dot_layout; // 表示广告页数的点布局
    private List<ImageView> imageViews; //显示轮播图广告的图片（多个）
    private List<View> dots; //表示广告页数的点（多个）
    private List<AdDomain> adList; //轮播图资源数据的集合
    private List<View> dotList;
    /**
     * Created by startAd only after ads arrive, so it stays null when the request fails or returns
     * a nonzero errcode; onDestroyView checks for that.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Written by the scroll thread and by onPageSelected on the main thread, so it is volatile;
     * handler reads it to choose the page.
     */
    private volatile int currentItem  = 0; //当前图片的索引号
    /**
     * Built on each successful load in addDynamicView, over the same adList and imageViews lists
     * this fragment holds.
     */
    MyAdapter adapter;
    //视频
    private VideoXML video1,video2,video3,video4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.home, container, false);
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run before the listener block below, because it assigns every button field the
        // listeners are set on.
        init();
        // The request is asynchronous, so the banner stays empty until a reply with errcode 0
        // arrives.
        getrollpic();

        //功能区按钮监听事件
        convenience_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four function buttons open the same activity and differ only in the int
                // extra n, which is 0 to 3 in button order.
                Intent intent=new Intent(getActivity(), FunctionalActivity.class);
                intent.putExtra("n",0);
                startActivity(intent);
            }
        });
        security_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), FunctionalActivity.class);
                intent.putExtra("n",1);
                startActivity(intent);
            }
        });
        function_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), FunctionalActivity.class);
                intent.putExtra("n",2);
                startActivity(intent);
            }
        });
        protection_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), FunctionalActivity.class);
                intent.putExtra("n",3);
                startActivity(intent);
            }
        });
        subtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed web address in whatever app handles ACTION_VIEW, normally a
                // browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://kids.example/mobile/"));
                startActivity(intent);
            }
        });
        video1_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("video1_btn","onClick:");
                // IsNull on the VideoXML built in init decides whether there is something to play;
                // otherwise its getUrl result goes to PlayerActivity under the key url. The three
                // other tiles repeat this with their own VideoXML.
                if (video1.IsNull()){
                    Toast.makeText(getActivity(),"请检查网络后重启APP",Toast.LENGTH_LONG).show();
                }else {
                    Intent i = new Intent(getActivity(), PlayerActivity.class);
                    i.putExtra("url", video1.getUrl());
                    startActivity(i);
                }
            }
        });
        video2_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("video1_btn","onClick:");
                if (video2.IsNull()){
                    Toast.makeText(getActivity(),"请检查网络后重启APP",Toast.LENGTH_LONG).show();
                }else {
                    Intent i = new Intent(getActivity(), PlayerActivity.class);
                    i.putExtra("url", video2.getUrl());
                    startActivity(i);
                }
            }
        });
        video3_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("video1_btn","onClick:");
                if (video3.IsNull()){
                    Toast.makeText(getActivity(),"请检查网络后重启APP",Toast.LENGTH_LONG).show();
                }else {
                    Intent i = new Intent(getActivity(), PlayerActivity.class);
                    i.putExtra("url", video3.getUrl());
                    startActivity(i);
                }
            }
        });
        video4_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("video1_btn","onClick:");
                if (video4.IsNull()){
                    Toast.makeText(getActivity(),"请检查网络后重启APP",Toast.LENGTH_LONG).show();
                }else {
                    Intent i = new Intent(getActivity(), PlayerActivity.class);
                    i.putExtra("url", video4.getUrl());
                    startActivity(i);
                }
            }
        });
    }

    private void init(){
        adList = new ArrayList<AdDomain>();
        imageViews = new ArrayList<ImageView>();
        dots = new ArrayList<View>();
        dotList = new ArrayList<View>();
        // Views are looked up through the activity rather than the inflated view, which works
        // because this fragment's layout is already attached when onActivityCreated runs.
        tv_title = (TextView)getActivity().findViewById(R.id.tv_title);
        adViewPager = (ViewPager)getActivity().findViewById(R.id.vp);
        dot_layout = (LinearLayout)getActivity().findViewById(R.id.dot_layout);
        imgFrame = (FrameLayout)getActivity().findViewById(R.id.img_frame);
        convenience_btn=(Button)getActivity().findViewById(R.id.home_convenience_btn);
        security_btn=(Button)getActivity().findViewById(R.id.home_security_btn);
        function_btn=(Button)getActivity().findViewById(R.id.home_function_btn);
        protection_btn=(Button)getActivity().findViewById(R.id.home_protection_btn);
        video1_btn=(LinearLayout)getActivity().findViewById(R.id.home_video1_btn);
        video2_btn=(LinearLayout)getActivity().findViewById(R.id.home_video2_btn);
        video3_btn=(LinearLayout)getActivity().findViewById(R.id.home_video3_btn);
        video4_btn=(LinearLayout)getActivity().findViewById(R.id.home_video4_btn);
        subtn=(LinearLayout) getActivity().findViewById(R.id.home_subtn);
        //设置图片宽高
        Resources resources =getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        ViewGroup.LayoutParams para = imgFrame.getLayoutParams();
        // Banner height is 65% of screen width; a 1080-pixel-wide screen gives (int)702.0 = 702
        // pixels.
        para.height = (int) (width*0.65);
        imgFrame.setLayoutParams(para);
        //视频
        video1=new VideoXML("h0342vijxjt");
        video2=new VideoXML("m03410qli21");
        video3=new VideoXML("o0360i0lz25");
        video4=new VideoXML("i036055j0p5");

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner's scroll thread ends with the view it turns.
        if(scheduledExecutorService != null){
            scheduledExecutorService.shutdown();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing only logs; the banner executor keeps running while the fragment is
        // hidden.
        if (hidden) {
            //不在最前端界面显示
            Log.e("pa", "f");

        } else {
            //重新显示到最前端
            Log.e("pa", "t");
        }
    }

    /**
     * Receives the single success message from getrollpic, whose obj is the "0" literal set there.
     */
    private Handler datahandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its activity has nothing to show on.
            if(msg.obj == "0" && getActivity() != null){
                initAdData();
            }
        }
    };

    /**
     * 初始化广告数据数据并设置Adapter
     */
    private void initAdData() {

        // Each dot is 10 dp square with 5 dp margins on every side; at density 2.0 that is a 20x20
        // pixel dot with 10-pixel margins, so 40 pixels per dot across the row.
        float density = getActivity().getResources().getDisplayMetrics().density;
        // Creates one dot per ad; addDynamicView indexes dots by the same positions, so this loop
        // must finish first.
        for(int i=0;i<adList.size();i++) {
            View v =  LayoutInflater.from(getActivity()).inflate(R.layout.dot, null);
            RadioGroup.LayoutParams Params = new RadioGroup.LayoutParams((int) (10 * density), (int) (10 * density));
            int margin = (int)(5*density);
            Params.setMargins(margin,margin,margin,margin);
            dot_layout.addView(v, Params);
            dots.add(v);
            Log.e("dot",""+i);
        }
        addDynamicView();          //动态加载控件 并调用startAd()
    }

    /**
     * 动态加载
     */
    private void addDynamicView() {
        // 为每张图片创建一个ImageView, 设置ImageView的属性
        for (int i = 0; i < adList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            //加载图片
            String img = HttpPost.getutf8(adList.get(i).getPicture());
            if(img != null && !img.equals("")){
                // A local copy is preferred; ComTools checks that it exists and returns the
                // decoded Bitmap directly.
                boolean isFileExist = ComTools.isFileExist(img,getActivity());
                if(isFileExist){
                    //文件存在,读取本地图片
                    Bitmap bitmap = ComTools.getBitmap2(img,getActivity());
                    imageView.setImageBitmap(bitmap);
                }else {
                    // Otherwise the shared Volley ImageLoader fetches the image asynchronously,
                    // showing R.drawable.img while loading and on error.
                    ImageLoader.ImageListener listener =
                            ImageLoader.getImageListener(imageView, R.drawable.img, R.drawable.img);
                    MyApplication.mImageLoader.get(img, listener);
                }

            }

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 将ImageView添加到列表中
            imageViews.add(imageView);

            // dots.get(i) relies on initAdData having created exactly adList.size() dots.
            dots.get(i).setVisibility(View.VISIBLE);
            //"圆点"添加到List里面去
            dotList.add(dots.get(i));
        }
        // 设置Adapter
        adapter = new MyAdapter(adList,imageViews);
        // Adapter and listener are set before startAd, so the first scroll tick has pages to move
        // to.
        adViewPager.setAdapter(adapter);
        // 设置监听，主要是设置点点的背景
        adViewPager.setOnPageChangeListener(new MyPageChangeListener());
        startAd();
    }

    /**
     * 开始轮播图切换
     */
    private void startAd() {
        // Each call makes a new single-thread executor; the first tick comes 1 second after start,
        // then one every 4 seconds at a fixed rate.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 延迟1秒后，每四秒钟切换一次图片显示
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
    }


    /**
     * 监听Viewpager中页面的改变的监听器
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Starts at 0, matching the ViewPager's initial page.
         */
        private int oldPosition = 0;

        /**
         * Fires for swipes and for handler-driven moves alike; storing position in currentItem
         * makes the next auto-scroll continue from the page the user left. For example, on a move
         * from page 0 to page 1, dot 0 gets dot_normal, dot 1 gets dot_focused, and oldPosition
         * becomes 1.
         */
        public void onPageSelected(int position) {
            //记录当前页面的索引号
            currentItem = position;
            AdDomain ad = adList.get(position);
            tv_title.setText(ad.getName());
            //根据图片索引推断出应该显示的点
            dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            dots.get(position).setBackgroundResource(R.drawable.dot_focused);
            oldPosition = position;

        }
        public void onPageScrollStateChanged(int arg0) {

        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    }

    /**
     * ViewPager的广告条目适配器
     */
    private class MyAdapter extends  PagerAdapter{
        /**
         * These are the same list objects as the fragment's fields, so clearing adList in
         * getrollpic also changes what getCount reports.
         */
        List<AdDomain> adList;
        List<ImageView> imageViews;

        /**View集合 用于传入  而不在ViewPager里去 findViewById**/
        public MyAdapter(List<AdDomain> adList, List<ImageView> imageViews) {
            this.adList = adList;
            this.imageViews = imageViews;
        }

        //返回广告的数量
        public int getCount() {
            return adList.size();
        }

        //是否是同一个视图
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity works because instantiateItem returns the page view itself as its key.
            return arg0 == arg1;
        }

        public Object instantiateItem(ViewGroup container, int position) {

            // Each position maps to the same prebuilt ImageView from addDynamicView, and
            // destroyItem removes that view when the pager drops the page.
            ImageView iv = imageViews.get(position);
            ((ViewPager) container).addView(iv);

            /**给图片设置点击事件**/
            AdDomain domain = adList.get(position);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return iv;
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }
        public void finishUpdate(View arg0) {}
        public Parcelable saveState() { return null; }
        public void restoreState(Parcelable arg0, ClassLoader arg1) {}
        public void startUpdate(View arg0) {}
    }

    //定义一个任务，用于切换图片
    private class ScrollTask implements Runnable {

        /**
         * Runs on the executor thread, so it only computes the next index and leaves
         * setCurrentItem to handler on the main thread.
         */
        public void run() {
            // Holding the adViewPager lock keeps the update of currentItem and the post together
            // within each ScrollTask run.
            synchronized (adViewPager) {
                //设置图片的索引
                currentItem = (currentItem + 1) % imageViews.size();
                handler.obtainMessage().sendToTarget();
            }
        }
    };

    /**
     * 接收子线程传递过来的数据，主要就是跟新广告图片
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The message is empty; the target page is read from currentItem when the message is
            // handled, so a swipe between post and delivery can change it.
            adViewPager.setCurrentItem(currentItem);
        }
    };

    private void getrollpic() {
        // POSTs the form field action=getrollpic to MyApplication.URL; Volley delivers both
        // callbacks on the main thread.
        String url = MyApplication.URL;

        StringRequest request = new StringRequest(Request.Method.POST, url,
        new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("aa","post请求成功" + s);

                //处理结果
                try {
                    JSONObject obj = new JSONObject(s);
                    // getString throws JSONException when errcode or errmsg is absent, which lands
                    // in the catch and leaves the banner empty.
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    // Only errcode "0" is handled; any other code ends here with no toast.
                    if(errcode.equals("0")){
                        // data arrives as a string that holds a JSON array, and fastjson parses
                        // each element into an AdDomain.
                        JSONArray jsondata = new JSONArray(obj.getString("data"));
                        // Clearing before refilling keeps a repeated reply from duplicating ads.
                        adList.clear();
                        for(int j=0;j<jsondata.length();j++) {
                            JSONObject jsonad = jsondata.getJSONObject(j);
                            AdDomain adDomain = JSON.parseObject(jsonad.toString(),AdDomain.class);
                            adList.add(adDomain);
                        }
                        Log.e("json","11111111111");
                        // datahandler calls initAdData only while the fragment still has an
                        // activity, and it tests for the object "0" set here.
                        Message msg = new Message();
                        msg.obj = "0";
                        datahandler.sendMessage(msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("aa","post请求失败" + volleyError.toString());
                // A failure toast needs an attached activity, so the toast is skipped once the
                // fragment has left it.
                if(getActivity() != null){
                    Toast.makeText(getActivity(),volleyError.toString(),Toast.LENGTH_LONG).show();
                }
            }
        }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String > map = new HashMap<String, String>();
                map.put("action","getrollpic");

                return map;
            }
        };
        // The tag lets the shared queue cancel this request with cancelAll.
        request.setTag("getrollpic");
        //将请求加入队列
        MyApplication.queue.add(request);


    }
    }
