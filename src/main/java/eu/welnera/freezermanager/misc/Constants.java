/*
 * String key constants shared across the app, plus the fields a stock list can be ordered by.
 */
package eu.welnera.freezermanager.misc;

public class Constants {
	public static final String FORCE_REFRESH = "FORCE_REFRESH";
	public static final String SIGNIN_OK = "SIGNIN_OK";
	public static final String DO_NOT_SYNC = "DO_NOT_SYNC";
	public static final String CATEGORY_ID = "CATEGORY_ID";
	public static final String ORDER_BY_FIELD = "ORDER_BY_FIELD";
	public static final String ORDER_DESCENDING = "ORDER_DESCENDING";
	public static final String EMAIL = "EMAIL";

	/**
	 * Key of the stock to show by default.
	 */
	public static final String DEFAULT_STOCK = "stock_to_show";

	/**
	 * Three sort choices: name, frozen date or best-before date.
	 */
	public enum OrderByField {
		Name, FrozenDate, BestBefore;
	}
}
