/*
 * Runs one HTTP request with HttpURLConnection on a background thread and hands a JSON summary of
 * the reply to a listener on the UI thread. Before execute(), callers set the address, method,
 * params, Basic auth, an X-Token header or a raw body through constructors and setters.
 * doInBackground encodes the params into a query, opens the connection and writes a body for
 * non-GET methods. It then reads the success or error stream. onPostExecute logs the result and
 * calls postResponse with either a JSON object (StatusCode, Content, Message, Length, Type) or, on
 * an I/O or JSON failure, the exception's toString(), so listeners must handle both forms.
 */
package lt.pririno.request;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRequest extends AsyncTask<Void, Void, String> {

    /**
     * Receives the string returned by doInBackground, which is delivered on the UI thread from
     * onPostExecute.
     */
    public interface OnResponseListener
    {
        void postResponse(String data);
    }

    private Context mContext;
    private String address;
    private Map<String, String> params;
    private Uri.Builder uriBuilder = new Uri.Builder();
    private HttpURLConnection httpURLConnection;
    private String requestBody;
    private boolean useBasicAuth;
    private String basicAuthUsername;
    private String basicAuthPassword;
    /**
     * The X-Token header is sent only after useToken() has been called, and it carries reqToken,
     * which is empty unless set.
     */
    private boolean token = false;
    private String reqToken = "";

    /**
     * Set in doInBackground when at least one param exists; it decides whether a GET gets a query
     * string and whether a non-GET writes the encoded params as its body.
     */
    private boolean useParams = false;

    private String customText;

    /**
     * setRequestMethod accepts any string. Only an exact "GET" skips the body; any other value
     * gets output enabled.
     */
    public static class METHOD
    {
        public static String POST = "POST";
        public static String GET = "GET";
        public static String DELETE = "DELETE";
        public static String PUT = "PUT";
    }

    private String requestMethod = "GET";

    private OnResponseListener listener;
    
    public String getReqToken() {
        return reqToken;
    }

    public void setReqToken(String reqToken) {
        this.reqToken = reqToken;
    }

    public void useToken(){ this.token = true; }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public boolean isUseBasicAuth() {
        return useBasicAuth;
    }

    public void useBasicAuth(String username, String password) {
        this.useBasicAuth = true;
        this.basicAuthUsername = username;
        this.basicAuthPassword = password;
    }

    public OnResponseListener getListener() {
        return listener;
    }

    public void setListener(OnResponseListener listener) {
        this.listener = listener;
    }

    /**
     * The map is created lazily, and a repeated name overwrites the earlier value.
     */
    public void addParam(String name, String value){
        if(params == null){
            params = new HashMap<>();
        }
        params.put(name, value);
    }

    /**
     * Each constructor that takes a username and password also turns on Basic auth.
     */
    public PostRequest(String address, HashMap<String, String> params, Context ctx, String username, String password, OnResponseListener listener)
    {
        this.address = address;
        this.params = params;
        this.mContext = ctx;
        this.listener = listener;
        this.basicAuthUsername = username;
        this.basicAuthPassword = password;
        this.useBasicAuth = true;
    }

    public PostRequest(String address, HashMap<String, String> params, Context ctx, OnResponseListener listener)
    {
        this.address = address;
        this.params = params;
        this.mContext = ctx;
        this.listener = listener;
    }
    public PostRequest(String address, HashMap<String, String> params, Context ctx, String username, String password)
    {
        this.address = address;
        this.params = params;
        this.mContext = ctx;
        this.basicAuthUsername = username;
        this.basicAuthPassword = password;
        this.useBasicAuth = true;
    }
    public PostRequest(String address, HashMap<String, String> params, Context ctx)
    {
        this.address = address;
        this.params = params;
        this.mContext = ctx;
    }
    /**
     * Starts with an empty map so that addParam and execute() work without a params argument.
     */
    public PostRequest(Context ctx)
    {
        this.mContext = ctx;
        this.params = new HashMap<String, String>();
    }


    @Override
    protected String doInBackground(Void... voids) {

        // params must be non-null by the time execute() runs, because its size is read here.
        if(params.size() > 0)
        {
            Log.d("RESPONSE_PARAMS", Integer.toString(params.size()));
            useParams = true;
        }


        // The loop drains the map, removing each entry after it is appended, so params is empty
        // once the request runs; query order follows the map's iteration order.
        Iterator it = params.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            uriBuilder.appendQueryParameter(pair.getKey().toString(), pair.getValue().toString());
            it.remove();
        }

        // The encoded query, e.g. "a=1&b=x%20y", is the body for non-GET methods and the URL's
        // query for a GET.
        requestBody = uriBuilder.build().getEncodedQuery();

        try {
            // For example, with params a=1 and b=2, a GET goes to address + "?a=1&b=2", while
            // every other method uses the address unchanged.
            URL url = new URL(requestMethod.equals("GET") && useParams ? address + "?" + requestBody : address);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod(requestMethod);

            if(!requestMethod.equals("GET")) {
                // Output must be enabled before getOutputStream() can be used to write the body
                // below.
                httpURLConnection.setDoOutput(true);
            }
            // This form-encoded Content-Type is sent with every request, including GETs and
            // custom-text bodies.
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setUseCaches(false);

            if(useBasicAuth) {
                // For example, user "u" with password "p" gives "u:p", which encodes as "dTpw";
                // NO_WRAP keeps a line break out of the header value.
                String auth = basicAuthUsername + ":" + basicAuthPassword;
                byte[] data = auth.getBytes();
                String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
                httpURLConnection.setRequestProperty("Authorization", "Basic " + base64);
            }

            if(token){
                httpURLConnection.setRequestProperty("X-Token", reqToken);
            }

            // All request properties must be set before this call, because headers cannot be
            // changed once connected.
            httpURLConnection.connect();

            if(!requestMethod.equals("GET")) {
                // customText, when set, is the body in place of the params.
                if (customText != null) {
                    // The custom text is sent as UTF-8 bytes exactly as given, with no form
                    // encoding.
                    byte[] outputInBytes = getCustomText().getBytes("UTF-8");
                    OutputStream os = httpURLConnection.getOutputStream();
                    os.write(outputInBytes);
                    os.close();

                } else if (useParams) {
                    Log.w("RESPONSE_PARAMS", Integer.toString(params.size()));
                    Log.w("RESPONSE_PARAMS", Boolean.toString(useParams));
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(bufferedOutputStream, "utf-8"));
                    bufferedWriter.write(requestBody);

                    bufferedWriter.flush();
                    bufferedWriter.close();
                    bufferedOutputStream.close();
                }
            }


            JSONObject response = new JSONObject();

            InputStream in;

            // Codes below 400 are read from the input stream; error codes are read from the error
            // stream, which may be null.
            if(httpURLConnection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                in = httpURLConnection.getInputStream();
            } else {
                in = httpURLConnection.getErrorStream();
            }


            String line;
            String data = "";
            // An error response without a body has no error stream
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                // readLine drops line terminators, so a body of "a\nb" becomes "ab" in Content.
                while ((line = reader.readLine()) != null){
                    data += line;
                }
                reader.close();
            }
            response.put("StatusCode", httpURLConnection.getResponseCode());
            response.put("Content", data);
            response.put("Message", httpURLConnection.getResponseMessage());
            // getContentLength returns -1 when the server sends no length.
            response.put("Length", httpURLConnection.getContentLength());
            response.put("Type", httpURLConnection.getContentType());

            return response.toString();




        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // On failure the result is a plain exception string, not JSON, and it still reaches
            // the listener.
            return e.toString();
        }

    }

    public String getCustomText() {
        return customText;
    }

    public void setCustomText(String customText) {
        this.customText = customText;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        try {
            // The result is parsed only to pretty-print it with an indent of 4; exception strings
            // fail to parse, that error is ignored, and the raw string is logged next.
            JSONObject json = new JSONObject(s);
            Log.i("RESPONSEAJAX", json.toString(4));
        }catch (Exception e){

        }

        Log.i("RESPONSEAJAX", s);

        // Without a listener, the result is only logged.
        if(listener != null)
        {
            listener.postResponse(s);
        }
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }
}
