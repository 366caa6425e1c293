/*
 * Fetches a URL with Apache HttpClient and either reports the body's length or streams the body to
 * a file, turning the HTTP status into a small int code. Both getFileSize and FileDownload go
 * through MakeHttpObj, so calling getFileSize and then FileDownload with the same URL costs one
 * request. httpAuth sends its own GET with credentials and leaves that response cached the same
 * way, so a following call for the same URL reuses it. mDlSize only ever grows; no method here
 * resets it between downloads.
 */
package jp.selleza.AsagaoLib.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;


/**
 * Wraps one HTTP GET and caches the last response; a repeated call for the same URL reuses it
 * instead of sending a new request, until FileDownload has read its body.
 */
public class HttpUtil {

	/**
	 * Bytes written so far by FileDownload, summed across every download made with this instance.
	 */
	private long mDlSize = 0;
	private DefaultHttpClient mClient;
	private HttpGet mGet;
	private HttpResponse mResp;
	private String mUrl;
	/**
	 * Passed as HttpClient's connection timeout, which is in milliseconds, so the default is 15
	 * seconds; it does not limit how long reading the body may take.
	 */
	private int mTimeout = 15000;

	public HttpUtil(){
		super();
		// Starts as an empty string rather than null so the equals test in MakeHttpObj can run
		// before any request has succeeded.
		mUrl = new String();
		mResp = null;
	}

	public HttpUtil(int timeout){
		super();
		mTimeout = timeout;
		mUrl = new String();
		mResp = null;
	}


	public long getDlSize()	{
		return mDlSize;
	}


	public int FileDownload(String url, String path, String filename)
	{
		// 10240 bytes, used for both buffered streams and the copy array.
		int BUFFER_SIZE = 1024 * 10;
		int rtncd;

		rtncd = MakeHttpObj( url );
		// A negative code from MakeHttpObj (for example -404) is returned as is, and no file is
		// created.
		if( rtncd < 0 ) return rtncd;

		BufferedInputStream  iBuffer = null;
		BufferedOutputStream oBuffer = null;
		try {
			File oFile = new File(path, filename);
			InputStream  iStream = mResp.getEntity().getContent();
			iBuffer = new BufferedInputStream(iStream, BUFFER_SIZE);
			// false truncates any existing file of the same name instead of appending to it.
			oBuffer = new BufferedOutputStream(new FileOutputStream(oFile, false), BUFFER_SIZE);
			byte[] buf = new byte[BUFFER_SIZE];
			int size;
			while ((size = iBuffer.read(buf)) != -1) {
				oBuffer.write(buf, 0, size);
				mDlSize += size;
			}
			oBuffer.flush();
			oBuffer.close();
			iBuffer.close();
		}catch(Exception e){
			e.printStackTrace();
			// Any stream or file error becomes -999; bytes already written stay in the file.
			return (-999);
		}finally{
			// Cleared even on failure, so the next call always sends a fresh request instead of
			// reusing a response whose body was read.
			mResp = null;
			try { if( oBuffer != null ) oBuffer.close(); } catch(Exception ex) {}
			try { if( iBuffer != null ) iBuffer.close(); } catch(Exception ex) {}
		}
		return (1);
	}

	public long getFileSize(String url){
		long size;
		int rtncd;

		// Stays -999 if the request fails; getContentLength gives -1 when the server sends no
		// length, so callers can see either negative value.
		size = -999;
		rtncd = MakeHttpObj( url );
		if( rtncd < 0 ) return size;

		try {
			HttpEntity entity = mResp.getEntity();
			size = entity.getContentLength();

		}catch(Exception e){
			e.printStackTrace();
			return ( size );
		}
		return ( size );
	}

	private int MakeHttpObj( String url ) {
		int rc = 0;

		// Cache hit: the code is recomputed from the stored status without touching the network.
		if( mResp != null && url.equals( mUrl.toString() ) ){
			rc = getMakeHttpObjRtnCD( mResp.getStatusLine().getStatusCode() );
		}
		else {
			try {
				URI uri = new URI(url);
				// Shutting down the old client's connection manager releases the connection still
				// held by any earlier response before a new client replaces it.
				if( mClient != null ) mClient.getConnectionManager().shutdown();
				mClient = new DefaultHttpClient();
				mGet = new HttpGet();
				mResp = null;
				mClient.getParams().setParameter("http.connection.timeout", new Integer(mTimeout));
				mGet.setURI(uri);

				mResp = mClient.execute(mGet);
				// mUrl is updated only after execute returns, so a failed request leaves mResp
				// null and can never produce a cache hit.
				mUrl = url;

				rc = getMakeHttpObjRtnCD( mResp.getStatusLine().getStatusCode() );
			}catch(Exception e){
				e.printStackTrace();
				rc = (-999);
			}
		}
		return (rc);
	}


	/**
	 * Credentials are bound to the URL's host and port (any port where the URL names none).
	 */
	public int httpAuth( String url, String id, String pass ) {
		int rc;
		try{
			URI uri = new URI(url);
			if( mClient != null ) mClient.getConnectionManager().shutdown();
			mClient = new DefaultHttpClient();
			mGet = new HttpGet();
			mResp = null;

			Credentials credentials = new UsernamePasswordCredentials(id, pass);
			AuthScope scope = new AuthScope(uri.getHost(), uri.getPort());
			mClient.getCredentialsProvider().setCredentials(scope, credentials);
			mClient.getParams().setParameter("http.connection.timeout", new Integer(mTimeout));
			mGet.setURI(uri);

			mResp = mClient.execute(mGet);
			mUrl = url;

			rc = getMakeHttpObjRtnCD( mResp.getStatusLine().getStatusCode() );
		}catch(Exception e){
			e.printStackTrace();
			rc = (-999);
		}
		return (rc);
	}

	/**
	 * 200 maps to 1, and 401, 403, 404 and 408 map to their negatives; any other status gives -99,
	 * so 500 and 302 both become -99.
	 */
	private int getMakeHttpObjRtnCD( int rtncd ){
		int rc = 0;

		switch (rtncd) {
		case 200:
			rc = (1);
			break;
		case 404:
			rc = (-404);
			break;
		case 403:
			rc = -403;
			break;
		case 401:
			rc = -401;
			break;
		case 408:
			rc = -408;
			break;
		default:
			rc = -99;
			break;
		}

		return (rc);
	}

}
