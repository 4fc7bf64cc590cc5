/*
 * Drives the compass through Robolectric. Each test starts MainActivity with both sensors, feeds
 * synthetic sensor events to the registered listeners through the SensorManager shadow, and reads
 * MainThread's private azimuthDegree by reflection. The thread itself is found as a private field
 * of the MainView that is the layout's first child. The tests rely on startWithBothSensors running
 * before send, because send looks sensors up with getDefaultSensor. They also rely on leave
 * tearing the activity down after each test.
 */
package jp.eldeza.apli.compass2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The compass: readings from both sensors reach MainThread as an azimuth, which turns drawable c. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassTest
{
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Starts MainActivity on a device that has an accelerometer and a magnetometer. */
    static ActivityController<MainActivity> startWithBothSensors()
    {
        // Sensors are added after create and before start, resume and visible, so they exist by
        // the time the activity reaches the later steps in which LifecycleTest finds the listeners
        // registered.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        SensorManager sensors = controller.get().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        return controller.start().resume().visible();
    }

    /**
     * Reads MainView's private thread field from the layout's first child. LifecycleTest uses it
     * too, so it stays static and package-visible, and it throws if that child is not a MainView.
     */
    static MainThread thread(MainActivity activity) throws Exception
    {
        Field thread = MainView.class.getDeclaredField("thread");
        thread.setAccessible(true);
        return (MainThread) thread.get(activity.layout.getChildAt(0));
    }

    @Before
    public void start()
    {
        controller = startWithBothSensors();
        activity = controller.get();
    }

    @After
    public void leave()
    {
        controller.pause().stop().destroy();
    }

    @Test
    public void readingsOfBothSensorsGiveTheHeading() throws Exception
    {
        // Two headings on opposite sides of north check that both the sign and the size of the
        // angle come through, within half a degree.
        assertEquals(90f, azimuthFacing(90), 0.5f);
        assertEquals(-135f, azimuthFacing(-135), 0.5f);
    }

    @Test
    public void touchOnTheViewIsConsumed()
    {
        assertTrue(activity.layout.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 10f, 10f, 0)));
    }

    @Test
    public void oneSensorAloneComputesNothing() throws Exception
    {
        // Only the magnetic reading arrives, so aValues stays null and azimuthDegree keeps its
        // field default of 0.
        send(Sensor.TYPE_MAGNETIC_FIELD, -20f, 0f, -40f);

        assertNull(activity.aValues);
        assertEquals(0f, azimuth(), 0f);
    }

    @Test
    public void displayRotationTurnsTheAzimuthWithTheScreen() throws Exception
    {
        // Each quarter turn of the display adds 90 degrees to the reading of 30, folded into the
        // range -180 to 180: rotation 2 gives 210, shown as -150, and rotation 3 gives 300, shown
        // as -60.
        float[] expected = {30f, 120f, -150f, -60f};
        for (int rotation = 0; rotation < 4; rotation++)
        {
            shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
            assertEquals("rotation " + rotation, expected[rotation], azimuthFacing(30), 0.5f);
        }
    }

    @Test
    public void frameShowsCTurnedByTheAzimuth() throws Exception
    {
        // mainProc is called once on an off-screen bitmap instead of waiting for the thread's own
        // loop, so the frame is drawn with the azimuth of 90 that was just set.
        azimuthFacing(90);
        Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        Method mainProc = MainThread.class.getDeclaredMethod("mainProc", Canvas.class);
        mainProc.setAccessible(true);
        mainProc.invoke(thread(activity), new Canvas(frame));

        // c is centred at (160, 115) and points to the top; facing east, its tip points west.
        assertEquals(0xFFF0F0F0, frame.getPixel(110, 115));
        assertEquals(0xFF000000, frame.getPixel(160, 65));
        assertEquals(0xFF000000, frame.getPixel(230, 115));
    }

    /** Lies flat with the top of the device turned the given degrees east of magnetic north. */
    private float azimuthFacing(double degrees) throws Exception
    {
        double r = Math.toRadians(degrees);
        // Gravity along +z is what the accelerometer reads while the device lies flat, face up.
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        // Magnetic north lies at minus degrees from the device's y axis, so its horizontal part is
        // (-20 sin r, 20 cos r), with -40 as the downward part: at 90 degrees the field is about
        // (-20, 0, -40), north to the left and the top facing east.
        send(Sensor.TYPE_MAGNETIC_FIELD, (float) (-20 * Math.sin(r)), (float) (20 * Math.cos(r)), -40f);
        return azimuth();
    }

    private void send(int type, float... values)
    {
        // getDefaultSensor finds only the sensors added by startWithBothSensors; every event
        // carries the same timestamp of 1.
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).setTimestamp(1L).build());
    }

    private float azimuth() throws Exception
    {
        // azimuthDegree is private to MainThread, so it is read by reflection from the live
        // thread.
        Field azimuth = MainThread.class.getDeclaredField("azimuthDegree");
        azimuth.setAccessible(true);
        return azimuth.getFloat(thread(activity));
    }
}
