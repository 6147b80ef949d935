package com.zenvevia.amp.gimbal_library.gimbal;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ImageView;

import com.zenvevia.amp.gimbal_library.R;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.beacon.NotificationActivity2;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.messaging.AWSPinPointCustomAttributes;
import com.zenvevia.amp.lib.messaging.BLEPreLollipopAlertActivity;
import com.zenvevia.amp.lib.nav.NavigationManagerImpl;
import com.zenvevia.amp.lib.util.PushUtils;
import com.zenvevia.amp.lib.util.Utils;
import com.gimbal.android.Communication;
import com.gimbal.android.CommunicationListener;
import com.gimbal.android.CommunicationManager;
import com.gimbal.android.Gimbal;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Push;
import com.gimbal.android.Visit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GimbalService extends Service {

    /**
     * Used both as the shared preferences file name and as the key inside it that holds the JSON
     * array of visited place names.
     */
    private static final String GIMBAL_HISTORY_KEY = "GimbalHistory";
    /**
     * addEvent trims the oldest entries so the list never holds more than this many events.
     */
    private static final int MAX_NUM_EVENTS = 100;
    private static final int NOTIFICATION_ID = 45211;

    /**
     * Static, so it is shared by every instance of the service; showAlert uses it as the dialog
     * context, so it must be set before a dialog is shown.
     */
    private static Activity activity;

    AnalyticsManager analyticsManager;
    protected CommunicationListener communicationListener;

    /**
     * Holds the time given to the last communication in the most recent non-empty batch presented
     * for a visit.
     */
    protected Date lastTimeStamp = new Date();

    /**
     * Newest event first; loaded from GimbalDAO in onCreate and written back on every addEvent.
     */
    private LinkedList<GimbalEvent> events;

    NavigationManagerImpl navManager = new NavigationManagerImpl();
    private PlaceEventListener placeEventListener;

    /**
     * Stores the activity that showAlert attaches its dialog to; call this before the service can
     * reach showAlert.
     */
    public static void init(Activity mActivity)
    {
        activity = mActivity;
    }

    public void onCreate() {
        Log.d("gimbalservice", "gimbalservice onCreate called");

        analyticsManager = ((LibraryApplication) LibraryApplication.context).getAnalyticsManager();
        // Copies the persisted events into a LinkedList so addEvent can insert at the head and
        // drop from the tail.
        events = new LinkedList<GimbalEvent>(GimbalDAO.getEvents(getApplicationContext()));

        String gimbalApiKey = LibraryApplication.getAppDomainSetting("gimbalandroidapikey");

        // The key is set before either listener is registered.
        Gimbal.setApiKey(this.getApplication(), gimbalApiKey);


        placeEventListener = new PlaceEventListener() {

            @Override
            public void onVisitStart(Visit visit) {

                Log.d("gimbalservice","onvisitstart"+visit.getPlace().getName());
                visitStart(visit);

                // Pinpoint attributes change only when that push type is enabled, and the
                // visited-place history is written only in this branch, so with it off no history
                // is recorded.
                if(PushUtils.isPinpointPushTypeAndEnabled())
                {
                    List<String> currentPlaces = getCurrentPlaceNames();
                    AWSPinPointCustomAttributes.addCurrentlyAtGimbalLocation(currentPlaces);

                    // The place is added before history is read back, so the attribute already
                    // includes it. Example: history [A], visit to B, attribute sent is [A, B].
                    addPlaceNameToHistory(visit.getPlace().getName());
                    AWSPinPointCustomAttributes.addPreviouslyVisitedGimbalLocation(getHistoryPlaceNames());
                }
            }

            @Override
            public void onVisitEnd(Visit visit) {
                Log.d("gimbalservice", "onvisitend" + visit.getPlace().getName());
                visitEnd(visit);

                // Recomputed after the end, so the attribute lists whatever visits the SDK still
                // reports as current.
                if(PushUtils.isPinpointPushTypeAndEnabled())
                {
                    List<String> currentPlaces = getCurrentPlaceNames();
                    AWSPinPointCustomAttributes.addCurrentlyAtGimbalLocation(currentPlaces);
                }

            }
        };

        PlaceManager.getInstance().addListener(placeEventListener);


        communicationListener = new CommunicationListener() {
            @Override
            public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Visit visit) {

                Date currentTimeStamp = null;

                Log.d("gimbalservice", "presentNotificationForCommunications visit");

                // Each communication gets its own timestamp; only the last one is kept in
                // currentTimeStamp.
                for (Communication communication : communications) {
                    currentTimeStamp = new Date();
                    addEvent(new GimbalEvent(GimbalEvent.TYPE.COMMUNICATION_PRESENTED, communication.getTitle(), currentTimeStamp, communication.getDescription(), communication.getURL()));
                }

                // An empty collection leaves currentTimeStamp null, so the method returns null and
                // lastTimeStamp keeps its old value.
                if (currentTimeStamp == null) {
                    return null;
                }
                lastTimeStamp = currentTimeStamp;

                return communications;
            }

            @Override
            public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Push push) {

                Log.d("gimbalservice", "presentNotificationForCommunications push");

                // Push communications pass straight through and are not recorded as events.
                return communications;
            }

            @Override
            public void onNotificationClicked(List<Communication> communications) {

                for (Communication communication : communications) {
                    // Null entries are skipped; each non-null one is recorded and opened, so
                    // several clicked communications start several activities in turn.
                    if (communication != null) {
                        addEvent(new GimbalEvent(GimbalEvent.TYPE.NOTIFICATION_CLICKED, communication.getTitle() + ": CONTENT_CLICKED", new Date()));
                        Log.d("gimbalservice", "notificationclicked");

                        handleSubItem(communication.getURL());
                    }
                }
            }

            @Override
            public Notification.Builder prepareCommunicationForDisplay(Communication communication, Visit visit, int notificationId) {

                // Foreground is passed as true, so these notifications get sound without
                // vibration; the SDK's notificationId is not used here.
                return sendNotification(communication.getIdentifier(), communication.getURL(), communication.getDescription(), communication.getTitle(), true);
            }

        };

        CommunicationManager.getInstance().addListener(communicationListener);

    }


    protected void addEvent(GimbalEvent event) {
        // A while loop rather than an if, so a list loaded at or above the cap is cut down to 99
        // before the new event brings it to 100.
        while (events.size() >= MAX_NUM_EVENTS) {
            events.removeLast();
        }

        // Inserting at the head keeps the list newest first; the whole list is saved on every
        // call.
        events.add(0, event);
        GimbalDAO.setEvents(getApplicationContext(), events);


    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-registers the listeners.
        return START_STICKY;
    }

    public void onDestroy() {
        // Removes the same listener objects that onCreate registered, so the SDK keeps no
        // reference to this instance.
        PlaceManager.getInstance().removeListener(placeEventListener);
        CommunicationManager.getInstance().removeListener(communicationListener);

        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the notification but does not post it; the caller receives the builder. Every call
     * also reports a beacon detection to analytics with the given id and title.
     */
    public Notification.Builder sendNotification(String id, String url, String text, String title, boolean foreground) {

        Log.d("gimbalservice", "Notifyin'!!!");
        Notification.Builder builder = new Notification.Builder(this.getApplication());

        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);

        builder.setSmallIcon(R.drawable.beacons);

        // The large icon is decoded through a throwaway ImageView; the cast expects the resource
        // to load as a BitmapDrawable.
        ImageView largeIconHolder = new ImageView(getApplicationContext());
        largeIconHolder.setImageResource(R.drawable.icon);

        Bitmap largeIcon = ((BitmapDrawable) largeIconHolder.getDrawable()).getBitmap();

        builder.setLargeIcon(largeIcon);

        // Foreground true gives sound only, while false adds vibration as well.
        if (foreground) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }

        builder.setPriority(Notification.PRIORITY_HIGH);

        Intent notificationIntent = getMessageIntent(url);

        if (notificationIntent != null) {
            // The item id is the request code, so each notification keeps a live pending intent
            // for its own item.
            PendingIntent targetIntent = PendingIntent.getActivity(this.getApplication(), notificationIntent.getIntExtra("ItemIdToLoad", 0), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(targetIntent);
        }

        analyticsManager.trackBeaconDetected(getApplicationContext(), id, title);

        return builder;
    }

    /**
     * Always returns an intent; a null, empty or non-numeric path opens item 0.
     */
    public Intent getMessageIntent(String targetPath) {

        int itemId = 0;
        if (!Utils.isNullOrEmpty(targetPath)) {
            // replaceFirst treats its argument as a regular expression and removes only the first
            // match, wherever it appears in the string.
            targetPath = targetPath.replaceFirst("internal://", "");

            // Only one trailing slash is removed, so "42//" becomes "42/", fails to parse and
            // falls back to item 0.
            if (targetPath.endsWith("/")){
                targetPath = targetPath.substring(0, targetPath.length()-1);
            }

            try {
                int rowId = Integer.parseInt(targetPath);

                itemId = ItemManager.getItemIdForItemSubItem(rowId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The item id travels as the "ItemIdToLoad" extra, which sendNotification also reads back
        // as the pending intent request code.
        Intent notificationIntent = new Intent(this, NotificationActivity2.class);
        notificationIntent.putExtra("ItemIdToLoad", itemId);

        return notificationIntent;
    }

    public void showAlert(Communication event) {

        // In the foreground a dialog is shown on the activity from init; otherwise an alert
        // activity is launched with the title, description and url as extras.
        if (Utils.foreground(getApplicationContext())) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(event.getTitle());
            builder.setMessage(event.getDescription());
            builder.setCancelable(false);

            final String url = event.getURL();

            // Without a url the dialog has a single OK button; with one, "no thanks" only
            // dismisses it and "view" opens the target through handleSubItem.
            if (Utils.isNullOrEmpty(url)) {
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {

                builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton(R.string.view, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handleSubItem(url);

                    }
                });
            }

            // Any failure to play the sound is only logged, so the dialog still appears.
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }

            builder.show();
        } else {
            Intent intent = new Intent(this, BLEPreLollipopAlertActivity.class);
            intent.putExtra("Title", event.getTitle());
            intent.putExtra("Description", event.getDescription());
            intent.putExtra("url", event.getURL());

            // NEW_TASK is needed because the activity is started from a service rather than from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    protected void handleSubItem(String url) {

        // An empty url opens the app's loading activity at item 0 with the video extra turned off.
        if (Utils.isNullOrEmpty(url)) {
            LibraryApplication app = (LibraryApplication) LibraryApplication.context;
            Intent intent = new Intent(this, app.getLoadingActivityClass());
            intent.putExtra("SHOW_VIDEO_EXTRA", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ItemIdToLoad", 0);

            startActivity(intent);
        } else {
            // Same path parsing as getMessageIntent: a non-numeric path opens item 0.
            String targetPath = url.replaceFirst("internal://", "");

            if (targetPath.endsWith("/")){
                targetPath = targetPath.substring(0, targetPath.length()-1);
            }

            int itemId = 0;
            try {
                int rowId = Integer.parseInt(targetPath);

                itemId = ItemManager.getItemIdForItemSubItem(rowId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // If the navigation manager has no intent for the id, nothing is started.
            Intent intent = navManager.getIntentForItemId(itemId);

            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Log.d("gimbalservice", "just above startActivity() push");
                startActivity(intent);
            }
        }
    }

    /**
     * Removes repeated names by exact match and keeps them in first-seen order. Example: visits at
     * A, B, A give [A, B]. Returns an empty list when there is no PlaceManager instance.
     */
    protected List<String> getCurrentPlaceNames(){

        List<String> placeNames = new ArrayList<String>();

        if(PlaceManager.getInstance() != null) {
            Collection<Visit> visits = PlaceManager.getInstance().currentVisits();

            for(Visit visit : visits){
                String placeName = visit.getPlace().getName();
                Log.d("gimbalservice", "getCurrentPlaceNames placeName=" + placeName);

                if(!placeNames.contains(placeName)){
                    placeNames.add(placeName);
                }
            }

        }

        return placeNames;
    }

    protected List<String> getHistoryPlaceNames(){

        List<String> placeNames = new ArrayList<String>();

        // A missing or empty stored string gives an empty list; malformed JSON is logged and the
        // method returns whatever names were read before the error.
        SharedPreferences sharedPref = getSharedPreferences(GIMBAL_HISTORY_KEY, MODE_PRIVATE);
        try{
            JSONArray placeNamesArr;

            if(!Utils.isNullOrEmpty(sharedPref.getString(GIMBAL_HISTORY_KEY,""))) {
                placeNamesArr = new JSONArray(sharedPref.getString(GIMBAL_HISTORY_KEY, ""));
            }else{
                placeNamesArr = new JSONArray();
            }

            for (int i = 0; i < placeNamesArr.length(); i++) {
                placeNames.add(placeNamesArr.getString(i));
            }

        }catch (JSONException e){
            e.printStackTrace();
        }

        return placeNames;
    }

    /**
     * Names are compared without regard to case, so a stored "Lobby" stops "lobby" from being
     * added; new names go at the end. If the stored JSON cannot be parsed, nothing is written.
     */
    protected void addPlaceNameToHistory(String placeName){

        SharedPreferences sharedPref = getSharedPreferences(GIMBAL_HISTORY_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        try{

            JSONArray placeNamesArr;

            if(!Utils.isNullOrEmpty(sharedPref.getString(GIMBAL_HISTORY_KEY,""))) {
                placeNamesArr = new JSONArray(sharedPref.getString(GIMBAL_HISTORY_KEY, ""));
            }else{
                placeNamesArr = new JSONArray();
            }

            boolean addNewPlaceName = true;

            for (int i = 0; i < placeNamesArr.length(); i++) {
                String currentName = placeNamesArr.getString(i);
                if(currentName.equalsIgnoreCase(placeName)) {
                    addNewPlaceName = false;
                    break;
                }
            }

            if(addNewPlaceName){
                placeNamesArr.put(placeName);
            }

            // commit writes synchronously, so the next getHistoryPlaceNames call sees the new
            // name.
            editor.putString(GIMBAL_HISTORY_KEY, placeNamesArr.toString()).commit();

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hooks that subclasses can override; both are called before the Pinpoint updates and here
     * only log and return the visit unchanged.
     */
    protected Visit visitStart(Visit visit){
        Log.d("gimbalservice", "gimbalservice visitStart called");
        return visit;
    }

    protected Visit visitEnd(Visit visit){
        Log.d("gimbalservice", "gimbalservice visitEnd called");
        return visit;
    }
}
