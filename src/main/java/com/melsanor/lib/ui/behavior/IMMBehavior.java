/*
 * Declares phone call, email, SMS, camera photo, gallery photo and browser actions for a screen.
 */
package com.melsanor.lib.ui.behavior;

public interface IMMBehavior {
	/*打电话*/
	public void callPhone(String phone);
	
	/*发邮件*/
	public void sendEmail(String email, String content);
	
	/*发短信*/
	public void sendSMS(String phone);
	
	/*打开相机获取照片*/
	public void startCamera4Photo();
	
	/*打开本地存储获取照片*/
	public void startPhotoGallary();
	
	/*打开浏览器*/
	public void startIE(String url);
}
