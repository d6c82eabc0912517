// Stand-in for Google Play services' OnFailureListener (com.google.android.gms.tasks), which only
// Google's own repository serves.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
