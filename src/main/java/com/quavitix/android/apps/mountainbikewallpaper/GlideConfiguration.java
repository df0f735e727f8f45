package com.quavitix.android.apps.mountainbikewallpaper;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {
    @Override
    public void a(f_2 builder) {
        // Chooses PREFER_ARGB_8888, which keeps full colour at four bytes per pixel.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
