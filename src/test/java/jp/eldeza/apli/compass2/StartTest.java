/*
 * Resolves the launcher activity from the package's manifest instead of naming MainActivity, then
 * builds it with the launch intent and checks the window flags and the view tree. It fails if the
 * manifest declares no launcher activity or more than one.
 */
package jp.eldeza.apli.compass2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app starts: the manifest's launcher entry opens MainActivity full screen with a MainView. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void launcherStartsMainActivityFullScreenWithMainView() throws Exception
    {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        // The activity class is loaded by its manifest name, so a renamed or moved entry shows up
        // here.
        Class<? extends Activity> started = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        // setup runs the activity up to visible with the same intent a launcher would send.
        Activity activity = Robolectric.buildActivity(started, launch).setup().get();

        assertTrue(activity instanceof MainActivity);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(((MainActivity) activity).layout.getChildAt(0) instanceof MainView);
        // Finishing lets the activity end its work after the test.
        activity.finish();
    }
}
