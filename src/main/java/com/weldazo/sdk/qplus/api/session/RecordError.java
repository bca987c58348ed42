package com.weldazo.sdk.qplus.api.session;

/**
 * [录音错误]
 * 
 */
public enum RecordError {
  /**
   * 录音过短
   */
  VOICE_TOO_SHORT,
  /**
   * 录音设备占用
   */
  RECORDER_BUSY, UNKNOWN_ERROR
}
