/*
 * Hosts the compass surface and owns its drawing thread, passing the activity's calls for azimuth,
 * frame drawing on or off, touches and start or stop through to that thread. The surface callbacks
 * do nothing, so the thread's lifetime follows the activity's onStart and onStop. The loop copes
 * with a missing surface by checking for a null canvas.
 */
package jp.eldeza.apli.compass2;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainView extends SurfaceView implements SurfaceHolder.Callback
{

    private SurfaceHolder holder;
    private MainThread thread;
    private Context context;

    public MainView(Context context)
    {
        super(context);
        this.context = context;
        holder = this.getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {

    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {

        return thread.onTouchEvent(e);
    }

    public void setAzimuthDegree(float azimuth)
    {

        thread.setAzimuthDegree(azimuth);

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {

    }

    public void startThread()
    {

        // A Thread cannot be started twice, so a fresh one is built when none exists or the
        // previous one ended after stopThread.
        if (thread == null || thread.getState() == Thread.State.TERMINATED)
        {
            thread = new MainThread(holder, context, new Handler());
            thread.start();
        }
    }

    public void stopThread()
    {
        try
        {
            thread.setThreadLoop(false);
            // Blocks the caller until run returns, so no frame is drawn after stopThread comes
            // back.
            thread.join();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public void trueKeyDispatchingTimedOut()
    {
        // Leaves the loop running but stops it from painting frames.
        thread.trueKeyDispatchingTimedOut();
    }

    public void falseKeyDispatchingTimedOut()
    {
        thread.falseKeyDispatchingTimedOut();
    }
}
