/*
 * Follows a stack of content fragments through Mold. openContent starts MoldContentActivity with
 * FirstContent, and addContent pushes SecondContent on top. popContent then removes the top
 * content and hands its result to the revealed fragment through onAboveContentPopped. After each
 * step the main looper is idled so pending fragment work runs before the checks.
 */
package uz.greenwhite.lib.mold;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The lib runs without the app's Application.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoldContentTest {

    /**
     * Content classes are public static with an implicit no-arg constructor, since openContent is
     * given FirstContent only as a class.
     */
    public static class FirstContent extends MoldContentFragment {
        Object popped;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare FrameLayout is enough, so no layout resource is needed.
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onAboveContentPopped(Object result) {
            // Records what popContent passed when the content above was popped; it stays null
            // until then.
            popped = result;
        }
    }

    public static class SecondContent extends MoldContentFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    @Test
    public void openAddAndPopDeliversResultToRevealedContent() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        Mold.openContent(launcher, FirstContent.class, null);
        // Robolectric only records the started intent, so the activity is built from it on the
        // next line.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MoldContentActivity.class.getName(), intent.getComponent().getClassName());

        MoldContentActivity activity = Robolectric.buildActivity(MoldContentActivity.class, intent).setup().get();
        // Pending fragment transactions run only when the main looper is idled, so each step idles
        // before calling getContentFragment.
        shadowOf(Looper.getMainLooper()).idle();
        FirstContent first = (FirstContent) Mold.getContentFragment(activity);
        assertTrue(first != null);

        SecondContent second = new SecondContent();
        Mold.addContent(activity, second);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, Mold.getContentFragment(activity));
        // Adding content on top must not call onAboveContentPopped on the content below.
        assertNull(first.popped);

        Mold.popContent(activity, Boolean.TRUE);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, Mold.getContentFragment(activity));
        // The Boolean given to popContent arrives at the revealed FirstContent.
        assertEquals(Boolean.TRUE, first.popped);
    }
}
