/*
 * Keeps one process-wide list of bus records behind static synchronized methods, so adds and
 * clears from different threads run one at a time; a null record passed to add is ignored.
 */
package com.ralnozo.sjtvim.bybus.model;

import java.util.ArrayList;
import java.util.List;

public class RecordStore {
	private static List<BusRecord> records = new ArrayList<BusRecord>();

	public static synchronized List<BusRecord> getRecords() {
		return records;
	}

	public static synchronized void addRecord(BusRecord record) {
		if(record != null){
			if(records == null){
				records = new ArrayList<BusRecord>();
			}

			records.add(record);
		}
	}
	
	public static synchronized void clearRecords(){
		try{
			records.clear();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
