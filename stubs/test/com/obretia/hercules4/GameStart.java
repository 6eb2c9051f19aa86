/*
 * The start: does the phone's part on the Robolectric host and no more. It installs the game's package signed with
 * a debug certificate, not the official one, installs the Play Store stand-in for the billing BIND intent, launches
 * GameActivity from the launcher's intent and prints what became of it. Run: mvn -q test -Dtest=GameStart
 */
package com.obretia.hercules4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

	// Signs the installed game with a stand-in for a debug build's certificate
	static void installWithDebugCertificate() throws PackageManager.NameNotFoundException {
		Application application = RuntimeEnvironment.getApplication();
		PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
		// Android keeps a certificate's encoded bytes in a Signature, but this one holds the bytes
		// of a name's text.
		info.signatures = new Signature[] { new Signature("CN=Android Debug,O=Android,C=US".getBytes()) };
		shadowOf(application.getPackageManager()).installPackage(info);
	}

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obretia.hercules4");
		installWithDebugCertificate();
		PlayStoreService.install();
		System.out.println("Launching " + launch.getComponent().flattenToShortString());
		try {
			Robolectric.buildActivity(GameActivity.class, launch).setup();
			System.out.println("GameActivity is running: " + GameActivity.getPackageId() + " " + GameActivity.getVersionString());
		} catch (Throwable e) {
			System.out.println("GameActivity did not start: " + e);
		}
		if (ShadowProcess.wasKilled(Process.myPid())) {
			System.out.println("The game killed its process: this build is not signed with the official certificate.");
		}
	}
}
