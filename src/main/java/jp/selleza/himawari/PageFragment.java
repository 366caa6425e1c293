/*
 * An empty Fragment subclass that adds nothing to the support-library Fragment.
 */
package jp.selleza.himawari;

import android.support.v4.app.Fragment;

public class PageFragment extends Fragment {
}
