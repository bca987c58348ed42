/*
 * Voice message carrying a duration, a resource id and file, and a delivery method.
 * RoomChatDispatcher sets the file from a session temp file and adds 20 to the duration for each
 * frame received.
 */
package com.weldazo.sdk.qplus.api.session.beans;

import java.io.File;

public class QPlusVoiceMessage extends QPlusMessage
{
  @Deprecated
  public static final int REAL = 0;
  @Deprecated
  public static final int UPLOAD = 1;
  private long duration;
  private String resID;
  private File resFile;
  /**
   * Defaults to 0, the value of the deprecated REAL constant.
   */
  private int method = 0;

  public File getResFile() {
    return this.resFile;
  }
  public void setResFile(File resFile) {
    this.resFile = resFile;
  }

  public String getResID() {
    return this.resID;
  }
  public void setResID(String resID) {
    this.resID = resID;
  }
  public long getDuration() {
    return this.duration;
  }
  public void setDuration(long duration) {
    this.duration = duration;
  }
  public int getMethod() {
    return this.method;
  }
  public void setMethod(int method) {
    this.method = method;
  }
}
