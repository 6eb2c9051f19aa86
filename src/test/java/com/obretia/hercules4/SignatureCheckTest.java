/*
 * Signs the package with a certificate other than the official one and creates GameActivity
 * without the shadow that empties verifyPackageSignature. Creation must throw ArithmeticException,
 * and Robolectric must record that the test's own process was killed.
 */
package com.obretia.hercules4;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SignatureCheckTest {

	@Test
	public void aBuildSignedWithAnotherCertificateIsKilledBeforeItRuns() throws Exception {
		GameStart.installWithDebugCertificate();
		assertThrows(ArithmeticException.class, () -> Robolectric.buildActivity(GameActivity.class).create());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
