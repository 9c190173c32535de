/*
 * Robolectric tests that check the generated R classes against the packaged resources. Every R
 * field must map back to its own name and load in a way that fits its type. The preference XML
 * must offer a title for each pref_ string and balanced list arrays. The notification layout must
 * apply through RemoteViews, and the manifest label and icon must come from R.
 */
package com.velrolio.batteryfixer;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.preference.*;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.*;
import java.lang.reflect.Field;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /**
     * Inflates every R.layout entry with no parent, so each root is its own view tree that the id
     * check below can search.
     */
    private List<View> inflateLayouts() throws Exception {
        List<View> roots = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) {
            roots.add(LayoutInflater.from(context).inflate(f.getInt(null), null));
        }
        return roots;
    }

    @Test
    public void everyIdIsAResourceOfItsNameAndTypeThatLoads() throws Exception {
        List<View> layouts = inflateLayouts();
        for (Class<?> type : R.class.getClasses()) {
            for (Field f : type.getFields()) {
                int id = f.getInt(null);
                String what = type.getSimpleName() + "." + f.getName();
                // getResourceName returns package:type/entry, so for string.app_name the expected
                // value is the package name, a colon, then string/app_name.
                assertEquals(what, context.getPackageName() + ":" + what.replace('.', '/'), res.getResourceName(id));
                // Other types, such as layout and xml, get only the name check above.
                switch (type.getSimpleName()) {
                    case "string": assertFalse(what, res.getString(id).isEmpty()); break;
                    case "array": assertTrue(what, res.getStringArray(id).length > 0); break;
                    // No assertion here: the color passes as long as the lookup does not throw.
                    case "color": res.getColor(id, null); break;
                    case "drawable": assertNotNull(what, res.getDrawable(id, null)); break;
                    case "anim": assertNotNull(what, AnimationUtils.loadAnimation(context, id)); break;
                    case "id": assertTrue(what, layouts.stream().anyMatch(v -> v.findViewById(id) != null)); break;
                }
            }
        }
    }

    @Test
    public void preferenceScreenHasEachSettingWithMatchingArrayPairs() throws Exception {
        // The constructor and inflateFromResource are reached by reflection; passing a null screen
        // makes inflation build a new root from R.xml.preferences.
        PreferenceManager manager = ReflectionHelpers.callConstructor(PreferenceManager.class,
                ClassParameter.from(Context.class, context));
        PreferenceScreen screen = ReflectionHelpers.callInstanceMethod(manager, "inflateFromResource",
                ClassParameter.from(Context.class, context), ClassParameter.from(int.class, R.xml.preferences),
                ClassParameter.from(PreferenceScreen.class, null));
        List<String> titles = new ArrayList<>();
        // Only direct children of the screen are visited, so preferences nested inside categories
        // are not checked.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            assertNotNull(preference.getKey());
            titles.add(preference.getTitle().toString());
            if (preference instanceof ListPreference) {
                ListPreference list = (ListPreference) preference;
                // Each shown entry pairs with a stored value, so both arrays must have the same
                // length.
                assertEquals(preference.getKey(), list.getEntries().length, list.getEntryValues().length);
            }
        }
        for (Field f : R.string.class.getFields()) {
            // pref_ strings that contain sum_ are skipped; every other one must match some
            // top-level title exactly.
            if (f.getName().startsWith("pref_") && !f.getName().contains("sum_")) {
                assertTrue(f.getName(), titles.contains(res.getString(f.getInt(null))));
            }
        }
    }

    @Test
    public void notificationLayoutAppliesAsRemoteViews() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notificationlayout);
        View applied = views.apply(context, new FrameLayout(context));
        assertNotNull(applied.findViewById(R.id.StatusBarPAD));
    }

    @Test
    public void applicationTakesLabelAndIconFromR() {
        ApplicationInfo info = context.getApplicationInfo();
        assertEquals(R.string.app_name, info.labelRes);
        assertEquals(R.drawable.appicon, info.icon);
        // Checks the resolved label text as well as the resource id.
        assertEquals("Battery Fixer", info.loadLabel(context.getPackageManager()).toString());
    }
}
