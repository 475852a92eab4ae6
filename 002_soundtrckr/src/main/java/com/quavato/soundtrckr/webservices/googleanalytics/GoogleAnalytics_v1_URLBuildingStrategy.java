/*
 * Builds Google Analytics event-tracking GIF request URLs and keeps a visitor id with first and
 * last visit times in an RMS record store named by gaStoreName. The constructor loads that record,
 * creates one on first run, and writes back the current visit. buildURL then reads these fields to
 * form the __utma cookie parameter. loadGACookie and saveGACookie each open and close the store
 * themselves.
 */
package com.quavato.soundtrckr.webservices.googleanalytics;

import com.quavato.soundtrckr.webservices.connectivity.URLEncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GoogleAnalytics_v1_URLBuildingStrategy implements URLBuildingStrategy {

	private String googleAnalyticsTrackingCode;
	private String refererURL = "http://www.referer.example";
	/**
	 * The value -1 marks that no stored id was loaded; the constructor checks it right after
	 * loadGACookie.
	 */
	private int uniqueIdentifier = -1;
	/**
	 * This is captured once per instance. It is the current visit in every URL and the last visit
	 * saved for the next run.
	 */
	private final long currentVisitTimestamp = System.currentTimeMillis();
	private long firstVisitTimestamp;
	private long lastVisitTimestamp;
	
	private static final String gaStoreName = "ga";
	private static final String TRACKING_URL_PREFIX = "http://www.google-analytics.com/__utm.gif";
	private static final Random random = new Random();
	private static String hostName = "localhost";
		
	public GoogleAnalytics_v1_URLBuildingStrategy (String accountName, String googleAnalyticsTrackingCode){	
		this(accountName, null, googleAnalyticsTrackingCode);	
	}

	public GoogleAnalytics_v1_URLBuildingStrategy (String accountName, String siteName, String googleAnalyticsTrackingCode){	
		
		this.googleAnalyticsTrackingCode = googleAnalyticsTrackingCode;
		loadGACookie();
		// If the id is still -1, no record was read, so a new id is drawn in the range -1 to
		// Integer.MAX_VALUE - 2. First and last visit then both equal the current visit.
		if(uniqueIdentifier == -1){
			uniqueIdentifier = random.nextInt(Integer.MAX_VALUE) - 1;
			firstVisitTimestamp = currentVisitTimestamp;
			lastVisitTimestamp = currentVisitTimestamp;
			saveGACookie();
		} else {
			// persist the current visit, but keep the previous one for this session's cookie
			long savedTimeStamp = lastVisitTimestamp;
			lastVisitTimestamp = currentVisitTimestamp;
			saveGACookie();
			lastVisitTimestamp = savedTimeStamp;
		}	
	}

	public String buildURL(FocusPoint point) {
		StringBuffer buffer = new StringBuffer(TRACKING_URL_PREFIX);
		buffer.append("?utmwv=4.8.1ma");
		// A new random utmn on each call makes every request URL differ, even for the same point.
		buffer.append("&utmn=" + random.nextInt());
		buffer.append("&utmcs=UTF-8");
		buffer.append("&utmsr=640x360");
		buffer.append("&utmsc=32-bit");
		buffer.append("&utmul=en-us");
		buffer.append("&utmje=1");
		buffer.append("&utmfl=9.0%20%20r28");
		buffer.append("&utmcr=1");
		// The title, event and URI are appended as the point returns them; encode is not called on
		// them.
		buffer.append("&utmdt=" + point.getContentTitle());
		buffer.append("&utmhn=" +hostName);
		buffer.append("&utmr=" +refererURL);
		buffer.append("&utmt=event");
		buffer.append("&utme="+point.getEvent()); // send event values
		buffer.append("&utmp="+point.getContentURI());
		buffer.append("&utmac="+googleAnalyticsTrackingCode);
		// For example, id 42 with first, last and current times of 1000, 2000 and 3000 gives
		// __utma%3D1.42.1000.2000.3000.2%3B, where %3D is '=' and %3B is ';'.
		buffer.append("&utmcc=__utma%3D1."+uniqueIdentifier+"."+firstVisitTimestamp+"."+lastVisitTimestamp+"."+currentVisitTimestamp+".2%3B");
		
		return buffer.toString();
	}

	public void saveGACookie() {
    	RecordStore recordStore = null;
		try {
			
	    	recordStore = RecordStore.openRecordStore(gaStoreName, true);
	    	
	    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    	DataOutputStream out = new DataOutputStream(byteArrayOutputStream);
	    	
	    	// The record layout is one int then two longs, 20 bytes in all. loadGACookie reads
	    	// them in the same order, so both methods must change together.
	    	out.writeInt(uniqueIdentifier); // 1.<your-unique-id>.
	    	out.writeLong(firstVisitTimestamp); // <first-visit-timestamp>
	    	out.writeLong(lastVisitTimestamp); // <last-visit-timestamp>
	    	
	    	byte[] bytes = byteArrayOutputStream.toByteArray();
	        
    	    int numRecords = recordStore.getNumRecords();

    		// When records exist, every one is overwritten with the same bytes; otherwise a single
    		// record is added.
    		if(numRecords>0){
    			
    			RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
        		while(recordEnumeration.hasNextElement()) {   	            
        			recordStore.setRecord(recordEnumeration.nextRecordId(), bytes, 0, bytes.length);
        		}
        		
        	} else {
        		
        		recordStore.addRecord(bytes, 0, bytes.length);
        		
        	}
    		
		} catch (RecordStoreException e) {
			
		} catch (IOException e) {
			
		} finally {
			
			// This runs after success or after a swallowed exception, so the store is closed
			// either way and a failed save goes unreported.
			if (recordStore != null) {
	        	try {
					recordStore.closeRecordStore();
				} catch (RecordStoreException e) {
					// what can we do here
				}
			}
        	
        }
	}
	
	public void loadGACookie() {
		
		RecordStore recordStore = null;
		try {
			
	    	recordStore = RecordStore.openRecordStore(gaStoreName, true);
	    	
	    	int numRecords = recordStore.getNumRecords();
    		// Returning here still runs finally, so the store is closed and the fields keep their
    		// current values.
    		if(numRecords == 0) return;
    		
    		RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);

    		// Only the first enumerated record is read.
    		if(recordEnumeration.hasNextElement()) {   
    			
    			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordEnumeration.nextRecord());
    			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
	            
    			// If a later read throws, the id read here stays set while the timestamps keep
    			// their earlier values.
    			uniqueIdentifier = dataInputStream.readInt(); // 1.<your-unique-id>.
    			firstVisitTimestamp = dataInputStream.readLong(); // <first-visit-timestamp>
    			lastVisitTimestamp = dataInputStream.readLong(); // <last-visit-timestamp>
	            
        	}
		
		} catch (Exception e) {
			// a missing or unreadable cookie leaves the defaults in place

		} finally {
			
			if (recordStore != null) {
	        	try {
					recordStore.closeRecordStore();
				} catch (RecordStoreException e) {
					// What can we do here
				}
			}
			
        }
	}
	/**
	 * The new value replaces utmr in every later buildURL call.
	 */
	public void setRefererURL(String refererURL) {	
		this.refererURL = refererURL;
	}
	
	public String encode(String txt) {
		// This value is returned unchanged when encoding throws.
		String txtEncoded="Default";
		try {
			txtEncoded = URLEncoder.encode(txt, "UTF-8");
		} catch (Exception e) { e.printStackTrace();	}
		return txtEncoded;
	}
}
