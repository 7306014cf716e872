package com.raldatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.pm.Signature;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private UpdateRepository repository;

    @Before public void setUp() throws Exception {
        UpdateHost.sign(context);
        repository = new UpdateRepository(context);
    }

    /**
     * Each manifest here describes the real update APK, so its hash and size match unless a test
     * overrides them.
     */
    private String manifest(String packageName, int versionCode, String apkUrl) throws Exception {
        return UpdateServer.manifest(packageName, versionCode, "6120701", apkUrl, UpdateHost.APK);
    }

    private UpdateRepository.Release release(int versionCode) throws Exception {
        return new UpdateRepository.Release(new JSONObject(
                manifest("com.raldatia.app", versionCode, UpdateRepository.BASE + "GuardScope.apk")));
    }

    private void prepareAgainst(int versionCode) throws Exception {
        HttpServer server = UpdateHost.serve(versionCode, "6120701");
        try {
            repository.prepare();
        } finally {
            server.stop(0);
        }
    }

    @Test public void prepareKeepsStagedReleaseAndFallsBackToItWhenServerFails() throws Exception {
        prepareAgainst(35);
        // The staged APK's modification time is pushed into the past, and it is unchanged after a
        // second prepare against the same release, so the file was not downloaded again.
        repository.apk().setLastModified(1_000_000L);
        prepareAgainst(35);
        assertEquals(1_000_000L, repository.apk().lastModified());
        assertEquals("新版 V6120701 已下载，下次打开时可安装。", repository.status());
        // With no server running, prepare still returns the staged version 35, and the status
        // switches to the line noting that the online check did not finish.
        assertEquals(35, repository.prepare().versionCode);
        assertEquals("新版 V6120701 已下载；本次联网检查未完成，打开时可安装。", repository.status());
    }

    @Test public void pendingReverifiesAndTamperedPairIsDiscarded() throws Exception {
        prepareAgainst(35);
        // Appending one zero byte changes the staged APK, so the recheck in pending must throw,
        // and discardInvalidPending must then remove both the APK and its envelope.
        try (FileOutputStream out = new FileOutputStream(repository.apk(), true)) {
            out.write(0);
        }
        assertThrows(SecurityException.class, repository::pending);
        repository.discardInvalidPending();
        assertFalse(repository.apk().exists() || repository.envelope().exists());
    }

    @Test public void parseTrustsOnlyTheAppKeyThisPackageBaseAndNewerVersions() throws Exception {
        List<PublicKey> keys = repository.keys();
        PrivateKey key = UpdateServer.key(UpdateHost.KEY_STORE, UpdateHost.PASSWORD);
        String apkUrl = UpdateRepository.BASE + "GuardScope-6120701.apk";
        // A freshly generated RSA key stands for a signer the app does not hold.
        PrivateKey other = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        // Against current version 34, a signature by another key is a SecurityException, another
        // package or an APK URL outside BASE is an IOException, version 34 gives null, and 35
        // parses.
        assertThrows(SecurityException.class, () -> UpdateRepository.parse(
                UpdateServer.envelope(manifest("com.raldatia.app", 35, apkUrl), other), keys, 34));
        assertThrows(IOException.class, () -> UpdateRepository.parse(
                UpdateServer.envelope(manifest("com.example.other", 35, apkUrl), key), keys, 34));
        assertThrows(IOException.class, () -> UpdateRepository.parse(UpdateServer.envelope(
                manifest("com.raldatia.app", 35, "http://127.0.0.2/GuardScope.apk"), key), keys, 34));
        assertNull(UpdateRepository.parse(
                UpdateServer.envelope(manifest("com.raldatia.app", 34, apkUrl), key), keys, 34));
        assertEquals(35, UpdateRepository.parse(
                UpdateServer.envelope(manifest("com.raldatia.app", 35, apkUrl), key), keys, 34).versionCode);
    }

    @Test public void verifyRefusesAnotherVersionOrSigner() throws Exception {
        // verify refuses the build APK as version 36 but accepts it as 35 until the installed
        // signer is replaced by an unrelated one.
        assertThrows(SecurityException.class, () -> repository.verify(UpdateHost.APK, release(36)));
        repository.verify(UpdateHost.APK, release(35));
        UpdateHost.sign(context, new Signature("0102030405"));
        assertThrows(SecurityException.class, () -> repository.verify(UpdateHost.APK, release(35)));
    }

    @Test public void stageStopsPastTheDeclaredBytes() throws Exception {
        JSONObject manifest = new JSONObject(
                manifest("com.raldatia.app", 35, UpdateRepository.BASE + "GuardScope.apk"));
        UpdateRepository.Release release = new UpdateRepository.Release(
                manifest.put("bytes", UpdateHost.APK.length() - 1));
        HttpServer server = UpdateHost.serve(35, "6120701");
        try {
            IOException error = assertThrows(IOException.class, () -> repository.stage("{}", release));
            assertEquals("下载大小或时长异常", error.getMessage());
        } finally {
            server.stop(0);
        }
        assertFalse(repository.apk().exists());
    }
}
