// Stand-in for the Google AdMob SDK's AdSize: no ad service is rebuilt here.
package com.google.ads;

public enum AdSize {
    BANNER
}
