package com.jalveza.yiqisi2107;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalveza.yiqisi2107.utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAndHomeTest extends AppTestCase {

	@Test
	public void splashRegistersAndOpensHome() throws Exception {
		Robolectric.buildActivity(LogoActivity.class).setup();
		waitFor(() -> PrefsUtil.getBoolean(app, "isonline", false));
		idleFor(2100);
		Intent intent;
		boolean home = false;
		while ((intent = nextStarted()) != null) {
			home |= intent.getComponent().getClassName().equals(MainActivity.class.getName());
		}
		assertTrue(home);
		String name = PrefsUtil.getString(app, "username", "");
		assertTrue(name.length() >= 6);
		assertEquals("017fox", PrefsUtil.getString(app, "userpass", ""));
		assertTrue(server().login(name, "017fox"));
	}
}
