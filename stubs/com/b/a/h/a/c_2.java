// Stands in for the image loader's transition passed to targets (Glide 3 GlideAnimation-shaped); always null here.
package com.b.a.h.a;

public interface c_2<R> {
}
