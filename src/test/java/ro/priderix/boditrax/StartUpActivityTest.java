package ro.priderix.boditrax;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

	private final String server = System.getProperty("api.server", "");

	@After
	public void restoreServer() {
		System.setProperty("api.server", server);
	}

	@Test
	public void withNoSavedUserAndNoServerTheLoginScreenOpens() throws Exception {
		System.setProperty("api.server", StartUpLauncher.closedLocalServer());
		assertEquals("LoginActivity", StartUpLauncher.screenReached(15000));
	}
}
