/*
 * Runs one HTTP request on a background thread with HttpURLConnection and reports the outcome as
 * an HTTPResult plus an HTTPResponse. The caller sets the URL, method, timeout, headers,
 * parameters, raw body and files through setters, then calls start(), which runs _threadFn on a
 * new thread. _threadFn appends query parameters for GET or HEAD and opens the connection. It then
 * applies the timeout, headers and verb, builds a form or multipart body, writes it, and hands
 * over to _native_start, which reads the status, content and response headers. Outcomes go through
 * _setResult, which stores the result and, when a callback is set, calls it and then clears every
 * field of the request.
 */
package ubisoft.mobile;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HTTPRequest 
{
	/**
	 * Logs msg to the toolkit error log and throws AssertionError when cond is false; _threadFn
	 * uses it when the method maps to no HTTP verb.
	 */
	public static void _assert(boolean cond, String msg)
	{
		if(!cond) 
		{
			UbimobileToolkit.err("[HTTPRequest]",msg);
			throw new AssertionError();
		}
	}
	
	/**
	 * _threadFn rewrites this in place for GET and HEAD by appending the encoded query string.
	 */
	String url = null;
	HTTPMethod method;
	HttpURLConnection urlConnection;
	/**
	 * Held in milliseconds once setTimeOut runs; every constructor calls setTimeOut, so the
	 * initializer value is always replaced.
	 */
	int timeout = 30;
	Hashtable<String, String> header = null;
	Hashtable<String, String> parameter = null;
	/**
	 * Maps a form field name to a two-element array holding the upload filename and the local path
	 * to read.
	 */
	Hashtable<String, String[]> file = null;
	/**
	 * When non-null this text is sent instead of any body built from parameters or files, whatever
	 * the method.
	 */
	String body = null;
	HTTPCallback callback = null;
	/**
	 * Leaves url null, so setURL must be called before start; otherwise _native_init fails to
	 * build a URL and the result is UNKNOW_ERROR.
	 */
	public HTTPRequest()
	{
		// set default value
		setMethod(HTTPMethod.GET);
		setTimeOut(30);
	}
	public HTTPRequest(String url)
	{
		setURL(url);
		setMethod(HTTPMethod.GET);
		setTimeOut(30);
	}
	public HTTPRequest(String url, int timeout)
	{
		setURL(url);
		setMethod(HTTPMethod.GET);
		setTimeOut(timeout);
	}
	/**
	 * Every constructor starts as GET, and its timeout argument is in seconds, with 30 used when
	 * none is given.
	 */
	public HTTPRequest(String url, int timeout, HTTPCallback callback)
	{
		setURL(url);
		setMethod(HTTPMethod.GET);
		setTimeOut(timeout);
		setCallback(callback);
	}
	public HTTPRequest(String url, HTTPCallback callback)
	{
		setURL(url);
		setMethod(HTTPMethod.GET);
		setTimeOut(30);
		setCallback(callback);
	}
	public HTTPRequest( HTTPCallback callback)
	{
		setMethod(HTTPMethod.GET);
		setTimeOut(30);
		setCallback(callback);
	}
	/**
	 * Drops all references and empties the tables; _setResult also calls it directly after a
	 * callback, so the request has to be configured again before any reuse.
	 */
	@Override protected void finalize () 
	{
		url = null;
		method = null;
		if (header != null) header.clear();
		header = null;
		if (parameter != null) parameter.clear();
		parameter = null;
		if (file != null) file.clear();
		file = null;
		body = null;
		callback = null;
		urlConnection = null;
		result = null;
		response = null;
		
	    try {	        
	        super.finalize();
	    } catch(Throwable e) {
	    		// nothing
	    }
	}	
	/**
	 * Becomes PENDING in start and is updated by _setResult; with a callback it is nulled right
	 * after the callback returns, so only callers without a callback can read the final value
	 * here.
	 */
	public HTTPResult result;
	public HTTPResponse response;
	public void setCallback(HTTPCallback cb){
		this.callback = cb;
	}
	public void setURL(String url)
	{
		this.url = url;
	}
	public void setMethod(HTTPMethod method)
	{
		this.method = method;
	}
	/**
	 * For example 30 becomes 30000 and is used for both the connect and read timeouts; inputs
	 * above 2147483 seconds overflow int.
	 */
	public void setTimeOut(int timeout)
	{
		// convert timeout from seconds to milliseconds
		this.timeout = timeout*1000;
	}
	/**
	 * Hashtable keeps one value per name, so a repeated header replaces the earlier value, and a
	 * null name or value throws NullPointerException.
	 */
	public void addHeader(String header, String value)
	{
		if (this.header == null) this.header = new Hashtable<String, String>();
		this.header.put(header, value);
	}
	/**
	 * As with headers, a repeated key replaces its earlier value and null keys or values throw
	 * NullPointerException.
	 */
	public void addParameter(String key, String value)
	{
		if (this.parameter == null) this.parameter = new Hashtable<String, String>();
		this.parameter.put(key, value);
	}
	public void setBody(String body)
	{
		this.body = body;
	}
	public void addFile(String key, String filename, String filepath)
	{
		// data format:
		//     0  1
		// key =filename,filepath
		// to upload file to the server, the method has to be multipart_post
		// if not, the method is forced to multipart_post when the request runs.
		if (this.file == null) this.file = new Hashtable<String, String[]>();
		String[] value = {filename,filepath};
		this.file.put(key, value);
	}
	/**
	 * result is set to PENDING before the thread exists, so a caller polling right after start
	 * never sees a stale value; the returned thread can be joined.
	 */
	public Thread start()
	{
		// reset value that will change
		result = HTTPResult.PENDING;
		
		// spawn the thread
		Thread th = new Thread(new Runnable()
		{
			@Override public void run()
			{
				_threadFn();
			}
		});
		th.start();
		return th;
	}
	/**
	 * Runs on the worker thread; because finalize follows the callback and nulls result and
	 * response, the callback must copy anything it needs before returning.
	 */
	private void _setResult(HTTPResult res)
	{
		result = res;
		if (this.callback != null){
			this.callback.callback(result, response);
			finalize();
		}
	}
	/**
	 * Headers and the verb are set before any body is written, because getOutputStream connects
	 * and HttpURLConnection rejects request properties after connecting.
	 */
	private void _threadFn()
	{
		// Only the multipart branch writes file parts, so any added file switches the request to
		// MULTIPART_POST.
		if (file != null && method != HTTPMethod.MULTIPART_POST)
		{
			method = HTTPMethod.MULTIPART_POST;
			UbimobileToolkit.warn("[HTTPRequest]","forcing method to MULTIPART_POST as there are some files to upload");
		}
		
		// prepare body
		String bodyText = null;
		long bodySize = 0;
		String bodyFileName = null;

		// prepare get parameter
		if ((method == HTTPMethod.GET || method == HTTPMethod.HEAD) && parameter != null)
		{
			try {
				// http://server/script.cgi?field1=value1&field2=value2 &field3=value3...
				StringBuilder sb = new StringBuilder();
	    		int idx = 0;
				for (Enumeration<String> keys = parameter.keys(); keys.hasMoreElements();)
				{
					if ( idx == 0 ){
						sb.append("?");
					}else{
						sb.append("&");
					}
					idx++;
	    			String key = keys.nextElement();
	    			sb.append(URLEncoder.encode(key, "UTF-8"));
	    			sb.append("=");
	    			String val = parameter.get( key );
	    			sb.append(URLEncoder.encode(val, "UTF-8"));
				}
				url = url + sb.toString();
			} catch (Exception e) {
				_setResult(HTTPResult.UNKNOW_ERROR);
				return;
			}
		}

		// init http connection
		HttpURLConnection urlConnection = _native_init();
		if (urlConnection == null)
		{
			_setResult(HTTPResult.UNKNOW_ERROR);
			return;
		}
		
		// set timeout
		if (!_native_setTimeOut(urlConnection, timeout))
		{
			_setResult(HTTPResult.UNKNOW_ERROR);
			return;
		}
		
		// set header
		boolean headerUseragent = false;
		if (header != null)
		{
			for (Enumeration<String> keys = header.keys(); keys.hasMoreElements();)
			{
				String key = keys.nextElement();
				String val = header.get(key);
				// The match is case-sensitive, so only a header named exactly User-Agent stops the
				// default from being added.
				if (key.equals("User-Agent")) {
					headerUseragent = true;
				}
				if (!_native_setHeader(urlConnection, key, val))
				{
					_setResult(HTTPResult.UNKNOW_ERROR);
					return;
				}
			}
		}
		if ( !headerUseragent ){
			// set default UserAgent if not already set
			if (!_native_setHeader(urlConnection, "User-Agent", UbimobileToolkit.ubisoftUserAgent())){
				_setResult(HTTPResult.UNKNOW_ERROR);
				return;			
			}	
		}

		// set method
		boolean methodSet = false;
		if (method == HTTPMethod.GET)
		{
			methodSet = _native_setMethod(urlConnection, "GET");
		}
		else if (method == HTTPMethod.POST || method == HTTPMethod.MULTIPART_POST)
		{
			// Multipart uploads go out as plain POST; the multipart part is carried by the
			// Content-type header set later.
			methodSet = _native_setMethod(urlConnection, "POST");
		}
		else if (method == HTTPMethod.HEAD)
		{
			methodSet = _native_setMethod(urlConnection, "HEAD");
		}
		else
		{
			_assert(false, "method not handled");
		}
		if (!methodSet)
		{
			_setResult(HTTPResult.UNKNOW_ERROR);
			return;	
		}	
		
		// prepare post parameter
		if (method == HTTPMethod.POST)
		{
			// Joins pairs without URL encoding, so a=1 and b=2 give "a=1&b=2" in Hashtable order;
			// with no parameters bodyText stays null and no body is written.
			if (parameter != null) {

	 	 		StringBuilder sb = new StringBuilder();
	    		int idx = 0;
	    		for (Enumeration<String> keys = parameter.keys(); keys.hasMoreElements();)
				{
					if ( idx > 0 ) sb.append("&");
					idx++;
	    			String key = keys.nextElement();
	    			sb.append(key);
	    			sb.append("=");
	    			String val = parameter.get( key );
	    			sb.append(val);
				}
	    		bodyText = sb.toString();
	    		// The size in bytes of the UTF-8 text that _native_setBody sends.
	    		bodySize = bodyText.getBytes(StandardCharsets.UTF_8).length;
	    		
			}
		}
		
		// prepare body for multipart post
		else if (method == HTTPMethod.MULTIPART_POST)
		{
			try {
				// create a temporary file holding the multipart body
				bodyFileName = UbimobileToolkit.getTempDirectory() + "/" + Math.random();
				FileOutputStream bodyFile = new FileOutputStream(bodyFileName);
				// write header
				if (!_native_setHeader(urlConnection, "Content-type", "multipart/form-data; boundary=\"AaB03x\""))
				{
					_setResult(HTTPResult.UNKNOW_ERROR);
					return;
				}
				// post param
				if (parameter != null)
				{
					for (Enumeration<String> keys = parameter.keys(); keys.hasMoreElements();)
					{
						String key = keys.nextElement();
						String val = parameter.get(key);

						// --AaB03x\r\n
						// content-disposition: form-data; name="%@"\r\n\r\n
						// %@\r\n
						bodyFile.write("--AaB03x\r\n".getBytes());
						bodyFile.write("content-disposition: form-data; name=\"".getBytes());
						bodyFile.write(key.getBytes());
						bodyFile.write("\"\r\n\r\n".getBytes());
						bodyFile.write(val.getBytes());
						bodyFile.write("\r\n".getBytes());
					}
				}
				// file
				if (file != null)
				{
					for (Enumeration<String> keys = file.keys(); keys.hasMoreElements();)
					{
						String key = keys.nextElement();
						String[] val = file.get(key);

						// --AaB03x\r\n
						// content-disposition: form-data; name="%@"; filename="%@"\r\n   ( key, val[0] )
						// Content-Type: application/octet-stream\r\n
						// Content-Transfer-Encoding: binary\r\n\r\n
						// [FILE CONTENT]\r\n
						bodyFile.write("--AaB03x\r\n".getBytes());
						bodyFile.write("content-disposition: form-data; name=\"".getBytes());
						bodyFile.write(key.getBytes());
						bodyFile.write("\"; filename=\"".getBytes());
						bodyFile.write(val[0].getBytes());
						bodyFile.write("\"\r\n".getBytes());
						bodyFile.write("Content-Type: application/octet-stream\r\n".getBytes());
						bodyFile.write("Content-Transfer-Encoding: binary\r\n\r\n".getBytes());            
						// file content
						FileInputStream in = new FileInputStream(val[1]);
						
			            while (in.available()>0) {
			                int read = in.read();
			                bodyFile.write(read);
			            }
			            in.close();
						bodyFile.write("\r\n".getBytes());
					}
				}
				// The closing delimiter ends with "--"; the file length measured after closing
				// becomes the declared body size.
				bodyFile.write("--AaB03x--\r\n".getBytes());
				bodyFile.close();
				File bFile = new File(bodyFileName);
				bodySize = bFile.length();
			} catch (Exception e) {
				_setResult(HTTPResult.UNKNOW_ERROR);
				return;
			}
		}

		// if there is a body, use it instead of the prepared parameters
		if (body != null)
		{
			// The size is counted in UTF-8 bytes because _native_setBody writes UTF-8, and
			// fixed-length mode needs the two to agree.
			bodyText = body;
			bodySize = body.getBytes(StandardCharsets.UTF_8).length;
		}

		// write body to connection
		if (bodyText != null)
		{	
			HTTPResult hres = _native_setBody(urlConnection, bodyText, bodySize);
			if (hres != HTTPResult.OK)
			{
				_setResult(hres);
				return;
			}
		}
		else if (bodyFileName != null)
		{
			// The temporary file is deleted after the upload attempt whether it succeeded or not.
			if (!_native_setHeader(urlConnection, "Content-Length", String.valueOf(bodySize)))
			{
				_setResult(HTTPResult.UNKNOW_ERROR);
				return;
			}
			HTTPResult hres = _native_setBodyFromFile(urlConnection, bodyFileName, bodySize);
			new File(bodyFileName).delete();
			if (hres != HTTPResult.OK)
			{
				_setResult(hres);
				return;
			}
		}
		
		// finally, start the request, from here the thread will block and
		// only when the request is done, this code will continue
		_native_start(urlConnection);
	}
	
	/**
	 * Keep-alive is turned off only below API level 8. setFollowRedirects is static and affects
	 * every HttpURLConnection in the process. Any exception yields null, which the caller maps to
	 * UNKNOW_ERROR.
	 */
	private HttpURLConnection _native_init()
	{
		HttpURLConnection connection = null;
		try {
			if (Build.VERSION.SDK_INT < 8)
				System.setProperty("http.keepAlive", "false");
			URL targetUrl = new URL(url);
			connection = (HttpURLConnection)targetUrl.openConnection();
			connection.setDoInput(true);
			connection.setUseCaches(false);
			HttpURLConnection.setFollowRedirects(true);
		} catch (Exception e) {
			UbimobileToolkit.err("[HTTPRequest]", "connect error " + e);
			connection = null;
		}

		return connection;
	}

	/**
	 * Both timeouts take the same millisecond value; a negative value makes URLConnection throw
	 * IllegalArgumentException, so this returns false.
	 */
	private boolean _native_setTimeOut(URLConnection conn, int timeOut)
	{
		try {
			conn.setConnectTimeout(timeOut);
			conn.setReadTimeout(timeOut);
		} catch (Exception e) {
			UbimobileToolkit.err("[HTTPRequest]", "setTimeOut error " + e);
			return false;
		}
		
		return true;
	}

	/**
	 * setRequestProperty throws once the connection is connected, so this must run before any body
	 * is written.
	 */
	private boolean _native_setHeader(URLConnection conn, String header, String value)
	{
		try {
			conn.setRequestProperty(header, value);
		} catch (Exception e) {
			UbimobileToolkit.err("[HTTPRequest]", "setTimeOut error " + e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * setRequestMethod throws ProtocolException for an unsupported verb or after connecting, which
	 * turns into false here.
	 */
	private boolean _native_setMethod(HttpURLConnection conn, String method)
	{
		try {
			conn.setRequestMethod(method);
		} catch (Exception e) {
			UbimobileToolkit.err("[HTTPRequest]", "setMethod error " + e);
			return false;
		}
		
		return true;
	}

	/**
	 * getOutputStream opens the connection, so network failures surface here and are mapped to
	 * TIMEOUT, HOST_NOT_FOUND or NO_CONNECTION before the generic case.
	 */
	private HTTPResult _native_setBody(HttpURLConnection urlConnection, String body, long bodySize)
	{
		try {
			urlConnection.setDoOutput(true);
			// Fixed-length mode needs exactly bodySize bytes written; the long is cast to int for
			// the call.
			urlConnection.setFixedLengthStreamingMode((int)bodySize);
			OutputStream outputStream = urlConnection.getOutputStream();
			DataOutputStream dos = new DataOutputStream(outputStream);
			dos.write(body.getBytes(StandardCharsets.UTF_8));
			dos.flush();
			dos.close();
		}
		catch (SocketTimeoutException ste) {
			UbimobileToolkit.err("[HTTPRequest]", "setBody error " + ste);
			return HTTPResult.TIMEOUT;
		}
		catch (UnknownHostException uhe) {
			UbimobileToolkit.err("[HTTPRequest]", "setBody error " + uhe);
			return HTTPResult.HOST_NOT_FOUND;
		}
		catch (ConnectException ce) {
			UbimobileToolkit.err("[HTTPRequest]", "setBody error " + ce);
			return HTTPResult.NO_CONNECTION;
		} catch (Exception e) {
			UbimobileToolkit.err("[HTTPRequest]", "setBody error " + e);
			return HTTPResult.UNKNOW_ERROR;
		}
		
		return HTTPResult.OK;
	}

	/**
	 * Copies exactly bodySize bytes one at a time, matching the length measured from the finished
	 * temporary file.
	 */
	private HTTPResult _native_setBodyFromFile(HttpURLConnection urlConnection, String filename, long bodySize)
	{
		try {
			urlConnection.setDoOutput(true);
			urlConnection.setFixedLengthStreamingMode((int)bodySize);
			
			OutputStream outputStream = urlConnection.getOutputStream();
			DataOutputStream dos = new DataOutputStream(outputStream);
			FileInputStream fileInputStream = new FileInputStream(filename);

			long fileSize = bodySize;
			while (fileSize-- > 0)
			{
				int v = fileInputStream.read();
				dos.write(v);
			}

			fileInputStream.close();
			dos.flush();
			dos.close();
		}
		catch (SocketTimeoutException ste) {
			UbimobileToolkit.err("[HTTPRequest]", "setBodyFromFile error " + ste);
			return HTTPResult.TIMEOUT;
		}
		catch (UnknownHostException uhe) {
			UbimobileToolkit.err("[HTTPRequest]", "setBodyFromFile error " + uhe);
			return HTTPResult.HOST_NOT_FOUND;
		}
		catch (ConnectException ce) {
			UbimobileToolkit.err("[HTTPRequest]", "setBodyFromFile error " + ce);
			return HTTPResult.NO_CONNECTION;
		} catch (Exception e) {
			UbimobileToolkit.err("[HTTPRequest]", "setBodyFromFile error " + e);
			return HTTPResult.UNKNOW_ERROR;
		}
		
		return HTTPResult.OK;
	}

	/**
	 * connect does nothing more if writing the body already connected. Status codes of 400 and up
	 * are read from the error stream and lower codes from the input stream.
	 */
	private void _native_start(HttpURLConnection urlConnection)
	{
		response = new HTTPResponse();
		try {
			urlConnection.connect();

			response.httpcode = urlConnection.getResponseCode();
			response.httpmsg = urlConnection.getResponseMessage();
			UbimobileToolkit.log("[HTTPRequest]", "getResponseCode:" + response.httpcode);
			UbimobileToolkit.log("[HTTPRequest]", "getResponseMessage:" + response.httpmsg);
			// read response
			InputStream reader;
			if (response.httpcode >= 400)
				reader = new BufferedInputStream(urlConnection.getErrorStream());
			else
				reader = new BufferedInputStream(urlConnection.getInputStream());
			int val;

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((val = reader.read()) >= 0)
			{
				bos.write( val );
			}

			// An empty body leaves content null rather than a zero-length array.
			if (bos.size() > 0)
			{
				response.content = bos.toByteArray();
				UbimobileToolkit.log("[HTTPRequest]", "response :" + new String(response.content));
			}
			else
			{
				response.content = null;
				UbimobileToolkit.log("[HTTPRequest]", "response : null");
			}

			// read the response headers
			Map<String, List<String>> headers = urlConnection.getHeaderFields();
			Set<Map.Entry<String, List<String>>> entrySet = headers.entrySet();
			for (Map.Entry<String, List<String>> entry : entrySet)
			{
				String headerName = entry.getKey();
				if (headerName != null){
					StringBuilder keyValue = new StringBuilder();
					List<String> headerValues = entry.getValue();
					for (int i=0; i<headerValues.size(); i++){
						if (i>0){
							keyValue.append("; ");
						}
						keyValue.append(headerValues.get(i));
					}
					
					if( response.header == null ){
						response.header = new Hashtable<String, String>();
					}
					response.header.put( headerName, keyValue.toString());
				}
			}

		}
		catch (SecurityException sec){
			UbimobileToolkit.err("[HTTPRequest]", "startRequest SecurityException (make sure android.permission.INTERNET is added to manifest) : " + sec);
			response = null;
		
			_setResult(HTTPResult.SECURITY_ERROR);
			return;
		}
		catch(UnknownHostException uhe)
		{
			UbimobileToolkit.err("[HTTPRequest]", "startRequest UnknownHostException " + uhe);
			response = null;
			_setResult(HTTPResult.HOST_NOT_FOUND);
			return;
		}
		catch (Exception e) {
			UbimobileToolkit.err("[HTTPRequest]", "startRequest error " + e);
			try {
				UbimobileToolkit.err("[HTTPRequest]", "response code " + urlConnection.getResponseCode());
			} catch (Exception ee) {
				// ignore this error
			}
			e.printStackTrace();
			response = null;
		} finally {
			// Runs on every path, including the early returns in the catch blocks above.
			urlConnection.disconnect();
		}

		
		// A non-null response here means the status, content and headers were all read.
		if (response == null)
		{
			_setResult(HTTPResult.UNKNOW_ERROR);
		} else {
			_setResult(HTTPResult.OK);
		}

	}
}
