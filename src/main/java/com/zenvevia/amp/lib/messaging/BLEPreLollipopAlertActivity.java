/*
 * Activity that only hosts an AlertDialog built from its launching intent. onCreate reads the
 * title, description and url extras and picks the button set by whether url is empty. Every button
 * dismisses the dialog and finishes the activity. The View button also passes the url to openItem,
 * which turns an internal row url into an item id and asks the navigation manager for that item's
 * intent.
 */
package com.zenvevia.amp.lib.messaging;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AmpFragmentActivity;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.util.Utils;

/**
 * Shows a Gimbal alert (extras "Title", "Description", "url") when the app is not in front. Without
 * a url there is only OK; with one, No thanks closes and View opens the url's item.
 */
public class BLEPreLollipopAlertActivity extends AmpFragmentActivity {

    private static final String TAG = "BLEPreLollipopAlert";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        final String url = intent.getStringExtra("url");
        Log.d(TAG, "alert url=" + url);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(intent.getStringExtra("Title"));
        builder.setMessage(intent.getStringExtra("Description"));
        // Back or an outside tap can't close the dialog, so the activity is never left open behind
        // it; a button is the only way out, and every button calls finish.
        builder.setCancelable(false);

        if (Utils.isNullOrEmpty(url)) {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else {
            builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });

            builder.setPositiveButton(R.string.view, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // openItem is called before finish, so startActivity is still made from a live
                    // activity.
                    openItem(url);
                    finish();
                }
            });
        }

        builder.show();
    }

    /**
     * Opens the item of an "internal://ROW/" url, item 0 for a non-numeric one; nothing is started
     * when the item has no intent.
     */
    private void openItem(String url) {
        String targetPath = url.replaceFirst("internal://", "");

        if (targetPath.endsWith("/")) {
            targetPath = targetPath.substring(0, targetPath.length() - 1);
        }

        // Stays 0 when the path isn't a number, such as an http url, so such urls open item 0
        // rather than nothing.
        int itemId = 0;
        try {
            int rowId = Integer.parseInt(targetPath);
            itemId = ItemManager.getItemIdForItemSubItem(rowId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        Intent intent = LibraryApplication.getNavigationManager().getIntentForItemId(itemId);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Log.d(TAG, "opening item " + itemId);
            startActivity(intent);
        }
    }
}
