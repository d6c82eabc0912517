// Stand-in for the old ad SDK's launcher of an ad's action, which no registry serves: "webapp"
// (open the ad's web app) or "intent" (open an intent), with the GMSG's parameters. The ad service
// is not rebuilt: the action is logged, not launched.
package unnamed;

import java.util.HashMap;

public class ActionLauncher {
  public ActionLauncher(String type, HashMap<String,String> params) {
    com.google.ads.util.a.a("Launch " + type + " action: " + params);
  }
}
