package com.syteza.notes.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// the same sandbox as the other tests that draw: views that load a native library can do so once per JVM
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(instrumentedPackages = "com.lenovo.speech.vad") // one sandbox with the voice tests
public class ResourcesTest {

    /** Every layout whose binding class is in the build inflates through the binding's inflate(LayoutInflater). */
    @Test
    public void everyBindingInBuildInflatesItsLayout() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (Field layout : com.syteza.notes.main.R.layout.class.getFields()) {
            Class<?> binding = bindingFor(layout.getName());
            if (binding == null) {
                continue;
            }
            try {
                Object bound = binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                assertTrue(binding.isInstance(bound));
                inflated++;
            } catch (InvocationTargetException e) {
                failures.add(binding.getSimpleName() + ": " + e.getCause());
            }
        }
        assertEquals(new ArrayList<String>(), failures);
        assertTrue("bindings inflated: " + inflated, inflated > 0);
    }

    /**
     * The layouts without a binding (remote views of the widgets, views that inflate their own content, screens that
     * look their layout up by name) inflate too; only a view class of a part not yet in the build may be missing.
     */
    @Test
    public void layoutsWithoutBindingInflate() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> failures = new ArrayList<>();
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            if (bindingFor(name) != null) {
                continue;
            }
            try {
                LayoutInflater.from(activity).inflate(
                        activity.getResources().getIdentifier(name, "layout", "com.syteza.notes"), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                if (!(cause instanceof ClassNotFoundException)) {
                    failures.add(name + ": " + cause);
                }
            }
        }
        assertEquals(new ArrayList<String>(), failures);
    }

    private static Class<?> bindingFor(String layout) {
        StringBuilder name = new StringBuilder();
        for (String part : layout.split("_")) {
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        for (String pkg : new String[] {"com.syteza.notes.main", "com.syteza.notes.settings"}) {
            try {
                return Class.forName(pkg + ".databinding." + name + "Binding");
            } catch (ClassNotFoundException | LinkageError e) {
                // not this package's, or not in the build yet
            }
        }
        return null;
    }

    /** The numbers in the given R classes name resources of those names in the app's table. */
    @Test
    public void givenResourceNumbersResolveToTheirNames() {
        Resources res = Robolectric.buildActivity(Activity.class).get().getResources();
        List<String> wrong = new ArrayList<>();
        for (Class<?> given : new Class<?>[] {com.lenovo.api.stylusdraw.R.class, androidx.cardview.R.class}) {
            for (Class<?> type : given.getDeclaredClasses()) {
                if (type.getSimpleName().equals("styleable")) {
                    continue;
                }
                for (Field field : type.getFields()) {
                    if (field.getType() != int.class) {
                        continue;
                    }
                    String name = type.getSimpleName().equals("style") ? field.getName().replace('_', '.') : field.getName();
                    int number;
                    try {
                        number = field.getInt(null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                    int byName = res.getIdentifier(name, type.getSimpleName(), "com.syteza.notes");
                    if (byName != number) {
                        wrong.add(type.getSimpleName() + "/" + name + " at 0x" + Integer.toHexString(byName));
                    }
                }
            }
        }
        assertEquals(new ArrayList<String>(), wrong);
    }
}
