package com.elvavio.jxm.utils;

import java.text.DecimalFormat;

public class StringUtil {

	/** Login password: 6 to 16 letters and digits, with at least one of each. */
	public static boolean isValidPassword(String password) {
		// The lookaheads require a letter and a digit. For example, abc123 passes, while abcdef
		// and abc_123 fail.
		return password != null
				&& password.matches("^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{6,16}$");
	}

	/** Trade (money) password: exactly 6 digits. */
	public static boolean isValidMoneyPassword(String password) {
		return password != null && password.matches("^[0-9]{6}$");
	}

	/**
	 * Masks the middle of an 11-digit phone number, e.g. 138****8000. Anything else comes back
	 * unchanged, null as "".
	 */
	public static String formatPhone(String phone) {
		if (phone == null) {
			return "";
		}
		// Only the length is checked, so any 11 characters get masked, digits or not.
		if (phone.length() != 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** Thousands separators, e.g. 1234567 as 1,234,567. */
	public static String num2money(long num) {
		// The grouping separator comes from the default locale.
		return new DecimalFormat("#,###").format(num);
	}
}
