package com.quavato.soundtrckr.webservices.connectivity.response;

/**
 * String codes a response may carry; fields are public static and not final, so an assignment
 * anywhere changes them.
 */
public class ErrorCodes {

	// Service errors
	public static String ERROR_SERVER = "e_server"; // Server has reported an error
	public static String ERROR_MISSING = "e_missing"; // A required parameter is missing
	public static String ERROR_VERSION = "e_version"; // version is incorrect
	public static String ERROR_SSL = "e_ssl"; // transport layer error, encryption must be used
	public static String ERROR_API_KEY = "e_apikey"; // access key is invalid or has expired
	public static String ERROR_API_KEY_LOCKED = "e_apikey_locked"; // access key is locked
	public static String ERROR_UPGRADE_FORCE = "e_upgrade_force"; // current client is valid but requires upgrade
	public static String ERROR_MAINTENANCE = "e_maintenance"; // The service is currently in maintenance mode, try again later.
	public static String ERROR_SESSION = "e_session";
	
	// field errors
	public static String ERROR_NOT_AUTHORIZED = "e_country_not_authorized";	
	public static String ERROR_STATION = "e_station_none";
	public static String ERROR_NUMBER_FORMAT = "e_number_format";
	public static String ERROR_STATION_ACCESS = "e_station_access";
	public static String ERROR_LICENSE = "e_license";
	public static String ERROR_SKIP = "e_skip_limit_exceeded";
	
	// other errors
	public static String ERROR_OTHER = "e_server";
}
