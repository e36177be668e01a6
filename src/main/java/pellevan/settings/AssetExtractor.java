/*
 * Supplies settings and configuration hooks for the app. fetchRemoteConfig builds a path under the
 * app's files directory. It then copies the bundled asset called fileName there, unless a file of
 * that name already exists, and hands the path to the bridge callback. Registry fills
 * AssetExtractor's private static collaborator fields. Constants and Strings are nested singletons
 * that return fixed or decoded values.
 */
package pellevan.settings;

import android.content.Context;

import com.StringDecoder;
import com.jaltalor.game.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pellevan.DebugLog;
import pellevan.bridge.unity.SayKitBridgeCallback;

public class AssetExtractor {
    private static Handler handler;
    private static Scheduler scheduler;
    private static Tracker tracker;
    private static Reporter reporter;
    private static Loader loader;
    private static Session session;
    private static Logger logger;
    private static Store store;
    private static Monitor monitor;
    private static Provider provider;
    /**
     * Serves both as the asset name to open and as the file name under the files directory, so the
     * copy and the reported path share it.
     */
    private final static String fileName = StringDecoder.decode(new byte[]{}, "");
    public static AssetExtractor INSTANCE = new AssetExtractor();

    private AssetExtractor() {
    }

    /**
     * Calls the callback at once on the calling thread and passes configTag through unchanged.
     */
    public static void invokeCallback(String configTag, StringCallback onRemoteConfigUpdated) {
        onRemoteConfigUpdated.invoke(configTag);
    }

    public static Settings getSettings() {
        return Settings.DEFAULT;
    }
    /**
     * Ignores every argument; each call returns a new Options built with 10.
     */
    public static Options create(String token, String path, String secret, String emptyString, String type, String user) {
        return new Options(10);
    }

    public static void fetchRemoteConfig(SayKitBridgeCallback callback) {
        DebugLog.log(StringDecoder.decode(new byte[]{}, ""));
        // The path joins the files directory, a decoded string and fileName by plain
        // concatenation.
        String configPath = App.getInstance().getFilesDir().getAbsolutePath() + StringDecoder.decode(new byte[]{}, "") + fileName;
        // Copying before invoking the callback lets an existing or fresh copy be in place when the
        // callback gets the path; the boolean result is not checked.
        copyAssetIfMissing(App.getInstance(), fileName);
        callback.onRemoteConfigUpdated(configPath);
    }

    /**
     * Copies the asset into the files directory under the same name; an existing file is kept and
     * makes the method return false.
     */
    public static boolean copyAssetIfMissing(Context context, String assetName) {
        File file = new File(context.getFilesDir(), assetName);
        // Do not overwrite
        if (file.exists()) {
            DebugLog.log(StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        int len;
        try {
            InputStream in = context.getAssets().open(assetName);
            OutputStream out = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns 0 or -1; for example, a 2500-byte
            // asset goes through as 1024, 1024 and 452 bytes.
            byte [] buffer = new byte[1024];
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer,0,len);
            }
            out.flush();
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DebugLog.log(StringDecoder.decode(new byte[]{}, ""));
        return true;
    }

    /**
     * Nested singletons with fixed values: getCode always gives 1, while getLabel and getName give
     * empty strings.
     */
    public static class Constants {
        public static Constants INSTANCE = new Constants();

        private Constants() {
        }

        public static class Version {
            public static Version INSTANCE = new Version();

            private Version() {
            }

            public static int getCode() {
                return 1;
            }

            public static class Labels {
                public static Labels INSTANCE = new Labels();

                private Labels() {
                }

                public static String getLabel() {
                    return "";
                }

                public static String getName() {
                    return "";
                }
            }
        }
    }

    /**
     * Each setter replaces the matching static field in AssetExtractor, so the latest call wins
     * and a null argument is stored as is.
     */
    public static class Registry {
        public static Registry INSTANCE = new Registry();

        private Registry() {
        }

        public static void setHandler(Handler handler) {
            AssetExtractor.handler = handler;
        }

        public static void setProvider(Provider provider) {
            AssetExtractor.provider = provider;
        }

        public static void setLogger(Logger logger) {
            AssetExtractor.logger = logger;
        }

        public static void setStore(Store store) {
            AssetExtractor.store = store;
        }

        public static void setLoader(Loader loader) {
            AssetExtractor.loader = loader;
        }

        public static void setReporter(Reporter reporter) {
            AssetExtractor.reporter = reporter;
        }

        public static void setMonitor(Monitor monitor) {
            AssetExtractor.monitor = monitor;
        }

        public static void setTracker(boolean debugMode, Tracker tracker) {
            AssetExtractor.tracker = tracker;
        }

        public static void setSession(Session session) {
            AssetExtractor.session = session;
        }

        public static void setScheduler(Scheduler scheduler) {
            AssetExtractor.scheduler = scheduler;
        }
    }

    /**
     * Each getter except getEmptyKey decodes its value anew on every call, and getEmptyKey returns
     * a literal empty string.
     */
    public static class Strings {
        public static Strings INSTANCE = new Strings();

        private Strings() {
        }

        public static String getFirstValue() {
            return StringDecoder.decode(new byte[]{}, "");
        }

        public static String getSecondValue() {
            return StringDecoder.decode(new byte[]{}, "");
        }

        public static String getThirdValue() {
            return StringDecoder.decode(new byte[]{}, "");
        }

        public static String getFourthValue() {
            return StringDecoder.decode(new byte[]{}, "");
        }

        public static String getFifthValue() {
            return StringDecoder.decode(new byte[]{}, "");
        }

        public static String getEmptyKey() {
            return "";
        }
    }
}
