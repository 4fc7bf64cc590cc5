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

/**
 * Drawing loop that paints the bitmap rotated by the latest azimuth.
 */
public class MainThread extends Thread
{

    private Context context;
    private SurfaceHolder holder;
    private Bitmap cImg;

    private int SCREEN_WIDTH = 0;
    private int SCREEN_HEIGHT = 0;

    private volatile boolean loopFlg = true;

    private float azimuthDegree = 0f;

    /**
     * Starts true, so nothing is drawn until falseKeyDispatchingTimedOut runs. While it is true
     * the loop keeps running but skips drawing.
     */
    private volatile boolean anrFlg = true;

    public MainThread(SurfaceHolder holder, Context context, Handler handler)
    {
        this.holder = holder;
        this.context = context;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Read once when the thread is built and not updated on rotation.
        SCREEN_WIDTH = display.getWidth();
        SCREEN_HEIGHT = display.getHeight();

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
                    // lockCanvas returns null when the surface is not ready. Then nothing is drawn
                    // or posted.
                    canvas = holder.lockCanvas();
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
                    e.printStackTrace();
                }
                finally
                {
                    if (canvas != null)
                    {
                        // Every locked canvas must be unlocked and posted, even when mainProc
                        // throws.
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    /**
     * Called from the UI thread. run checks the flag once per pass.
     */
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

    private void mainProc(Canvas canvas) throws Exception
    {

        // キャンバス描画 ========================
        Paint brtPaint = new Paint();
        brtPaint.setColor(Color.BLACK);

        Paint blkPaint = new Paint();
        blkPaint.setColor(Color.WHITE);

        //  キャンバス(黒背景)
        canvas.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, brtPaint);


        // キャンバス回転
        canvas.rotate(-azimuthDegree + 360f, SCREEN_WIDTH / 2, (SCREEN_HEIGHT - 240) / 2);

        // C描画
        canvas.drawBitmap(cImg, (SCREEN_WIDTH - cImg.getWidth()) / 2, (SCREEN_HEIGHT - 240 - cImg.getHeight()) / 2, null);

    }

    public void falseKeyDispatchingTimedOut()
    {
        anrFlg = false;
    }

    public void setAzimuthDegree(float azimuth)
    {
        this.azimuthDegree = azimuth;
    }

    public void trueKeyDispatchingTimedOut()
    {
        anrFlg = true;
    }

}
