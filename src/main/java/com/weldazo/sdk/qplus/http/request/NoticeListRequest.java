/*
 * Fetches the user's notice list, a JSON array whose entries hold Base64 data, a message type, a
 * timestamp and a sender. Each entry becomes a QPlusMessage, and the list goes to onNotices, which
 * callers override. onNotices gets null when anything fails.
 */
package com.weldazo.sdk.qplus.http.request;

import com.weldazo.sdk.qplus.api.login.LoginUtils;
import com.weldazo.sdk.qplus.api.session.ChatSession;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import android.util.Base64;
import com.weldazo.sdk.qplus.message.MessageType;
import com.weldazo.sdk.qplus.upload.HttpRequestTask;
import com.weldazo.sdk.qplus.upload.ResponseCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户的通知列表请求
 *
 */
public class NoticeListRequest extends AuthenticatedRequest implements  ResponseCallback{
    public NoticeListRequest(String username, String key) {
        super("GetNoticeList", username, key);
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

            while((count = reader.read(buf)) != -1) {
                sb.append(buf, 0, count);
            }

            // Unlike the history and user-list replies, the body here is a bare JSON array, not an
            // object.
            JSONArray jsonArray = new JSONArray(sb.toString());
            sb.setLength(0);

            JSONObject subObject;
            byte[] rawContent;
            int datalen;
            ArrayList<QPlusMessage> notices = new ArrayList<QPlusMessage>();
            QPlusMessage msg;

            for(int i = 0; i < jsonArray.length(); i++) {
                subObject = (JSONObject)jsonArray.get(i);

                rawContent = Base64.decode(subObject.getString("unionData"), Base64.DEFAULT);
                // 前两个字节为数据长度
                datalen = LoginUtils.combineBytes(rawContent[0], rawContent[1]);
                byte[] noticeData = new byte[datalen];
                // Only datalen bytes after the two length bytes are kept, so any trailing bytes
                // are ignored. If fewer than datalen remain, arraycopy throws and the whole list
                // fails through the catch.
                System.arraycopy(rawContent, 2, noticeData, 0, noticeData.length);

                // 不认识的通知类型跳过，不让整个列表失败
                if(MessageType.fromValue(subObject.getInt("msgType")) == null) continue;
                // The type was already checked non-null above. The timestamp comes from "DateTime"
                // here, where history reads "senderDate".
                msg = ChatSession.createMessage(MessageType.fromValue(subObject.getInt("msgType")),
                        subObject.getLong("DateTime"),
                        noticeData);

                // Entries for which createMessage returns null are skipped. Unlike history,
                // notices keep the server's order and get no message ID or target ID.
                if(msg == null) continue;
                msg.setSenderID(subObject.getString("SenderID"));
                notices.add(msg);
            }

            onNotices(notices);
        } catch (Exception e) {
            // A single bad entry, such as one with too little data or a missing key, makes the
            // whole result null and the method return false.
            onNotices(null);
            return false;
        } finally {
            if(content != null) {
                try {
                    content.close();
                } catch (IOException e1) {
                }
            }
        }
        return true;
    }

    public void onNotices(ArrayList<QPlusMessage> notices) {

    }

    @Override
    public void onError(int error) {
        super.onError(error);
    }

    public final HttpRequestTask runWith(String hostIP) {
        return super.execute(hostIP, this);
    }
}
