/*
 * Holds the Action enum whose values tag each queued server update by kind of change.
 */
package eu.welnera.freezermanager.service;

public class FreezerUpdaterService {

	public enum Action {
		UPDATE, INSERT, DELETE, ADD_SHARE, DELETE_SHARE, UPDATE_SHARE, ADD_CATEGORY, DELETE_CATEGORY, UPDATE_CATEGORY, UPDATE_STOCK, CREATE_STOCK, DELETE_STOCK
	};

}
