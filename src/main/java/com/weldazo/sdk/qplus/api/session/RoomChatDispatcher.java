/*
 * Routes incoming room-chat packets from the network layer to room sessions and to a shared
 * Android message handler, as a single lazily created instance. onEvent tests the packet's type
 * and runs the one matching branch; most branches first look up the room's session through
 * SessionManager, keyed by the room id as a string, and drop the packet if there is none. Voice
 * streams span three packets (begin, data, end), and only the begin packet is read for a sender
 * id, so that id is kept in voiceSenderIds between them. An error packet with code 1 clears every
 * session and that map.
 */
package com.weldazo.sdk.qplus.api.session;

import android.os.Message;

import com.weldazo.sdk.qplus.api.login.LoginUtils;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessageType;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.message.MessageType;
import com.weldazo.sdk.qplus.packet.PacketEvent;
import com.weldazo.sdk.qplus.packet.PacketListener;
import com.weldazo.sdk.qplus.packet.incoming.RespRoomVoiceEndPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespRoomVoiceBeginPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespRoomSendMsgPacket;
import com.weldazo.sdk.qplus.packet.incoming.ErrorPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyRoomPrivateRecvTMsgPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyRoomRecvTMsgPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyRoomRecvVoicePacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyRoomVoiceBeginPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyRoomVoiceEndPacket;
import com.weldazo.sdk.qplus.packet.Packet;
import com.weldazo.sdk.qplus.packet.incoming.RespEnterRoomPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespLeaveRoomPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespRoomPrivateSendMsgPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespUserListPacket;
import com.weldazo.sdk.qplus.storage.ByteUtils;
import com.weldazo.sdk.qplus.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

final class RoomChatDispatcher implements PacketListener
{
  private static RoomChatDispatcher instance;
  /**
   * Static, and replaced by each construction; the sends below check it for null before posting.
   */
  static SessionMessageHandler messageHandler;
  // key: roomId_voiceSessionId, value: sender of the voice stream
  private HashMap<String, String> voiceSenderIds = new HashMap();

  private RoomChatDispatcher()
  {
    messageHandler = new SessionMessageHandler();
  }
  /**
   * Synchronized so that concurrent first calls build only one instance and one handler.
   */
  public static synchronized RoomChatDispatcher getInstance() {
    if (instance == null) {
      instance = new RoomChatDispatcher();
    }
    return instance;
  }
  private synchronized ChatSession getChatSession(long roomId) {
    return SessionManager.getInstance().getSession(ChatSession.ChatType.RoomChat, String.valueOf(roomId));
  }
  /**
   * Does the same lookup as getChatSession but casts the result, so a session of another class
   * stored under RoomChat would throw ClassCastException here.
   */
  private synchronized RoomChatSession getRoomChatSession(long roomId) {
    return (RoomChatSession)SessionManager.getInstance().getSession(ChatSession.ChatType.RoomChat, String.valueOf(roomId));
  }
  private synchronized ChatSession createChatSession(long roomId) {
    return SessionManager.getInstance().getOrCreateSession(ChatSession.ChatType.RoomChat, String.valueOf(roomId));
  }

  /**
   * Also empties the voice sender map, so no stream keys from before the reset remain.
   */
  private synchronized void clearSessions() {
    SessionManager.getInstance().clearSessions();
    this.voiceSenderIds.clear();
  }

  /**
   * For example, room 42 with voice session 7 gives "42_7".
   */
  private static String buildVoiceKey(long roomId, long voiceSessionId) {
    return String.valueOf(roomId) + "_" + voiceSessionId;
  }

  /**
   * Maps a wire index to a MessageType by ordinal, so the numbering follows the enum's declaration
   * order; an index of -1 or at least the enum's length gives null, and the callers then drop the
   * packet.
   */
  private static MessageType toMessageType(int index) {
    MessageType[] types = MessageType.values();
    if (index < 0 || index >= types.length)
      return null;
    return types[index];
  }
  @Override
  public final void onEvent(PacketEvent event) {
    Packet packet = event.getPacket();
    if (packet == null)
      return;
    if (packet instanceof RespEnterRoomPacket) {
      RespEnterRoomPacket enterResp = (RespEnterRoomPacket)packet;
      int result = enterResp.getResult();
      long roomId = enterResp.getRoomId();
      Message message = Message.obtain();
      message.what = 768;
      message.obj = Long.valueOf(roomId);
      // arg1 is 0 only when entering succeeded and the room session exists
      switch (result) {
      case 0:
        if (getChatSession(roomId) != null) {
          message.arg1 = 0;
          break;
        }
      // Reached for any nonzero result and also by fall-through from case 0 when no session is
      // registered for the room.
      default:
        message.arg1 = 1;
        break;
      }
      if (messageHandler != null)
        messageHandler.sendMessage(message);
    } else if (packet instanceof RespLeaveRoomPacket) {
      RespLeaveRoomPacket leaveResp = (RespLeaveRoomPacket)packet;
      int result = leaveResp.getResult();
      long roomId = leaveResp.getRoomId();
      // The leave notice is posted before the session is removed and whatever the result is.
      if (messageHandler != null) {
        Message message = Message.obtain();
        message.what = 769;
        message.obj = Long.valueOf(roomId);
        messageHandler.sendMessage(message);
      }
      // Only results 0 and 1 remove the session; any other result leaves it registered.
      switch (result) {
      case 0:
      case 1:
        SessionManager.getInstance().removeSession(ChatSession.ChatType.RoomChat, String.valueOf(roomId));
        break;
      default:
        break;
      }
    }
    else if (packet instanceof RespRoomSendMsgPacket) {
      RespRoomSendMsgPacket sendResp = (RespRoomSendMsgPacket)packet;
      int status = sendResp.getStatus();
      ChatSession session = getRoomChatSession(sendResp.getRoomId());
      if (session != null)
        session.onSendResult(status);
    }
    else if (packet instanceof NotifyRoomRecvTMsgPacket) {
      NotifyRoomRecvTMsgPacket textNotify = (NotifyRoomRecvTMsgPacket)packet;
      MessageType msgType = toMessageType(textNotify.getMsgType());
      long roomId = textNotify.getRoomId();
      String senderId = ByteUtils.bytesToString(textNotify.getSenderId());
      long date = textNotify.getDate();
      byte[] content = textNotify.getContent();
      Logger.log("", "income msg " + senderId + ", " + roomId);
      // An unknown type index or a room with no session drops the message without any notice; the
      // target is the room id, not a user.
      if (msgType != null && getRoomChatSession(roomId) != null) {
        QPlusMessage qplusMessage = ChatSession.createMessage(msgType, date, content);
        if (qplusMessage != null) {
          qplusMessage.setSenderID(senderId);
          qplusMessage.setTargetID(String.valueOf(roomId));
          if (messageHandler != null) {
            Message message = Message.obtain();
            message.what = 16;
            message.obj = qplusMessage;
            messageHandler.sendMessage(message);
          }
        }
      }
    }
    else if (packet instanceof RespRoomVoiceBeginPacket) {
      RespRoomVoiceBeginPacket voiceBeginResp = (RespRoomVoiceBeginPacket)packet;
      int status = voiceBeginResp.getStatus();
      long roomId = voiceBeginResp.getRoomId();
      ChatSession session = getRoomChatSession(roomId);
      if (session != null)
        session.sendVoiceFile(status, roomId);
    }
    else if (packet instanceof NotifyRoomVoiceBeginPacket) {
      NotifyRoomVoiceBeginPacket voiceBegin = (NotifyRoomVoiceBeginPacket)packet;
      long roomId = voiceBegin.getRoomId();
      String senderId = ByteUtils.bytesToString(voiceBegin.getSenderId());
      long voiceSessionId = voiceBegin.getVoiceSessionId();
      long date = voiceBegin.getDate();
      RoomChatSession session = getRoomChatSession(roomId);
      if (session != null) {
        // Stored before the session calls, so the later data and end packets for this key can find
        // the sender.
        this.voiceSenderIds.put(buildVoiceKey(roomId, voiceSessionId), senderId);
        session.sendFile(new Object[] { senderId });
        File voiceFile = session.createTempFile(senderId);
        QPlusVoiceMessage voiceMessage = new QPlusVoiceMessage();
        voiceMessage.setResFile(voiceFile);
        voiceMessage.setType(QPlusMessageType.VOICE);
        voiceMessage.setDate(date);
        voiceMessage.setSenderID(senderId);
        voiceMessage.setTargetID(String.valueOf(roomId));
        session.sendVoice(voiceMessage, new Object[] { senderId });
        if (messageHandler != null) {
          Message message = Message.obtain();
          message.what = 16;
          message.obj = voiceMessage;
          messageHandler.sendMessage(message);
        }
      }
    }
    else if (packet instanceof NotifyRoomRecvVoicePacket) {
      NotifyRoomRecvVoicePacket voiceData = (NotifyRoomRecvVoicePacket)packet;
      long roomId = voiceData.getRoomId();
      long voiceSessionId = voiceData.getVoiceSessionId();
      byte[] data = voiceData.getData();
      int frameCount = voiceData.getFrameCount();
      ChatSession session = getRoomChatSession(roomId);
      if (session != null) {
        // If no begin notice was seen for this key, senderId is null and is passed on as null.
        String senderId = this.voiceSenderIds.get(buildVoiceKey(roomId, voiceSessionId));
        session.sendData(data, new Object[] { senderId });
        QPlusVoiceMessage voiceMessage = session.createVoice(new Object[] { senderId });
        // each received frame adds 20 to the duration
        voiceMessage.setDuration(frameCount * 20 + voiceMessage.getDuration());
        if (messageHandler != null) {
          Message message = Message.obtain();
          message.what = 17;
          message.obj = voiceMessage;
          messageHandler.sendMessage(message);
        }
      }
    }
    else if (packet instanceof RespRoomVoiceEndPacket) {
      RespRoomVoiceEndPacket voiceEndResp = (RespRoomVoiceEndPacket)packet;
      int status = voiceEndResp.getStatus();
      ChatSession session = getRoomChatSession(voiceEndResp.getRoomId());
      if (session != null)
        session.onVoiceUploadResult(status);
    }
    else if (packet instanceof NotifyRoomVoiceEndPacket) {
      NotifyRoomVoiceEndPacket voiceEnd = (NotifyRoomVoiceEndPacket)packet;
      long roomId = voiceEnd.getRoomId();
      long voiceSessionId = voiceEnd.getVoiceSessionId();
      ChatSession session = getRoomChatSession(roomId);
      if (session != null) {
        // Removing the key here ends the stream's entry; a later data packet with the same key
        // would then get a null sender.
        String senderId = this.voiceSenderIds.remove(buildVoiceKey(roomId, voiceSessionId));
        QPlusVoiceMessage voiceMessage = session.createVoice(new Object[] { senderId });
        session.sendVoice(null, new Object[] { senderId });
        session.sendFile(new Object[] { senderId });
        if (messageHandler != null) {
          Message message = Message.obtain();
          message.what = 18;
          message.obj = voiceMessage;
          messageHandler.sendMessage(message);
        }
      }
    }
    else if (packet instanceof RespUserListPacket) {
      RespUserListPacket userListResp = (RespUserListPacket)packet;
      long roomId = userListResp.getRoomId();
      ArrayList<String> userIds = userListResp.getUserIds();
      if (messageHandler != null) {
        Message message = Message.obtain();
        message.what = 770;
        message.obj = userIds;
        // The room id travels in arg1 and the list of user ids in obj.
        message.arg1 = (int)roomId;
        messageHandler.sendMessage(message);
      }
    }
    else if (packet instanceof RespRoomPrivateSendMsgPacket) {
      RespRoomPrivateSendMsgPacket privateSendResp = (RespRoomPrivateSendMsgPacket)packet;
      int result = privateSendResp.getResult();
      long roomId = privateSendResp.getRoomId();
      privateSendResp.getMsgId();
      RoomChatSession session = getRoomChatSession(roomId);
      if (session != null)
        session.onMessageAck(roomId, result);
    }
    else if (packet instanceof NotifyRoomPrivateRecvTMsgPacket) {
      NotifyRoomPrivateRecvTMsgPacket privateNotify = (NotifyRoomPrivateRecvTMsgPacket)packet;
      MessageType msgType = toMessageType(privateNotify.getMsgType());
      long roomId = privateNotify.getRoomId();
      String senderId = ByteUtils.bytesToString(privateNotify.getSenderId());
      long date = privateNotify.getDate();
      byte[] content = privateNotify.getContent();
      if (msgType != null && getRoomChatSession(roomId) != null) {
        QPlusMessage qplusMessage = ChatSession.createMessage(msgType, date, content);
        if (qplusMessage != null) {
          qplusMessage.setSenderID(senderId);
          // A private message is addressed to the logged-in user rather than to the room, and is
          // posted under its own what code with the room id in arg1.
          qplusMessage.setTargetID(LoginUtils.userId);
          qplusMessage.setPrivateMsg(true);
          if (messageHandler != null) {
            Message message = Message.obtain();
            message.what = 772;
            message.obj = qplusMessage;
            message.arg1 = (int)roomId;
            messageHandler.sendMessage(message);
          }
        }
      }
    }
    else if ((packet instanceof ErrorPacket) && (((ErrorPacket)packet).getCode() == 1)) {
      clearSessions();
    }
  }
}
