// Stands in for: a worker process that kills itself (android.os.Process.killProcess on its own
// pid). On a device that process runs no further; under Robolectric every "process" shares one
// JVM, and killProcess only records the pid. With this shadow the thread that kills a worker's
// process ends there, so nothing after the kill runs. It is for a test that runs a worker service
// alone (@Config(shadows = ShadowSelfKill.class)): there only the worker kills, and only its own
// process. It is not in robolectric.properties, because there the main process kills workers too.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

@Implements(android.os.Process.class)
public class ShadowSelfKill extends ShadowProcess {

    @Implementation
    protected static void killProcess(int pid) {
        ShadowProcess.killProcess(pid);
        // A kill of the main pid is only recorded, as in ShadowProcess; a kill of any other pid
        // also ends the calling thread.
        if (pid != Device.MAIN_PID) throw new ThreadDeath();
    }
}
