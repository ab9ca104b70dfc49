/*
 * Sends Volley string requests carrying the caller's params and reports each outcome to an
 * OnJsonDataLoadedListener, or handles it on the activity itself with a dialog, a toast or a
 * sign-out. Both methods show the optional progress sheet before queueing and dismiss it first
 * thing in either callback, make a single 59-second attempt, and queue through VolleySingleton
 * under the caller's tag. loadJsonDataPostWithProgress expects a ServerResponse envelope and adds
 * lang and Bearer headers read from SharedPreferencesManager at send time.
 * loadJsonDataPostWithProgressLogin passes the raw body on success and parses error bodies as
 * ErrorResponse, and both map Volley error types to string resource ids.
 */
package sy.bank.cbs.network;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import sy.bank.cbs.MyApplication;
import sy.bank.cbs.R;
import sy.bank.cbs.data.SharedPreferencesManager;
import sy.bank.cbs.helpers.SignOutRequester;
import sy.bank.cbs.helpers.Utils;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.models.ServerResponse;

/**
 * Custom network functions
 */

public class DataLoader {


    /**
     * 59 * 1000 = 59000 ms, passed to DefaultRetryPolicy as the socket timeout of the single
     * attempt.
     */
    private static final int TIMEOUT_MS = 59 * 1000;

    /**
     * Zero retries means Volley makes one attempt only, so a slow server ends as a TimeoutError
     * and DEFAULT_BACKOFF_MULT never comes into play.
     */
    private static final int NUM_RETRIES = 0;


    /**
     * Callback set shared by both loaders; screens implement all four methods, but each loader
     * calls only three, since the first loader reports success through
     * onJsonDataLoadedSuccessfully and the login loader through onJsonDataLoadedSuccessfullyLogin.
     */
    public interface OnJsonDataLoadedListener {

        /**
         * Receives the envelope's data cast to JsonObject along with its message; called only when
         * the envelope's status is true.
         */
        void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String successMessage);

        /**
         * Carries a server-side failure, either built from the envelope's code and message or
         * parsed from an HTTP error body by the login loader.
         */
        void onJsonDataLoadedWithError(ErrorResponse errorResponse);

        /**
         * errorId is a string resource id such as R.string.error_connection, ready to pass to
         * Utils.showDialog.
         */
        void onJsonDataLoadingFailure(int errorId);
        /**
         * Receives the raw, non-empty response body of a successful login request.
         */
        void onJsonDataLoadedSuccessfullyLogin(String response);

    }


    /**
     * method is a Request.Method constant, params become the request parameters through getParams,
     * and progress may be null to skip the sheet. On an HTTP 401 the user is signed out and the
     * listener hears nothing, and a body that Gson reads as null shows a dialog instead, so
     * callers cannot count on one callback per request.
     */
    public static void loadJsonDataPostWithProgress(final Activity activity, String url, final OnJsonDataLoadedListener
            listener, final BottomSheetDialog progress, final Map<String, String> params, int method, String tag) {


        // Shown before queueing so it covers the whole round trip; each callback dismisses it
        // before anything else, even when listener is null.
        if (null != progress)
            Utils.showProgress(progress);

        StringRequest stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (null != progress)
                            Utils.dismissProgress(progress);

                        // With a null listener the response is dropped once the sheet is
                        // dismissed.
                        if (listener != null) {

                            Gson gson = new GsonBuilder().serializeNulls().create();
                            try {
                                // Gson returns null for an empty body rather than throwing, which
                                // the null check below catches; malformed JSON throws instead and
                                // lands in the catch.
                                ServerResponse serverResponse = gson.fromJson(response, ServerResponse.class);

                                if (null != serverResponse) {

                                    // A false status is a failure reported by the server even with
                                    // HTTP 200; when this test fails the else-if below is always
                                    // true, so every non-null envelope reaches one of the two
                                    // callbacks.
                                    if (!serverResponse.isStatus()) {

                                        // The message fills all three text slots, so whichever
                                        // field a screen reads, such as getError_description in
                                        // the activities, shows the server's message.
                                        ErrorResponse errorResponse = new ErrorResponse(serverResponse.getCode()
                                                , serverResponse.getMessage(), serverResponse.getMessage()
                                                , serverResponse.getMessage());

                                        listener.onJsonDataLoadedWithError(errorResponse);

                                    } else if (serverResponse.isStatus()) {

                                        //else data exist
                                        listener.onJsonDataLoadedSuccessfully((JsonObject) serverResponse.getData(),
                                                serverResponse.getMessage());
                                    }

                                } else {
                                    // The dialog goes straight to the activity; the listener is
                                    // not called on this path.
                                    Utils.showDialog(activity, R.string.error_parse);
                                }
                            } catch (Exception e) {
                                // Any exception here, including a body that is not JSON, a failed
                                // cast of data to JsonObject or a throw inside the listener, is
                                // logged and reported to the listener as a parse error.
                                e.printStackTrace();
                                listener.onJsonDataLoadingFailure(R.string.error_parse);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                if (null != progress)
                    Utils.dismissProgress(progress);

                if (listener != null) {
                    // Starting value only; every branch of the chain below assigns errorId.
                    int errorId = R.string.error_connection;
                    // NoConnectionError is also a NetworkError in Volley, but both branches give
                    // error_connection, so the order does not change the id. A 500 reply, for
                    // example, arrives as a ServerError and yields error_server.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        errorId = R.string.error_connection;
                    } else if (error instanceof AuthFailureError) {
                        // A 401 or 403. On a 401 the sign-out branch below shows the toast.
                        errorId = R.string.error_auth;

                    } else if (error instanceof ServerError) {
                        errorId = R.string.error_server;
                    } else if (error instanceof NetworkError) {
                        errorId = R.string.error_connection;
                    } else if (error instanceof ParseError) {
                        errorId = R.string.error_parse;
                    } else {
                        errorId = R.string.error_connection;
                    }

                    // Timeouts and lost connections usually carry no networkResponse and go
                    // straight to the listener with the mapped id.
                    if (error.networkResponse != null) {

                        int statusCode = error.networkResponse.statusCode;
                        // A 401 ends the session: a toast and SignOutRequester.signOut() replace
                        // the listener call, so the calling screen gets no callback. Any other
                        // status, such as 403, reaches the listener with its mapped id, which is
                        // error_auth for a 403.
                        if (statusCode == 401) {
                            Utils.showToast(activity.getApplicationContext(), R.string.error_log_out);
                            new SignOutRequester(activity).signOut();

                        } else {
                            listener.onJsonDataLoadingFailure(errorId);
                        }
                    } else {
                        listener.onJsonDataLoadingFailure(errorId);
                    }
                }
            }
        }) {
            // Volley reads these as the request body parameters for POST and PUT; the caller's map
            // is returned without changes.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override


            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built on every call, which Volley makes when sending, so a token stored or
                // cleared after queueing is still reflected.
                Map<String, String> headers = new HashMap<String, String>();

                // Reads through the application context, so it works whether or not the activity
                // is still alive.
                SharedPreferencesManager mPreferencesManager = new SharedPreferencesManager(MyApplication.getAppContext());
                String token = mPreferencesManager.getToken();
                String lang = mPreferencesManager.getLanguage();
                // lang goes on every request, whatever value getLanguage returns.
                headers.put("lang", lang);

                // Without a stored token no Authorization header is sent; with token T the header
                // is "Bearer T".
                if (token != null) {
                    headers.put("Authorization", "Bearer " + token);

                }


                return headers;
            }

            @Override
            public Priority getPriority() {
                // NORMAL matches Volley's default priority.
                return Priority.NORMAL;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, NUM_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance().addToRequestQueue(stringRequest, tag);

    }

    /**
     * Variant for the login call. Success hands the raw body to onJsonDataLoadedSuccessfullyLogin
     * without parsing an envelope, and error bodies are parsed as ErrorResponse. With no
     * getHeaders override, neither lang nor Authorization is added. An empty body or an
     * invalid-token 401 shows a dialog or signs out instead of calling the listener.
     */
    public static void loadJsonDataPostWithProgressLogin(final Activity activity, String url, final OnJsonDataLoadedListener
            listener, final BottomSheetDialog progress, final Map<String, String> params, int method, String tag) {


        if (null != progress)
            Utils.showProgress(progress);

        StringRequest stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (null != progress)
                            Utils.dismissProgress(progress);

                        if (listener != null) {

                            // An empty 200 body counts as a failure and is shown as a parse-error
                            // dialog, with no callback.
                            if (!response.isEmpty()) {

                                listener.onJsonDataLoadedSuccessfullyLogin(response);
                            } else {
                                Utils.showDialog(activity, R.string.error_parse);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (null != progress)
                    Utils.dismissProgress(progress);

                if (listener != null) {

                    if (null != error.networkResponse) {

                        int statusCode = error.networkResponse.statusCode;
                        // A 403 skips body parsing and is reported as a connection error.
                        if (statusCode == 403) {
                            listener.onJsonDataLoadingFailure(R.string.error_connection);

                        } else {
                            String errorString;
                            try {
                                // Decodes the error body as UTF-8 before handing it to Gson.
                                errorString = new String(error.networkResponse.data, "utf-8");
                                Gson gson = new GsonBuilder().create();
                                ErrorResponse errorResponse = gson.fromJson(errorString, ErrorResponse.class);
                                // An empty body reads as null and carries no server message.
                                if (null == errorResponse) {
                                    listener.onJsonDataLoadingFailure(R.string.error_server);
                                    return;
                                }
                                // The HTTP status replaces any code from the body, so the 401
                                // check below tests the real status.
                                errorResponse.setErrorCode(statusCode);

                                // Sign-out needs both a 401 and that exact error text; a 401 with
                                // any other error text goes to onJsonDataLoadedWithError instead.
                                if (errorResponse.getErrorCode() == 401 && "Access token is invalid".equals(errorResponse.getError())) {
                                    Utils.showToast(activity.getApplicationContext(), R.string.error_log_out);
                                    new SignOutRequester(activity).signOut();

                                } else {
                                    listener.onJsonDataLoadedWithError(errorResponse);
                                }
                            } catch (UnsupportedEncodingException e) {
                                // UTF-8 is always available on Android, so this branch is not
                                // reached in practice; if it were, only a stack trace would be
                                // logged.
                                e.printStackTrace();
                            } catch (JsonParseException e) {
                                // A body that is not JSON, such as a proxy's HTML page, carries no
                                // server message either.
                                listener.onJsonDataLoadingFailure(R.string.error_server);
                            }
                        }
                    } else {
                        // No HTTP response: the same type-to-id mapping as in
                        // loadJsonDataPostWithProgress picks the message.
                        int errorId;
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            errorId = R.string.error_connection;
                        } else if (error instanceof AuthFailureError) {
                            errorId = R.string.error_auth;

                        } else if (error instanceof ServerError) {
                            errorId = R.string.error_server;
                        } else if (error instanceof NetworkError) {
                            errorId = R.string.error_connection;
                        } else if (error instanceof ParseError) {
                            errorId = R.string.error_parse;
                        } else {
                            errorId = R.string.error_connection;
                        }
                        listener.onJsonDataLoadingFailure(errorId);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }


            @Override
            public Priority getPriority() {
                return Priority.NORMAL;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, NUM_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance().addToRequestQueue(stringRequest, tag);

    }




}
