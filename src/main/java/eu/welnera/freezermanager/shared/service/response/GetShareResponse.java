package eu.welnera.freezermanager.shared.service.response;

/**
 * Response to a share request. It carries no fields; callers only check that the call succeeded.
 */
public class GetShareResponse {

}
