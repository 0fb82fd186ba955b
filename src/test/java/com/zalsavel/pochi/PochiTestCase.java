package com.zalsavel.pochi;

import org.junit.Before;

import jp.co.prinera.fooop.connect.AppTestCase;

/** Base of the tests of pochi's own map app: also forgets the user, the location and the update times. */
public abstract class PochiTestCase extends AppTestCase {

	@Before
	public void resetPochiState() {
		PochiTestSupport.setUp();
	}
}
