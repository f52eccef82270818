package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Fragment base class.
 */

public class BaseFragment extends Fragment {

    /**
     * Hook for subclasses; does nothing here.
     */
    public void reset() {}
}
