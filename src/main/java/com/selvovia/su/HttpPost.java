/*
 * Sends the app's student and delivery-address requests to one server endpoint and mirrors the
 * replies into shared lists and fields in MyApplication. Every request is a form POST to
 * MyApplication.VURL with an action name, the token and a JSON params string, and every reply is
 * read as JSON whose errcode "0" means success. The list loaders run asynchronously and rebuild
 * MyApplication.students or myaddress on the main thread, then udstudent or udaddress copy the
 * default entry into the current-selection fields. Add and edit calls finish their editing
 * Activity on success, while the default-switch and delete calls block the caller and report
 * through the shared isOK flag. getutf8 percent-encodes the last path segment of a URL.
 */
package com.selvovia.su;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.selvovia.su.dataclass.Address;
import com.selvovia.su.dataclass.Student;
import com.selvovia.su.goods.ShoplistActivity;
import com.selvovia.su.jpush.PushSet;
import com.selvovia.su.my.AddschoolActivity;
import com.selvovia.su.my.EditAddressActivity;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPost {
    /**
     * One client shared by every request here, so all calls reuse its connection pool and
     * dispatcher threads.
     */
    public static OkHttpClient mclient = new OkHttpClient();
    /**
     * Result slot for studentdefault, deleteaddress and addressdefault: each sets it false before
     * its request, and the reply handler sets it true only on errcode "0", so it is meaningful
     * only after the blocking call returns. All three share it, so two of them running at once on
     * different threads would overwrite each other's result.
     */
    public static Boolean isOK = false;

    /**
     * Shows errmsg as a long toast from any thread by posting to the UI thread; context must be an
     * Activity because it is cast to one, and the reply handlers that call this run off the main
     * thread.
     */
    public static void toast(Context context,String errmsg){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs call on the calling thread and hands its reply or failure to callback, as enqueue
     * would on OkHttp's own thread.
     */
    private static void execute(Call call, Callback callback){
        // Because onResponse sits inside the same try, an IOException thrown while reading the
        // body also lands in onFailure. The call blocks the current thread, so it has to run off
        // Android's main thread, where network I/O is refused.
        try {
            callback.onResponse(call, call.execute());
        } catch (IOException e) {
            callback.onFailure(call, e);
        }
    }

    public static String getutf8(String url){
       String Url = url ;
        if (!Url.isEmpty()&&!Url.equals("null")){
            // With no slash at all, l is -1, so the kept prefix is empty and the name starts at
            // index 0.
            int l =  Url.lastIndexOf("/");
            int d =  Url.lastIndexOf(".");
            // A last segment without a dot has no extension to keep apart.
            if (d <= l) d = Url.length();
            String name =  Url.substring(l+1,d) ;
            // URLEncoder.encode without a charset uses the platform default, and it turns spaces
            // into "+" rather than "%20".
            String encoded =  URLEncoder.encode(name) ;
            Log.e("zhongwen",name);
            // Prefix up to and including the slash, then the encoded name, then the dot and
            // extension; with no extension Url.substring(d) is empty.
            Url = Url.substring(0,l+1)+encoded+Url.substring(d) ;
        }
        return Url;
    }

    public static String addAction(String url,String action){
        StringBuilder s = new StringBuilder(url);
        s.append(action);
        return s.toString();
    }
    //student list
    public static void getstudent(int userid, Context context){
        // Fetches the user's students; the reply is processed on the main thread of context, which
        // must be an Activity.
        String url = MyApplication.VURL ;
        FormBody.Builder params = new FormBody.Builder();
        params.add("action","getstudent");
        params.add("token", MyApplication.token);
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All request values travel as one JSON string in the "params" form field beside action
        // and token; every request in this class uses the same layout.
        params.add("params", obj.toString());
        Request request = new Request.Builder()
                .url(url) //创建请求的网址
                .post(params.build())//添加参数 (返回类型 RequestBody )
                .build();
        // Runs on OkHttp's thread; a network failure is ignored, leaving the existing list
        // untouched.
        mclient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a final string for use inside
                // the Runnable.
                final String s = response.body().string();
                Log.e("loadindexdata", "onResponse: " + s);
                // The shared list is refilled on the main thread, where the screens showing it draw it.
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(s);
                            String errcode = obj.getString("errcode");
                            // Read only so that a reply without errmsg throws here, before the
                            // list is cleared, leaving the old list in place.
                            obj.getString("errmsg");
                            // Cleared before errcode is checked, so any non-zero errcode leaves
                            // the list empty and the default-student fields unchanged.
                            MyApplication.students.clear();
                            if (errcode.equals("0")) {
                                JSONArray data = new JSONArray(obj.getString("data"));
                                String tags="";
                                for (int j = 0; j < data.length(); j++) {
                                    JSONObject jsonstu = data.getJSONObject(j);
                                    Student stu  = new Student();
                                    // The Student is appended first and then filled through index
                                    // j, which lines up because the list was just cleared; a
                                    // JSONException on any field stops the loop, keeping the
                                    // earlier students and skipping the tag and default steps.
                                    MyApplication.students.add(stu) ;
                                    MyApplication.students.get(j).setId(jsonstu.getInt("ID"));
                                    MyApplication.students.get(j).setName(jsonstu.getString("StudentName"));
                                    MyApplication.students.get(j).setBirthday(jsonstu.getString("Birthday"));
                                    MyApplication.students.get(j).setSex(jsonstu.getString("Sex"));
                                    MyApplication.students.get(j).setChest(jsonstu.getString("Chest"));
                                    MyApplication.students.get(j).setWaist(jsonstu.getString("Waist"));
                                    MyApplication.students.get(j).setHeight(jsonstu.getString("Height"));
                                    MyApplication.students.get(j).setWeight(jsonstu.getString("Weight"));
                                    MyApplication.students.get(j).setGradeid(jsonstu.getString("GradeID"));
                                    MyApplication.students.get(j).setClassid(jsonstu.getString("ClassID"));
                                    MyApplication.students.get(j).setClassname(jsonstu.getString("ClassName"));
                                    // getBoolean accepts a JSON boolean or the strings
                                    // "true"/"false"; any other value throws and ends the loop.
                                    MyApplication.students.get(j).setIsdefault(jsonstu.getBoolean("DefaultNum"));
                                    MyApplication.students.get(j).setSchool(jsonstu.getString("SchoolName"));
                                    MyApplication.students.get(j).setSchoolid(jsonstu.getInt("SchoolID"));
                                    // Builds a comma-separated list of school IDs in list order
                                    // without removing repeats: students at schools 3, 7 and 3
                                    // give "3,7,3".
                                    if (j==0){
                                        tags=tags+jsonstu.getInt("SchoolID");
                                    }else {
                                        tags=tags+","+jsonstu.getInt("SchoolID");
                                    }

                                    MyApplication.students.get(j).setSchoolcode(jsonstu.getString("SchoolCode"));
                                    MyApplication.students.get(j).setSchoolLevel(jsonstu.getString("SchoolLevel"));
                                }
                                // The joined IDs are handed to PushSet as the push tag, only after
                                // the whole list has parsed.
                                PushSet push = new PushSet(context.getApplicationContext());
                                push.setTag(tags);
                                // Copies the default student's school and IDs into MyApplication
                                // now that the list is complete.
                                HttpPost.udstudent();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    //add student
    public static void addstudent(int userid, String studentname, String sex, String birthday
            , String height, String weight, String chest, String waist
            , String schoolid, String classname, int classid, int gradeid ,String schoolname,int flag, AddschoolActivity context){
        // Registers a new student from the editing screen; schoolname is not sent and is used only
        // for MyApplication.school when flag is 0.
        String url = MyApplication.VURL ;
        FormBody.Builder params = new FormBody.Builder();
        params.add("action","regstudent");
        params.add("token", MyApplication.token);
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid);
            obj.put("studentname",studentname);
            obj.put("sex",sex);
            obj.put("birthday",birthday);
            obj.put("height",height);
            obj.put("weight",weight);
            obj.put("chest",chest);
            obj.put("waist",waist);
            obj.put("schoolid",schoolid);
            obj.put("classname",classname);
            obj.put("classid",classid);
            obj.put("gradeid",gradeid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.add("params", obj.toString());
        Request request = new Request.Builder()
                .url(url) //创建请求的网址
                .post(params.build())//添加参数 (返回类型 RequestBody )
                .build();
        // A network failure is dropped silently, so the screen stays open with no message.
        mclient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Unlike the list loaders, this handler runs on OkHttp's thread and reaches the UI
                // only through toast and runOnUiThread.
                String s = response.body().string();
                Log.e("loadindexdata", "onResponse: " + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    if (errcode.equals("0")) {
                        // On success the server's message is shown before branching on flag.
                        HttpPost.toast(context,errmsg);
                        // flag 0 makes the new student the current selection and offers a jump to
                        // the shop; any other flag just closes the screen.
                        if (flag==0){
                            JSONObject data = obj.getJSONObject("data");
                            // The school name comes from the caller's argument, while the student
                            // and school IDs come from the reply's data object.
                            MyApplication.school=schoolname;
                            MyApplication.studentid=data.getInt("ID");
                            MyApplication.schoolid=data.getInt("SchoolID");
                            Student stu = new Student();
                            stu.setId(data.getInt("ID"));
                            stu.setName(data.getString("StudentName"));
                            stu.setBirthday(data.getString("Birthday"));
                            stu.setSex(data.getString("Sex"));
                            stu.setChest(data.getString("Chest"));
                            stu.setWaist(data.getString("Waist"));
                            stu.setHeight(data.getString("Height"));
                            stu.setWeight(data.getString("Weight"));
                            stu.setGradeid(data.getString("GradeID"));
                            stu.setClassid(data.getString("ClassID"));
                            stu.setClassname(data.getString("ClassName"));
                            stu.setIsdefault(data.getBoolean("DefaultNum"));
                            stu.setSchool(data.getString("SchoolName"));
                            stu.setSchoolid(data.getInt("SchoolID"));
                            stu.setSchoolcode(data.getString("SchoolCode"));
                            stu.setSchoolLevel(data.getString("SchoolLevel"));
                            // Appended to the shared list without reloading it, so the other
                            // students' default flags stay as they were.
                            MyApplication.students.add(stu);
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Both buttons close the registering screen; the positive one
                                    // first opens ShoplistActivity with extra "n" set to 1.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
                                    builder.setTitle("是否跳转本校校服");
                                    builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(android.content.DialogInterface arg0, int arg1) {
                                            Intent i = new Intent(context, ShoplistActivity.class);
                                            i.putExtra("n",1);
                                            context.startActivity(i);
                                            context.finish();
                                        }
                                    });
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            context.finish();
                                        }
                                    });
                                    builder.show();
                                }
                            });
                        }else {
                            context.finish();
                        }
                        }else if (errcode.equals("10001")){
                        HttpPost.toast(context,errmsg);

                    }else{
                        HttpPost.toast(context,errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Sends the edited fields of student id; school, class and grade IDs are not part of this
     * request.
     */
    public static void updatestudent(int userid, String id, String studentname, String sex, String birthday
            , String height, String weight, String chest, String waist
            , String classname, AddschoolActivity context){
        String url = MyApplication.VURL ;
        FormBody.Builder params = new FormBody.Builder();
        params.add("action","updatestudent");
        params.add("token", MyApplication.token);
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid);
            obj.put("id",id);
            obj.put("studentname",studentname);
            obj.put("sex",sex);
            obj.put("birthday",birthday);
            obj.put("height",height);
            obj.put("weight",weight);
            obj.put("chest",chest);
            obj.put("waist",waist);
            obj.put("classname",classname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.add("params", obj.toString());
        Request request = new Request.Builder()
                .url(url) //创建请求的网址
                .post(params.build())//添加参数 (返回类型 RequestBody )
                .build();
        mclient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Handled on OkHttp's thread like addstudent; network failures are ignored.
                String s = response.body().string();
                Log.e("loadindexdata", "onResponse: " + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    if (errcode.equals("0")) {
                        HttpPost.toast(context,errmsg);
                        // Read only for its presence: a reply without data throws here and skips
                        // both closing the screen and the reload.
                        obj.getString("data");
                        context.finish();
                        // Reloads the whole student list from the server so the local copy
                        // reflects the edit; the reload still posts its result through this
                        // Activity.
                        HttpPost.getstudent(userid,context);
                    }else if (errcode.equals("10001")){
                        HttpPost.toast(context,errmsg);

                    }else{
                        HttpPost.toast(context,errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //student default switch
    public static Boolean studentdefault(int id, int userid , Context context){
        // Makes student id the user's default and returns whether the server answered errcode "0";
        // a network error or unreadable reply also returns false. It blocks, so it must be called
        // off the main thread. The flag is reset first so a success from an earlier call is not
        // returned for this one.
        isOK=false;
        String url = MyApplication.VURL ;
        FormBody.Builder params = new FormBody.Builder();
        params.add("action","updatestudentdefault");
        params.add("token", MyApplication.token);
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid);
            obj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.add("params", obj.toString());
        Request request = new Request.Builder()
                .url(url) //创建请求的网址
                .post(params.build())//添加参数 (返回类型 RequestBody )
                .build();
        // The reply is waited for on the calling thread, so isOK holds its result when this returns.
        execute(mclient.newCall(request), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                Log.e("loadindexdata", "onResponse: " + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    if (errcode.equals("0")) {
                        HttpPost.isOK=true;
                    }
                        // The server's message is shown whatever errcode was.
                        HttpPost.toast(context,errmsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The shared students list and current-student fields are not touched here.
        return isOK;
    }

    /**
     * Fetches the user's delivery addresses; posts to a main-looper Handler instead of an
     * Activity, so no context is needed.
     */
    public static void getaddress(int userid){
        String url = MyApplication.VURL ;
        FormBody.Builder params = new FormBody.Builder();
        params.add("action","getaddress");
        params.add("token", MyApplication.token);
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.add("params", obj.toString());
        Request request = new Request.Builder()
                .url(url) //创建请求的网址
                .post(params.build())//添加参数 (返回类型 RequestBody )
                .build();
        mclient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String s = response.body().string();
                Log.e("loadindexdata", "onResponse: " + s);
                // The shared list is refilled on the main thread, where the screens showing it draw it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(s);
                            String errcode = obj.getString("errcode");
                            // As with students, a reply without errmsg throws here, before the
                            // list is cleared.
                            obj.getString("errmsg");
                            // Cleared before errcode is checked, so a non-zero errcode leaves no
                            // addresses and keeps the previous default-address fields.
                            MyApplication.myaddress.clear();
                            if (errcode.equals("0")) {
                                JSONArray data = new JSONArray(obj.getString("data"));
                                for (int j = 0; j < data.length(); j++) {
                                    JSONObject jsonad = data.getJSONObject(j);
                                    Address ad  = new Address();
                                    // The Address is appended and then filled by index j; a
                                    // JSONException partway leaves a partial list and skips
                                    // udaddress.
                                    MyApplication.myaddress.add(ad) ;
                                    MyApplication.myaddress.get(j).setId(jsonad.getInt("ID"));
                                    MyApplication.myaddress.get(j).setName(jsonad.getString("Name"));
                                    MyApplication.myaddress.get(j).setDetails(jsonad.getString("Detail"));
                                    MyApplication.myaddress.get(j).setPhone(jsonad.getString("Phone"));
                                    MyApplication.myaddress.get(j).setIsdefault(jsonad.getBoolean("DefaultNum"));
                                    MyApplication.myaddress.get(j).setProvince(jsonad.getString("Province"));
                                    MyApplication.myaddress.get(j).setCity(jsonad.getString("City"));
                                    MyApplication.myaddress.get(j).setCounty(jsonad.getString("County"));
                                    Log.e("name",ad.toString());
                                }
                                // Copies the default address's ID and detail text into
                                // MyApplication.
                                HttpPost.udaddress();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    /**
     * Saves a new address from the editing screen; flag 0 makes it the default locally.
     */
    public static void setaddress(int userid,String province,String city,String county,String detail,String postcode
            ,String phone,String name,int flag ,EditAddressActivity context){
        String url = MyApplication.VURL ;
        FormBody.Builder params = new FormBody.Builder();
        params.add("action","setaddress");
        params.add("token", MyApplication.token);
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid);
            obj.put("province",province);
            obj.put("city",city);
            obj.put("county",county);
            obj.put("detail",detail);
            // postcode is sent but not stored on the local Address built after success.
            obj.put("postcode",postcode);
            obj.put("phone",phone);
            obj.put("name",name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.add("params", obj.toString());
        Request request = new Request.Builder()
                .url(url) //创建请求的网址
                .post(params.build())//添加参数 (返回类型 RequestBody )
                .build();
        mclient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors are shown as the exception's text, unlike the student calls.
                HttpPost.toast(context, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                Log.e("loadindexdata", "onResponse: " + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    if (errcode.equals("0")) {
                        HttpPost.toast(context,errmsg);
                        // data holds only the new address ID; every other field of the local
                        // Address comes from the arguments just sent.
                        int Id = obj.getInt("data");
                        Address ad = new Address() ;
                        ad.setId(Id);
                        ad.setName(name);
                        ad.setPhone(phone);
                        ad.setProvince(province);
                        ad.setCity(city);
                        ad.setCounty(county);
                        ad.setDetails(detail);
                        // flag 0 marks the new address default and makes it the current address;
                        // other entries' default flags in the list are left as they were.
                        if (flag == 0){
                            ad.setIsdefault(true);
                            MyApplication.addressid=Id;
                            MyApplication.address=detail;
                        }else{
                            ad.setIsdefault(false);
                        }
                        MyApplication.myaddress.add(ad);
                        context.finish();
                    }else if (errcode.equals("10001")){
                        HttpPost.toast(context,errmsg);

                    }else{
                        HttpPost.toast(context,errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Sends the edited fields of address id and closes the screen on success; the shared myaddress
     * list is not changed here.
     */
    public static void updateaddress(int userid,String id,String province,String city,String county,String detail,String postcode
            ,String phone,String name,EditAddressActivity context){
        String url = MyApplication.VURL ;
        FormBody.Builder params = new FormBody.Builder();
        params.add("action","updateaddress");
        params.add("token", MyApplication.token);
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid);
            obj.put("id",id);
            obj.put("province",province);
            obj.put("city",city);
            obj.put("county",county);
            obj.put("detail",detail);
            obj.put("postcode",postcode);
            obj.put("phone",phone);
            obj.put("name",name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.add("params", obj.toString());
        Request request = new Request.Builder()
                .url(url) //创建请求的网址
                .post(params.build())//添加参数 (返回类型 RequestBody )
                .build();
        mclient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                HttpPost.toast(context, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                Log.e("loadindexdata", "onResponse: " + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    if (errcode.equals("0")) {
                        HttpPost.toast(context,errmsg);
                        // Read only for its presence: a reply without data throws and the screen
                        // stays open.
                        obj.getString("data");
                        context.finish();
                    }else if (errcode.equals("10001")){
                        HttpPost.toast(context,errmsg);

                    }else{
                        HttpPost.toast(context,errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes address id, blocking until the reply, so it must run off the main thread; it returns
     * nothing, so callers read isOK afterwards, true only for errcode "0". myaddress is not
     * changed here.
     */
    public static void deleteaddress(int userid, String id , Context context){
        isOK=false;
        String url = MyApplication.VURL ;
        FormBody.Builder params = new FormBody.Builder();
        params.add("action","deleteaddress");
        params.add("token", MyApplication.token);
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid);
            obj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.add("params", obj.toString());
        Request request = new Request.Builder()
                .url(url) //创建请求的网址
                .post(params.build())//添加参数 (返回类型 RequestBody )
                .build();
        // The reply is waited for on the calling thread, so isOK holds its result when this returns.
        execute(mclient.newCall(request), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                Log.e("loadindexdata", "onResponse: " + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    // Only errcode "0" sets the flag; 10001 and every other code only show the
                    // message.
                    if (errcode.equals("0")) {
                        HttpPost.toast(context,errmsg);
                        HttpPost.isOK=true;
                    }else if (errcode.equals("10001")){
                        HttpPost.toast(context,errmsg);

                    }else{
                        HttpPost.toast(context,errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Makes address id the default, blocking like studentdefault and returning true only for
     * errcode "0"; the local list and current-address fields are not touched.
     */
    public static Boolean addressdefault(int id, int userid , Context context){
        isOK=false;
        String url = MyApplication.VURL ;
        FormBody.Builder params = new FormBody.Builder();
        params.add("action","updateaddressdefault");
        params.add("token", MyApplication.token);
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.add("params", obj.toString());
        Request request = new Request.Builder()
                .url(url) //创建请求的网址
                .post(params.build())//添加参数 (返回类型 RequestBody )
                .build();
        // The reply is waited for on the calling thread, so isOK holds its result when this returns.
        execute(mclient.newCall(request), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                Log.e("loadindexdata", "onResponse: " + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    if (errcode.equals("0")) {
                        HttpPost.isOK=true;
                    }
                        // The server's message is shown for every errcode.
                        HttpPost.toast(context,errmsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
            return isOK;
    }

/**
 * Scans every address and copies the ID and detail of each one flagged default, so the last
 * flagged entry wins and none flagged keeps the previous values. Example: entries A default, B
 * not, C default leave addressid at C's ID.
 */
public static void udaddress(){
    for (int j = 0; j < MyApplication.myaddress.size(); j++) {
        if (MyApplication.myaddress.get(j).isIsdefault()==true){
            MyApplication.addressid=MyApplication.myaddress.get(j).getId();
            MyApplication.address=MyApplication.myaddress.get(j).getDetails();
        }
    }
}
/**
 * Same scan for students: the last student flagged default sets school, studentid and schoolid,
 * and with none flagged those fields keep their previous values.
 */
public static void udstudent(){
    for (int j = 0; j < MyApplication.students.size(); j++) {
        if (MyApplication.students.get(j).isIsdefault()==true){
            MyApplication.school=MyApplication.students.get(j).getSchool();
            MyApplication.studentid=MyApplication.students.get(j).getId();
            MyApplication.schoolid=MyApplication.students.get(j).getSchoolid();
        }
    }
}
}
