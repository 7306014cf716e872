/*
 * Sends a trimmed activation key as a JSON POST to a fixed endpoint and turns the reply into a
 * person identity. `activate` does all the network work. It reads a bounded response body for both
 * success and error statuses, then hands a non-200 reply to `failureMessage` and a 200 reply to
 * `parse`. Both helpers are static and depend only on their arguments. Every failure surfaces as
 * an `IOException` carrying a user-facing message.
 */
package com.raldatia.app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Verifies the entered activation key against the website and returns its server-assigned identity scope. */
final class WebsiteActivation {
    static final String ENDPOINT = "https://www.activation-portal.example/products/mobileSync/activate";
    /**
     * Fixed for the instance's lifetime; the no-argument constructor uses `ENDPOINT`.
     */
    private final String endpoint;

    /** Creates the production website verifier. */
    WebsiteActivation() { this(ENDPOINT); }

    /** Creates a verifier bound to a transport endpoint. */
    WebsiteActivation(String endpoint) { this.endpoint = endpoint; }

    /** Sends the activation key to the website and returns the verified identity scope. */
    Result activate(String activationKey) throws Exception {
        // A null key becomes empty and is rejected. The length limit applies after trimming, so a
        // blank key also fails.
        String key = activationKey == null ? "" : activationKey.trim();
        if (key.isEmpty() || key.length() > 1024) {
            throw new IOException(UiText.t("请输入有效的 Taostyle 网站激活码"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(15_000);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        // The `finally` disconnects on every exit, including thrown exceptions.
        try {
            byte[] body = new JSONObject().put("licence", key).toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) { out.write(body); }
            int status = connection.getResponseCode();
            ByteArrayOutputStream captured = new ByteArrayOutputStream();
            // The error stream can be null, which the next check handles by leaving the captured
            // body empty.
            InputStream response = status >= 400 ? connection.getErrorStream()
                    : connection.getInputStream();
            if (response != null) try (InputStream in = response) {
                byte[] chunk = new byte[2_048];
                for (int read; (read = in.read(chunk)) != -1; ) {
                    // Cancellation is checked between chunks, so an interrupted thread stops
                    // reading with `InterruptedIOException`.
                    if (Thread.currentThread().isInterrupted()) throw new InterruptedIOException();
                    // This caps the body at 65536 bytes: 64000 bytes already captured plus a
                    // 2048-byte chunk gives 66048 and throws. The cap also applies to error
                    // replies, before any status handling.
                    if (captured.size() + read > 64 * 1024) {
                        throw new IOException(UiText.t("激活响应无效"));
                    }
                    captured.write(chunk, 0, read);
                }
            }
            String text = new String(captured.toByteArray(), StandardCharsets.UTF_8);
            // The body is read before the status check so `failureMessage` can inspect the
            // server's error field.
            if (status != HttpURLConnection.HTTP_OK) throw new IOException(failureMessage(status, text));
            return parse(text);
        } finally { connection.disconnect(); }
    }

    static String failureMessage(int status, String body) {
        String error = "";
        // A non-JSON or non-object body leaves `error` empty, so only the status-based branches
        // below can match.
        try { error = new JSONObject(body).optString("error", ""); }
        catch (Exception ignored) { }
        // Order matters: a 403 with `invalid_activation` reports a bad key, any other 403 reports
        // access denied, 409 reports a conflict, and every other status gets the generic message
        // with its number.
        if ((status == HttpURLConnection.HTTP_BAD_REQUEST || status == HttpURLConnection.HTTP_FORBIDDEN)
                && "invalid_activation".equals(error)) {
            return UiText.t("网站确认激活码无效，请检查 Taostyle 网站激活码");
        }
        if (status == HttpURLConnection.HTTP_CONFLICT) {
            return UiText.t("网站账号信息冲突，请联系提供者确认");
        }
        if (status == HttpURLConnection.HTTP_FORBIDDEN) {
            return UiText.t("网站访问被拒绝（HTTP 403），请核对 DepQC 使用的网站地址或联系网站管理员；尚不能判断激活码是否有效");
        }
        return UiText.t("激活服务暂不可用（HTTP ") + status + UiText.t("），请稍后重试");
    }

    static Result parse(String body) throws IOException {
        try {
            JSONObject json = new JSONObject(body);
            String id = json.optString("personId", "");
            // A missing `activationVerified` is accepted; only an explicit false rejects. `"0042"`
            // passes and becomes `"42"`. Nineteen nines match the pattern but overflow
            // `parseLong`, which lands in the generic wrapper below.
            if ((json.has("activationVerified") && !json.optBoolean("activationVerified", false))
                    || !id.matches("[0-9]{1,19}") || Long.parseLong(id) <= 0) {
                throw new IOException(UiText.t("网站未确认激活，请检查激活码"));
            }
            // A missing name becomes empty; longer names are cut to 256 characters.
            String name = json.optString("personName", "").trim();
            return new Result(Long.toString(Long.parseLong(id)), name.length() > 256
                    ? name.substring(0, 256) : name);
        } catch (IOException exception) {
            // Rethrows the not-verified error unchanged so the generic wrapper does not replace
            // its message.
            throw exception;
        } catch (Exception exception) {
            throw new IOException(UiText.t("网站返回的激活信息无效"), exception);
        }
    }

    /**
     * Holds a positive decimal `personId` without leading zeros and a trimmed, length-capped name.
     */
    static final class Result {
        final String personId;
        final String personName;

        Result(String personId, String personName) {
            this.personId = personId;
            this.personName = personName;
        }
    }
}
