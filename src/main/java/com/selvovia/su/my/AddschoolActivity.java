/*
 * Shows a form for a student's school, class, personal details and body measurements, in one of
 * two modes chosen by the launching intent: editing the entry of MyApplication.students at a given
 * position, or adding a new student. Entering a school code sends an asynchronous Volley POST
 * whose reply fills the school name and the fields Schoolid and SchoolLevel. SchoolLevel must be
 * set before the class picker can open, and Schoolid must be set before saving. The class picker
 * is a separate activity whose result either supplies a class name with classid and gradeid, or
 * asks the user to type a class name. Measurements are kept in their text views with a unit
 * suffix, which is stripped again on save before the values go to HttpPost.updatestudent or
 * HttpPost.addstudent.
 */
package com.selvovia.su.my;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvovia.su.HttpPost;
import com.selvovia.su.MyActivity;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.TranslucentTheme;
import com.selvovia.su.dataclass.Classdata;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps view references and lookup state as fields so the click listeners, the result handler and
 * the Volley callbacks can all read and write them; Volley delivers its callbacks on the main
 * thread, so they run in turn with the UI handlers.
 */
public class AddschoolActivity extends MyActivity {
    /**
     * Row containers used as buttons; each row's click handler opens the dialog or picker that
     * fills the matching text view.
     */
    LinearLayout add_schoolid_btn, add_schollname_btn,
            add_class_btn, add_studentname_btn,
            add_gender_btn, birthday_btn,
            height_btn, weight_btn,
            chest_btn, waist_btn;
    /**
     * Display views that double as the form's storage: save reads its values from these texts, and
     * the four measurement views hold a number followed by a unit suffix.
     */
    TextView add_schoolid_text, add_schollname_text,
            add_class_text, add_studentname_text,
            add_gender_text, birthday_text,
            height_text, weight_text,
            chest_text, waist_text,
            add_school_help;
    Button save_btn;
    /**
     * name holds the school name from the lookup reply, not the student's name; Schoolid and
     * SchoolLevel stay null until a lookup succeeds or edit mode copies them, and a rejected code
     * sets them back to null.
     */
    String name = null, code = null, Schoolid = null,
            SchoolLevel = null, mClass = null;
    Intent i;
    //action 1表示修改报名信息，其他值表示添加报名信息
    int action = -1, classid = 0, gradeid = 0;
    List<Classdata> classdata;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_school);
        //上面的线条变成私人订制色
        TranslucentTheme.setVColor(this, R.color.hupo);
        // Must run after setContentView, because findViewById can only find views once the layout
        // is inflated.
        init();
        i = getIntent();
        action = i.getIntExtra("action", -1);
        //若为修改报名信息则初始化界面
        if (action == 1) {
            // Index into MyApplication.students; the save handler reads the same extra again to
            // find the record id.
            final int p = i.getIntExtra("position", -1);
            code = MyApplication.students.get(p).getSchoolcode();
            // The lookup answers later and then overwrites the school name text, Schoolid and
            // SchoolLevel; if the code is rejected, Schoolid becomes null and save is refused.
            schoolcode(code);
            add_schoolid_text.setText(code);
            add_studentname_text.setText(MyApplication.students.get(p).getName());
            add_schollname_text.setText(MyApplication.students.get(p).getSchool());
            add_gender_text.setText(MyApplication.students.get(p).getSex());
            birthday_text.setText(MyApplication.students.get(p).getBirthday());
            height_text.setText(MyApplication.students.get(p).getHeight() + "cm(厘米)");
            weight_text.setText(MyApplication.students.get(p).getWeight() + "kg(千克)");
            chest_text.setText(MyApplication.students.get(p).getChest() + "cm(厘米)");
            waist_text.setText(MyApplication.students.get(p).getWaist() + "cm(厘米)");
            // Copied from the stored record so that save passes its Schoolid check even before the
            // lookup reply arrives.
            Schoolid = "" + MyApplication.students.get(p).getSchoolid();
            SchoolLevel = MyApplication.students.get(p).getSchoolLevel();
            mClass = MyApplication.students.get(p).getClassname();
            add_class_text.setText(mClass);
            // In edit mode school code, school name, student name and class are locked; gender,
            // birthday and the measurements stay editable.
            add_schoolid_btn.setEnabled(false);
            add_schollname_btn.setEnabled(false);
            add_studentname_btn.setEnabled(false);
            add_class_btn.setEnabled(false);
        }
        else {
            //从所选名单填入报名信息
            code = i.getStringExtra("schoolcode");
            // Add mode with a preset code: the school lookup starts at once, while the rest of the
            // form stays empty for the user.
            if (code != null) {
                schoolcode(code);
                add_schoolid_text.setText(code);
                add_studentname_text.setText(name);
            }
            // Unit-only placeholders; on save they strip to an empty string, so height and weight
            // count as unfilled until the user enters them.
            height_text.setText("cm(厘米)");
            weight_text.setText("kg(千克)");
            chest_text.setText("cm(厘米)");
            waist_text.setText("cm(厘米)");
        }
        //修改学校代码
        add_schoolid_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //利用AlertDialog导入对话框xml文件来添加修改信息
                final View textEntryView = LayoutInflater.from(AddschoolActivity.this).inflate(R.layout.dialog_edit, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(AddschoolActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("请输入学校代码");
                builder.setView(textEntryView);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText schoolcode_edit = (EditText) textEntryView.findViewById(R.id.dialog_edit);
                        String schoolcode = schoolcode_edit.getText().toString();
                        // An empty entry skips the lookup but still blanks the shown code;
                        // Schoolid and SchoolLevel keep whatever the previous lookup left.
                        if (!schoolcode.isEmpty()) {
                            schoolcode(schoolcode);
                        }
                        add_schoolid_text.setText(schoolcode);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
        //修改学校名称
        add_schollname_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //利用AlertDialog导入对话框xml文件来添加修改信息
                final View textEntryView = LayoutInflater.from(AddschoolActivity.this).inflate(R.layout.dialog_edit, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(AddschoolActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("请输入学校名称");
                builder.setView(textEntryView);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText schollname_edit = (EditText) textEntryView.findViewById(R.id.dialog_edit);
                        String schollname = schollname_edit.getText().toString();
                        if (schollname.isEmpty()) {
                            Toast.makeText(AddschoolActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            add_schollname_text.setText(schollname);
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
        //添加班级
        add_class_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class list depends on the school level, so without a successful lookup the
                // user only gets a prompt to enter a valid code.
                if (SchoolLevel == null || SchoolLevel.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddschoolActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("请输入正确的学校代码");
                    builder.setPositiveButton("确定", null);
                    builder.show();
                } else {
                    Intent i = new Intent(AddschoolActivity.this, ClassActivity.class);
                    i.putExtra("SchoolLevel", SchoolLevel);
                    // Request code 0 is the only case onActivityResult handles.
                    startActivityForResult(i, 0);
                }
            }
        });
        //修改姓名
        add_studentname_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //利用AlertDialog导入对话框xml文件来添加修改信息
                final View textEntryView = LayoutInflater.from(AddschoolActivity.this).inflate(R.layout.dialog_edit, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(AddschoolActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("请输入姓名");
                builder.setView(textEntryView);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText name_edit = (EditText) textEntryView.findViewById(R.id.dialog_edit);
                        String name = name_edit.getText().toString();
                        if (name.isEmpty()) {
                            Toast.makeText(AddschoolActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            add_studentname_text.setText(name);
                        }

                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
        //选择性别
        add_gender_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(AddschoolActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                final String sex_items[] = new String[]{"男", "女"};
                // Index of the preselected item in sex_items: 1 only when the text already reads
                // "女", otherwise 0.
                int s = 0;
                if (add_gender_text.getText().equals("女")) {
                    s = 1;
                } else {
                    // With no recognised value, "男" is written into the row at once, so it stays
                    // set even if the dialog is cancelled.
                    add_gender_text.setText("男");
                }
                builder.setTitle("选择性别");
                // A tapped item is written to the text view immediately; both buttons only close
                // the dialog, so cancel does not undo a tap.
                builder.setSingleChoiceItems(sex_items, s, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String sex = sex_items[which].toString();
                        add_gender_text.setText(sex);
                    }
                });
                builder.setPositiveButton("确定", null);
                builder.setNegativeButton("取消", null);
                builder.show();

            }
        });
        //选择生日
        birthday_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                final int now_year = calendar.get(Calendar.YEAR);
                final int now_monthOfYear = calendar.get(Calendar.MONTH);
                final int now_dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                // The picker opens on today's date taken from the device calendar.
                DatePickerDialog date = new DatePickerDialog(
                        AddschoolActivity.this,
                        AlertDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // DatePicker months are 0-based, so a January pick arrives as
                                // monthOfYear 0 and is written as 1.
                                birthday_text.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                            }
                        }, now_year, now_monthOfYear, now_dayOfMonth
                );
                date.show();
            }
        });
        //填写身高
        height_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //利用AlertDialog导入对话框xml文件来添加修改信息
                final View textEntryView = LayoutInflater.from(AddschoolActivity.this).inflate(R.layout.dialog_edit, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(AddschoolActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("请输入身高");
                builder.setView(textEntryView);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText height_edit = (EditText) textEntryView.findViewById(R.id.dialog_edit);
                        String height = height_edit.getText().toString();
                        // Blank input, after trimming, gets the empty message; the pattern check
                        // then runs on the untrimmed text, so " 170" with a leading space is
                        // refused as not a number.
                        if (height.trim().isEmpty()) {
                            Toast.makeText(AddschoolActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
                        } else if (!isNumber(height)) {
                            Toast.makeText(AddschoolActivity.this, "请输入阿拉伯数字", Toast.LENGTH_SHORT).show();
                        } else {
                            height_text.setText(height + "cm(厘米)");
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
        //填写体重
        weight_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //利用AlertDialog导入对话框xml文件来添加修改信息
                final View textEntryView = LayoutInflater.from(AddschoolActivity.this).inflate(R.layout.dialog_edit, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(AddschoolActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("请输入体重");
                builder.setView(textEntryView);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText weight_edit = (EditText) textEntryView.findViewById(R.id.dialog_edit);
                        String weight = weight_edit.getText().toString();
                        if (weight.trim().isEmpty()) {
                            Toast.makeText(AddschoolActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
                        } else if (!isNumber(weight)) {
                            Toast.makeText(AddschoolActivity.this, "请输入阿拉伯数字", Toast.LENGTH_SHORT).show();
                        } else {
                            weight_text.setText(weight + "kg(千克)");
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
        //填写胸围
        chest_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //利用AlertDialog导入对话框xml文件来添加修改信息
                final View textEntryView = LayoutInflater.from(AddschoolActivity.this).inflate(R.layout.dialog_edit, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(AddschoolActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("请输入胸围");
                builder.setView(textEntryView);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText bust_edit = (EditText) textEntryView.findViewById(R.id.dialog_edit);
                        String bust = bust_edit.getText().toString();
                        // Chest has no separate emptiness check: an empty entry fails the pattern,
                        // shows the digits message and keeps the earlier value.
                        if (!isNumber(bust)) {
                            Toast.makeText(AddschoolActivity.this, "请输入阿拉伯数字", Toast.LENGTH_SHORT).show();
                        } else {
                            chest_text.setText(bust + "cm(厘米)");
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
        //填写腰围
        waist_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //利用AlertDialog导入对话框xml文件来添加修改信息
                final View textEntryView = LayoutInflater.from(AddschoolActivity.this).inflate(R.layout.dialog_edit, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(AddschoolActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("请输入腰围");
                builder.setView(textEntryView);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText waist_edit = (EditText) textEntryView.findViewById(R.id.dialog_edit);
                        String waist = waist_edit.getText().toString();
                        // Same rule as chest: empty or malformed input leaves the shown waist
                        // unchanged.
                        if (!isNumber(waist)) {
                            Toast.makeText(AddschoolActivity.this, "请输入阿拉伯数字", Toast.LENGTH_SHORT).show();
                        } else {
                            waist_text.setText(waist + "cm(厘米)");
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
        //保存报名信息
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read from the text views at click time, so whatever the dialogs and
                // the lookup last wrote is what gets sent.
                int userid = MyApplication.userid;
                String name = add_studentname_text.getText().toString();
                String sex = add_gender_text.getText().toString();
                String birthday = birthday_text.getText().toString();
                String height = height_text.getText().toString();
                // The unit is cut at its last 'c': "170cm(厘米)" has it at index 3 and gives "170",
                // while the placeholder "cm(厘米)" has it at index 0 and gives "".
                height = height.substring(0, height.lastIndexOf('c'));
                String weight = weight_text.getText().toString();
                // Weight is cut at 'k' instead: "65.5kg(千克)" has it at index 4 and gives "65.5".
                weight = weight.substring(0, weight.lastIndexOf('k'));
                String chest = chest_text.getText().toString();
                chest = chest.substring(0, chest.lastIndexOf('c'));
                String waist = waist_text.getText().toString();
                waist = waist.substring(0, waist.lastIndexOf('c'));
                String classname = add_class_text.getText().toString();
                // Comes from the lookup reply or, in edit mode, from the stored record; the school
                // code text itself is not sent.
                String schoolid = Schoolid;
                String schoolname = add_schollname_text.getText().toString();
                //调用HttpPost提交报名信息post请求
                if (action == 1) {
                    int p = i.getIntExtra("position", -1);
                    Log.e("height", height);
                    String id = "" + MyApplication.students.get(p).getId();
                    //查看报名信息是否填写完整
                    if (Schoolid == null || name.equals("") || sex.equals("") || birthday.equals("")
                            || classname.equals("")
                            ) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddschoolActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("请完整填写个人信息");
                        builder.setPositiveButton("确定", null);
                        builder.show();
                    } else if (height.equals("") || weight.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddschoolActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("请完整填写个人信息");
                        builder.setPositiveButton("确定", null);
                        builder.show();
                    } else {
                        // The stripped measurements are added to the launching intent i, the same
                        // object passed to setResult at the end of onCreate.
                        i.putExtra("height", height);
                        i.putExtra("weight", weight);
                        i.putExtra("chest", chest);
                        i.putExtra("waist", waist);
                        // The update identifies the student by the stored record id and sends the
                        // form values and class name; school fields are not part of this call.
                        HttpPost.updatestudent(userid, id, name, sex, birthday, height, weight, chest, waist, classname,
                                AddschoolActivity.this);
                    }
                } else {
                    // The student count is passed as n; only a first student (0) becomes current.
                    int n = MyApplication.students.size();
                    //查看报名信息是否填写完整
                    if (Schoolid == null || name.equals("") || sex.equals("") || birthday.equals("")
                            || classname.equals("")
                            ) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddschoolActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("请完整填写个人信息");
                        builder.setPositiveButton("确定", null);
                        builder.show();
                    } else if (height.equals("") || weight.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddschoolActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("请完整填写个人信息");
                        builder.setPositiveButton("确定", null);
                        builder.show();
                    } else {
                        // The add request also carries the looked-up school id, the picked classid
                        // and gradeid (0 for a typed class) and the school name text.
                        HttpPost.addstudent(userid, name, sex, birthday, height, weight, chest, waist, schoolid,
                                classname, classid, gradeid, schoolname,n, AddschoolActivity.this);
                    }
                }
            }
        });
        //说明栏
        add_school_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the explanation screen; nothing is returned from it.
                Intent i = new Intent(AddschoolActivity.this, LTActivity.class);
                startActivity(i);
            }
        });
        // Runs once at the end of onCreate and registers RESULT_OK with the launching intent
        // before the user has done anything.
        setResult(RESULT_OK, i);
    }

    /**
     * Accepts 2 or 3 whole digits with an optional point and 1 or 2 decimals: "170", "65.5" and
     * "99.25" match, while "5", "1700", "70." and "170.123" do not.
     */
    private boolean isNumber(String inputText) {
        Pattern p = Pattern.compile("^\\d{2,3}+(\\.\\d{1,2})?$");
        Matcher m = p.matcher(inputText);
        return m.matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {

                    // The flag defaults to true, so a result with no "edit" extra also leads to
                    // typing the class by hand.
                    if (data.getBooleanExtra("edit", true)) {
                        //利用AlertDialog导入对话框xml文件来添加修改信息
                        final View textEntryView = LayoutInflater.from(AddschoolActivity.this).inflate(R.layout.dialog_edit, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddschoolActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("请输入完整的班级信息");
                        builder.setView(textEntryView);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Empty input is refused and the previous class text is kept.
                                EditText class_edit = (EditText) textEntryView.findViewById(R.id.dialog_edit);
                                String classname = class_edit.getText().toString();
                                if (classname.isEmpty()) {
                                    Toast.makeText(AddschoolActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
                                } else {
                                    add_class_text.setText(classname);
                                }
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.show();
                        // The ids are reset when the dialog opens, not on confirm, so cancelling
                        // still leaves them 0 while the old class text remains.
                        classid = 0;
                        gradeid = 0;
                    } else if (data.getStringExtra("class") != null) {
                        add_class_text.setText(data.getStringExtra("class"));
                        classid = data.getIntExtra("classid",0);
                        gradeid = data.getIntExtra("gradeid",0);
                        Log.e("onActivityResult: ", "classid:"+classid+"gradeid:"+gradeid);
                    }
                    break;
                }
        }
    }

    /**
     * Binds every view field from the add_school layout; the chest row uses the bust ids, and
     * classdata is created here so the lookup callback can clear it.
     */
    private void init() {

        add_schoolid_btn = (LinearLayout) findViewById(R.id.add_schoolid_btn);
        add_schollname_btn = (LinearLayout) findViewById(R.id.add_schollname_btn);
        add_class_btn = (LinearLayout) findViewById(R.id.add_class_btn);
        add_studentname_btn = (LinearLayout) findViewById(R.id.add_studentname_btn);
        add_gender_btn = (LinearLayout) findViewById(R.id.add_gender_btn);
        add_schoolid_text = (TextView) findViewById(R.id.add_schoolid_text);
        add_schollname_text = (TextView) findViewById(R.id.add_schollname_text);
        add_class_text = (TextView) findViewById(R.id.add_class_text);
        add_studentname_text = (TextView) findViewById(R.id.add_studentname_text);
        add_gender_text = (TextView) findViewById(R.id.add_gender_text);
        birthday_btn = (LinearLayout) findViewById(R.id.birthday_btn);
        height_btn = (LinearLayout) findViewById(R.id.height_btn);
        weight_btn = (LinearLayout) findViewById(R.id.weight_btn);
        chest_btn = (LinearLayout) findViewById(R.id.bust_btn);
        waist_btn = (LinearLayout) findViewById(R.id.waist_btn);
        birthday_text = (TextView) findViewById(R.id.birthday_text);
        height_text = (TextView) findViewById(R.id.height_text);
        weight_text = (TextView) findViewById(R.id.weight_text);
        chest_text = (TextView) findViewById(R.id.bust_text);
        waist_text = (TextView) findViewById(R.id.waist_text);
        add_school_help = (TextView) findViewById(R.id.add_school_help);

        save_btn = (Button) findViewById(R.id.save_school_btn);
        classdata = new ArrayList<>();

    }

    //检查学校代码
    private void schoolcode(final String n) {
        // Looks up a school code with a POST to MyApplication.URL and returns at once; the reply
        // is handled later in onResponse, so no caller can rely on the fields being set right
        // after this call.
        String url = MyApplication.URL;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("aa", "post请求成功" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    // The reply must hold errcode and errmsg; a missing key or invalid JSON
                    // throws, which is caught and logged, and then all fields keep their old
                    // values.
                    String errcode = obj.getString("errcode");
                    obj.getString("errmsg");
                    classdata.clear();
                    //返回学校代码信息
                    if (errcode.equals("0")) {
                        // data is read as a string and parsed again, which works whether it
                        // arrives as a nested object or as JSON text.
                        JSONObject data = new JSONObject(obj.getString("data"));
                        name = data.getString("SchoolName");
                        add_schollname_text.setText(name);
                        Schoolid = data.getString("ID");
                        SchoolLevel = data.getString("SchoolLevel");
                    } else {
                        // Clearing these blocks the class picker and saving until a valid code is
                        // entered; the shown school name is left as it was.
                        name = null;
                        Schoolid = null;
                        SchoolLevel = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or server error only a toast is shown, and the school fields keep
                // their previous values.
                Log.i("aa", "post请求失败" + volleyError.toString());
                Toast.makeText(AddschoolActivity.this, "网络出错", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields: action names the server operation, and params carries a
                // JSON object with the code, e.g. {"schoolcode":"…"}.
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "schoolcode");
                JSONObject obj = new JSONObject();
                try {
                    obj.put("schoolcode", n);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", obj.toString());
                return map;
            }
        };
        // The tag lets requests on the shared MyApplication.queue be found by name, for example
        // with Volley's cancelAll.
        request.setTag("schoolcode");
        MyApplication.queue.add(request);
    }

}
