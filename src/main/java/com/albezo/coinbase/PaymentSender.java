/*
 * Runs the payment flow as a singleton and launches wallet authorization. requestPayment checks
 * initialization, authentication and the receiving address, then shows a PaymentDialog wired back
 * to this object. The dialog's buy button calls sendPayment, which on a new thread refreshes an
 * expired token, posts the JSON transaction and parses the reply. handleResponse stores the
 * outcome in instance fields and posts a main-thread task that reports it, updates the dialog and
 * clears the fields. The worker thread then waits 1.5 seconds and dismisses the dialog.
 */
package com.albezo.coinbase;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.albezo.AlbezoConfig;
import com.albezo.ErrorListener;
import com.albezo.PaymentDialog;
import com.albezo.PaymentListener;
import com.albezo.api.AuthManager;
import com.albezo.api.CoinbaseUrls;
import com.albezo.api.HttpRequester;
import com.albezo.api.TokenStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSender implements PaymentListener {

    private static volatile PaymentSender instance = null;
    /**
     * Holds the context that last started authorization, until a later call replaces it;
     * CoinbaseWebView reads it to route the exchange result.
     */
    private static Context authContext = null;
    /**
     * Only one dialog is tracked: showDialog replaces it, and sendPayment's worker thread
     * dismisses it and clears it.
     */
    private static PaymentDialog dialog = null;

    private PaymentSender() {
    }

    public static PaymentSender getInstance() {
        if (instance == null) {
            synchronized (PaymentSender.class) {
                if (instance == null)
                    instance = new PaymentSender();
            }
        }
        return instance;
    }

    /**
     * The context must implement ErrorListener, or the cast throws ClassCastException.
     */
    private void reportError(Context context, String message) {
        ((ErrorListener) context).onError (message);
    }

    private void reportErrors(Context context, String[] messages) {
        ((ErrorListener) context).onErrors (messages);
    }

    /**
     * For {"errors":["a","b"]} this returns {"a","b"}. If the array is missing, the exception is
     * printed and an empty array is returned.
     */
    private String[] parseErrors(JSONObject jsonObject) {
        List<String> messages = new ArrayList<String>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("errors");
            for (int i = 0; i < jsonArray.length(); i++) {
                messages.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messages.toArray(new String[0]);
    }

    private String[] toErrorArray(String error) {
        List<String> messages = new ArrayList<String>();
        messages.add(error);
        return messages.toArray(new String[0]);
    }

    /**
     * These fields carry the outcome from the worker thread to the main-thread task below, which
     * clears them after reporting. Every payment shares them, because the object is a singleton.
     */
    boolean succeeded = false;
    private String transactionHash = null;
    private String[] errorMessages = null;

    private void handleResponse(final Context context, final org.apache.http.HttpResponse response) {
        if (response != null) {
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = null;
                try {
                    inputStream = response.getEntity().getContent();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = null;
                    // Like the token parsing, this reads only the first line of the body as the
                    // JSON document.
                    bufferedStrChunk = bufferedReader.readLine();
                    JSONObject jsonObject = new JSONObject(bufferedStrChunk);
                    succeeded = jsonObject.getBoolean("success");
                    if (succeeded) {
                        transactionHash = jsonObject.getString("hash");
                    } else {
                        errorMessages = parseErrors(jsonObject);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read failure always counts as a failed payment and gives a generic
                    // message.
                    succeeded = false;
                    errorMessages = toErrorArray("Invalid response from Coinbase");
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessages = toErrorArray("Invalid response from Coinbase");
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // A non-200 reply reports its status line, for example "HTTP/1.1 401
                // Unauthorized".
                errorMessages = toErrorArray(response.getStatusLine().toString());
            }
        } else {
            errorMessages = toErrorArray("Invalid response from Coinbase");
        }
        // handleResponse runs on the worker thread, so the listener callbacks and the dialog
        // updates are posted to the context's main looper.
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable runnable = new Runnable() {
            public void run() {
                if (succeeded) {
                    reportError(context, transactionHash);
                    if (dialog != null) {
                        dialog.showSuccess();
                    }
                } else {
                    reportErrors(context, errorMessages);
                    if (dialog != null) {
                        dialog.showError();
                    }
                }
                // Reset the state for the next payment
                succeeded = false;
                transactionHash = null;
                errorMessages = null;
            }
        };
        mainHandler.post(runnable);
    }

    /**
     * Reports the first failed check through onErrors and returns false, so no dialog is shown.
     * The authentication check fails only when the store is both unauthenticated and without an
     * access token; a stored token alone passes it.
     */
    private boolean checkPreconditions(Context context) {
        if (!AlbezoConfig.isInitialized()) {
            ((ErrorListener) context).onErrors(toErrorArray("Albezo not initalized"));
            return false;
        }

        if (!TokenStore.getInstance().isAuthenticated() && TokenStore.getInstance().getAccessToken() == null) {
            ((ErrorListener) context).onErrors(toErrorArray("Wallet is not authenticated"));
            return false;
        }

        if (TokenStore.getInstance().getReceivingAddress() == null) {
            ((ErrorListener) context).onErrors(toErrorArray("Invalid receiving address"));
            return false;
        }

        return true;    // okay
    }

    /**
     * Item "Book" at price 2.5 in USD gives
     * {"transaction":{"to":address,"amount_string":"2.5","notes":"Book","amount_currency_iso":"USD"}}.
     * Any JSONException becomes unchecked; inside sendPayment the catch-all turns it into the
     * generic "Invalid response" failure.
     */
    private String buildPaymentBody(String item, double price) {
        JSONObject transaction;
        try {
            transaction = new JSONObject();
            transaction.put("to", TokenStore.getInstance().getReceivingAddress());
            transaction.put("amount_string", String.valueOf(price));
            transaction.put("notes", item);
            transaction.put("amount_currency_iso", TokenStore.getInstance().getCurrency());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONObject json = new JSONObject();
        try {
            json.put ("transaction", transaction);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        System.out.println(json.toString());
        return json.toString();
    }

    public Context getAuthContext() {
        return authContext;
    }

    /**
     * When already authenticated, this only shows a toast. Otherwise it saves the context for
     * CoinbaseWebView and starts that activity.
     */
    public void startAuthorization(Context context) {
        if (TokenStore.getInstance().isAuthenticated()) {
            Toast.makeText(context, "Coinbase OAuth Done", Toast.LENGTH_LONG).show();
        } else {
            authContext = context;
            // start the webview
            Intent i = new Intent (context, CoinbaseWebView.class);
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
            // start the activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    @Override
    public void sendPayment(final Context context, final String item, final double amount) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    org.apache.http.HttpResponse response = null;
                    // The refresh runs synchronously before the URL is built, so sendMoneyUrl
                    // reads the new token. A failed refresh does not stop the send.
                    if (AuthManager.getInstance().isTokenExpired())
                        AuthManager.getInstance().refreshToken();

                    response = HttpRequester.send (CoinbaseUrls.sendMoneyUrl(),
                            buildPaymentBody(item, amount));

                    System.out.println(AuthManager.describeResponse(response));
                    handleResponse(context, response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any exception, including an unchecked one from buildPaymentBody, is reported
                    // like a missing response: "Invalid response from Coinbase".
                    handleResponse(context, null);
                }
                if (dialog != null) {
                    // wait for 1.5 seconds & then close the dialog
                    try {
                        Thread.sleep (1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The pause before this lets the success or error message stay visible; the
                    // field is then cleared so the next payment starts without a dialog.
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        thread.start();
    }

    private void showDialog(Context context, String item, double price) {
        dialog = new PaymentDialog(context, item, price);
        // Passing the singleton makes the buy button call this object's sendPayment.
        dialog.setPaymentListener (instance);
        dialog.show();
    }

    public void requestPayment(Context context, String item, double price)
    {
        // The dialog appears only when every check passes; checkPreconditions has already reported
        // any failure.
        if (checkPreconditions (context))
            showDialog(context, item, price);
    }
}
