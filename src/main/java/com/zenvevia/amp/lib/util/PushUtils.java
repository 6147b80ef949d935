/*
 * A single check over two values from LibraryApplication's domain settings; if either setting is
 * missing, the result is false.
 */
package com.zenvevia.amp.lib.util;

import com.zenvevia.amp.lib.LibraryApplication;

/**
 * Reads the push settings of the content document.
 */
public class PushUtils {

    /**
     * True when "pushtype" is "pinpoint" and "pushenabled" is "true", both ignoring case.
     */
    public static boolean isPinpointPushTypeAndEnabled() {
        String pushType = LibraryApplication.getAppDomainSetting("pushtype");
        String pushEnabled = LibraryApplication.getAppDomainSetting("pushenabled");
        // The literals come first, so a null setting gives false instead of a
        // NullPointerException.
        return "pinpoint".equalsIgnoreCase(pushType) && "true".equalsIgnoreCase(pushEnabled);
    }
}
