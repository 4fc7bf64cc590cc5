/*
 * Runs a background drawing loop that paints a black screen and draws a bitmap rotated against the
 * compass azimuth. While anrFlg is set, the loop spins without drawing. While it is clear, each
 * pass locks the surface canvas, draws under the holder lock and posts the frame. The UI thread
 * drives the loop through setAzimuthDegree, the two flag toggles and setThreadLoop; the loop ends
 * once loopFlg is cleared.
 */
package jp.eldeza.apli.compass2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public class MainThread extends Thread
{

    private Context context;
    private SurfaceHolder holder;
    private Bitmap cImg;

    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Volatile, so a false written from the UI thread stops the loop on its next check.
     */
    private volatile boolean loopFlg = true;

    private float azimuthDegree = 0f;

    /**
     * Starts true, so frames are drawn only after falseKeyDispatchingTimedOut has been called.
     */
    private volatile boolean anrFlg = true;

    public MainThread(SurfaceHolder holder, Context context, Handler handler)
    {
        this.holder = holder;
        this.context = context;

        // Full display size in pixels, read once here and used for the background and the rotation
        // pivot.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        cImg = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.c);
    }

    @Override
    public void run()
    {

        Canvas canvas = null;

        while (loopFlg)
        {

            if (anrFlg)
            {
                // ANRが発生してる時は何もしない

            }
            else
            {
                try
                {
                    canvas = holder.lockCanvas();
                    // Drawing while holding the holder lock makes setThreadLoop wait until the
                    // frame in progress has finished.
                    synchronized (holder)
                    {
                        if (canvas != null)
                        {
                            mainProc(canvas);
                        }
                    }
                }
                catch (Exception e)
                {
                    // An exception is logged and the loop carries on with the next frame.
                    e.printStackTrace();
                }
                finally
                {
                    // lockCanvas returns null when no surface is available, and only a canvas that
                    // was actually locked may be posted.
                    if (canvas != null)
                    {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    public void setThreadLoop(boolean loopFlg)
    {
        synchronized (holder)
        {
            this.loopFlg = loopFlg;
        }
    }

    public boolean onTouchEvent(MotionEvent e)
    {

        try
        {

            switch (e.getAction())
            {

            }

        }
        catch (Exception en)
        {
            en.printStackTrace();
        }

        return true;
    }

    /**
     * Rotates by 360 minus the azimuth, i.e. against it, about a point at horizontal center and
     * half of (height - 240), then centers the bitmap on that point; for example, on a 1080x1920
     * screen with azimuth 90 the canvas turns 270 degrees about (540, 840).
     */
    private void mainProc(Canvas canvas) throws Exception
    {

        // キャンバス描画 ========================
        Paint blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);

        //  キャンバス(黒背景)
        canvas.drawRect(0, 0, screenWidth, screenHeight, blackPaint);


        // キャンバス回転
        canvas.rotate(-azimuthDegree + 360f, screenWidth / 2, (screenHeight - 240) / 2);

        // C描画
        canvas.drawBitmap(cImg, (screenWidth - cImg.getWidth()) / 2, (screenHeight - 240 - cImg.getHeight()) / 2, null);

    }

    public void falseKeyDispatchingTimedOut()
    {
        anrFlg = false;
    }

    public void setAzimuthDegree(float azimuth)
    {
        // Set from the sensor callback and used by the next frame drawn.
        this.azimuthDegree = azimuth;
    }

    public void trueKeyDispatchingTimedOut()
    {
        anrFlg = true;
    }

}
