// Stands in for: the Android system around the app (activity manager, service lifecycle, process
// table, connectivity, launcher). Robolectric only records startService/startActivity; Device
// plays the system: it starts the recorded services (create, onStartCommand, destroy on
// stopService/stopSelf, dropped when their process is killed), starts the recorded activities
// (setup, pause/stop of the one below, finish -> destroy and the result back to the caller), keeps
// ActivityManager.getRunningServices true to what runs (process names from the manifest's
// android:process, a pid per process that is never this JVM's), reports the network connected
// (with the sticky CONNECTIVITY_ACTION a device sends to each new receiver), installs the
// MediaStore and contacts stand-ins and the media scanner, and runs the main looper in step with
// real time while the app's background threads work. Tests call Device.boot() first (HostTest does).
package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowService;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Device {

    /** Pid of the app's main process (Process.myPid() in the app). */
    public static final int MAIN_PID = pidNotThisJvm(4101);
    private static final int FIRST_WORKER_PID = 5001;

    static final int RESUMED = 1, PAUSED = 2, STOPPED = 3, DESTROYED = 4;

    /** A running service. */
    static final class ServiceRecord {
        Class<? extends Service> cls;
        ServiceController<? extends Service> controller;
        Service service;
        String process;
        int pid;
        int startId;
        long since;
    }

    /** An activity of the app in the back stack. */
    static final class ActivityRecord {
        ActivityController<? extends Activity> controller;
        Activity activity;
        ActivityRecord caller;
        int requestCode = -1;
        Intent requestIntent;
        int state;
    }

    /** An activity start that no activity of the app handles (another app: picker, share, store). */
    public static final class ExternalStart {
        public final Intent intent;
        public final int requestCode;
        final ActivityRecord caller;

        ExternalStart(Intent intent, int requestCode, ActivityRecord caller) {
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }

        public String action() {
            Intent target = intent;
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (inner != null) target = inner;
            }
            return target.getAction();
        }

        @Override
        public String toString() {
            return "ExternalStart{" + intent + ", requestCode=" + requestCode + "}";
        }
    }

    private static final List<ServiceRecord> services = new ArrayList<>();
    private static final List<ActivityRecord> stack = new ArrayList<>();
    private static final List<ExternalStart> external = new ArrayList<>();
    private static final List<Intent> unhandledServices = new ArrayList<>();
    private static final Map<String, Integer> processPids = new HashMap<>();
    private static final List<String> killedProcesses = new ArrayList<>();
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static int nextPid;
    private static long lastStepNanos;
    private static String lastRunningKey = "";
    private static NetworkInfo network;
    private static final java.util.Set<Thread> bootThreads = Collections.newSetFromMap(new java.util.WeakHashMap<Thread, Boolean>());

    private Device() {
    }

    // ================================================================ boot / shutdown

    /**
     * Turns the Robolectric environment of the current test into the device: storage mounted,
     * the app's permissions granted, the MediaStore and contacts providers, the media scanner,
     * a connected network, and an empty process table. Call it on the test thread before the app
     * runs (HostTest does it in @Before).
     */
    public static void boot() {
        Application app = app();
        services.clear();
        stack.clear();
        external.clear();
        unhandledServices.clear();
        processPids.clear();
        killedProcesses.clear();
        events.clear();
        nextPid = FIRST_WORKER_PID;
        lastRunningKey = "";
        MediaScanner.reset();
        bootThreads.clear();
        bootThreads.addAll(Thread.getAllStackTraces().keySet());

        ShadowProcess.setPid(MAIN_PID);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();

        try {
            PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (pi.requestedPermissions != null && pi.requestedPermissions.length > 0) {
                shadowOf(app).grantPermissions(pi.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no manifest permissions to grant
        }

        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);

        ShadowMediaPlayer.setMediaInfoProvider(MediaScanner::mediaInfo);
        IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.addDataScheme("file");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                if (data != null) MediaScanner.scan(data.getPath());
            }
        }, scan);

        connectNetwork();
        syncRunning();
        lastStepNanos = System.nanoTime();
    }

    private static void connectNetwork() {
        Application app = app();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager scm = shadowOf(cm);
        network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        scm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        scm.setActiveNetworkInfo(network);
        Network active = cm.getActiveNetwork();
        if (active != null) {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            ShadowNetworkCapabilities sc = Shadow.extract(caps);
            sc.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            sc.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            sc.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            scm.setNetworkCapabilities(active, caps);
        }
        // A device sends the last connectivity broadcast to every receiver that registers for it.
        Intent sticky = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        sticky.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network);
        sticky.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI);
        sticky.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        app.sendStickyBroadcast(sticky);
    }

    /**
     * Ends the test's device: lets background work finish (a few seconds at most), then destroys
     * the activities (top first) and the services. HostTest calls it in @After.
     */
    public static void shutdown() {
        settle(3000);
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityRecord r = stack.get(i);
            try {
                if (r.state == RESUMED) r.controller.pause();
                if (r.state != STOPPED) r.controller.stop();
                r.controller.destroy();
            } catch (RuntimeException e) {
                events.add("shutdown: " + r.activity.getClass().getName() + " threw " + e);
            }
            r.state = DESTROYED;
        }
        stack.clear();
        for (ServiceRecord r : new ArrayList<>(services)) {
            try {
                r.controller.destroy();
            } catch (RuntimeException e) {
                events.add("shutdown: " + r.cls.getName() + " threw " + e);
            }
        }
        services.clear();
        external.clear();
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            events.add("shutdown: main looper threw " + e);
        }
    }

    // ================================================================ running

    /** One pass of the system: advance the main looper clock by the real time elapsed since the
     *  last pass, then drain starts/stops/finishes and the main looper until nothing is left. */
    public static void run() {
        long now = System.nanoTime();
        long elapsedMs = (now - lastStepNanos) / 1_000_000L;
        // Time moves only when a pass runs, so a message that fell due between passes runs late,
        // together with the others due, in due order; a device's looper runs each one as it falls
        // due.
        if (elapsedMs > 0) {
            lastStepNanos += elapsedMs * 1_000_000L;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsedMs));
        }
        drain();
    }

    private static void drain() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int guard = 0; guard < 1000; guard++) {
            boolean progress = handleKills();
            progress |= handleStoppedServices();
            progress |= handleStartedServices();
            progress |= handleStartedActivities();
            progress |= handleFinishedActivities();
            syncRunning();
            if (!main.isIdle()) {
                main.idle();
                progress = true;
            }
            if (!progress) return;
        }
    }

    /**
     * Runs the device (main looper in real time, starts, stops, background threads) until the
     * condition holds or the time is up. Returns whether the condition held.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            run();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() >= deadline) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the device for the given real time. */
    public static void runFor(long ms) {
        runUntil(() -> false, ms);
    }

    /** Runs until nothing is pending: no start/stop to handle, the main looper has nothing due,
     *  and no thread is running app code. Returns false when that did not happen in time. */
    public static boolean settle(long timeoutMs) {
        return runUntil(Device::quiet, timeoutMs);
    }

    /** Moves the device clock on by ms at once (delayed messages run), then drains. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        drain();
    }

    /** Nothing pending (see settle). */
    public static boolean quiet() {
        Application app = app();
        if (shadowOf(app).peekNextStartedService() != null || shadowOf(app).peekNextStartedActivity() != null) return false;
        for (ActivityRecord r : stack) if (r.activity.isFinishing()) return false;
        for (ServiceRecord r : services) if (((ShadowService) Shadow.extract(r.service)).isStoppedBySelf()) return false;
        if (!shadowOf(Looper.getMainLooper()).isIdle()) return false;
        return busyThreads().isEmpty();
    }

    /**
     * Threads other than the test's that are working: any thread running app code (poll loops,
     * jobs, AsyncTasks, a Volley request), and any thread started since boot that is not waiting
     * for work in a pool or a looper.
     */
    public static List<Thread> busyThreads() {
        List<Thread> busy = new ArrayList<>();
        Thread self = Thread.currentThread();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t == self || !t.isAlive()) continue;
            boolean app = false;
            boolean idle = false;
            for (StackTraceElement f : e.getValue()) {
                String c = f.getClassName();
                String m = c + "." + f.getMethodName();
                if (c.startsWith("com.dorsalia.") || c.startsWith("creative.photo.video.tools.")
                        || c.startsWith("com.android.volley.toolbox.BasicNetwork")) {
                    app = true;
                }
                if (m.equals("java.util.concurrent.ThreadPoolExecutor.getTask") || m.equals("android.os.MessageQueue.next")
                        || m.endsWith("BlockingQueue.take") || c.startsWith("java.lang.ref.")
                        // the JDK's waiting housekeepers: timers, the HTTP keep-alive cache, the loopback PubServer
                        || m.equals("java.util.TimerThread.mainLoop") || m.equals("sun.net.www.http.KeepAliveCache.run")
                        || c.startsWith("sun.net.httpserver.")) {
                    idle = true;
                }
            }
            if (app || !idle && !bootThreads.contains(t)) busy.add(t);
        }
        return busy;
    }

    // ================================================================ launcher, user, other apps

    /** Starts the app as the launcher does (its MAIN/LAUNCHER activity) and returns that activity. */
    public static Activity launch() {
        Application app = app();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
        if (ri == null || ri.activityInfo == null) throw new IllegalStateException("no launcher activity in the manifest");
        main.setClassName(app.getPackageName(), ri.activityInfo.name);
        return launch(main);
    }

    /** Starts the given activity of the app from the launcher and returns it. */
    public static <T extends Activity> T launch(Class<T> cls) {
        Intent main = new Intent(app(), cls).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return cls.cast(launch(main));
    }

    private static Activity launch(Intent intent) {
        // NEW_TASK and RESET_TASK_IF_NEEDED are not acted on here, so a second launch while
        // activities are still open puts a new launcher activity on top unless its launch mode
        // says otherwise; a device's launcher brings the existing task to the front instead.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        app().startActivity(intent);
        run();
        return top();
    }

    /** The user presses Back: closes another app's screen if one is open, else the top activity's onBackPressed. */
    public static void back() {
        if (!external.isEmpty()) {
            reply(external.get(external.size() - 1), Activity.RESULT_CANCELED, null);
            return;
        }
        Activity top = top();
        if (top != null) top.onBackPressed();
        run();
    }

    /** Screens of other apps the app opened and that are still open (oldest first). */
    public static List<ExternalStart> external() {
        return new ArrayList<>(external);
    }

    /** The latest open screen of another app for this action (ACTION_CHOOSER is looked through), or null. */
    public static ExternalStart external(String action) {
        for (int i = external.size() - 1; i >= 0; i--) {
            if (action.equals(external.get(i).action()) || action.equals(external.get(i).intent.getAction())) return external.get(i);
        }
        return null;
    }

    /** The other app's screen closes with this result (delivered to the caller's onActivityResult
     *  when it was started for a result), and the app comes back to the front. */
    public static void reply(ExternalStart start, int resultCode, Intent data) {
        if (!external.remove(start)) throw new IllegalStateException("not open: " + start);
        events.add("external closed " + start.intent.getAction() + " result " + resultCode);
        if (start.requestCode >= 0 && start.caller != null && stack.contains(start.caller)) {
            shadowOf(start.caller.activity).receiveResult(start.intent, resultCode, data);
        }
        if (external.isEmpty()) resumeTop();
        run();
    }

    // ================================================================ what runs

    /** The top (front) activity of the app, or null. */
    public static Activity top() {
        ActivityRecord r = topRecord();
        return r == null ? null : r.activity;
    }

    /** The app's activities, bottom first. */
    public static List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (ActivityRecord r : stack) list.add(r.activity);
        return list;
    }

    /** The live instance of that activity class nearest the top, or null. */
    public static <T extends Activity> T activity(Class<T> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (cls.isInstance(stack.get(i).activity)) return cls.cast(stack.get(i).activity);
        }
        return null;
    }

    /** The running instance of that service, or null. */
    public static <T extends Service> T service(Class<T> cls) {
        for (ServiceRecord r : services) if (r.cls == cls) return cls.cast(r.service);
        return null;
    }

    public static boolean isRunning(Class<? extends Service> cls) {
        return service(cls) != null;
    }

    /** Pid of the process a running service lives in, or 0. */
    public static int pidOf(Class<? extends Service> cls) {
        for (ServiceRecord r : services) if (r.cls == cls) return r.pid;
        return 0;
    }

    /** Names of the processes that were killed (android.os.Process.killProcess), in order. */
    public static List<String> killedProcesses() {
        return new ArrayList<>(killedProcesses);
    }

    /** Service start intents that named no service of the app. */
    public static List<Intent> unhandledServiceStarts() {
        return new ArrayList<>(unhandledServices);
    }

    /** What the system did, in order (service started/stopped/killed, activity shown/closed, ...). */
    public static List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    // ================================================================ services

    private static boolean handleStartedServices() {
        Application app = app();
        boolean progress = false;
        Intent in;
        while ((in = shadowOf(app).getNextStartedService()) != null) {
            progress = true;
            Class<? extends Service> cls = serviceClass(in);
            if (cls == null) {
                // A start that names another package's service, or resolves to none, is only
                // recorded; nothing runs for it here.
                unhandledServices.add(in);
                events.add("service start not handled: " + in);
                continue;
            }
            ServiceRecord r = findService(cls);
            if (r == null) {
                r = new ServiceRecord();
                r.cls = cls;
                // A service declared in another process is built in this same JVM, so it shares
                // the app's static fields; on a device that process has its own copy of each.
                r.controller = Robolectric.buildService(cls, in);
                r.service = r.controller.get();
                r.process = processOf(cls);
                r.pid = pidFor(r.process);
                r.since = android.os.SystemClock.elapsedRealtime();
                services.add(r);
                syncRunning();
                events.add("service created " + cls.getName() + " in " + r.process + " pid " + r.pid);
                r.controller.create();
            }
            r.startId++;
            // startCommand always gets flags 0, and the value onStartCommand returns is not used:
            // a service that dies with its process is never restarted, while a device restarts a
            // START_STICKY one.
            r.controller.withIntent(in).startCommand(0, r.startId);
        }
        return progress;
    }

    private static boolean handleStoppedServices() {
        Application app = app();
        boolean progress = false;
        Intent in;
        while ((in = shadowOf(app).getNextStoppedService()) != null) {
            progress = true;
            Class<? extends Service> cls = serviceClass(in);
            ServiceRecord r = cls == null ? null : findService(cls);
            if (r != null) destroy(r, "stopService");
        }
        for (ServiceRecord r : new ArrayList<>(services)) {
            if (((ShadowService) Shadow.extract(r.service)).isStoppedBySelf()) {
                destroy(r, "stopSelf");
                progress = true;
            }
        }
        return progress;
    }

    private static void destroy(ServiceRecord r, String why) {
        events.add("service destroyed (" + why + ") " + r.cls.getName());
        r.controller.destroy();
        services.remove(r);
        syncRunning();
    }

    /** A killed process takes its services with it (no onDestroy, as on a device). */
    private static boolean handleKills() {
        boolean progress = false;
        for (ServiceRecord r : new ArrayList<>(services)) {
            // A kill of the main process is not acted on here; on a device it ends the whole app,
            // its activities included.
            if (r.pid == MAIN_PID || !ShadowProcess.wasKilled(r.pid)) continue;
            progress = true;
            if (!killedProcesses.contains(r.process + ":" + r.pid)) {
                killedProcesses.add(r.process + ":" + r.pid);
                events.add("process killed " + r.process + " pid " + r.pid);
            }
            processPids.remove(r.process);
            ShadowService ss = Shadow.extract(r.service);
            if (ss.getLastForegroundNotification() != null && !ss.isForegroundStopped()) {
                ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ss.getLastForegroundNotificationId());
            }
            services.remove(r);
            events.add("service gone with its process " + r.cls.getName());
        }
        if (progress) syncRunning();
        return progress;
    }

    private static ServiceRecord findService(Class<?> cls) {
        for (ServiceRecord r : services) if (r.cls == cls) return r;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent in) {
        Application app = app();
        ComponentName cn = in.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveService(in, 0);
            if (ri == null || ri.serviceInfo == null || !app.getPackageName().equals(ri.serviceInfo.packageName)) return null;
            cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        }
        if (!app.getPackageName().equals(cn.getPackageName())) return null;
        Class<?> c = load(cn.getClassName());
        return c != null && Service.class.isAssignableFrom(c) ? (Class<? extends Service>) c : null;
    }

    private static String processOf(Class<? extends Service> cls) {
        Application app = app();
        try {
            ServiceInfo si = app.getPackageManager().getServiceInfo(new ComponentName(app, cls), 0);
            if (si.processName != null) return si.processName;
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: the app's own process
        }
        String p = app.getApplicationInfo().processName;
        return p != null ? p : app.getPackageName();
    }

    private static int pidFor(String process) {
        String mainProcess = app().getApplicationInfo().processName;
        if (process.equals(mainProcess) || process.equals(app().getPackageName())) return MAIN_PID;
        Integer pid = processPids.get(process);
        if (pid == null) {
            pid = pidNotThisJvm(nextPid++);
            if (pid >= nextPid) nextPid = pid + 1;
            processPids.put(process, pid);
        }
        return pid;
    }

    private static int pidNotThisJvm(int wanted) {
        int jvm = -1;
        try {
            String name = ManagementFactory.getRuntimeMXBean().getName();
            jvm = Integer.parseInt(name.substring(0, name.indexOf('@')));
        } catch (RuntimeException e) {
            // unknown: any pid will do
        }
        return wanted == jvm ? wanted + 1 : wanted;
    }

    /** Makes ActivityManager.getRunningServices/getRunningAppProcesses show what runs now. */
    private static void syncRunning() {
        Application app = app();
        StringBuilder key = new StringBuilder();
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        Map<String, Integer> procs = new HashMap<>();
        procs.put(app.getPackageName(), MAIN_PID);
        for (ServiceRecord r : services) {
            ShadowService ss = Shadow.extract(r.service);
            boolean fg = ss.getLastForegroundNotification() != null && !ss.isForegroundStopped();
            ActivityManager.RunningServiceInfo i = new ActivityManager.RunningServiceInfo();
            i.service = new ComponentName(app, r.cls);
            i.pid = r.pid;
            i.uid = Process.myUid();
            i.process = r.process;
            i.foreground = fg;
            i.started = true;
            // Both times stay at the moment the service was created, while a device updates
            // lastActivityTime as the service is used.
            i.activeSince = r.since;
            i.lastActivityTime = r.since;
            i.flags = ActivityManager.RunningServiceInfo.FLAG_STARTED | (fg ? ActivityManager.RunningServiceInfo.FLAG_FOREGROUND : 0);
            list.add(i);
            procs.put(r.process, r.pid);
            key.append(r.cls.getName()).append('/').append(r.pid).append('/').append(fg).append(';');
        }
        if (key.toString().equals(lastRunningKey)) return;
        lastRunningKey = key.toString();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (Map.Entry<String, Integer> e : procs.entrySet()) {
            ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(e.getKey(), e.getValue(),
                    new String[]{app.getPackageName()});
            p.uid = Process.myUid();
            // Importance is fixed: the main process always reports foreground, even with no
            // activity shown, and every other process reports foreground service even if its
            // service never called startForeground.
            p.importance = e.getValue() == MAIN_PID ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
            processes.add(p);
        }
        ShadowActivityManager sam = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        sam.setServices(list);
        sam.setProcesses(processes);
    }

    // ================================================================ activities

    private static boolean handleStartedActivities() {
        Application app = app();
        // Robolectric hands the recorded starts back newest first; the system runs them in the
        // order they were made (the last one ends on top).
        List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
        while (true) {
            ShadowActivity.IntentForResult forResult = nextStartedActivityForResult();
            Intent plain = shadowOf(app).getNextStartedActivity();
            if (forResult == null && plain == null) break;
            starts.add(0, forResult != null ? forResult : new ShadowActivity.IntentForResult(plain, -1, null));
        }
        for (ShadowActivity.IntentForResult s : starts) {
            // The caller of a start for a result is whatever is on top when the start is handled,
            // not the activity that made the call; after an earlier start in the same batch, that
            // is the activity just started.
            start(s.intent, s.requestCode >= 0 ? topRecord() : null, s.requestCode);
        }
        return !starts.isEmpty();
    }

    private static void start(Intent intent, ActivityRecord caller, int requestCode) {
        Class<? extends Activity> cls = activityClass(intent);
        if (cls == null) {
            // No other app runs: the intent is only recorded and the top activity stays stopped
            // until back or reply closes the screen, while a device starts the matching app or
            // throws ActivityNotFoundException when none matches.
            ExternalStart s = new ExternalStart(intent, requestCode, caller);
            external.add(s);
            events.add("external screen " + s.action() + " " + intent);
            coverTop();
            return;
        }
        ActivityInfo info = null;
        try {
            info = app().getPackageManager().getActivityInfo(new ComponentName(app(), cls), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: standard launch mode
        }
        // Only SINGLE_TOP and CLEAR_TOP are read; flags such as NEW_TASK or CLEAR_TASK have no
        // effect, and all activities share one stack instead of tasks.
        int flags = intent.getFlags();
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || info != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        // singleInstance is treated as singleTask in the same stack; on a device, a singleInstance
        // activity runs alone in its own task.
        boolean singleTask = info != null && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE);
        ActivityRecord existing = null;
        for (int i = stack.size() - 1; i >= 0 && existing == null; i--) {
            if (stack.get(i).activity.getClass() == cls && !stack.get(i).activity.isFinishing()) existing = stack.get(i);
        }
        if (existing != null && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask)) {
            for (int i = stack.indexOf(existing) + 1; i < stack.size(); i++) stack.get(i).activity.finish();
            handleFinishedActivities();
            if (singleTop || singleTask) {
                newIntent(existing, intent);
                return;
            }
            existing.activity.finish();
            handleFinishedActivities();
        } else if (existing != null && existing == topRecord() && singleTop) {
            newIntent(existing, intent);
            return;
        }
        ActivityRecord prev = topRecord();
        if (prev != null && prev.state == RESUMED) {
            prev.controller.pause();
            prev.state = PAUSED;
        }
        ActivityRecord r = new ActivityRecord();
        r.controller = Robolectric.buildActivity(cls, intent);
        r.activity = r.controller.get();
        r.caller = caller;
        r.requestCode = requestCode;
        r.requestIntent = intent;
        if (caller != null && requestCode >= 0) {
            shadowOf(r.activity).setCallingActivity(caller.activity.getComponentName());
        }
        stack.add(r);
        events.add("activity shown " + cls.getName());
        r.controller.setup();
        r.state = RESUMED;
        if (prev != null && prev.state == PAUSED && stack.contains(prev)) {
            prev.controller.stop();
            prev.state = STOPPED;
        }
    }

    private static void newIntent(ActivityRecord r, Intent intent) {
        boolean resumed = r.state == RESUMED;
        if (resumed) r.controller.pause();
        r.controller.newIntent(intent);
        if (resumed) r.controller.resume();
        events.add("activity new intent " + r.activity.getClass().getName());
    }

    /** Another app's screen comes to the front: the app's top activity pauses and stops. */
    private static void coverTop() {
        ActivityRecord top = topRecord();
        if (top == null || top.state != RESUMED) return;
        top.controller.pause();
        top.controller.stop();
        top.state = STOPPED;
    }

    private static void resumeTop() {
        ActivityRecord top = topRecord();
        if (top == null || !external.isEmpty()) return;
        if (top.state == STOPPED) {
            top.controller.restart();
            top.controller.resume();
        } else if (top.state == PAUSED) {
            top.controller.resume();
        }
        top.state = RESUMED;
    }

    private static boolean handleFinishedActivities() {
        boolean progress = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityRecord r = stack.get(i);
            if (!r.activity.isFinishing()) continue;
            progress = true;
            boolean wasTop = i == stack.size() - 1;
            if (r.state == RESUMED) {
                r.controller.pause();
                r.state = PAUSED;
            }
            stack.remove(i);
            events.add("activity closed " + r.activity.getClass().getName());
            if (r.requestCode >= 0 && r.caller != null && stack.contains(r.caller)) {
                ShadowActivity sa = shadowOf(r.activity);
                shadowOf(r.caller.activity).receiveResult(r.requestIntent, sa.getResultCode(), sa.getResultIntent());
            }
            if (wasTop) resumeTop();
            if (r.state == PAUSED) r.controller.stop();
            r.controller.destroy();
            r.state = DESTROYED;
            i = stack.size(); // the stack changed: look again from the top
        }
        return progress;
    }

    private static ActivityRecord topRecord() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent in) {
        Application app = app();
        ComponentName cn = in.getComponent();
        if (cn == null) {
            if (Intent.ACTION_CHOOSER.equals(in.getAction())) return null;
            ResolveInfo ri = app.getPackageManager().resolveActivity(in, 0);
            if (ri == null || ri.activityInfo == null || !app.getPackageName().equals(ri.activityInfo.packageName)) return null;
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (!app.getPackageName().equals(cn.getPackageName())) return null;
        Class<?> c = load(cn.getClassName());
        return c != null && Activity.class.isAssignableFrom(c) ? (Class<? extends Activity>) c : null;
    }

    private static ShadowActivity.IntentForResult nextStartedActivityForResult() {
        try {
            ShadowInstrumentation si = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Method m = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivityForResult");
            m.setAccessible(true);
            return (ShadowActivity.IntentForResult) m.invoke(si);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric's ShadowInstrumentation changed", e);
        }
    }

    // ================================================================ helpers

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, Device.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
