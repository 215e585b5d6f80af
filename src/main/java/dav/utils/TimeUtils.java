package dav.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimeUtils {
    /**
     * This function convert time number to more readable text.
     *
     * @param time the time to convert
     * @return a string already converted.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(long time) {
        // kk counts hours 1 to 24, so midnight prints as 24. The default time zone is used, and
        // milliseconds are dropped.
        return new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(new Date(time));
    }

    /**
     * This function convert time to another time format.
     *
     * @param time              the time to convert
     * @param currentDateFormat the date format of the @time given.
     * @param newDateFormat     the format to convert to.
     * @return a string already converted with @newDateFormat.
     */
    @SuppressLint("SimpleDateFormat")
    public static String reformatDate(String time, String currentDateFormat, String newDateFormat) {
        try {
            // Returns null on any parse or pattern failure, or on null input.
            return new SimpleDateFormat(newDateFormat).format(new SimpleDateFormat(currentDateFormat).parse(time));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * This function convert time from string to a real time with long format.
     *
     * @param timeString the time to convert
     * @return a long value of date.
     */
    @SuppressLint("SimpleDateFormat")
    public static long parseDate(String timeString) {
        try {
            // Returns 0, the epoch, only on ParseException. Other exceptions propagate.
            return new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse(timeString).getTime();
        } catch (ParseException ignored) {
        }
        return 0;
    }

    /**
     * Posts itself to the handler after each delay, so run executes on the handler's thread.
     */
    public static abstract class PeriodicTimer implements Runnable {

        private long delay;
        private boolean autoRestart = false;
        private Timer timer;
        private Handler handler;

        private Bundle args;

        public PeriodicTimer(long delay) {
            this(delay, false);
        }

        public PeriodicTimer(long delay, boolean autoRestart) {
            this(null, delay, autoRestart);
        }

        public PeriodicTimer(Context context, long delay, boolean autoRestart) {
            // A null context falls back to the main looper.
            this(delay, autoRestart, (context == null) ? new Handler(Looper.getMainLooper()) : new Handler(context.getMainLooper()));
        }

        public PeriodicTimer(long delay, boolean autoRestart, Handler handler) {
            this.delay = delay;
            this.autoRestart = autoRestart;
            // new Handler() binds to the calling thread's looper and throws if that thread has
            // none.
            this.handler = (handler == null) ? new Handler() : handler;
        }

        public void setDelay(long delay) {
            // Takes effect at the next scheduling, not for the pending one.
            this.delay = delay;
        }

        public void setAutoRestart(boolean autoRestart) {
            this.autoRestart = autoRestart;
        }

        public void stop() {
            // onStop runs on every call, even when the timer is not running.
            internalStop();
            onStop();
        }

        private void internalStop() {
            if (timer != null) {
                try {
                    timer.cancel();
                    timer = null;
                } catch (Exception ignore) {

                }
            }
        }

        protected void onStart() {

        }

        protected void onStop() {

        }

        public boolean isRunning() {
            return timer != null;
        }

        public void start() {
            // onStart runs before scheduling. Starting while running reschedules without calling
            // onStop.
            onStart();
            internalStart();
        }

        private void internalStart() {
            internalStop();
            // Each cycle uses a new Timer and cancels the previous one first.
            timer = new Timer();
            timer.schedule(getTask(), delay);
        }

        private TimerTask getTask() {
            return new TimerTask() {
                @Override
                public void run() {
                    // The next cycle is scheduled before posting, so a stop() called from run comes
                    // after it; the period counts from when the task fires, not from when run
                    // finishes.
                    if (autoRestart) {
                        internalStart();
                    } else {
                        // Here onStop runs on the timer's thread, not the handler's thread.
                        stop();
                    }
                    handler.post(PeriodicTimer.this);
                }
            };
        }

        protected Bundle getArgs() {
            return args;
        }

        public void setArgs(Bundle args) {
            this.args = args;
        }
    }
}
