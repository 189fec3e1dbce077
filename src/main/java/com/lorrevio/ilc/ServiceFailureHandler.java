/*
 * Shows a long toast chosen by HTTP status code: one message for 404, one for 500, and a general
 * service-failure message for any other code. All the work happens in the constructor, so creating
 * an instance shows the toast. Callers on worker threads build it inside runOnUiThread.
 */
package com.lorrevio.ilc;

import android.content.Context;
import android.widget.Toast;

import org.apache.http.HttpStatus;

public class ServiceFailureHandler {

    public ServiceFailureHandler(Context context, int statusCode, Throwable error, String content) {

        if (statusCode == HttpStatus.SC_NOT_FOUND) {
            Toast.makeText(context, context.getResources().getString(R.string.mResNotFound404), Toast.LENGTH_LONG).show();
        } else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            Toast.makeText(context, context.getResources().getString(R.string.mErr500), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.mServiceFailure), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Uses the same status-to-message mapping as the four-argument constructor, but takes no
     * Throwable argument.
     */
    public ServiceFailureHandler(Context context, int statusCode, String content) {
        if (statusCode == HttpStatus.SC_NOT_FOUND) {
            Toast.makeText(context, context.getResources().getString(R.string.mResNotFound404), Toast.LENGTH_LONG).show();
        } else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            Toast.makeText(context, context.getResources().getString(R.string.mErr500), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.mServiceFailure), Toast.LENGTH_LONG).show();
        }
    }

}
