/*
 * Holds int codes telling friend chat targets apart from group targets.
 */
package com.weldazo.sdk.qplus.api;

public final class ChatTargetType {
  
    public static final int Friend = 0;
    
    public static final int Group = 3;
}
