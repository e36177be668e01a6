/*
 * Checks AssetExtractor with App as the Robolectric application. fetchRemoteConfig must hand its
 * callback exactly one path, the files folder's absolute path, before it returns.
 * copyAssetIfMissing must return false and leave the file's contents alone when the file is
 * already there.
 */
package pellevan.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jaltalor.game.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetExtractorTest {

    @Test
    public void fetchRemoteConfigHandsTheEngineThePathUnderTheFilesFolder() {
        List<String> paths = new ArrayList<>();
        AssetExtractor.fetchRemoteConfig(paths::add);
        // The list is checked right after the call, so the callback must run before
        // fetchRemoteConfig returns; a second call or no call also fails the comparison.
        assertEquals(Collections.singletonList(App.getInstance().getFilesDir().getAbsolutePath()), paths);
    }

    @Test
    public void copyAssetIfMissingLeavesAFileThatIsThere() throws Exception {
        File file = new File(App.getInstance().getFilesDir(), "settings.json");
        // The file is written first so that copyAssetIfMissing finds it already present.
        Files.write(file.toPath(), "kept".getBytes());
        assertFalse(AssetExtractor.copyAssetIfMissing(App.getInstance(), "settings.json"));
        assertEquals("kept", new String(Files.readAllBytes(file.toPath())));
    }
}
