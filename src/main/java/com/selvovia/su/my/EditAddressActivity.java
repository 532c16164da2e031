/*
 * Gathers an address from text fields and three chained place pickers, checks it, and sends it to
 * the server as either a new address or an update. The intent's "action" extra picks edit mode,
 * and in that mode the form is filled from the stored entry at "position". The province text
 * controls which cities are offered, and the city text controls which counties are offered. The
 * save click sets the result first and then hands off to HttpPost.
 */
package com.selvovia.su.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovia.su.HttpPost;
import com.selvovia.su.MyActivity;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.dataclass.Address;

/**
 * Adds an address, or with "action" 1 edits MyApplication.myaddress.get("position"). Province, city
 * and county are picked from InitCitiesdata's lists. HttpPost.setaddress / updateaddress toast and
 * finish this screen themselves on success.
 */
public class EditAddressActivity extends MyActivity {
    EditText name_edit, phone_edit, detail_edit, postcode_edit;
    TextView province_text, city_text, county_text;
    Button save_btn;
    /**
     * The launching intent is kept so the same intent object can be passed back as the result on
     * save.
     */
    Intent i;
    //action 1表示修改地址，其他值表示新增地址
    int action = -1, position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_address);
        // init must run before the prefill below, because the prefill writes into the fields that
        // init looks up.
        init();
        i = getIntent();
        action = i.getIntExtra("action", -1);
        if (action == 1) {
            position = i.getIntExtra("position", -1);
            // The position extra must be a valid index into MyApplication.myaddress; it is used
            // here and again on save to read the same entry's id.
            Address ad = MyApplication.myaddress.get(position);
            name_edit.setText(ad.getName());
            phone_edit.setText(ad.getPhone());
            province_text.setText(ad.getProvince());
            city_text.setText(ad.getCity());
            county_text.setText(ad.getCounty());
            detail_edit.setText(ad.getDetails());
        }
        //选择省份
        province_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose("选择省份", InitCitiesdata.mProvinceDatas, province_text);
            }
        });
        //选择城市
        city_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city choices are looked up by the province text on screen, so only a name
                // picked from the province dialog matches a key in the map.
                String province = province_text.getText().toString();
                if (province.isEmpty()) {
                    Toast.makeText(EditAddressActivity.this, "请先选择省份", Toast.LENGTH_SHORT).show();
                } else {
                    choose("选择城市", InitCitiesdata.mCitisDatasMap.get(province), city_text);
                }
            }
        });
        //选择区县
        county_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String city = city_text.getText().toString();
                if (city.isEmpty()) {
                    Toast.makeText(EditAddressActivity.this, "请先选择城市", Toast.LENGTH_SHORT).show();
                } else {
                    // The counties are keyed by the city text in the same way; because picking a
                    // new province clears the city, a stale city cannot select the wrong county
                    // list.
                    choose("选择区县", InitCitiesdata.mAreaDatasMap.get(city), county_text);
                }
            }
        });
        //保存地址
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int userid = MyApplication.userid;
                String name = name_edit.getText().toString();
                String phone = phone_edit.getText().toString();
                String province = province_text.getText().toString();
                String city = city_text.getText().toString();
                String county = county_text.getText().toString();
                String detail = detail_edit.getText().toString();
                String postcode = postcode_edit.getText().toString();
                // Postcode is the only field left out of this check, so it may be sent empty.
                if (name.isEmpty() || phone.isEmpty() || province.isEmpty() || city.isEmpty()
                        || county.isEmpty() || detail.isEmpty()) {
                    Toast.makeText(EditAddressActivity.this, "请完整填写地址信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set before the post, which finishes this screen on success: callers with
                // request codes 3 and 11 then read RESULT_OK.
                setResult(RESULT_OK, i);
                if (action == 1) {
                    // The id is turned into a String by adding it to "", because updateaddress
                    // takes the id as text.
                    String id = "" + MyApplication.myaddress.get(position).getId();
                    HttpPost.updateaddress(userid, id, province, city, county, detail, postcode, phone, name,
                            EditAddressActivity.this);
                } else {
                    // The first address (list still empty) gets flag 0 and becomes the default.
                    HttpPost.setaddress(userid, province, city, county, detail, postcode, phone, name,
                            MyApplication.myaddress.size(), EditAddressActivity.this);
                }
            }
        });
    }

    /**
     * Single-choice list dialog; picking a province clears city and county, picking a city clears
     * the county.
     */
    private void choose(String title, final String[] items, final TextView text) {
        // The dialog uses the Holo light theme, and tapping an item closes it after the listener
        // runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                text.setText(items[which]);
                // The text views are compared by reference to tell which picker fired, so one
                // listener can serve all three pickers.
                if (text == province_text) {
                    city_text.setText("");
                    county_text.setText("");
                } else if (text == city_text) {
                    county_text.setText("");
                }
            }
        });
        // A null listener lets Cancel just close the dialog and leave the text as it was.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void init() {
        name_edit = (EditText) findViewById(R.id.edit_address_name);
        phone_edit = (EditText) findViewById(R.id.edit_address_phone);
        province_text = (TextView) findViewById(R.id.edit_address_province);
        city_text = (TextView) findViewById(R.id.edit_address_city);
        county_text = (TextView) findViewById(R.id.edit_address_county);
        detail_edit = (EditText) findViewById(R.id.edit_address_detail);
        postcode_edit = (EditText) findViewById(R.id.edit_address_postcode);
        save_btn = (Button) findViewById(R.id.edit_address_save);
    }
}
