package com.raldatia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowJobService;

import stubs.UpdateServer;

/**
 * The host's part in update runs and tests: the installed app's signer, the update stand-in
 * serving the update APK that the build signs, and JobScheduler's start of a job.
 */
final class UpdateHost {
    static final File APK = new File(System.getProperty("update.apk"));
    static final File KEY_STORE = new File(System.getProperty("update.keystore"));
    static final String PASSWORD = "android";

    private UpdateHost() { }

    /** The certificate of the key that signs the update APK and its manifest. */
    static Certificate certificate() throws Exception {
        KeyStore store = KeyStore.getInstance(KEY_STORE, PASSWORD.toCharArray());
        return store.getCertificate(store.aliases().nextElement());
    }

    /** Gives the installed app the signer that a device reads from its APK. */
    static void sign(Context context, Signature signer) throws Exception {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signingInfo = new SigningInfo(3, List.of(signer),
                        List.of(certificate().getPublicKey()), null);
    }

    static void sign(Context context) throws Exception {
        sign(context, new Signature(certificate().getEncoded()));
    }

    static HttpServer serve(int versionCode, String versionName) throws Exception {
        return UpdateServer.start(UpdateRepository.BASE, APK,
                UpdateServer.key(KEY_STORE, PASSWORD), versionCode, versionName);
    }

    /** Starts a job as JobScheduler does and waits until it calls jobFinished. */
    static ShadowJobService run(JobInfo job) throws Exception {
        UpdateJobService service = Robolectric.buildService(UpdateJobService.class).create().get();
        service.onStartJob(new JobParameters(null, null, job.getId(), new PersistableBundle(),
                new Bundle(), null, 0, false, false, false, null, null, null));
        ShadowJobService shadow = shadowOf(service);
        for (int i = 0; i < 3000 && !shadow.getIsJobFinished(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadow;
    }
}
