package com.gartezo.xiyike.view;

/**
 * These are the operations a password entry view offers. The listener type is declared in
 * GridPasswordView.
 */
interface PasswordView {
	void setOnPasswordChangedListener(
			GridPasswordView.OnPasswordChangedListener listener);

	/**
	 * get the PassWord
	 */
	String getPassWord();

	/**
	 * set the PassWord
	 * 
	 * @param password
	 */
	void setPassword(String password);

	void clearPassword();

	/**
	 * 设置显示还是不显示
	 * 
	 * @param visibility
	 */
	void setPasswordVisibility(boolean visibility);

	/**
	 * 切换显示类型
	 */
	void togglePasswordVisibility();

	void setPasswordType(PasswordType passwordType);

}
