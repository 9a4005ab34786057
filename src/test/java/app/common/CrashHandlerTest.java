/*
 * Checks the app's handling of uncaught exceptions end to end: a crash on a background thread must
 * show a toast, send the stack trace to the server, restart the launcher activity and kill the
 * process.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.example.a9hifi.AppTest;
import com.example.a9hifi.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class CrashHandlerTest extends AppTest {

    @Test
    public void aCrashShowsItsMessagePostsItsTraceAndRelaunchesTheLauncher() throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // The uncaught-exception handler runs on the dying thread, so after join it has finished.
        thread.join();

        assertEquals("很抱歉，程序出现异常，即将退出", ShadowToast.getTextOfLatestToast());
        // The trace reaches the server over the network, so the test waits until it arrives.
        await(() -> !server.state.crashLogs.isEmpty());
        assertTrue(server.state.crashLogs.get(0).startsWith("java.lang.IllegalStateException: boom"));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
