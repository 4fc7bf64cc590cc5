/*
 * Walks one activity through pause, stop and a return, checking after each step that the sensor
 * listeners, the keep-screen-on flag and the MainThread instance match that state. The thread is
 * fetched through CompassTest.thread before pause and again after resume, so the two instances can
 * be compared.
 */
package jp.eldeza.apli.compass2;

import static jp.eldeza.apli.compass2.CompassTest.thread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The foreground life: pause lets go of the sensors and the screen, stop ends the loop, and coming back starts anew. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest
{
    /**
     * The timeout ends the test if stop waits on a loop that never finishes.
     */
    @Test(timeout = 20000)
    public void pauseStopAndComingBackAllReturn() throws Exception
    {
        ActivityController<MainActivity> controller = CompassTest.startWithBothSensors();
        MainActivity activity = controller.get();
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        MainThread first = thread(activity);
        // Gives the loop time to be compiled, as it is on a device after a while.
        Thread.sleep(200);

        // Pause alone must unregister the activity from every sensor and clear the keep-screen-on
        // flag.
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(activity));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Thread.sleep(200);
        // The thread is expected to have fully ended by the time stop returns, so its state is
        // checked at once with no wait.
        controller.stop();
        assertEquals(Thread.State.TERMINATED, first.getState());

        // restart, start and resume must register both sensors again and make a new thread rather
        // than reuse the ended one.
        controller.restart().start().resume();
        assertTrue(shadowOf(sensors).hasListener(activity, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
        assertTrue(shadowOf(sensors).hasListener(activity, sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        MainThread second = thread(activity);
        assertNotSame(first, second);
        assertTrue(second.isAlive());

        // Ends the second thread the same way; no destroy follows here.
        controller.pause().stop();
        assertEquals(Thread.State.TERMINATED, second.getState());
    }
}
