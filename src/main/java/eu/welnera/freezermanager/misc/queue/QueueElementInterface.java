/*
 * Queue elements must be Serializable, because the queue stores them serialized, and each must
 * report an action.
 */
package eu.welnera.freezermanager.misc.queue;

import eu.welnera.freezermanager.service.FreezerUpdaterService;

import java.io.Serializable;

public interface QueueElementInterface extends Serializable {
	public FreezerUpdaterService.Action getAction();
}
