/*
 * Connects native game code to the Facebook Android SDK. Each public static method is called from
 * native code and does its SDK work on the UI thread. It reports the outcome by queuing one of the
 * native callbacks onto the GL thread through runOnGLThread. post, checkLike and like each read
 * the active session and do nothing when there is none, so requestAccess must have opened one
 * first. Requests run asynchronously through RequestAsyncTask, and each callback picks the native
 * method to fire from the response's error and graph object.
 */
package com.renroto.lib.android.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.renroto.greedygrub.MainActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FacebookInterface {
    /**
     * Assigned when requestAccess's status callback sees an opened session; the request methods
     * below read Session.getActiveSession() instead of this field.
     */
    public static Session session = null;
    public static String id = null;
    public static String name = null;

    /**
     * Publish permission that post checks for before sending; it is compared against the session's
     * granted list with isSubsetOf.
     */
    static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	/**
	 * Native methods implemented by the game; every call site below wraps them in runOnGLThread so
	 * the game receives results on its rendering thread.
	 */
	public static native void requestAccessCallbackFinished();
	public static native void requestAccessCallbackFailed();
	public static native void postCallbackFinished();
	public static native void postCallbackFailed();
	public static native void likeCallbackFound();
	public static native void likeCallbackNotFound();
	public static native void likeCallbackFailed();
	public static native void didLike();
	public static native void failedLike();
	
	/**
	 * Opens the active session with the login UI allowed. The status callback can fire once per
	 * state change, but only an opened session or CLOSED_LOGIN_FAILED produces a native call;
	 * other states report nothing.
	 */
	public static void requestAccess() {
		Log.e("", "[FACEBOOK INTERFACE] request access");
	    Session.openActiveSession(MainActivity.ACTIVITY_CONTEXT, true, new Session.StatusCallback() {
	      @Override
	      public void call(final Session session, SessionState state, Exception exception) {
	    	if (session.isOpened()) {
	    		Log.e("", "[FACEBOOK INTERFACE] session opened");
	    		// Stored before the native callback is queued, so the field is already set when
	    		// native code learns of success.
	    		FacebookInterface.session = session;
		        ((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread(new Runnable() {
		            @Override
		            public void run() {
		                requestAccessCallbackFinished();
		            }
		        });
	    	}
	    	else if (state == SessionState.CLOSED_LOGIN_FAILED) {
	    		Log.e("", "[FACEBOOK INTERFACE] session failed");
		        ((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread(new Runnable() {
		            @Override
		            public void run() {
		                requestAccessCallbackFailed();
		            }
		        });
	    	}
	      }
	    });
	}

	/**
	 * Returns false at the first element of subset that superset lacks, otherwise true; an empty
	 * subset yields true. Example: subset ["publish_actions"] against superset ["email"] returns
	 * false on its first pass.
	 */
	public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

	/**
	 * Publishes a feed entry built from the five strings by POSTing to me/feed with the active
	 * session, and reports postCallbackFinished or postCallbackFailed.
	 */
	public static void post(final String title, final String link, final String caption, final String description, final String picture) {
		MainActivity.ACTIVITY_CONTEXT.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				Session session = Session.getActiveSession();

				if (session != null) {
					
					// Check for publish permissions    
					List<String> permissions = session.getPermissions();
					// When the publish permission is missing, the permission dialog is started and
					// this call ends without posting, so no native post callback fires for this
					// attempt.
					if (!isSubsetOf(PERMISSIONS, permissions)) {
						Session.NewPermissionsRequest newPermissionsRequest = 
								new Session.NewPermissionsRequest(MainActivity.ACTIVITY_CONTEXT, PERMISSIONS);
						session.requestNewPublishPermissions(newPermissionsRequest);
						return;
					}

					// Prepare parameters
					Bundle postParams = new Bundle();
					// Each argument goes into the graph parameter of the same purpose, except
					// title, which is sent as "name".
					postParams.putString("name", title);
					postParams.putString("link", link);
					postParams.putString("picture", picture);
					postParams.putString("caption", caption);
					postParams.putString("description", description);

					// The "id" is read only so that a parse failure gets logged; success or
					// failure is decided solely by response.getError().
					Request.Callback callback = new Request.Callback() {
						public void onCompleted(Response response) {

							// A failed request carries no graph object
							if (response.getGraphObject() != null) {
								JSONObject graphResponse = response
										.getGraphObject()
										.getInnerJSONObject();
								try {
									graphResponse.getString("id");
								} catch (JSONException e) {
									Log.e("", "JSON error "+ e.getMessage());
								}
							}
							FacebookRequestError error = response.getError();
							// A non-null error sends postCallbackFailed; anything else, including
							// a response with no id, counts as finished.
							if (error != null) {
								((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread(new Runnable() {
								    @Override
								    public void run() {
								    	postCallbackFailed();
								    }
								});
							} else {
								((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread(new Runnable() {
								    @Override
								    public void run() {
								    	postCallbackFinished();
								    }
								});
							}    
						}   
					};
					Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}	     					   
			}
		});


	} 
	
	/**
	 * Asks whether the user likes one fixed page by GETting me/likes/<page id>. The like counts as
	 * found only when the first entry of "data" has the expected name.
	 */
	public static void checkLike() {
		MainActivity.ACTIVITY_CONTEXT.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				if (session != null) {
			        Request.Callback callback = new Request.Callback() {

			        	@Override
			            public void onCompleted(Response response) {
			        	    // Stays false when there is no graph object, when "data" is absent, or
			        	    // when it is empty, because getJSONObject(0) then throws
			        	    // JSONException. It also stays false when the name differs.
			        	    Boolean likeFound = false;
			        	    // A failed request carries no graph object
			        	    if (response.getGraphObject() != null) {
			        	        JSONObject graphResponse = response
			        	                .getGraphObject()
			        	                .getInnerJSONObject();
			        	        try {
			        	            JSONArray  resp = graphResponse.getJSONArray("data");
			        	            JSONObject jObj = resp.getJSONObject(0);
			        	            String name = jObj.getString("name");
			        	            if (name.equals("Greedy Grub")) {
			        	                likeFound = true;
			        	            }
			        	        } catch (JSONException e) {
			        	            likeFound = false;
			        	        }
			        	    }
			        	    // Copied into a final local so the GL-thread Runnable can capture it.
			        	    final Boolean found = likeFound;

			        	    FacebookRequestError error = response.getError();
			        	    // The error check wins over the parsed result, so an error always
			        	    // yields likeCallbackFailed.
			        	    if (error != null) {
			        	    	Log.e("", "--CHECK LIKE ERROR");
			        	    	((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread(new Runnable() {
								    @Override
								    public void run() {
								    	likeCallbackFailed();
								    }
								});
			        	    }
			        	    else {
			        	    	Log.e("", "--CHECK LIKE OK");
			        	    	((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread(new Runnable() {
								    @Override
								    public void run() {
								    	if (found) {
								    		Log.e("", "--CHECK LIKE FOUND");
			    			    			likeCallbackFound();
			    			    		}
			    			    		else {
			    			    			Log.e("", "--CHECK LIKE NOT FOUND");
			    			    			likeCallbackNotFound();
			    			    		}
								    }
								});
			        	    }
			        	}   
			        };   

			        // A null parameter bundle sends the GET with no extra fields.
			        Request request = new Request(session, "me/likes/237026899746386", null, HttpMethod.GET, callback);

			        RequestAsyncTask task = new RequestAsyncTask(request);
			        task.execute();

		    	
				}
			}
		});				
	}
	
	/**
	 * Likes the page in two chained requests. The first POSTs the page URL to me/og.likes and
	 * returns an action id. The second POSTs to that id. Only success of both reaches didLike.
	 */
	public static void like() {
		Log.e("", "--LIKE START");
		MainActivity.ACTIVITY_CONTEXT.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Session session = Session.getActiveSession();
				if (session != null) {
					Bundle params = new Bundle();
					params.putString("object", "https://www.facebook.com/GreedyGrub");
					// The access token is also put into the parameters explicitly, besides being
					// carried by the session passed to Request.
					params.putString("access_token", session.getAccessToken());

					Request likeRequest = new Request(session, "me/og.likes", params, HttpMethod.POST, new Request.Callback() {

						@Override
						public void onCompleted(Response response) {
							FacebookRequestError error = response.getError();
							if (error != null) {
								Log.e("", "-- LIKE ERROR: " + error.toString());
								((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread(new Runnable() {
								    @Override
								    public void run() {
								    	failedLike();
								    }
								});
							}
							else {
								Log.e("", "--LIKE OK");
								// Reached only when the first request reported no error; the graph
								// object is then read without a null check.
								JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
								Log.e("", "--LIKE GRAPH RESPONSE: " + graphResponse.toString());
								
								String actionID = null;
			        			try{
			        				actionID = graphResponse.getString("id");
			        			}catch(JSONException e){
			        					Log.e("", "JSON error "+ e.getMessage());
			        			}
			        			// A missing id ends the chain with failedLike and skips the second
			        			// request.
			        			if (actionID != null) {
			        				// The second request sends no parameters; its own error
			        				// decides between failedLike and didLike.
			        				Request like = new Request(session, actionID, null, HttpMethod.POST, 
			            					new Request.Callback() {

			            					@Override
			            					public void onCompleted(Response response) {
			            						FacebookRequestError error = response.getError();
			            						if (error != null) {
			            							Log.e("", "--LIKE ACTION ERROR: " + error.toString());
			            							((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread(new Runnable() {
													    @Override
													    public void run() {
													    	failedLike();
													    }
													});
			            						}
			            						else {
			            							Log.e("", "--LIKE ACTION OK");
			            							JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
		        			        				Log.e("", "--LIKE ACTION GRAPH RESPONSE: " + graphResponse.toString());
			            							((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread(new Runnable() {
													    @Override
													    public void run() {
													    	didLike();
													    }
													});
			            						}
			            					}

			            			});
				        			
									// Started from inside the first callback, so the two requests
									// always run in order.
									RequestAsyncTask likeTask = new RequestAsyncTask(like);
						        	likeTask.execute();
								}
			        			else {
			        				((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread(new Runnable() {
									    @Override
									    public void run() {
									    	failedLike();
									    }
									});
			        			}
								
							}
						}

					});
					
					// Only the first request is started here; everything after it proceeds from
					// its callback.
					RequestAsyncTask task = new RequestAsyncTask(likeRequest);
		        	task.execute();
				}
			}
		});
	}

}
