/*
 * As a subclass of ShadowGameActivity, it still records transactionCallback calls while
 * verifyPackageSignature does nothing.
 */
package com.obretia.hercules4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// A build signed with the official certificate, for the tests alone: they begin behind the signature check
@Implements(GameActivity.class)
public class ShadowOfficialGameActivity extends ShadowGameActivity {

	@Implementation
	protected void verifyPackageSignature() {
	}
}
