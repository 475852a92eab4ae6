package com.quavato.soundtrckr.util;

import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.data.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.location.Coordinates;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RMSFacade {

	static RecordStore store;
	static RecordStore locationStore;
	static RecordStore stationStore;
	static RecordStore applicationStore;
	static RecordStore twitterStore;
	static RecordStore facebookStore;
	static String LOGIN_STORE = "login";
	static String LOCATION_STORE = "location";
	static String STATION_STORE = "station";
	static String APPLICATION_STORE = "application";
	static String TWITTER_STORE = "twitter";
	static String FACEBOOK_STORE = "facebook";
	
	public static int BROADCAST_INDEX = 0;
	public static int REPORT_INDEX = 1;  
	
	/**
	 * Returns the stored login, or null if the store is empty or cannot be read. Every failure is
	 * logged and turned into null.
	 */
	public static User getLoginData() {
		try {
			User user = new User();
			createRecordStore();		
	 
			// check if the login store has any records
			if(store.getNumRecords() == 0)
			{
				return null;
			}
		
			// Records are added and never replaced, so more than one can exist. No record is ever
			// deleted, so the newest is the one with the highest id.
			int recId = store.getNextRecordID() - 1;
			ByteArrayInputStream inputByteStream = new ByteArrayInputStream(store.getRecord(recId));
			DataInputStream is = new DataInputStream(inputByteStream); 
			// The fields are read back in the same order addUser writes them: email first, then
			// password, each as a modified UTF-8 string.
			String email = is.readUTF();
			String password = is.readUTF();
			user.setEmail(email);
			user.setPassword(password);
			return user;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Adds a user data to login record store
	 * @param user
	 */
	public static void addUser(User user) {
		// The store is opened lazily. If opening fails, store stays null and the addRecord call
		// below throws a NullPointerException, which is not caught here.
		createRecordStore();
		//write the user to bytes        
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte[] bytesOut = null;

		// If a write fails, the partial bytes written so far are still stored below.
		try {            
			out.writeUTF(user.getEmail());
			out.writeUTF(user.getPassword());
		} catch (IOException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}

		//save the user to the record store
		bytesOut = bytes.toByteArray();
		try {
			// This always adds a new record. Calling it twice leaves two logins in the store.
			store.addRecord(bytesOut, 0, bytesOut.length); 
		} catch (RecordStoreException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
	}

	/**
	 * This reads the same two-string layout as getLoginData, from the twitter store.
	 */
	public static User getTwitterData() {
		try {
			User user = new User();
			createTwitterRecordStore();		
	 
			// check if the twitter store has any records
			if(twitterStore.getNumRecords() == 0)
			{
				return null;
			}
		
			// Enumeration order is unspecified, so with several records any one of them may be
			// returned.
			int recId = twitterStore.enumerateRecords(null, null, true).nextRecordId();
			ByteArrayInputStream inputByteStream = new ByteArrayInputStream(twitterStore.getRecord(recId));
			DataInputStream is = new DataInputStream(inputByteStream); 
			String email = is.readUTF();
			String password = is.readUTF();
			user.setEmail(email);
			user.setPassword(password);
			return user;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Adds a user data to twitter record store
	 * @param user
	 */
	public static void addTwitterUser(User user) {
		createTwitterRecordStore();
		//write the user to bytes        
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte[] bytesOut = null;

		try {            
			out.writeUTF(user.getEmail());
			out.writeUTF(user.getPassword());
		} catch (IOException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}

		//save the user to the record store
		bytesOut = bytes.toByteArray();
		try {
			twitterStore.addRecord(bytesOut, 0, bytesOut.length); 
		} catch (RecordStoreException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Each call adds another token record. getFacebookToken then returns the newest one.
	 */
	public static void addFacebookToken(String sessionToken) {
		createFacebookStore();
		//write the token to bytes        
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte[] bytesOut = null;

		try {            
			out.writeUTF(sessionToken);
		} catch (IOException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}

		//save the token to the record store
		bytesOut = bytes.toByteArray();
		try {
			facebookStore.addRecord(bytesOut, 0, bytesOut.length); 
		} catch (RecordStoreException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
	}
	/**
	 * Opens the login record store if it is not open yet.
	 */
	public static void createRecordStore(){
		
		if(store == null)
		{
			try { 
				store = RecordStore.openRecordStore(LOGIN_STORE, true);
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}	
		}
		
	}
	
	
	public static void createLocationRecordStore(){
		if(locationStore == null)
		{
			try { 
				locationStore = RecordStore.openRecordStore(LOCATION_STORE, true);
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}	
		}
		
	}
	
	public static void createApplicationRecordStore(){
		if(applicationStore == null)
		{
			try { 
				applicationStore = RecordStore.openRecordStore(APPLICATION_STORE, true);
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}	
		}
		
	}
	
	public static void createTwitterRecordStore(){
		if(twitterStore == null)
		{
			try { 
				twitterStore = RecordStore.openRecordStore(TWITTER_STORE, true);
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}	
		}
		
	}
	
	public static void createStationStore(){
		if(stationStore == null)
		{
			try { 
				stationStore = RecordStore.openRecordStore(STATION_STORE, true);
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}	
		}
		
	}
	
	public static void createFacebookStore(){
		if(facebookStore == null)
		{
			try { 
				facebookStore = RecordStore.openRecordStore(FACEBOOK_STORE, true);
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}	
		}
		
	}
	
	/**
	 * The record holds two big-endian doubles, latitude then longitude (16 bytes in all). Altitude
	 * is not stored, so it comes back as NaN.
	 */
	public static Coordinates getLocationCoordinates() {
		try {
			createLocationRecordStore();		
			
			// check if the location store has any records
			if(locationStore.getNumRecords() == 0)
			{
				return null;
			}
		
			int recId = locationStore.getNextRecordID() - 1;
			ByteArrayInputStream inputByteStream = new ByteArrayInputStream(locationStore.getRecord(recId));
			DataInputStream is = new DataInputStream(inputByteStream); 
			double latitude = is.readDouble();
			double longitude = is.readDouble();
			return new Coordinates(latitude, longitude, Float.NaN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Adds the coordinates to location record store
	 * @param coordinates
	 */
	public static void setLocation(Coordinates coordinates) {
		
		// Null is ignored, so no empty record is ever written for a missing fix.
		if(coordinates == null) return;
		
		createLocationRecordStore();
		//write the coordinates to bytes        
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte[] bytesOut = null;

		try {            
			// The write order here must match the read order in getLocationCoordinates.
			out.writeDouble(coordinates.getLatitude());
			out.writeDouble(coordinates.getLongitude());
			
		} catch (IOException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}

		//save the coordinates to the record store
		bytesOut = bytes.toByteArray();
		try {
			locationStore.addRecord(bytesOut, 0, bytesOut.length); 
		} catch (RecordStoreException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
	}
	/**
	 * Adds the station id to station record store
	 * @param station
	 */
	public static void recordStation(Station station) {
		
		createStationStore();
		//write the station id to bytes        
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte[] bytesOut = null;

		try {            
			// The record is a single 4-byte int, which getLastStation reads back with readInt.
			out.writeInt(station.getStationId());		
		} catch (IOException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}

		//save the station id to the record store
		bytesOut = bytes.toByteArray();
		try {
			stationStore.addRecord(bytesOut, 0, bytesOut.length); 
		} catch (RecordStoreException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * 
	 * Saves application settings as RMS.
	 * @param broadcastFlag
	 * @param reportFlag
	 */
	public static void recordApplicationSettings(boolean broadcastFlag, boolean reportFlag) {
		
		
		createApplicationRecordStore();
		//write the settings to bytes        
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte[] bytesOut = null;

		try {            
			// The record is two 1-byte booleans in the order broadcast, report. This matches
			// BROADCAST_INDEX and REPORT_INDEX in getApplicationSettings.
			out.writeBoolean(broadcastFlag);
			out.writeBoolean(reportFlag);
		} catch (IOException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}

		//save the settings to the record store
		bytesOut = bytes.toByteArray();
		try {
			applicationStore.addRecord(bytesOut, 0, bytesOut.length); 
		} catch (RecordStoreException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
	}
	/**
	 * 
	 * Reads application settings from RMS, storing defaults if none exist.
	 * @return broadcast and report flags
	 */
	public static boolean[] getApplicationSettings() {
		
		// These defaults (both true) are returned when the store is empty or reading fails
		// partway. A value read before the failure is kept.
		boolean applicationSetting[] = new boolean[] {true, true};
			
		try {
			createApplicationRecordStore();		
			
			// check if the store has any records
			if(applicationStore.getNumRecords() == 0)
			{
				// On the first read, the defaults are persisted so that later calls find a record.
				recordApplicationSettings(true, true);
				return applicationSetting;
			}
		
			int recId = applicationStore.getNextRecordID() - 1;
			ByteArrayInputStream inputByteStream = new ByteArrayInputStream(applicationStore.getRecord(recId));
			DataInputStream is = new DataInputStream(inputByteStream); 
			applicationSetting[BROADCAST_INDEX] = is.readBoolean();
			applicationSetting[REPORT_INDEX] = is.readBoolean();			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return applicationSetting;
	}
	
	
	/**
	 * Reads the last recorded station from station record store
	 * @return the station, or null if none is stored
	 */
	public static Station getLastStation() {
	
		try {
			createStationStore();		
			
			// check if the station store has any records
			if(stationStore.getNumRecords() == 0)
			{
				return null;
			}
		
			int recId = stationStore.getNextRecordID() - 1;
			ByteArrayInputStream inputByteStream = new ByteArrayInputStream(stationStore.getRecord(recId));
			DataInputStream is = new DataInputStream(inputByteStream); 
			int stationId = is.readInt();
			Station station = new Station();
			station.setStationId(stationId);
			return station;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Each store is handled in its own try block, so a failure in one does not stop the others
	 * from being deleted. A store must be closed before deleteRecordStore will succeed.
	 */
	public static void Logout(){
		try {
			
			if(store == null)
			{
				// The login store is opened here only so that it can be closed before deletion.
				createRecordStore();
			}
			
			// The static field is reset to null, so a later create* call opens the store again.
			store.closeRecordStore(); 
			store = null;
			RecordStore.deleteRecordStore(LOGIN_STORE);
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}					
		
		try {
			if(locationStore  != null){
				locationStore.closeRecordStore();
				locationStore = null;
			}
			
			RecordStore.deleteRecordStore(LOCATION_STORE);
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}	
		
		try {
			if(stationStore  != null){
				stationStore.closeRecordStore();
				stationStore = null;
			}
			
			RecordStore.deleteRecordStore(STATION_STORE);
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}	
		
		try {
			if(applicationStore  != null){
				applicationStore.closeRecordStore();
				applicationStore = null;
			}
			
			RecordStore.deleteRecordStore(APPLICATION_STORE);
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}	
		
		logOutTwitter();
		logOutFacebook();
	}
	
	
	public static void logOutTwitter(){
		try {
			if(twitterStore  != null){
				twitterStore.closeRecordStore();
				twitterStore = null;
			}
			
			RecordStore.deleteRecordStore(TWITTER_STORE);
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}	
	}
	
	public static void logOutFacebook(){
		try {
			if(facebookStore  != null){
				facebookStore.closeRecordStore();
				facebookStore = null;
			}
			
			RecordStore.deleteRecordStore(FACEBOOK_STORE);
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Returns the stored session token, or null if there is none or on any error.
	 */
	public static String getFacebookToken() {
		try {
			createFacebookStore();		
			
			// check if the facebook store has any records
			if(facebookStore.getNumRecords() == 0)
			{
				return null;
			}
		
			int recId = facebookStore.getNextRecordID() - 1;
			ByteArrayInputStream inputByteStream = new ByteArrayInputStream(facebookStore.getRecord(recId));
			DataInputStream is = new DataInputStream(inputByteStream); 
			String sessionToken = is.readUTF();
			return sessionToken;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	

	
}
