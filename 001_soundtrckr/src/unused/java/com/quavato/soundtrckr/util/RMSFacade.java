/*
 * Persists login and Twitter credentials, the Facebook token, the last location, the last station
 * and two application flags, each in its own MIDP record store. Each store is opened lazily into a
 * static field by a matching create method. Every writer appends a new record rather than updating
 * one. Most readers take the record with ID getNextRecordID() - 1, the newest, while
 * getTwitterData reads the first record an enumeration yields. Records are DataOutputStream
 * encodings and must be read back in the same field order. Errors are printed and turned into null
 * or default results. Logout closes and deletes all six stores, so the next access recreates them
 * empty.
 */
package com.quavato.soundtrckr.util;

import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.data.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.location.Coordinates;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RMSFacade {


	/**
	 * Open handles, null until the matching create method succeeds and set back to null when the
	 * logout methods close them.
	 */
	private static RecordStore loginStore;
	private static RecordStore locationStore;
	private static RecordStore stationStore;
	private static RecordStore applicationStore;
	private static RecordStore twitterStore = null;
	private static RecordStore facebookStore = null;
	private static String loginStoreName = "login";
	private static String locationStoreName = "location";
	private static String stationStoreName = "station";
	private static String applicationStoreName = "application";
	private static String twitterStoreName = "twitter";
	private static String facebookStoreName = "facebook";
	
	/**
	 * Positions of the broadcast and report flags in the array returned by getApplicationSettings.
	 */
	public static int BROADCAST_INDEX = 0;
	public static int REPORT_INDEX = 1;
	
	/**
	 * Reads the newest login record as two UTF strings, email then password, the order addUser
	 * writes them. If the store failed to open, loginStore is null, and the resulting exception
	 * lands in the catch and yields null.
	 */
	public static User getLoginData() {
		try {
			
			User u = new User();
		
			createRecordStore();
			
			if(loginStore.getNumRecords() == 0) {
				return null;
			}
			
			// Record IDs start at 1 and grow by one per add. After three adds the next ID is 4, so
			// this reads record 3.
			int id = loginStore.getNextRecordID() - 1;

			ByteArrayInputStream bais = new ByteArrayInputStream(loginStore.getRecord(id));
			DataInputStream in = new DataInputStream(bais);
			
			String email = in.readUTF();
			String password = in.readUTF();
			
			u.setEmail(email);
			u.setPassword(password);
			
			return u;
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	
	}
	
	/**
	 * Appends rather than replaces, so earlier logins stay in the store until Logout deletes it.
	 */
	public static void addUser(User user) {
		createRecordStore();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream      out = new DataOutputStream(baos);

		try {
		  out.writeUTF(user.getEmail());
		  out.writeUTF(user.getPassword());
		  
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		
		byte [] data = baos.toByteArray();
		
		try {
          loginStore.addRecord(data,
                              0,
                              data.length);
		} catch (RecordStoreException rse) {
	        System.out.println(rse);
	        rse.printStackTrace();
	    }
	}
	
	/**
	 * The twitter record uses the same email-then-password layout as the login record.
	 */
	public static User getTwitterData() {
		try {
			
			User u = new User();
		
			createTwitterRecordStore();
			
			if(twitterStore.getNumRecords() == 0) {
				return null;
			}
			
			// With a null comparator the enumeration order is left to the implementation, so this
			// reads whichever record comes first.
			RecordEnumeration re = twitterStore.enumerateRecords(null, null, true);
			int id = re.nextRecordId();

			ByteArrayInputStream bais = new ByteArrayInputStream(twitterStore.getRecord(id));
			DataInputStream in = new DataInputStream(bais);
			
			String email = in.readUTF();
			String password = in.readUTF();
			
			u.setEmail(email);
			u.setPassword(password);
			
			return u;
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	
	}
	
	public static void addTwitterUser(User user) {
		createTwitterRecordStore();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream      out = new DataOutputStream(baos);

		try {
		  out.writeUTF(user.getEmail());
		  out.writeUTF(user.getPassword());
		  
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		
		byte [] data = baos.toByteArray();
		
		try {
            twitterStore.addRecord(data,
                                0,
                                data.length);
		} catch (RecordStoreException rse) {
	        System.out.println(rse);
	        rse.printStackTrace();
        }
	}
	
	/**
	 * Each call appends a record. getFacebookToken returns the newest, so the token written last
	 * wins.
	 */
	public static void addFacebookToken(String token) {
		createFacebookStore();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream      out = new DataOutputStream(baos);

		try {
		  out.writeUTF(token);
		  
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		
		byte [] data = baos.toByteArray();
		
		try {
            facebookStore.addRecord(data,
                                0,
                                data.length);
		} catch (RecordStoreException rse) {
	        System.out.println(rse);
	        rse.printStackTrace();
        }
	}
	
	/**
	 * Opens or creates the store only once. On failure the field stays null and the next call
	 * tries again. The other create methods follow the same pattern.
	 */
	public static void createRecordStore() {
		if(loginStore == null) {
			try {
				loginStore = RecordStore.openRecordStore(loginStoreName, true);
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	public static void createLocationRecordStore() {
		if(locationStore == null) {
			try {
				locationStore = RecordStore.openRecordStore(locationStoreName, true);
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	public static void createApplicationRecordStore() {
		if(applicationStore == null) {
			try {
				applicationStore = RecordStore.openRecordStore(applicationStoreName, true);
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void createTwitterRecordStore() {
		if(twitterStore == null) {
			try {
				twitterStore = RecordStore.openRecordStore(twitterStoreName, true);
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void createStationStore() {
		if(stationStore == null) {
			try {
				stationStore = RecordStore.openRecordStore(stationStoreName, true);
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void createFacebookStore() {
		if(facebookStore == null) {
			try {
				facebookStore = RecordStore.openRecordStore(facebookStoreName, true);
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Rebuilds Coordinates from two doubles, latitude then longitude, as setLocation writes them.
	 * Altitude is not stored, so Float.NaN marks it as unknown.
	 */
	public static Coordinates getLocationCoordinates() {
		try {
			
			createLocationRecordStore();
			
			if(locationStore.getNumRecords() == 0) {
				return null;
			}
			
			int id = locationStore.getNextRecordID() - 1;

			ByteArrayInputStream bais = new ByteArrayInputStream(locationStore.getRecord(id));
			DataInputStream in = new DataInputStream(bais);
			
			double lat = in.readDouble();
			double lng = in.readDouble();
			
			return new Coordinates(lat, lng, Float.NaN);

		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * A null argument is ignored, leaving the previous location record as the newest.
	 */
	public static void setLocation(Coordinates coords) {
		
		if(coords == null)
			return;
		
		createLocationRecordStore();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream      out = new DataOutputStream(baos);

		try {
		  out.writeDouble(coords.getLatitude());
		  out.writeDouble(coords.getLongitude());
		  
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		
		byte [] data = baos.toByteArray();
		
		try {
            locationStore.addRecord(data,
                                0,
                                data.length);
		} catch (RecordStoreException rse) {
	        System.out.println(rse);
	        rse.printStackTrace();
        }
		

		
	}

	/**
	 * Stores only the station id as an int, so getLastStation returns a Station with just that id
	 * set.
	 */
	public static void recordStation(Station station) {
		
		createStationStore();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream      out = new DataOutputStream(baos);

		try {
		  out.writeInt(station.getStationId());
		  
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		
		byte [] data = baos.toByteArray();
		
		try {
            stationStore.addRecord(data,
                                0,
                                data.length);
		} catch (RecordStoreException rse) {
	        System.out.println(rse);
	        rse.printStackTrace();
        }
		

		
	}
	
	/**
	 * Writes the broadcast flag, then the report flag, matching BROADCAST_INDEX and REPORT_INDEX
	 * on read.
	 */
	public static void recordApplicationSettings(boolean broadcastFlag,boolean reportFlag) {
		createApplicationRecordStore();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream      out = new DataOutputStream(baos);

		try {
		  out.writeBoolean(broadcastFlag);
		  out.writeBoolean(reportFlag);
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		
		byte [] data = baos.toByteArray();
		
		try {
            applicationStore.addRecord(data,
                                0,
                                data.length);
		} catch (RecordStoreException rse) {
	        System.out.println(rse);
	        rse.printStackTrace();
        }
		

		
	}
	
	/**
	 * Both flags default to true. An empty store gets a true/true record written so later reads
	 * find one. If a read fails partway, the array keeps any flag already read and the default for
	 * the rest.
	 */
	public static boolean[] getApplicationSettings() {
		
		boolean[] returnSettings = {true, true};
		
		try {
			
			createApplicationRecordStore();
			
			if(applicationStore.getNumRecords() == 0) {
				recordApplicationSettings(true, true);
				return returnSettings;
			}
			
			int id = applicationStore.getNextRecordID() - 1;

			ByteArrayInputStream bais = new ByteArrayInputStream(applicationStore.getRecord(id));
			DataInputStream in = new DataInputStream(bais);
			
			returnSettings[BROADCAST_INDEX] = in.readBoolean();
			returnSettings[REPORT_INDEX] = in.readBoolean();
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return returnSettings;
	}
	
	/**
	 * Returns null when no station has been recorded or when reading fails.
	 */
	public static Station getLastStation() {
		try {
			
			createStationStore();
			
			if(stationStore.getNumRecords() == 0) {
				return null;
			}
			
			int id = stationStore.getNextRecordID() - 1;

			ByteArrayInputStream bais = new ByteArrayInputStream(stationStore.getRecord(id));
			DataInputStream in = new DataInputStream(bais);
			
			Station station = new Station();
			
			station.setStationId(in.readInt());

			return station;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Each store is handled in its own try block, so a failure on one does not stop deletion of
	 * the others.
	 */
	public static void Logout() {		
		try {
			// A record store cannot be deleted while open, so the login store is opened here if
			// needed just so it can be closed.
			if(loginStore == null) {
				createRecordStore();
			}
			loginStore.closeRecordStore();
			// Clearing the field makes the next create call open a fresh, empty store.
			loginStore = null;
			RecordStore.deleteRecordStore(loginStoreName);
		}catch(RecordStoreException e) {
			e.printStackTrace();
		}
		
		try {
			if(locationStore != null) {
				locationStore.closeRecordStore();
				locationStore = null;
			}
			// If the store was never created, deleteRecordStore throws
			// RecordStoreNotFoundException, which is printed and ignored.
			RecordStore.deleteRecordStore(locationStoreName);
		}catch(RecordStoreException e) {
			e.printStackTrace();
		}
		try {
			if(stationStore != null) {
				stationStore.closeRecordStore();
				stationStore = null;
			}
			RecordStore.deleteRecordStore(stationStoreName);
		}catch(RecordStoreException e) {
			e.printStackTrace();
		}
		try {
			if(applicationStore != null) {
				applicationStore.closeRecordStore();
				applicationStore = null;
			}
			RecordStore.deleteRecordStore(applicationStoreName);
		}catch(RecordStoreException e) {
			e.printStackTrace();
		}
		

		// Twitter and Facebook data are cleared too, through the same close-then-delete steps.
		logOutTwitter();
		logOutFacebook();
	}
	
	public static void logOutTwitter() {
		try {
			if(twitterStore != null) {
				twitterStore.closeRecordStore();
				twitterStore = null;
			}
			RecordStore.deleteRecordStore(twitterStoreName);
		}catch(RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	public static void logOutFacebook() {
		try {
			if(facebookStore != null) {
				facebookStore.closeRecordStore();
				facebookStore = null;
			}
			RecordStore.deleteRecordStore(facebookStoreName);
		}catch(RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the newest token record. After FacebookFacade.logOut that record holds LOGOUT_TOKEN
	 * rather than being absent.
	 */
	public static String getFacebookToken() {
		try {
			
			createFacebookStore();
			
			if(facebookStore.getNumRecords() == 0) {
				return null;
			}
			
			int id = facebookStore.getNextRecordID() - 1;

			ByteArrayInputStream bais = new ByteArrayInputStream(facebookStore.getRecord(id));
			DataInputStream in = new DataInputStream(bais);
			
			return in.readUTF();
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
