// Stand-in for AndroidX core-ktx's View.allViews (androidx.core.view.ViewKt): the view and all its
// descendants, depth first.
package androidx.core.view

import android.view.View
import android.view.ViewGroup

val View.allViews: Sequence<View>
    get() = sequence {
        val root = this@allViews
        yield(root)
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                yieldAll(root.getChildAt(i).allViews)
            }
        }
    }
