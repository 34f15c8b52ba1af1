/*
 * Application subclass that starts ACRA crash reporting when the process starts and keeps one
 * activity reference that other code can set and read. Reports go out as JSON by HTTP POST, with a
 * toast shown to the user.
 */
package ua.of.markiza.visualization3d;

import android.app.Activity;
import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(formUri = "http://crashreports.example/api/crash/crashreport/",
        httpMethod = HttpSender.Method.POST,
        reportType = HttpSender.Type.JSON,
        resToastText = R.string.toast,
        socketTimeout = 10000,
        mode = ReportingInteractionMode.TOAST)
public class MarkizaApp extends Application {

    /**
     * This class never sets it, so it stays null until setCurrentActivity is called.
     */
    private Activity mCurrentActivity = null;
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }
    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ACRA.init reads the @ReportsCrashes settings on this class, so it runs first in onCreate
        // to cover crashes that happen later.
        ACRA.init(this);
    }
}
