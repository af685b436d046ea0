/*
 * Static helpers that run the app's account, sharing and push calls against the server, each on
 * its own ListAppHttpAsyncTask. Every call first checks NetworkUtil, then does the HTTP request in
 * doInBackground through HttpListAppRepository, with the endpoint taken from a string resource. In
 * onPostExecute, a success result goes to ServerFacadeInterface.performAfterSync, and a failure
 * goes to performIfSyncFails with the server's text, or with the io_exception string when no
 * result came back. For sharing and push, a NO_USER error triggers handleUserNotLoggedIn. That
 * method logs in again with the stored credentials and then replays the original call through a
 * RetryHandler. If that login is rejected, the user is marked logged out and sent to
 * LoginActivity.
 */
package se.syletor.android.infrastructure.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.dto.UserProfileDto;
import se.syletor.android.application.enums.Errors;
import se.syletor.android.application.facade.ServerFacadeInterface;
import se.syletor.android.application.facade.UserSharedPreferencesFacade;
import se.syletor.android.application.impl.LogUtil;
import se.syletor.android.domain.model.StatusMessage;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.infrastructure.repository.HttpListAppRepository;
import se.syletor.android.ui.activity.ApplicationLaunchActivity;
import se.syletor.android.ui.activity.LoginActivity;
import se.syletor.android.ui.activity.task.ListAppHttpAsyncTask;

public class RegisteredMemberUtil {

	/**
	 * Result codes of isRegisteredUserAndNetworkConnected. They are public but not final, so an
	 * assignment anywhere would change what callers compare against.
	 */
	public static int OK = 0;
	public static int NO_NETWORK = 1;
	public static int NOT_REGISTERED = 2;

	/**
	 * Registration is checked before the network, so an unregistered user gets NOT_REGISTERED with
	 * no toast even when offline. A registered user who is offline sees a toast and gets
	 * NO_NETWORK.
	 */
	public static int isRegisteredUserAndNetworkConnected(Context context) {
		int result = OK;
		UserSharedPreferencesFacade sharedPrefs = new UserSharedPreferencesFacade(
				context);
		if (sharedPrefs.isRegisteredMember()) {
			if (NetworkUtil.isNetworkConnected(context)) {
				result = OK;
			} else {
				Toast.makeText(context,
						context.getString(R.string.no_network_message),
						Toast.LENGTH_SHORT).show();
				result = NO_NETWORK;
			}
		} else {
			result = NOT_REGISTERED;
		}
		return result;
	}

	/**
	 * Sends the stored email and password to the is-logged-in address and ignores the reply,
	 * because onPostExecute is empty. When offline, it only shows a toast.
	 */
	public static void checkIfUserIsOnline(final Context context) {
		final UserSharedPreferences userSharedPreferences = AppApplication.getPrefs();
		if (NetworkUtil.isNetworkConnected(context)) {
			final ListAppHttpAsyncTask asyncTask = new ListAppHttpAsyncTask<StatusMessage>() {
				@Override
				protected StatusMessage doInBackground(String... params) {
                    return HttpListAppRepository.resetPassword(userSharedPreferences.getEmail(),
							userSharedPreferences.getPassword(),
							context.getString(R.string.internet_address_is_logged_in));
				}

				@Override
				protected void onPostExecute(StatusMessage statusMessage) {
				}
			};
			asyncTask.execute();
		} else {
			Toast.makeText(context,
					context.getString(R.string.no_network_message),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * When the request finishes, logout runs whatever the reply was, including a null result. When
	 * offline, the attempt is only logged, no request is sent and logout is not called.
	 */
	public static void logoutUserAndUnregisterDevice(final Context context,
			final String regId) {
		if (NetworkUtil.isNetworkConnected(context)) {
			final ListAppHttpAsyncTask asyncTask = new ListAppHttpAsyncTask<StatusMessage>() {
				@Override
				protected StatusMessage doInBackground(String... params) {
                    return HttpListAppRepository.unregisterDevice(regId,
							context.getString(R.string.internet_address_unregister_device));
				}

				@Override
				protected void onPostExecute(StatusMessage statusMessage) {
					logout(context);
				}
			};
			asyncTask.execute();
		} else {
			LogUtil.d(context.getClass(),
					context.getString(R.string.no_network_message));
		}
	}

	@Deprecated
	public static void logout(Context context) {
	}

	/**
	 * serverFacadeInterface may be null, and every branch of onPostExecute checks it before
	 * calling. When offline, a toast is shown and no callback fires.
	 */
	public static void resetPassword(final String email, final Context context,
			final ServerFacadeInterface serverFacadeInterface) {
		if (NetworkUtil.isNetworkConnected(context)) {
			final ListAppHttpAsyncTask asyncTask = new ListAppHttpAsyncTask<StatusMessage>() {
				@Override
				protected StatusMessage doInBackground(String... params) {
                    return HttpListAppRepository.resetPassword(email,
							"",
							context.getString(R.string.internet_address_reset_password));
				}

				@Override
				protected void onPostExecute(StatusMessage statusMessage) {
					// A null result means the request produced no StatusMessage, and it is
					// reported with the io_exception text rather than a server message.
					if (statusMessage != null) {
						if (statusMessage.getSuccess()) {
							if (serverFacadeInterface != null) {
								serverFacadeInterface.performAfterSync();
							}
						} else if (serverFacadeInterface != null) {
							serverFacadeInterface.performIfSyncFails(statusMessage.getMessage());
						}
					} else if (serverFacadeInterface != null) {
						serverFacadeInterface.performIfSyncFails(context.getString(R.string.io_exception));
					}
				}
			};
			asyncTask.execute();
		} else {
			Toast.makeText(context,
					context.getString(R.string.no_network_message),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same request and callback pattern as resetPassword; only the endpoint resource differs, so
	 * the two replies are handled identically.
	 */
	public static void resendActivationToken(final String email, final Context context,
			final ServerFacadeInterface serverFacadeInterface) {
		if (NetworkUtil.isNetworkConnected(context)) {
			final ListAppHttpAsyncTask asyncTask = new ListAppHttpAsyncTask<StatusMessage>() {
				@Override
				protected StatusMessage doInBackground(String... params) {
                    return HttpListAppRepository.resetPassword(email,
							"",
							context.getString(R.string.internet_address_resend_activation));
				}

				@Override
				protected void onPostExecute(StatusMessage statusMessage) {
					if (statusMessage != null) {
						if (statusMessage.getSuccess()) {
							if (serverFacadeInterface != null) {
								serverFacadeInterface.performAfterSync();
							}
						} else if (serverFacadeInterface != null) {
							serverFacadeInterface.performIfSyncFails(statusMessage.getMessage());
						}
					} else if (serverFacadeInterface != null) {
						serverFacadeInterface.performIfSyncFails(context.getString(R.string.io_exception));
					}
				}
			};
			asyncTask.execute();
		} else {
			Toast.makeText(context,
					context.getString(R.string.no_network_message),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-Activity context, such as the
	 * application context or a callback. The isBoot extra is always false here.
	 */
	public static void loginIsNeeded(Context context) {
		Intent i = new Intent(context, LoginActivity.class);
		Bundle b = new Bundle();
		b.putBoolean("isBoot", false);
		i.putExtras(b);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Uses the list id held in the shared preferences as getCurrentServerListId, so a caller
	 * sharing a different list must use the four-argument overload.
	 */
	public static void shareListWithUser(Context context, String shareList,
			ServerFacadeInterface serverInterface) {
		UserSharedPreferences userSharedPreferences = AppApplication.getPrefs();
		long currentListId = userSharedPreferences.getCurrentServerListId();
		shareListWithUser(context, shareList, currentListId, serverInterface);
	}

	/**
	 * Unlike resetPassword, serverInterface must be non-null here, because every branch calls it.
	 * When offline, the failure callback receives the no_network message instead of a toast
	 * appearing.
	 */
	public static void shareListWithUser(final Context context, final String shareList,
			final long currentListId, final ServerFacadeInterface serverInterface) {
		if (NetworkUtil.isNetworkConnected(context)) {
			final ListAppHttpAsyncTask asyncTask = new ListAppHttpAsyncTask<StatusMessage>() {
				@Override
				protected StatusMessage doInBackground(String... params) {
                    return HttpListAppRepository.shareListWithUser(shareList, String.valueOf(currentListId),
							context.getString(R.string.internet_address_share_list_with_user));
				}

				@Override
				protected void onPostExecute(StatusMessage statusMessage) {
					if (statusMessage != null) {
						if (statusMessage.getSuccess()) {
							Toast.makeText(context,
									context.getString(R.string.shared_list_with)
											+ " " + statusMessage.getMessage()
											+ " (" + shareList + ")",
									Toast.LENGTH_SHORT).show();
							serverInterface.performAfterSync();
						} else {
							// Example: an error equal to Errors.NO_USER returns true, and a
							// re-login with a retry starts, so performIfSyncFails is not called
							// now. Any other error returns false, and the server message is passed
							// to performIfSyncFails.
							boolean handledNoUserException = RegisteredMemberUtil
									.handleUserNotLoggedIn(context,
											statusMessage, new RetryHandler() {
												@Override
												public void retryAction() {
													// super.retryAction bumps numberOfRetries before the
													// share is sent again with the same list, id and
													// callback.
													super.retryAction();
													shareListWithUser(context,
															shareList,
															currentListId,
															serverInterface);
												}
											});
							if (!handledNoUserException) {
								serverInterface
										.performIfSyncFails(statusMessage
												.getMessage());
							}
						}
					} else {
						serverInterface.performIfSyncFails(context
								.getString(R.string.io_exception));
					}
				}
			};
			asyncTask.execute();
		} else {
			serverInterface.performIfSyncFails(context.getString(R.string.no_network_message));
		}
	}

	/**
	 * Sends the request only when the preferences say the user is logged in. If the user is online
	 * but not logged in, nothing is sent and no callback fires. When offline, the attempt is only
	 * logged.
	 */
	public static void registerDevice(final Context context, final String regId, final String regIdPrevious,
			final ServerFacadeInterface serverInterface) {
		final UserSharedPreferences userSharedPreferences = AppApplication.getPrefs();
		if (NetworkUtil.isNetworkConnected(context)) {
			if (userSharedPreferences.isLoggedIn()) {
                final ListAppHttpAsyncTask asyncTask = new ListAppHttpAsyncTask<StatusMessage>() {
                    @Override
                    protected StatusMessage doInBackground(String... params) {
                        return HttpListAppRepository.registerDevice(regId, regIdPrevious,
                                context.getString(R.string.internet_address_register_device));
                    }

                    @Override
                    protected void onPostExecute(StatusMessage statusMessage) {
                        if (statusMessage != null) {
                            if (statusMessage.getSuccess()) {
                                serverInterface.performAfterSync();
                            } else {
                                serverInterface.performIfSyncFails(statusMessage
                                        .getMessage());
                            }
                        } else {
                            serverInterface.performIfSyncFails(context
                                    .getString(R.string.io_exception));
                        }
                    }
                };
                asyncTask.execute();
            }
		} else {
			LogUtil.d(context.getClass(),
					context.getString(R.string.no_network_message));
		}
	}

	/**
	 * When offline, nothing is sent and neither callback is called, so a caller waiting on
	 * serverInterface gets no answer.
	 */
	public static void signUp(final Context context, final String nickName, final String email,
			final String password,
			final ServerFacadeInterface serverInterface) {
		if (NetworkUtil.isNetworkConnected(context)) {
			final ListAppHttpAsyncTask asyncTask = new ListAppHttpAsyncTask<StatusMessage>() {
				@Override
				protected StatusMessage doInBackground(String... params) {
                    return HttpListAppRepository.signUp(nickName, email, password,
							context.getString(R.string.internet_address_sign_up));
				}

				@Override
				protected void onPostExecute(StatusMessage statusMessage) {
					if (statusMessage != null) {
						if (statusMessage.getSuccess()) {
							Toast.makeText(
									context,
									context.getString(R.string.user_created_successfully),
									Toast.LENGTH_SHORT).show();
							serverInterface.performAfterSync();
						} else {
							serverInterface.performIfSyncFails(statusMessage
									.getMessage());
						}
					} else {
						serverInterface.performIfSyncFails(context
								.getString(R.string.io_exception));
					}
				}
			};
			asyncTask.execute();
		}
	}

	/**
	 * The reply is a ResponseObject that carries both a StatusMessage and the UserProfileDto. When
	 * offline, nothing happens and no callback fires.
	 */
	public static void login(final Context context, final String email, final String password,
			final ServerFacadeInterface serverInterface) {
		if (NetworkUtil.isNetworkConnected(context)) {
			final ListAppHttpAsyncTask<HttpListAppRepository.ResponseObject<UserProfileDto>> asyncTask = new ListAppHttpAsyncTask<HttpListAppRepository.ResponseObject<UserProfileDto>>() {
				@Override
				protected HttpListAppRepository.ResponseObject<UserProfileDto> doInBackground(String... params) {
					return HttpListAppRepository.login(email, password,
							context.getString(R.string.internet_address_login));
				}

				@Override
				protected void onPostExecute(HttpListAppRepository.ResponseObject<UserProfileDto> responseObject) {
					// A missing reply or a missing statusMessage is both treated as an I/O
					// failure.
					if (responseObject != null && responseObject.statusMessage != null) {
						if(responseObject.statusMessage.getSuccess()) {
							// The profile is stored as logged in before performAfterSync runs, so
							// the success callback, including a retry from handleUserNotLoggedIn,
							// already sees the logged-in state.
							ApplicationLaunchActivity.setUserAsLoggedIn(responseObject.data);
							serverInterface.performAfterSync();
						}else{
							// Passes getError rather than getMessage, which is what
							// handleUserNotLoggedIn's callback compares with the Errors constants.
							serverInterface.performIfSyncFails(responseObject.statusMessage.getError());
						}
					} else {
						serverInterface.performIfSyncFails(context
								.getString(R.string.io_exception));
					}
				}

			};
			asyncTask.execute();
		}
	}

	/**
	 * Fire-and-forget: success is only logged. Every other outcome goes to handleUserNotLoggedIn,
	 * which acts only on a NO_USER error, so a null reply or any other error has no further
	 * effect.
	 */
	public static void pushToSubscribers(final Context context, final String event, final String value) {
		if (NetworkUtil.isNetworkConnected(context)) {
			final ListAppHttpAsyncTask asyncTask = new ListAppHttpAsyncTask<StatusMessage>() {
				@Override
				protected StatusMessage doInBackground(String... params) {
                    return HttpListAppRepository.pushToSubscribers(event, value,
							context.getString(R.string.internet_address_send_push_to_shopping_list_subscribers));
				}

				@Override
				protected void onPostExecute(StatusMessage statusMessage) {
					if (statusMessage != null && statusMessage.getSuccess()) {
						// getClass here is the anonymous task class, not RegisteredMemberUtil.
						LogUtil.d(getClass(), "Push successful");
					} else {
						RegisteredMemberUtil
								.handleUserNotLoggedIn(context, statusMessage,
										new RetryHandler() {
											@Override
											public void retryAction() {
												super.retryAction();
												pushToSubscribers(context,
														event, value);
											}
										});
					}
				}
			};
			asyncTask.execute();
		}
	}

	/**
	 * The retry captures the same receivers list, so any change made to that list before the retry
	 * runs is included in the resent push.
	 */
	public static void pushToUsers(final Context context, final String event,
			final String value, final ArrayList<String> receivers) {
		if (NetworkUtil.isNetworkConnected(context)) {
			final ListAppHttpAsyncTask asyncTask = new ListAppHttpAsyncTask<StatusMessage>() {
				@Override
				protected StatusMessage doInBackground(String... params) {
                    return HttpListAppRepository.pushToUsers(event, value, receivers,
							context.getString(R.string.internet_address_send_push_to_users));
				}

				@Override
				protected void onPostExecute(StatusMessage statusMessage) {
					if (statusMessage != null && statusMessage.getSuccess()) {
						LogUtil.d(getClass(), "Push successful");
					} else {
						RegisteredMemberUtil
								.handleUserNotLoggedIn(context, statusMessage,
										new RetryHandler() {
											@Override
											public void retryAction() {
												super.retryAction();
												pushToUsers(context,
														event, value, receivers);
											}
										});
					}
				}
			};
			asyncTask.execute();
		}
	}

	/**
	 * Returns true only when the reply's error equals NO_USER. The re-login is started
	 * asynchronously, so true means a retry has been scheduled, not that it succeeded.
	 */
	public static boolean handleUserNotLoggedIn(final Context context,
			StatusMessage statusMessage, final RetryHandler retryHandler) {
		boolean noUserFound = false;
		if (statusMessage != null && statusMessage.getError()
				.equals(Errors.NO_USER.getMessage())) {
			UserSharedPreferences userSharedPreferences = AppApplication
					.getPrefs();
			// Reuses login, so when offline nothing happens and the original action is never
			// retried.
			login(context, userSharedPreferences.getEmail(),
					userSharedPreferences.getPassword(),
					new ServerFacadeInterface() {
						// Only NO_USER or WRONG_CREDENTIALS clears the session and opens
						// LoginActivity. Other errors, such as io_exception, leave the user logged
						// in without retrying.
						public void performIfSyncFails(String error) {
							if (error.equals(Errors.NO_USER.getMessage())
									|| error.equals(Errors.WRONG_CREDENTIALS
											.getMessage())) {
								ApplicationLaunchActivity.setUserAsLoggedOut();
								loginIsNeeded(context);
							}
						}

						// Runs after login has stored the refreshed profile, then replays the
						// original request through the handler.
						public void performAfterSync() {
							retryHandler.retryAction();
						}
					});
			noUserFound = true;
		}
		return noUserFound;
	}

}
