/*
 * Loose checks: an email passes if it contains both "." and "@" anywhere, and a phone passes on
 * exactly ten characters of any kind.
 */
package com.talmero.notifiCAtion.Services;

public class Validator {

	public static boolean isValidEmail(String email) {
		if(email!=null && email.contains(".") && email.contains("@")){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean isValidPhone(String number) {
		if(number!=null && number.length()==10){
			return true;
		}else{
			return false;
		}
	}
}
