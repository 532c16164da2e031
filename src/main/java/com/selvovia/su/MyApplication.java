/*
 * Keeps process-wide state in static fields that other screens read and write directly: login ids
 * and token, the two service endpoints, the Volley request queue, shared in-memory lists and one
 * image loader. onCreate fills them when the process starts. It creates the queue before the
 * loader because the loader is built on it. The inner cache keeps decoded bitmaps in memory by URL
 * and also passes each stored bitmap with its URL to ComTools.saveBitmap2.
 */
package com.selvovia.su;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.util.LruCache;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.selvovia.su.dataclass.Address;
import com.selvovia.su.dataclass.Cart;
import com.selvovia.su.dataclass.Category;
import com.selvovia.su.dataclass.Classdata;
import com.selvovia.su.dataclass.Goods;
import com.selvovia.su.dataclass.Order;
import com.selvovia.su.dataclass.Student;
import com.selvovia.su.my.MyMessage;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    public static int userid = 0;
    public static int schoolid = 0;
    public static int studentid = 0;
    public static int addressid = 0;

    public static String school = "";
    public static String address = "";
    /**
     * Null until assigned; PayActivity sends it as the token field of its payorder request.
     */
    public static String token = null;

    /**
     * MallAllFragment posts its category requests to URL, and PayActivity posts its payment
     * requests to VURL.
     */
    public static String URL = "https://api.example/KidsService.asmx/getkids";
    public static String VURL = "https://api.example/KidsService.asmx/getkidsv";

    public static RequestQueue queue;

    public static List<Student> students;
    public static List<Address> myaddress;
    public static List<Goods> goods;
    public static List<Cart> mycart;
    public static List<Order> myorder;
    /**
     * MallAllFragment and its list adapter use this same list object, and fetched second levels
     * are stored on its entries, so they last for the whole process.
     */
    public static List<Category> caterory;
    public static List<Classdata> classdata;
    public static List<MyMessage> mymessage;

    public static ImageLoader mImageLoader;

    public static Boolean islogin = false;

    @Override
    public void onCreate() {
        super.onCreate();

        queue = Volley.newRequestQueue(this);//创建请求队列
        students = new ArrayList<Student>();

        myaddress = new ArrayList<Address>();
        goods = new ArrayList<Goods>();
        mycart = new ArrayList<Cart>();
        myorder = new ArrayList<Order>();
        caterory = new ArrayList<Category>();
        classdata = new ArrayList<Classdata>();
        mymessage = new ArrayList<MyMessage>();

        // Built once: getImageLoader creates it only while the static is null, using the queue
        // created above.
        mImageLoader = getImageLoader();

        JPushInterface.init(this);
        if (Build.VERSION.SDK_INT > 21) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }


    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(queue, new mImageCache());
        }
        return mImageLoader;
    }

    public class mImageCache implements ImageLoader.ImageCache {

        private LruCache<String, Bitmap> mCache;

        public mImageCache() {
            // The limit is in bytes because sizeOf returns byte counts: 10 × 1024 × 1024 =
            // 10,485,760, so a 1000×1000 ARGB_8888 bitmap (4,000 row bytes × 1000 rows =
            // 4,000,000) fits about twice before older entries are evicted.
            int maxSize = 10 * 1024 * 1024;
            mCache = new LruCache<String, Bitmap>(maxSize) {

                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }

            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            Log.i("imgcache", "get cache " + url);
            // A null here is a miss, which makes ImageLoader fetch the URL over the network.
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            Log.i("imgcache", "add cache " + url);
            if (bitmap != null) {
                mCache.put(url, bitmap);
                // The category adapters test for a local file by URL through ComTools.isFileExist
                // before they turn to the loader.
                ComTools.saveBitmap2(bitmap, url,getApplicationContext());
            }

        }
    }
}
