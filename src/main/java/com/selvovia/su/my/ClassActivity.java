/*
 * Builds a class list for the school's level, shows it, and returns the tapped row to the caller.
 * Three parallel lists (names, gradeids, classids) are filled in the same order as the rows, so
 * one list position reads all three.
 */
package com.selvovia.su.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selvovia.su.MyActivity;
import com.selvovia.su.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class picker for AddschoolActivity (request 0). No server action lists classes, so the grades
 * come from "SchoolLevel" (小学 6, 初中 3, 高中 3) with a fixed number of classes each. gradeid
 * counts on from 小学 (1-6) through 初中 (7-9) to 高中 (10-12); classid is gradeid*100 + class
 * number. Row 0 "手动输入" returns "edit" true so the class is typed.
 */
public class ClassActivity extends MyActivity {
    /**
     * This sets how many classes each grade gets; with 2, a 初中 school shows 3 × 2 + 1 = 7 rows,
     * counting the manual row.
     */
    static final int CLASSES = 2;
    ListView class_list;
    List<String> names;
    List<Integer> gradeids, classids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_list);
        class_list = (ListView) findViewById(R.id.class_list);
        String level = getIntent().getStringExtra("SchoolLevel");
        String[] grades;
        int first;
        // "初" is checked before "高", and any level with neither mark falls through to the six
        // primary grades; this includes a level string that is empty.
        if (level.contains("初")) {
            grades = new String[]{"初一", "初二", "初三"};
            first = 7;
        } else if (level.contains("高")) {
            grades = new String[]{"高一", "高二", "高三"};
            first = 10;
        } else {
            grades = new String[]{"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
            first = 1;
        }
        names = new ArrayList<>();
        gradeids = new ArrayList<>();
        classids = new ArrayList<>();
        // Row 0 gets placeholder ids of 0 so the three lists stay the same length and index 0
        // lines up with the manual-entry row.
        names.add("手动输入");
        gradeids.add(0);
        classids.add(0);
        // For example, with 初中 and g = 1, c = 2, the row name is "初二2班", gradeid is 7 + 1 = 8, and
        // classid is 8 × 100 + 2 = 802.
        for (int g = 0; g < grades.length; g++) {
            for (int c = 1; c <= CLASSES; c++) {
                names.add(grades[g] + c + "班");
                gradeids.add(first + g);
                classids.add((first + g) * 100 + c);
            }
        }
        class_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        class_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                if (position == 0) {
                    i.putExtra("edit", true);
                } else {
                    i.putExtra("edit", false);
                    // Only a real class row sends class, classid and gradeid; the manual row sends
                    // just "edit", so the caller must check that flag first.
                    i.putExtra("class", names.get(position));
                    i.putExtra("classid", classids.get(position));
                    i.putExtra("gradeid", gradeids.get(position));
                }
                // RESULT_OK is set on every tap, including the manual row; backing out without a
                // tap leaves the default cancelled result.
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }
}
