/*
 * Runs each HTTP request on a new thread and reports back through a RequestListener.
 * sendJSONRPCRequest POSTs a JSON-RPC style body and returns the reply as a String, while
 * sendRequest GETs a url and returns the raw bytes. Each call builds its own AsyncRequestSender
 * with one Thread and one DefaultHttpClient. Callbacks are posted to the Handler made with this
 * object, so they run on the thread that created it.
 */
package branenix.android.net;

import android.os.Handler;

import java.lang.reflect.Array;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleHttpClient {
	/**
	 * new Handler() binds to the Looper of the constructing thread, so this client must be created
	 * on a thread that has one, such as the main thread.
	 */
	private Handler handler = new Handler();
	
	private RequestListener requestListener;
	
	public void setRequestListener(RequestListener requestListener){
		this.requestListener = requestListener;
	}
	
	/**
	 * The body becomes {"params": [...], "id": requestID, "method": method}, with no params key
	 * when params is null; lang is sent in the LANG header.
	 */
	public void sendJSONRPCRequest(final int requestID, String url, String method, Object[] params, String lang){
		AsyncRequestSender requestSender = new AsyncRequestSender(requestID);
		requestSender.start(url, method, params, lang);
	}
	
	public void sendRequest(final int requestID, String url){
		AsyncRequestSender requestSender = new AsyncRequestSender(requestID);
		requestSender.start(url);
	}
	
	private class AsyncRequestSender implements Runnable{
		private int mode, requestID;
		private Thread thread;
		private String url, method, lang;
		private Object[] params;
		private HttpClient client;
		
		public AsyncRequestSender(int requestID){
			this.requestID = requestID;
			thread = new Thread(this);
			client = new DefaultHttpClient();
		}
		
		public void run() {
			try{
				if(mode == 2){
					JSONObject requestBody = new JSONObject();
					if(params != null){
						JSONArray params = new JSONArray();
						
						for(int i=0; i<this.params.length; ++i){
							params.put(getParam(this.params[i]));
						}
						
						requestBody.put("params", params);
					}
					requestBody.put("id", requestID);
					requestBody.put("method", method);
					
					HttpPost postRequest = new HttpPost(url);			
					postRequest.setEntity(new StringEntity(requestBody.toString()));
					
					postRequest.setHeader("LANG", lang);
					
					System.out.println(requestBody.toString());
				    
					HttpResponse httpResponse = client.execute(postRequest);
				    final String response = EntityUtils.toString(httpResponse.getEntity());
				    
				    if(requestListener != null){
				    	handler.post(new Runnable() {
							
							public void run() {
								requestListener.requestDone(requestID, url, response);
							}
						});
				    }
				}else{
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					final byte[] data = EntityUtils.toByteArray(response.getEntity());
					
					if(requestListener != null){
				    	handler.post(new Runnable() {
							
							public void run() {
								requestListener.requestDone(requestID, url, data);
							}
						});
				    }
				}
			}catch (Exception e) {
				// Any exception while building, sending or reading, including JSON and I/O errors,
				// ends here and is reported with the request id alone.
				if(requestListener != null){
					handler.post(new Runnable() {
						
						public void run() {
							requestListener.requestFailed(requestID);
						}
					});
				}
			}finally{
				// the client serves this one request; its connections go with it
				client.getConnectionManager().shutdown();
			}
		}
		
		/**
		 * Recursively turns Object[] values into JSONArrays and Booleans into 1 or 0, and passes
		 * everything else through; for example {true, {"a", false}} becomes [1, ["a", 0]].
		 */
		public Object getParam(Object param){
			Object result = param;
			if(param instanceof Object[]){
				result = new JSONArray();
				JSONArray array = ((JSONArray)result);
				int length = Array.getLength(param);
				for(int i=0; i<length; ++i){
					array.put(getParam(Array.get(param, i)));
				}
			}else if(param instanceof Boolean){
				Boolean bool = (Boolean)param;
				result = bool ? 1 : 0;
			}

			return result;
		}
		
		public void start(String url){
			this.mode = 1;
			this.url = url;
			
			// The fields are set before thread.start, which makes them visible to the worker, and
			// mode 1 picks the GET branch in run. A Thread can be started only once, so each
			// sender serves exactly one request.
			thread.start();
		}
		
		public void start(String url, String method, Object[] params, String lang){
			this.mode = 2;
			this.url = url;
			this.method = method;
			this.params = params;
			this.lang = lang;
			thread.start();
		}
	}
	
	/**
	 * data is the response String for JSON-RPC requests and the byte[] body for plain GETs.
	 */
	public static interface RequestListener{
		public void requestDone(int requestID, String url, Object data);
		public void requestFailed(int requestID);
	}
}
