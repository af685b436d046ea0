/*
 * Sends the app's sign-up, login, list item, subscription, sharing, push and device registration
 * requests to a server and turns the JSON replies into domain objects. Each request method builds
 * a payload with Gson or org.json, posts it as a UTF-8 JSON entity through postData2 on the one
 * shared client, and reads the reply body as a single string. Most methods then parse that body as
 * an envelope with a success flag and a data member, and also map the whole body onto a
 * StatusMessage. Protocol and I/O errors are caught and logged and end in a null return, so
 * callers must check for null before using any result.
 */
package se.syletor.android.infrastructure.repository;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.syletor.android.application.AppApplication;
import se.syletor.android.application.dto.KeyIdDto;
import se.syletor.android.application.dto.LoginDto;
import se.syletor.android.application.dto.PushEventDto;
import se.syletor.android.application.dto.ShareListDto;
import se.syletor.android.application.dto.ShoppingList;
import se.syletor.android.application.dto.SignUpDto;
import se.syletor.android.application.dto.UserDevice;
import se.syletor.android.application.dto.UserIdDto;
import se.syletor.android.application.dto.UserProfileDto;
import se.syletor.android.application.dto.UserPushEventDto;
import se.syletor.android.application.impl.LogUtil;
import se.syletor.android.domain.enums.SubscriptionState;
import se.syletor.android.domain.model.ListItem;
import se.syletor.android.domain.model.StatusMessage;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.infrastructure.util.GcmRegisterUtil2;

/**
 * Utility class for posting data to the server or reading data from the server.
 */
public class HttpListAppRepository {

	/**
	 * One client instance, created when the class loads, carries every request made through
	 * postData2, getData2 and putData2. All methods here therefore share its connection handling
	 * and any cookies it stores between calls.
	 */
	private static HttpClient httpClient = new DefaultHttpClient();

	/**
	 * A static wrapper for HTTP POST.
	 * 
	 * @param postRequest
	 * @return the response body
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String postData2(HttpPost postRequest)
			throws ClientProtocolException, IOException {
		// Runs the request synchronously on the caller's thread and hands the body stream to
		// inputStreamToStringSlow, which joins the lines without their line breaks. The status
		// line is not read here, so callers judge the outcome from the JSON body alone.
		HttpResponse response = httpClient.execute(postRequest);
		return inputStreamToStringSlow(response.getEntity()
				.getContent());
	}

	/**
	 * A static wrapper for HTTP GET.
	 * 
	 * @param getRequest
	 * @return the response body
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String getData2(HttpGet getRequest)
			throws ClientProtocolException, IOException {
		// Same flow as postData2: blocking execute, then the body joined line by line into one
		// string with line breaks dropped.
		HttpResponse response = httpClient.execute(getRequest);
		return inputStreamToStringSlow(response.getEntity()
				.getContent());
	}

	/**
	 * A static wrapper for HTTP PUT.
	 * 
	 * @param putRequest
	 * @return the response body
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String putData2(HttpPut putRequest)
			throws ClientProtocolException, IOException {
		// Same flow as postData2 for PUT; the status line is ignored and only the body text is
		// returned.
		HttpResponse response = httpClient.execute(putRequest);
		return inputStreamToStringSlow(response.getEntity()
				.getContent());
	}

	/**
	 * Stores the email as the DTO's user id, serialises nickname, email and password with Gson and
	 * posts them as JSON. The result is the whole reply mapped onto a StatusMessage. It is null on
	 * a protocol or I/O error, and also when Gson cannot map the reply, since
	 * readJsonStatusMessage swallows parse errors and returns null.
	 */
	public static StatusMessage signUp(String nickName, String email,
			String password, String signUpUrl) {

		HttpPost postRequest = new HttpPost(signUpUrl);
		SignUpDto signUp = new SignUpDto();
		signUp.setNickname(nickName);
		signUp.setUserId(email);
		signUp.setPassword(password);

		Gson gson = new Gson();
		String signUpJson = gson.toJson(signUp);
		// The payload holds the password, so it is not logged.
		LogUtil.d(HttpListAppRepository.class, "login send");

		try {
			// HTTP.UTF_8 fixes the byte encoding of the JSON text, so nicknames and addresses with
			// non-ASCII letters reach the server as sent. The same pattern recurs in every request
			// method below.
			StringEntity entity = new StringEntity(signUpJson,
					HTTP.UTF_8);
			entity.setContentType("application/json");
			postRequest.setEntity(entity);

			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);
			LogUtil.d(HttpListAppRepository.class, "signUp response: "
					+ getDataResponse);
			// readJsonStatusMessage declares IOException, which the catch below also handles,
			// though its body never throws it.
			return readJsonStatusMessage(getDataResponse);

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"signUp problems: ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"signUp problems: IOException");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts the email and password as a LoginDto and returns the reply's status together with the
	 * user profile found in its data member. Null is returned only on a protocol or I/O error. A
	 * reply that is not JSON still yields a non-null ResponseObject holding a fresh, empty
	 * StatusMessage and UserProfileDto, so an empty status does not by itself mean the request
	 * failed to reach the server.
	 */
	public static ResponseObject<UserProfileDto> login(String email,
			String password, String loginUrl) {

		HttpPost postRequest = new HttpPost(loginUrl);
		LoginDto login = new LoginDto();
		login.setUserId(email);
		login.setPassword(password);

		Gson gson = new Gson();
		String loginJson = gson.toJson(login);
		// The payload holds the password, so it is not logged.
		LogUtil.d(HttpListAppRepository.class, "login send");

		JSONObject jsonObject = null;
		try {
			StringEntity entity = new StringEntity(loginJson,
					HTTP.UTF_8);
			entity.setContentType("application/json");
			postRequest.setEntity(entity);
			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);

			// A JSONException here is only printed; jsonObject stays null, and the block below is
			// skipped so the empty defaults from the next two lines are returned.
			try {
				jsonObject = new JSONObject(getDataResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			StatusMessage returnedStatusMessage = new StatusMessage();
			UserProfileDto returnedUserProfile = new UserProfileDto();

			if (jsonObject != null) {

				// optBoolean and optJSONObject never throw: a missing or wrongly typed member
				// gives false or null. For example {"success":true,"data":"x"} yields data null,
				// so the empty profile is kept.
				boolean success = jsonObject.optBoolean("success", false);

				JSONObject data = jsonObject.optJSONObject("data");

				if (success && data != null) {

					// readJsonObject returns null when Gson cannot map the data, which replaces
					// the empty default profile with null; callers may see null data even on
					// success.
					returnedUserProfile = readJsonObject(UserProfileDto.class,
							data.toString());
				}

				// The same body is mapped a second time, whole, onto StatusMessage, so status
				// fields are read from the top level of the envelope beside data.
				returnedStatusMessage = readJsonStatusMessage(getDataResponse);
			}
			LogUtil.d(HttpListAppRepository.class, "login response: "
					+ getDataResponse);

			return new ResponseObject<UserProfileDto>(returnedStatusMessage,
					returnedUserProfile);

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"login problems: ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"login problems: IOException");

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts a UserIdDto carrying the email and returns the reply mapped onto a StatusMessage. Null
	 * comes back on a protocol or I/O error, or when Gson cannot map the reply.
	 */
	public static StatusMessage resetPassword(String email, String password,
			String url) {

		HttpPost postRequest = new HttpPost(url);
		UserIdDto userIdDto = new UserIdDto();
		userIdDto.setUserId(email);

		Gson gson = new Gson();
		String userIdJson = gson.toJson(userIdDto);
		LogUtil.d(HttpListAppRepository.class, "login send: " + userIdJson);

		StatusMessage returnedStatusMessage;
		try {
			StringEntity entity = new StringEntity(userIdJson,
					HTTP.UTF_8);
			entity.setContentType("application/json");
			postRequest.setEntity(entity);
			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);

			returnedStatusMessage = readJsonStatusMessage(getDataResponse);

			LogUtil.d(HttpListAppRepository.class, "login response: "
					+ getDataResponse);

			return returnedStatusMessage;

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"login problems: ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"login problems: IOException");

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts an event name and value along with this device's registration id and returns the reply
	 * as a StatusMessage, or null when the request fails or the reply cannot be mapped.
	 */
	public static StatusMessage pushToSubscribers(String event, String value,
			String pushUrl) {

		HttpPost postRequest = new HttpPost(pushUrl);
		PushEventDto push = new PushEventDto();
		push.setEvent(event);
		push.setValue(value);
		// The registration id is fetched from GcmRegisterUtil2 at each call using the application
		// context, so the payload carries whatever id that utility holds at that moment.
		push.setDeviceRegID(GcmRegisterUtil2.getRegistrationId(AppApplication
				.getAppContext()));

		Gson gson = new Gson();
		String pushJson = gson.toJson(push);
		LogUtil.d(HttpListAppRepository.class, "pushToSubscribers send: "
				+ pushJson);

		StatusMessage returnedStatusMessage;
		try {
			StringEntity entity = new StringEntity(pushJson,
					HTTP.UTF_8);
			entity.setContentType("application/json");
			postRequest.setEntity(entity);
			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);

			returnedStatusMessage = readJsonStatusMessage(getDataResponse);

			LogUtil.d(HttpListAppRepository.class, "login response: "
					+ getDataResponse);

			return returnedStatusMessage;

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"login problems: ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"login problems: IOException");

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Works like pushToSubscribers but sends a UserPushEventDto addressed to a list of user ids,
	 * and returns the reply as a StatusMessage or null on failure.
	 */
	public static StatusMessage pushToUsers(String event, String value,
			ArrayList<String> reveivers, String pushUrl) {

		HttpPost postRequest = new HttpPost(pushUrl);
		UserPushEventDto push = new UserPushEventDto();
		push.setEvent(event);
		push.setValue(0L);
		// Gson serialises the list as a JSON array; an empty list is sent as [] and is not
		// rejected here.
		push.setForUserId(reveivers);
		push.setDeviceRegID(GcmRegisterUtil2.getRegistrationId(AppApplication
				.getAppContext()));

		Gson gson = new Gson();
		String pushJson = gson.toJson(push);
		LogUtil.d(HttpListAppRepository.class, "pushToSubscribers send: "
				+ pushJson);

		StatusMessage returnedStatusMessage;
		try {
			StringEntity entity = new StringEntity(pushJson,
					HTTP.UTF_8);
			entity.setContentType("application/json");
			postRequest.setEntity(entity);
			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);

			returnedStatusMessage = readJsonStatusMessage(getDataResponse);

			LogUtil.d(HttpListAppRepository.class, "login response: "
					+ getDataResponse);

			return returnedStatusMessage;

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"login problems: ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"login problems: IOException");

			e.printStackTrace();
		}
		return null;
	}

	/***
	 * A generic object returned by the repository layer, pairing the
	 * StatusMessage of a response with its data.
	 */
	public static class ResponseObject<T> {

		/**
		 * Depending on the method this may be a parsed status, an empty StatusMessage (login with
		 * a non-JSON reply) or null when Gson could not map the body.
		 */
		public final StatusMessage statusMessage;
		/**
		 * Null means no usable data: for example success false in addListItem2, or a data member
		 * that is missing or not an array in getSubscription.
		 */
		public final T data;

		public ResponseObject(StatusMessage statusMessage, T data) {
			this.statusMessage = statusMessage;
			this.data = data;
		}
	}

	// ListItems

	public static ResponseObject<ListItem> addListItem2(ListItem item,
			String addUrl) {

		// Adds an item on the server and, on success, returns the caller's own item carrying the
		// server-assigned id. Success false gives the status with null data. A non-JSON body or a
		// network error gives null.
		HttpPost postRequest = new HttpPost(addUrl);

		// Stamped before serialising so the sent JSON carries the send time; the caller's item
		// keeps this new date whether or not the request succeeds.
		item.setDate(new Date());

		Gson gson = new Gson();
		String itemJson = gson.toJson(item);
		LogUtil.d(HttpListAppRepository.class, "addListItem send: " + itemJson);

		JSONObject jsonObject = null;
		try {

			StringEntity entity = new StringEntity(itemJson,
					HTTP.UTF_8);
			entity.setContentType("application/json");

			postRequest.setEntity(entity);

			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);
			try {
				jsonObject = new JSONObject(getDataResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonObject != null) {

				boolean success = jsonObject.optBoolean("success", false);
				JSONObject data = jsonObject.optJSONObject("data");
				StatusMessage returnedStatusMessage = readJsonStatusMessage(getDataResponse);

				LogUtil.d(HttpListAppRepository.class, "success: " + success);
				LogUtil.d(HttpListAppRepository.class, "data: " + data);

				// Only the id is copied from the server's item into the caller's existing key;
				// every other field of the returned item is ignored. The caller's key object must
				// already exist, since only its setter is called.
				if (success) {

					ListItem returnedItem = readJsonStringListItem(data
							.toString());
					item.getKey().setId(returnedItem.getKey().getId());

					// Set to 0 only after the server accepted the add, so a failed add keeps its
					// flag.
					item.setAddServerSyncFlag(0);

					return new ResponseObject<ListItem>(returnedStatusMessage,
							item);
				}
				// Reached when success is false; the status parsed from the same body is still
				// returned so the caller can read the server's answer.
				return new ResponseObject<ListItem>(returnedStatusMessage, null);
			}

		} catch (ClientProtocolException e) {
			Log.e(AppApplication.TAG,
					"addListItem problems: ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(AppApplication.TAG, "addListItem problems: IOException");
			e.printStackTrace();
		}
		// Reached on network errors and also when the body was not JSON, since the block above is
		// then skipped.
		return null;
	}

	/**
	 * Posts the whole item and returns that same object with the reply's StatusMessage. The
	 * success flag is only logged, so the caller must read the status to know whether the update
	 * took; no sync flag is changed here. Null comes back on a network error or a non-JSON body.
	 */
	public static ResponseObject<ListItem> updateListItem2(ListItem listItem,
			String url) {

		HttpPost postRequest = new HttpPost(url);

		Gson gson = new Gson();
		String listItemJson = gson.toJson(listItem);
		LogUtil.d(HttpListAppRepository.class, "updateListItem send: "
				+ listItemJson);

		JSONObject jsonObject = null;
		try {
			StringEntity entity = new StringEntity(listItemJson,
					HTTP.UTF_8);
			entity.setContentType("application/json");
			postRequest.setEntity(entity);

			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);

			try {
				jsonObject = new JSONObject(getDataResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonObject != null) {

				boolean success = jsonObject.optBoolean("success", false);

				JSONObject data = jsonObject.optJSONObject("data");

				LogUtil.d(HttpListAppRepository.class, "success: " + success);
				LogUtil.d(HttpListAppRepository.class, "data: " + data);

				return new ResponseObject<ListItem>(
						readJsonStatusMessage(getDataResponse), listItem);
			}

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"updateListItem problems: ClientProtocolException");

			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"updateListItem problems: IOException");

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts the whole item to the remove URL and returns the same object with the reply's status
	 * whether or not the server reported success; null on a network error or a non-JSON body.
	 */
	public static ResponseObject<ListItem> removeListItem2(ListItem listItem,
			String removeUrl) {

		HttpPost postRequest = new HttpPost(removeUrl);

		Gson gson = new Gson();
		String itemJson = gson.toJson(listItem);
		LogUtil.d(HttpListAppRepository.class, "removeListItem2 send: "
				+ itemJson);

		JSONObject jsonObject = null;
		try {

			StringEntity entity = new StringEntity(itemJson,
					HTTP.UTF_8);
			entity.setContentType("application/json");
			postRequest.setEntity(entity);

			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);

			try {
				jsonObject = new JSONObject(getDataResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonObject != null) {
				boolean success = jsonObject.optBoolean("success", false);

				JSONObject data = jsonObject.optJSONObject("data");

				LogUtil.d(HttpListAppRepository.class, "success: " + success);
				LogUtil.d(HttpListAppRepository.class, "data: " + data);

				// Cleared only when the server removed the item, so a failed remove is sent again.
				if (success) {
					listItem.setRemoveServerSyncFlag(0);
				}
				return new ResponseObject<ListItem>(
						readJsonStatusMessage(getDataResponse), listItem);
			}

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"removeListItem2 problems: ClientProtocolException");

			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"removeListItem2 problems: IOException");

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Creates a list on the server from the subscription's list name alone, then copies the
	 * server's keys and state into the caller's subscription. Only a successful reply yields a
	 * result: success false, a non-JSON body and network errors all return null, so a refused
	 * create carries no status message back.
	 */
	public static ResponseObject<Subscription> createList2(
			Subscription subscription, String createListUrl) {

		HttpPost postRequest = new HttpPost(createListUrl);

		// Built with org.json because only one field is sent. A null list name is not an error
		// here: JSONObject.put with a null value removes the key, so {} is sent.
		JSONObject json = new JSONObject();

		String name = subscription.getListName();
		try {
			json.put("name", name);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String jsonString = json.toString();
		LogUtil.d(HttpListAppRepository.class, "addShoppingList send: "
				+ jsonString);

		JSONObject jsonObject = null;
		try {

			StringEntity entity = new StringEntity(jsonString,
					HTTP.UTF_8);
			entity.setContentType("application/json");

			postRequest.setEntity(entity);

			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);
			try {
				jsonObject = new JSONObject(getDataResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonObject != null) {

				boolean success = jsonObject.optBoolean("success", false);

				JSONObject data = jsonObject.optJSONObject("data");
				LogUtil.d(HttpListAppRepository.class, "success: " + success);
				LogUtil.d(HttpListAppRepository.class, "data: " + data);

				if (success) {
					Subscription result = readJsonStringSubscription(data
							.toString());

					// The server's copy supplies the new state and all key parts. The caller's
					// key, parent key and shopping list key objects must already exist, since only
					// their setters are called.
					subscription.setAddServerSyncFlag(0);
					subscription.setSubscriptionState(result
							.getSubscriptionState());

					subscription.getKey().setId(result.getKey().getId());
					subscription.getKey().setKind(result.getKey().getKind());

					// shoppingListId is taken from the parent key id of the reply, so after this
					// block the key's shopping list id and its parent key id hold the same value.
					subscription.getKey().setShoppingListId(
							result.getKey().getParentKey().getId());
					subscription.getKey().getParentKey()
							.setId(result.getKey().getParentKey().getId());
					subscription.getKey().getParentKey()
							.setKind(result.getKey().getParentKey().getKind());
					subscription.getKey()
							.getParentKey()
							.setName(result.getKey().getParentKey().getName());

					subscription.getShoppingListKey().setId(
							result.getShoppingListKey().getId());
					subscription.getShoppingListKey().setKind(
							result.getShoppingListKey().getKind());

					// The status is parsed again from the same body, so it matches the envelope
					// that carried the data used above.
					return new ResponseObject<Subscription>(
							readJsonStatusMessage(getDataResponse),
							subscription);
				}
			}

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"addListItem problems: ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"addListItem problems: IOException");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts with no body; the URL alone selects what is returned. data must be a JSON array: when
	 * it is missing or an object, optJSONArray gives null and the result holds only the status.
	 * success is logged but does not steer the result.
	 */
	public static ResponseObject<List<Subscription>> getSubscription(
			String url) {

		HttpPost postRequest = new HttpPost(url);

		try {

			JSONObject jsonObject = null;

			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);
			try {
				jsonObject = new JSONObject(getDataResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonObject != null) {
				boolean success = jsonObject.optBoolean("success", false);
				JSONArray data = jsonObject.optJSONArray("data");

				LogUtil.d(HttpListAppRepository.class, "success: " + success);

				if (data != null) {
					// readJsonStringSubscriptions returns null when Gson cannot map the array, so
					// even this branch may hand back null data.
					return new ResponseObject<List<Subscription>>(readJsonStatusMessage(getDataResponse), readJsonStringSubscriptions(data.toString()));
				} else {
					return new ResponseObject<List<Subscription>>(readJsonStatusMessage(getDataResponse),
							null);
				}

			}

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"getDataSubscription problems: ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"getDataSubscription problems: IOException");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the subscription's key id in a KeyIdDto and maps the data object onto a ShoppingList;
	 * null on a network error or a non-JSON body.
	 */
	public static ResponseObject<ShoppingList> getShoppingListBySubscriptionId(
			Subscription subscription, String url) {

		HttpPost postRequest = new HttpPost(url);

		KeyIdDto key = new KeyIdDto();
		key.setKeyId(subscription.getKey().getId());
		Gson gson = new Gson();
		String keyJson = gson.toJson(key);

		try {
			StringEntity entity = new StringEntity(keyJson,
					HTTP.UTF_8);
			entity.setContentType("application/json");
			postRequest.setEntity(entity);

			JSONObject jsonObject = null;
			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);
			try {
				jsonObject = new JSONObject(getDataResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonObject != null) {

				boolean success = jsonObject.optBoolean("success", false);
				JSONObject data = jsonObject.optJSONObject("data");

				LogUtil.d(HttpListAppRepository.class, "success: " + success);
				LogUtil.d(HttpListAppRepository.class, "data: " + data);

				if (data != null) {
					return new ResponseObject<ShoppingList>(
							readJsonStatusMessage(getDataResponse),
							readJsonStringShoppingList(data.toString()));
				} else {
					// readJsonStringShoppingList returns null at its first check for null input,
					// so this branch yields the status with null data.
					return new ResponseObject<ShoppingList>(
							readJsonStatusMessage(getDataResponse),
							readJsonStringShoppingList(null));
				}
			}

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"removeSubscription problems: ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"removeSubscription problems: IOException");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the subscription's key id and, on success, marks the caller's subscription ACTIVE
	 * locally without reading any data from the reply. A refused request, a non-JSON body and a
	 * network error all return null, so the caller cannot tell them apart from the result.
	 */
	public static Subscription activateSubscription(Subscription subscription,
			String url) {

		HttpPost postRequest = new HttpPost(url);

		KeyIdDto key = new KeyIdDto();
		key.setKeyId(subscription.getKey().getId());
		Gson gson = new Gson();
		String keyJson = gson.toJson(key);
		LogUtil.d(HttpListAppRepository.class,
				"activateSubscription send: " + keyJson);

		try {
			StringEntity entity = new StringEntity(keyJson,
					HTTP.UTF_8);
			entity.setContentType("application/json");
			postRequest.setEntity(entity);

			JSONObject jsonObject = null;
			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);
			try {
				jsonObject = new JSONObject(getDataResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonObject != null) {

				boolean success = jsonObject.optBoolean("success", false);

				LogUtil.d(HttpListAppRepository.class, "success: " + success);

				if (success) {
					// The state changes only after the server reports success, so the local object
					// never shows ACTIVE for a refused activation.
					subscription.setSubscriptionState(SubscriptionState.ACTIVE);
					return subscription;
				}
			}

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"removeSubscription problems: ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"removeSubscription problems: IOException");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts the whole subscription; on success clears its remove sync flag to 0 and returns it,
	 * otherwise returns null, leaving the flag set.
	 */
	public static Subscription removeSubscription(Subscription subscription,
			String removeSubscriptionUrl) {

		HttpPost postRequest = new HttpPost(removeSubscriptionUrl);

		Gson gson = new Gson();
		String subscriptionJson = gson.toJson(subscription);
		LogUtil.d(HttpListAppRepository.class, "removeSubscription send: "
				+ subscriptionJson);

		try {
			StringEntity entity = new StringEntity(subscriptionJson,
					HTTP.UTF_8);
			entity.setContentType("application/json");
			postRequest.setEntity(entity);

			JSONObject jsonObject = null;
			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);
			try {
				jsonObject = new JSONObject(getDataResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonObject != null) {

				boolean success = jsonObject.optBoolean("success", false);

				LogUtil.d(HttpListAppRepository.class, "success: " + success);

				if (success) {
					subscription.setRemoveServerSyncFlag(0);
					return subscription;
				}
			}

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"removeSubscription problems: ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"removeSubscription problems: IOException");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts the whole subscription; on success clears its update sync flag to 0 and returns it. A
	 * refused update, a non-JSON body or a network error returns null and leaves the flag as it
	 * was.
	 */
	public static Subscription updateSubscription(Subscription subscription,
			String updateUrl) {

		HttpPost postRequest = new HttpPost(updateUrl);

		Gson gson = new Gson();
		String subscriptionJson = gson.toJson(subscription);
		LogUtil.d(HttpListAppRepository.class, "updateSubscription send: "
				+ subscriptionJson);

		try {
			StringEntity entity = new StringEntity(subscriptionJson,
					HTTP.UTF_8);
			entity.setContentType("application/json");
			postRequest.setEntity(entity);
			JSONObject jsonObject = null;

			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);
			try {
				jsonObject = new JSONObject(getDataResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonObject != null) {

				boolean success = jsonObject.optBoolean("success", false);

				LogUtil.d(HttpListAppRepository.class, "success: " + success);
				// Logs the whole parsed envelope, not only its data member.
				LogUtil.d(HttpListAppRepository.class,
						"data: " + jsonObject.toString());

				if (success) {
					subscription.setUpdateServerSyncFlag(0);
					return subscription;
				}

			}

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"removeSubscription problems: ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"removeSubscription problems: IOException");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the given id under the JSON name keyId and maps an array data member onto a list of
	 * items. When data is missing or not an array the result carries only the status; a non-JSON
	 * body or a network error returns null.
	 */
	public static ResponseObject<List<ListItem>> getListItemsByShoppingListId(
			String key, String getListItemsByShoppingListIdUrl) {
		HttpPost postRequest = new HttpPost(getListItemsByShoppingListIdUrl);

		JSONObject json = new JSONObject();

		try {
			// A null key removes the entry instead of throwing, so {} is sent.
			json.put("keyId", key);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String jsonString = json.toString();

		try {
			StringEntity entity = new StringEntity(jsonString,
					HTTP.UTF_8);
			entity.setContentType("application/json");
			postRequest.setEntity(entity);
			JSONObject jsonObject = null;

			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);
			try {
				jsonObject = new JSONObject(getDataResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonObject != null) {

				boolean success = jsonObject.optBoolean("success", false);

				JSONArray data = jsonObject.optJSONArray("data");

				LogUtil.d(HttpListAppRepository.class, "success: " + success);

				if (data != null) {
					return new ResponseObject<List<ListItem>>(
							readJsonStatusMessage(getDataResponse),
							readJsonStringListItems(data.toString()));
				} else {
					return new ResponseObject<List<ListItem>>(
							readJsonStatusMessage(getDataResponse), null);
				}

			}

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"getDataListItem problems: ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"getDataListItem problems: IOException");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the other user's key id and the list key id as a ShareListDto and returns the reply as
	 * a StatusMessage, or null when the request fails or the reply cannot be mapped.
	 */
	public static StatusMessage shareListWithUser(
			String userToShareWithKeyId, String listKeyId,
			String shareWithOtherUserUrl) {
		HttpPost postRequest = new HttpPost(shareWithOtherUserUrl);
		ShareListDto shareListDto = new ShareListDto();
		shareListDto.setUserToShareWithKeyId(userToShareWithKeyId);
		shareListDto.setListKeyId(listKeyId);

		Gson gson = new Gson();
		String shareDtoJson = gson.toJson(shareListDto);
		LogUtil.d(HttpListAppRepository.class, "shareListWithUser send: "
				+ shareDtoJson);

		try {
			StringEntity entity = new StringEntity(shareDtoJson,
					HTTP.UTF_8);
			entity.setContentType("application/json");
			postRequest.setEntity(entity);

			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);

			LogUtil.d(HttpListAppRepository.class, "sharelist response: "
					+ getDataResponse);
			return readJsonStatusMessage(getDataResponse);

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"sharelist problems: ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"sharelist problems: IOException");

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reports the current and previous registration ids for the Android platform and returns the
	 * reply as a StatusMessage, or null on failure.
	 */
	public static StatusMessage registerDevice(String regId,
			String regIdPrevious, String registerDeviceUrl) {
		HttpPost postRequest = new HttpPost(registerDeviceUrl);
		UserDevice userDevice = new UserDevice();
		userDevice.setRegId(regId);
		userDevice.setRegIdPrevious(regIdPrevious);
		userDevice.setPlatform("Android");
		userDevice.setDeviceId("");

		Gson gson = new Gson();
		String userDeviceJson = gson.toJson(userDevice);

		LogUtil.d(HttpListAppRepository.class, "shareListWithUser send: "
				+ userDeviceJson);

		try {
			StringEntity entity = new StringEntity(userDeviceJson,
					HTTP.UTF_8);
			entity.setContentType("application/json");
			postRequest.setEntity(entity);

			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);

			LogUtil.d(HttpListAppRepository.class,
					"registerDevice response: " + getDataResponse);

			return readJsonStatusMessage(getDataResponse);

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"registerDevice problems: ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"registerDevice problems: IOException");

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same payload shape as registerDevice, but only the current registration id is set, and it
	 * goes to the unregister URL.
	 */
	public static StatusMessage unregisterDevice(String regId,
			String unregisterDeviceUrl) {
		HttpPost postRequest = new HttpPost(unregisterDeviceUrl);
		UserDevice userDevice = new UserDevice();
		userDevice.setRegId(regId);
		userDevice.setPlatform("Android");
		userDevice.setDeviceId("");

		Gson gson = new Gson();
		String userDeviceJson = gson.toJson(userDevice);

		LogUtil.d(HttpListAppRepository.class, "shareListWithUser send: "
				+ userDeviceJson);

		try {
			StringEntity entity = new StringEntity(userDeviceJson,
					HTTP.UTF_8);
			entity.setContentType("application/json");
			postRequest.setEntity(entity);

			String getDataResponse = HttpListAppRepository
					.postData2(postRequest);

			LogUtil.d(HttpListAppRepository.class,
					"registerDevice response: " + getDataResponse);

			return readJsonStatusMessage(getDataResponse);

		} catch (ClientProtocolException e) {
			LogUtil.d(HttpListAppRepository.class,
					"registerDevice problems: ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.d(HttpListAppRepository.class,
					"registerDevice problems: IOException");

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Read the incoming JSON into subscriptions
	 * 
	 * @param jsonObject
	 *            the incoming json
	 */
	public static List<Subscription> readJsonStringSubscriptions(
			String jsonObject) throws IOException {

		// Null input returns null. Gson also returns null for empty input, and any exception it
		// throws on malformed JSON or mismatched types is logged and swallowed, giving null. The
		// declared IOException is never thrown by this body.
		if (null == jsonObject) {
			return null;
		}

		Gson gson = new Gson();

		// The anonymous TypeToken subclass keeps the List<Subscription> element type, which a
		// plain class literal would lose to erasure; without it Gson would fill the list with
		// generic maps instead of Subscription objects.
		Type subscriptionsType = new TypeToken<List<Subscription>>() {
		}.getType();

		// Reads the json into our objects.
		List<Subscription> subscriptions = null;
		try {
			subscriptions = gson.fromJson(jsonObject, subscriptionsType);

		} catch (Exception e) {
			Log.e(HttpListAppRepository.class.getName(), e.getMessage());
		}

		return subscriptions;
	}

	/**
	 * Maps one subscription with the same null-in, null-on-error rules as
	 * readJsonStringSubscriptions; createList2 uses it on the data member of a successful reply.
	 */
	public static Subscription readJsonStringSubscription(String jsonObject)
			throws IOException {

		if (null == jsonObject) {
			return null;
		}

		Gson gson = new Gson();

		Type subscriptionType = new TypeToken<Subscription>() {
		}.getType();

		// Reads the json into our objects.
		Subscription subscription = null;
		try {
			subscription = gson.fromJson(jsonObject, subscriptionType);

		} catch (Exception e) {
			Log.e(HttpListAppRepository.class.getName(), e.getMessage());
		}

		return subscription;
	}

	/**
	 * Maps one shopping list with the same rules: null input, empty input or a Gson error give
	 * null.
	 */
	public static ShoppingList readJsonStringShoppingList(String jsonObject)
			throws IOException {

		if (null == jsonObject) {
			return null;
		}

		Gson gson = new Gson();

		Type shoppinListType = new TypeToken<ShoppingList>() {
		}.getType();

		// Reads the json into our objects.
		ShoppingList shoppingList = null;
		try {
			shoppingList = gson.fromJson(jsonObject, shoppinListType);

		} catch (Exception e) {
			Log.e(HttpListAppRepository.class.getName(), e.getMessage());
		}

		return shoppingList;
	}

	/**
	 * Read the incoming JSON into listItems
	 * 
	 * @param jsonObject
	 *            the incoming json
	 */
	public static List<ListItem> readJsonStringListItems(String jsonObject)
			throws IOException {

		// Same rules as readJsonStringSubscriptions, with the TypeToken keeping ListItem as the
		// element type; getListItemsByShoppingListId feeds it the data array.
		if (null == jsonObject) {
			return null;
		}

		Gson gson = new Gson();

		Type listItemsType = new TypeToken<List<ListItem>>() {
		}.getType();

		// Reads the json into our objects.
		List<ListItem> listItems = null;
		try {

			listItems = gson.fromJson(jsonObject, listItemsType);

		} catch (Exception e) {
			Log.e(HttpListAppRepository.class.getName(), e.getMessage());
		}

		return listItems;
	}

	/**
	 * Read the incoming JSON into a listItem
	 * 
	 * @param jsonObject
	 *            the incoming json
	 */
	public static ListItem readJsonStringListItem(String jsonObject)
			throws IOException {

		// Maps a single item; addListItem2 reads only the key id from the result.
		if (null == jsonObject) {
			return null;
		}

		Gson gson = new Gson();

		Type listItemType = new TypeToken<ListItem>() {
		}.getType();

		// Reads the json into our objects.
		ListItem listItem = null;
		try {
			listItem = gson.fromJson(jsonObject, listItemType);

		} catch (Exception e) {
			Log.e(HttpListAppRepository.class.getName(), e.getMessage());
		}

		return listItem;
	}

	/**
	 * Read the incoming JSON into a statusMessage
	 * 
	 * @param jsonObject
	 *            the incoming json
	 */
	public static StatusMessage readJsonStatusMessage(String jsonObject)
			throws IOException {

		// Called by nearly every request method on the whole reply body. Gson skips JSON members
		// that StatusMessage has no field for, so the data member next to the status does not
		// disturb the mapping.
		if (null == jsonObject) {
			return null;
		}

		Gson gson = new Gson();

		Type statusMessageType = new TypeToken<StatusMessage>() {
		}.getType();

		// Reads the json into our objects.
		StatusMessage statusMessage = null;
		try {

			statusMessage = gson.fromJson(jsonObject, statusMessageType);

		} catch (Exception e) {
			Log.e(HttpListAppRepository.class.getName(), e.getMessage());
		}

		return statusMessage;
	}

	/**
	 * Read the incoming JSON into a user profile
	 * 
	 * @param jsonObject
	 *            the incoming json
	 */
	public static UserProfileDto readJsonUserProfile(String jsonObject)
			throws IOException {

		// Maps a user profile with the same null-in, null-on-error rules as the readers above.
		if (null == jsonObject) {
			return null;
		}

		Gson gson = new Gson();

		Type userProfileType = new TypeToken<UserProfileDto>() {
		}.getType();

		// Reads the json into our objects.
		UserProfileDto userProfile = null;
		try {

			userProfile = gson.fromJson(jsonObject, userProfileType);

		} catch (Exception e) {
			Log.e(HttpListAppRepository.class.getName(), e.getMessage());
		}

		return userProfile;
	}

	/**
	 * Takes a Class, so it suits only non-generic targets; a list target would need a TypeToken as
	 * in the readers above. Null input, empty input or a Gson error give null.
	 */
	public static <T> T readJsonObject(Class<T> responseClass,
			String jsonObject) throws IOException {

		if (null == jsonObject) {
			return null;
		}

		Gson gson = new Gson();

		// Reads the json into our objects.
		T obj = null;
		try {

			obj = gson.fromJson(jsonObject, responseClass);

		} catch (Exception e) {
			Log.e(HttpListAppRepository.class.getName(), e.getMessage());
		}

		return obj;
	}

	/**
	 * Simple helper to read a string from an InputStream.
	 * 
	 * @param is
	 *            the inputstream to read
	 * @return a string with the content
	 */
	public static String toStringFromInputStream(InputStream is) {

		// readLine drops the line breaks, so a body sent as the two lines "{" and "}" comes back
		// as "{}". The reader decodes with the platform default charset, and an IOException
		// partway through is printed and the text read so far is returned.
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;

		try {
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Reads the same way as toStringFromInputStream and is the reader behind postData2, getData2
	 * and putData2. Line breaks are dropped, which leaves JSON valid since they are only
	 * whitespace between tokens, and a read error mid-stream returns the partial text.
	 */
	private static String inputStreamToStringSlow(InputStream is) {
		String line = "";
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		try {
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return total.toString();

	}

}
