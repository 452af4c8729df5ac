/*
 * Base of the Robolectric tests. Before each test, AsyncTasks are routed to a one-thread executor
 * and the live threads are recorded. After each test, the main looper runs until that work and its
 * answers on the main thread are done, so nothing spills into the next test. The other helpers
 * start activities from intents the way the app chains them, wait on conditions while background
 * threads work, and set the network state. The static started holds the controller of the activity
 * started last.
 */
package org.zendanex.xuanziti;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests share: starting activities as the app joins them, waiting for its threads, the network. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Robolectric gives each test a fresh application, so its shared preferences start empty.
     */
    protected final Context context = RuntimeEnvironment.getApplication();

    /** The app's AsyncTasks (its font requests) run here one at a time, as on Android. */
    private final ThreadPoolExecutor tasks = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    /**
     * Every future the executor hands back, so that workDone can check that each submitted task
     * has ended.
     */
    private final List<Future<?>> tasksStarted = new ArrayList<Future<?>>();
    /**
     * Threads alive when the test began, so that workDone looks only at threads started during the
     * test.
     */
    private Set<Thread> threadsBefore;

    @Before
    public void watchWork() {
        // The executor has a core size of 0 and an unbounded queue, yet it still starts its single
        // thread for the first task, and queued tasks then run in order. That thread is named
        // pool-N-thread-M and ends after one idle second; the Thread-N check in workDone does not
        // match it.
        ShadowPausedAsyncTask.overrideExecutor(task -> tasksStarted.add(tasks.submit(task)));
        threadsBefore = Thread.getAllStackTraces().keySet();
    }

    /** No work that the test has started is still running: the tasks are done, and so are the threads
     *  that the app starts with new Thread(...), which carry the JDK's default names. */
    private boolean workDone() {
        // Thread-N is the name new Thread(...) gives when no name is passed. Threads from the
        // executor do not match it, so they are waited on through their futures instead.
        return tasksStarted.stream().allMatch(Future::isDone) && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !threadsBefore.contains(thread) && thread.getName().matches("Thread-\\d+"));
    }

    /** Runs the main looper until the work that the test has started is done and its answers have come
     *  in, so that none of it lands in the next test. */
    @After
    public void finishWork() {
        // Idling the looper can deliver an answer that starts new work. The loop therefore repeats
        // until the work is still done after the last idle.
        do {
            waitFor(this::workDone);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!workDone());
    }

    /** The launcher activity of the manifest, started as Android starts it. */
    protected Activity launch() {
        // The launcher intent names its component, which start needs.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** The controller of the activity started last. */
    protected static ActivityController<? extends Activity> started;

    /** Starts the activity an intent names, as Android would. */
    protected static Activity start(Intent intent) {
        try {
            // The intent must name a component. For an implicit intent getComponent returns null,
            // and this line throws.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() takes the activity through create, start, post-create, resume and visible,
            // so it can be drawn and clicked when returned. The controller is kept so that tests
            // can destroy the activity later.
            started = Robolectric.buildActivity(type, intent).setup();
            return started.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one has started last. */
    protected static Activity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return start(intent);
    }

    /** Taps the view that shows the given text. */
    protected static void tap(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<View>();
        // The first matching view in the hierarchy is clicked. With no match, get(0) throws an
        // IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    /** The main screen, reached from the launcher on a later start, as the app joins them. */
    protected Activity openMain() {
        // With isfirst set to true, the splash is expected to open the main screen on its own
        // within two seconds of looper time, which the assertion checks.
        context.getSharedPreferences("local", Context.MODE_PRIVATE).edit().putBoolean("isfirst", true).commit();
        Activity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return next(splash);
    }

    /** Runs the main looper until the condition holds, while the app's threads do their work. */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition is checked once before any idling, so one that already holds costs no
        // time. Up to 200 rounds of 50 ms real sleep give background threads about ten seconds.
        // Each round also idles the looper, so their posted answers get handled.
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 200 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
            done = condition.getAsBoolean();
        }
        assertTrue("timed out", done);
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A disconnected state also clears the active network, which NetWorkHelper.isNetworkAvailable
     * reads. Either way, the info stays registered for its type.
     */
    protected void setNetwork(int type, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        shadowOf(manager).setActiveNetworkInfo(connected ? info : null);
        shadowOf(manager).setNetworkInfo(type, info);
    }
}
