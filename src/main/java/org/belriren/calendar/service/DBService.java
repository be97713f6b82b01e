package org.belriren.calendar.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
            return 0;
        // Sets the flag on an earlier copy that is still RUNNABLE; the new copy starts anyway.
        if (mThread != null && mThread.getState().equals(Thread.State.RUNNABLE))
            mThread.isShutDown = true;
        if (intent.getData() == null)
            return 0;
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
        public boolean isShutDown = false;

        public DbThread(Uri uri) {
            this.mUri = uri;
        }

        public void run() {
            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(mUri);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                app.IMG_DIR.mkdirs();
                // The name is fixed, so each copy replaces the previous file in IMG_DIR.
                mFile = new File(app.IMG_DIR, "201201010101");
                try {
                    FileOutputStream fos = new FileOutputStream(mFile);
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    // Copies in blocks of up to 1024 bytes until read returns -1 at end of stream.
                    while ((len = inputStream.read(bytes, 0, bytes.length)) != -1) {
                        fos.write(bytes, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Theme preferences are cleared after the copy, even when the copy threw.
                CalendarUtils.clearThemePref(DBService.this);
            } else {
                // A Toast from this worker thread needs a Looper. Looper.loop() blocks, so
                // stopSelf below is not reached while the loop runs.
                Looper.prepare();
                Toast.makeText(DBService.this, getString(R.string.no_sdcard),
                        Toast.LENGTH_SHORT).show();
                Looper.loop();
            }

            // Ends the service once the copy finishes.
            stopSelf();
            super.run();
        }
    }

}
