package com.utility;

import java.util.regex.Pattern;

public class CommonUtilities {

	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

	/**
	 * True when the address is NOT a valid e-mail, as its callers read it.
	 */
	public static boolean validateEmail(String email) {
		return email == null || !EMAIL.matcher(email).matches();
	}
}
