/*
 * Routes an open message by its "a" parameter: "webapp" builds a webapp ActionLauncher, any other
 * non-null value an intent launcher.
 */
package unnamed;

import android.webkit.WebView;

import java.util.HashMap;

public final class OpenGmsgHandler implements GmsgHandler {
  @Override
  public void handleOpenGmsg(GmsgContext gmsgContext, HashMap<String,String> params, WebView webView) {
    String action = params.get("a");
	  // A missing action is only reported; no launcher is built.
	  if (action == null) {
		com.google.ads.util.a.a("Could not get the action parameter for open GMSG.");
	  } else if (action.equals("webapp")) {
	      new ActionLauncher("webapp", params);
	  } else {
	      new ActionLauncher("intent", params);
	  }
  }
}
