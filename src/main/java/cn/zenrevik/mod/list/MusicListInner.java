/*
 * Keeps an in-memory music list and mirrors it into the kwhd_list and kwhd_music tables. Mutators
 * change the items under one reentrant lock and record what must be written: dirty for list
 * fields, musicDirty plus deletedIds and modifiedMusic for music rows, and a storage id of 0 on
 * each item still to be inserted. saveAsync later runs saveListInfo on a pool thread, then
 * deletes, updates and inserts music rows in one transaction, and clears that record only when all
 * of it succeeds. musicIds caches music keys so index lookups can reject absent music without
 * scanning.
 */
package cn.zenrevik.mod.list;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.kwmusichd.App;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MusicListInner extends MusicList<Music> {

	/**
	 * Shared by all instances; because incrementAndGet runs before the value is used, the first
	 * list gets id 2, the next 3, and so on.
	 */
	private static AtomicLong ID_GENERATOR = new AtomicLong(1);
	/** In-memory id, unique per instance. */
	private long listId;
	
	static String TAG = "MusicListInner";

	/**
	 * Row id of this list in kwhd_list; 0 means not stored yet, and saveListInfo then looks up or
	 * inserts the row and passes this id into every music row it writes.
	 */
	private long storageId;


	public String listSource = "new";

	/**
	 * Set when a list-level field changes; saveListInfo writes the kwhd_list row only while this
	 * is set or the list is unstored.
	 */
	boolean dirty;
	
	public int index;


	private int version;
	private int syncFlag;

	private int radioId;

	public KwDate createTime = new KwDate();

	/**
	 * Keys of music added to the list; removals leave their keys here until rebuildIdCache runs,
	 * so a hit may be stale, while a miss lets the index lookups return -1 at once.
	 */
	private Collection musicIds = new HashSet();

	/**
	 * Storage ids of removed rows, deleted from kwhd_music on the next save.
	 */
	Collection deletedIds = new HashSet();

	/**
	 * musicDirty says music rows need saving; modifiedMusic holds stored items whose rows must be
	 * updated.
	 */
	boolean musicDirty;
	Collection modifiedMusic = new HashSet();
	/**
	 * Reentrant, so methods already holding it can call resetStorageIds or setStorageId, which
	 * lock again.
	 */
	Lock lock = new ReentrantLock();
	/**
	 * Set while a save is queued or running, so saveAsync starts no second one.
	 */
	boolean saving;

	public MusicListInner(ListType type) {
		super(type);
		listId = ID_GENERATOR.incrementAndGet();
	}

	public MusicListInner(ListType type, String name) {
		super(type, name);
		listId = ID_GENERATOR.incrementAndGet();
	}

	public void setName(String name) {
		lock.lock();
		try {
			// A null name is ignored, and dirty is only raised by a real change.
			if (name == null)
				return;
			if (this.name == null || !this.name.equals(name)) {
				this.name = name;
				dirty = true;
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void setTag(String tag) {
		lock.lock();
		try {
			String comTag = tag == null ? "" : tag;
			if (this.tag == null || !this.tag.equals(comTag)) {
				this.tag = tag;
				dirty = true;
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void setSource(String source) {
		String comSource = source == null ? "" : source;
		if (this.source == null || !this.source.equals(comSource)) {
			lock.lock();
			try {
				this.source = source;
				dirty = true;
			} finally {
				lock.unlock();
			}
		}
	}

	public void setVersion(int version) {
		// Negative versions are ignored.
		if (version >= 0 && this.version != version) {
			lock.lock();
			try {
				this.version = version;
				dirty = true;
			} finally {
				lock.unlock();
			}
		}
	}
	
	public void setPicture(String picture) {
		String comSource = picture == null ? "" : picture;
		if (this.title == null || !this.title.equals(comSource)) {
			lock.lock();
			try {
				this.title = picture;
				dirty = true;
			} finally {
				lock.unlock();
			}
		}
	}

	public void setSyncFlag(int flag) {
		lock.lock();
		try {
			// A negative flag is stored as 0 and always marks the list dirty, even when it was
			// already 0.
			if (flag < 0) {
				syncFlag = 0;
				dirty = true;
				return;
			}
			if (this.syncFlag != flag) {
				syncFlag = flag;
				dirty = true;
			}
		} finally {
			lock.unlock();
		}
	}

	public void setRadioId(int radioId) {
		lock.lock();
		// Negative radio ids are ignored.
		if (radioId < 0) {
			lock.unlock();
			return;
		}
		try {
			if (this.radioId != radioId) {
				this.radioId = radioId;
				dirty = true;
			}
		} finally {
			lock.unlock();
		}
	}



	public long getId() {
		return listId;
	}

	public long getStorageId() {
		return storageId;
	}
	public int getRadioId() {
		return radioId;
	}

	public int getVersion() {
		return version;
	}

	public int getSyncFlag() {
		return syncFlag;
	}

	public void setDirty(boolean dirty) {
		lock.lock();
		try {
			this.dirty = dirty;
		} finally {
			lock.unlock();
		}
	}

	public void sortMusic(Comparator comparator) {
		lock.lock();
		try {
			// Every item loses its stored row here, so the next save deletes the old rows and
			// inserts the whole list again in sorted order.
			Collections.sort(items, comparator);
			resetStorageIds();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Object clone() {
		return copy2();
	}

	@Override
	public MusicList copy() {
		return copy2();
	}

	/**
	 * Casts the superclass copy, so that copy must be a MusicListInner or a ClassCastException
	 * follows; clone and copy both end here.
	 */
	public MusicListInner copy2() {
		return (MusicListInner) super.copy();
	}

	public boolean add(Music cs) {
		boolean ret = cs != null;
		if (ret) {
			// A storage id of 0 marks the item for insertion on the next save, even if it arrived
			// with a row id.
			if (cs.getStorageId() != 0) {
				cs.setStorageId(0);
			}
			lock.lock();
			try {
				musicIds.add(cs.getMusicKey());
				items.add(cs);
				musicDirty = true;
			} finally {
				lock.unlock();
			}
		}
		return ret;
	}

	public boolean addAllAt(int location, Collection collection) {
		if (collection == null || collection.isEmpty())
			return false;
		// location may equal size, which appends at the end.
		if (location < 0 || location > this.size())
			return false;
		for (Iterator iter = collection.iterator(); iter.hasNext();) {
			Music music = (Music) iter.next();
			if (music.getStorageId() != 0) {
				music.setStorageId(0);
			}
			musicIds.add(music.getMusicKey());
		}
		lock.lock();
		try {
			items.addAll(location, collection);
			// Inserting in the middle shifts later positions, so all stored rows are dropped and
			// rewritten in the new order.
			resetStorageIds();
		} finally {
			lock.unlock();
		}
		return true;
	}

	public boolean addAllMusic(List collection) {
		if (collection == null || collection.isEmpty())
			return false;

		for (Iterator iter = collection.iterator(); iter.hasNext();) {
			Music music = (Music) iter.next();
			if (music.getStorageId() != 0) {
				music.setStorageId(0);
			}
			musicIds.add(music.getMusicKey());
		}
		lock.lock();
		try {
			// Appending keeps existing rows valid; only the new items, with storage id 0, are
			// inserted on save.
			items.addAll(collection);
			musicDirty = true;
		} finally {
			lock.unlock();
		}
		return true;
	}

	@Override
	public void attachMusic(Music m) {
		// Unstored music is skipped, since the next save inserts it anyway; only stored items
		// already in the list are queued for an update.
		if (m.getStorageId() <= 0)
			return;
		lock.lock();
		try {
			if (indexOfItem(m) == -1) {
	            LogMgr.e(TAG, "MusicInfoBeModify: no music");
				return;
			}
			if (!modifiedMusic.contains(m)) {
				musicDirty = true;
				modifiedMusic.add(m);
			}				
		} finally {
			lock.unlock();
		}
	}

	public void clearAll() {
		// An empty list returns at once and is not marked as changed.
		if (items.size() == 0)
			return;
		lock.lock();
		try {
			modifiedMusic.clear();
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				Music m = (Music) iter.next();
				// Only stored items need their rows deleted; unsaved ones simply vanish.
				if (m.getStorageId() > 0) {
					deletedIds.add(m.getStorageId());
				}
			}
			items.clear();
			musicIds.clear();
			musicDirty = true;
		} finally {
			lock.unlock();
		}
	}

	/** Marks every stored row for deletion so the whole list is inserted again on the next save. */
	private void resetStorageIds() {
		lock.lock();
		try {
			musicDirty = true;
			modifiedMusic.clear();
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				Music m = (Music) iter.next();
				// After the reset every item has storage id 0, so insertNewMusic writes all of
				// them.
				if (m.getStorageId() > 0) {
					deletedIds.add(m.getStorageId());
					m.setStorageId(0);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public boolean removeRange(int location, int length) {
		// Example: with 10 items, location 8 and length 2 is accepted, while length 3 returns
		// false and changes nothing.
		if (location < 0 || length <= 0 || location + length > items.size()) {
			return false;
		}
		lock.lock();
		try {
			for (int i = location; i < (location + length); i++) {
				Music m = (Music) items.get(i);
				if (m.getStorageId() > 0) {
					this.musicDirty = true;
					deletedIds.add(m.getStorageId());
					modifiedMusic.remove(m);
				}
			}
			// Keys of the removed music stay in musicIds until rebuildIdCache decides to rebuild.
			items.removeRange(location, location + length);
			rebuildIdCache();
		} finally {
			lock.unlock();
		}
		return true;
	}

	public boolean removeAllMusic(Collection c) {
		if (c == null || c.isEmpty())
			return false;
		lock.lock();
		try {
			// Matches are nulled rather than removed so later positions do not shift during the
			// scan.
			for (int i = 0; i < items.size(); i++) {
				if (!c.contains(items.get(i)))
					continue;
				Music m = (Music) items.get(i);
				if (m.getStorageId() > 0) {
					this.musicDirty = true;
					deletedIds.add(m.getStorageId());
				}
				items.set(i, null);
			}
			// compact the remaining entries to the front, then cut off the tail
			int freeIndex = 0;
			for (int i = 0; i < items.size(); i++) {
				Object o = items.get(i);
				if (o == null)
					continue;
				if (freeIndex < i) {
					items.set(freeIndex, o);
					items.set(i, null);
				}
				freeIndex++;
			}
			// Example: [A, B, C, D] with B removed becomes [A, null, C, D], compacts to [A, C, D,
			// null] with freeIndex 3, and the tail from 3 is cut.
			if (freeIndex < items.size()) {
				items.removeRange(freeIndex, items.size());
			}
			rebuildIdCache();
			return true;
		} finally {
			lock.unlock();
		}
	}

	public boolean removeAtIndices(Collection indices) {
		if (indices == null || indices.isEmpty())
			return false;
		lock.lock();
		try {
			// Each index refers to the position before any removal, because entries are nulled,
			// not removed; out-of-range indices are skipped, and a repeated index finds null and
			// changes nothing.
			for (Iterator iter = indices.iterator(); iter.hasNext();) {
				int index = ((Integer) iter.next()).intValue();
				if (index < 0 || index >= items.size())
					continue;
				Music m = (Music) items.get(index);
				if (m != null && m.getStorageId() > 0) {
					musicDirty = true;
					deletedIds.add(m.getStorageId());
					modifiedMusic.remove(m);
				}
				items.set(index, null);
			}
			// compact the remaining entries to the front, then cut off the tail
			int freeIndex = 0;
			for (int i = 0; i < items.size(); i++) {
	            Object o = items.get(i);
				if (o == null)
					continue;
				if (freeIndex < i) {
					items.set(freeIndex, o);
					items.set(i, null);
				}
	            freeIndex++;
			}
			items.removeRange(freeIndex, items.size());
			rebuildIdCache();
			return true;
		} finally {
			lock.unlock();
		}
	}

	/** Rebuilds the key cache once it has grown to more than twice the list size. */
	private void rebuildIdCache() {
		// Example: 120 cached keys and 50 items gives 60 > 50, so the cache is rebuilt from the 50
		// items; with 50 or fewer keys it is never rebuilt.
		if(musicIds.size() > 50 && musicIds.size()/2 > items.size()){
			musicIds.clear();
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				Music m = (Music) iter.next();
				musicIds.add(m.getMusicKey());
			}
		}
	}

	public Music removeAt(int index) {
		// Returns null for an out-of-range index, otherwise the removed music.
		if (index >= 0 && index < size()) {
			lock.lock();
			try {
				Music m = (Music) items.get(index);
	            if (m.getStorageId() > 0) {
					this.musicDirty = true;
					deletedIds.add(m.getStorageId());
					modifiedMusic.remove(m);
				}
				items.remove(index);
				rebuildIdCache();
				return m;
			} finally {
				lock.unlock();
			}
		}
		return null;
	}

	public boolean removeMusic(Music m) {
		if (m == null)
			return false;
		lock.lock();
		try {
			// Returns true even when m was not in the list.
			if (items.remove(m)) {
	            if (m.getStorageId() > 0) {
					this.musicDirty = true;
					deletedIds.add(m.getStorageId());
					modifiedMusic.remove(m);
				}
			}
			rebuildIdCache();
			return true;
		} finally {
			lock.unlock();
		}
	}

	public Music set(int location, Music music) {
		if (music == null || location < 0 || location >= items.size() || music == null)
			return null;
		Music old = (Music) items.get(location);
		// Putting the same object back changes nothing and does not mark the list.
		if (old == music) {
			return old;
		}
		if (App.IS_DEBUG) {
			if (items.contains(music)) {
				LogMgr.e(TAG, "set: set exists object");
			}
		}
		lock.lock();
		try {
			// An incoming storage id is cleared so the item either inherits the old row below or
			// is inserted as new.
			if (music.getStorageId() != 0) {
				LogMgr.e(TAG, "Set: storageid != 0");
				music.setStorageId(0);
			}
			musicDirty = true;
			// the new entry takes over the stored row of the replaced one
			if (old.getStorageId() > 0) {
                music.setStorageId(old.getStorageId());
				modifiedMusic.remove(old);
				modifiedMusic.add(music);
			}
			// The replaced music's key stays cached; only the new key is added.
			musicIds.add(music.getMusicKey());
			old = (Music) items.set(location, music);
		} finally {
			lock.unlock();
		}
		return old;
	}

	@Override
	public void setOrder(int order) {
		lock.lock();
		try {
			if (this.order != order) {
				this.order = order;
				dirty = true;
			}
		} finally {
			lock.unlock();
		}
	}

	public void setStorageId(long storageId) {
		lock.lock();
		try {
			// Zero or negative ids are stored as 0, meaning unstored.
			if (0 >= storageId) {
				this.storageId = 0;
				return;
			}
			this.storageId = storageId;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * uid and username are only stored for non-shared types with a non-empty username; shared
	 * types get an empty username, matching how saveListInfo finds shared rows by type alone.
	 */
	private ContentValues buildListValues(long uid, String username) {
		ContentValues values = new ContentValues();
		values.put("cloudid", Integer.valueOf(getRadioId()));
		values.put("name", StringUtils.getNotNullString(getName()));
		values.put("showname", StringUtils.getNotNullString(getTitle()));
		if (!TextUtils.isEmpty(username) && !ListType.SHARED_TYPES.contains(getType())) {
			values.put("username", username);
			values.put("uid", uid);
		} else {
			values.put("username", "");
		}
		values.put("type", getType().toString());
		values.put("picture", StringUtils.getNotNullString(getTag()));
		values.put("listpath", StringUtils.getNotNullString(getSource()));
		values.put("version", Integer.valueOf(getVersion()));
		values.put("syncflag", Integer.valueOf(getSyncFlag()));
		values.put("radioid", Integer.valueOf(getOrder()));
		values.put("listsource", StringUtils.getNotNullString(listSource));
		values.put("createtime", StringUtils.getNotNullString(createTime.toDateTimeString()));

		return values;
	}
	/**
	 * Returns false only when a save is already underway; true otherwise, including when nothing
	 * needed saving and no job was started.
	 */
	public boolean saveAsync(final long uid, final String username) {
		if (saving)
			return false;
		// An unstored list is saved even when no flag is set, so that its row gets created.
		if (getStorageId() == 0 || dirty || musicDirty) {
			LogMgr.d(TAG, "save(start):" + name + ", username " + username + ", listSaveFlag " + dirty + ", musicSaveFlag " + musicDirty +", modify num " + modifiedMusic.size() + ", delete num " + deletedIds.size());
			saving = true;
			KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new Runnable() {

				@Override
				public void run() {
					boolean ok = false;
					// The whole job holds the list lock, so mutators on other threads wait until
					// the save finishes, and the flags cleared below cannot wipe out their
					// changes.
					lock.lock();
					try {
						// The list row comes first because each music row is written with the
						// list's storage id.
						if (!saveListInfo(uid, username))
							return;
						// Only list fields changed, so the save counts as complete without
						// touching kwhd_music.
						if (!musicDirty) {
							ok = true;
							return;
						}
						SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
						if (!db.isOpen()) {
							return;
						}
						String key = "MusicInnerList.save";
						DataBaseManager.getInstance().acquire(key);
						db.beginTransaction();
						try {
							// Rows of removed music go first, then stored items in modifiedMusic
							// are updated, then items with storage id 0 are inserted and receive
							// their new ids.
							deleteRemovedMusic(db);
							updateModifiedMusic(db);
							insertNewMusic(db);
							db.setTransactionSuccessful();
							ok = true;
						} catch (Exception e) {
							e.printStackTrace();
			                LogMgr.e(TAG, "save(error):" + e.getMessage());
						} finally {
							try {
								db.endTransaction();
							} catch (Exception e) {
							}
							DataBaseManager.getInstance().release();
						}
					} catch (Exception e1) {
			            LogMgr.e(TAG, "save2(error):" + e1.getMessage());
					} finally {
						saving = false;
						// Flags and pending sets are cleared only on success, so a failed save is
						// retried in full by the next saveAsync.
						if (ok) {
							dirty = false;
							musicDirty = false;
							deletedIds.clear();
							modifiedMusic.clear();
						}
						lock.unlock();
					}
				}
				
			});
		}
		return true;
	}

	private boolean deleteRemovedMusic(SQLiteDatabase db) {
		if (deletedIds.size() == 0)
			return true;
		Iterator iter = deletedIds.iterator();
		db.beginTransaction();
		try {
			// A failing row is logged and skipped, so the remaining rows are still deleted; a
			// delete count other than 1 is logged as well.
			while (iter.hasNext()) {
				try {
					long id = (Long) iter.next();
					String s = Long.toString(id);
					int ret = db.delete("kwhd_music", "id = ?", new String[] { s });
					if (ret != 1) {
						LogMgr.e(TAG, "deleteMusic(error):ret = " + ret);
					}
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "deleteMusic(error):" + e.getMessage());
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLException e2) {
			return true;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	private boolean updateModifiedMusic(SQLiteDatabase db) {
		if (modifiedMusic.size() == 0)
			return true;
		Iterator iter = modifiedMusic.iterator();

		db.beginTransaction();
		try {
			while (iter.hasNext()) {
				Music m = (Music) iter.next();
				// Items without a stored row are only logged here; insertNewMusic writes them.
				if (m.getStorageId() != 0) {
					try {
						String[] whereArgs = { Long.toString(m.getStorageId()) };
	                    long ret = db.update("kwhd_music", m.toContentValues(getStorageId()), "id = ?",
								whereArgs);
						if (ret != 1) {
	                        LogMgr.e(TAG, "modifyMusic(error):" + ret);
						}
					} catch (SQLException e) {
						e.printStackTrace();
		                LogMgr.e(TAG, "modifyMusic(error):" + e.getMessage());
					}
				} else {
	                LogMgr.e(TAG, "modifyMusic(error):no id");
				}
			}
			db.setTransactionSuccessful();
		}  catch (Exception e2) {
			return true;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	private boolean insertNewMusic(SQLiteDatabase db) {
		if (items.size() == 0)
			return true;
		Iterator iter = items.iterator();

		db.beginTransaction();
		try {
			while (iter.hasNext()) {
				Music m = (Music) iter.next();
				// Only unstored items are inserted, in list order, and the row id returned by
				// insert becomes the item's storage id so later saves update that row.
				if (m.getStorageId() == 0) {
					try {
	                	long ret = db.insert("kwhd_music", null, m.toContentValues(getStorageId()));
	                    if (ret == -1) {
	                        LogMgr.e(TAG, "saveMusic(error): insert " + name);
						}
	                    m.setStorageId(ret);
					} catch (SQLException e) {
						e.printStackTrace();
	                    LogMgr.e(TAG, "saveMusic(error):" + e.getMessage());
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e2) {
			return true;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	public boolean appendMusic(Music cs) {
		// Accepts only music that already has a stored row and does not raise musicDirty, so
		// nothing is written for it on save.
		boolean ret = cs != null && cs.getStorageId() > 0;
		if (ret) {
			lock.lock();
			try {
				items.add(cs);
				musicIds.add(cs.getMusicKey());
			} finally {
				lock.unlock();
			}
		}
		return ret;
	}
	
	@Override
	public int indexOfMusic(Music cs, int index){
		// A key absent from the cache proves the music is not in the list; a present key may be
		// stale, so the superclass search still runs.
		if(!musicIds.contains(cs.getMusicKey())){
			return -1;
		}
		return super.indexOfMusic(cs, index);
	}

	@Override
	public int indexOfFirst(Music music) {
		if (!musicIds.contains(music.getMusicKey())) {
			return -1;
		}
		return super.indexOfMusic(music, 0);
	}

	public boolean saveListInfo(long uid, String username) {
		if (username == null) {
			username = "";
		}
		lock.lock();
		try {
			// A stored list with unchanged fields needs no write.
			if (!dirty && getStorageId() != 0) {
				return true;
			}
	
			SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
			if (!db.isOpen()) {
                LogMgr.e(TAG, "save(error):db no open");
				return false;
			}
	
			String key = "MusicInnerList.saveListInfo";
			DataBaseManager.getInstance().acquire(key);
	
			db.beginTransaction();
	
			try {
				// lists that exist only once look up their stored row by type
				if (getStorageId() == 0
						&& ListType.UNIQUE_TYPES
								.contains(getType())) {
					Cursor cur = null;
					// Shared types match by type alone; other unique types match per uid.
					if (ListType.SHARED_TYPES.contains(getType())) {
						cur = db.query("kwhd_list", null, "type = ?",
								new String[] { getType().toString() },
								null, null, null);
					} else {	
						cur = db.query("kwhd_list", null, "uid = ? and type = ?",
								new String[] { String.valueOf(uid),
										getType().toString() }, null,
								null, null);
					}
					// Only the first matching row is used; its id becomes this list's storage id,
					// so the update below writes into that row.
					if (cur != null && cur.getCount() > 0) {
						cur.moveToNext();
						int id = cur.getInt(cur.getColumnIndex("id"));
						setStorageId(id);
						cur.close();
					} else if (cur != null) {
						cur.close();
					}
				}
	
				if (getStorageId() != 0 && dirty) {
					String s = Long.toString(getStorageId());
					long ret = db.update("kwhd_list",
							buildListValues(uid, username), "id = ?",
							new String[] { s });
					if (ret != 1) {
						LogMgr.e(TAG, "saveListInfo(update error):"
										+ name);
					}
				} else if (getStorageId() == 0) {
					// A list of the same name already stored for this uid makes the save return
					// false without inserting.
					Cursor cur = db.query("kwhd_list", null, "uid = ? and name = ?",
							new String[] { String.valueOf(uid), name}, null,
							null, null);
					if (cur != null && cur.getCount() > 0) {
						cur.close();
						return false;
					}
					if (cur != null) {
						cur.close();
					}
					long ret = db.insert("kwhd_list", null,
							buildListValues(uid, username));
					// Insert returns -1 on failure; otherwise the new row id becomes the list's
					// storage id.
					if (ret != -1) {
						setStorageId(ret);
					} else {
						LogMgr.e(TAG, "saveListInfo(insert error):"
										+ name);
					}
				}
	            db.setTransactionSuccessful();
			} catch (SQLException e) {
			    e.printStackTrace();
	            LogMgr.e(TAG, "saveListInfo(error):" + e.getMessage());
				return false;
			} finally {
				try {
                    db.endTransaction();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
				DataBaseManager.getInstance().release();
			}
			// Reached only when the transaction block finished without an SQLException.
			dirty = false;
			return true;
		}catch (Exception e) {
            LogMgr.e(TAG, "saveListInfo:" + e.getMessage());
			return false;
		}finally{
			lock.unlock();
		}
	}

	/** Folds the ids of all music into a rotating XOR checksum kept within 32 bits. */
	public long computeChecksum() {
		long ret = 0;
        for (Iterator iter = this.iterator(); iter.hasNext();) {
			Music m = (Music) iter.next();
			// Items with rid 0 or below leave the checksum unchanged.
			long id = m.rid;
			if (id > 0) {
				ret = ret ^ id;
                // Example: starting from 0, rid 3 gives 3, which rotates to 0x80000001; a
                // following rid 1 gives 0x80000000, which rotates to 0x40000000.
                ret = ((ret & 1) << 31) | ((ret >> 1) & 0x7fffffff);
			}
		}
		return ret;
	}

}
