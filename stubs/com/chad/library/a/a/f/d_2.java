/*
 * Stand-in for the item click listener of an outside RecyclerView adapter library that no
 * registry serves, under the name the app calls.
 */
package com.chad.library.a.a.f;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.a.a.b_2;

public interface d_2 {

    void h(@NonNull b_2<?, ?> adapter, @NonNull View view, int position);
}
