/*
 * Checks that each resource id field in the generated phrasebook R has the same value as the field
 * of the same name in the phrasebookplus R. It also checks that the app's resource table maps
 * every id back to that type and entry name. Styleable arrays are skipped, and the final count
 * keeps an almost empty comparison from passing.
 */
package com.nhn.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The generated R, the given phrasebookplus R and the linked resource table agree on every id. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void bothRClassesAndTheResourceTableAgree() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : com.nhn.android.phrasebook.R.class.getClasses()) {
			if (type.getSimpleName().equals("styleable"))
				continue;
			// Class.forName throws if the phrasebookplus R lacks a nested class of this name, so a
			// missing type fails the test rather than being skipped.
			Class<?> given = Class.forName("com.nhn.android.phrasebookplus.R$" + type.getSimpleName());
			for (Field f : type.getFields()) {
				int id = f.getInt(null);
				assertEquals(f.getName(), given.getField(f.getName()).getInt(null), id);
				assertEquals(type.getSimpleName() + "/" + f.getName(), res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
				checked++;
			}
		}
		assertTrue(checked > 500);
	}
}
