// Replacement for the ffmpeg4android client's BaseWizard, which no registry here serves: it runs
// the command with the ffmpeg program on the PATH (Debian's package ffmpeg).
package com.netcompss.ffmpeg4android_client;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class BaseWizard extends Activity {
    private static final int NOTIFICATION_ID = 1;

    private String[] command;
    private String outputFilePath;
    private String progressDialogTitle, progressDialogMessage;
    private int notificationIcon;
    private String notificationMessage, notificationTitle;
    private String finishedTitle, finishedDesc, stoppedMessage;

    public void setCommandComplex(String[] command) {
        this.command = command;
    }

    public void setOutputFilePath(String outputFilePath) {
        this.outputFilePath = outputFilePath;
    }

    public void setProgressDialogTitle(String title) {
        progressDialogTitle = title;
    }

    public void setProgressDialogMessage(String message) {
        progressDialogMessage = message;
    }

    public void setNotificationIcon(int icon) {
        notificationIcon = icon;
    }

    public void setNotificationMessage(String message) {
        notificationMessage = message;
    }

    public void setNotificationTitle(String title) {
        notificationTitle = title;
    }

    public void setNotificationfinishedMessageTitle(String title) {
        finishedTitle = title;
    }

    public void setNotificationfinishedMessageDesc(String desc) {
        finishedDesc = desc;
    }

    public void setNotificationStoppedMessage(String message) {
        stoppedMessage = message;
    }

    /** Runs the command in the background, with a progress dialog and a notification. */
    public void runTranscoing() {
        Prefs.transcodingIsRunning = true;
        final ProgressDialog progress = ProgressDialog.show(this, progressDialogTitle,
                progressDialogMessage, true, false);
        postNotification(notificationTitle, notificationMessage, null, true);
        final String[] args = command;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int exit;
                try {
                    exit = new ProcessBuilder(args).redirectErrorStream(true)
                            .redirectInput(new File("/dev/null"))
                            .redirectOutput(new File("/dev/null")).start().waitFor();
                } catch (Exception e) {
                    exit = -1;
                }
                final boolean done = exit == 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Prefs.transcodingIsRunning = false;
                        progress.dismiss();
                        if (done) {
                            Intent play = new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(Uri.fromFile(new File(outputFilePath)), "audio/*");
                            postNotification(finishedTitle, finishedDesc, PendingIntent.getActivity(BaseWizard.this,
                                    0, play, PendingIntent.FLAG_IMMUTABLE), false);
                        } else {
                            postNotification(notificationTitle, stoppedMessage, null, false);
                        }
                    }
                });
            }
        }).start();
    }

    private void postNotification(String title, String text, PendingIntent intent, boolean ongoing) {
        Notification notification = new Notification.Builder(this).setSmallIcon(notificationIcon)
                .setContentTitle(title).setContentText(text).setContentIntent(intent)
                .setOngoing(ongoing).setAutoCancel(!ongoing).build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }
}
