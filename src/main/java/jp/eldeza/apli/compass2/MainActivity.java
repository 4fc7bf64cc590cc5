/*
 * Shows a full-screen compass by turning accelerometer and magnetic-field readings into an azimuth
 * in degrees and passing it through MainView to the drawing thread. Each reading is kept until
 * both kinds exist. The two are then combined into a rotation matrix, remapped for the current
 * screen rotation, and reduced to the azimuth. The lifecycle callbacks pair up: onStart and onStop
 * start and stop the drawing thread, and onResume and onPause register or unregister the sensors,
 * turn frame painting on or off and set or clear keep-screen-on. The options menu either finishes
 * the activity or replaces the compass with a WebView page.
 */
package jp.eldeza.apli.compass2;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.List;

public class MainActivity extends Activity implements SensorEventListener
{
    /**
     * The compass surface, which also owns the drawing thread, so sensor results and lifecycle
     * changes reach the thread only through it.
     */
    private MainView mView = null;

    private SensorManager manager = null;
    private Sensor accelerometer = null;
    private Sensor magneticField = null;

    /**
     * Latest accelerometer reading; stays null until the first accelerometer event, and no azimuth
     * is computed before both arrays are set.
     */
    float[] aValues = null;
    float[] mValues = null;

    /**
     * Assigned in onResume and read in onPause to clear keep-screen-on, so onPause depends on
     * onResume having run first.
     */
    Window window = null;

    LinearLayout layout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Removes the status bar so the surface covers the whole display, whose size MainThread
        // uses for its background and pivot.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setTheme(android.R.style.Theme_Holo);

        mView = new MainView(this);

        manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(mView);

        setContentView(layout);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The thread starts idle and paints nothing until onResume enables frame drawing.
        mView.startThread();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Takes the first sensor the device lists for each type.
        List<Sensor> accelerometers = manager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (!accelerometers.isEmpty())
        {
            accelerometer = accelerometers.get(0);
        }
        List<Sensor> magneticFields = manager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
        if (!magneticFields.isEmpty())
        {
            magneticField = magneticFields.get(0);
        }
        manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        manager.registerListener(this, magneticField, SensorManager.SENSOR_DELAY_NORMAL);

        // Lets the drawing loop start painting frames again.
        mView.falseKeyDispatchingTimedOut();

        window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // One call removes this listener from both sensors, so no readings arrive while paused.
        manager.unregisterListener(this);
        // The loop keeps running but skips drawing until onResume.
        mView.trueKeyDispatchingTimedOut();

        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Ends the loop and blocks until the drawing thread has exited.
        mView.stopThread();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // Item ids 1 to 3 are the ones matched in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, "終了");
        menu.add(Menu.NONE, 2, Menu.NONE, "プライバシーポリシー");
        menu.add(Menu.NONE, 3, Menu.NONE, "AppWorks Home Page");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Stays false for any other id, so the framework handles it.
        boolean ans = false;

        switch (menuItem.getItemId())
        {
            case 1:
                finish();
                ans = true;
                break;
            case 2:
                // Swaps the whole content for a layout holding a WebView, which takes the compass
                // off the screen.
                setContentView(R.layout.main);

                // プライバシーポリシーページ表示
                WebView webView = findViewById(R.id.webview);
                webView.loadUrl("https://apli.appworks.example/android_appli/ex/privacy_policy.html");
                ans = true;
                break;
            case 3:
                setContentView(R.layout.main);

                // ホームページ表示
                WebView webView2 = findViewById(R.id.webview);
                // JavaScript is enabled only for this page, not for the page of item 2.
                webView2.getSettings().setJavaScriptEnabled(true);
                webView2.loadUrl("https://apli.appworks.example/home/");
                ans = true;
                break;
        }
        return ans;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        switch (event.sensor.getType())
        {
            case Sensor.TYPE_MAGNETIC_FIELD:
                // Copies the values because the framework may reuse the event's array after this
                // callback returns.
                mValues = event.values.clone();
                break;
            case Sensor.TYPE_ACCELEROMETER:
                aValues = event.values.clone();
                break;
        }
        if (aValues != null && mValues != null)
        {
            float[] values = new float[16];
            float[] rotate = new float[3];

            // Builds a 4x4 device-to-world rotation matrix of 16 floats; the inclination matrix is
            // not requested.
            SensorManager.getRotationMatrix(values, null, aValues, mValues);
            calcActualOrientation(values, rotate);

            // rotate[0] is the azimuth in radians from -π to π; for example, π/2 becomes 90
            // degrees.
            float azimuth = (float) Math.toDegrees(rotate[0]);
            mView.setAzimuthDegree(azimuth);
        }

    }

    /**
     * Fills rotate with azimuth, pitch and roll, first remapping the matrix axes to match how far
     * the screen is turned.
     */
    private void calcActualOrientation(float[] values, float[] rotate)
    {
        // Display rotation is 0, 1, 2 or 3 for quarter turns of 0, 90, 180 and 270 degrees.
        int dispRotation = getDispRotation(this);

        if (dispRotation == 0)
        {
            SensorManager.getOrientation(values, rotate);
            return;
        }

        float[] tempRotationMat = new float[16];
        if (dispRotation == 1)
        {
            // 縦画面→横画面となったのでX軸とY軸を入れ替える
            SensorManager.remapCoordinateSystem(values, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, tempRotationMat);
        }
        else if (dispRotation == 2)
        {
            // 縦画面→縦画面(反転)となったのでX軸とY軸の向きを反転させる
            float[] tempRotationMat2 = new float[16];
            // A half turn applies the quarter-turn remap twice, going through a separate array
            // because remapCoordinateSystem needs its input and output arrays to differ.
            SensorManager.remapCoordinateSystem(values, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, tempRotationMat2);
            SensorManager.remapCoordinateSystem(tempRotationMat2, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, tempRotationMat);
        }
        else if (dispRotation == 3)
        {
            // 横画面→縦画面となったのでX軸とY軸を入れ替え、X軸、Y軸、Z軸を反転させる。
            SensorManager.remapCoordinateSystem(values, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_MINUS_X, tempRotationMat);
        }
        // Reads the angles from the remapped matrix, not from the raw one.
        SensorManager.getOrientation(tempRotationMat, rotate);
    }

    private static int getDispRotation(Activity activity)
    {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }
}
