// Stand-in for Google Play services' OnSuccessListener (com.google.android.gms.tasks), which only
// Google's own repository serves.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
