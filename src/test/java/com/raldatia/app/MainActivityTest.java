/*
 * Launches the launcher screen under Robolectric, then checks the job that the launch scheduled
 * through the shadowed JobScheduler, along with the status text on screen.
 */
package com.raldatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test public void launchSchedulesOneUpdateJobAndShowsStatus() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getPendingJob(UpdateJobService.ID);
        assertTrue(job.isPeriodic() && job.isPersisted());
        // The interval and flex are 30 and 10 minutes in milliseconds, and the status text below
        // names the same 30-minute cadence.
        assertEquals(30 * 60_000L, job.getIntervalMillis());
        assertEquals(10 * 60_000L, job.getFlexMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertEquals("当前版本 V6120601，后台约每 30 分钟检查，打开时检查本机已下载更新。",
                ((TextView) shadowOf(activity).getContentView()).getText().toString());
        // A second launch schedules again under the same UpdateJobService.ID, so exactly one
        // pending job must remain.
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, scheduler.getAllPendingJobs().size());
    }
}
