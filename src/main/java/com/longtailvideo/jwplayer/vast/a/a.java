/*
 * Sends HTTP GETs through one Volley request queue per instance and ignores every reply, because
 * both the success and the error listener are empty. The constructor registers the instance for
 * ON_DESTROY, and that event stops the queue through a().
 */
package com.longtailvideo.jwplayer.vast.a;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.longtailvideo.jwplayer.utils.lifecycle.LifecycleEventDispatcher;

public final class a implements com.longtailvideo.jwplayer.utils.lifecycle.c {
  private RequestQueue requestQueue;

  public a(Context context, LifecycleEventDispatcher lifecycleEventDispatcher) {
    this.requestQueue = Volley.newRequestQueue(context);
    lifecycleEventDispatcher.a(com.longtailvideo.jwplayer.utils.lifecycle.a.ON_DESTROY, this);
  }
  
  // Fires an uncached GET with the [REASON] macro replaced by the given code.
  public final void a(String url, int errorCode) {
    // Clears the whole queue cache before each request, as well as turning caching off for this
    // one request. For example, a URL ending in "?e=[REASON]" called with 402 becomes "?e=402".
    this.requestQueue.getCache().clear();
    this.requestQueue
      .add(new StringRequest(Request.Method.GET, url.replace("[REASON]", String.valueOf(errorCode)), a::a, a::a)
      .setShouldCache(false));
  }
  
  /**
   * Runs when the dispatcher reports ON_DESTROY, which the constructor registered for.
   */
  @Override
  public final void a() {
    this.requestQueue.stop();
  }
  
  private static void a(VolleyError error) {}
  
  private static void a(String response) {}
}
