/*
 * Image message that carries a local file, a URL and thumbnail bytes in addition to the base
 * message fields; it does not set its own type.
 */
package com.weldazo.sdk.qplus.api.session.beans;

import java.io.File;

public class QPlusBigImageMessage extends QPlusMessage
{
  private File resFile;
  private String resURL;
  private byte[] thumbData;

  public String getResURL()
  {
    return this.resURL;
  }
  public void setResURL(String resURL) {
    this.resURL = resURL;
  }
  public File getResFile() {
    return this.resFile;
  }
  public void setResFile(File resFile) {
    this.resFile = resFile;
  }
  public byte[] getThumbData() {
    return this.thumbData;
  }
  public void setThumbData(byte[] thumbData) {
    this.thumbData = thumbData;
  }
}
