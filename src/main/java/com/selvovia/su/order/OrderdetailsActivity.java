/*
 * Shows the details of one order. The order is chosen by the index passed in the "no." extra,
 * which is read from MyApplication.myorder. The order's student id is matched against
 * MyApplication.students to find the school. The addressee, address, note and totals go into text
 * views, and the goods go into an orderListView through OrderComboAdapter. Which date rows appear
 * depends on the order's type text. init must run after setContentView, because the lookups need
 * the inflated layout.
 */
package com.selvovia.su.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvovia.su.MyActivity;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.dataclass.Cart;
import com.selvovia.su.dataclass.Order;
import com.selvovia.su.dataclass.Student;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderdetailsActivity extends MyActivity {
    TextView order_no, order_name, order_phone, order_address, order_school, order_details_note, order_details_total,oredr_createdate,order_paydate,order_odate;
    Intent i;
    orderListView list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details);
        // Must come after setContentView; before that, findViewById has no layout to search.
        init();
        i=getIntent();
        // A value of -1 means the extra was not supplied. The activity then finishes, and the
        // return keeps the rest of onCreate from using the index.
        int n=i.getIntExtra("no.",-1);
        if (n==-1){
            finish();
            return;
        }

        // The index must be a valid position in MyApplication.myorder; otherwise get throws.
        Order o=MyApplication.myorder.get(n);
        // The empty Student stands in when no student matches. The loop keeps the last match when
        // several ids are equal.
        Student s=new Student();
        for (int m=0;m<MyApplication.students.size();m++){
            if (o.getStudentsid()==MyApplication.students.get(m).getId()){
                s=MyApplication.students.get(m);
            }
        }
        order_no.setText(o.getTradeNo());
        order_name.setText(o.getAddressname());
        order_phone.setText(o.getAddressphone());
        String address="收货地址："+ o.getAddressDetail();
        order_address.setText(address);
        order_school.setText(s.getSchool());
        order_details_note.setText("我的留言:"+o.getNote());
        // Total and freight show two decimal places, rounded half up (12.5 shows as 12.50).
        order_details_total.setText("合计"+o.getTotalPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString()+"元(运费"+o.getFreight().setScale(2, BigDecimal.ROUND_HALF_UP).toString()+"元)");
        List<Cart> data=new ArrayList<Cart>();
        data=o.getGoodsdata();
        OrderComboAdapter adapter=new OrderComboAdapter(data,this);
        list.setAdapter(adapter);
        String c="创建时间:";
        String f="付款时间:";
        String j="完成时间:";
        // The type text selects the date rows. An order awaiting payment or a cancelled one shows
        // only the creation time; a completed one shows the creation, payment and completion
        // times.
        switch(o.getType()){
            case "待付款":oredr_createdate.setText(c+o.getCreateDate());
                order_paydate.setVisibility(View.GONE);
                order_odate.setVisibility(View.GONE);
                break;
            case "已完成":oredr_createdate.setText(c+o.getCreateDate());
                order_paydate.setVisibility(View.VISIBLE);
                order_paydate.setText(f+o.getPayDate());
                order_odate.setVisibility(View.VISIBLE);
                order_odate.setText(j+o.getUpdateDate());
                break;
            case "已取消":oredr_createdate.setText(c+o.getCreateDate());
                order_paydate.setVisibility(View.GONE);
                order_odate.setVisibility(View.GONE);
                break;
            // Any other type makes both date rows visible but sets no text on them, so they keep
            // whatever text they already hold.
            default:oredr_createdate.setText(c+o.getCreateDate());
                order_paydate.setVisibility(View.VISIBLE);
                order_odate.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Looks up every view field from the order_details layout; each one is used later in onCreate.
     */
    private void init(){
        order_no=(TextView) findViewById(R.id.order_details_no);
        order_name=(TextView) findViewById(R.id.order_details_name);
        order_phone=(TextView) findViewById(R.id.order_details_phone);
        order_address=(TextView) findViewById(R.id.order_details_address);
        order_school=(TextView) findViewById(R.id.order_details_school);
        order_details_note=(TextView) findViewById(R.id.order_details_note);
        order_details_total=(TextView) findViewById(R.id.order_details_total);
        oredr_createdate=(TextView)findViewById(R.id.order_details_createdate);
        order_paydate=(TextView)findViewById(R.id.order_details_paydate);
        order_odate=(TextView)findViewById(R.id.order_details_odate);
        list=(orderListView) findViewById(R.id.order_details_list);
    }
}
