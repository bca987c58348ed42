/*
 * Keeps each activity passed to addActivity in a list and finishes those whose class matches any
 * class in a given list. Finished activities are not removed from the list.
 */
package com.melsanor.lib.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
	private List<Activity> activities = new ArrayList<Activity>();
	public void addActivity(Activity activity){
		activities.add(activity);
	}
	public void finishActivitys(ArrayList<Class> clazzs){
		for(int i=0;i<activities.size();i++){
			if(isContainActivity(activities.get(i).getClass(),clazzs)){
				activities.get(i).finish();
			}
		}
	}
	/**
	 * Compares canonical names rather than Class identity; returns true at the first match and
	 * false for an empty list.
	 */
	private boolean isContainActivity(Class clazz, ArrayList<Class> clazzs){
		boolean isTrue = false;
		for(int i=0;i<clazzs.size();i++){
			if(clazzs.get(i).getCanonicalName().equals(clazz.getCanonicalName())){
				isTrue = true;
				return isTrue;
			}
		}
		return isTrue;
	}
}
