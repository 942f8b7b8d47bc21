/*
 * Executes one JsonAuthRequest through an HttpWorker and reports to the request's listener on the
 * thread running it. For a 200 response, the body is read fully into a byte array and passed to
 * onSuccess as an HttpResult with status 200, then to the request's own parsing. A non-200 status
 * or any Exception sets the request's error flag and calls onError with status -2. The finally
 * block releases the entity and uses the flag so that a missing entity is reported only once.
 */
package com.lanveria.boyaaad.network.request;

import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.network.HttpWorker;
import com.lanveria.boyaaad.network.JsonAuthRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class ServerRequestImplTwo implements Runnable

{
	private HttpEntity entity;
	private HttpWorker mHttpWorker;

	private JsonAuthRequest mRequest = null;

	public ServerRequestImplTwo(HttpWorker httpWorker, JsonAuthRequest mRequest)
	{
		this.mRequest = mRequest;
		this.mHttpWorker = httpWorker;
	}

	@Override
	public void run()
	{
		HttpResult httpResult = new HttpResult();
		
		try
		{
			HttpResponse response = mHttpWorker.doHttpRquest(mRequest);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200)
			{
				entity = response.getEntity();
				InputStream in = entity.getContent();
				if (in != null)
				{
					ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
					int ch;
					// Reads one byte per call, and the whole body is held in memory before any
					// callback runs.
					while ((ch = in.read()) != -1)
					{
						bytestream.write(ch);
					}
					byte[] responsedata = bytestream.toByteArray();
					bytestream.close();
					httpResult.status = 200;
					httpResult.result = responsedata;
					mRequest.mResponseListener.onSuccess(httpResult);
					mRequest.parseResponseWithListenerType(responsedata);
				}
			} else
			{
				mRequest.setErrorFlag(true);
				httpResult.status = -2;
				mRequest.mResponseListener.onError(httpResult);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mRequest.setErrorFlag(true);
			httpResult.status = -2;
			mRequest.mResponseListener.onError(httpResult);
		}
		finally
		{
			try
			{
				// If consumeContent throws after onSuccess, the listener also gets onError, so one
				// call can produce both callbacks.
				if (entity != null)
				{
					entity.consumeContent();
				} else
				{
					// no entity and no error reported yet: report it now
					if (!mRequest.isErrorFlag())
					{
						httpResult.status = -2;
						mRequest.mResponseListener.onError(httpResult);
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				httpResult.status = -2;
				mRequest.mResponseListener.onError(httpResult);
			}
		}
	}
}
