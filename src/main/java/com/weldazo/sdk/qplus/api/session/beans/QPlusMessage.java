package com.weldazo.sdk.qplus.api.session.beans;

import java.util.UUID;

/**
 * Base chat message holding sender, target, type, raw content bytes, date and a private flag. The
 * id is a random UUID made when the object is built, separate from msgID, which stays 0 until
 * setMsgID is called. The subclasses for voice and big images extend it with resource fields.
 */
public class QPlusMessage
{
  private String targetID;
  private String senderID;
  /**
   * Protected, so subclasses can read and set it directly.
   */
  protected boolean isSending = false;
  private long msgID = 0L;
  private byte[] content;
  private long date;
  private QPlusMessageType type;
  private boolean privateMsg = false;
  private String id = UUID.randomUUID().toString();

  public QPlusMessageType getType()
  {
    return this.type;
  }
  public void setType(QPlusMessageType type) {
    this.type = type;
  }
  public byte[] getContent() {
    return this.content;
  }
  public void setContent(byte[] content) {
    this.content = content;
  }
  public long getDate() {
    return this.date;
  }
  public void setDate(long date) {
    this.date = date;
  }
  public boolean isSending() {
    return this.isSending;
  }
  public void setSending(boolean isSending) {
    this.isSending = isSending;
  }
  public String getTargetID() {
    return this.targetID;
  }
  public void setTargetID(String targetID) {
    this.targetID = targetID;
  }
  public String getSenderID() {
    return this.senderID;
  }
  public void setSenderID(String senderID) {
    this.senderID = senderID;
  }
  public boolean isPrivateMsg() {
    return this.privateMsg;
  }
  public void setPrivateMsg(boolean privateMsg) {
    this.privateMsg = privateMsg;
  }
  /**
   * Content is shown only for TEXT messages, decoded with the platform's default charset; other
   * types show it as empty.
   */
  @Override
  public final String toString() {
    return "Message:\nmsgID:" + this.msgID + "\ntype=" + this.type + "\ndate=" + this.date + "\nsendUserID=" + this.senderID + "\ncontent:" + (this.type == QPlusMessageType.TEXT ? new String(getContent()) : "") + "\n";
  }

  public String getId() {
    return this.id;
  }
  public long getMsgID() {
    return this.msgID;
  }
  public void setMsgID(long msgID) {
    this.msgID = msgID;
  }
}
