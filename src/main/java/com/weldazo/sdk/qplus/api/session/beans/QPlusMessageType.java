/*
 * The five kinds of message a QPlusMessage can report.
 */
package com.weldazo.sdk.qplus.api.session.beans;

public enum QPlusMessageType
{
  TEXT, VOICE, SMALL_IMAGE, BIG_IMAGE, VOICE_FILE;
}
