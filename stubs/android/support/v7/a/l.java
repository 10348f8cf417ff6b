package android.support.v7.a;

import android.app.Activity;
import android.app.ActionBar;
import android.app.FragmentManager;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's activity base under its shrunk name: hands on to
 * android.app.Activity, whose own action bar and fragment manager do the work.
 */
public class l extends Activity {

    /** Makes the toolbar this screen's action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar, or null when the screen has none. */
    public a h() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new a(actionBar);
    }

    public FragmentManager f() {
        return getFragmentManager();
    }
}
