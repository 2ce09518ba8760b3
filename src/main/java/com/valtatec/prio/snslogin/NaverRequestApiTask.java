/*
 * Runs a work item's doWorking off the main thread and reports the outcome back on the main
 * thread: true goes to onComplate, and false goes to onWorkingError with the stored IOException.
 * requestNaverUserInfo separately parses an XML response. It collects, in document order, the
 * trimmed text of each element that is not one of a fixed set of wrapper tags, and maps the first
 * four values to enc_id, photo, email and name.
 */
package com.valtatec.prio.snslogin;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valtatec.prio.common.AsyncWorkTaskItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NaverRequestApiTask extends AsyncTask<Object, Object, Boolean> {
    private static final String TAG = "NaverRequestApiTask";
    private Context mContext;
    private AsyncWorkTaskItem mAsyncWorkTaskItem;
    private Exception mException;

    public NaverRequestApiTask(Context mContext, AsyncWorkTaskItem asyncWorkTaskItem) {
        this.mContext = mContext;
        this.mAsyncWorkTaskItem = asyncWorkTaskItem;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Object... params) {

        try {
            return mAsyncWorkTaskItem.doWorking(params);
        } catch (IOException e) {
            // Kept for onPostExecute, which runs later on the main thread. If doWorking returns
            // false without throwing, mException stays null and null is what reaches
            // onWorkingError.
            mException = e;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        try {
            if (result) {
                mAsyncWorkTaskItem.onComplate(result);
            } else {
                mAsyncWorkTaskItem.onWorkingError(mException);
            }
        } catch (JSONException e) {
            mAsyncWorkTaskItem.onWorkingError(e);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }


    public Map<String, String> requestNaverUserInfo(String result) {
        // Holds at most nine values. A tenth value element throws ArrayIndexOutOfBoundsException,
        // which the catch below logs, and the map is still built from the slots already filled.
        String resultArray[] = new String[9];
        String data = null;

        try {
            XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = xmlFactory.newPullParser();
            parser.setInput(new ByteArrayInputStream(result.getBytes("UTF-8")), "UTF-8");

            // 값을 담는 태그의 시작 직후인지 여부
            boolean readFlag = false;
            int indexCnt = 0;
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        data = parser.getName();
                        // Wrapper and status tags carry no user fields, so any text after them,
                        // such as whitespace after the response tag, is skipped. Any other start
                        // tag marks the next text as a value.
                        if ((data.compareTo("xml") == 0) || (data.compareTo("data") == 0) || (data.compareTo("result") == 0) || (data.compareTo("resultcode") == 0) || (data.compareTo("message") == 0) || (data.compareTo("response") == 0)) {
                            readFlag = false;
                        } else {
                            readFlag = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (readFlag) {
                            if(parser.getText() == null) {
                                resultArray[indexCnt] = "";
                            } else {
                                resultArray[indexCnt] = parser.getText().trim();
                            }
                            indexCnt++;
                        }
                        // Cleared so that only the first text event after a value tag is taken.
                        readFlag = false;
                        break;
                    case XmlPullParser.END_TAG:
                        data = parser.getName();
                        readFlag = false;
                        break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "네이버 유저정보 XML 파싱 Error : " + e.getMessage());
        }

        //Result Map에 저장
        Map<String, String> map = new HashMap<>();
        // If parsing failed early or fewer than four values were read, the missing entries map to
        // null; for example, three values leave name null.
        map.put("enc_id", resultArray[0]);
        map.put("photo", resultArray[1]);
        map.put("email", resultArray[2]);
        map.put("name", resultArray[3]);
        return map;
    }
}
