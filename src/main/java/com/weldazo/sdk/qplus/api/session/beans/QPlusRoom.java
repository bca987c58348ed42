/*
 * Plain holder for a room's id, name and info text; the no-argument constructor leaves the id at 0
 * and both strings null.
 */
package com.weldazo.sdk.qplus.api.session.beans;

public class QPlusRoom
{
  private String roomInfo;
  private long roomID;
  private String roomName;

  public QPlusRoom(long roomID, String roomName, String roomInfo)
  {
    this.roomID = roomID;
    this.roomName = roomName;
    this.roomInfo = roomInfo;
  }

  public QPlusRoom() {
  }

  public long getRoomID() {
    return this.roomID;
  }
  public void setRoomID(long roomID) {
    this.roomID = roomID;
  }
  public String getRoomName() {
    return this.roomName;
  }
  public void setRoomName(String roomName) {
    this.roomName = roomName;
  }
  public String getRoomInfo() {
    return this.roomInfo;
  }
  public void setRoomInfo(String roomInfo) {
    this.roomInfo = roomInfo;
  }
}
