package com.syteza.notes.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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
public class ResourcesTest {

    /** Every layout whose binding class is in the build inflates through the binding's inflate(LayoutInflater). */
    @Test
    public void everyBindingInBuildInflatesItsLayout() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (Field layout : com.syteza.notes.main.R.layout.class.getFields()) {
            StringBuilder name = new StringBuilder();
            for (String part : layout.getName().split("_")) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
            for (String pkg : new String[] {"com.syteza.notes.main", "com.syteza.notes.settings"}) {
                Class<?> binding;
                try {
                    binding = Class.forName(pkg + ".databinding." + name + "Binding");
                } catch (ClassNotFoundException | LinkageError e) {
                    continue;
                }
                Method inflate = binding.getMethod("inflate", LayoutInflater.class);
                try {
                    Object bound = inflate.invoke(null, inflater);
                    assertTrue(binding.isInstance(bound));
                    inflated++;
                } catch (InvocationTargetException e) {
                    failures.add(binding.getSimpleName() + ": " + e.getCause());
                }
            }
        }
        assertEquals(new ArrayList<String>(), failures);
        assertTrue("bindings inflated: " + inflated, inflated > 0);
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
