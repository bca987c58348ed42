/*
 * Requests a page of chat history for one friend or group, decodes the JSON reply into
 * QPlusMessage objects and reports them through onHistory, which callers override. setHistoryQuery
 * must run before runWith, because it both adds the query parameters and stores targetId and
 * chatType, which handleEntity later uses to set each message's target.
 */
package com.weldazo.sdk.qplus.http.request;

import android.util.Log;

import com.weldazo.sdk.qplus.api.ChatTargetType;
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
 * 用户历史聊天记录请求
 *
 */
public class ChatHistoryRequest extends AuthenticatedRequest implements ResponseCallback{
    private String targetId;
    private int chatType;
    public ChatHistoryRequest(String username, String key) {
        super("GetChatMsgHistory", username, key);
    }

    /**
     * Friend chats page by the date of lastMessage and send no date for the first page. Any other
     * chat type pages by LastMsgID, using 0 when lastMessage is null. Calling this twice appends a
     * second set of parameters.
     */
    public final void setHistoryQuery(String targetId,
                                      int chatType, QPlusMessage lastMessage, int historyCount) {
        this.chatType = chatType;
        this.targetId = targetId;
        this.addParam("count", historyCount);
        this.addParam("ReceiverID", targetId);
        this.addParam("ReceiverType", chatType);
        if(this.chatType == ChatTargetType.Friend) {
            if(lastMessage != null) {
                this.addParam("senderDate", lastMessage.getDate());
            }
        } else {
            if(lastMessage == null) this.addParam("LastMsgID", 0);
            else this.addParam("LastMsgID", lastMessage.getMsgID());
        }
    }

    public void onHistory(ArrayList<QPlusMessage> messages, int chatType, String targetId) {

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

            JSONObject jsonObject = new JSONObject(sb.toString());
            JSONArray subArray = jsonObject.getJSONArray("msgList");
            sb.setLength(0);

            JSONObject subObject;
            byte[] rawContent;
            ArrayList<QPlusMessage> history = new ArrayList<QPlusMessage>();
            QPlusMessage msg;
            for (int i = 0; i < subArray.length(); i++) {
                subObject = (JSONObject) subArray.get(i);

                // Each msgContent is Base64 text, and the decoded bytes are copied whole into
                // msgContent before the message is built.
                rawContent = Base64.decode(subObject.getString("msgContent"), Base64.DEFAULT);
                byte[] msgContent = new byte[rawContent.length];
                System.arraycopy(rawContent, 0, msgContent, 0, msgContent.length);

                msg = ChatSession.createMessage(MessageType.fromValue(subObject.getInt("msgType")),
                        subObject.getLong("senderDate"),
                        msgContent);

                // When createMessage returns null the entry is skipped and the loop goes on with
                // the rest of the list.
                if(msg == null) continue;
                msg.setMsgID(subObject.getLong("msgID"));
                msg.setSenderID(subObject.getString("senderID"));
                // Outside group chats, a message sent by the target was addressed to the logged-in
                // user. With target "bob", a message from bob gets LoginUtils.userId as its target
                // and one from anyone else gets "bob".
                if(this.chatType != ChatTargetType.Group &&
                        msg.getSenderID().equals(this.targetId)){
                    msg.setTargetID(LoginUtils.userId);
                } else {
                    msg.setTargetID(targetId);
                }
                Log.i("History", msg.toString());
                // Inserting at index 0 reverses the server order, so msgList [m1, m2, m3] reaches
                // onHistory as [m3, m2, m1].
                history.add(0, msg);
            }

            onHistory(history, chatType, targetId);
        } catch (Exception e) {
            // Any failure, such as a missing key or bad Base64, discards the messages parsed so
            // far, reports null and returns false.
            onHistory(null, chatType, targetId);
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

    @Override
    public void onError(int error) {
        super.onError(error);
    }

    public final HttpRequestTask runWith(String hostIP) {
        return super.execute(hostIP, this);
    }
}
