/*
 * Two-pane category browser: a list of first-level categories from MyApplication.caterory and a
 * grid with the selected entry's second level. Row 0 opens ShoplistActivity for all goods. Any
 * other row shows its stored second level or fetches it with a getgoodstypetwo request that stores
 * the result on the entry, so a level is fetched only while it is still missing. A grid tap opens
 * ShoplistActivity for that second-level category. Views are looked up from the activity in
 * onActivityCreated, so the fragment's layout must be attached by then.
 */
package com.selvovia.su.category;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.dataclass.Category;
import com.selvovia.su.goods.ShoplistActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallAllFragment extends Fragment {

    private ListView all_list;
    private GridView all_grid;
    private CategoryOneAdapter oneAdapter;
    private CategoryTwoAdapter twoAdapter;

    List<Category> data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        View view=inflater.inflate(R.layout.mall_all,container,false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before the listeners below, which are set on the views it looks up.
        init();

        all_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 is the all-goods entry, sent with typeid 0; this code never loads or shows
                // a second level for it.
                if(i==0){
                    Intent intent=new Intent(getActivity(), ShoplistActivity.class);
                    intent.putExtra("isallgoods",true);
                    intent.putExtra("isall",true);
                    intent.putExtra("typeid",0);
                    intent.putExtra("title","全部商品");
                    startActivity(intent);
                }else {
                    // A null level has not been fetched yet; an empty list from the server is not
                    // null, so it is not fetched again.
                    if(data.get(i).getLower()==null){
                        getgoodstypetwo(i);
                        // Set right after queuing the request; the response arrives later on the
                        // main thread and compares against this selection.
                        oneAdapter.setSelectItem(i);
                        oneAdapter.notifyDataSetChanged();
                    }else {
                        updatetwo(data.get(i).getLower());
                        oneAdapter.setSelectItem(i);
                        oneAdapter.notifyDataSetChanged();
                    }

                }

            }
        });

        all_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("grid", "onItemClick: "+i );

                // Grid rows belong to the selected first-level entry, so n and i together pick the
                // category whose id is sent. Until that entry's level has come, the grid still
                // shows another one, and a tap opens nothing.
                int n=oneAdapter.getSelectItem();
                if(MyApplication.caterory.get(n).getLower()==null){
                    return;
                }

                Intent intent=new Intent(getActivity(), ShoplistActivity.class);
                intent.putExtra("isallgoods",true);
                // Example: the third cell under entry 2 sends one=2, two=2, the id of that
                // second-level entry as typeid, and the first-level type as title.
                intent.putExtra("one",n);
                intent.putExtra("two",i);
                intent.putExtra("typeid",MyApplication.caterory.get(n).getLower().get(i).getID());
                intent.putExtra("title",MyApplication.caterory.get(n).getType());
                startActivity(intent);
            }
        });

        // Starts on entry 1, the first one after the all-goods row; with fewer than two entries
        // the selection stays at 0 and the grid gets no adapter.
        if(data.size()>1){
            oneAdapter.setSelectItem(1);
            updatetwo(data.get(1).getLower());
        }
    }

    private void init(){
        data=new ArrayList<>();
        // data and the adapter share the application's list object, so levels stored on its
        // entries are seen by both.
        data=MyApplication.caterory;
        all_list=(ListView)getActivity().findViewById(R.id.mall_alllist);
        all_grid=(GridView)getActivity().findViewById(R.id.mall_allgrid);


        oneAdapter=new CategoryOneAdapter(MyApplication.caterory,getActivity());
        all_list.setAdapter(oneAdapter);

    }

    /**
     * A fresh adapter per level replaces the grid's previous one.
     */
    private void updatetwo(List<Category> two)
    {
        twoAdapter =new CategoryTwoAdapter(two,getActivity());
        all_grid.setAdapter(twoAdapter);
        twoAdapter.notifyDataSetChanged();
        Log.e("u","s");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only logs; nothing is reloaded when the fragment is shown again.
        if(hidden){
            Log.e("my","s");
        }
        else{
            Log.e("my","u");
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.e("my","u");
    }
    /**获取商品分类二级*/
    private void getgoodstypetwo(int index){
        // Fetches the second level for the entry at index, stores it on that entry and shows it
        // if that entry is still selected.
        // The index is read again when the request body is built, so caterory must keep its order
        // meanwhile.
        String url=MyApplication.URL;
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("aa", "post请求成功" + s.toString());
                try {
                    JSONObject obj = new JSONObject(s.toString());
                    String errcode = obj.getString("errcode");
                    obj.getString("errmsg");
                    if(errcode.equals("0")){
                        // Each element needs ID, Type and ImageUrl; a missing key throws, the
                        // level is not stored, and the next tap on that row requests it again.
                        JSONArray jsondata=new JSONArray(obj.getString("data"));

                        List<Category> two=new ArrayList<>();
                        for (int j=0;j<jsondata.length();j++){
                            JSONObject jsonad = jsondata.getJSONObject(j);
                            Category ca=new Category();
                            ca.setID(jsonad.getInt("ID"));
                            ca.setType(jsonad.getString("Type"));
                            ca.setImageUrl(jsonad.getString("ImageUrl"));

                            two.add(ca);
                        }
                        // Kept on the entry so later taps on this row skip the request.
                        MyApplication.caterory.get(index).setLower(two);

                        // Shown only while its entry is still the selected one.
                        if(oneAdapter.getSelectItem()==index){
                            updatetwo(two);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("aa", "post请求失败" + volleyError.toString());
                // getActivity is null once the fragment is detached, so the toast is skipped then;
                // the level stays null and a later tap retries.
                if(getActivity()!=null){
                    Toast.makeText(getActivity(),volleyError.toString(),Toast.LENGTH_LONG).show();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                // Example body: action=getgoodstypetwo with params {"typeid":5}; no token is sent.
                map.put("action", "getgoodstypetwo");
                JSONObject contentObj = new JSONObject();
                try {
                    contentObj.put("typeid", MyApplication.caterory.get(index).getID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", contentObj.toString());
                return map;
            }
        };

        mStringRequest.setTag("getgoodstypetwo");

        MyApplication.queue.add(mStringRequest);
    }
}
