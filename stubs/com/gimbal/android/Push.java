// Stand-in for the Gimbal beacon SDK (com.gimbal.android.Push). Not the real SDK.
package com.gimbal.android;

/**
 * Stand-in for a push that carries communications; it holds nothing, the app only receives it.
 */
public class Push {
}
