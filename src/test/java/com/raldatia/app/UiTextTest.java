/*
 * Checks the static UI language: Chinese by default, only the exact values en or fr accepted, text
 * looked up by its Chinese key, and a matching locale.
 */
package com.raldatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class UiTextTest {
    /**
     * The language is static state shared across tests in the JVM, so each test sets it back to
     * Chinese.
     */
    @After public void resetLanguage() {
        UiText.setLanguage("zh");
    }

    @Test public void setLanguageKeepsOnlyExactEnOrFr() {
        // Upper case, a region suffix, another language and null all leave Chinese in place.
        for (String requested : new String[] {"EN", "fr-CA", "de", null}) {
            UiText.setLanguage(requested);
            assertEquals("zh", UiText.language());
        }
        UiText.setLanguage("fr");
        assertEquals("fr", UiText.language());
    }

    @Test public void translateReadsTheLanguageColumnAndKeepsUnknownKeys() {
        assertEquals("设置", UiText.t("设置"));
        UiText.setLanguage("en");
        assertEquals("Settings", UiText.t("设置"));
        // A trailing space makes a different key, which comes back untranslated, and null passes
        // through as null.
        assertEquals("设置 ", UiText.t("设置 "));
        assertNull(UiText.t(null));
        UiText.setLanguage("fr");
        assertEquals("Réglages", UiText.t("设置"));
    }

    @Test public void localeMatchesTheLanguage() {
        assertEquals("zh-CN", UiText.locale().toLanguageTag());
        UiText.setLanguage("en");
        assertEquals("en-CA", UiText.locale().toLanguageTag());
        UiText.setLanguage("fr");
        assertEquals("fr-CA", UiText.locale().toLanguageTag());
    }
}
