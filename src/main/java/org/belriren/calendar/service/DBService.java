package org.belriren.calendar.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.belriren.calendar.CalendarApplication;
import org.belriren.calendar.R;
import org.belriren.calendar.util.CalendarUtils;

public class DBService extends Service {

    private CalendarApplication app;
    private DbThread mThread;
    private File mFile;

    @Override
    public void onCreate() {
        super.onCreate();
        app = (CalendarApplication) getApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is nothing to copy, so no thread is started.
        if (intent == null)
            return START_STICKY_COMPATIBILITY;
        // Sets the flag on an earlier copy that is still RUNNABLE, which then stops copying; the
        // new copy starts anyway.
        if (mThread != null && mThread.getState().equals(Thread.State.RUNNABLE))
            mThread.isShutDown = true;
        if (intent.getData() == null)
            return START_STICKY_COMPATIBILITY;
        mThread = new DbThread(intent.getData());
        mThread.start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Copies the content at the given uri into the image directory. */
    class DbThread extends Thread {
        private Uri mUri;
        public volatile boolean isShutDown = false;

        public DbThread(Uri uri) {
            this.mUri = uri;
        }

        public void run() {
            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(mUri);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                // Nothing to copy: the kept file and the theme settings stay as they are.
                stopSelf();
                return;
            }
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                app.IMG_DIR.mkdirs();
                // The name is fixed, so each copy replaces the previous file in IMG_DIR.
                mFile = new File(app.IMG_DIR, "201201010101");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(mFile);
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    // Copies in blocks of up to 1024 bytes until read returns -1 at end of stream,
                    // or until a newer copy has set isShutDown.
                    while (!isShutDown && (len = inputStream.read(bytes, 0, bytes.length)) != -1) {
                        fos.write(bytes, 0, len);
                    }
                    fos.flush();
                    // Theme preferences are cleared only when no read or write threw (a newer copy
                    // that took over clears them too).
                    CalendarUtils.clearThemePref(DBService.this);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The toast is shown from the main thread, so this worker goes on to stopSelf.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DBService.this, getString(R.string.no_sdcard),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Ends the service once the copy finishes.
            stopSelf();
            super.run();
        }
    }

}
