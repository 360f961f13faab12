/*
 * Example app for the GetTranslated SDK, run under Robolectric, which stands in for an Android
 * device. It uses only the SDK's public API. Server, key, user, language and texts come from -D
 * properties; the defaults match stubs/project.json. See README for the command that runs it.
 */
package com.example.app;

import android.content.Context;

import ai.gettranslated.sdk.GetTranslated;
import ai.gettranslated.sdk.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Robolectric runner supplies an Android Application context, so the SDK can use Android APIs
 * while the example runs as a JUnit test on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws InterruptedException {
        String server = System.getProperty("server", "http://localhost:8080");
        String key = System.getProperty("key", "demo-key");
        String user = System.getProperty("user", "alice");
        String language = System.getProperty("language", "fr");
        // The list is split on commas with no trimming, so "Hello, Goodbye" would send " Goodbye"
        // with its leading space.
        String[] texts = System.getProperty("texts", "Hello,Goodbye,Thank you").split(",");
        Context context = RuntimeEnvironment.getApplication();

        // The init callback may run on another thread, so the test thread waits on this latch; the
        // one-element array lets the anonymous class write a result that the enclosing method can
        // read.
        CountDownLatch ready = new CountDownLatch(1);
        boolean[] initialized = {false};
        GetTranslated.init(context, key, user, Logger.LogLevel.INFO, GetTranslated.InitOptions.withServerUrl(server),
                new GetTranslated.InitCallback() {
                    @Override
                    public void onInitSuccess() {
                        initialized[0] = true;
                        ready.countDown();
                    }

                    @Override
                    public void onInitError(int errorCode, String errorMessage) {
                        System.out.println("Init error " + errorCode + ": " + errorMessage);
                        ready.countDown();
                    }
                });
        // Stops if init has not reported within 30 seconds or reported an error; the test then
        // ends with no failure, since it asserts nothing.
        if (!ready.await(30, TimeUnit.SECONDS) || !initialized[0]) {
            return;
        }

        System.out.println("Languages: " + GetTranslated.getLanguages());
        System.out.println("Current language: " + GetTranslated.getCurrentLanguage());
        // The language is printed again after setting it, because a code that the server does not
        // list is not taken once init has loaded the languages.
        GetTranslated.setLanguage(language);
        System.out.println("Language set: " + GetTranslated.getCurrentLanguage());

        for (String text : texts) {
            // Each text gets its own latch, so the lookups run one after another and each printed
            // line belongs to its own text.
            CountDownLatch done = new CountDownLatch(1);
            // Stays "(no answer)" when neither callback fires within the 30 seconds; the result of
            // await is not checked.
            String[] result = {"(no answer)"};
            // The returned value is ignored; the example waits for the callback, which carries the
            // fetched translation or the error.
            GetTranslated.getDynamicString(text, new GetTranslated.TranslationCallback() {
                @Override
                public void onTranslationReady(String translation) {
                    result[0] = translation;
                    done.countDown();
                }

                @Override
                public void onTranslationError(String errorMessage) {
                    result[0] = "(error: " + errorMessage + ")";
                    done.countDown();
                }
            });
            done.await(30, TimeUnit.SECONDS);
            System.out.println(text + " -> " + result[0]);
        }
    }
}
