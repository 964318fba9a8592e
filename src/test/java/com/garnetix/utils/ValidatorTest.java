/*
 * Checks Validator's username, password and email rules through the error string each one returns,
 * where null means the input passed. The messages are static GarnetixString fields, set once
 * before the class runs so each result can be compared with a known text.
 */
package com.garnetix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class ValidatorTest {

	@BeforeClass
	public static void messages() {
		GarnetixString.username_blank = "username blank";
		GarnetixString.username_format_incorrect = "username format";
		GarnetixString.password_blank = "password blank";
		GarnetixString.password_format_incorrect = "password format";
		GarnetixString.email_blank = "email blank";
		GarnetixString.email_format_incorrect = "email format";
	}

	@Test
	public void usernameIsFiveToThirtyLettersOrDigits() {
		assertNull(Validator.validateUsername("player1"));
		// Whitespace-only input counts as blank, not as a format error.
		assertEquals("username blank", Validator.validateUsername("  "));
		// Four characters is one under the minimum length.
		assertEquals("username format", Validator.validateUsername("abcd"));
		// "play_er" has a valid length and fails only on the underscore.
		assertEquals("username format", Validator.validateUsername("play_er"));
	}

	@Test
	public void passwordIsFiveToThirtyTwoLettersOrDigits() {
		assertNull(Validator.validatePassword("secret12"));
		assertEquals("password blank", Validator.validatePassword(null));
		// 26 letters plus 7 digits is 33 characters, one over the limit of 32.
		assertEquals("password format", Validator.validatePassword("abcdefghijklmnopqrstuvwxyz1234567"));
	}

	@Test
	public void emailNeedsNameAtDomainWithDot() {
		assertNull(Validator.validateEmail("first.last@mail.example.com"));
		assertEquals("email blank", Validator.validateEmail(""));
		// A domain with no dot is rejected as a format error.
		assertEquals("email format", Validator.validateEmail("player@localhost"));
	}
}
