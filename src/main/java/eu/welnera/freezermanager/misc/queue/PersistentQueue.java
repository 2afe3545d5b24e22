/*
 * A queue whose elements are kept in a database table instead of memory. offer serializes an
 * element with Java serialization, stores it through QueueDbAdapter under its class name, and
 * starts QueueConsumerService. peek and poll read the row with the lowest queueId and deserialize
 * it; poll also deletes that row. size counts the rows. Each call opens and closes its own
 * adapter, so no database handle is held between calls.
 */
package eu.welnera.freezermanager.misc.queue;

import android.content.Context;
import android.content.Intent;

import eu.welnera.freezermanager.service.QueueConsumerService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.AbstractQueue;
import java.util.Iterator;

public class PersistentQueue<E extends QueueElementInterface> extends AbstractQueue<E> {

	private Context ctx;

	public PersistentQueue(Context ctx) {
		super();
		this.ctx = ctx;
	}

	@Override
	public boolean offer(E e) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream oOut;
		try {
			oOut = new ObjectOutputStream(out);
			// Every field of the element must be serializable; otherwise a
			// NotSerializableException, which is an IOException, makes offer return false and
			// nothing is stored.
			oOut.writeObject(e);
			oOut.flush();
			oOut.close();

			QueueDbAdapter dbAdapter = new QueueDbAdapter(ctx);
			dbAdapter.insert(e.getClass().getCanonicalName(), out.toByteArray());
			dbAdapter.close();

			// Started after every successful insert, even when the service is already running.
			ctx.startService(new Intent(ctx, QueueConsumerService.class));
			return true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public E peek() {
		QueueDbAdapter dbAdapter = new QueueDbAdapter(ctx);
		QueueDO q = dbAdapter.getFirstElement();
		dbAdapter.close();

		if (q != null) {
			ByteArrayInputStream bis = new ByteArrayInputStream(q.getMessage());
			ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(bis);
				// A deserialization failure is logged and returns null, the same result as an
				// empty queue.
				return (E) ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public E poll() {
		QueueDbAdapter dbAdapter = new QueueDbAdapter(ctx);
		// The row is deleted before it is deserialized, so an element that fails to deserialize is
		// lost and poll returns null.
		QueueDO q = dbAdapter.getFirstElementAndDelete();
		dbAdapter.close();

		if (q != null) {
			ByteArrayInputStream bis = new ByteArrayInputStream(q.getMessage());
			ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(bis);
				return (E) ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public Iterator<E> iterator() {
		return null;
	}

	@Override
	public int size() {
		QueueDbAdapter dbAdapter = new QueueDbAdapter(ctx);
		int queueSize = dbAdapter.getQueueSize();
		dbAdapter.close();
		return queueSize;
	}

}
