/*
 * Replaces AssetManager.open for the settings file under Robolectric, so one test can change, drop
 * or keep the app's configuration without a rebuild. Any other asset path goes through to the
 * framework.
 */
package rendavik.cs.com.rendavik;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Lets a test give the app other h5game.properties (settings, or "" for none); null keeps the shipped file. */
@Implements(AssetManager.class)
public class SettingsShadow extends ShadowArscAssetManager14 {
    /**
     * Static, so a value set by one test stays for later tests in the same JVM until it is set
     * back to null.
     */
    public static String settings;
    @RealObject
    private AssetManager real;

    @Implementation
    protected InputStream open(String fileName, int mode) throws IOException {
        // A @Direct reflector call reaches the real open method and skips this shadow; calling
        // open on real would come straight back here.
        if (settings == null || !fileName.equals("h5game.properties")) {
            return reflector(Opener.class, real).open(fileName, mode);
        }
        // An empty string acts as a missing asset. Callers such as ConfigUtils.loadProConfig catch
        // the exception and fall back to empty app ids.
        if (settings.isEmpty()) {
            throw new FileNotFoundException(fileName);
        }
        return new ByteArrayInputStream(settings.getBytes("utf-8"));
    }

    /**
     * Robolectric binds this interface to AssetManager, so open here names the framework method
     * with the same signature.
     */
    @ForType(AssetManager.class)
    interface Opener {
        @Direct
        InputStream open(String fileName, int mode);
    }
}
