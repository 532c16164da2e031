/*
 * Shows a grid of goods loaded page by page from one POST endpoint, either filtered by category
 * and sex or searched by name. onCreate chooses between a fixed sex tab strip, generated category
 * tabs or no tabs, then loadData starts a worker thread that queues a Volley request. The response
 * parser fills result and count, then posts what 2 (replace) or 4 (append) to handler, which
 * copies result into data, ends the pull indicator and refreshes the adapter. Tab changes and
 * pulls share page, typeid, msex and IsAllGoods, reset or advance page, and reload.
 */
package com.selvovia.su.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvovia.su.MyActivity;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.TranslucentTheme;
import com.selvovia.su.dataclass.Category;
import com.selvovia.su.dataclass.Goods;
import com.selvovia.su.my.CartActivity;
import com.selvovia.su.pullableview.PullToRefreshLayout;
import com.selvovia.su.pullableview.PullableGridView;
import com.selvovia.su.user.LoginActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the checked-change listener for both the sex tab group and the generated category
 * group, and tells them apart only by checked id in onCheckedChanged.
 */
public class ShoplistActivity extends MyActivity implements
		RadioGroup.OnCheckedChangeListener {
	Intent intent;
	RadioGroup category_radio, sex_radio;// 选项卡
	PullToRefreshLayout layout;
	PullableGridView shop_list;// 宝贝列表
	TextView title;// 标题
	ImageView cart;
	private ImageView mImageView;// 横向滑动的图
	/**
	 * data is the list the adapter shows. result is refilled by each response parser, then copied
	 * into data by handler, so the two lists must stay distinct objects.
	 */
	List<Goods> data, result;
	GoodsAdapter adapter;
	private HorizontalScrollView mHorizontalScrollView; // 顶部悬浮框
	/**
	 * Left edge in pixels of the checked tab, used as the start point of the next indicator slide.
	 */
	private float mCurrentCheckedRadioLeft;// 图片x方向平移
	/**
	 * handler applies a parsed page. shandler checks the category tab whose child index is in
	 * msg.what.
	 */
	private Handler handler, shandler;
	float density;
	/**
	 * one indexes MyApplication.caterory for the parent category. two is the subcategory to select
	 * first, shifted by one when used because the "全部" tab takes child 0.
	 */
	int one;
	int two;
	/**
	 * 1-based page sent as pageindex. It is reset to 1 on refresh or a tab change and incremented
	 * on load-more.
	 */
	int page = 1;
	/**
	 * Total from the last successful response's "data1", handed to the refresh layout together
	 * with the shown list size.
	 */
	int count;
	/**
	 * typeid and msex are the filters sent to the server. msex is -1 for all and 1 or 2 for the
	 * sex tabs. getgoods compares both to drop pages for a tab that is no longer chosen.
	 */
	int typeid, msex = -1;// 性别
	boolean IsAllGoods = true, issearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list);
		density = getResources().getDisplayMetrics().density;
		init();
		intent = getIntent();
		TranslucentTheme.setVColor(this, R.color.hupo);
		title.setText(intent.getStringExtra("title"));
		// The adapter holds the same data list, so handler's changes appear after
		// notifyDataSetChanged.
		adapter = new GoodsAdapter(data, this);
		shop_list.setAdapter(adapter);
		shop_list.setFocusable(false);
		shop_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("list", "onclick");
				final int p = position;
				// Position indexes data, the list that handler also publishes as
				// MyApplication.goods. The same index is passed on as extra "p".
				final Goods goods = data.get(p);
				// Combo goods open the combo screen with only the index. Other goods have their
				// fields copied into extras.
				if (goods.getIscom()) {
					Intent i = new Intent(ShoplistActivity.this,
							GoodsComboActivity.class);
					i.putExtra("p", p);
					startActivity(i);
				} else {

					Intent i = new Intent(ShoplistActivity.this,
							GoodsdetailsActivity.class);
					i.putExtra("p", p);
					i.putExtra("id", goods.getId());
					i.putExtra("name", goods.getGoodsname());
					// Rounded half up, so a price of 12.345 is passed as "12.35".
					i.putExtra("price", ""
							+ goods.getPrice().setScale(2, BigDecimal.ROUND_HALF_UP));
					i.putExtra("img", goods.getImgurl());
					i.putExtra("smallimg", goods.getSmallimgurl());
					i.putExtra("sizeimg", goods.getSizeimgurl());
					i.putExtra("type", goods.getType());
					i.putExtra("saletype", goods.getSaleType());
					i.putExtra("istg", goods.getIstg());
					startActivity(i);
				}
			}
		});
		cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a login, the login screen is started for a result with request code 1
				// instead of the cart.
				if (!MyApplication.islogin) {
					Intent i = new Intent(ShoplistActivity.this,
							LoginActivity.class);
					startActivityForResult(i, 1);
				} else {
					Intent i = new Intent(ShoplistActivity.this,
							CartActivity.class);
					startActivity(i);
				}
			}
		});
		// 获取初始位置
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		// Overwrites the field's initial true, so the request body and later offsets follow the
		// extra.
		IsAllGoods = intent.getBooleanExtra("isallgoods", false);
		issearch = intent.getBooleanExtra("issearch", false);
		// isallgoods with isall hides the whole strip. isallgoods alone shows generated category
		// tabs. Otherwise the fixed sex tabs show.
		if (intent.getBooleanExtra("isallgoods", false)) {
			if (intent.getBooleanExtra("isall", false)) {
				mHorizontalScrollView.setVisibility(View.GONE);
			} else {
				category_radio.setVisibility(View.VISIBLE);
				sex_radio.setVisibility(View.GONE);
				// 生成子类选项卡
				initradio();
			}
		} else {
			category_radio.setVisibility(View.GONE);
			sex_radio.setVisibility(View.VISIBLE);
		}
		// This typeid drives the first load. The tab selection queued by initradio is handled on
		// the main thread after onCreate returns, then replaces typeid with the chosen tab's id
		// and loads again.
		typeid = intent.getIntExtra("typeid", 0);
		// Code 2 means the loaded page replaces the list.
		loadData(2);
	}

	private void init() {
		layout = (PullToRefreshLayout) findViewById(R.id.shop_refresh_view);
		layout.setOnRefreshListener(new MyListener());
		shop_list = (PullableGridView) findViewById(R.id.shop_list);
		cart = (ImageView) findViewById(R.id.shop_list_cart);
		title = (TextView) findViewById(R.id.shop_title);
		category_radio = (RadioGroup) findViewById(R.id.shop_list_radiogroup);
		sex_radio = (RadioGroup) findViewById(R.id.shop_sex_radiogroup);
		sex_radio.setOnCheckedChangeListener(this);
		mImageView = (ImageView) findViewById(R.id.img1);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		data = new ArrayList<Goods>();
		result = new ArrayList<Goods>();
		// Created on the main thread, so handleMessage may touch views even though requests start
		// on worker threads. Any what other than 2 or 4 skips both list updates and only refreshes
		// the bookkeeping below.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					data.clear();
					data.addAll(result);
					layout.refreshFinish(0);
					break;
				case 4:
					data.addAll(result);
					layout.loadmoreFinish(0);
					break;
				}
				// Assigns the list reference itself, so later changes to data are seen through
				// MyApplication.goods.
				MyApplication.goods = data;
				layout.setItemSize(count);
				layout.setResultSize(data.size());
				// An empty list gets a transparent background instead of the grey one.
				if (data.size() == 0) {
					shop_list.setBackgroundResource(R.color.transparent);
				} else {
					shop_list.setBackgroundResource(R.color.goods_hui);
				}
				adapter.notifyDataSetChanged();
				Log.e("up", "11");
			}
		};
		// msg.what is a child index. Child 0 is "全部", so two + 1 selects the subcategory at index
		// two.
		shandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				((RadioButton) category_radio.getChildAt(msg.what))
						.setChecked(true);

			}
		};
	}

	/**
	 * @Func 子类选项卡
	 * */
	private void initradio() {
		LayoutInflater inflater = LayoutInflater.from(this);
		RadioButton allRadio = (RadioButton) inflater.inflate(
				R.layout.radio_category, null);
		// "全部" gets id 0 and subcategory i gets id i + 1. In onCheckedChanged, id 0 therefore
		// means the parent category and id k > 0 means getLower().get(k - 1).
		allRadio.setText("全部");
		allRadio.setId(0);
		// Each tab is 80dp by 30dp. The indicator offsets (id * 80 * density) rely on this width.
		RadioGroup.LayoutParams RadioParams = new RadioGroup.LayoutParams(
				(int) (80 * density), (int) (30 * density));
		category_radio.addView(allRadio, RadioParams);
		one = intent.getIntExtra("one", 0);
		two = intent.getIntExtra("two", 0);
		// MyApplication.caterory must already hold an entry at index one, or get throws.
		for (int i = 0; i < MyApplication.caterory.get(one).getLower().size(); i++) {
			RadioButton radio = (RadioButton) inflater.inflate(
					R.layout.radio_category, null);
			radio.setText(MyApplication.caterory.get(one)
					.getLower().get(i).getType());
			radio.setId(i + 1);
			category_radio.addView(radio, RadioParams);
		}
		// The listener is attached only after all tabs are added.
		category_radio.setOnCheckedChangeListener(this);
		// Posting through shandler defers the selection to the main thread after the current work
		// ends, instead of checking the tab inline.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = two + 1;
				shandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Tab id times its 80dp width. For example, id 3 at density 2 gives 480px, and id 0 or none
	 * checked (-1) gives 0.
	 */
	private float getCurrentCheckedRadioLeft() {
		float left = 0;
		// Only the category strip uses id-based offsets. The sex tabs set their offsets directly
		// in onCheckedChanged.
		if (IsAllGoods) {
			switch (category_radio.getCheckedRadioButtonId()) {
			case -1: // none checked yet
			case 0:
				break;

			default:
				left = category_radio.getCheckedRadioButtonId() * 80 * density;
				break;
			}
		}
		return left;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Sex tabs arrive as layout ids, "全部" as 0 and subcategories as 1..n. Each branch slides
		// the indicator from the old left to the tab's position, resets page to 1, clears data,
		// reloads with code 2, then stores the new left and scrolls the strip.
		Log.e("checkedId", checkedId + "");
		final AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation;
		switch (checkedId) {
		case R.id.shop_allsex:
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo1), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			// Fill-after keeps the indicator at its end position once the 100 ms slide finishes.
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			{
				msex = -1;
				page = 1;
				data.clear();
				loadData(2);

			}
			Log.e("checkedId", checkedId + "");
			mImageView.startAnimation(animationSet);// 动画开始
			// The sex tabs sit at 0, 80dp and 160dp, and these assignments store those offsets.
			mCurrentCheckedRadioLeft = 0;
			mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft
					- (int) getResources().getDimension(R.dimen.rdo2), 0);
			break;
		case R.id.shop_man:
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo2), 0f, 0f);
			animationSet.addAnimation(translateAnimation);	 
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			{
				msex = 1;
				page = 1;
				data.clear();
				loadData(2);
			}
			Log.e("checkedId", checkedId + "");
			mImageView.startAnimation(animationSet);// 动画开始
			mCurrentCheckedRadioLeft = 80 * density;
			mHorizontalScrollView
					.smoothScrollTo(
							(int) (mCurrentCheckedRadioLeft - 80 * density), 0);
			break;
		case R.id.shop_woman:
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, (int) (160 * density), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			{
				msex = 2;
				page = 1;
				data.clear();
				loadData(2);
			}
			Log.e("checkedId", checkedId + "");
			mImageView.startAnimation(animationSet);// 动画开始
			// Woman at density 2 stores 320px, so the strip scrolls to 160px.
			mCurrentCheckedRadioLeft = 160 * density;
			mHorizontalScrollView
					.smoothScrollTo(
							(int) (mCurrentCheckedRadioLeft - 80 * density), 0);
			break;
		case 0:
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo1), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			{
				// "全部" filters by the parent category's own ID.
				typeid = MyApplication.caterory.get(one).getID();
				page = 1;
				data.clear();
				loadData(2);

			}
			Log.e("checkedId", checkedId + "");
			mImageView.startAnimation(animationSet);// 动画开始
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
			mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft
					- (int) getResources().getDimension(R.dimen.rdo2), 0);
			break;
		default:
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, checkedId * 80 * density, 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			{
				// For example, checkedId 3 uses getLower().get(2), matching the i + 1 ids from
				// initradio.
				typeid = MyApplication.caterory.get(one).getLower()
						.get(checkedId - 1).getID();
				page = 1;
				data.clear();
				loadData(2);

			}
			Log.e("checkedId", checkedId + "");
			Log.e("checkedId", checkedId + "");
			mImageView.startAnimation(animationSet);// 动画开始
			// Category tabs exist only when isallgoods is set, so IsAllGoods is true here and the
			// offset is checkedId * 80 * density.
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
			mHorizontalScrollView
					.smoothScrollTo(
							(int) (mCurrentCheckedRadioLeft - 80 * density), 0);
			break;
		}

	}

	/**
	 * @Func 加载数据
	 * */
	private void loadData(final int what) {
		// The worker thread only reads the current filters and queues a request. The parsed page
		// comes back through handler with the same what.
		new Thread(new Runnable() {

			@Override
			public void run() {
				int schoolid = MyApplication.schoolid;
				// Search mode uses the title text as the query. Both modes ask for 10 items per
				// page ordered by "ID".
				if(issearch){
					goodsname(title.getText().toString(), schoolid, page, "ID",
							10,what);
				}else{
				getgoods(msex, typeid, schoolid, page, "ID", 10, what);
				}
			}
		}).start();
	}

	/**
	 * Ends the pending refresh or load-more with code 1 so the pull indicator stops. A failed
	 * load-more gives its page back, so the next one asks for it again.
	 */
	private void FAIL(int what) {
		switch (what) {
		case 2:
			layout.refreshFinish(1);
			break;
		case 4:
			page--;
			layout.loadmoreFinish(1);
			break;
		}
	}

	/**
	 * @param sex
	 *            性别 1 男 2 女
	 * @param typeid
	 *            typeid
	 * @param schoolid
	 *            学校ID
	 * @param pageindex
	 *            当前页
	 * @param orderinfo
	 *            升降序
	 * @param pagesize
	 *            一页数据
	 * @Func 按类型加载宝贝信息
	 * */
	private void getgoods(final int sex, final int typeid,
			final int schoolid, final int pageindex, final String orderinfo,
			final int pagesize, final int what) {
		// All filters go into one JSON string under "params", alongside the "action" name.
		String url = MyApplication.URL;
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("aa", "post请求成功" + response);
						// A page for a tab that is no longer chosen is dropped.
						if (typeid != ShoplistActivity.this.typeid || sex != msex) {
							return;
						}
						try {
							JSONObject obj = new JSONObject(response);
							// "errcode" and "errmsg" must both be present, or getString throws and
							// the catch below only logs. Only errcode "0" parses the page; other
							// codes go to FAIL.
							String errcode = obj.getString("errcode");
							obj.getString("errmsg");
							// result and count are cleared before parsing, so a non-zero errcode
							// leaves them empty.
							result.clear();
							count = 0;
							if (errcode.equals("0")) {
								JSONArray jsondata = new JSONArray(obj
										.getString("data"));
								for (int j = 0; j < jsondata.length(); j++) {
									JSONObject jsonad = jsondata
											.getJSONObject(j);
									Goods g = new Goods();
									g.setId(jsonad.getInt("ID"));
									g.setGoodsname(jsonad.getString("GoodsName"));
									// The price is built from its string form, so BigDecimal keeps
									// its exact decimal digits.
									BigDecimal price = new BigDecimal(jsonad
											.getString("Price"));
									g.setPrice(price);
									g.setImgurl(jsonad.getString("ImgUrl"));
									g.setSmallimgurl(jsonad
											.getString("SmallImgUrl"));
									g.setSizeimgurl(jsonad
											.getString("SizeImgUrl"));
									g.setNote(jsonad.getString("Note"));
									// The goods type is filled from "SchoolID", and this is the
									// value later passed as extra "type".
									g.setType(jsonad.getInt("SchoolID"));
									g.setSaleType(jsonad.getInt("SaleType"));
									g.setIstg(jsonad.getBoolean("IsGroupBuy"));
									g.setIscom(jsonad.getBoolean("IsCombo"));
									g.setComboid(jsonad.getInt("ComboID"));
									result.add(g);
									Log.e("name", g.toString());
								}
								// "data1" is read as the total, which handler gives to the layout.
								count = obj.getInt("data1");
								Message msg = handler.obtainMessage();
								msg.what = what;
								handler.sendMessage(msg);
							} else {
								FAIL(what);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.i("aa", "post请求失败" + volleyError.toString());

				Toast.makeText(ShoplistActivity.this, volleyError.toString(),
						Toast.LENGTH_LONG).show();
				// A network error shows its text in a toast and ends the pending indicator through
				// FAIL.
				FAIL(what);
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "getallgoodsbytypenew");
				JSONObject obj = new JSONObject();
				try {
					// IsAllGoods chooses the server's filter mode. Sex -1 means no sex filter.
					obj.put("IsAllGoods", IsAllGoods);
					obj.put("Sex", sex);
					obj.put("typeid", typeid);
					obj.put("schoolid", schoolid);
					obj.put("pageindex", pageindex);
					obj.put("pagesize", pagesize);
					obj.put("orderinfo", orderinfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				map.put("params",obj.toString());
				return map;
			}
		};
		// The tag groups these requests so queue.cancelAll can target them.
		request.setTag("getgoods");
		MyApplication.queue.add(request);
	}

	/**
	 * @param goodsname
	 *            宝贝名称
	 * @param schoolid
	 *            学校ID
	 * @param pageindex
	 *            当前页
	 * @param orderinfo
	 *            升降序
	 * @param pagesize
	 *            一页数据
	 * @Func 按名称搜索宝贝信息
	 * */
	private void goodsname(final String goodsname, final int schoolid,
			final int pageindex, final String orderinfo, final int pagesize,final int what) {
		String url = MyApplication.URL;
		// Parsing matches getgoods except that no stale check is made.
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("aa", "post请求成功" + response);
						try {
							JSONObject obj = new JSONObject(response);
							String errcode = obj.getString("errcode");
							obj.getString("errmsg");
							result.clear();
							count = 0;
							if (errcode.equals("0")) {
								JSONArray jsondata = new JSONArray(obj
										.getString("data"));
								for (int j = 0; j < jsondata.length(); j++) {
									JSONObject jsonad = jsondata
											.getJSONObject(j);
									Goods g = new Goods();
									g.setId(jsonad.getInt("ID"));
									g.setGoodsname(jsonad.getString("GoodsName"));
									BigDecimal price = new BigDecimal(jsonad
											.getString("Price"));
									g.setPrice(price);
									g.setImgurl(jsonad.getString("ImgUrl"));
									g.setSmallimgurl(jsonad
											.getString("SmallImgUrl"));
									g.setSizeimgurl(jsonad
											.getString("SizeImgUrl"));
									g.setNote(jsonad.getString("Note"));
									g.setType(jsonad.getInt("SchoolID"));
									g.setSaleType(jsonad.getInt("SaleType"));
									g.setIstg(jsonad.getBoolean("IsGroupBuy"));
									g.setIscom(jsonad.getBoolean("IsCombo"));
									g.setComboid(jsonad.getInt("ComboID"));
									result.add(g);
									Log.e("name", g.toString());
								}
								count = obj.getInt("data1");
							}
							// The message is sent even when errcode is not "0". Since result was
							// cleared, a refresh then empties the grid and a load-more adds
							// nothing.
							Message msg = handler.obtainMessage();
							msg.what = what;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.i("aa", "post请求失败" + volleyError.toString());

				Toast.makeText(ShoplistActivity.this, volleyError.toString(),
						Toast.LENGTH_LONG).show();
				FAIL(what);
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "getgoodsbygoodsname");
				JSONObject obj = new JSONObject();
				try {
					obj.put("goodsname", goodsname);
					obj.put("schoolid", schoolid);
					obj.put("pageindex", pageindex);
					obj.put("pagesize", pagesize);
					obj.put("orderinfo", orderinfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				map.put("params",obj.toString());
				return map;
			}
		};
		request.setTag("goodsname");
		MyApplication.queue.add(request);
	}

	/**
	 * Replaces the shared category list with the server's and then builds the category tabs from
	 * it. The list is cleared only when errcode is "0".
	 */
	private void getgoodstype() {
		String url = MyApplication.URL;
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("aa", "post请求成功" + response);
						try {
							JSONObject obj = new JSONObject(response);
							String errcode = obj.getString("errcode");
							obj.getString("errmsg");
							if (errcode.equals("0")) {
								JSONArray jsondata = new JSONArray(obj
										.getString("data"));
								MyApplication.caterory.clear();
								for (int j = 0; j < jsondata.length(); j++) {
									JSONObject jsonad = jsondata
											.getJSONObject(j);
									// Each element is mapped to a Category with fastjson from its
									// JSON text.
									Category category = JSON.parseObject(
											jsonad.toString(), Category.class);
									MyApplication.caterory.add(category);
								}
								Log.e("json", "11111111111");
								initradio();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.i("aa", "post请求失败" + volleyError.toString());

				Toast.makeText(ShoplistActivity.this, volleyError.toString(),
						Toast.LENGTH_LONG).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "getgoodstype");
				return map;
			}
		};
		request.setTag("getallgoods");
		MyApplication.queue.add(request);
	}

	/**
	 * Both actions wait 500 ms through a fresh Handler before changing page and loading.
	 */
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// A refresh returns to page 1 and replaces the list with code 2.
					page = 1;
					loadData(2);
				}
			}.sendEmptyMessageDelayed(0, 500);

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// A load-more asks for the next page and appends it with code 4. If the load
					// fails, FAIL undoes this increment.
					page++;
					loadData(4);
				}
			}.sendEmptyMessageDelayed(0, 500);
		}

	}

}
