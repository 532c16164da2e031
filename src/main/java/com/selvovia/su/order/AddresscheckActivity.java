/*
 * Shows the saved addresses held in the shared MyApplication.myaddress list and hands the tapped
 * one back to the screen that opened it. A tap writes the id, name, phone and a joined address
 * string into the launching Intent, then closes the screen. onCreate has already passed that
 * Intent to setResult as the RESULT_OK result. The add button opens EditAddressActivity unless 20
 * addresses already exist, and when that returns OK the list is redrawn from the same shared list.
 */
package com.selvovia.su.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovia.su.MyActivity;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.dataclass.Address;
import com.selvovia.su.my.EditAddressActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改地址界面
 */
public class AddresscheckActivity extends MyActivity {
    ListView chenk_list;
    TextView address_check_add;
    List<Address> data;
    AddresscheckAdapter adapter;
    /**
     * The Intent this screen was started with. It is the same object passed to setResult, and
     * onItemClick adds the chosen address's extras to it.
     */
    Intent i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_check);
        i = getIntent();
        init();
        data = new ArrayList<Address>();

        // The adapter is given the shared list itself, so notifyDataSetChanged later shows
        // whatever has been added to it.
        data=MyApplication.myaddress;

        adapter = new AddresscheckAdapter(data, AddresscheckActivity.this);
        chenk_list.setAdapter(adapter);
        chenk_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                i.putExtra("id", data.get(position).getId());
                i.putExtra("name", data.get(position).getName());
                i.putExtra("phone", data.get(position).getPhone());
                // Province, city, county and details are joined with no separator into one display
                // string.
                i.putExtra("address", data.get(position).getProvince() + data.get(position).getCity() + data.get(position).getCounty() + data.get(position).getDetails());
                AddresscheckActivity.this.finish();
            }
        });
        address_check_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New addresses are allowed only while fewer than 20 are stored. At 20, a dialog
                // asks the user to delete one first.
                if(MyApplication.myaddress.size()<20){
                Intent i=new Intent(AddresscheckActivity.this, EditAddressActivity.class);
                startActivityForResult(i,3);}
                else{
                    android.app.AlertDialog.Builder b=new AlertDialog.Builder(AddresscheckActivity.this);
                    b.setTitle("数量已达上限请删除后操作");
                    b.setNegativeButton("取消", null);
                    b.show();
                }
            }
        });

        // This is set before any tap, so leaving with back also reports RESULT_OK. The caller's id
        // check (0 when the extra is absent) tells the two cases apart.
        setResult(RESULT_OK, i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }

    private void init() {
        chenk_list = (ListView) findViewById(R.id.address_check_list);
        address_check_add = (TextView) findViewById(R.id.address_check_add);
    }
}
