package android.support.v7.widget;

import android.view.View;

/**
 * Stand-in for the support library's view holder under its shrunk name: keeps one inflated item
 * view for cy to bind again.
 */
public class dx {
    final View itemView;

    public dx(View itemView) {
        this.itemView = itemView;
    }
}
