/*
 * Parses numbers from strings and returns the caller's default for null, empty or unparseable
 * input; parse failures print a stack trace instead of being thrown. For example, parseInt("12",
 * 0) gives 12, while parseInt("1.5", 7) and parseInt(" 12", 7) give 7.
 */
package com.melsanor.lib.util;

public class DataConversion {
	public static int parseInt(String s,int defaultValue){
		int i = defaultValue;
		if(null != s && !s.equals("")){
			try{
				i = Integer.parseInt(s);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		return i;
	}
	public static double parseDouble(String s,double defaultValue){
		double i = defaultValue;
		if(null != s && !s.equals("")){
			try{
				i = Double.parseDouble(s);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		return i;
	}
	public static long parseLong(String s,long defaultValue){
		long i = defaultValue;
		if(null != s && !s.equals("")){
			try{
				i = Long.parseLong(s);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		return i;
	}
}
