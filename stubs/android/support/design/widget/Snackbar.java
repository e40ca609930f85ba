/*
 * Stand-in for the support library's Snackbar, which no registry here serves: it shows its text in
 * a Toast.
 */
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public final class Snackbar {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;

    private final Toast toast;

    private Snackbar(Toast toast) {
        this.toast = toast;
    }

    public static Snackbar make(View view, int resId, int duration) {
        // The view here only supplies a context; a real Snackbar finds a parent layout from it and
        // throws if there is none.
        return new Snackbar(Toast.makeText(view.getContext(), resId, duration));
    }

    /**
     * A Toast has no button, so no action is shown; the app passes no listener, which shows none
     * on a real Snackbar either.
     */
    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        return this;
    }

    public void show() {
        toast.show();
    }
}
