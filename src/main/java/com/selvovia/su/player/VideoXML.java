package com.selvovia.su.player;

import android.util.Log;
import android.util.Xml;

import com.selvovia.su.HttpPost;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Resolves a video id to a playable URL. The constructor fetches the video's info XML once in the
 * background; until its first <url> has been read, IsNull() answers true. There is no retry.
 */
public class VideoXML {
    public static String INFOURL = "http://video.example/getinfo?vid=";

    private volatile String url;

    public VideoXML(String vid) {
        Request request = new Request.Builder()
                .url(INFOURL + vid)
                .build();
        HttpPost.mclient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("VideoXML", "getinfo failed: " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                try {
                    url = readUrl(s);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The text of the first <url> element, or null if there is none.
     */
    private static String readUrl(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("url")) {
                return parser.nextText();
            }
            event = parser.next();
        }
        return null;
    }

    public boolean IsNull() {
        return url == null;
    }

    public String getUrl() {
        return url;
    }
}
