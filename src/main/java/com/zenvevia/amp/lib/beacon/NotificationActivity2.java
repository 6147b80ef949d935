package com.zenvevia.amp.lib.beacon;

import com.zenvevia.amp.lib.LoadingActivity;

/**
 * Target of Gimbal notification taps: the loading activity under its own name, opening the item
 * in the "ItemIdToLoad" extra.
 */
public class NotificationActivity2 extends LoadingActivity {
}
