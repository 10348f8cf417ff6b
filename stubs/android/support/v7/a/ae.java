package android.support.v7.a;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Stand-in for the support library's dialog fragment under its shrunk name: hands on to
 * android.app.DialogFragment; subclasses build their dialog in c(Bundle).
 */
public class ae extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /** The base class's onCreate, which the subclasses call first. */
    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public Activity j() {
        return getActivity();
    }

    public Bundle h() {
        return getArguments();
    }

    public void g(Bundle arguments) {
        setArguments(arguments);
    }

    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public void a() {
        dismiss();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }
}
