package unnamed;

import android.webkit.WebView;

import java.util.HashMap;

/** Handles a GMSG (a message an ad's web page sends) with its parameters. */
public interface GmsgHandler {
  void handleOpenGmsg(GmsgContext gmsgContext, HashMap<String,String> params, WebView webView);
}
