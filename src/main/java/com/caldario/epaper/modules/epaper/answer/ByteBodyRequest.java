package com.caldario.epaper.modules.epaper.answer;

import com.android.volley.Response;
import com.caldario.libs.utils.volley.HttpRequest;

import java.util.Map;

/**
 * A request whose body is raw bytes (the callers override getBody to send JSON) while the
 * parameter map only picks the module, the endpoint and the verify parameters of the URL.
 */
public class ByteBodyRequest extends HttpRequest
{
	public ByteBodyRequest(int method, Map<String, String> params, Response.ErrorListener errorListener,
			ResponseCallback callback)
	{
		super(method, params, errorListener, callback);
	}

	@Override
	public String getBodyContentType()
	{
		return "application/json; charset=utf-8";
	}
}
