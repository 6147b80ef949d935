/*
 * Receives GCM push messages and acts on them only when PushUtils reports Pinpoint push as
 * enabled. A "contentchanged" action in the JSON body starts a background sync without showing a
 * notification. Any other message is shown as a notification whose tap target is either
 * PinPointWebViewActivity for a URL or an activity picked from the deeplink. The message text is
 * then saved through the injected MessageManager. All notifications share one ID, so a new one
 * replaces the one already shown.
 */
package com.zenvevia.amp.lib.mobile.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.zenvevia.amp.lib.BackgroundSyncService;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.di.HasApplicationComponent;
import com.zenvevia.amp.lib.image.ImageFinder;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.messaging.MessageManager;
import com.zenvevia.amp.lib.mobile.AWSMobileClient;
import com.zenvevia.amp.lib.mobile.PinPointWebViewActivity;
import com.zenvevia.amp.lib.util.PushUtils;
import com.zenvevia.amp.lib.util.Utils;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Date;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class PushListenerService extends GcmListenerService {

    private static final String LOG_TAG = PushListenerService.class.getSimpleName();
    /**
     * This fixed ID is passed to every notify call, so the latest message always replaces the
     * notification before it.
     */
    private static final int NOTIFICATION_ID = 45211;

    @Inject
    protected MessageManager messageManager;

    /**
     * The constructor asks the application component to inject this service, which fills
     * messageManager through PushListenerService_MembersInjector before any message arrives.
     */
    public PushListenerService() {
        ((HasApplicationComponent)LibraryApplication.context).getComponent().inject(this);
    }

    /**
     * Prefers the "default" key when it is present, even if its value is null, then falls back to
     * "message", and finally to an empty string.
     */
    public static String getMessage(final Bundle data) {
        return data.containsKey("default") ?
                data.getString("default") : data.getString("message", "");
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = getMessage(data);
        Log.d(LOG_TAG, "From: " + from);
        Log.d(LOG_TAG, "Message: " + message);
        Log.d(LOG_TAG, "data: " + data);
        if (PushUtils.isPinpointPushTypeAndEnabled()) {
            // The client is created on first use, because a push can start this service before
            // anything else has done so.
            AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());
            Intent updateCompleted;
            int dlIndex, syncAction;
            String targetPath = "";
            String deeplink;
            String url, title, bodyText, imageUrl, imageIconUrl, pushMessageId;
            boolean foreground = false, forceSync = false;
            String action = null;
            JSONObject jsonObject;

            try {
                // A body that has no "action" key makes getString throw JSONException, which is
                // caught, so action stays null and the message is shown as a notification.
                if (!Utils.isNullOrEmpty(data.getString("pinpoint.jsonBody"))) {
                    jsonObject = new JSONObject(data.getString("pinpoint.jsonBody"));
                    action = jsonObject.getString("action");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // the "contentchanged" action tells us the app needs to perform a background sync of content
            if (!Utils.isNullOrEmpty(action) && action.equalsIgnoreCase("contentchanged")) {
                // no notification is shown for this message, only a background sync is started
                updateCompleted = new Intent();
                // The ForceSync extra goes into a throwaway intent that is only passed to
                // Utils.syncSettingIntervals, and the value that call returns becomes the sync
                // service's "action" extra.
                updateCompleted.putExtra("ForceSync", true);
                syncAction = Utils.syncSettingIntervals(updateCompleted, false);

                // now kick off the actual background sync intent service
                Intent intent = new Intent(this, BackgroundSyncService.class);
                intent.putExtra("action", syncAction);
                // Events are left out of this push-triggered sync.
                intent.putExtra("includeEvents", false);
                startService(intent);
            } else {
                // any other message is shown as a notification
                title = data.getString("pinpoint.notification.title");
                bodyText = data.getString("pinpoint.notification.body");
                imageUrl = data.getString("pinpoint.notification.imageUrl");
                imageIconUrl = data.getString("pinpoint.notification.imageIconUrl");
                pushMessageId = data.getString("google.message_id");
                url = data.getString("pinpoint.url");
                deeplink = data.getString("pinpoint.deeplink");

                if (!Utils.isNullOrEmpty(deeplink)) {
                    forceSync = deeplink.contains("forcesync");

                    // strip off anything following the first "-"
                    dlIndex = deeplink.indexOf("-");
                    // With no "-" the whole deeplink is kept.
                    if (dlIndex == -1) dlIndex = deeplink.length();
                    deeplink = deeplink.substring(0, dlIndex);

                    if (!deeplink.equalsIgnoreCase("test://test")) {
                        targetPath = deeplink;
                    }
                }

                // foreground is still false here, so the notification uses both sound and
                // vibration.
                sendNotification(targetPath, pushMessageId, bodyText, title, imageUrl, imageIconUrl, url, foreground, forceSync);
            }

            Log.d(LOG_TAG, "non Amazon Pinpoint GCM messages");
        }
    }


    /**
     * Builds and posts the notification and then stores the message text. Whether it is posted now
     * or only after an image loads depends on which image URLs are present. The message is saved
     * in every case, even when an image load fails and nothing is posted.
     */
    public void sendNotification(final String targetPath, final String messageId, final String text, final String title,
                                 final String imageUrl, final String imageIconUrl, final String url,
                                 final boolean foreground, final boolean forceSync)
    {
        Intent notificationIntent = null;
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);
        if(foreground) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }

        builder.setPriority(Notification.PRIORITY_HIGH);

        // A non-empty url always wins over the deeplink, and the tap then opens the web view.
        if (Utils.isNullOrEmpty(url)) {
            notificationIntent = getMessageIntent(targetPath, forceSync);
        } else {
            notificationIntent = new Intent(getApplicationContext(), PinPointWebViewActivity.class);
        }
        if (notificationIntent != null) {
            notificationIntent.putExtra("url", url);
            // The web view reads this flag on back press to decide whether to relaunch the app.
            notificationIntent.putExtra("appBackground", !Utils.foreground(this));
            Log.d(LOG_TAG, "appBackground=" + !Utils.foreground(this));
            // Every notification uses request code 5 with FLAG_CANCEL_CURRENT, so the pending
            // intent of an earlier notification is cancelled and replaced by this one.
            final PendingIntent targetIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    5,
                    notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            builder.setContentIntent(targetIntent);
        }

        builder.setSmallIcon(R.drawable.icon);

        // When there are no images the notification is posted right away, and otherwise it is
        // posted from the image callbacks below.
        if(Utils.isNullOrEmpty(imageIconUrl) && Utils.isNullOrEmpty(imageUrl)) {
            NotificationManager notificationManager = (NotificationManager)LibraryApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }

        if(!Utils.isNullOrEmpty(imageIconUrl)) {
            ImageFinder.getDrawable(imageIconUrl, new ImageFinder.DrawableLoadedListener() {
                @Override
                public void onDrawableLoaded(final Drawable drawable) {
                    if (drawable != null) {
                        builder.setLargeIcon(Utils.convertDrawableToBitmap(drawable));
                        // When a big picture is also expected, this callback only sets the large
                        // icon and leaves the posting to the picture callback. The icon therefore
                        // shows only if it loads before the picture does.
                        if(Utils.isNullOrEmpty(imageUrl)) {
                            NotificationManager notificationManager = (NotificationManager) LibraryApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.notify(NOTIFICATION_ID, builder.build());
                        }
                    }
                }
            });
        }

        if(!Utils.isNullOrEmpty(imageUrl)) {
            ImageFinder.getDrawable(imageUrl, new ImageFinder.DrawableLoadedListener() {
                @Override
                public void onDrawableLoaded(final Drawable drawable) {
                    // A null drawable means nothing is posted for this message at all.
                    if (drawable != null) {
                        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle().bigPicture(Utils.convertDrawableToBitmap(drawable));
                        builder.setStyle(s);
                        NotificationManager notificationManager = (NotificationManager) LibraryApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(NOTIFICATION_ID, builder.build());
                    }
                }
            });
        }

        // Trims one leading and one trailing slash before saving. For example, "/news/" is saved
        // as "news", and an empty path stays empty.
        String messagePath = targetPath;
        if (messagePath != null && messagePath.length() > 0) {
            if (messagePath.charAt(0) == '/') {
                messagePath = messagePath.substring(1);
            }
            if (messagePath.endsWith("/")) {
                messagePath = messagePath.substring(0, messagePath.length() - 1);
            }
        }

        messageManager.addMessage(text);
        // The current time is stored as the message date, and the last two fields are left null.
        messageManager.saveMessageToDb(messageId, text, messagePath, new Date(), null, null);
    }

    /**
     * Resolves the activity a notification tap should open. When a scheme path is paired with a
     * force sync, it opens the loading activity with the item ID plus the ForceSync and ForceVideo
     * flags. Without a force sync, it asks the navigation manager for the item's own intent. In
     * every case a non-null intent is returned.
     */
    public Intent getMessageIntent(final String targetPath, final boolean forceSyncBeforeNavigation)
    {
        Intent intentMessage = null;
        String fixedPath;
        int slashIndex;

        if (targetPath.contains("://") && forceSyncBeforeNavigation) {
            fixedPath = targetPath;

            // need to strip the prefix
            slashIndex = fixedPath.indexOf("://");
            if (slashIndex != -1) {
                fixedPath = fixedPath.substring(slashIndex + 3);
            }

            // now strip the suffix if it is there
            if (fixedPath.endsWith("/")) {
                fixedPath = fixedPath.substring(0, fixedPath.length() - 1);
            }

            final LibraryApplication libApp = (LibraryApplication) LibraryApplication.context;
            intentMessage = new Intent(this, libApp.getLoadingActivityClass());
            // CLEAR_TASK clears the existing task, so the loading activity starts fresh and syncs
            // before it navigates.
            intentMessage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try {
                int itemId = ItemManager.getItemIdForItemSubItem(Integer.parseInt(fixedPath));
                intentMessage.putExtra("ItemIdToLoad", itemId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A path that is not numeric still opens the loading activity, with item 0.
                intentMessage.putExtra("ItemIdToLoad", 0);
            }
            intentMessage.putExtra("ForceSync", true);
            intentMessage.putExtra("ForceVideo", true);
        }
        else {
            // A targetPath with no "://", such as an empty one, skips lookup and gets the fallback
            // intent below.
            if (targetPath.contains("://")) {
                fixedPath = targetPath;

                // need to strip the prefix
                slashIndex = fixedPath.indexOf("://");
                if (slashIndex != -1) {
                    fixedPath = fixedPath.substring(slashIndex + 3);
                }

                // now strip the suffix if it is there
                if (fixedPath.endsWith("/")) {
                    fixedPath = fixedPath.substring(0, fixedPath.length() - 1);
                }

                try {
                    int itemId = ItemManager.getItemIdForItemSubItem(Integer.parseInt(fixedPath));
                    intentMessage = LibraryApplication.getNavigationManager().getIntentForItemId(itemId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The fallback covers three cases: no scheme, an unparsable number, or the navigation
            // manager returning null.
            if (null == intentMessage) {
                Log.d("getMessageIntent", "intent = null");
                LibraryApplication libApp = (LibraryApplication) LibraryApplication.context;
                intentMessage = new Intent(getApplicationContext(), libApp.getLoadingActivityClass());
                intentMessage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentMessage.putExtra("SHOW_VIDEO_EXTRA", false);
            } else {
                intentMessage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentMessage.putExtra("SHOW_VIDEO_EXTRA", false);
            }
        }

        return intentMessage;
    }

    /**
     * Records one analytics event with two attributes and a random metric, then submits it. It
     * needs a default client whose PinpointManager was created successfully.
     */
    private void generateCustomEvent() {
        final AnalyticsClient analyticsClient = AWSMobileClient.defaultMobileClient()
                .getPinpointManager()
                .getAnalyticsClient();

        final AnalyticsEvent event =
                analyticsClient.createEvent("DemoCustomEventAndroid")
                .withAttribute("DemoAttribute1", "DemoAttributeValue1")
                .withAttribute("DemoAttribute2", "DemoAttributeValue2")
                .withMetric("DemoMetric1", Math.random());

        analyticsClient.recordEvent(event);
        analyticsClient.submitEvents();
    }
}
