/*
 * Builds intents that open, share or mail files and open web or store pages, and sends each one
 * through the start helper. For the file actions, the File becomes a FileProvider content URI, and
 * its MIME type is looked up from its lower-case extension. start adds FLAG_ACTIVITY_NEW_TASK when
 * the context is not an activity. It also swallows ActivityNotFoundException, so a missing handler
 * does nothing.
 */
package com.oblavan.android_util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands files, addresses and pages to other apps. Files go out as content URIs of the app's
 * FileProvider ("<package>.fileprovider") with a read grant.
 */
public class IntentUtil {

    public static void openWithActivity(Context context, File file, boolean chooser, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, file), getMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When chooser is set, the user picks an app each time; Intent.createChooser carries the
        // read grant of the inner intent over to the chooser.
        start(context, chooser ? Intent.createChooser(intent, chooserTitle) : intent);
    }

    public static void intentShare(Context context, File file, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, Intent.createChooser(intent, chooserTitle));
    }

    public static void intentMailTo(Context context, String address, String subject, String text, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(intent, chooserTitle));
    }

    /**
     * The app's page in the store app, or on the store's web site where no store app answers.
     */
    public static void intentRateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // resolveActivity is null when no installed app handles market: URIs, as on a device
        // without the store app; the same intent is then pointed at the web page.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        }
        start(context, intent);
    }

    public static void intentShowOnBrowser(Context context, String url, String chooserTitle) {
        start(context, Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), chooserTitle));
    }

    private static Uri getUri(Context context, File file) {
        // The authority has to match a provider declared for this package; getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static String getMimeType(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtil.getFileExtension(file));
        return type != null ? type : "*/*";
    }

    private static void start(Context context, Intent intent) {
        // An application or service context needs a new task to start an activity; an activity
        // context keeps the new screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app on the device takes this intent
        }
    }
}
