/*
 * Exercises the SDK through its public API against a TranslationServer started once for the class
 * on a free port, loaded from stubs/project.json. The server prints one line per request into
 * serverOutput, and tests assert on those lines to see which requests were sent and with what
 * body. setUp clears the singleton, restores the default network factory and installs
 * CallingThread, so most calls have finished when they return; setting hold queues requests so
 * that a test can run them in a chosen order around a language change. Init, Translation and
 * Response record what their callbacks receive.
 */
package ai.gettranslated.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ai.gettranslated.stub.TranslationServer;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK through its public API, the real DefaultNetworkRunnableFactory and the stand-in
 * server. Requests run on the calling thread, so each call has finished when it returns, unless the
 * executor holds them, except in the init test, which keeps the SDK's own executor.
 */
@RunWith(RobolectricTestRunner.class)
public class GetTranslatedTest {

    /**
     * Must equal the key in the project file; the server answers 401 to any other bearer token, as
     * the wrong-key tests show.
     */
    private static final String KEY = "demo-key";
    /**
     * Shared by every test because the server lives for the whole class; setUp empties it so each
     * test sees only its own requests, and the autoflushing PrintStream makes each line visible at
     * once.
     */
    private static final ByteArrayOutputStream serverOutput = new ByteArrayOutputStream();
    private static TranslationServer server;

    private Context context;
    private SharedPreferences prefs;
    private CallingThread executor;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 takes a free port, so the tests always build URLs from server.getUrl().
        server = new TranslationServer(0, Path.of("stubs/project.json"), new PrintStream(serverOutput, true));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Dropping the singleton makes each test start uninitialized, whatever the previous test
        // left.
        GetTranslated.instance = null;
        GetTranslated.resetNetworkFactory();
        executor = new CallingThread();
        GetTranslated.setExecutorService(executor);
        // With a US default locale the device language resolves to "en", which several tests
        // expect as the starting language.
        Locale.setDefault(Locale.US);
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("ai.gettranslated.sdk", Context.MODE_PRIVATE);
        serverOutput.reset();
    }

    @After
    public void tearDown() {
        // Puts back the SDK's own executor so that tests in other classes do not run on
        // CallingThread.
        GetTranslated.resetExecutorService();
    }

    @Test
    public void initLoadsLanguagesAndResolvesTheLanguage() throws InterruptedException {
        // Uses the SDK's own executor, so init runs on a worker thread and the test must wait on
        // the latch.
        GetTranslated.resetExecutorService();
        // The spaces around the id are trimmed: the server log below shows the body with "alice".
        Init callback = init(KEY, " alice ", Logger.LogLevel.WARN);
        assertTrue(callback.done.await(10, TimeUnit.SECONDS));

        assertTrue(callback.succeeded);
        assertTrue(GetTranslated.isInitialized());
        assertEquals(Set.of("en", "fr", "de"), GetTranslated.getLanguages());
        assertEquals("en", GetTranslated.getCurrentLanguage());
        assertEquals("Demo App", StorageKeys.getStoredAppName(prefs));
        assertTrue(serverOutput().contains("/client/init 200 {\"userId\":\"alice\""));

        // The next request takes the idle thread that the last one left, not a new one.
        for (int i = 0; i < 500 && !(Arrays.stream(callback.thread.getStackTrace()).anyMatch(frame ->
                frame.getMethodName().equals("getTask")) && callback.thread.getState() != Thread.State.RUNNABLE); i++) {
            // Polls up to 500 times at 10 ms, about five seconds, until the callback's thread sits
            // in a getTask frame and is not RUNNABLE, meaning it is idle and waiting for work
            // before login is sent.
            Thread.sleep(10);
        }
        Init login = new Init();
        GetTranslated.login("bob", login);
        assertTrue(login.done.await(10, TimeUnit.SECONDS));
        // The same Thread object on both callbacks shows the idle worker was reused rather than a
        // new thread started.
        assertEquals(callback.thread, login.thread);
    }

    @Test
    public void stateAndTranslationBeforeInit() {
        Translation callback = new Translation();
        // Before init the text comes back unchanged and the callback gets "Not initialized"; the
        // languages are empty and the current language is "en" from the US locale.
        assertEquals("Hello", GetTranslated.getDynamicString("Hello", callback));
        assertEquals("Not initialized", callback.error);
        assertFalse(GetTranslated.isInitialized());
        assertTrue(GetTranslated.getLanguages().isEmpty());
        assertEquals("en", GetTranslated.getCurrentLanguage());
    }

    @Test
    public void initFailureReportsTheErrorAndALaterInitRetries() {
        Init wrongKey = init("wrong-key", "alice", Logger.LogLevel.WARN);
        assertEquals(401, wrongKey.code);
        assertEquals("Unauthorized - invalid API key", wrongKey.message);
        assertFalse(GetTranslated.isInitialized());
        // No language is listed yet, so any code is taken.
        GetTranslated.setLanguage("xx");
        assertEquals("xx", GetTranslated.getCurrentLanguage());

        Init noServer = new Init();
        // Nothing listens on localhost port 1, so the connection fails, the network layer reports
        // status 0, and init turns that into the network-error message.
        GetTranslated.init(context, KEY, "alice", Logger.LogLevel.WARN,
                GetTranslated.InitOptions.withServerUrl("http://localhost:1"), noServer);
        assertEquals(0, noServer.code);
        assertEquals("Network error or connection failed", noServer.message);
        assertFalse(GetTranslated.isInitialized());

        // A later init with the right key succeeds, so neither failure left state that blocks a
        // retry.
        assertTrue(init(KEY, "alice", Logger.LogLevel.WARN).succeeded);
        assertTrue(GetTranslated.isInitialized());
    }

    @Test
    public void customServerUrlDropsTheTrailingSlashAndIgnoresBlank() {
        Init callback = new Init();
        GetTranslated.init(context, KEY, "alice", Logger.LogLevel.WARN,
                GetTranslated.InitOptions.withServerUrl(server.getUrl() + "/"), callback);
        assertTrue(callback.succeeded);
        assertTrue(serverOutput().contains("POST /client/init 200"));

        GetTranslated.instance = null;
        Init blank = new Init();
        // A blank URL is skipped rather than passed to setServer, which would refuse it, so the
        // server set by the previous call stays in use and init succeeds.
        GetTranslated.init(context, KEY, "alice", Logger.LogLevel.WARN, GetTranslated.InitOptions.withServerUrl(" "), blank);
        assertTrue(blank.succeeded);
    }

    @Test
    public void syncAfterInitInAnotherLanguageFillsTheCache() {
        // The server's override for pierre wins over his saved choice.
        StorageKeys.setUserLanguageOverride(prefs, "pierre", "de");
        // The project file gives pierre a server override, "fr", which beats the "de" he saved
        // locally.
        assertTrue(init(KEY, "pierre", Logger.LogLevel.WARN).succeeded);
        assertEquals("fr", GetTranslated.getCurrentLanguage());
        // Init in a language other than the base one is followed by a sync for that language.
        assertTrue(serverOutput().contains("/client/sync 200"));

        // The sync filled the cache, so the lookup is answered locally and no /client/string
        // request appears.
        assertEquals("Bonjour", GetTranslated.getDynamicString("Hello"));
        assertFalse(serverOutput().contains("/client/string"));
        long lastSync = StorageKeys.getLastSyncTimestamp(prefs, "fr");
        assertTrue(lastSync > 0);

        GetTranslated.instance = null;
        // The next init sends the stored timestamp as last_sync; the server sends entries again
        // only if it loaded its project after that time.
        init(KEY, "pierre", Logger.LogLevel.WARN);
        assertTrue(serverOutput().contains("\"last_sync\":" + lastSync));

        // A sync still in flight when the language changes is stored under its own language.
        GetTranslated.instance = null;
        executor.hold = true;
        init(KEY, "pierre", Logger.LogLevel.WARN);
        // The first held task is the init request; running it queues the sync, which stays held
        // until setLanguage("de") has run.
        executor.held.remove(0).run();
        GetTranslated.setLanguage("de");
        executor.held.remove(0).run();
        // The sync was asked for "fr" and stored its timestamp there, so "de" still reads the
        // default 0.
        assertEquals(0L, StorageKeys.getLastSyncTimestamp(prefs, "de"));
    }

    @Test
    public void getDynamicStringFetchesAMissAndCachesIt() {
        init(KEY, "alice", Logger.LogLevel.WARN);
        Translation base = new Translation();
        // Alice has no override and the locale is US, so the base language "en" is current and the
        // text comes back as is, both as the return value and through the callback.
        assertEquals("Hello", GetTranslated.getDynamicString("Hello", base));
        assertEquals("Hello", base.translation);

        GetTranslated.setLanguage("fr");
        Translation miss = new Translation();
        // A miss returns the original text at once; the fetched translation reaches the callback,
        // which has already run because CallingThread runs the request inline.
        assertEquals("Hello", GetTranslated.getDynamicString("Hello", miss));
        assertEquals("Bonjour", miss.translation);
        serverOutput.reset();
        assertEquals("Bonjour", GetTranslated.getDynamicString("Hello"));
        assertFalse(serverOutput().contains("/client/string"));

        Translation unknown = new Translation();
        // The server has no translation for "Unknown" and answers 404, which the SDK reports with
        // the status in the error text, returning the input unchanged.
        assertEquals("Unknown", GetTranslated.getDynamicString("Unknown", unknown));
        assertEquals("getDynamicString error code 404", unknown.error);

        // A lookup still in flight when the language changes is cached under the language it asked.
        executor.hold = true;
        // The held request was created while "fr" was current, so the language was fixed at call
        // time, before setLanguage("de") ran.
        GetTranslated.getDynamicString("Goodbye");
        GetTranslated.setLanguage("de");
        executor.held.remove(0).run();
        assertEquals("Au revoir", StorageKeys.getCachedTranslation(prefs, "fr", "Goodbye"));
        assertNull(StorageKeys.getCachedTranslation(prefs, "de", "Goodbye"));
    }

    @Test
    public void setLanguageTakesListedCodesAndIsUsedByTheNextInit() {
        init(KEY, "alice", Logger.LogLevel.WARN);
        // After init only listed codes are taken, so "xx" is ignored and "en" stays.
        GetTranslated.setLanguage("xx");
        assertEquals("en", GetTranslated.getCurrentLanguage());
        GetTranslated.setLanguage("de");
        assertEquals("de", GetTranslated.getCurrentLanguage());

        GetTranslated.instance = null;
        Locale.setDefault(Locale.US);
        // The stored choice "de" wins over the device locale, which would give "en".
        init(KEY, "alice", Logger.LogLevel.WARN);
        assertEquals("de", GetTranslated.getCurrentLanguage());
    }

    @Test
    public void loginLinksTheAnonymousUserAndInitsAgain() {
        // Login before init throws rather than queueing.
        assertThrows(IllegalStateException.class, () -> GetTranslated.login("bob"));
        // A null user id makes the SDK create an anonymous id and store it in the preferences.
        init(KEY, null, Logger.LogLevel.WARN);
        String anonymous = StorageKeys.getStoredUserId(prefs);
        assertThrows(IllegalArgumentException.class, () -> GetTranslated.login(" "));

        serverOutput.reset();
        Init same = new Init();
        // Logging in as the current user reports success without sending any request: the server
        // log stays empty.
        GetTranslated.login(anonymous, same);
        assertTrue(same.succeeded);
        assertEquals("", serverOutput());

        Init login = new Init();
        // A new id first sends /client/login linking the anonymous id to bob, then runs init for
        // bob, which reloads the languages.
        GetTranslated.login("bob", login);
        assertTrue(login.succeeded);
        assertTrue(serverOutput().contains("login link: " + anonymous + " -> bob"));
        assertTrue(serverOutput().contains("/client/init 200 {\"userId\":\"bob\""));
        assertEquals(Set.of("en", "fr", "de"), GetTranslated.getLanguages());
    }

    @Test
    public void logoutMakesANewAnonymousUser() {
        init(KEY, null, Logger.LogLevel.WARN);
        String before = StorageKeys.getStoredUserId(prefs);

        Init callback = new Init();
        // Logout stores a fresh anonymous id and runs init with it, as the server log shows.
        GetTranslated.logout(callback);
        String after = StorageKeys.getStoredUserId(prefs);
        assertTrue(callback.succeeded);
        assertNotNull(after);
        assertNotEquals(before, after);
        assertTrue(serverOutput().contains("/client/init 200 {\"userId\":\"" + after + "\""));
    }

    @Test
    public void networkFactoryCanBeReplacedAndReset() {
        List<URL> urls = new ArrayList<>();
        // The replacement factory records each URL and fails with 503 without touching the
        // network; init passes that status on to onInitError.
        GetTranslated.setNetworkFactory((url, payload, bearerToken, userAgent, callback) -> () -> {
            urls.add(url);
            callback.onError(503);
        });
        Init replaced = init(KEY, "alice", Logger.LogLevel.WARN);
        assertEquals(503, replaced.code);
        // The URL is the configured server plus /client/init.
        assertEquals(server.getUrl() + "/client/init", urls.get(0).toString());

        GetTranslated.resetNetworkFactory();
        assertTrue(init(KEY, "alice", Logger.LogLevel.WARN).succeeded);
    }

    @Test
    public void defaultNetworkLayerSendsHeadersAndReportsErrors() throws IOException {
        List<String> agents = new ArrayList<>();
        // A bare server that answers 200 with a body that is not JSON: parsing fails, so the
        // default layer reports 0 instead of a success.
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            exchange.sendResponseHeaders(200, 8);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write("not json".getBytes());
            }
        });
        plain.start();
        try {
            Response unreadable = post(new URL("http://localhost:" + plain.getAddress().getPort()), "agent/1");
            assertEquals(Integer.valueOf(0), unreadable.error);
            // The User-Agent header reaches the server exactly as given.
            assertEquals(List.of("agent/1"), agents);
        } finally {
            plain.stop(0);
        }
        // A path the server does not handle answers 404, which arrives as onError(404).
        assertEquals(Integer.valueOf(404), post(URI.create(server.getUrl() + "/client/none").toURL(), "agent").error);

        // An exception thrown by the callback is the caller's, not a network error.
        NetworkRunnable throwing = new DefaultNetworkRunnableFactory().create(URI.create(server.getUrl() + "/client/init").toURL(),
                new JsonObject(), KEY, "agent", new NetworkRunnable.Callback() {
                    public void onSuccess(JsonObject response) { throw new IllegalStateException("from callback"); }
                    // The request succeeds, so onError is never expected; it throws an
                    // AssertionError so a callback exception wrongly reported as a network error
                    // would fail the test.
                    public void onError(int responseCode) { throw new AssertionError("onError " + responseCode); }
                });
        // The exception from onSuccess comes out of run() unchanged.
        assertEquals("from callback", assertThrows(IllegalStateException.class, throwing::run).getMessage());
    }

    @Test
    public void logLevelDecidesWhatReachesTheAndroidLog() {
        // At ERROR level the wrong-key failure still logs, but only entries of Log.ERROR type
        // reach the Android log.
        init("wrong-key", "alice", Logger.LogLevel.ERROR);
        List<ShadowLog.LogItem> errorsOnly = ShadowLog.getLogsForTag("GetTranslated");
        assertFalse(errorsOnly.isEmpty());
        assertTrue(errorsOnly.stream().allMatch(item -> item.type == Log.ERROR));

        ShadowLog.clear();
        init(KEY, "alice", Logger.LogLevel.DEBUG);
        // At DEBUG level debug entries come through as well.
        assertTrue(ShadowLog.getLogsForTag("GetTranslated").stream().anyMatch(item -> item.type == Log.DEBUG));
    }

    private Init init(String key, String userId, Logger.LogLevel logLevel) {
        Init callback = new Init();
        // Every helper init points at the class's server, so the server set by an earlier test
        // never leaks in.
        GetTranslated.init(context, key, userId, logLevel, GetTranslated.InitOptions.withServerUrl(server.getUrl()), callback);
        return callback;
    }

    private static Response post(URL url, String userAgent) {
        Response response = new Response();
        // Runs the default runnable inline with an empty JSON body and returns the recorded
        // outcome.
        new DefaultNetworkRunnableFactory().create(url, new JsonObject(), KEY, userAgent, response).run();
        return response;
    }

    private static String serverOutput() {
        return serverOutput.toString();
    }

    /**
     * Runs each request on the calling thread, or keeps it in held while hold is set.
     */
    private static class CallingThread extends AbstractExecutorService {
        /**
         * Kept in submission order; tests take tasks from the front with remove(0).
         */
        final List<Runnable> held = new ArrayList<>();
        /**
         * A plain field, read only on the test thread that also submits the requests.
         */
        boolean hold;

        public void execute(Runnable command) {
            if (hold) {
                held.add(command);
            } else {
                command.run();
            }
        }

        /**
         * The lifecycle methods do nothing: the executor never stops, and awaitTermination reports
         * success at once.
         */
        public void shutdown() { }
        public List<Runnable> shutdownNow() { return new ArrayList<>(); }
        public boolean isShutdown() { return false; }
        public boolean isTerminated() { return false; }
        public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
    }

    private static class Init implements GetTranslated.InitCallback {
        /**
         * Counted down by either callback, so a waiting test wakes on success or error alike; a
         * code of -1 means no error was reported.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Thread thread;
        boolean succeeded;
        int code = -1;
        String message;

        @Override
        public void onInitSuccess() {
            succeeded = true;
            // Recorded so the init test can check which thread delivered the callback.
            thread = Thread.currentThread();
            done.countDown();
        }

        @Override
        public void onInitError(int errorCode, String errorMessage) {
            code = errorCode;
            message = errorMessage;
            done.countDown();
        }
    }

    /**
     * Has no latch, so it is used only where CallingThread has already run the request when the
     * call returns.
     */
    private static class Translation implements GetTranslated.TranslationCallback {
        String translation;
        String error;

        @Override
        public void onTranslationReady(String translation) {
            this.translation = translation;
        }

        @Override
        public void onTranslationError(String errorMessage) {
            error = errorMessage;
        }
    }

    private static class Response implements NetworkRunnable.Callback {
        /**
         * Stays null unless onError runs; onSuccess ignores the body.
         */
        Integer error;

        @Override
        public void onSuccess(JsonObject response) {
        }

        @Override
        public void onError(int responseCode) {
            error = responseCode;
        }
    }
}
