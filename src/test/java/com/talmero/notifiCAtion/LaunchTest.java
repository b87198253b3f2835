package com.talmero.notifiCAtion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talmero.notifiCAtion.UI.DisplayUsers;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestSupport {

	@Test
	public void freshInstallLandsOnRegistration() {
		AdnoteLanding landing = Robolectric.buildActivity(AdnoteLanding.class).setup().get();
		Intent next = shadowOf(landing).getNextStartedActivity();
		assertEquals(DisplayUsers.class.getName(), next.getComponent().getClassName());
		DisplayUsers users = Robolectric.buildActivity(DisplayUsers.class, next).setup().get();
		Intent register = shadowOf(users).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
	}
}
