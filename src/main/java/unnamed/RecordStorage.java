/*
 * Wraps one record store opened or created by name, reads its first record and reports sizes, and
 * offers static helpers that delete stores. Every RMS failure is swallowed and shows up as null,
 * false or 0.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage {
	RecordStore store = null;

	public RecordStorage(String recordName) {
		this(recordName, true);
	}

	private RecordStorage(String recordName, boolean canCreate) {
		try { store = RecordStore.openRecordStore(recordName, true); } 
		catch(Exception e) { store = null; }
	}
	
	/**
	 * Only record id 1 is read; a missing store or record gives null.
	 */
	public final byte[] readRecord() {
		try { 
			if(store == null) return null;
			return store.getRecord(1); } 
		catch (Exception e) { }
		return null;
	}
	
	/**
	 * Returns true only when an open store was closed; afterwards the store reference is null.
	 */
	public final boolean close() {
		boolean closed = false;
		if(store != null) {
			try { 
				store.closeRecordStore(); 
				store = null;
				closed = true;
				} catch (RecordStoreException e) { }
		} 
		return closed;
	}
	
	/**
	 * With free set, reports the bytes still available, otherwise the bytes used; 0 when no store
	 * is open.
	 */
	public final int size(boolean free) {
		int s = 0;
		if(store == null) return s;
		try {
			s = free ? store.getSizeAvailable() : store.getSize();
		} catch (RecordStoreNotOpenException e) {
			
		} 
		return s; 
	}	
	    	
	 static void delete(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreException e) { }
	}

	
	 public static void deleteAllExcept(String curRms) {
		 String[] all = RecordStore.listRecordStores();
		 int count = countOf(all);
		// One try covers the whole loop, so the first failed deletion ends it.
		try { 
			String item;
			for(int i=0;i < count; i++)
				if(!(item = all[i]).equals(curRms)) RecordStore.deleteRecordStore(item); 
		} catch(Exception e) { }
	}
	 
	 protected static int countOf(String[] lst) {
		 return lst != null ? lst.length : 0;	
	 }
	
	 protected static int count() {return countOf(RecordStore.listRecordStores());}
	
}
