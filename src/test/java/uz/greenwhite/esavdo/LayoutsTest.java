/*
 * Inflates every layout resource of the app module under the app theme. A bad view class or a
 * missing theme attribute fails the test with the layout's name, and a final check makes sure
 * enough layouts were found.
 */
package uz.greenwhite.esavdo;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;

/** Every layout in src/main/res/layout inflates with the app theme, so no view class in it is missing or mistyped. */
public class LayoutsTest extends AppTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // Without the AppTheme wrapper, attributes that the layouts take from the theme would not
        // resolve during inflation.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);
        // The file check uses a path relative to the working directory. Run from elsewhere, no
        // layout matches and count stays 0, so the final check fails rather than passing on
        // nothing.
        int count = 0;
        for (Field f : R.layout.class.getFields()) {
            // R.layout also lists the support libraries' layouts; only the project's own are checked.
            if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists()) continue;
            try {
                // Passing the parent with false builds layout params from the FrameLayout without
                // adding the view to it.
                inflater.inflate(f.getInt(null), parent, false);
            } catch (RuntimeException e) {
                throw new AssertionError("R.layout." + f.getName() + ": " + e, e);
            }
            count++;
        }
        // 77 app layouts and the lib's mold layouts.
        assertTrue("layouts inflated: " + count, count >= 79);
    }
}
