/*
 * Wraps the budgeting server's REST API in blocking static calls. Most public methods wrap a model
 * object in its container type, turn it into JSON with Gson, and pass it to a private helper. They
 * then either parse the reply into a model list or return the raw body. POST and PUT go through
 * send, which writes a request body. GET and DELETE go through sendWithParams, which only builds a
 * query string. Both helpers read the success and error bodies with readStream and throw
 * HttpClientErrorException for any status outside 200–299. Endpoint URLs are fixed strings built
 * from baseUrl when the class loads.
 */
package com.ixtazo.piebudget.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.ixtazo.piebudget.model.Account;
import com.ixtazo.piebudget.model.AccountContainer;
import com.ixtazo.piebudget.model.Comment;
import com.ixtazo.piebudget.model.CommentContainer;
import com.ixtazo.piebudget.model.CommentsList;
import com.ixtazo.piebudget.model.Credentials;
import com.ixtazo.piebudget.model.Device;
import com.ixtazo.piebudget.model.DeviceContainer;
import com.ixtazo.piebudget.model.DevicesList;
import com.ixtazo.piebudget.model.Envelope;
import com.ixtazo.piebudget.model.EnvelopeContainer;
import com.ixtazo.piebudget.model.EventsList;
import com.ixtazo.piebudget.model.InitializerContainer;
import com.ixtazo.piebudget.model.Invite;
import com.ixtazo.piebudget.model.InviteContainer;
import com.ixtazo.piebudget.model.InvitesList;
import com.ixtazo.piebudget.model.PostsList;
import com.ixtazo.piebudget.model.PromoCode;
import com.ixtazo.piebudget.model.PromoCodeContainer;
import com.ixtazo.piebudget.model.Subscription;
import com.ixtazo.piebudget.model.SubscriptionContainer;
import com.ixtazo.piebudget.model.Transaction;
import com.ixtazo.piebudget.model.TransactionAssociation;
import com.ixtazo.piebudget.model.TransactionAssociationContainer;
import com.ixtazo.piebudget.model.TransactionContainer;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.model.UserContainer;
import com.ixtazo.piebudget.model.UsersList;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class ApiClient {
    /**
     * Public and not final, but only the static block below assigns it; apiBaseUrl and
     * forgotPasswordUrl copy its value during class initialisation.
     */
    public static String baseUrl = null;

    static {
        // Static initialisers run in source order, so this block must stay above apiBaseUrl. If it
        // moved below, every derived URL would start with "null". Reassigning baseUrl later does
        // not change the URLs below, because they are computed once when the class loads. The
        // system property piebudget.baseUrl points the app at another server.
        baseUrl = System.getProperty("piebudget.baseUrl", "https://www.household-app.example/");
    }

    /**
     * Every endpoint is appended to this without a separator, so baseUrl must end with a slash;
     * with such a base, accountsUrl is that base followed by "api/accounts".
     */
    private static final String apiBaseUrl = baseUrl + "api/";
    private static final String accountsUrl = apiBaseUrl + "accounts";
    /**
     * {{id}} is a literal placeholder that callers fill with String.replace. For example, id "42"
     * turns this into .../api/accounts/42. The id text is inserted as given, without URL encoding.
     */
    private static final String accountUrl = apiBaseUrl + "accounts/{{id}}";
    private static final String commentsUrl = apiBaseUrl + "comments";
    private static final String commentUrl = apiBaseUrl + "comments/{{id}}";
    private static final String gcmRegistrationUrl = apiBaseUrl + "devices/gcm_registration";
    private static final String initializerUrl = apiBaseUrl + "devices/initializer";
    private static final String syncUrl = apiBaseUrl + "devices/sync";
    private static final String envelopesUrl = apiBaseUrl + "envelopes";
    private static final String envelopeUrl = apiBaseUrl + "envelopes/{{id}}";
    private static final String leaveHouseUrl = apiBaseUrl + "houses/leave";
    private static final String invitesUrl = apiBaseUrl + "invites";
    private static final String inviteUrl = apiBaseUrl + "invites/{{id}}";
    private static final String postsUrl = apiBaseUrl + "posts";
    /**
     * Here the placeholder takes the id of the post whose comments are listed, not a comment id.
     */
    private static final String postCommentsUrl = apiBaseUrl + "posts/{{id}}/comments";
    private static final String redeemPromoCodeUrl = apiBaseUrl + "promo_codes/redeem";
    private static final String subscriptionsUrl = apiBaseUrl + "subscriptions";
    private static final String cancelSubscriptionUrl = apiBaseUrl + "subscriptions/cancel";
    private static final String transactionsUrl = apiBaseUrl + "transactions";
    private static final String transactionUrl = apiBaseUrl + "transactions/{{id}}";
    private static final String transactionAssociationsUrl = apiBaseUrl + "transaction_associations";
    private static final String transactionAssociationUrl = apiBaseUrl + "transaction_associations/{{id}}";
    private static final String userUrl = apiBaseUrl + "users/{{id}}";
    private static final String signInUrl = apiBaseUrl + "users/sign_in";
    private static final String signOutUrl = apiBaseUrl + "users/sign_out";
    private static final String signUpUrl = apiBaseUrl + "users/sign_up";
    /**
     * Built from baseUrl rather than apiBaseUrl and made public; it names a page fragment, and no
     * method in this class sends a request to it.
     */
    public static final String forgotPasswordUrl = baseUrl + "#!/forgot-password";
    /**
     * Log tag used when a request ends with a non-2xx status.
     */
    private static final String TAG = ApiClient.class.getSimpleName();

    /**
     * PUTs the wrapped comment to comments/{id} and reads the reply as a CommentsList, returning
     * its first entry. If the reply's list is empty, get(0) throws IndexOutOfBoundsException. Any
     * non-2xx status throws from send before parsing starts.
     */
    public static Comment updateComment(Comment comment, long commentId, String authToken) throws IOException, InterruptedException {
        CommentContainer commentContainer = new CommentContainer();
        commentContainer.setComment(comment);

        GsonBuilder gson = new GsonBuilder();
        String commentJson = gson.create().toJson(commentContainer);

        String json = sendPut(commentUrl.replace("{{id}}", String.valueOf(commentId)), authToken, commentJson);
        return new GsonBuilder().create().fromJson(json, CommentsList.class).getComments().get(0);
    }

    /**
     * POSTs the wrapped comment to the comments collection with the caller's token. The created
     * comment is taken as the first element of the CommentsList in the reply.
     */
    public static Comment createComment(Comment comment, String authToken) throws IOException, InterruptedException {
        CommentContainer commentContainer = new CommentContainer();
        commentContainer.setComment(comment);

        GsonBuilder gson = new GsonBuilder();
        String commentJson = gson.create().toJson(commentContainer);

        String json = sendPost(commentsUrl, authToken, commentJson);
        return new GsonBuilder().create().fromJson(json, CommentsList.class).getComments().get(0);
    }

    /**
     * Fetches one page of a post's comments, ten at a time and without a token. With postId 7 and
     * offset 20, the URL becomes .../posts/7/comments?limit=10&offset=20. That page covers the
     * 21st to 30th comments in the server's order.
     */
    public static CommentsList getPostComments(long postId, long offset) throws IOException, InterruptedException {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("limit", String.valueOf(10L));
        params.put("offset", String.valueOf(offset));

        String commentsJson = getWithParams(postCommentsUrl.replace("{{id}}", String.valueOf(postId)), params);
        return new GsonBuilder().create().fromJson(commentsJson, CommentsList.class);
    }

    /**
     * PUTs the device to the registration endpoint through put, which sends no Authorization
     * token. The whole DevicesList reply is returned.
     */
    public static DevicesList registerDevice(Device device) throws IOException, InterruptedException {
        DeviceContainer deviceContainer = new DeviceContainer();
        deviceContainer.setDevice(device);

        GsonBuilder gson = new GsonBuilder();
        String deviceJson = gson.create().toJson(deviceContainer);

        String json = put(gcmRegistrationUrl, deviceJson);
        return new GsonBuilder().create().fromJson(json, DevicesList.class);
    }

    /**
     * Authenticated GET with no query string; the entire reply is mapped onto
     * InitializerContainer.
     */
    public static InitializerContainer getInitializer(String authToken) throws IOException, InterruptedException {
        String json = get(initializerUrl, authToken);
        return new GsonBuilder().create().fromJson(json, InitializerContainer.class);
    }

    /**
     * POSTs the wrapped invite and returns the first invite in the InvitesList reply.
     */
    public static Invite createInvite(Invite invite, String authToken) throws IOException, InterruptedException {
        InviteContainer inviteContainer = new InviteContainer();
        inviteContainer.setInvite(invite);

        GsonBuilder gson = new GsonBuilder();
        String inviteJson = gson.create().toJson(inviteContainer);

        String json = sendPost(invitesUrl, authToken, inviteJson);
        return new GsonBuilder().create().fromJson(json, InvitesList.class).getInvites().get(0);
    }

    /**
     * Same paging scheme as getPostComments: ten posts per call, starting at offset, with no
     * token.
     */
    public static PostsList getPosts(long offset) throws IOException, InterruptedException {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("limit", String.valueOf(10L));
        params.put("offset", String.valueOf(offset));

        String postsJson = getWithParams(postsUrl, params);
        return new GsonBuilder().create().fromJson(postsJson, PostsList.class);
    }

    /**
     * Builds sign-in credentials from the device and user. The invite is attached only when it has
     * an id, and because Gson skips null fields by default, the JSON then has no invite entry at
     * all. invite itself must not be null, since getId is called on it. The call is an
     * unauthenticated POST, and the first user of the UsersList reply is returned.
     */
    public static User signIn(Device device, Invite invite, User user) throws IOException, InterruptedException {
        Credentials credentials = new Credentials();
        credentials.setDevice(device);
        if(invite.getId() != null) {
            credentials.setInvite(invite);
        }
        credentials.setUser(user);

        GsonBuilder gson = new GsonBuilder();
        String credentialsJson = gson.create().toJson(credentials);

        String usersJson = post(signInUrl, credentialsJson);
        return new GsonBuilder().create().fromJson(usersJson, UsersList.class).getUsers().get(0);
    }

    /**
     * DELETE with an empty parameter map, so the URL gets no query string; the raw reply body is
     * returned unparsed.
     */
    public static String deleteComment(long id, String authToken) throws IOException, InterruptedException {
        String json = delete(commentUrl.replace("{{id}}", String.valueOf(id)), authToken);
        return json;
    }

    /**
     * Unlike the comment and invite calls, this and the following create and update methods return
     * the raw reply text. Any parsing is left to the caller.
     */
    public static String createAccount(Account account, String authToken) throws IOException, InterruptedException {
        AccountContainer accountContainer = new AccountContainer();
        accountContainer.setAccount(account);

        GsonBuilder gson = new GsonBuilder();
        String accountJson = gson.create().toJson(accountContainer);

        String json = sendPost(accountsUrl, authToken, accountJson);
        return json;
    }

    /**
     * accountId is a String and is inserted into the path verbatim.
     */
    public static String updateAccount(Account account, String accountId, String authToken) throws IOException, InterruptedException {
        AccountContainer accountContainer = new AccountContainer();
        accountContainer.setAccount(account);

        GsonBuilder gson = new GsonBuilder();
        String accountJson = gson.create().toJson(accountContainer);

        String json = sendPut(accountUrl.replace("{{id}}", accountId), authToken, accountJson);
        return json;
    }

    public static String createEnvelope(Envelope envelope, String authToken) throws IOException, InterruptedException {
        EnvelopeContainer envelopeContainer = new EnvelopeContainer();
        envelopeContainer.setEnvelope(envelope);

        GsonBuilder gson = new GsonBuilder();
        String envelopeJson = gson.create().toJson(envelopeContainer);

        String json = sendPost(envelopesUrl, authToken, envelopeJson);
        return json;
    }

    public static String updateEnvelope(Envelope envelope, String envelopeId, String authToken) throws IOException, InterruptedException {
        EnvelopeContainer envelopeContainer = new EnvelopeContainer();
        envelopeContainer.setEnvelope(envelope);

        GsonBuilder gson = new GsonBuilder();
        String envelopeJson = gson.create().toJson(envelopeContainer);

        String json = sendPut(envelopeUrl.replace("{{id}}", envelopeId), authToken, envelopeJson);
        return json;
    }

    /**
     * POSTs the wrapped promo code to the redeem endpoint; the server's reply is returned as text.
     */
    public static String redeemPromoCode(PromoCode promoCode, String authToken) throws IOException, InterruptedException {
        PromoCodeContainer promoCodeContainer = new PromoCodeContainer();
        promoCodeContainer.setPromoCode(promoCode);

        GsonBuilder gson = new GsonBuilder();
        String promoCodeJson = gson.create().toJson(promoCodeContainer);

        String json = sendPost(redeemPromoCodeUrl, authToken, promoCodeJson);
        return json;
    }

    /**
     * POSTs the wrapped subscription with the caller's token and returns the raw reply.
     */
    public static String createSubscription(Subscription subscription, String authToken) throws IOException, InterruptedException {
        SubscriptionContainer subscriptionContainer = new SubscriptionContainer();
        subscriptionContainer.setSubscription(subscription);

        GsonBuilder gson = new GsonBuilder();
        String subscriptionJson = gson.create().toJson(subscriptionContainer);

        String json = sendPost(subscriptionsUrl, authToken, subscriptionJson);
        return json;
    }

    /**
     * POSTs the wrapped transaction to the transactions collection.
     */
    public static String createTransaction(Transaction transaction, String authToken) throws IOException, InterruptedException {
        TransactionContainer transactionContainer = new TransactionContainer();
        transactionContainer.setTransaction(transaction);

        GsonBuilder gson = new GsonBuilder();
        String transactionJson = gson.create().toJson(transactionContainer);

        String json = sendPost(transactionsUrl, authToken, transactionJson);
        return json;
    }

    /**
     * PUTs to transactions/{id}, using the given id text as is.
     */
    public static String updateTransaction(Transaction transaction, String transactionId, String authToken) throws IOException, InterruptedException {
        TransactionContainer transactionContainer = new TransactionContainer();
        transactionContainer.setTransaction(transaction);

        GsonBuilder gson = new GsonBuilder();
        String transactionJson = gson.create().toJson(transactionContainer);

        String json = sendPut(transactionUrl.replace("{{id}}", transactionId), authToken, transactionJson);
        return json;
    }

    /**
     * POSTs the wrapped association to the transaction_associations collection.
     */
    public static String createTransactionAssociation(TransactionAssociation transactionAssociation, String authToken) throws IOException, InterruptedException {
        TransactionAssociationContainer transactionAssociationContainer = new TransactionAssociationContainer();
        transactionAssociationContainer.setTransactionAssociation(transactionAssociation);

        GsonBuilder gson = new GsonBuilder();
        String transactionAssociationJson = gson.create().toJson(transactionAssociationContainer);

        String json = sendPost(transactionAssociationsUrl, authToken, transactionAssociationJson);
        return json;
    }

    /**
     * PUTs to transaction_associations/{id}, using the given id text as is.
     */
    public static String updateTransactionAssociation(TransactionAssociation transactionAssociation, String transactionAssociationId, String authToken) throws IOException, InterruptedException {
        TransactionAssociationContainer transactionAssociationContainer = new TransactionAssociationContainer();
        transactionAssociationContainer.setTransactionAssociation(transactionAssociation);

        GsonBuilder gson = new GsonBuilder();
        String transactionAssociationJson = gson.create().toJson(transactionAssociationContainer);

        String json = sendPut(transactionAssociationUrl.replace("{{id}}", transactionAssociationId), authToken, transactionAssociationJson);
        return json;
    }

    /**
     * Unauthenticated POST through post, as there is no token before an account exists.
     */
    public static String signUp(User user) throws IOException, InterruptedException {
        UserContainer userContainer = new UserContainer();
        userContainer.setUser(user);

        GsonBuilder gson = new GsonBuilder();
        String userJson = gson.create().toJson(userContainer);

        String json = post(signUpUrl, userJson);
        return json;
    }

    /**
     * PUTs the wrapped user to users/{id} with the caller's token.
     */
    public static String updateUser(User user, String userId, String authToken) throws IOException, InterruptedException {
        UserContainer userContainer = new UserContainer();
        userContainer.setUser(user);

        GsonBuilder gson = new GsonBuilder();
        String userJson = gson.create().toJson(userContainer);

        String json = sendPut(userUrl.replace("{{id}}", userId), authToken, userJson);
        return json;
    }

    /**
     * Returns null for a null stream. getErrorStream yields null when there is no error body, so
     * callers rely on this. Otherwise it joins lines with '\n', which normalises line endings and
     * always adds a trailing newline; a body "a\r\nb" comes back as "a\nb\n". The text is decoded
     * with the platform default charset, and both streams are closed on return.
     */
    private static String readStream(InputStream is) throws IOException, InterruptedException {
        if (is == null)
            return null;

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        String line = reader.readLine();
        StringBuilder sb = new StringBuilder();

        while (line != null) {
            // Checked once per line. Thread.interrupted also clears the flag, so the
            // InterruptedException carries the cancellation up to the caller instead of the read
            // running to the end.
            if (Thread.interrupted()) {
                reader.close();
                is.close();

                throw new InterruptedException("Thread was interrupted while trying to decode input stream.");
            }

            sb.append(line).append('\n');
            line = reader.readLine();
        }

        reader.close();
        is.close();

        return sb.toString();
    }

    /**
     * DELETE of accounts/{id} with the caller's token; returns the raw reply.
     */
    public static String deleteAccount(String accountId, String authToken) throws IOException, InterruptedException {
        String json = delete(accountUrl.replace("{{id}}", accountId), authToken);
        return json;
    }

    private static String sendPost(String sendUrl, String authToken, String urlParameters) throws IOException, InterruptedException {
        String json = send("POST", sendUrl, authToken, urlParameters);

        return json;
    }

    /**
     * Sends one request that has a body. urlParameters holds that body and must not be null, since
     * isEmpty is called on it. The Authorization header is set even when authToken is null, which
     * is the case for post and put. The response body is read first and the error body second, and
     * only then is the status checked.
     */
    private static String send(String method, String sendUrl,
                               String authToken, String urlParameters) throws IOException, InterruptedException {

        URL url = new URL(sendUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", authToken);

        // An empty body comes from cancelSubscription, leaveHouse and signOut; those requests are
        // labelled text/html, and every other body is labelled JSON.
        if(urlParameters.isEmpty()) {
            connection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
        } else {
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        }

        // getOutputStream throws ProtocolException unless doOutput is set first. The request is
        // sent on writing, so even an empty body goes out as a zero-length POST.
        connection.setDoOutput(true);
        OutputStream outputStream = connection.getOutputStream();
        // getBytes uses the platform default charset, even though the header declares UTF-8.
        outputStream.write(urlParameters.getBytes());

        outputStream.close();

        // Stays "" when getInputStream throws, as it does for error statuses.
        String responseJson = "";
        InputStream responseJsonStream = null;
        try {
            // HttpURLConnection raises an IOException (FileNotFoundException for 404) from
            // getInputStream for error statuses. It is caught here so the error body and status
            // code can still be read below.
            responseJsonStream = connection.getInputStream();
            responseJson = readStream(responseJsonStream);
        } catch (IOException e) {
            if(responseJsonStream != null) {
                responseJsonStream.close();
            }
        } finally {
            if(responseJsonStream != null) {
                responseJsonStream.close();
            }
        }

        // Stays null for a successful reply, because getErrorStream returns null and readStream
        // passes that through. A failed request with no error body therefore ends its exception
        // message with "null".
        String error = "";
        InputStream errorStream = null;
        try {
            errorStream = connection.getErrorStream();
            error = readStream(errorStream);
        } catch (FileNotFoundException e) {
        } finally {
            if(errorStream != null) {
                errorStream.close();
            }
        }

        // The exchange has already completed by the time the streams are read, so this returns the
        // stored status code.
        int status = connection.getResponseCode();

        connection.disconnect();

        // Only 2xx counts as success. 1xx is never seen here, and redirects that HttpURLConnection
        // does not follow itself land in the error branch.
        if(status >= 200 && status <= 299) {
            return responseJson;
        } else {
            Log.e(TAG, responseJson);
            // HttpStatus.valueOf throws IllegalArgumentException for a code Spring does not
            // define, so an unusual status surfaces as that exception instead.
            throw new HttpClientErrorException(HttpStatus.valueOf(status),
                    "HTTP connection error on " + method + " "
                            + sendUrl + " : " + error);
        }
    }

    /**
     * Sends one request with no body, for GET and DELETE. A '?' is added only when the URL lacks
     * one and there are parameters. Each separator is chosen by the current entry's value, and
     * values are URL-encoded as UTF-8 while keys are not. For example, {limit=10, offset=20} gives
     * ?limit=10&offset=20, and {limit=10, expand=""} gives ?limit=10,expand. A null value throws
     * NullPointerException at equals.
     */
    private static String sendWithParams(String method, String sendUrl,
                                         String authToken, LinkedHashMap<String, String> params) throws IOException, InterruptedException {
        StringBuilder urlStringBuilder = new StringBuilder(sendUrl);

        if(!params.isEmpty()) {
            if(!urlStringBuilder.toString().contains("?")) {
                urlStringBuilder.append("?");
            }

            // Entries with an empty value are appended as bare keys, joined by commas
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (i != 0) {
                    if (entry.getValue().equals("")) {
                        urlStringBuilder.append(",");
                    } else {
                        urlStringBuilder.append("&");
                    }
                }

                if (entry.getValue().equals("")) {
                    urlStringBuilder.append(entry.getKey());
                } else {
                    urlStringBuilder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }

                i++;
            }
        }

        String url = urlStringBuilder.toString();

        URL urlObject = new URL(url);

        HttpURLConnection connection = (HttpURLConnection) urlObject.openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", authToken);
        // doOutput is never set and nothing is written, so the request carries only headers;
        // reading the input stream is what sends it.
        connection.setRequestProperty( "Content-Type", "text/html");

        String responseJson = "";
        InputStream responseJsonStream = null;
        try {
            // As in send, an error status makes this throw, and responseJson stays "".
            responseJsonStream = connection.getInputStream();
            responseJson = readStream(responseJsonStream);
        } catch (IOException e) {
            if(responseJsonStream != null) {
                responseJsonStream.close();
            }
        } finally {
            if(responseJsonStream != null) {
                responseJsonStream.close();
            }
        }

        String error = "";
        InputStream errorStream = null;
        try {
            errorStream = connection.getErrorStream();
            error = readStream(errorStream);
        } catch (FileNotFoundException e) {
        } finally {
            if(errorStream != null) {
                errorStream.close();
            }
        }

        // Status handling is the same as in send, except that the message shows the final URL with
        // its query string.
        int status = connection.getResponseCode();

        connection.disconnect();

        if(status >= 200 && status <= 299) {
            return responseJson;
        } else {
            Log.e(TAG, responseJson);
            throw new HttpClientErrorException(HttpStatus.valueOf(status), "HTTP connection error on " + method + " " + url + " : " + error);
        }
    }

    /**
     * Passes a null token, so every paged GET built on this is sent unauthenticated.
     */
    private static String getWithParams(String sendUrl, LinkedHashMap<String, String> params) throws IOException, InterruptedException {
        String json = sendWithParams("GET", sendUrl, null, params);

        return json;
    }

    /**
     * Returns true while the active network is still connecting, not only once it is connected. It
     * returns false when there is no active network, because getActiveNetworkInfo then returns
     * null.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Authenticated GET to the device sync endpoint, with the reply parsed into an EventsList.
     */
    public static EventsList getEvents(String authToken) throws IOException, InterruptedException {
        String json = get(syncUrl, authToken);
        return new GsonBuilder().create().fromJson(json, EventsList.class);
    }

    /**
     * Takes the id from the invite itself rather than from a parameter. If getId returns null,
     * String.valueOf puts the text "null" into the path.
     */
    public static String updateInvite(Invite invite, String authToken) throws IOException, InterruptedException {
        InviteContainer inviteContainer = new InviteContainer();
        inviteContainer.setInvite(invite);

        GsonBuilder gson = new GsonBuilder();
        String inviteJson = gson.create().toJson(inviteContainer);

        String json = sendPut(inviteUrl.replace("{{id}}", String.valueOf(invite.getId())), authToken, inviteJson);
        return json;
    }

    /**
     * DELETE of envelopes/{id}; returns the raw reply.
     */
    public static String deleteEnvelope(String envelopeId, String authToken) throws IOException, InterruptedException {
        String json = delete(envelopeUrl.replace("{{id}}", envelopeId), authToken);
        return json;
    }

    /**
     * Thin wrapper that fixes the method to PUT.
     */
    private static String sendPut(String sendUrl, String authToken, String urlParameters) throws IOException, InterruptedException {
        String json = send("PUT", sendUrl, authToken, urlParameters);

        return json;
    }

    /**
     * Sends an empty body, which send labels text/html. The server acts on the token alone.
     */
    public static String cancelSubscription(String authToken) throws IOException, InterruptedException {
        String json = sendPost(cancelSubscriptionUrl, authToken, "");
        return json;
    }

    /**
     * DELETE of transactions/{id} with the caller's token.
     */
    public static String deleteTransaction(String transactionId, String authToken) throws IOException, InterruptedException {
        String json = delete(transactionUrl.replace("{{id}}", transactionId), authToken);
        return json;
    }

    /**
     * Empty-body POST identified only by the token, like cancelSubscription and signOut.
     */
    public static String leaveHouse(String authToken) throws IOException, InterruptedException {
        String json = sendPost(leaveHouseUrl, authToken, "");
        return json;
    }

    /**
     * DELETE of transaction_associations/{id} with the caller's token.
     */
    public static String deleteTransactionAssociation(String transactionAssociationId, String authToken) throws IOException, InterruptedException {
        String json = delete(transactionAssociationUrl.replace("{{id}}", transactionAssociationId), authToken);
        return json;
    }

    /**
     * Empty-body authenticated POST to the sign-out endpoint.
     */
    public static String signOut(String authToken) throws IOException, InterruptedException {
        String json = sendPost(signOutUrl, authToken, "");
        return json;
    }

    /**
     * DELETE of users/{id} with the caller's token.
     */
    public static String deleteUser(String userId, String authToken) throws IOException, InterruptedException {
        String json = delete(userUrl.replace("{{id}}", userId), authToken);
        return json;
    }

    /**
     * The empty map leaves the URL unchanged, with no '?' added.
     */
    private static String delete(String sendUrl, String authToken) throws IOException, InterruptedException {
        return sendWithParams("DELETE", sendUrl, authToken, new LinkedHashMap<String, String>());
    }

    /**
     * Authenticated GET without a query string; getInitializer and getEvents use it.
     */
    private static String get(String sendUrl, String authToken) throws IOException, InterruptedException {
        return sendWithParams("GET", sendUrl, authToken, new LinkedHashMap<String, String>());
    }

    /**
     * Sends no token; it is used only by signIn and signUp.
     */
    private static String post(String sendUrl, String urlParameters) throws IOException, InterruptedException {
        return send("POST", sendUrl, null, urlParameters);
    }

    /**
     * Sends no token; it is used only by registerDevice.
     */
    private static String put(String sendUrl, String urlParameters) throws IOException, InterruptedException {
        return send("PUT", sendUrl, null, urlParameters);
    }
}
