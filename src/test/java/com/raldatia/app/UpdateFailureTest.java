/*
 * Checks how describe turns an exception into a prefixed status line, using a known cause, then
 * the message, then the class name.
 */
package com.raldatia.app;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.junit.Test;

public class UpdateFailureTest {
    @Test public void describeFollowsCausesToTheFirstMatchingReason() {
        // The UnknownHostException sits two causes deep, under a RuntimeException, and is still
        // found.
        assertEquals("更新未完成：无法解析更新服务器地址，请检查网络或 DNS。", UpdateFailure.describe(
                new IOException("wrapped", new RuntimeException(new UnknownHostException("host")))));
        assertEquals("更新未完成：连接更新服务器超时，请稍后重试。",
                UpdateFailure.describe(new SocketTimeoutException("read timed out")));
        assertEquals("更新未完成：更新已取消。", UpdateFailure.describe(new InterruptedIOException()));
        // Lack of space is recognised from the ENOSPC text in the message, not from the exception
        // type.
        assertEquals("更新未完成：手机存储空间不足，无法保存更新。",
                UpdateFailure.describe(new IOException("write failed: ENOSPC (No space left on device)")));
        assertEquals("更新未完成：更新清单格式无效。",
                UpdateFailure.describe(new JSONException("Value x of type java.lang.String")));
    }

    @Test public void describeFallsBackToMessageCappedAt240ThenToClassName() {
        // A 300-character message is cut to 240, and both CRLF and LF line breaks become single
        // spaces, with the trailing break dropped.
        assertEquals("更新未完成：" + "a".repeat(240),
                UpdateFailure.describe(new IllegalStateException("a".repeat(300))));
        assertEquals("更新未完成：line one line two",
                UpdateFailure.describe(new IllegalStateException("line one\r\nline two\n")));
        // A bare IOException gets a cache read-or-write reason, while another exception with no
        // message falls back to its simple class name.
        assertEquals("更新未完成：无法读取或写入更新缓存。", UpdateFailure.describe(new IOException()));
        assertEquals("更新未完成：IllegalStateException",
                UpdateFailure.describe(new IllegalStateException()));
    }
}
