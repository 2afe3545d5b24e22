package eu.welnera.freezermanager.misc.queue;

/**
 * Holds one row of the queue table: the element class name and its serialized bytes.
 */
public class QueueDO {

	private int queueId;
	private String type;
	private byte[] message;

	public int getQueueId() {
		return queueId;
	}

	public void setQueueId(int queueId) {
		this.queueId = queueId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public byte[] getMessage() {
		return message;
	}

	public void setMessage(byte[] message) {
		this.message = message;
	}

}
