/*
 * Plain JUnit checks of Screen's static helpers for phone numbers, identity numbers and card
 * masks. The class has no Robolectric runner, so the helpers run without an Android environment.
 */
package com.evsarel.merchants.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScreenTest {

	@Test
	public void mobileNumbersAreElevenDigitsFrom13To19() {
		assertTrue(Screen.isMobileNO("13800138000"));
		// Eleven digits are not enough on their own: a second digit of 2 is refused, and ten or
		// twelve digits are refused too.
		assertFalse(Screen.isMobileNO("12800138000"));
		assertFalse(Screen.isMobileNO("1380013800"));
		assertFalse(Screen.isMobileNO("138001380001"));
		assertFalse(Screen.isMobileNO(null));
	}

	@Test
	public void identityNumbersCheckDateAndCheckDigit() {
		assertTrue(Screen.isIdentityId("11010519491231002X"));
		assertTrue(Screen.isIdentityId("11010519491231002x"));
		// Differs from the accepted number only in its last character, so the check digit alone
		// decides.
		assertFalse(Screen.isIdentityId("110105194912310021"));
		assertFalse(Screen.isIdentityId("110105194913310027"));
		// The 15-digit form is accepted, while a 16-digit string is refused.
		assertTrue(Screen.isIdentityId("110105491231002"));
		assertFalse(Screen.isIdentityId("1101054912310021"));
	}

	@Test
	public void cardMasksKeepTheEnds() {
		// V2 keeps the first four and the last four digits, and V3 only the last four. Both group
		// the result by fours.
		assertEquals("6222 **** **** 1234", Screen.hideCardNoV2("6222021234561234"));
		assertEquals("**** **** **** 1234", Screen.hideCardNoV3("6222021234561234"));
	}
}
