/*
 * Application base that, once created, asks every 15000 ms for a garbage collection to run the
 * next time the main thread goes idle, then hands control to the subclass's onAppInit. A single
 * low-priority scheduler thread does the timing. The gcScheduled flag is set by requestIdleGc and
 * cleared by performGc, so at most one idle request is queued at a time.
 */
package com.dalnonia.base.component;

import android.app.Application;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseApp extends Application {

    public static final Companion Companion = new Companion(null);

    public abstract void onAppInit();

    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(BaseApp::createBackgroundThread);

    /**
     * Set while an idle request is queued and cleared once the collection has run, so repeated
     * ticks on a busy main thread do not pile up handlers.
     */
    public boolean gcScheduled;

    public static final Thread createBackgroundThread(Runnable r) {
        return new Thread(r) {
            @Override
            public void run() {
                // The lowest thread priority keeps this worker behind UI work.
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                super.run();
            }
        };
    }

    public static final void requestIdleGc(BaseApp app) {
        Intrinsics.checkNotNullParameter(app, "this$0");
        if (app.gcScheduled) {
            return;
        }
        app.gcScheduled = true;
        // MessageQueue is read from the main looper only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MessageQueue queue = Looper.getMainLooper().getQueue();
            queue.addIdleHandler(() -> performGc(app));
        }
    }

    public static final boolean performGc(BaseApp app) {
        Intrinsics.checkNotNullParameter(app, "this$0");
        Runtime.getRuntime().gc();
        app.gcScheduled = false;
        // Returning false tells the message queue to remove this idle handler, so each request
        // causes exactly one collection.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Periodically request a GC to run once the main thread is idle.
        scheduler.scheduleWithFixedDelay(() -> requestIdleGc(this), 15000, 15000, TimeUnit.MILLISECONDS);
        onAppInit();
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
