package com.raldatia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, with the update stand-in serving a newer
 * release at update.base: launches the launcher screen, runs the jobs it scheduled as
 * JobScheduler would, and prints what the screen shows when opened again and the staged files.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test public void start() throws Exception {
        HttpServer server = UpdateHost.serve(35, "6120701");
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            System.out.println(((TextView) shadowOf(activity).getContentView()).getText());
            UpdateHost.sign(activity);
            for (JobInfo job : activity.getSystemService(JobScheduler.class).getAllPendingJobs()) {
                System.out.println("job " + job.getId() + " retry: "
                        + UpdateHost.run(job).getIsRescheduleNeeded());
            }
            activity = Robolectric.setupActivity(MainActivity.class);
            System.out.println(((TextView) shadowOf(activity).getContentView()).getText());
            for (File file : new File(activity.getFilesDir(), "updates").listFiles()) {
                System.out.println(file.getName() + ": " + file.length() + " bytes");
            }
            System.out.println("verified: V" + new UpdateRepository(activity).pending().versionName);
        } finally {
            server.stop(0);
        }
    }
}
