/*
 * Offers an update in two steps and then carries it out. showNoticeDialog shows the change log,
 * and its positive button calls showDownloadDialog. showDownloadDialog builds the progress dialog
 * before it calls download, because the worker thread posts runnables that use mProgressBar and
 * mDownloadDialog. download copies the package into the cache directory on a new thread and passes
 * progress and the final step through mHandler to the main thread, which dismisses the dialog and
 * calls installApk only when the copy finished. isCancelled is the only value that one thread
 * writes and the other reads.
 */
package com.ralrorix.module.main.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.module.main.model.AppVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version: a notice dialog with the change log, then the download of the package
 * with a progress dialog, and the installer once it is complete.
 */
public class UpdateManager {

    private static final String TAG = UpdateManager.class.getSimpleName();

    /**
     * The name is fixed, so each download truncates and overwrites the previous package in the
     * cache directory.
     */
    private static final String APK_NAME = "update.apk";

    private final Context mContext;

    /**
     * Bound to the main looper, so runnables posted from the download thread touch the views on
     * the UI thread.
     */
    private final Handler mHandler = new Handler( Looper.getMainLooper() );

    private ProgressBar mProgressBar;

    private Dialog mDownloadDialog;

    /**
     * Written by the cancel button on the main thread and polled by the download loop; volatile so
     * the worker sees the change.
     */
    private volatile boolean isCancelled;

    public UpdateManager( Context context ) {
        mContext = context;
    }

    public void showNoticeDialog( final AppVersion appVersion ) {
        // The later button has no listener, so it only closes the dialog and nothing is
        // downloaded.
        new AlertDialog.Builder( mContext ).setTitle( R.string.new_version_app )
                .setMessage( appVersion.getChangeLogs() )
                .setPositiveButton( R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        showDownloadDialog( appVersion.getDownloadUrl() );
                    }
                } ).setNegativeButton( R.string.update_later, null ).show();
    }

    private void showDownloadDialog( String downloadUrl ) {
        View view = LayoutInflater.from( mContext ).inflate( R.layout.download_app_progress, null );
        mProgressBar = (ProgressBar) view.findViewById( R.id.progress );
        mDownloadDialog = new AlertDialog.Builder( mContext ).setTitle( R.string.downloading_app ).setView( view )
                .setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        // This only raises the flag; the dialog closes through the button's
                        // default behaviour, and the loop stops before its next read.
                        isCancelled = true;
                    }
                } ).create();
        mDownloadDialog.show();
        download( downloadUrl );
    }

    private void download( final String downloadUrl ) {
        final File apkFile = new File( mContext.getCacheDir(), APK_NAME );
        new Thread() {
            @Override
            public void run() {
                boolean complete = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL( downloadUrl ).openConnection();
                    // This is -1 when the server sends no length; then no progress is posted and
                    // the bar stays where it is.
                    int length = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream( apkFile );
                    try {
                        byte[] buffer = new byte[4096];
                        int count = 0;
                        int read;
                        // The flag is checked before each read, so after a cancel only the block
                        // already read is written before the copy ends.
                        while ( !isCancelled && ( read = in.read( buffer ) ) != -1 ) {
                            out.write( buffer, 0, read );
                            count += read;
                            if ( length > 0 ) {
                                // Computed in long so that count * 100 cannot overflow int for
                                // packages above about 21 MB; for example, 4096 of 8192 bytes
                                // gives 409600 / 8192 = 50.
                                final int progress = (int) ( count * 100L / length );
                                mHandler.post( new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressBar.setProgress( progress );
                                    }
                                } );
                            }
                        }
                        // True only when the loop reached the end of the stream; a cancel leaves
                        // it false, and so does any exception thrown before this line.
                        complete = !isCancelled;
                    } finally {
                        // Runs on both success and failure, so the file and the connection are
                        // released before the result is posted.
                        out.close();
                        in.close();
                        conn.disconnect();
                    }
                } catch ( Exception e ) {
                    // Any failure, such as a malformed URL or a network error, is only logged;
                    // complete stays false, so the dialog still closes and nothing is installed.
                    LogUtil.error( TAG, "download failed", e );
                }
                final boolean install = complete;
                mHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed in every outcome, including after a cancel that
                        // has already closed it.
                        mDownloadDialog.dismiss();
                        if ( install ) {
                            installApk( apkFile );
                        }
                    }
                } );
            }
        }.start();
    }

    private void installApk( File apkFile ) {
        Intent intent = new Intent( Intent.ACTION_VIEW );
        intent.setDataAndType( Uri.fromFile( apkFile ), "application/vnd.android.package-archive" );
        // Needed when the Context is not an Activity, because starting an activity from another
        // kind of context requires a new task.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        try {
            // A failure, for example when no activity handles the intent, is only logged and the
            // update ends there.
            mContext.startActivity( intent );
        } catch ( Exception e ) {
            LogUtil.error( TAG, "no installer", e );
        }
    }
}
