// Stand-in for the Google AdMob SDK's AdRequest: no ad service is rebuilt here.
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        NO_FILL
    }
}
