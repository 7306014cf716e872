/*
 * Turns an update failure into one user-facing line. It walks to the deepest cause, then picks a
 * fixed reason by exception type or by errno text in the message, or else shows the message
 * itself, always after a common label.
 */
package com.raldatia.app;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.file.FileAlreadyExistsException;
import java.util.Locale;

import org.json.JSONException;

final class UpdateFailure {
    static String describe(Throwable failure) {
        Throwable cause = failure;
        // Stops after six steps or at a cause that points to itself, so a cyclic chain cannot
        // loop. The failure itself must not be null.
        for (int i = 0; i < 6 && cause.getCause() != null
                && cause.getCause() != cause; i++) {
            cause = cause.getCause();
        }
        // Line breaks are collapsed so the reason stays on one line.
        String message = cause.getMessage() == null ? ""
                : cause.getMessage().replaceAll("[\r\n]+", " ").trim();
        String reason;
        if (cause instanceof UnknownHostException) {
            reason = UiText.t("无法解析更新服务器地址，请检查网络或 DNS。");
        } else if (cause instanceof SocketTimeoutException) {
            reason = UiText.t("连接更新服务器超时，请稍后重试。");
        } else if (cause instanceof ConnectException) {
            reason = UiText.t("无法连接更新服务器，请检查网络。");
        } else if (cause instanceof FileAlreadyExistsException
                || message.contains("EEXIST")
                || message.toLowerCase(Locale.ROOT).contains("file exists")) {
            reason = UiText.t("更新缓存存在同名文件，无法替换。");
        } else if (message.contains("ENOSPC")
                || message.toLowerCase(Locale.ROOT).contains("no space left")) {
            reason = UiText.t("手机存储空间不足，无法保存更新。");
        } else if (cause instanceof JSONException) {
            reason = UiText.t("更新清单格式无效。");
        } else if (cause instanceof InterruptedIOException
                || cause instanceof InterruptedException) {
            reason = UiText.t("更新已取消。");
        } else if (!message.isEmpty()) {
            reason = message.length() > 240 ? message.substring(0, 240) : message;
        } else if (cause instanceof IOException) {
            reason = UiText.t("无法读取或写入更新缓存。");
        } else {
            reason = cause.getClass().getSimpleName();
        }
        return UiText.t("更新未完成：") + reason;
    }
}
