/*
 * A support Fragment holding a lifecycle object S, an optional g_2 in R, and a set U of other n
 * instances that have linked themselves to it. When a(Activity) runs, it looks up an n through
 * k.a() and, if that is another instance, joins that instance's U; q() undoes the link and clears
 * V. j(), m() and o() are passed on to S's a(), b() and c(), and onLowMemory reaches R only once
 * a(g_2) has set it.
 */
package com.bumptech.glide.d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;

import com.bumptech.glide.g_2;

import java.util.HashSet;

public class n extends Fragment {
    private class a implements l {
        private a() {
        }
    }

    private final com.bumptech.glide.d.a S;
    private final l T;
    private final HashSet<n> U;
    private n V;
    private g_2 R;

    @SuppressLint("ValidFragment")
    public n(com.bumptech.glide.d.a lifecycle) {
        this.T = new a();
        this.U = new HashSet<n>();
        this.S = lifecycle;
    }

    public n() {
        this(new com.bumptech.glide.d.a());
    }

    public void a(g_2 requestManager) {
        this.R = requestManager;
    }

    com.bumptech.glide.d.a U() {
        return S;
    }

    public g_2 V() {
        return R;
    }

    public l W() {
        return T;
    }

    private void a(n fragment) {
        U.add(fragment);
    }

    private void b(n fragment) {
        U.remove(fragment);
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        V = k.a()
                .a(b().e());
        // The looked-up fragment can be this one, and skipping it keeps an instance out of its own
        // U.
        if (V != this) {
            V.a(this);
        }
    }

    @Override
    public void q() {
        super.q();
        if (V != null) {
            V.b(this);
            V = null;
        }
    }

    @Override
    public void j() {
        super.j();
        S.a();
    }

    @Override
    public void m() {
        super.m();
        S.b();
    }

    @Override
    public void o() {
        super.o();
        S.c();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (R != null) {
            R.a();
        }
    }
}
