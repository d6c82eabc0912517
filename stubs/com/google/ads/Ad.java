// Stand-in for the old AdMob SDK (com.google.ads), which no registry serves: an ad, as the
// listener callbacks name it. No ad service is rebuilt here.
package com.google.ads;

public interface Ad {
}
