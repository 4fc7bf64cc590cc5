package jp.eldeza.apli.compass2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

/** The foreground life: pause lets go of the sensors and the screen, stop ends the loop, and coming back starts anew. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest
{
    @Test(timeout = 20000)
    public void pauseStopAndComingBackAllReturn() throws Exception
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetic);
        controller.start().resume().visible();
        Thread.sleep(200);
        MainThread first = thread(activity);

        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(activity));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Thread.sleep(200);
        controller.stop();
        assertEquals(Thread.State.TERMINATED, first.getState());

        controller.restart().start().resume();
        assertTrue(shadowOf(sensors).hasListener(activity, accelerometer));
        assertTrue(shadowOf(sensors).hasListener(activity, magnetic));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        MainThread second = thread(activity);
        assertNotSame(first, second);
        assertTrue(second.isAlive());

        controller.pause().stop();
        assertEquals(Thread.State.TERMINATED, second.getState());
    }

    private static MainThread thread(MainActivity activity) throws Exception
    {
        Field thread = MainView.class.getDeclaredField("thread");
        thread.setAccessible(true);
        return (MainThread) thread.get(activity.layout.getChildAt(0));
    }
}
