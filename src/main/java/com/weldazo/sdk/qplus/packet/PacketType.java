/*
 * Registry that maps each protocol command code to a prototype Packet. Every constant except
 * DEFUALT overrides setPacket to store a new instance of its own packet class and ignores the
 * argument. Each response constant also overrides setStatus to store the code of its matching
 * request constant instead of the value passed in. The static block runs after all constants
 * exist. For each one it takes the packet and status, stamps them on a copy as command id and
 * sub-command, keeps that copy as the prototype and indexes the constant by code. Callers resolve
 * a code with lookupByCode and call getPacket to get a fresh copy.
 */
package com.weldazo.sdk.qplus.packet;

import android.util.SparseArray;

import com.weldazo.sdk.qplus.packet.incoming.RespRoomVoiceEndPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespRoomVoiceBeginPacket;
import com.weldazo.sdk.qplus.packet.incoming.ErrorPacket;
import com.weldazo.sdk.qplus.packet.incoming.LoginOutPacket;
import com.weldazo.sdk.qplus.packet.incoming.LoginPacket;
import com.weldazo.sdk.qplus.packet.incoming.LoginSuccessPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyChatVoiceBeginPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyChatVoiceDataPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyChatVoiceEndPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyGroupRecvTMsgPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyPushMsgPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyRoomPrivateRecvTMsgPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyRoomRecvTMsgPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyRoomRecvVoicePacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyRoomVoiceBeginPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyRoomVoiceEndPacket;
import com.weldazo.sdk.qplus.packet.incoming.NotifyShortMsgPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespChatVoiceBeginPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespChatVoiceEndPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespEnterRoomPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespGroupSendMsgPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespLeaveRoomPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespLoginPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespLogoutPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespRoomPrivateSendMsgPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespRoomSendMsgPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespShortMsgPacket;
import com.weldazo.sdk.qplus.packet.incoming.RespUserListPacket;
import com.weldazo.sdk.qplus.packet.incoming.SynForceLogoutPacket;
import com.weldazo.sdk.qplus.protocol.writer.NotifyClientOnlinePacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqChatVoiceBeginPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqChatVoiceDataPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqChatVoiceEndPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqEnterRoomPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqGroupSendMsgPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqLeaveRoomPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqLoginPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqRoomPrivateSendMsgPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqRoomSendMsgPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqRoomSendVoicePacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqRoomVoiceBeginPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqRoomVoiceEndPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqShortMsgPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqUserListPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqUserLoginPacket;
import com.weldazo.sdk.qplus.protocol.writer.ReqUserLogoutPacket;

public enum PacketType implements PacketLookup{
	
	//内部调用
	DEFUALT(-1),
	/**
	 * The argument is ignored here and in every other override: each call stores a new
	 * ErrorPacket, so the static block's setPacket(null) still ends with a real instance.
	 */
	ERROR_PACKET(-2) {
		public void setPacket(Packet packet) {
			super.setPacket(new ErrorPacket());
		}
	},
	INNER_LOGIN_OUT_PACKET(-3) {
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new LoginOutPacket());
		}
	},
	//内部调用,登陆成功
	INNER_LOGIN_SUCCESS_PACKET(-4) {
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new LoginSuccessPacket());
		}
	},
	
	/**
	 * Request constants keep the base setStatus, so their prototype's sub-command is the -1 that
	 * the static block passes.
	 */
	C2L_REQ_LOGIN(15000) {
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new ReqLoginPacket());
		}
	},
    /**
     * Worked example: the static block calls setStatus(-1), this override stores 15000 instead,
     * and the prototype gets command id 15001 and sub-command 15000.
     */
    L2C_RESP_LOGIN(15001) {
    	@Override
    	public void setStatus(int status) {
    		// C2L_REQ_LOGIN is already constructed at this point, because every constant is built
    		// before the static block calls this.
    		super.setStatus(C2L_REQ_LOGIN.getCode());
    	}
    	@Override
    	public void setPacket(Packet packet) {
    		super.setPacket(new LoginPacket());
    	}
    },
	
  	C2U_REQ_LOGIN(15002) {
  		@Override
  		public void setPacket(Packet packet) {
  			super.setPacket(new ReqUserLoginPacket());
  		}
  	},
    
	/**
	 * Paired with C2U_REQ_LOGIN, so the prototype gets command id 15003 and sub-command 15002.
	 */
	U2C_RESP_LOGIN(15003) {
		@Override
		public void setStatus(int status) {
			super.setStatus(C2U_REQ_LOGIN.getCode());
		}
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new RespLoginPacket());
		}
	},
	
	C2U_REQ_LOGOUT(15004) {
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new ReqUserLogoutPacket());
		}
	},
	U2C_RESP_LOGOUT(15005) {
		@Override
		public void setStatus(int status) {
			super.setStatus(C2U_REQ_LOGOUT.getCode());
		}
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new RespLogoutPacket());
		}
	},
	
	/**
	 * Notify, push and sync constants have no setStatus override and keep sub-command -1.
	 */
	C2U_NOTIFY_CLIENT_ONLINE(15006) {
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new NotifyClientOnlinePacket());
		}
	},
	
	/**
	 * Codes jump from 15006 to 15100; lookupByCode returns null for any code in a gap, such as
	 * 15050.
	 */
	U2C_SYN_FORCE_LOGOUT(15100) {
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new SynForceLogoutPacket());
		}
	},
	U2C_NOTIFY_PUSH_MSG(15101) {
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new NotifyPushMsgPacket());
		}
	},
	
    C2U_REQ_SHORT_MSG(15200) {
    	@Override
    	public void setPacket(Packet packet) {
    		super.setPacket(new ReqShortMsgPacket());
    	}
	},
	U2C_RESP_SHORT_MSG(15201) {
		@Override
		public void setStatus(int status) {
			super.setStatus(C2U_REQ_SHORT_MSG.getCode());
		}
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new RespShortMsgPacket());
		}
	},
	U2C_NOTIFY_SHORT_MSG(15202) {
    	@Override
    	public void setPacket(Packet packet) {
    		super.setPacket(new NotifyShortMsgPacket());
    	}
	},
	/**
	 * Chat voice codes 15203 to 15210 mix request, response and notify constants; only the
	 * responses, 15204 and 15209, redirect their status.
	 */
	C2U_REQ_CHAT_VOICEBEGIN(15203){
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new ReqChatVoiceBeginPacket());
		}
	},
	U2C_RESP_CHAT_VOICEBEGIN(15204){
		@Override
		public void setStatus(int status) {
			super.setStatus(C2U_REQ_CHAT_VOICEBEGIN.getCode());
		}
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new RespChatVoiceBeginPacket());
		}
	},
	U2C_NOTIFY_CHAT_VOICEBEGIN(15205){
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new NotifyChatVoiceBeginPacket());
		}
	},
	C2U_REQ_CHAT_VOICEDATA(15206){
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new ReqChatVoiceDataPacket());
		}
	},
	U2C_NOTIFY_CHAT_VOICEDATA(15207){
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new NotifyChatVoiceDataPacket());
		}
	},
	C2U_REQ_CHAT_VOICEEND(15208){
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new ReqChatVoiceEndPacket());
		}
	},
	U2C_RESP_CHAT_VOICEEND(15209){
		@Override
		public void setStatus(int status) {
			super.setStatus(C2U_REQ_CHAT_VOICEEND.getCode());
		}
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new RespChatVoiceEndPacket());
		}
	},
	U2C_NOTIFY_CHAT_VOICEEND(15210){
		@Override
		public void setPacket(Packet packet) {
			super.setPacket(new NotifyChatVoiceEndPacket());
		}
	},
	C2U_REQ_ENTER_ROOM(15300) {
    	public void setPacket(Packet packet) {
    		super.setPacket(new ReqEnterRoomPacket());
    	}
	},
	U2C_RESP_ENTER_ROOM(15301) {
		public void setStatus(int status) {
			super.setStatus(C2U_REQ_ENTER_ROOM.getCode());
		}
		public void setPacket(Packet packet) {
			super.setPacket(new RespEnterRoomPacket());
		}
	},
	C2U_REQ_LEAVE_ROOM(15302){
		public void setPacket(Packet packet) {
			super.setPacket(new ReqLeaveRoomPacket());
		}
	},
	U2C_RESP_LEAVE_ROOM(15303){
		public void setStatus(int status) {
			super.setStatus(C2U_REQ_LEAVE_ROOM.getCode());
		}
		public void setPacket(Packet packet) {
			super.setPacket(new RespLeaveRoomPacket());
		}
	},
	C2U_REQ_USER_LIST(15304){
		public void setPacket(Packet packet) {
			super.setPacket(new ReqUserListPacket());
		}
	},
	U2C_RESP_USER_LIST(15305){
		public void setStatus(int status) {
			super.setStatus(C2U_REQ_USER_LIST.getCode());
		}
		public void setPacket(Packet packet) {
			super.setPacket(new RespUserListPacket());
		}
	},
	C2U_REQ_ROOM_SENDMSG(15306){
		public void setPacket(Packet packet) {
			super.setPacket(new ReqRoomSendMsgPacket());
		}
	},
	U2C_RESP_ROOM_SENDMSG(15307){
		public void setStatus(int status) {
			super.setStatus(C2U_REQ_ROOM_SENDMSG.getCode());
		}
		public void setPacket(Packet packet) {
			super.setPacket(new RespRoomSendMsgPacket());
		}
	},
	U2C_NOTIFY_ROOM_RECVTMSG(15308){
		public void setPacket(Packet packet) {
			super.setPacket(new NotifyRoomRecvTMsgPacket());
		}
	},
	C2U_REQ_ROOM_VOICEBEGIN(15309){
		public void setPacket(Packet packet) {
			super.setPacket(new ReqRoomVoiceBeginPacket());
		}
	},
	U2C_RESP_ROOM_VOICEBEGIN(15310){
		public void setStatus(int status) {
			super.setStatus(C2U_REQ_ROOM_VOICEBEGIN.getCode());
		}
		public void setPacket(Packet packet) {
			super.setPacket(new RespRoomVoiceBeginPacket());
		}
	},
	U2C_NOTIFY_ROOM_VOICEBEGIN(15311){
		public void setPacket(Packet packet) {
			super.setPacket(new NotifyRoomVoiceBeginPacket());
		}
	},
	/**
	 * No response constant refers to this request, so this constant and U2C_NOTIFY_ROOM_RECVVOICE
	 * both keep sub-command -1.
	 */
	C2U_REQ_ROOM_SENDVOICE(15312){
		public void setPacket(Packet packet) {
			super.setPacket(new ReqRoomSendVoicePacket());
		}
	},
	U2C_NOTIFY_ROOM_RECVVOICE(15313){
		public void setPacket(Packet packet) {
			super.setPacket(new NotifyRoomRecvVoicePacket());
		}
	},
	C2U_REQ_ROOM_VOICEEND(15314){
		public void setPacket(Packet packet) {
			super.setPacket(new ReqRoomVoiceEndPacket());
		}
	},
	U2C_RESP_ROOM_VOICEEND(15315){
		public void setStatus(int status) {
			super.setStatus(C2U_REQ_ROOM_VOICEEND.getCode());
		}
		public void setPacket(Packet packet) {
			super.setPacket(new RespRoomVoiceEndPacket());
		}
	},
	U2C_NOTIFY_ROOM_VOICEEND(15316){
		public void setPacket(Packet packet) {
			super.setPacket(new NotifyRoomVoiceEndPacket());
		}
	},
	C2U_REQ_ROOM_PRIVATE_SENDMSG(15317){
		public void setPacket(Packet packet) {
			super.setPacket(new ReqRoomPrivateSendMsgPacket());
		}
	},
	/**
	 * The methods are declared in a different order here, which has no effect: the static block
	 * always calls setPacket before setStatus.
	 */
	U2C_RESP_ROOM_PRIVATE_SENDMSG(15318){
		public void setPacket(Packet packet) {
			super.setPacket(new RespRoomPrivateSendMsgPacket());
		}
		
		public void setStatus(int status) {
			super.setStatus(C2U_REQ_ROOM_PRIVATE_SENDMSG.getCode());
		}
	},
	U2C_NOTIFY_ROOM_PRIVATE_RECVTMSG(15319){
		public void setPacket(Packet packet) {
			super.setPacket(new NotifyRoomPrivateRecvTMsgPacket());
		}
	},
	/**
	 * Group codes start at 15402; 15400 and 15401 are not registered, so looking them up gives
	 * null.
	 */
	C2U_REQ_GROUP_SENDMSG(15402){
		public void setPacket(Packet packet) {
			super.setPacket(new ReqGroupSendMsgPacket());
		}
	},
	U2C_RESP_GROUP_SENDMSG(15403){
		public void setPacket(Packet packet) {
			super.setPacket(new RespGroupSendMsgPacket());
		}
		
		public void setStatus(int status) {
			super.setStatus(C2U_REQ_GROUP_SENDMSG.getCode());
		}
	},
	U2C_NOTIFY_GROUP_RECVTMSG(15404){
		public void setPacket(Packet packet) {
			super.setPacket(new NotifyGroupRecvTMsgPacket());
		}
	};
	
	/**
	 * Static fields are initialized after the enum constants, so the map is filled only in the
	 * static block below, not by the constructors.
	 */
	private static SparseArray<PacketType> byCode = new SparseArray<PacketType>();
	/**
	 * Command code from the constructor; all shown codes are distinct, so each byCode key holds
	 * one constant.
	 */
	private int code;
	/**
	 * Becomes the prototype's sub-command: -1 for most constants, the request's code for
	 * responses.
	 */
	private int status;
	/**
	 * Briefly holds the raw instance from setPacket during the static block, then the configured
	 * copy; stays null for DEFUALT.
	 */
	private Packet packet;
	static
	{
		// Build each type's prototype packet; responses take their request's code as sub-command
		for (PacketType type : values())
		{
			// Overrides store a new, unconfigured instance here; DEFUALT stores null.
			type.setPacket(null);
			// The -1 stays unless a response override replaces it with its request's code.
			type.setStatus(-1);
			// getPacket returns a copy of the raw instance; it is this copy that gets the ids and
			// replaces the raw instance as prototype.
			Packet packet = type.getPacket();
			if (packet != null){
				packet.setCommandId(type.code);
				packet.setSubCommand(type.status);
				packet.attach(type);
				type.packet = packet;
			}
			// Registered even when the packet is null, so DEFUALT can still be found by code.
			byCode.put(type.code, type);
		}
	}
	/**
	 * The base version stores the argument as given; response constants override it and discard
	 * the argument.
	 */
	public void setStatus(int status){
		this.status = status;
	}
	PacketType(int code) {
		this.code = code;
	}
	public final int getCode()
	{
		return code;
	}

	/**
	 * Every call returns a new shallow copy of the prototype, so ids or flags set by a caller do
	 * not reach later copies; returns null for DEFUALT or if cloning fails.
	 */
	public final Packet getPacket()
	{
		return packet == null ? null : packet.copyPacket();
	}
	/**
	 * The static block calls this with null; the overrides ignore that argument and pass a fresh
	 * instance through to here.
	 */
	public void setPacket(Packet packet) {
		this.packet = packet;
	}
	
	/**
	 * Reads only the static byCode map, so the receiving constant does not matter:
	 * ERROR_PACKET.lookupByCode(15001) returns L2C_RESP_LOGIN. SparseArray.get returns null for an
	 * unknown code.
	 */
	public final PacketLookup lookupByCode(int code)
	{
		return byCode.get(code);
	}
}
