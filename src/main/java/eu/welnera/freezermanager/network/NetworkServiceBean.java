/*
 * Client for the freezer REST server: each public method copies local values (stocks, items,
 * categories, shares, history queries) into a request object, sends it through a new RestTemplate
 * to a versioned path under BASE_URL and returns the response body. Every request first passes
 * through createHttpHeaders, which calls createJsonWebToken to get a Google token and puts it in a
 * "jwt" header. Write methods retry up to RETRY_COUNT times with a SLEEP_MILLISECONDS pause after
 * each failure, then report giving up as -1, null or nothing at all. Read methods try once
 * (getHistory twice) and rethrow. Apart from the static settings nothing is shared between calls,
 * and every call blocks its thread.
 */
package eu.welnera.freezermanager.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import eu.welnera.freezermanager.domain.CategoryDO;
import eu.welnera.freezermanager.domain.ShareDO;
import eu.welnera.freezermanager.domain.StockDO;
import eu.welnera.freezermanager.shared.service.request.CreateShareRequest;
import eu.welnera.freezermanager.shared.service.request.CreateStockRequest;
import eu.welnera.freezermanager.shared.service.request.GetHistory;
import eu.welnera.freezermanager.shared.service.request.InsertCategoryV2;
import eu.welnera.freezermanager.shared.service.request.InsertItemV3;
import eu.welnera.freezermanager.shared.service.request.UpdateCategory;
import eu.welnera.freezermanager.shared.service.request.UpdateItemV3;
import eu.welnera.freezermanager.shared.service.request.UpdateShareRequest;
import eu.welnera.freezermanager.shared.service.request.UpdateStockRequest;
import eu.welnera.freezermanager.shared.service.response.GetFreezersSharedWithMeResponseV3;
import eu.welnera.freezermanager.shared.service.response.GetHistoryResponse;
import eu.welnera.freezermanager.shared.service.response.GetShareResponse;
import eu.welnera.freezermanager.shared.service.response.GetStockResponseV6;

import java.io.IOException;
import java.util.Date;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Has no instance fields; each method builds its own headers, request body and template, so calls
 * do not depend on one another or on call order.
 */
public class NetworkServiceBean {
	/**
	 * The server's address is a setting: the system properties freezermanager.protocol and
	 * freezermanager.host (host, port and path ending in "/") default to the production server.
	 */
	private static final String PROTOCOL = System.getProperty("freezermanager.protocol", "https://");
	private static final String FALLBACK_PROTOCOL = "http://";
	private static final String HOST = System.getProperty("freezermanager.host", "api.example/");
	private static final String BASE_URL = PROTOCOL + HOST;
	/**
	 * Pause after each failed attempt in the retry loops: one minute. With RETRY_COUNT 5, a
	 * request that keeps failing sleeps five times, about five minutes in all, before the method
	 * gives up.
	 */
	private static final Integer SLEEP_MILLISECONDS = 60000;
	/**
	 * Limit on attempts for the write methods only; getStock, getShares, getHistory and
	 * getFreezersSharedWithMe do not use it.
	 */
	private static final Integer RETRY_COUNT = 5;

	public NetworkServiceBean() {
		// Switches off HTTP keep-alive for the whole process, not just this instance; together
		// with the Connection: Close header from createHttpHeaders, connections are not reused
		// between requests.
		System.setProperty("http.keepAlive", "false");
	}

	/**
	 * A new template is built for every attempt. The String and Jackson converters are appended to
	 * the list, so any converter the constructor already registered is tried before them.
	 */
	private static RestTemplate createRestTemplate() {
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		// Sends requests through Apache HttpClient instead of the platform's default connection
		// class.
		restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
		return restTemplate;
	}

	/**
	 * Sends the item's new values with PUT and returns the reply body. Unlike the other write
	 * methods it can stop retrying early: a 401 raises GooglePlusAuthCheckException, and a failure
	 * while the device has no connected network raises NetworkNotConnectedException, both without
	 * sleeping.
	 */
	public Long updateStockItem(Context ctx, String email, Long stockId, Long amount, Long stockItemId, Long versionId,
			String name, Date frozenDate, Long categoryId, Date bestBefore) throws GooglePlusAuthCheckException, NetworkNotConnectedException {
		Long result = null;
		boolean completed = false;
		for (int i = 0; i < RETRY_COUNT && !completed; ++i) {
			try {
				String url = BASE_URL + "services/v5/google/stock/" + email + "/" + stockId + "/" + stockItemId;
				// Headers, and so a token, are requested on every attempt. A token failure is not
				// an HTTP error, so it falls through to the connectivity check and is retried like
				// a network error.
				HttpHeaders requestHeaders = createHttpHeaders(ctx, email);
				UpdateItemV3 item = new UpdateItemV3();
				item.setAmount(amount);
				item.setVersionId(versionId);
				item.setName(name);
				item.setFrozenDate(frozenDate);
				item.setCategoryId(categoryId);
				item.setBestBefore(bestBefore);
				HttpEntity<UpdateItemV3> requestEntity = new HttpEntity<UpdateItemV3>(item, requestHeaders);
				RestTemplate restTemplate = createRestTemplate();
				// A 4xx or 5xx status is thrown as an exception by exchange, so reaching the next
				// line means the server accepted the update.
				ResponseEntity<Long> responseEntity = restTemplate.exchange(url, HttpMethod.PUT, requestEntity,
						Long.class);
				result = responseEntity.getBody();
				completed = true;
			} catch (Exception e) {
				// Only a client-side (4xx) status is checked here; other 4xx codes, server errors
				// and I/O failures go on to the connectivity check.
				if (e instanceof HttpClientErrorException) {
					HttpClientErrorException he = (HttpClientErrorException) e;
					if (HttpStatus.UNAUTHORIZED == he.getStatusCode()) {
						Log.w(getClass().getCanonicalName(),
								"Error updating server. Status code: " + he.getStatusCode());
						throw new GooglePlusAuthCheckException();
					}
				}
				// If there is no active network, or it is not connected, the method throws at once
				// instead of sleeping and trying again.
				ConnectivityManager cm = (ConnectivityManager) ctx
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if(ni == null || !ni.isConnected())
					throw new NetworkNotConnectedException();
				try {
					Log.d(getClass().getCanonicalName(), "Could not contact server", e);
					Thread.sleep(SLEEP_MILLISECONDS);
				} catch (InterruptedException e2) {
					// Restoring the flag makes every later sleep in this loop throw at once, so
					// the remaining attempts run back to back without the one-minute pause.
					Thread.currentThread().interrupt();
				}
			}
		}
		// Null both when every attempt failed and when the server answered with an empty body.
		return result;
	}

	/**
	 * Asks Google Play services for a token whose audience is named in the scope string. Both
	 * failure kinds are logged and passed on unchanged to createHttpHeaders.
	 */
	private String createJsonWebToken(Context ctx, String email) throws IOException, GoogleAuthException {
		String scope = "audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
		String token = null;
		try {
			// This call blocks and must not run on the main thread, which is why every public
			// method here has to be called from a background thread.
			token = GoogleAuthUtil.getToken(ctx, email, scope);
		} catch (GoogleAuthException e) {
			Log.e(getClass().getCanonicalName(), "Error getting auth token", e);
			throw e;
		} catch (IOException e) {
			Log.e(getClass().getCanonicalName(), "Error getting auth token", e);
			throw e;
		}
		return token;
	}

	/**
	 * Returns a http header object that can be used in a REST call and carries
	 * an auth token for the given google account.
	 * 
	 * @param ctx
	 * @param email
	 *          (google email)
	 * @return a http header object for REST calls
	 * @throws IOException
	 * @throws GoogleAuthException
	 */
	private HttpHeaders createHttpHeaders(Context ctx, String email) throws IOException, GoogleAuthException {
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_JSON);
		String googleToken = createJsonWebToken(ctx, email);
		// Authentication travels in this custom header, not in Authorization; getToken is called
		// again for every header object built.
		requestHeaders.set("jwt", googleToken);
		// Matches the keep-alive setting in the constructor by asking the server to close the
		// connection after the response.
		requestHeaders.set("Connection", "Close");
		return requestHeaders;
	}

	/**
	 * Deletes one item with up to RETRY_COUNT attempts. Every failure, including a 401, is only
	 * logged, and after the last attempt the method returns without telling the caller whether the
	 * delete happened.
	 */
	public void deleteStockItem(Context applicationContext, String email, Long stockId, Long stockItemId) {
		boolean completed = false;
		for (int i = 0; i < RETRY_COUNT && !completed; ++i) {
			try {
				String url = BASE_URL + "services/v2/google/stock/" + email + "/" + stockId + "/" + stockItemId;
				HttpHeaders requestHeaders = createHttpHeaders(applicationContext, email);
				HttpEntity<Void> requestEntity = new HttpEntity<Void>(requestHeaders);
				RestTemplate restTemplate = createRestTemplate();
				// The Boolean body is read but not used; only the absence of an exception counts
				// as success.
				restTemplate.exchange(url, HttpMethod.DELETE, requestEntity, Boolean.class);
				completed = true;
			} catch (Exception e) {
				Log.d(getClass().getCanonicalName(), "Could not contact server", e);
				try {
					Thread.sleep(SLEEP_MILLISECONDS);
				} catch (InterruptedException e2) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * 
	 * @param applicationContext
	 * @param email
	 *          owner of the freezer to share
	 * @param shareEmail
	 *          person to share the freezer with
	 * @param uuid
	 *          own freezer identified by a uuid
	 * @return the server side id, -1 in case of an error
	 */
	public Long addShare(Context applicationContext, String email, String shareEmail, String uuid) {
		// result is reset on each attempt, and the first success returns it at once, possibly null
		// for an empty body. -1 is returned only after all RETRY_COUNT attempts have failed.
		boolean success = false;
		for (int i = 0; i < RETRY_COUNT &&  !success; ++i) {
			Long result = null;
			try {
				// The owner and the person to share with are both path segments; only the freezer
				// uuid travels in the body.
				String url = BASE_URL + "services/v7/google/share/" + email + "/" + shareEmail + "/";
				HttpHeaders requestHeaders = createHttpHeaders(applicationContext, email);
				CreateShareRequest request = new CreateShareRequest();
				request.setUuid(uuid);
				HttpEntity<CreateShareRequest> requestEntity = new HttpEntity<CreateShareRequest>(request, requestHeaders);
				RestTemplate restTemplate = createRestTemplate();
				ResponseEntity<Long> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity,
						Long.class);
				result = responseEntity.getBody();
				success = true;
			} catch (Exception e) {
				Log.d(getClass().getCanonicalName(), "Could not contact server", e);
				try {
					Thread.sleep(SLEEP_MILLISECONDS);
				} catch (InterruptedException e2) {
					Thread.currentThread().interrupt();
				}
			}
			if (success)
				return result;
		}
		return -1L;
	}

	// returns stock item's server id
	// -1 in case of a error
	public Long insertStockItem(Context applicationContext, String email, Long stockId, String name, Long amount, Date frozenDate,
			Long categoryId, Date bestBefore) {
		boolean success = false;
		for (int i = 0; i < RETRY_COUNT && !success; ++i) {
			Long result = null;
			try {
				String url = BASE_URL + "services/v5/google/stock/" + email + "/" + stockId;
				HttpHeaders requestHeaders = createHttpHeaders(applicationContext, email);
				InsertItemV3 item = new InsertItemV3();
				item.setAmount(amount);
				item.setName(name);
				item.setFrozenDate(frozenDate);
				item.setCategoryId(categoryId);
				item.setBestBefore(bestBefore);
				HttpEntity<InsertItemV3> requestEntity = new HttpEntity<InsertItemV3>(item, requestHeaders);
				RestTemplate restTemplate = createRestTemplate();
				ResponseEntity<Long> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity,
						Long.class);
				result = responseEntity.getBody();
				success = true;
			} catch (Exception e) {
				Log.w(getClass().getCanonicalName(), "Could not contact server", e);
				try {
					Thread.sleep(SLEEP_MILLISECONDS);
				} catch (InterruptedException e2) {
					Thread.currentThread().interrupt();
				}
			}
			if (success)
				return result;
		}
		return -1L;
	}

	/**
	 * Single attempt: any failure, including a token error, is logged and rethrown unchanged, with
	 * no sleep.
	 */
	public GetStockResponseV6 getStock(Context ctx, String email) throws Exception {
		String url = BASE_URL + "services/v7/google/stock/" + email + "/";
		try {
			HttpHeaders requestHeaders = createHttpHeaders(ctx, email);
			HttpEntity<Void> requestEntity = new HttpEntity<Void>(requestHeaders);
			RestTemplate restTemplate = createRestTemplate();
			ResponseEntity<GetStockResponseV6> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity,
					GetStockResponseV6.class);
			return responseEntity.getBody();
		} catch (Exception e) {
			Log.w(getClass().getCanonicalName(), "Could not get data from server", e);
			throw e;
		}
	}

	/**
	 * At most two attempts. If the first throws, it is logged and the same request is sent once
	 * more without a pause, and an exception from the second attempt reaches the caller. A
	 * non-numeric freezer or count fails both attempts the same way.
	 */
	public GetHistoryResponse getHistory(Context ctx, String email, String freezer, String count) throws Exception{
		GetHistoryResponse response = null;
		try{
			// PROTOCOL + HOST gives the same string as BASE_URL.
			String url = PROTOCOL + HOST;
			response = getHistoryImpl(ctx, email, freezer, count, url);
		}
		catch(Exception e){
			Log.w(getClass().getCanonicalName(), "Get history - retrying - " + email);
			String url = BASE_URL;
			response = getHistoryImpl(ctx, email, freezer, count, url);
		}
		return response;
	}
	
	public GetHistoryResponse getHistoryImpl(Context ctx, String email, String freezer, String count, String baseUrl) throws Exception {
		// baseUrl must end in "/", because the service path is appended directly to it.
		String url = baseUrl + "services/v4/google/history/" + email + "/";
		try {
			HttpHeaders requestHeaders = createHttpHeaders(ctx, email);					
			GetHistory request = new GetHistory();
			// freezer and count arrive as strings. Non-numeric or null text, for example "abc",
			// makes parseLong throw NumberFormatException, which the catch below logs and rethrows
			// like a network error.
			request.setStockId(Long.parseLong(freezer));
			request.setCount(Long.parseLong(count));			
			// Stock id and count go as a JSON body with POST, not in the URL.
			HttpEntity<GetHistory> requestEntity = new HttpEntity<GetHistory>(request, requestHeaders);
			RestTemplate restTemplate = createRestTemplate();					
			ResponseEntity<GetHistoryResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity,
				GetHistoryResponse.class);					
			return responseEntity.getBody();
		} catch (Exception e) {
			Log.w(getClass().getCanonicalName(), "Could not get data from server", e);
			throw e;
		}
	}	
	
	/**
	 * One GET that returns all shares of the account as an array; failures are logged and rethrown
	 * without a retry.
	 */
	public GetShareResponse[] getShares(Context ctx, String email) throws Exception {
		String url = BASE_URL + "services/v2/google/share/" + email + "/";
		try {
			HttpHeaders requestHeaders = createHttpHeaders(ctx, email);
			HttpEntity<Void> requestEntity = new HttpEntity<Void>(null, requestHeaders);
			RestTemplate restTemplate = createRestTemplate();
			ResponseEntity<GetShareResponse[]> responseEntity = restTemplate.exchange(url, HttpMethod.GET,
					requestEntity, GetShareResponse[].class);
			return responseEntity.getBody();
		} catch (Exception e) {
			Log.w(getClass().getCanonicalName(), "Could not get shares from server", e);
			throw e;
		}
	}

	public void deleteShare(Context ctx, String email, String uuid) {
		// Built once before the loop, since nothing in it changes between attempts. As in
		// deleteStockItem, running out of attempts ends the method silently.
		String url = BASE_URL + "services/v7/google/share/" + email + "/" + uuid;
		boolean completed = false;
		for (int i = 0; i < RETRY_COUNT && !completed; ++i) {
			try {
				HttpHeaders requestHeaders = createHttpHeaders(ctx, email);
				HttpEntity<Void> requestEntity = new HttpEntity<Void>(null, requestHeaders);
				RestTemplate restTemplate = createRestTemplate();
				restTemplate.exchange(url, HttpMethod.DELETE, requestEntity, Boolean.class);
				completed = true;
			} catch (Exception e) {
				Log.w(getClass().getCanonicalName(), "Could not get shares from server", e);
				try {
					Thread.sleep(SLEEP_MILLISECONDS);
				} catch (InterruptedException e2) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * No retry. A 401 becomes GooglePlusAuthCheckException, and any other failure (I/O errors,
	 * other 4xx, 5xx) becomes NetworkException.
	 */
	public GetFreezersSharedWithMeResponseV3[] getFreezersSharedWithMe(Context ctx, String email)
			throws GooglePlusAuthCheckException, NetworkException {
		// Stays null only when the server replies with an empty body; every failure leaves through
		// one of the two exceptions below.
		GetFreezersSharedWithMeResponseV3[] result = null;
		try {
			String url = BASE_URL + "services/v7/google/share/withMe/" + email + "/";
			HttpHeaders requestHeaders = createHttpHeaders(ctx, email);
			RestTemplate restTemplate = createRestTemplate();
			HttpEntity<Void> requestEntity = new HttpEntity<Void>(null, requestHeaders);
			ResponseEntity<GetFreezersSharedWithMeResponseV3[]> responseEntity = restTemplate.exchange(url, HttpMethod.GET,
					requestEntity, GetFreezersSharedWithMeResponseV3[].class);
			result = responseEntity.getBody();
		} catch (Exception e) {
			if (!(e instanceof HttpClientErrorException)) {
				// Neither the caught exception nor its message is passed on here; only the 401
				// branch writes to the log.
				throw new NetworkException();
			}
			HttpClientErrorException he = (HttpClientErrorException) e;
			if (HttpStatus.UNAUTHORIZED == he.getStatusCode()) {
				Log.w(getClass().getCanonicalName(), "Error updating server. Status code: " + he.getStatusCode());
				throw new GooglePlusAuthCheckException();
			}
			throw new NetworkException();
		}
		return result;
	}

	// returns new category server id
	// -1 in case of a error
	public Long insertCategory(Context applicationContext, String email, CategoryDO categoryDo) {
		boolean success = false;
		for (int i = 0; i < RETRY_COUNT && !success; ++i) {
			Long result = null;
			try {
				String url = BASE_URL + "services/v6/google/category/" + email + "/";
				HttpHeaders requestHeaders = createHttpHeaders(applicationContext, email);
				InsertCategoryV2 item = new InsertCategoryV2();
				item.setName(categoryDo.getName());
				item.setStockId(categoryDo.getStockId());
				item.setUuid(categoryDo.getUuid());
				HttpEntity<InsertCategoryV2> requestEntity = new HttpEntity<InsertCategoryV2>(item, requestHeaders);
				RestTemplate restTemplate = createRestTemplate();
				ResponseEntity<Long> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity,
						Long.class);
				result = responseEntity.getBody();
				success = true;
			} catch (Exception e) {
				Log.w(getClass().getCanonicalName(), "Could not contact server", e);
				try {
					Thread.sleep(SLEEP_MILLISECONDS);
				} catch (InterruptedException e2) {
					Thread.currentThread().interrupt();
				}
			}
			if (success)
				return result;
		}
		return -1L;
	}

	/**
	 * Addresses the category by uuid in the path, while updateCategory uses its server id. The
	 * outcome is never reported to the caller.
	 */
	public void deleteCategory(Context applicationContext, String email, String uuid) {
		boolean success = false;
		for (int i = 0; i < RETRY_COUNT && !success; ++i) {
			try {
				String url = BASE_URL + "services/v7/google/category/" + email + "/" + uuid + "/";
				HttpHeaders requestHeaders = createHttpHeaders(applicationContext, email);
				HttpEntity<Void> requestEntity = new HttpEntity<Void>(requestHeaders);
				RestTemplate restTemplate = createRestTemplate();
				// Void.class means no response body is read; only the status matters.
				restTemplate.exchange(url, HttpMethod.DELETE, requestEntity, Void.class);
				success = true;
			} catch (Exception e) {
				Log.w(getClass().getCanonicalName(), "Could not contact server", e);
				try {
					Thread.sleep(SLEEP_MILLISECONDS);
				} catch (InterruptedException e2) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Renames a stock whose server id is sent in the body rather than the path. After all attempts
	 * fail it returns null, not -1 like the insert methods, so callers must check for null.
	 */
	public Long updateStock(Context applicationContext, String email, StockDO stockDo) {
		boolean success = false;
		for (int i = 0; i < RETRY_COUNT && !success; ++i) {
			Long result = null;
			try {
				String url = BASE_URL + "services/v6/google/stock/" + email + "/update/";
				HttpHeaders requestHeaders = createHttpHeaders(applicationContext, email);
				UpdateStockRequest item = new UpdateStockRequest();
				item.setName(stockDo.getName());
				item.setStockId(stockDo.getServerId());
				HttpEntity<UpdateStockRequest> requestEntity = new HttpEntity<UpdateStockRequest>(item, requestHeaders);
				RestTemplate restTemplate = createRestTemplate();
				ResponseEntity<Long> responseEntity = restTemplate.exchange(url, HttpMethod.PUT, requestEntity,
						Long.class);
				result = responseEntity.getBody();
				success = true;
			} catch (Exception e) {
				Log.w(getClass().getCanonicalName(), "Could not contact server", e);
				try {
					Thread.sleep(SLEEP_MILLISECONDS);
				} catch (InterruptedException e2) {
					Thread.currentThread().interrupt();
				}
			}
			if (success)
				return result;
		}
		return null;
	}

	/**
	 * Creates a stock from its name and local uuid and returns the server's id from the body. null
	 * after all attempts fail, the same as an empty body on success.
	 */
	public Long insertStock(Context applicationContext, String email, StockDO stockDo) {
		boolean success = false;
		for (int i = 0; i < RETRY_COUNT && !success; ++i) {
			Long result = null;
			try {
				String url = BASE_URL + "services/v7/google/stock/" + email + "/create/";
				HttpHeaders requestHeaders = createHttpHeaders(applicationContext, email);
				CreateStockRequest item = new CreateStockRequest();
				item.setName(stockDo.getName());
				item.setUuid(stockDo.getUuid());
				HttpEntity<CreateStockRequest> requestEntity = new HttpEntity<CreateStockRequest>(item, requestHeaders);
				RestTemplate restTemplate = createRestTemplate();
				ResponseEntity<Long> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity,
						Long.class);
				result = responseEntity.getBody();
				success = true;
			} catch (Exception e) {
				Log.w(getClass().getCanonicalName(), "Could not contact server", e);
				try {
					Thread.sleep(SLEEP_MILLISECONDS);
				} catch (InterruptedException e2) {
					Thread.currentThread().interrupt();
				}
			}
			if (success)
				return result;
		}
		return null;
	}

	/**
	 * Uses the server id, not the uuid, in the path, and ends silently whether or not the server
	 * ever accepted the delete.
	 */
	public void deleteStock(Context applicationContext, String email, Long serverStockId) {
		boolean success = false;
		for (int i = 0; i < RETRY_COUNT && !success; ++i) {
			try {
				String url = BASE_URL + "services/v6/google/stock/" + email + "/" + serverStockId + "/";
				HttpHeaders requestHeaders = createHttpHeaders(applicationContext, email);
				HttpEntity<Void> requestEntity = new HttpEntity<Void>(requestHeaders);
				RestTemplate restTemplate = createRestTemplate();
				restTemplate.exchange(url, HttpMethod.DELETE, requestEntity, Void.class);
				success = true;
			} catch (Exception e) {
				Log.w(getClass().getCanonicalName(), "Could not contact server", e);
				try {
					Thread.sleep(SLEEP_MILLISECONDS);
				} catch (InterruptedException e2) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Only the name is sent. The category is addressed by its server id, so a category whose
	 * server id is still null produces the path segment "null".
	 */
	public void updateCategory(Context applicationContext, String email, CategoryDO categoryDo) {
		boolean success = false;
		for (int i = 0; i < RETRY_COUNT && !success; ++i) {
			try {
				String url = BASE_URL + "services/v6/google/category/" + email + "/" + categoryDo.getServerId() + "/";
				HttpHeaders requestHeaders = createHttpHeaders(applicationContext, email);
				UpdateCategory updateCategory = new UpdateCategory();
				updateCategory.setName(categoryDo.getName());
				HttpEntity<UpdateCategory> requestEntity = new HttpEntity<UpdateCategory>(updateCategory, requestHeaders);
				RestTemplate restTemplate = createRestTemplate();
				restTemplate.exchange(url, HttpMethod.PUT, requestEntity, Void.class);
				success = true;
			} catch (Exception e) {
				Log.w(getClass().getCanonicalName(), "Could not contact server", e);
				try {
					Thread.sleep(SLEEP_MILLISECONDS);
				} catch (InterruptedException e2) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Changes the e-mail of an existing share, addressed by its server id in the path. The PUT
	 * reply is discarded, and the method ends silently after the last failed attempt.
	 */
	public void updateShare(Context applicationContext, String email, ShareDO s) {
		boolean success = false;
		for (int i = 0; i < RETRY_COUNT && !success; ++i) {
			try {
				String url = BASE_URL + "services/v7/google/share/" + email + "/" + s.getServerId() + "/";
				HttpHeaders requestHeaders = createHttpHeaders(applicationContext, email);
				UpdateShareRequest updateShare = new UpdateShareRequest();
				updateShare.setEmail(s.getEmail());
				HttpEntity<UpdateShareRequest> requestEntity = new HttpEntity<UpdateShareRequest>(updateShare, requestHeaders);
				RestTemplate restTemplate = createRestTemplate();
				restTemplate.exchange(url, HttpMethod.PUT, requestEntity, Void.class);
				success = true;
			} catch (Exception e) {
				Log.w(getClass().getCanonicalName(), "Could not contact server", e);
				try {
					Thread.sleep(SLEEP_MILLISECONDS);
				} catch (InterruptedException e2) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
