/*
 * Gives each test a fresh app with English and US dollar settings and a running listings server
 * before the test, and stops the server after it.
 */
package branenix.android;

import listings.stub.ListingsServer;

import org.junit.After;
import org.junit.Before;

/** A test against the listings stand-in, with a fresh app set to English and US dollars. */
public abstract class ListingsCase {

	protected ListingsServer server;

	@Before
	public void startListings() throws Exception {
		TestSupport.freshApp();
		TestSupport.settings("en", "usd");
		server = TestSupport.listings();
	}

	@After
	public void stopListings() {
		server.stop();
	}
}
