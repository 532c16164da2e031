/*
 * Binds each Student in a shared list to a school_item row showing name, school, school code and a
 * default marker, and handles three row actions. Setting a default runs HttpPost.studentdefault on
 * a background thread, waits 500 ms and reads HttpPost.isOK. It then passes "0" or "1" to a
 * main-thread Handler, which on "0" clears every default flag, marks the tapped student and calls
 * HttpPost.udstudent. Editing opens AddschoolActivity with action 1 and the row position. Deleting
 * asks for confirmation; deletestudent then posts a Volley request and, on success, removes the
 * student by id and updates the default student kept in MyApplication.
 */
package com.selvovia.su.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvovia.su.HttpPost;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.dataclass.Student;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolAdapter extends BaseAdapter {
    Context context;
    /**
     * holder is one field reused across getView calls; each call sets it before use, and the click
     * listeners capture position rather than holder.
     */
    ViewHolder holder;
    List<Student> data;

    public SchoolAdapter(List<Student> data, Context context) {
        this.data = data;
        this.context = context;

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads items from data directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LayoutInflater inf = LayoutInflater.from(context);
        // Rows are recycled. A new row is inflated, its views are looked up once and stored as its
        // tag; a reused row gets its ViewHolder back from the tag. The texts and listeners below
        // are then reset for the new position.
        if (convertView == null) {
            convertView = inf.inflate(R.layout.school_item, null);
            holder = new ViewHolder();
            holder.school_name = (TextView) convertView.findViewById(R.id.myschool_name_text);
            holder.school_sname = (TextView) convertView.findViewById(R.id.myschool_sname_text);
            holder.school_code = (TextView) convertView.findViewById(R.id.myschool_code_text);
            holder.school_mr = (TextView) convertView.findViewById(R.id.myschool_mr_text);
            holder.school_edit_btn = (TextView) convertView.findViewById(R.id.myschool_edit_btn);
            holder.school_delete_btn = (TextView) convertView.findViewById(R.id.myschool_delete_btn);
            holder.gou = (ImageView) convertView.findViewById(R.id.myschool_mr_gou);
            holder.school_mr_btn = (LinearLayout) convertView.findViewById(R.id.myschool_mr_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.school_name.setText(data.get(position).getName());
        holder.school_sname.setText(data.get(position).getSchool());
        holder.school_code.setText(data.get(position).getSchoolcode());
        // isIsdefault selects both the check image and the label, so a row shows either gou_t with
        // the default label or gou_f with the set-as-default label.
        if (data.get(position).isIsdefault()) {
            holder.gou.setImageResource(R.drawable.gou_t);
            holder.school_mr.setText("默认学校");
        } else {
            holder.gou.setImageResource(R.drawable.gou_f);
            holder.school_mr.setText("设为默认");
        }
        holder.school_mr.setFocusable(false);
        holder.school_mr_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row that is already default does nothing; only a non-default student
                // triggers the request.
                if (!data.get(position).isIsdefault()) {
                    final int id = data.get(position).getId();
                    final int userid = MyApplication.userid;
                    // Created inside the click handler on the main thread, so handleMessage runs
                    // there and may change data and redraw.
                    final Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            if (msg.obj == "0") {
                                // Clears every flag before setting the tapped one, so exactly one
                                // student in data ends up default.
                                for (int i = 0; i < data.size(); i++) {
                                    data.get(i).setIsdefault(false);
                                }
                                data.get(position).setIsdefault(true);
                                notifyDataSetChanged();
                                HttpPost.udstudent();
                            } else {
                                Log.e("set", msg.obj.toString());
                            }
                        }
                    };
                    new Thread(new Runnable() {
                        public void run() {
                            try {

                                HttpPost.studentdefault(id, userid, context);
                                // The result is read from HttpPost.isOK after a fixed 500 ms
                                // pause; an interrupted sleep still falls through to that check.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Message msg = new Message();
                            // isOK true maps to "0" and false maps to "1"; the handler only logs
                            // the "1" case.
                            if (HttpPost.isOK) {
                                msg.obj = "0";
                            } else {
                                msg.obj = "1";
                            }
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            }
        });

        holder.school_edit_btn.setFocusable(false);
        holder.school_edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row position passed with action 1 is the index in data at bind time.
                Intent i = new Intent(context, AddschoolActivity.class);
                i.putExtra("action", 1);
                i.putExtra("position", position);
                context.startActivity(i);
            }
        });
        holder.school_delete_btn.setFocusable(false);
        holder.school_delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder b = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
                b.setMessage("确定删除？");
                b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The id is read when the user confirms, from whichever student is at this
                        // position then, and is sent as a string.
                        final String studentid = "" + data.get(position).getId();
                        final int userid = MyApplication.userid;
                        deletestudent(userid, studentid, context);
                    }
                });
                b.setNegativeButton("取消", null);
                b.show();
            }
        });

        return convertView;
    }



    /**
     * Posts a deletestudent request through the shared Volley queue. On errcode "0", it removes
     * the student with that id and adopts whichever student the server returns as the new
     * default. Volley delivers the callbacks on the main thread, so the list can be edited there.
     */
    public void deletestudent(final int userid, final String studentid, final Context context) {
        // Every request goes to the single MyApplication.VURL endpoint; the operation is chosen by
        // the action field set in getParams.
        String url = MyApplication.VURL;
        StringRequest mPostCommentResponse = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("aa", "post请求成功" + s);
                        try {
                            JSONObject obj = new JSONObject(s);
                            String errcode = obj.getString("errcode");
                            String errmsg = obj.getString("errmsg");
                            // errcode "0" is success; "10001" and every other code only show
                            // errmsg as a toast and leave the list unchanged.
                            if (errcode.equals("0")) {
                                Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();
                                // data holds the student the server now treats as default; an ID
                                // of 0 means none remains.
                                JSONObject student = obj.getJSONObject("data");
                                // The row is removed before the new default is searched for, so
                                // the loop below scans only the remaining students.
                                // Found by id: an earlier delete may have moved it from the tapped row.
                                for (int i = 0; i < data.size(); i++) {
                                    if (studentid.equals(data.get(i).getId() + "")) {
                                        data.remove(i);
                                        break;
                                    }
                                }
                                // studentid, schoolid and school are updated only when the
                                // server's default differs from MyApplication.studentid. Example:
                                // deleting default 5 with reply ID 7 sets studentid to 7 and marks
                                // student 7's row default; reply ID 0 clears school.
                                if (MyApplication.studentid != student.getInt("ID")) {
                                    MyApplication.studentid = student.getInt("ID");
                                    MyApplication.schoolid = student.getInt("SchoolID");
                                    if(student.getInt("ID")==0){
                                        MyApplication.school="";
                                    }else {
                                        // Matches by id to copy the school name and set the
                                        // default flag; if no remaining row has that id, school
                                        // keeps its old value.
                                        for (int i1 = 0; i1 < data.size(); i1++) {
                                            if (student.getInt("ID") == data.get(i1).getId()) {
                                                MyApplication.school = data.get(i1).getSchool();
                                                data.get(i1).setIsdefault(true);
                                            }
                                        }
                                    }
                                }
                                // Runs after every successful reply, even when the default did not
                                // change, so the removed row disappears.
                                notifyDataSetChanged();
                            } else if (errcode.equals("10001")) {
                                Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failures only log and show a toast; the list is not touched.
                Log.i("aa", "post请求失败" + volleyError.toString());
                Toast.makeText(context, "网络出错", Toast.LENGTH_LONG).show();
            }
        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // 准备post数据
                HashMap<String, String> map = new HashMap<>();
                // The form has three fields: action, the session token, and params, a JSON string
                // holding userid and studentid.
                map.put("action", "deletestudent");
                map.put("token", MyApplication.token);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("userid", userid);
                    obj.put("studentid", studentid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", obj.toString());
                return map;
            }
        };
        // Tagged deletestudent so the shared queue can cancel these requests by tag.
        mPostCommentResponse.setTag("deletestudent");
        MyApplication.queue.add(mPostCommentResponse);
    }

    /**
     * Holds one row's views so a recycled row skips findViewById; it is stored as the row's tag.
     */
    class ViewHolder {
        TextView school_name;
        TextView school_sname;
        TextView school_code;
        TextView school_edit_btn;
        TextView school_delete_btn;
        TextView school_mr;
        ImageView gou;
        LinearLayout school_mr_btn;
    }
}
