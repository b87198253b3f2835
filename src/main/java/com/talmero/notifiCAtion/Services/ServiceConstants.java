package com.talmero.notifiCAtion.Services;

public class ServiceConstants {

	public static final String ACME_SERVER = "http://www.acme.example";
	public static final String MESSENGER_SERVER = "https://www.messenger-server.example";
	public static final String APP_SERVER = "https://www.app-server.example";

	public static final String FBASE_PATH = "/caNotifications/fbase/";
	public static final String RSS_PATH = "/caNotifications/rss/news.xml";

	/**
	 * The given server address, or the address in the system property "notification.server" when
	 * that is set, so that every call can be pointed at one other server.
	 */
	public static String server(String address) {
		return System.getProperty("notification.server", address);
	}

	/**
	 * The address of a script under FBASE_PATH on the given server.
	 */
	public static String fbaseUrl(String address, String script) {
		return server(address) + FBASE_PATH + script;
	}
}
