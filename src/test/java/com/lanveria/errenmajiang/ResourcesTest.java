/*
 * Checks, under a plain android Application instead of the app's own, that ids in the committed R
 * classes of two packages resolve against the packed resources: one names the app's string, the
 * other the drawable named icon.
 */
package com.lanveria.errenmajiang;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

	@Test
	public void committedRIdsResolveThePackedResources() {
		assertEquals("二人麻将", RuntimeEnvironment.getApplication()
				.getString(com.example.androidoperation.R.string.app_name));
		assertEquals("icon", RuntimeEnvironment.getApplication().getResources()
				.getResourceEntryName(com.lanveria.errenmajiang.QIHU360.R.drawable.icon));
	}
}
