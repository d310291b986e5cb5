// Stands in for the image loader's simple target (Glide 3 SimpleTarget-shaped).
package com.b.a.h.b;

public abstract class g<Z> {
    public abstract void a(Z resource, com.b.a.h.a.c_2 anim);
}
