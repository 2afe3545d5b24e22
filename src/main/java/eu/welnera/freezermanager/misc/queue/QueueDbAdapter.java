/*
 * Wraps the queue table (queueId, type, message) in the app's DatabaseHelper database. The
 * constructor opens it writable, and callers must call close when they are done.
 */
package eu.welnera.freezermanager.misc.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import eu.welnera.freezermanager.db.DatabaseHelper;

public class QueueDbAdapter {
	private SQLiteDatabase db;
	private Context context;
	private DatabaseHelper dbHelper;

	public QueueDbAdapter(Context ctx) {
		this.context = ctx;
		open();
	}

	private QueueDbAdapter open() throws SQLException {
		if (db == null) {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getWritableDatabase();
		}
		return this;
	}

	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	public void insert(String type, byte[] message) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("message", message);

		db.insert("queue", null, values);
	}

	public int getQueueSize() {
		// count(*) always returns exactly one row, so moveToNext needs no check.
		Cursor c = db.rawQuery("select count(*) antal from queue", null);
		c.moveToNext();
		int antal = c.getInt(0);
		c.close();

		return antal;
	}

	public void deleteElement(int queueId) {
		db.execSQL("delete from queue where queueId = " + queueId);
	}

	public QueueDO getFirstElement() {
		QueueDO q = null;
		int index;
		// Ascending queueId makes the row with the lowest id the head of the queue.
		Cursor c = db.rawQuery("select queueId, type,  message from queue order by queueId", null);

		// Only the first row is read; an empty table leaves q null.
		if (c.moveToNext()) {
			index = 0;
			q = new QueueDO();

			q.setQueueId(c.getInt(index++));
			q.setType(c.getString(index++));
			q.setMessage(c.getBlob(index++));
		}
		c.close();

		return q;
	}

	public QueueDO getFirstElementAndDelete() {
		QueueDO q = null;
		try {
			// beginTransaction takes an exclusive lock, so the read and the delete act as one step
			// and the row is removed only when the transaction commits.
			db.beginTransaction();
			q = getFirstElement();
			if (q != null) {
				deleteElement(q.getQueueId());
			}
			// Also marked successful when the table is empty; the commit then changes nothing.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return q;
	}

}
