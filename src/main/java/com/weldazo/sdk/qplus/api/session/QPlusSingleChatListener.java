package com.weldazo.sdk.qplus.api.session;

import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;

/**
 * [QPlusSingleChat回调监听类]
 * 
 */
public interface QPlusSingleChatListener {

  /**
   * [接收消息回调]
   * 
   * @param message
   *            返回消息
   */
  public void onReceiveMessage(QPlusMessage message);

  /**
   * [发送消息回调]
   * 
   * @param sendSuccess
   *            发送是否成功
   * @param message
   *            发送的消息
   */
  public void onSendMessage(boolean sendSuccess, QPlusMessage message);

  /**
   * [开始录音回调]
   * 
   * @param message
   *            声音消息
   */
  public void onStartVoice(QPlusVoiceMessage message);

  /**
   * [录音中回调]
   * 
   * @param message
   *            声音消息
   * @param count
   *            发送包序
   * @param seconds
   *            时间
   */
  public void onRecording(QPlusVoiceMessage message, int count, long seconds);

  /**
   * [声音停止回调]
   * 
   * @param message
   *            声音消息
   */
  public void onStopVoice(QPlusVoiceMessage message);

  /**
   * [录音错误回调]
   * 
   * @param error
   *            返回错误码
   */
  public void onRecordError(RecordError error);

}
