/*
 * Search screen that keeps past keywords in preferences and opens ShoplistActivity for a typed or
 * tapped keyword. onCreate reads the stored array into data, which the ArrayAdapter shows
 * directly. search reorders data, writes the whole list back, then starts the result screen.
 */
package com.selvovia.su.goods;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.selvovia.su.MyActivity;
import com.selvovia.su.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商品搜索：输入关键字或点历史记录，搜索结果由 ShoplistActivity 的搜索模式显示。
 * History is kept in SharedPreferences "search" as a JSON array, newest first, without duplicates.
 */
public class SearchHistory extends MyActivity {
    EditText search_edit;
    Button search_btn;
    ListView search_list;
    List<String> data;
    ArrayAdapter<String> adapter;
    /**
     * One preferences file, "search", whose key "history" holds the whole list as a single JSON
     * string.
     */
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_history);
        search_edit = (EditText) findViewById(R.id.search_edit);
        search_btn = (Button) findViewById(R.id.search_btn);
        search_list = (ListView) findViewById(R.id.search_list);
        sp = getSharedPreferences("search", MODE_PRIVATE);
        data = new ArrayList<String>();
        try {
            // A missing key reads as "[]", so the first run starts empty; an unparsable value is
            // only printed and keeps the entries read so far.
            JSONArray array = new JSONArray(sp.getString("history", "[]"));
            for (int i = 0; i < array.length(); i++) {
                data.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, data);
        search_list.setAdapter(adapter);

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text is trimmed, so input of spaces alone counts as empty.
                search(search_edit.getText().toString().trim());
            }
        });
        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes data directly, because the list has no header row.
                search(data.get(i));
            }
        });
    }

    private void search(String keyword) {
        // An empty keyword shows a toast and leaves the history unchanged.
        if (keyword.equals("")) {
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The keyword moves to the top of the history.
        data.remove(keyword);
        // remove drops an earlier equal entry, so e.g. searching b in [a, b, c] gives [b, a, c].
        data.add(0, keyword);
        adapter.notifyDataSetChanged();
        // commit writes synchronously before the next screen opens, and the list is stored with no
        // size cap.
        sp.edit().putString("history", new JSONArray(data).toString()).commit();

        Intent intent = new Intent(SearchHistory.this, ShoplistActivity.class);
        intent.putExtra("issearch", true);
        // The keyword travels to ShoplistActivity as its "title" extra.
        intent.putExtra("title", keyword);
        startActivity(intent);
    }
}
