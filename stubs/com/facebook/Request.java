package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the Facebook SDK 3 Request. Facebook's servers can't be reached here, so a request
 * runs against its session's in-memory graph: a POST stores its parameters under its path and
 * answers the new object's id; a GET answers {"data": [...]} with what is stored under its path.
 * A request whose session is not open answers an error.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError("An active access token must be used to query information about the current user."));
		}
		try {
			List<JSONObject> stored = session.graphObjects(graphPath);
			JSONObject answer = new JSONObject();
			if (httpMethod == HttpMethod.POST) {
				JSONObject object = new JSONObject();
				for (String key : parameters.keySet()) {
					object.put(key, parameters.get(key));
				}
				String id = session.newGraphId();
				stored.add(object.put("id", id));
				answer.put("id", id);
			} else {
				answer.put("data", new JSONArray(stored));
			}
			return new Response(new GraphObject(answer), null);
		} catch (JSONException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
	}

	void complete(Response response) {
		callback.onCompleted(response);
	}
}
