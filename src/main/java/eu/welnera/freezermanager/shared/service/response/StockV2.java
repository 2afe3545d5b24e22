package eu.welnera.freezermanager.shared.service.response;

/**
 * Older stock representation, only referenced by GetStockResponseV4. It carries no fields.
 */
public class StockV2 {

}
