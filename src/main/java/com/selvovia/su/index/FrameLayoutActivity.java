/*
 * Hosts a four-tab bottom bar whose taps swap fragments inside R.id.content, and sends each launch
 * or new intent to a tab, the login screen, a message detail screen or a school-code dialog, based
 * on its extras. onCreate and onNewIntent both read the "message" flag, the "ff" flag and the
 * "action" index, then call setChioceItem. setChioceItem resets every tab icon, hides each
 * fragment already created and adds or shows the chosen one in a single transaction. Login state
 * comes from MyApplication.islogin. LoginActivity is started with request code 1, and a successful
 * result carrying "isfalse" opens the fourth tab.
 */
package com.selvovia.su.index;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selvovia.su.MyApplication;
import com.selvovia.su.PermissionUtils;
import com.selvovia.su.R;
import com.selvovia.su.jpush.PushSet;
import com.selvovia.su.my.AddschoolActivity;
import com.selvovia.su.my.MessageDetailActivity;
import com.selvovia.su.update.UpdateManager;
import com.selvovia.su.user.LoginActivity;

public class FrameLayoutActivity extends FragmentActivity implements View.OnClickListener {
	FragmentManager fManager;

	AlertDialog.Builder builder;

	/**
	 * Colour every tab label is reset to in clearChioce; nothing here changes a label afterwards,
	 * so all labels stay white.
	 */
	int white = Color.WHITE;
	private LinearLayout index_layout;
	private LinearLayout category_layout;
	private LinearLayout cart_layout;
	private LinearLayout user_layout;

	private ImageView home_image;
	private ImageView news_image;
	private ImageView shop_image;
	private ImageView my_image;
	private TextView home_text;
	private TextView news_text;
	private TextView shop_text;
	private TextView my_text;

	private FrameLayout flayout;
	private HomeFragment home;
	private NewsFragment news;
	private MallFragment mall;
	private MyFragment my;
	private ShopFragment shop;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
	 * the first press always warn rather than finish.
	 */
	private long exitTime = 0;
	Intent i;

	/**
	 * Callback handed to PermissionUtils; its switch has only a default case, so a granted
	 * permission triggers nothing here.
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {

		@Override
		public void onPermissionGranted(int requestCode) {
			switch (requestCode) {

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
			// The status bar is made transparent and the layout extends beneath it, with
			// LAYOUT_STABLE keeping insets steady when bars change.
			View decorView = getWindow().getDecorView();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		setContentView(R.layout.framelayout);
		fManager = getSupportFragmentManager();
		i = getIntent();
		// An "ff" of 3 asks for the school-code dialog; any other value, including the
		// missing-extra default 0, falls through to the "action" tab index.
		int flag = i.getIntExtra("ff", 0);
		// Binds the tab views before any setChioceItem call below, which uses them.
		initViews();
		// A "message" launch skips the permission request and update check that the other branch
		// runs. Without login it shows the first tab and starts LoginActivity for request code 1;
		// with login it shows the fourth tab and opens MessageDetailActivity.
		if (i.getBooleanExtra(KEY_MESSAGE, false)) {
			if (!MyApplication.islogin) {
				setChioceItem(0);
				Intent i = new Intent(this, LoginActivity.class);
				startActivityForResult(i, 1);
			} else {
				setChioceItem(3);
				Intent mi = new Intent(this, MessageDetailActivity.class);
				// Here i is the intent field, because the LoginActivity local belongs to the other
				// branch; a missing "id" passes -1.
				mi.putExtra("id", i.getIntExtra("id", -1));
				startActivity(mi);
			}
		} else {
			if (flag == 3) {
				setChioceItem(3);
				LayoutInflater factory = LayoutInflater.from(this);
				final View textEntryView = factory.inflate(R.layout.dialog_edit, null); //显示在dialog上面的文字框
				// The text is read only when the positive button is pressed, and whatever was
				// typed, empty included, goes to AddschoolActivity as "schoolcode"; the negative
				// button just dismisses.
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("请输入学校代码");
				builder.setView(textEntryView);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText code_edit = (EditText) textEntryView.findViewById(R.id.dialog_edit);
						String code = code_edit.getText().toString();
						Intent i = new Intent(FrameLayoutActivity.this, AddschoolActivity.class);
						i.putExtra("schoolcode", code);
						startActivity(i);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			} else {
				// "action" is the tab index itself, defaulting to 0; a value outside 0 to 3 leaves
				// every fragment hidden.
				int item = i.getIntExtra("action", 0);
				setChioceItem(item);
			}

			// Runtime permission requests exist only from Android 6.0; the answer returns through
			// onRequestPermissionsResult.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				PermissionUtils.requestPermission(this, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, mPermissionGrant);
			}
			UpdateManager manager = new UpdateManager(this);
			manager.checkUpdate();
		}
	}

	/**
	 * Binds tab icons, labels and click targets, then registers with JPush: when logged in the
	 * alias is the user id and the tags are the students' school ids joined by commas, so ids 12
	 * and 7 give "12,7", and with no students an empty string is passed.
	 */
	public void initViews() {
		home_image = (ImageView) findViewById(R.id.home_image);
		news_image = (ImageView) findViewById(R.id.news_image);
		shop_image = (ImageView) findViewById(R.id.shop_image);
		my_image = (ImageView) findViewById(R.id.my_image);
		home_text = (TextView) findViewById(R.id.home_text);
		news_text = (TextView) findViewById(R.id.news_text);
		shop_text = (TextView) findViewById(R.id.shop_text);
		my_text = (TextView) findViewById(R.id.my_text);
		index_layout = (LinearLayout) findViewById(R.id.index_layout);
		category_layout = (LinearLayout) findViewById(R.id.category_layout);
		cart_layout = (LinearLayout) findViewById(R.id.cart_layout);
		user_layout = (LinearLayout) findViewById(R.id.user_layout);
		index_layout.setOnClickListener(this);
		category_layout.setOnClickListener(this);
		cart_layout.setOnClickListener(this);
		user_layout.setOnClickListener(this);
		// 如下JPush
		JPushInterface.init(getApplicationContext());
		PushSet push = new PushSet(getApplicationContext());
		if (MyApplication.islogin) {
			int userid = MyApplication.userid;
			push.setAlias(userid + "");
			String tags = "";
			for (int i = 0; i < MyApplication.students.size(); i++) {
				if (i == 0) {
					tags = tags + MyApplication.students.get(i).getSchoolid();
				} else {
					tags = tags + "," + MyApplication.students.get(i).getSchoolid();
				}
			}
			push.setTag(tags);

		} else {
			push.setAlias();
		}
	}

	/**
	 * The first three tabs open directly; the fourth needs login, otherwise LoginActivity starts
	 * with request code 1 and the switch waits for onActivityResult.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.index_layout:
			setChioceItem(0);
			break;
		case R.id.category_layout:
			setChioceItem(1);
			break;
		case R.id.cart_layout:
			setChioceItem(2);
			break;
		case R.id.user_layout:
			if (!MyApplication.islogin) {
				Intent i = new Intent(this, LoginActivity.class);
				startActivityForResult(i, 1);
			} else
				setChioceItem(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Each fragment is created once, on first selection, and afterwards only hidden and shown, so
	 * it keeps its state. An index outside 0 to 3 still commits, leaving nothing visible and every
	 * icon unselected.
	 */
	public void setChioceItem(int index) {
		FragmentTransaction transaction = fManager.beginTransaction();
		clearChioce();
		hideFragments(transaction);
		switch (index) {
		case 0:
			home_image.setImageResource(R.mipmap.a1);
			if (home == null) {
				home = new HomeFragment();
				transaction.add(R.id.content, home);
			} else {
				transaction.show(home);
			}
			break;
		case 1:
			news_image.setImageResource(R.mipmap.a2);
			if (news == null) {
				news = new NewsFragment();
				transaction.add(R.id.content, news);
			} else {
				transaction.show(news);
			}

			break;
		case 2:
			shop_image.setImageResource(R.mipmap.a3);
			if (mall == null) {
				mall = new MallFragment();
				transaction.add(R.id.content, mall);
			} else {
				transaction.show(mall);
			}
			break;
		case 3:
			my_image.setImageResource(R.mipmap.a4);
			if (my == null) {
				my = new MyFragment();
				transaction.add(R.id.content, my);
			} else {
				transaction.show(my);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * Fragments not created yet are still null and are skipped.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (home != null) {
			transaction.hide(home);
		}
		if (news != null) {
			transaction.hide(news);
		}
		if (mall != null) {
			transaction.hide(mall);
		}
		if (my != null) {
			transaction.hide(my);
		}

	}

	public void clearChioce() {
		home_image.setImageResource(R.mipmap.a1_1);
		news_image.setImageResource(R.mipmap.a2_1);
		shop_image.setImageResource(R.mipmap.a3_1);
		my_image.setImageResource(R.mipmap.a4_1);
		home_text.setTextColor(white);
		news_text.setTextColor(white);
		shop_text.setTextColor(white);
		my_text.setTextColor(white);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back is consumed here, so the default finish never runs; exit decides whether to close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, keyEvent);
		}
	}

	/**
	 * Finishes only if the last warned press was at most 2000 ms ago: a press at 10000 ms warns
	 * and records 10000, one at 11500 gives 1500 and finishes, while one at 12500 gives 2500 and
	 * warns again.
	 */
	public void exit() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Only request code 1 is handled; the fourth tab opens when the result is RESULT_OK with
	 * "isfalse" true, and any other outcome keeps the current tab.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				boolean isfalse = data.getBooleanExtra("isfalse", false);
				if (isfalse)
					setChioceItem(3);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * setIntent makes later getIntent calls return this intent instead of the launch one. The
	 * routing mirrors onCreate but without the permission request and update check.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		int action = intent.getIntExtra("action", 0);
		int flag = intent.getIntExtra("ff", 0);
		if (intent.getBooleanExtra(KEY_MESSAGE, false)) {
			if (!MyApplication.islogin) {
				setChioceItem(0);
				Intent i = new Intent(this, LoginActivity.class);
				startActivityForResult(i, 1);
			} else {
				setChioceItem(3);
				Intent mi = new Intent(this, MessageDetailActivity.class);
				mi.putExtra("id", intent.getIntExtra("id", -1));
				Log.e("id", intent.getIntExtra("id", -1) + "");
				startActivity(mi);
			}
		} else if (flag == 3) {

			setChioceItem(3);
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.dialog_edit, null); //显示在dialog上面的文字框
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("请输入学校代码");
			builder.setView(textEntryView);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText code_edit = (EditText) textEntryView.findViewById(R.id.dialog_edit);
					String code = code_edit.getText().toString();
					Intent i = new Intent(FrameLayoutActivity.this, AddschoolActivity.class);
					i.putExtra("schoolcode", code);
					startActivity(i);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		} else {
			setChioceItem(action);
		}
	}

	/**
	 * Passes the result to PermissionUtils with the same grant callback used for the request.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
	}

	public static boolean isForeground = false;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	/**
	 * KEY_MESSAGE names the boolean extra that onCreate and onNewIntent check before routing to
	 * login or the message detail screen.
	 */
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
}
