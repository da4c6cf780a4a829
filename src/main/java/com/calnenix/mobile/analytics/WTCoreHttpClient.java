/*
 * Sends the SDK's HTTP traffic over HttpURLConnection or HttpsURLConnection, chosen by the URL's
 * protocol. get returns a Response holding the status code, message and body, or null if the
 * request fails before one is built. post, postCompressed and getURLByPost all go through the
 * private post, which can gzip the payload, writes it with a fixed length, and turns the status
 * code into either a returned body or one of two send exceptions. getConnection gives every
 * request the same timeouts and headers, and readStream turns any response stream into a UTF-8
 * string. The requestTimeOut and getDataByPost fields carry state from getURLByPost into the next
 * private post call.
 */
package com.calnenix.mobile.analytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP client for the GET and POST requests of the analytics SDK.
 *
 */

class WTCoreHttpClient {

	/**
	 * Connect timeout in milliseconds supplied by getURLByPost; -1 leaves the configured
	 * HTTP_CONNECT_TIMEOUT_MILLIS in place.
	 */
	private int requestTimeOut = -1; 
	/**
	 * Set true by getURLByPost and false by post; while it is true, the private post applies
	 * requestTimeOut. postCompressed changes neither field, so it keeps whatever the last call
	 * left.
	 */
	private boolean getDataByPost = false;

	protected Response get(URL uri) {
		WTCoreLog.i("Starting GET to: " + uri.toString());
		URLConnection connection = null;
		Response response = null;
		InputStream is = null;

		try {

			connection = getConnection(uri);
			connection.setRequestProperty("Connection", "Close");
			connection.setRequestProperty("WT-Client-Time", String.valueOf(new Date().getTime()));
			String msg = null;
			int responseCode = -1;

			// HttpsURLConnection extends HttpURLConnection, so the branch only changes the cast;
			// getResponseCode is what sends the request.
			if (uri.getProtocol().equals("https")) {
				((HttpsURLConnection) connection).setRequestMethod("GET");
				responseCode = ((HttpsURLConnection) connection).getResponseCode();
				msg = ((HttpsURLConnection) connection).getResponseMessage();
			} else {
				((HttpURLConnection) connection).setRequestMethod("GET");
				responseCode = ((HttpURLConnection) connection).getResponseCode();
				msg = ((HttpURLConnection) connection).getResponseMessage();
			}
			WTCoreLog.d("Response code: " + responseCode);
			String body = "";

			try {
				// try to get and read the content stream
				// for success (200s)
				is = connection.getInputStream();
				// For error statuses this read throws IOException, which moves the read to the
				// error stream below.
				body = readStream(is);

			} catch (IOException e) {
				// if the read in has an exception
				// (HTTP 400-500 response) we default
				// to the error stream
				if (uri.getProtocol().equals("https")) {
					is = ((HttpsURLConnection) connection).getErrorStream();
				} else {
					is = ((HttpURLConnection) connection).getErrorStream();
				}
				body = readStream(is);
			}
			// Built only when the request and a body read both succeed; any exception above leaves
			// response null, and that is what the caller receives.
			response = new Response(responseCode, msg, body);
		} catch (Exception e) {
			WTCoreLog.e("Error getting data from " + uri.toString(), e);
		} finally {
			// Closing and disconnecting are best effort; their failures are ignored so they never
			// replace the result.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (connection != null) {
				try {
					if (uri.getProtocol().equals("https")) {
						((HttpsURLConnection) connection).disconnect();
					} else {
						((HttpURLConnection) connection).disconnect();
					}
				} catch (Exception ze) {
				}
			}
		}
		return response;
	}

	protected void post(URL url, byte[] eventQueue, String contentType, boolean persistConnection)
			throws WTCoreEventSendDataException, WTCoreEventSendException {
		
		// Clears the flag so this post does not reuse a timeout set by an earlier getURLByPost.
		getDataByPost = false;
		
		// The response body is discarded; only the thrown exceptions reach the caller.
		post(url, eventQueue, contentType, false, persistConnection);
	}

	protected void postCompressed(URL url, byte[] eventQueue, String contentType, boolean persistConnection)
			throws WTCoreEventSendDataException, WTCoreEventSendException {
		post(url, eventQueue, contentType, true, persistConnection);
	}

	private String post(URL uri, byte[] eventQueue, String contentType, boolean compressPost, boolean persistConnection)
			throws WTCoreEventSendDataException, WTCoreEventSendException {
		
		WTCoreLog.i("Starting POST to: " + uri.toString());

		if (compressPost) {
			// Compression runs before the length is taken below, so the fixed streaming length and
			// the written body both refer to the gzipped bytes.
			eventQueue = gzip(eventQueue);
		}
		
		/** WT_DEBUG_HOOK **/
		WTDebugHook.getInstance().debugEvent(WTDebugHook.WTDebugEventType.HTTP_POST, eventQueue);

		URLConnection connection;
		InputStream content = null;
		OutputStream os;
		String responseStr = null;
		int responseCode = 0;

		try {
			connection = getConnection(uri);
			
			if (uri.getProtocol().equals("https")) {
				((HttpsURLConnection) connection).setRequestMethod("POST");
				((HttpsURLConnection) connection).setFixedLengthStreamingMode(eventQueue.length);
			} else {
				((HttpURLConnection) connection).setRequestMethod("POST");
				((HttpURLConnection) connection).setFixedLengthStreamingMode(eventQueue.length);
			}
			
			// Must be set before getOutputStream is called, or the connection will not open a
			// request body.
			connection.setDoOutput(true);
			
			/**
			 *  only posts made through getURLByPost use their own connect timeout
			 */
			if (getDataByPost
					&& -1 != requestTimeOut) {
				// Overrides the connect timeout that getConnection set from configuration; for
				// example, getURLByPost with 5000 gives a 5000 ms connect timeout.
				connection.setConnectTimeout(requestTimeOut);
			}
			
			connection.setRequestProperty("Connection", persistConnection ? "Keep-Alive" : "Close");
			// Must match compressPost so the server knows whether to inflate the body.
			connection.setRequestProperty("Content-Encoding", compressPost ? "gzip" : "identity");
			connection.setRequestProperty("Content-Type", contentType);		
			connection.setRequestProperty("WT-Client-Time", String.valueOf(new Date().getTime()));
			os = connection.getOutputStream();
			os.write(eventQueue);
			os.flush();
		}

		catch (NullPointerException e) {
			// Any failure while opening, configuring or writing is logged here and reaches the
			// caller as a NullPointerException, outside the two declared send exceptions; nothing
			// is read from the server in that case.
			WTCoreLog.e("Data not sent - " + e.getMessage());
			throw e;
		} catch (Exception e) {
			WTCoreLog.e("Data not sent - " + e.getMessage());
			throw new NullPointerException();
		}

		try {
			try {
				if (uri.getProtocol().equals("https")) {
					responseCode = ((HttpsURLConnection) connection).getResponseCode();
				} else {
					responseCode = ((HttpURLConnection) connection).getResponseCode();
				}
				
				WTCoreLog.d("Response code: " + responseCode);
				// Only 2xx bodies are returned. Every other code is logged with its error body. A 5xx
				// is thrown as WTCoreEventSendException, so the events stay for a later send; any
				// other code as WTCoreEventSendDataException, so the event is not retried here.
				if (200 <= responseCode && 299 >= responseCode) {
					content = connection.getInputStream();
					responseStr = readStream(content);
					if (responseStr == null) {
						WTCoreLog.d("Response body empty");
					} else if (500 > responseStr.length()) {
						WTCoreLog.d("Response body: " + responseStr);
					} else {
						WTCoreLog.d("Response body: " + responseStr.substring(0, 500) + " ...");
					}
				}else {
					String responseData = "<none>";
					if (uri.getProtocol().equals("https")) {
						content = ((HttpsURLConnection) connection).getErrorStream();
					} else {
						content = ((HttpURLConnection) connection).getErrorStream();
					}

					if (null != content) {
						responseData = readStream(content);
					}

					WTCoreLog.d("Response body: " + responseData);
					WTCoreEventSendDataException sendDataException = new WTCoreEventSendDataException(
							"http post responseCode:" + responseCode);
					if (400 <= responseCode && 499 >= responseCode) {
						WTCoreLog.e("Client Error: ", sendDataException);

					} else {
						WTCoreLog.e("Server error", sendDataException);
						if (500 <= responseCode && 599 >= responseCode) {
							throw new WTCoreEventSendException("http post responseCode:" + responseCode);
						}
					}
					// Reached for 4xx codes and for codes outside 2xx, 4xx and 5xx, such as 3xx;
					// the catch below logs it and rethrows it unchanged.
					throw sendDataException;
				}
			} catch (WTCoreEventSendDataException e) {
				WTCoreLog.d("Event send data exception. Event dropped", e);
				throw e;
			} catch (NullPointerException e1) {
				WTCoreLog.e("Error posting data to - " + e1.getMessage());
				throw new WTCoreEventSendDataException(e1.getMessage());
			} catch (Exception e) {
				// With responseCode still 0, a failure while reading the response code is thrown as
				// WTCoreEventSendException. When responseCode is 200, a failure while reading the body is
				// swallowed and null is returned.
				if (responseCode != 200) {
					WTCoreLog.e("Error posting data. responseCode=" + responseCode + "error=" + e.getMessage());
					throw new WTCoreEventSendException(e.getMessage());
				}
			}
		} finally {
			// Cleanup runs after every outcome of the response phase, including the rethrown
			// exceptions; errors from close and disconnect are ignored.
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			if (content != null) {
				try {
					content.close();
				} catch (Exception e) {
				}
			}
			if (connection != null) {
				try {
					if (uri.getProtocol().equals("https")) {
						((HttpsURLConnection) connection).disconnect();
					} else {
						((HttpURLConnection) connection).disconnect();
					}
				} catch (Exception ze) {
				}
			}
		}
		// Null when the body read failed after a 200, as described above; otherwise the 2xx body
		// as decoded by readStream.
		return responseStr;
	}

	/**
	 * Runs an uncompressed POST whose connect timeout comes from requestTimeOut, where -1 keeps
	 * the configured value. Unlike post, it returns the response body.
	 */
	protected String getURLByPost(URL url, byte[] eventQueue, String contentType, boolean persistConnection, int requestTimeOut)
			throws WTCoreEventSendDataException, WTCoreEventSendException {

		/**
		 * the given connect timeout is used only while getDataByPost is true
		 */
		this.requestTimeOut = requestTimeOut;
		getDataByPost = true;
	
		return post(url, eventQueue, contentType, false, persistConnection);
	}

	/**
	 * Reads the stream in 1024-byte chunks until end of stream and decodes all of it as UTF-8.
	 */
	private String readStream(InputStream is) throws IOException {
		int total = 0;
		final int BUFFER_SIZE = 1024;
		byte bytes[] = new byte[BUFFER_SIZE];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int read = 0;
		while (read != -1) {
			read = is.read(bytes);
			if (read == -1)
				break;
			if (read > 0) {
				baos.write(bytes, 0, read);
			}
			total += read;
			bytes = new byte[BUFFER_SIZE];
		}

		String ans = "";
		// total counts only the bytes actually read, so a stream that ends at once returns ""
		// rather than null.
		if (total > 0) {
			byte[] readBytes = baos.toByteArray();
			ans = new String(readBytes, "UTF-8");
		}
		baos.flush();
		baos.close();
		return ans;
	}

	/**
	 * Returns the gzip form of the payload. Closing gzos writes the gzip trailer, so toByteArray
	 * must come after the finally block; if the write fails, it is logged and whatever bytes were
	 * produced are still returned.
	 */
	private byte[] gzip(byte[] eventQueue) {
		ByteArrayOutputStream servicePost = new ByteArrayOutputStream();
		GZIPOutputStream gzos = null;

		try {
			gzos = new GZIPOutputStream(servicePost);
			gzos.write(eventQueue);
		} catch (IOException e) {
			WTCoreLog.e("uncompressed", e);
		} finally {
			if (gzos != null) {
				try {
					gzos.close();
				} catch (IOException e) {
					WTCoreLog.e("uncompressed", e);
				}
			}
		}

		return servicePost.toByteArray();
	}

	/**
	 * Opens the connection without connecting and applies the configured connect and read
	 * timeouts, no caching, any Accept type and the SDK user agent; callers add the method,
	 * headers and body before the first call that connects.
	 */
	private URLConnection getConnection(URL uri) throws Exception {
		URLConnection connection = uri.openConnection();
		connection.setConnectTimeout((Integer) WTCoreConfigSetting.HTTP_CONNECT_TIMEOUT_MILLIS.getParsedValue());
		connection.setReadTimeout((Integer) WTCoreConfigSetting.HTTP_READ_TIMEOUT_MILLIS.getParsedValue());
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Accept", "*/*");
		connection.setRequestProperty("User-Agent", WTCoreClientInfo.getUserAgent());
		return connection;
	}

	/**
	 * Holds the result of get: status code, status message and decoded body, which is the error
	 * body for failing statuses.
	 */
	protected static class Response {
		private int responseCode;
		private String message;
		private String body;

		protected Response(int responseCode, String message, String body) {
			this.responseCode = responseCode;
			this.message = message;
			this.body = body;
		}

		protected int getResponseCode() {
			return responseCode;
		}

		protected String getMessage() {
			return message;
		}

		protected String getBody() {
			return body;
		}
	}

}
