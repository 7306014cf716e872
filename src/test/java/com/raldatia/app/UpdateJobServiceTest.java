package com.raldatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The app is given the update key's signer first, because verification refuses an APK from
     * another signer; scheduling makes the job retrievable by its ID.
     */
    @Before public void setUp() throws Exception {
        UpdateHost.sign(context);
        UpdateJobService.schedule(context);
    }

    private ShadowJobService runScheduledJob() throws Exception {
        return UpdateHost.run(context.getSystemService(JobScheduler.class)
                .getPendingJob(UpdateJobService.ID));
    }

    @Test public void jobStagesNewerReleaseAndFinishesWithoutRetry() throws Exception {
        // Version 35 is served as the newer release, and the server is stopped in finally so a
        // failing job cannot leave the port bound.
        HttpServer server = UpdateHost.serve(35, "6120701");
        ShadowJobService job;
        try {
            job = runScheduledJob();
        } finally {
            server.stop(0);
        }
        assertTrue(job.getIsJobFinished());
        assertFalse(job.getIsRescheduleNeeded());
        UpdateRepository repository = new UpdateRepository(context);
        assertEquals("新版 V6120701 已下载，下次打开时可安装。", repository.status());
        assertEquals(35, repository.pending().versionCode);
    }

    @Test public void serverDownAsksForRetryWithReason() throws Exception {
        // No server is started here, so the connection fails, and the job must ask to be
        // rescheduled and record a connection-failure status.
        ShadowJobService job = runScheduledJob();
        assertTrue(job.getIsRescheduleNeeded());
        assertEquals("更新未完成：无法连接更新服务器，请检查网络。", new UpdateRepository(context).status());
    }
}
