/*
 * Sends account-service POST requests through one shared Volley queue and reports every outcome
 * later as an ApiResult posted on the default EventBus. A request is built from an Endpoint URL,
 * form parameters and a caller tag, and a ResponseListener made with the same endpoint and tag
 * classifies Volley's callback. A reply whose status is ok becomes a SuccessResult, and a status
 * of error with a non-empty error id becomes a ServerErrorResult. Any other body becomes a
 * ParseErrorResult, and a transport failure becomes a NetworkErrorResult. Subscribers match
 * results to calls by endpoint and tag, and the tag set on the request lets cancelRequests drop
 * pending calls.
 */
package app.account;

import android.net.Uri;

import com.android.volley.VolleyError;
import com.pellaza.lib.wonderchatApp;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account service calls. Each outcome is posted as an ApiResult on the default EventBus, carrying the
 * endpoint and the caller's tag.
 */
public class AccountApi {

    public static final String TAG = "b";

    /**
     * Each constant stores its string form in code, and the names differ from those strings
     * (ERROR_CODE_TOKEN_INVALID holds token_invalid), so compare a received errorId with code
     * rather than with name() or valueOf.
     */
    public enum ErrorCode {
        ERROR_CODE_SERVICES_NOT_AVAILABLE("services_not_available"),
        ERROR_CODE_SERVICES_READ_ONLY("services_read_only"),
        ERROR_CODE_SERVICES_UNPRIVILEGED_ACCESS("unprivileged_access"),

        ERROR_CODE_PROFILE_PENDING_APPROVAL("pending_approval"),

        ERROR_CODE_MISSING_PARAMS("missing_parameters"),
        ERROR_CODE_USER_NOT_FOUND("user_not_found"),
        ERROR_CODE_USER_UNCONFIRMED_ACCOUNT("user_unconfirmed"),
        ERROR_CODE_USER_LOGIN_FAILED("failed_login"),
        ERROR_CODE_TOKEN_INVALID("token_invalid"),

        ERROR_CODE_REGISTER_DISABLED("register_disabled"),
        ERROR_CODE_REGISTER_WAIT("register_wait"),
        ERROR_CODE_INVALID_ACCOUNT_NAME("register_invalid_account_name"),
        ERROR_CODE_REGISTER_DELAYED("register_delayed"),

        ERROR_CODE_ACCOUNT_ALREADY_REGISTERED("account_already_registered"),
        ERROR_CODE_MALFORMED_BIRTH_DATE("malformed_birth_date"),
        ERROR_CODE_INVALID_AGE("invalid_age"),

        ERROR_CODE_ACCOUNT_ALREADY_CONFIRMED("account_already_confirmed"),

        ERROR_CODE_EMAIL_ADDRESS_INVALID("email_address_invalid"),
        ERROR_CODE_EMAIL_ALREADY_IN_USE("email_already_in_use"),
        ERROR_CODE_EMAIL_SENDING_LIMIT_RATE("email_limit_rate"),
        ERROR_CODE_EMAIL_CHANGE_GENERIC("email_change_generic"),
        ERROR_CODE_EMAIL_NOT_UNCONFIRMED("email_not_unconfirmed"),

        ERROR_CODE_PASSWORD_INVALID_CHARACTER("password_invalid_chars"),
        ERROR_CODE_PASSWORD_TOO_LONG("password_too_long"),
        ERROR_CODE_PASSWORD_TOO_SHORT("password_too_short"),
        ERROR_CODE_PASSWORD_TOO_SIMPLE("password_too_simple"),
        ERROR_CODE_PASSWORD_RESET_EMAIL_MISMATCH("password_reset_email_invalid"),
        ERROR_CODE_PASSWORD_RESET_GENERIC("password_reset_generic"),
        ERROR_CODE_PASSWORD_RESET_INVALID("password_reset_invalid"),
        ERROR_CODE_PASSWORD_RESET_EXPIRED("password_reset_expired"),
        ERROR_CODE_PASSWORD_RESET_TOKEN_INVALID("password_reset_token_invalid");

        public final String code;

        ErrorCode(String code) {
            this.code = code;
        }
    }

    public static HashMap<ErrorCode, Integer> errorMessages;
    /**
     * Each constant holds the full URL its request is POSTed to; the same constant is copied into
     * the result so subscribers can tell which call answered.
     */
    public enum Endpoint {
        ACCOUNT_REGISTER("https://accounts.example/api/v0/user/register/"),
        ACCOUNT_CONFIRM("https://accounts.example/api/v0/user/confirm/"),
        PROFILE_PENDING_APPROVAL("https://accounts.example/api/v0/user/update/check/"),
        PROFILE_UPLOAD("https://accounts.example/api/v0/user/update/"),
        DELETE_AVATAR("https://accounts.example/api/v0/user/profile/avatar/"),
        DELETE_COVER("https://accounts.example/api/v0/user/profile/cover/"),
        USER_INFO("https://accounts.example/api/v0/user/info/"),
        USER_PROFILE("https://accounts.example/api/v0/user/profile/"),

        PASSWORD_RESET("https://accounts.example/api/v0/user/password/reset/"),
        CONFIRM_PASSWORD_RESET("https://accounts.example/api/v0/user/password/confirm/"),
        CHANGE_PASSWORD("https://accounts.example/api/v0/user/password/change/"),

        CHANGE_EMAIL("https://accounts.example/api/v0/user/email/change/"),
        CONFIRM_EMAIL_CHANGE("https://accounts.example/api/v0/user/email/confirm/");

        public final String url;

        Endpoint(String url) {
            this.url = url;
        }
    }

    /**
     * Base of every posted result: tag is the string the caller passed with the request, and
     * isSuccess is true only for SuccessResult, since every other subclass passes false.
     */
    public static abstract class ApiResult {
        public final Endpoint endpoint;
        public final String tag;
        public final boolean isSuccess;

        public ApiResult(Endpoint endpoint, String receivedTaskId, boolean isSuccess) {
            this.endpoint = endpoint;
            this.tag = receivedTaskId;
            this.isSuccess = isSuccess;
        }
    }

    public static abstract class ErrorResult extends ApiResult {
        public final Exception exception;

        public ErrorResult(Endpoint endpoint, String receivedTaskId, Exception exception) {
            super(endpoint, receivedTaskId, false);
            this.exception = exception;
        }
    }

    public static class NetworkErrorResult extends ErrorResult {

        public final VolleyError volleyError;

        public NetworkErrorResult(Endpoint endpoint, String receivedTaskId, VolleyError volleyError) {
            super(endpoint, receivedTaskId, volleyError);
            this.volleyError = volleyError;
        }
    }

    /**
     * Also covers well-formed JSON that breaks the expected shape, because onResponse throws
     * JSONException for those cases.
     */
    public static class ParseErrorResult extends ErrorResult {

        public final JSONException jsonException;

        public ParseErrorResult(Endpoint endpoint, String receivedTaskId, JSONException jsonException) {
            super(endpoint, receivedTaskId, jsonException);
            this.jsonException = jsonException;
        }
    }

    /**
     * Built from a reply that parsed into a JSON object with a recognised status; json is the
     * whole root object, so fields beside status and error stay readable.
     */
    public static abstract class JsonResult extends ApiResult {

        public final JSONObject json;

        public JsonResult(Endpoint endpoint, String receivedTaskId, boolean isSuccess, JSONObject json) {
            super(endpoint, receivedTaskId, isSuccess);
            this.json = json;
        }
    }

    public static class SuccessResult extends JsonResult {

        public SuccessResult(Endpoint endpoint, String receivedTaskId, JSONObject json) {
            super(endpoint, receivedTaskId, true, json);
        }
    }

    public static class ServerErrorResult extends JsonResult {

        public final String errorId;

        public ServerErrorResult(Endpoint endpoint, String receivedTaskId, String errorId, JSONObject json) {
            super(endpoint, receivedTaskId, false, json);
            this.errorId = errorId;
        }
    }

    /**
     * One instance per request, given to Volley as both success and error listener, so each
     * finished request posts one result from whichever callback Volley invokes.
     */
    public static class ResponseListener implements Response.Listener<String>, Response.ErrorListener {

        public final Endpoint endpoint;
        public final String tag;

        public ResponseListener(Endpoint endpoint, String tag) {
            this.endpoint = endpoint;
            this.tag = tag;
        }

        @Override
        public void onResponse(String response) {
            String endpoint = this.endpoint.url;

            try {
                // Each nested check either moves on or throws a JSONException naming the level
                // that failed, and the single catch below turns every such throw into a
                // ParseErrorResult; {"status":"error","error":{}} passes the status check but is
                // reported as "Response error is empty".
                if (response != null && !response.isEmpty()) {
                    JSONObject json = new JSONObject(response);
                    if (json.length() != 0) {
                        if (json.has("status")) {
                            String status = json.getString("status");
                            // The comparison is exact and case-sensitive, so a status of OK
                            // matches neither branch and ends as a parse error.
                            if (status.equals("ok")) {
                                EventBus.getDefault().post(new SuccessResult(this.endpoint, this.tag, json));
                            } else if (status.equals("error")) {
                                if (json.has("error")) {
                                    JSONObject errorSection = json.getJSONObject("error");
                                    if (errorSection.length() != 0) {
                                        if (errorSection.has("id")) {
                                            String errorId = errorSection.getString("id");
                                            if (!errorId.isEmpty()) {
                                                EventBus.getDefault().post(new ServerErrorResult(this.endpoint, this.tag, errorId, json));
                                            } else throw new JSONException("Error id is empty");
                                        } else throw new JSONException("Error has no id");
                                    } else throw new JSONException("Response error is empty");
                                } else throw new JSONException("Response error but no error info");
                            } else throw new JSONException("Status is not ok nor error");
                        } else throw new JSONException("Missing status");
                    } else throw new JSONException("Root json object is malformed");
                } else throw new JSONException("Response null or empty");
            }catch (JSONException e) {
                EventBus.getDefault().post(new ParseErrorResult(this.endpoint, this.tag, e));
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            String errorMessage = volleyError.getMessage();
            EventBus.getDefault().post(new NetworkErrorResult(this.endpoint, this.tag, volleyError));
        }
    }

    public static RequestQueue requestQueue;

    /**
     * Creates the shared queue on first call, using double-checked locking on the class. If
     * creation throws, the exception is only printed and null is returned; the field stays null,
     * so the next call tries again.
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            synchronized (AccountApi.class) {
                if (requestQueue == null) {
                    try {
                        // wonderchatApp.getContext() must be available before the first request;
                        // HurlStack with two nulls adds no URL rewriter and no custom SSL socket
                        // factory.
                        requestQueue = Volley.newRequestQueue(wonderchatApp.getContext(), new HurlStack(null, null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return requestQueue;
    }

    /**
     * Volley matches tags by identity (==), so pass the same String object that was set on the
     * request; a null tag makes cancelAll throw IllegalArgumentException, and cancelled requests
     * deliver nothing, so no result is posted for them.
     */
    public static void cancelRequests(String tag) {
        getRequestQueue().cancelAll(tag);
    }

    /**
     * Queues a POST with account, password and token as form fields and returns at once; the
     * outcome arrives later as an ApiResult carrying CONFIRM_EMAIL_CHANGE and this tag.
     */
    public static void confirmEmailChange(String account, String password, String token, String tag) {
        Endpoint endpoint = Endpoint.CONFIRM_EMAIL_CHANGE;
        RequestQueue queue = getRequestQueue();
        CredentialsRequest request = new CredentialsRequest(endpoint, account, password, new ResponseListener(endpoint, tag));
        // Adding after construction works because getParams returns this same live map, which
        // Volley reads only when it builds the body.
        request.params.put("token", token);
        queue.add(request);
        request.setTag(tag);
    }

    /**
     * POST whose body Volley builds from getParams, URL-encoding each entry; callers fill params
     * before the request is queued.
     */
    public static class FormRequest extends StringRequest {

        public final Map<String, String> params = new HashMap<>();

        public FormRequest(Endpoint endpoint, ResponseListener responseListener) {
            super(1 /* POST */, endpoint.url, responseListener, responseListener);
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            return headers;
        }

        @Override
        public Map<String, String> getParams() {
            return params;
        }
    }

    public static class CredentialsRequest extends FormRequest {
        public CredentialsRequest(Endpoint endpoint, String account, String password, ResponseListener responseListener) {
            super(endpoint, responseListener);
            this.params.put("account", account);
            this.params.put("password", password);
        }
    }

    /**
     * Multipart upload in which account and password go as text parts, while the profile JSON and
     * the optional avatar and cover images go as file parts.
     */
    public static class ProfileUploadRequest extends BaseMultipartRequest {

        public final String profileJson;
        public final Uri avatarUri;
        public final Uri coverUri;

        public ProfileUploadRequest(String account, String password, String profileJson, Uri avatarUri, Uri coverUri, ResponseListener responseListener) {
            super(Endpoint.PROFILE_UPLOAD, responseListener, responseListener);
            this.params.put("account", account);
            this.params.put("password", password);
            this.profileJson = profileJson;
            this.avatarUri = avatarUri;
            this.coverUri = coverUri;
        }

        @Override
        public Map<String, FilePart> getFileParts() {
            Map<String, FilePart> output;
            output = new HashMap<>();

            if (profileJson != null && !profileJson.isEmpty()) {
                byte[] data = profileJson.getBytes();
                if (data != null && data.length > 0) {
                    output.put("profile", new FilePart("profile.json", data, "application/json"));
                }
            }
            addImagePart(avatarUri, output, "avatar", "avatar.jpg");
            addImagePart(coverUri, output, "cover", "cover.jpg");

            return output;
        }

        /**
         * Reads the whole file named by the Uri's path into memory under keyName. The part is
         * added only when one read returns exactly the count reported by available(); otherwise,
         * or on any exception, the part is left out and the upload goes on without that image.
         */
        public final void addImagePart(Uri avatarUri, Map<String, FilePart> output, String keyName, String fileName) {
            if (avatarUri == null) return;
            try {
                File file = new File(avatarUri.getPath());
                FileInputStream fis = new FileInputStream(file);

                // For a file stream available() gives the remaining bytes, used here as the file
                // size: a 120000-byte file gets a 120000-byte buffer, which one read call must
                // fill.
                int size = fis.available();
                ByteBuffer byteBuffer =
                        ByteBuffer.allocate(size);

                byte[] b = byteBuffer.array();
                if (fis.read(b) == size){
                    output.put(keyName, new FilePart(fileName, b, "image/jpeg"));
                }
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
