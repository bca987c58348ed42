/*
 * Declares the HTTP requests a screen can start: GET returning a string or bytes, POST with a
 * multipart, JSON or plain string body, and GET into a file. Each request takes a which code that
 * tags its reply and returns a boolean.
 */
package com.melsanor.lib.ui.behavior;

import org.apache.http.entity.mime.MultipartEntity;

public interface INetBehavior {
	/*通过POST方式，用String方式返回结果*/
	public boolean startPost4String(String url, int which, MultipartEntity entity);
	/*通过POST方式，用String方式返回结果*/
	public boolean startPost4JsonString(String url, int which, String body);
	/*通过POST方式，用String方式返回结果*/
	public boolean startPost4StringSpecial(String url, int which, String body);
	/*通过GET方式，用String方式返回结果*/
	public boolean startGet4String(String url, int which);
	/*通过GET方式，用byte方式返回结果*/
	public boolean startGet4Byte(String url, int which);
	/*通过GET方式，获取一个文件数据*/
	public boolean startDownloadFile(String url, int which, String filePath);
}
