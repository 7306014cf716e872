package com.raldatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;

import stubs.ActivationServer;

public class WebsiteActivationTest {
    @After public void resetLanguage() {
        UiText.setLanguage("zh");
    }

    /**
     * Runs activate expecting an IOException and returns its message, so tests can compare the
     * wording.
     */
    private static String refusal(WebsiteActivation activation, String code) {
        return assertThrows(IOException.class, () -> activation.activate(code)).getMessage();
    }

    @Test public void activateGivesTheWebsiteRefusalInTheChosenLanguage() throws Exception {
        // Port 0 takes any free loopback port, which the activation URL then reads back from the
        // server.
        HttpServer server = ActivationServer.start(0);
        try {
            WebsiteActivation activation = new WebsiteActivation("http://127.0.0.1:"
                    + server.getAddress().getPort() + "/products/mobileSync/activate");
            UiText.setLanguage("en");
            assertEquals("The website rejected this code. Check your Taostyle activation code.",
                    refusal(activation, "ABCD-1234"));
            UiText.setLanguage("fr");
            assertEquals("Le site a refusé ce code. Vérifiez votre code Taostyle.",
                    refusal(activation, "ABCD-1234"));
        } finally {
            server.stop(0);
        }
    }

    @Test public void emptyOrBlankCodeIsRefusedBeforeAnyRequest() {
        // The URL points at a closed port, so the input-check message expected for null and
        // whitespace codes shows they are refused before connecting.
        WebsiteActivation activation = new WebsiteActivation("http://127.0.0.1:1/closed");
        UiText.setLanguage("en");
        assertEquals("Enter a valid Taostyle website code", refusal(activation, null));
        assertEquals("Enter a valid Taostyle website code", refusal(activation, "  \n "));
    }

    @Test public void parseAcceptsOnlyAVerifiedPositiveId() throws Exception {
        // "007" is normalised to "7", and the name, a space followed by 300 letters, comes back at
        // 256 characters.
        WebsiteActivation.Result result = WebsiteActivation.parse(
                "{\"personId\":\"007\",\"personName\":\" " + "n".repeat(300) + "\"}");
        assertEquals("7", result.personId);
        assertEquals(256, result.personName.length());
        // An explicit false activationVerified refuses even a valid id; zero, a non-digit id and
        // one past Long.MAX_VALUE are refused too, the last with the invalid-data message.
        assertEquals("网站未确认激活，请检查激活码", assertThrows(IOException.class, () -> WebsiteActivation
                .parse("{\"activationVerified\":false,\"personId\":\"7\"}")).getMessage());
        assertThrows(IOException.class, () -> WebsiteActivation.parse("{\"personId\":\"0\"}"));
        assertThrows(IOException.class, () -> WebsiteActivation.parse("{\"personId\":\"7a\"}"));
        assertEquals("网站返回的激活信息无效", assertThrows(IOException.class, () -> WebsiteActivation
                .parse("{\"personId\":\"9223372036854775808\"}")).getMessage());
    }

    @Test public void failureMessageReadsErrorCodeBeforeStatus() {
        // Only a JSON error of invalid_activation with status 400 or 403 marks the code invalid. A
        // bare 403 reports denied access without judging the code, 409 reports an account conflict
        // despite that error, and HTML or other statuses read as temporarily unavailable.
        String invalid = "{\"error\":\"invalid_activation\"}";
        assertEquals("网站确认激活码无效，请检查 Taostyle 网站激活码",
                WebsiteActivation.failureMessage(403, invalid));
        assertEquals("网站确认激活码无效，请检查 Taostyle 网站激活码",
                WebsiteActivation.failureMessage(400, invalid));
        assertEquals("网站访问被拒绝（HTTP 403），请核对 DepQC 使用的网站地址或联系网站管理员；尚不能判断激活码是否有效",
                WebsiteActivation.failureMessage(403, "{}"));
        assertEquals("网站账号信息冲突，请联系提供者确认", WebsiteActivation.failureMessage(409, invalid));
        assertEquals("激活服务暂不可用（HTTP 400），请稍后重试",
                WebsiteActivation.failureMessage(400, "<html>invalid_activation</html>"));
        assertEquals("激活服务暂不可用（HTTP 500），请稍后重试", WebsiteActivation.failureMessage(500, ""));
    }
}
