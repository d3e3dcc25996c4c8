/*
 * Base class for requests to the REST API. A subclass sets methodType, moduleName and params, then
 * calls getResponse. getResponse encodes params as a form string, appends it to the URL for GET
 * and DELETE or writes it as the body for POST and PUT, and returns the body read back as UTF-8
 * text. Failures never throw out of getResponse: they give a null result and leave the exception
 * text for getErrorMessage. uploadFile sends one image as a multipart POST to the same base URL,
 * and the remaining helpers read and write one private SharedPreferences file holding cached user,
 * token and team data.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class ConnectionService {

	/**
	 * Request kinds stored in methodType; getMethod maps each one to its HTTP verb name, and any
	 * other value maps to an empty name.
	 */
	protected static final int POST = 0;
	protected static final int PUT = 1;
	protected static final int GET = 2;

	protected static final int DELETE = 3;


	/**
	 * Set by the subclass before getResponse. POST and PUT send params in the body; every other
	 * value sends them in the query string.
	 */
	protected int methodType;

	/**
	 * Pairs are kept in insertion order and joined by encodeParams; a name added twice is sent as
	 * a repeated key.
	 */
	protected List<NameValuePair> params = new ArrayList<NameValuePair>();


	/**
	 * Read buffer size readResponse falls back to when the content length is unknown or not
	 * positive.
	 */
	public static final int CHUNK_SIZE = 10*1024;


	private int responseCode;


	/**
	 * Path appended to ServerConstants.API_BASE_URL. It may already carry a query string, which
	 * getResponse detects by looking for a '?'.
	 */
	protected  String moduleName;

	/**
	 * Starts empty and is written only on failure, so the text from an earlier failed call stays
	 * until the next failure.
	 */
	protected  String errorMessage = "";





	/**
	 * If the package lookup fails, nothing is added and the error is only logged.
	 */
	public void addVersionParam(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			params.add(new BasicNameValuePair("version", versionName));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("tag", e.getMessage());
		}
	}

	/**
	 * Returns the response body, or null when any exception occurs, in which case errorMessage
	 * holds the exception text. The Authorization header is added only when haveAccessToken is
	 * true.
	 */
	public String getResponse(boolean haveAccessToken , String currentAccessToken) {


		String result = null;
		HttpURLConnection urlConnection = null;
		try {
			String encodedParams = encodeParams();

			URL url;
			// Example: a GET with moduleName 'teams?page=2' and a param a=1 gives base +
			// 'teams?page=2&a=1'. With no params, the URL ends in a bare '?' or '&'.
			if (methodType == ConnectionService.POST || methodType == ConnectionService.PUT) {
				url = new URL(ServerConstants.API_BASE_URL + moduleName);
			} else {
				if (moduleName.contains("?")) {
					url = new URL(ServerConstants.API_BASE_URL + moduleName + "&" + encodedParams);
				} else {
					url = new URL(ServerConstants.API_BASE_URL + moduleName + "?" + encodedParams);
				}
			}

			urlConnection = (HttpURLConnection) url.openConnection();
			Log.i("Bolla", "connection opened");
			// A redirect reply is not followed to its target.
			urlConnection.setInstanceFollowRedirects(false);

			urlConnection.setRequestProperty("User-Agent", "android");
			urlConnection.setRequestProperty("Accept",
					"application/json");
			if (isJson()) {
				urlConnection.setRequestProperty("Content-type",
						"application/json");
			}

			urlConnection.setRequestMethod(getMethod());
			urlConnection.setDoInput(true);
			if (haveAccessToken) {

				urlConnection.setRequestProperty("Authorization",
						"Token token=" + currentAccessToken);

			}
			// Output has to be enabled before getOutputStream is called. writeBytes keeps only the
			// low byte of each char, which is enough here because encodeParams yields
			// percent-encoded ASCII.
			if (methodType == ConnectionService.POST || methodType == ConnectionService.PUT) {
				urlConnection.setDoOutput(true);
				DataOutputStream dataOut = new DataOutputStream(urlConnection.getOutputStream());

				if (encodedParams != null) {
					dataOut.writeBytes(encodedParams);
					dataOut.flush();
				}
				dataOut.close();
			}

			result = readResponse(urlConnection);

			if (result == null) {
				errorMessage = "Bad response";

			}
		} catch (IOException e) {
			// Any I/O failure ends here with a null result, including the exception getInputStream
			// throws for an HTTP error status.
			errorMessage = e.toString();
			Log.i("Bolla", "exeption ");
			Log.i("Bolla", "exception response " + e.toString());
			if (e.getMessage() != null) {
				if (e.getMessage().equals("Received authentication challenge is null")) {
				}
			}

		} catch (Exception e) {
			errorMessage = e.toString();
			Log.i("Bolla", "exeption");
			e.printStackTrace();
		} finally {
			Log.i("Bolla", "finally");
			// Disconnect runs on every path; urlConnection is still null if building the URL
			// failed.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return result;

	}

	/**
	 * Reads the whole body into memory, then decodes it once. The buffer is sized from a positive
	 * content length, otherwise CHUNK_SIZE is used. For example, a 300-byte reply uses a 300-byte
	 * buffer, while an unknown length reads up to 10240 bytes per call. If the header cannot be
	 * parsed, length stays CHUNK_SIZE.
	 */
	private String readResponse(HttpURLConnection connection) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = connection.getInputStream();
		int length = connection.getContentLength();
		if (length <= 0) {
			String header = connection
					.getRequestProperty("Content-Length");
			length = CHUNK_SIZE;
			try {
				length = Integer.parseInt(header);
				if (length <= 0) {
					length = CHUNK_SIZE;
				}
			} catch (Exception ex) {
			}
		}
		byte[] buffer = new byte[length];

		// read in byte chunks
		int bytesRead = 0;

		// read returns -1 only at end of stream; a zero-byte read writes nothing and the loop
		// continues.
		while ((bytesRead = in.read(buffer)) >= 0) {
			out.write(buffer, 0, bytesRead);
		}
		in.close();
		// decoded once, so that a character split between two reads stays whole
		return out.toString("UTF-8");
	}

	/**
	 * Joins params as name=value pairs separated by '&', with each side URL-encoded as UTF-8. For
	 * example, (q, 'a b') and (n, '1') give 'q=a+b&n=1'. An empty list gives an empty string.
	 */
	public String encodeParams() {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : params) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}

			try {
				result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return result.toString();
	}

	/**
	 * Wipes every key in the preferences file, including the cached user, tokens and team data. It
	 * always returns null.
	 */
	public String clearCaching(Context context) {
		String data = null;

		try {
			SharedPreferences prefs = context.getSharedPreferences("File name",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		} catch (Exception ex) {

		}

		return data;
	}

	/**
	 * Returns null when the key is missing, when its value is empty, or when the read throws.
	 */
	public String retreiveCaching(Context context, String key) {
		String data = null;

		try {

			SharedPreferences prefs = context.getSharedPreferences("File name",
					Context.MODE_PRIVATE);
			data = prefs.getString(key, "");
			if (data == null || data.length() == 0)
				data = null;

		} catch (Exception ex) {
			data = null;
		}

		return data;
	}

	/**
	 * commit writes synchronously, so the value has been stored by the time this returns.
	 */
	public void saveCaching(Context context, String key, String data) {
		SharedPreferences prefs = context.getSharedPreferences("File name",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, data);
		editor.commit();
	}

	/**
	 * Stores the user data and the server token together, and only when userData is non-empty.
	 * cacheDataUserObjectFacebook writes to the same two keys.
	 */
	public void cacheDataUserObjectFromServer(Context context , String userData , String serverAccessToken){
		try {

			if (userData != null && userData.length() > 0) {
				SharedPreferences prefs = context.getSharedPreferences("File name", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("current user object", userData);
				editor.putString("current access token server", serverAccessToken);
				editor.commit();

			}

		} catch (Exception ex) {
			Log.i("Bolla", "failed to save in shared pref");
		}

	}

	/**
	 * Same as cacheDataUserObjectFromServer, plus the password under its own key.
	 */
	public void cacheDataUserObjectFacebook(Context context , String userData , String password , String serverAccessToken){
		try {

			if (userData != null && userData.length() > 0) {
				SharedPreferences prefs = context.getSharedPreferences("File name", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("current user object", userData);
				editor.putString("current access token server", serverAccessToken);
				editor.putString("user password", password);

				editor.commit();

			}

		} catch (Exception ex) {
			Log.i("Bolla", "failed to save in shared pref");
		}

	}
	/**
	 * Nothing is saved when accessToken is null or empty. The token key comes from
	 * ServerConstants, while the id key is a literal.
	 */
	public void cacheDataTwitterUser(Context context , String accessToken, String twitterId){
		try {

			if (accessToken != null && accessToken.length() > 0) {
				SharedPreferences prefs = context.getSharedPreferences("File name", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(ServerConstants.TWITTER_ACCESS_TOKEN, accessToken);
				editor.putString("twitter id user object", twitterId);
				editor.commit();

			}

		} catch (Exception ex) {
			Log.i("Bolla", "failed to save in shared pref");
		}

	}

	/**
	 * Stores the response unconditionally; passing null to putString removes the key.
	 */
	public void cacheSystemTeamsData(Context context , String systemTeamsResponse){
		SharedPreferences prefs = context.getSharedPreferences("File name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SYSTEM_TEAMS_RESPONSE_SHARED_PREFERENCES_KEY", systemTeamsResponse);
		editor.commit();

	}

	private String getMethod() {
		String method = "";
		switch (methodType) {
		case POST:
			method = "POST";

			break;
		case PUT:
			method = "PUT";
			break;
		case DELETE:
			method = "DELETE";

			break;
		case GET:
			method = "GET";
			break;
		}
		return method;
	}
	/**
	 * Subclasses return true to add a JSON Content-type header. The params themselves are still
	 * sent form-encoded by encodeParams.
	 */
	protected boolean isJson(){ return false;}

	protected int getResponseCode(){
		return responseCode;
	}

	public String getErrorMessage(){
		return errorMessage;
	}

	/**
	 * Sends one multipart part named image[image] with filename img, filled with the bytes
	 * Utillity.getBytes returns for imageUri, and returns the response body. Any exception inside
	 * the try is swallowed and replaced by a generic 'server error' exception, so the cause never
	 * reaches the caller.
	 */
	public String uploadFile( Uri imageUri , String userAccessToken , Context context ) throws Exception {

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";

		try{
		HttpURLConnection  urlConnection ;

		urlConnection = (HttpURLConnection) new URL(ServerConstants.API_BASE_URL + moduleName).openConnection();
		String fileName = "img";
			encodeParams();

		// Allow Inputs & Outputs


		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setUseCaches(false);

		// Enable POST method
		urlConnection.setRequestMethod("POST");

		urlConnection.setRequestProperty("Connection", "Keep-Alive");
		urlConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
		urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

		if (userAccessToken != null ){
			urlConnection.setRequestProperty("Authorization", "Token token=" + userAccessToken);
		}

		DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());

		// write the part header
		outputStream.writeBytes(twoHyphens + boundary + lineEnd);
		outputStream.writeBytes("Content-Disposition: form-data; name=\"image[image]\"; filename=\"" + fileName +"\"" + lineEnd);
		outputStream.writeBytes(lineEnd);

		byte[] imageData = Utillity.getBytes(imageUri, context);

		int bytesAvailable = imageData.length;
		int totalBytesRead = 0 ;

		// Example: 2.5 MB of data is written as two 1 MB chunks in the loop, then the remaining
		// 0.5 MB. Exactly 1 MB skips the loop and is written by the single final call.
		int maxBufferSize = 1024 * 1024;

		// write the file into the form in chunks of at most maxBufferSize
		while( bytesAvailable - maxBufferSize > 0 ){

			outputStream.write(imageData, totalBytesRead, maxBufferSize);
			bytesAvailable -= maxBufferSize;
			totalBytesRead += maxBufferSize;
		}

		outputStream.write(imageData, totalBytesRead, bytesAvailable);

		// send multipart form data necesssary after file data...

		outputStream.writeBytes(lineEnd);
		// The closing boundary carries two trailing hyphens to mark the end of the multipart body.
		outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

		// Responses from the server (code and message)
		int serverResponseCode = urlConnection.getResponseCode();
		String serverResponseMessage = readResponse(urlConnection);

		Log.i("com.test", "HTTP Response is : " + serverResponseMessage + ": " + serverResponseCode);


		outputStream.flush();
		outputStream.close();
			return serverResponseMessage;
		}catch (Exception ex){}


		throw new Exception("server error");

	}

	}
