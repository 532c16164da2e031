/*
 * Builds the account tab and sends each tap to the matching screen. onCreateView inflates the
 * layout and registers this fragment as the click listener for every id in IDS. onClick then sorts
 * the taps by id: the five order entries open the order list with a status number, and the rest
 * open a screen with no extras.
 */
package com.selvovia.su.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvovia.su.About;
import com.selvovia.su.BindingActivity;
import com.selvovia.su.GuestbookActivity;
import com.selvovia.su.InformationActivity;
import com.selvovia.su.R;
import com.selvovia.su.WXGZH;
import com.selvovia.su.my.LTActivity;
import com.selvovia.su.my.MyMessageActivity;
import com.selvovia.su.my.MyaddressActivity;
import com.selvovia.su.my.MyschoolActivity;
import com.selvovia.su.order.OrderActivity;
import com.selvovia.su.user.ChangePasswordActivity;

/**
 * "My" tab (tab 3): one entry per account screen. The views are found on the inflated view, not
 * through getActivity(), so they cannot clash with the other tabs' ids.
 */
public class MyFragment extends Fragment implements View.OnClickListener {
    /**
     * Each id here must exist in R.layout.my, because onCreateView calls setOnClickListener on the
     * view found for it without a null check; an id added here also needs a case in onClick, or
     * its tap falls to default and does nothing.
     */
    private static final int[] IDS = {R.id.my_all_order, R.id.my_pending_pay, R.id.my_back_order,
            R.id.my_delivery_order, R.id.my_over_order, R.id.my_school, R.id.my_address,
            R.id.my_message, R.id.my_password, R.id.my_binding, R.id.my_about,
            R.id.my_information, R.id.my_guestbook, R.id.my_wxgzh, R.id.my_lt};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my, container, false);
        // Every entry shares one listener (this), so the click target is told apart only by
        // v.getId() in onClick.
        for (int id : IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The five order cases differ only in the number passed, so the order screen alone decides
        // what each number filters; for example, my_delivery_order passes 3.
        switch (v.getId()) {
            case R.id.my_all_order:
                openorder(0);
                break;
            case R.id.my_pending_pay:
                openorder(1);
                break;
            case R.id.my_back_order:
                openorder(2);
                break;
            case R.id.my_delivery_order:
                openorder(3);
                break;
            case R.id.my_over_order:
                openorder(4);
                break;
            case R.id.my_school:
                open(MyschoolActivity.class);
                break;
            case R.id.my_address:
                open(MyaddressActivity.class);
                break;
            case R.id.my_message:
                open(MyMessageActivity.class);
                break;
            case R.id.my_password:
                open(ChangePasswordActivity.class);
                break;
            case R.id.my_binding:
                open(BindingActivity.class);
                break;
            case R.id.my_about:
                open(About.class);
                break;
            case R.id.my_information:
                open(InformationActivity.class);
                break;
            case R.id.my_guestbook:
                open(GuestbookActivity.class);
                break;
            case R.id.my_wxgzh:
                open(WXGZH.class);
                break;
            case R.id.my_lt:
                open(LTActivity.class);
                break;
            default:
                break;
        }
    }

    //订单页，ord：0全部 1待付款 2待发货 3待收货 4已完成
    private void openorder(int ord) {
        // The number travels as the int extra "ord", so OrderActivity must read it under that same
        // key.
        Intent i = new Intent(getActivity(), OrderActivity.class);
        i.putExtra("ord", ord);
        startActivity(i);
    }

    /**
     * Opens the given screen with a bare intent; no extras are added, so each target must work
     * without any input from this tab.
     */
    private void open(Class<?> c) {
        startActivity(new Intent(getActivity(), c));
    }
}
