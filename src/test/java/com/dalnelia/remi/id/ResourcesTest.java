/*
 * Checks under Robolectric that the R class matches the compiled resource table. Every int field
 * of every nested class except styleable must resolve to a resource whose entry name is the field
 * name and whose type name is the nested class's simple name. Each string array whose name starts
 * with pe_ must also have a pv_ partner of equal length holding "1", "2", "3" and so on.
 */
package com.dalnelia.remi.id;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The committed R.java is the R class: every id it holds must name the resource aapt compiled.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void everyIdOfRNamesItsCompiledResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int count = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // Styleable fields hold attribute arrays and indexes rather than resource ids, so
            // getInt or the name lookups would fail on them.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field f : type.getDeclaredFields()) {
                int id = f.getInt(null);
                assertEquals(f.getName(), res.getResourceEntryName(id));
                assertEquals(f.getName(), type.getSimpleName(), res.getResourceTypeName(id));
                count++;
            }
        }
        // The total is pinned, so adding or removing a resource fails here even when every lookup
        // passes.
        assertEquals(871, count);
    }

    @Test
    public void everyListHasAValueForEachEntry() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Field f : R.array.class.getDeclaredFields()) {
            if (f.getName().startsWith("pe_")) {
                String setting = f.getName().substring(3);
                // getDeclaredField throws NoSuchFieldException when a pe_ array has no pv_
                // partner, which fails the test.
                String[] values = res.getStringArray(R.array.class.getDeclaredField("pv_" + setting).getInt(null));
                assertEquals(setting, res.getStringArray(f.getInt(null)).length, values.length);
                for (int i = 0; i < values.length; i++) {
                    assertEquals(setting, String.valueOf(i + 1), values[i]);
                }
            }
        }
    }
}
