/*
 * Group-chat callback type with exactly the QPlusSingleChatListener callbacks.
 */
package com.weldazo.sdk.qplus.api.session;

public interface QPlusGroupListener extends QPlusSingleChatListener {}
