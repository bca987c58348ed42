/*
 * Requests one of the user's lists by type and reads the userID of each entry in the reply's
 * userList array. It passes the IDs, together with the type, to onUserList, which callers
 * override.
 */
package com.weldazo.sdk.qplus.http.request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import com.weldazo.sdk.qplus.upload.HttpRequestTask;
import com.weldazo.sdk.qplus.upload.ResponseCallback;

/**
 * 用户好友列表请求
 *
 */
public class UserListRequest extends AuthenticatedRequest implements  ResponseCallback {
    /**
     * Kept so that onUserList can report which list the reply answers; it stays 0 if resetType is
     * never called.
     */
    private int listType;

    public UserListRequest(String username, String key) {
        super("GetUserList", username, key);
    }

    public final void resetType(int type) {
       // Each call appends another Type parameter rather than replacing the last one, while
       // listType keeps only the latest value.
       this.addParam("Type", type);
        listType = type;
    }

    @Override
    public final boolean handleEntity(HttpEntity entity) {
        InputStream content = null;
        try {
            content = entity.getContent();
            InputStreamReader ins = new InputStreamReader(content, "utf-8");
            BufferedReader reader = new BufferedReader(ins);
            StringBuffer sb = new StringBuffer();
            char[] buf = new char[1024];
            int count;

            while ((count = reader.read(buf)) != -1) {
                sb.append(buf, 0, count);
            }

            JSONObject allJson = new JSONObject(sb.toString());
            sb.setLength(0);
            ArrayList<String> userList = new ArrayList<String>();

            JSONArray subArray = allJson.getJSONArray("userList");
            for (int i = 0; i < subArray.length(); i++) {
                userList.add(((JSONObject) subArray.get(i)).getString("userID"));
            }
            // An empty userList array yields an empty list, not null.
            onUserList(listType, userList);
        } catch (Exception e) {
            // On failure no callback runs at all and the method just returns false, unlike the
            // history and notice requests, which report null.
            return false;
        } finally {
            if (content != null) {
                try {
                    content.close();
                } catch (IOException e) {

                }
            }
        }
        return true;
    }

    public void onUserList(int listType, ArrayList<String> userList) {

    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void onSuccess() {

    }
    public final HttpRequestTask runWith(String hostIP) {
        return super.execute(hostIP, this);
    }
}
