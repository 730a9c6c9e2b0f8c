package org.renbenex.auth.activity;

/**
 * Holds the variables used throughout the authentication process
 * 
 *
 */
public class MTAuthConstants {
	
	//constants for request codes, to pass to startActivityForResult
	public interface requestCodes{
		/**
		 * Request code passed to startActivityForResult; the result handler must compare against
		 * this same value to recognise the authentication result.
		 */
		public static final int AUTHENTICATION = 100;
	}
	/**
	 *  Constants for intent names/intent-filter values
	 *
	 */
	public interface intentNames{
		public static final String DOMAIN_LOGIN = "domain_login";
		public static final String DOMAIN_SELECTION = "domain_selection";
		public static final String AUTHENTICATION = "authentication";
		public static final String ACCOUNT = "account";
		public static final String TERMS = "terms";
	}
	
	/**
	 *  Constants for intent extras
	 *
	 */
	public interface extras{
		/**
		 * Sender and receiver must use the same key, or the extra reads back as missing.
		 */
		public static final String CALLING_PACKAGE ="calling_package";
		public static final String SKIP_SELECTED_BY_USER = "skip_selected_by_user";
		public static final String SHOW_SKIP ="show_skip";
		public static final String USER_ID = "user_id";
		public static final String DOMAIN_ID = "domain_id";
		public static final String DOMAIN_KEY = "domain_key";
	}
	
	
	

}
