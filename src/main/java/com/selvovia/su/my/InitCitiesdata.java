/*
 * Builds a province, city and county lookup from the GBK-encoded JSON asset "a.js" when an
 * instance is constructed. The root's "data" array holds provinces, each with a "City" array, and
 * each city has a "county" array; every level's name is read from "cityName". The results go into
 * static fields shared by all callers: mProvinceDatas holds province names in file order,
 * mCitisDatasMap maps a province name to its city names, and mAreaDatasMap maps a city name to its
 * county names. initDatas repeats the same walk over an already parsed mJsonObj and then drops it.
 */
package com.selvovia.su.my;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitCitiesdata {
	/**
	 * Set by initJsonData to the parsed root, and read by initDatas, which sets it back to null
	 * when it finishes, even after a parse failure.
	 */
	public static JSONObject mJsonObj;
	public static String[] mProvinceDatas;
	/**
	 * Static and never cleared, so entries from every constructed instance pile up, and a repeated
	 * province name keeps only the last city array written.
	 */
	public static Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * Keyed by city name alone, so if two provinces contain a city with the same name, the county
	 * list of the later one replaces the earlier one.
	 */
	public static Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();
	Context context;

	public InitCitiesdata(Context context) {
		this.context = context;
		initJsonData();
	}

	/**
	 * Expects mJsonObj to already hold the parsed root, because nothing here reads the asset.
	 */
	private void initDatas() {
		try {
			List<String> pp = new ArrayList<String>();

			JSONArray jsonpa = mJsonObj.getJSONArray("data");// 获取data节点内容数组
			for (int i = 0; i < jsonpa.length(); i++) {

				JSONObject p = jsonpa.getJSONObject(i);// 获取第i个省的内容对象

				pp.add(p.getString("cityName"));// 添加省份的名称

				JSONArray jsonca = p.getJSONArray("City");// 获取第i个省的城市集合数组

				List<String> cc = new ArrayList<String>();

				for (int j = 0; j < jsonca.length(); j++) {

					JSONObject c = jsonca.getJSONObject(j);// 第i个省的第j个的内容对象

					cc.add(c.getString("cityName"));// 添加省份第j个城市的名称

					JSONArray jsonaa = c.getJSONArray("county");// 获取第
																// 第i个省的第
																// 第j个的地区数组

					List<String> aa = new ArrayList<String>();

					for (int k = 0; k < jsonaa.length(); k++) {

						JSONObject a = jsonaa.getJSONObject(k);// 获取第i个省的第j个市的第k个地区对象

						aa.add(a.getString("cityName"));// 添加第i个省的第j个市的第k个地区的名称
					}

					String[] mAreasDatas = aa.toArray(new String[aa.size()]);

					mAreaDatasMap.put(c.getString("cityName"), mAreasDatas);// 添加第i个省的第j个市的地区数组

				}

				String[] mCitiesDatas = cc.toArray(new String[cc.size()]);

				// pp.get(i) is the province name added in this pass, since pp gains exactly one
				// name per value of i.
				mCitisDatasMap.put(pp.get(i), mCitiesDatas);// 添加第i个省的城市数组

			}

			// Assigned only after every province has been read, so a JSONException partway through
			// leaves the maps partly filled while mProvinceDatas keeps its earlier value.
			mProvinceDatas = pp.toArray(new String[pp.size()]);

		} catch (JSONException e) {
			e.printStackTrace();

		}
		mJsonObj = null;
	}

	private void initJsonData() {// 解析数据

		try {

			StringBuffer sb = new StringBuffer();

			// Decoded as one stream, so a character is never split between two reads.
			InputStreamReader is = new InputStreamReader(context.getAssets().open("a.js"), "gbk");
			int len = -1;

			char[] buf = new char[1024];

			while ((len = is.read(buf)) != -1) {

				sb.append(buf, 0, len);
			}
			is.close();

			// Parsing starts only once the whole file is in sb, because a JSONObject cannot be
			// built from a partial document.
			mJsonObj = new JSONObject(sb.toString());// 创建JSONObject
			List<String> pp = new ArrayList<String>();

			JSONArray jsonpa = mJsonObj.getJSONArray("data");// 获取data节点内容数组
			for (int i = 0; i < jsonpa.length(); i++) {

				JSONObject p = jsonpa.getJSONObject(i);// 获取第i个省的内容对象

				pp.add(p.getString("cityName"));// 添加省份的名称

				JSONArray jsonca = p.getJSONArray("City");// 获取第i个省的城市集合数组

				List<String> cc = new ArrayList<String>();

				for (int j = 0; j < jsonca.length(); j++) {

					JSONObject c = jsonca.getJSONObject(j);// 第i个省的第j个的内容对象

					cc.add(c.getString("cityName"));// 添加省份第j个城市的名称

					JSONArray jsonaa = c.getJSONArray("county");// 获取第
																// 第i个省的第
																// 第j个的地区数组

					List<String> aa = new ArrayList<String>();

					for (int k = 0; k < jsonaa.length(); k++) {

						JSONObject a = jsonaa.getJSONObject(k);// 获取第i个省的第j个市的第k个地区对象

						aa.add(a.getString("cityName"));// 添加第i个省的第j个市的第k个地区的名称
					}

					String[] mAreasDatas = aa.toArray(new String[aa.size()]);

					mAreaDatasMap.put(c.getString("cityName"), mAreasDatas);// 添加第i个省的第j个市的地区数组

				}

				String[] mCitiesDatas = cc.toArray(new String[cc.size()]);

				mCitisDatasMap.put(pp.get(i), mCitiesDatas);// 添加第i个省的城市数组

			}

			// If a key is missing at any level, the maps keep what was added before the failure
			// and mProvinceDatas is not replaced.
			mProvinceDatas = pp.toArray(new String[pp.size()]);

		} catch (IOException e) {
			e.printStackTrace();

		} catch (JSONException e) {
			e.printStackTrace();

		}

	}

}
