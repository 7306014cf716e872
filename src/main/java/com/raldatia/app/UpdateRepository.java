/*
 * Keeps a downloaded app update in the private files directory and decides when it may be
 * installed. prepare is the entry point: it rechecks any staged pending.apk and pending.json pair
 * through pending, then fetches a signed manifest envelope. It parses the envelope against the
 * installed app's own signing keys, and calls stage to download, verify and move a newer APK into
 * place. LOCK guards the staged pair, and DOWNLOAD_LOCK serialises whole check-and-download runs.
 * Progress and errors are written to the "updates" shared preferences for display.
 */
package com.raldatia.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

final class UpdateRepository {
  /** The update server; the update.base setting points it elsewhere, such as at a stand-in on this machine. */
  static final String BASE = System.getProperty("update.base", "http://203.0.113.10/resources/images/");
  static final String MANIFEST_URL = BASE + "GuardScope-update.json";
  /**
   * Guards reads, deletions and replacements of the staged APK and envelope, so pending does not
   * check the pair while stage is swapping it in.
   */
  private static final Object LOCK = new Object();
  /**
   * Held for a whole check-and-download. It is reentrant so that stage can lock it again when
   * prepare calls it, and lockInterruptibly lets a cancelled worker stop waiting.
   */
  private static final ReentrantLock DOWNLOAD_LOCK = new ReentrantLock();
  private final Context context;
  UpdateRepository(Context context) { this.context = context.getApplicationContext();
    android.content.SharedPreferences preferences = this.context.getSharedPreferences("updates", Context.MODE_PRIVATE);
    // The status text is reset only when the stored installedVersion differs from 34, so a message
    // left from an earlier install is replaced by the current-version note.
    if (preferences.getInt("installedVersion", 0) != 34)
      preferences.edit().putInt("installedVersion", 34)
          .putString("status", UiText.t("当前版本 V") + "6120601" + UiText.t("，后台约每 30 分钟检查，打开时检查本机已下载更新。")).apply();
  }
  private File directory() { File folder = new File(context.getFilesDir(), "updates");
    // The folder is created on demand, and a failed mkdirs becomes an unchecked exception that
    // callers such as apk and stage pass on.
    if (!folder.isDirectory() && !folder.mkdirs()) throw new IllegalStateException(UiText.t("无法创建更新目录")); return folder; }
  File apk() { return new File(directory(), "pending.apk"); } File envelope() { return new File(directory(), "pending.json"); }
  void status(String value) { context.getSharedPreferences("updates", Context.MODE_PRIVATE).edit().putString("status", value).apply(); }
  /**
   * Returns the user-facing text from UpdateFailure, while storing the raw class name and message
   * under lastError and logging the stack trace.
   */
  String failure(Exception exception) { String message = UpdateFailure.describe(exception);
    context.getSharedPreferences("updates", Context.MODE_PRIVATE).edit().putString("lastError", exception.getClass().getSimpleName() + ": " + exception.getMessage()).apply();
    android.util.Log.w("GuardScopeUpdate", message, exception); return message; }
  String status() { return context.getSharedPreferences("updates", Context.MODE_PRIVATE)
      .getString("status", UiText.t("后台约每 30 分钟检查，打开时可安装已下载新版。")); }
  private static int flags() { return PackageManager.GET_SIGNING_CERTIFICATES; }
  /**
   * Reads the APK content signers from signingInfo, which matches the GET_SIGNING_CERTIFICATES
   * flag in flags. The same pair of methods serves both the installed package and a downloaded
   * archive.
   */
  private static Signature[] signatures(PackageInfo info) { return info.signingInfo.getApkContentsSigners(); }
  private PackageInfo installed() throws Exception { return context.getPackageManager().getPackageInfo(
      context.getPackageName(), flags()); }
  /**
   * Turns each installed signing certificate into its public key, so a manifest is accepted only
   * when it is signed with a key the running app was itself signed with.
   */
  List<PublicKey> keys() throws Exception { List<PublicKey> result = new ArrayList<>();
    for (Signature signature : signatures(installed())) result.add(CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(signature.toByteArray())).getPublicKey()); return result; }
  static Release parse(String text, List<PublicKey> trustedKeys, int installed) throws Exception {
    org.json.JSONObject envelope = new org.json.JSONObject(text);
    byte[] manifest = android.util.Base64.decode(envelope.getString("manifest"), android.util.Base64.DEFAULT);
    byte[] signature = android.util.Base64.decode(envelope.getString("signature"), android.util.Base64.DEFAULT);
    // Sizes are capped after decoding: 32 << 10 allows 32768 bytes for the manifest, and the
    // signature may be at most 4096 bytes.
    if (manifest.length > 32 << 10 || signature.length > 4096) throw new IOException(UiText.t("更新清单过大"));
    // The manifest is trusted only if one of the installed app's signing keys verifies it.
    boolean valid = false;
    for (PublicKey key : trustedKeys) {
      // Picks SHA256withRSA for RSA keys and SHA256withECDSA for any other algorithm. A malformed
      // signature throws SignatureException, which is swallowed so that the next key is tried.
      java.security.Signature verifier = java.security.Signature.getInstance("RSA".equals(key.getAlgorithm()) ? "SHA256withRSA" : "SHA256withECDSA");
      verifier.initVerify(key); verifier.update(manifest); try { if (verifier.verify(signature)) { valid = true; break; } } catch (java.security.SignatureException ignored) { }
    }
    if (!valid) throw new SecurityException(UiText.t("更新清单签名不可信"));
    Release release = new Release(new org.json.JSONObject(new String(manifest, StandardCharsets.UTF_8)));
    // Null means no update. For example, with installed 34, a manifest versionCode of 34 or lower
    // yields null, while 35 yields the release.
    return release.versionCode > installed ? release : null;
  }
  /**
   * This probe is best-effort: any error, redirect or non-200 answer leaves the stored values
   * unchanged. The 3 s timeouts keep it short ahead of the manifest fetch.
   */
  private void readApkModifiedTime() { HttpURLConnection connection = null; try {
    connection = (HttpURLConnection) new URL(BASE + "GuardScope.apk").openConnection();
    connection.setRequestMethod("HEAD"); connection.setConnectTimeout(3000); connection.setReadTimeout(3000);
    connection.setInstanceFollowRedirects(false); connection.setUseCaches(false); connection.setRequestProperty("Cache-Control", "no-cache");
    if (connection.getResponseCode() == 200 && connection.getLastModified() > 0) { long value = connection.getLastModified();
      String date = java.time.Instant.ofEpochMilli(value).atZone(java.time.ZoneId.of("America/Toronto"))
          .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
      android.content.SharedPreferences preferences = context.getSharedPreferences("updates", Context.MODE_PRIVATE);
      // The previous Last-Modified value is compared before the new one is stored, so the status
      // changes only when the server file's time has moved.
      if (preferences.getLong("serverApkModified", 0) != value) status(UiText.t("网站 APK 时间有变化，正在核对版本……"));
      preferences.edit().putLong("serverApkModified", value).putString("serverApkDate", date).apply();
    } } catch (Exception ignored) { }
    finally { if (connection != null) connection.disconnect(); } }
  String serverApkDate() { return context.getSharedPreferences("updates", Context.MODE_PRIVATE).getString("serverApkDate", ""); }
  /**
   * The millisecond query parameter makes each request URL distinct. The body is limited to 64 <<
   * 10, which is 65536 bytes.
   */
  String fetchEnvelope() throws Exception { readApkModifiedTime(); return new String(readUrl(MANIFEST_URL + "?t=" + System.currentTimeMillis(), 64 << 10), StandardCharsets.UTF_8); }
  /**
   * Redirects are not followed, so a 3xx response fails the 200 check and raises an IOException
   * carrying the code.
   */
  static byte[] readUrl(String url, int limit) throws Exception { HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try { connection.setConnectTimeout(8000); connection.setReadTimeout(12000); connection.setInstanceFollowRedirects(false); connection.setUseCaches(false);
      if (connection.getResponseCode() != 200) throw new IOException(UiText.t("更新服务暂不可用（") + connection.getResponseCode() + "）");
      try (InputStream input = connection.getInputStream(); java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream()) { byte[] buffer = new byte[8192]; int read;
        while ((read = input.read(buffer)) != -1) { if (Thread.currentThread().isInterrupted()) throw new java.io.InterruptedIOException();
          // The limit is checked after each write, so reading stops as soon as more than limit
          // bytes are held. An interrupt ends the loop with InterruptedIOException.
          output.write(buffer, 0, read); if (output.size() > limit) throw new IOException(UiText.t("更新响应过大")); }
        byte[] bytes = output.toByteArray();
        return bytes;
      } } finally { connection.disconnect(); } }
  static String hash(File file) throws Exception { MessageDigest digest = MessageDigest.getInstance("SHA-256");
    try (InputStream input = new FileInputStream(file)) { byte[] buffer = new byte[16384]; int read;
      while ((read = input.read(buffer)) != -1) { if (Thread.currentThread().isInterrupted()) throw new java.io.InterruptedIOException(); digest.update(buffer, 0, read); } }
    // Each byte is masked to the range 0 to 255 before formatting, so byte -1 prints as ff. The
    // result is 64 lowercase hex characters, the form that Release requires.
    StringBuilder result = new StringBuilder(); for (byte item : digest.digest()) result.append(String.format(Locale.ROOT, "%02x", item & 255)); return result.toString(); }
  /**
   * The cheap length and hash checks run first. Next the archive must be this package, with
   * exactly the manifest's version code and name, and last its signer set must equal the installed
   * one. Any mismatch throws SecurityException.
   */
  void verify(File file, Release release) throws Exception { if (file.length() != release.bytes || !hash(file).equals(release.sha256))
      throw new SecurityException(UiText.t("更新文件不完整或校验失败")); PackageManager manager = context.getPackageManager();
    PackageInfo archive = manager.getPackageArchiveInfo(file.getAbsolutePath(), flags());
    if (archive == null || !context.getPackageName().equals(archive.packageName) || archive.getLongVersionCode() != release.versionCode
        || !release.versionName.equals(archive.versionName)) throw new SecurityException(UiText.t("更新安装包版本或包名不匹配"));
    // Signers are compared as sets of their string forms, so order does not matter, but an added
    // or missing signer fails.
    java.util.Set<String> currentSigners = new java.util.HashSet<>(), nextSigners = new java.util.HashSet<>();
    for (Signature item : signatures(installed())) currentSigners.add(item.toCharsString());
    for (Signature item : signatures(archive)) nextSigners.add(item.toCharsString());
    if (!currentSigners.equals(nextSigners)) throw new SecurityException(UiText.t("更新安装签名不匹配")); }
  Release pending() throws Exception { synchronized (LOCK) {
    // Both files are needed; a lone APK or a lone envelope counts as nothing pending.
    if (!new File(context.getFilesDir(), "updates").isDirectory() || !envelope().isFile() || !apk().isFile()) return null;
    Release release = parse(new String(Files.readAllBytes(envelope().toPath()), StandardCharsets.UTF_8), keys(), 34);
    // A staged release that is no longer newer than 34 is deleted. Otherwise the APK is
    // re-verified on every call, and a failed check throws instead of returning.
    if (release == null) { apk().delete(); envelope().delete(); return null; } verify(apk(), release); return release; } }
  void discardInvalidPending() { synchronized (LOCK) { try { pending(); } catch (Exception exception) {
    // On interruption the files are kept, since the exception may come from the interrupt rather
    // than from a bad staged pair.
    if (Thread.currentThread().isInterrupted()) return;
    new File(context.getFilesDir(), "updates/pending.apk").delete();
    new File(context.getFilesDir(), "updates/pending.json").delete(); } } }
  Release prepare() throws Exception { DOWNLOAD_LOCK.lockInterruptibly();
    // A broken staged pair is discarded and the check continues as if nothing were staged, unless
    // the thread was interrupted.
    try { Release existing; try { existing = pending(); } catch (Exception exception) { if (Thread.currentThread().isInterrupted()) throw exception;
      discardInvalidPending(); existing = null; } status(UiText.t("正在后台检查新版……")); String envelope;
      Release latest; try { envelope = fetchEnvelope(); latest = parse(envelope, keys(), 34); } catch (Exception exception) {
      // Network or manifest errors fall back to an already staged release; without one, they
      // propagate.
      if (Thread.currentThread().isInterrupted() || existing == null) throw exception;
      status(UiText.t("新版 V") + existing.versionName + UiText.t(" 已下载；本次联网检查未完成，打开时可安装。")); return existing; }
    // The staged release is kept unless the server offers a higher versionCode. For example,
    // staged 36 with latest 36 returns the staged release, while latest 37 starts a download.
    if (existing != null && (latest == null || existing.versionCode >= latest.versionCode)) {
      status(UiText.t("新版 V") + existing.versionName + UiText.t(" 已下载，下次打开时可安装。"));
      return existing; }
    if (latest == null) { status(UiText.t("当前已是最新版 V") + "6120601" + (serverApkDate().isEmpty() ? "" : UiText.t(" · 网站 APK：") + serverApkDate()));
      return null; }
    // The raw envelope text is handed to stage, so the stored pending.json can be verified again
    // later by pending.
    status(UiText.t("正在下载 V") + latest.versionName + "……"); stage(envelope, latest);
    status(UiText.t("新版 V") + latest.versionName + UiText.t(" 已下载，下次打开时可安装。"));
    return latest; } finally { DOWNLOAD_LOCK.unlock(); } }
  void stage(String envelopeText, Release release) throws Exception { DOWNLOAD_LOCK.lockInterruptibly();
    File temporary; File temporaryEnvelope; HttpURLConnection connection;
    // Setup failures unlock here because the later try, whose finally also unlocks, has not yet
    // been entered.
    try { UpdateFileStore.cleanupTemporaryFiles(directory().toPath()); temporary = File.createTempFile("download-", ".apk", directory());
      temporaryEnvelope = File.createTempFile("release-", ".json", directory());
      // The sha256 query parameter gives each build's download a distinct URL.
      connection = (HttpURLConnection) new URL(release.url + "?sha256=" + release.sha256).openConnection();
      connection.setConnectTimeout(8000); connection.setReadTimeout(20000); connection.setInstanceFollowRedirects(false); connection.setUseCaches(false);
    } catch (Throwable error) { DOWNLOAD_LOCK.unlock(); throw error; }
    try {
      if (connection.getResponseCode() != 200) throw new IOException(UiText.t("新版下载暂不可用")); long total = 0, deadline = SystemClock.elapsedRealtime() + 300000;
      try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(temporary)) { byte[] buffer = new byte[16384]; int read;
        while ((read = input.read(buffer)) != -1) { if (Thread.currentThread().isInterrupted()) throw new java.io.InterruptedIOException();
          // The download stops once more bytes arrive than the manifest declared, or 300000 ms
          // after the response was accepted. A short file is caught afterwards by verify.
          total += read; if (total > release.bytes || SystemClock.elapsedRealtime() > deadline) throw new IOException(UiText.t("下载大小或时长异常"));
          output.write(buffer, 0, read); } }
      // The download is verified before anything replaces the staged pair, so a file that fails
      // verify is never moved to pending.apk.
      verify(temporary, release); Files.write(temporaryEnvelope.toPath(), envelopeText.getBytes(StandardCharsets.UTF_8));
      synchronized (LOCK) { if (Thread.currentThread().isInterrupted()) throw new java.io.InterruptedIOException();
        // Under LOCK the APK is replaced first and the envelope second. The finally block then
        // deletes whatever temporary files remain.
        UpdateFileStore.replace(temporary.toPath(), apk().toPath()); UpdateFileStore.replace(temporaryEnvelope.toPath(), envelope().toPath()); }
    } finally { connection.disconnect(); temporary.delete(); temporaryEnvelope.delete(); DOWNLOAD_LOCK.unlock(); } }

  /**
   * Holds the fields of a signed manifest. The constructor rejects a manifest that names another
   * package or breaks the format limits.
   */
  static final class Release { final int versionCode; final String versionName, url, sha256; final long bytes;
    Release(org.json.JSONObject item) throws Exception { if (!"com.raldatia.app".equals(item.getString("packageName"))) throw new IOException(UiText.t("更新包名不匹配"));
      versionCode = item.getInt("versionCode"); versionName = item.getString("versionName"); url = item.getString("apkUrl");
      sha256 = item.getString("sha256"); bytes = item.getLong("bytes");
      // Allows only a seven-digit versionName, one of two fixed APK URLs under BASE, a
      // 64-character lowercase hex hash, and a size from 1000 bytes up to 64L << 20, which is
      // 67108864 bytes.
      if (versionCode <= 0 || !versionName.matches("[0-9]{7}") || (!url.equals(BASE + "GuardScope.apk") && !url.equals(BASE + "GuardScope-" + versionName + ".apk"))
          || !sha256.matches("[0-9a-f]{64}") || bytes < 1000 || bytes > 64L << 20) throw new IOException(UiText.t("更新清单无效"));
    } }
}
