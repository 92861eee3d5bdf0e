/*
 * newInstance stores the page index in the fragment's arguments. onCreateView uses that index to
 * pick the matching entries of am_tutorial_titles and am_tutorial_texts, then passes the filled
 * view to the callback so the host can add to it.
 */
package lib.app.core.ui.screens.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jrummyapps.rominstaller.R;

/** One page of the app manager's tutorial: its title and text. */
public class TutorialPageFragment extends Fragment {

    public interface PageCallback {
        void onPageCreated(View view, int pos);
    }

    private PageCallback callback;

    public static TutorialPageFragment newInstance(PageCallback callback, int pos) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        // The callback is a plain field, not an argument, so a fragment the system recreates with
        // the no-argument constructor has a null callback; the check in onCreateView covers that
        // case.
        fragment.callback = callback;
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pos must be a valid index into both string arrays, or the lookups throw
        // ArrayIndexOutOfBoundsException.
        int pos = getArguments().getInt("pos");
        View view = inflater.inflate(R.layout.am_tutorial_page, container, false);
        ((TextView) view.findViewById(R.id.am_tutorial_title)).setText(getResources().getStringArray(R.array.am_tutorial_titles)[pos]);
        ((TextView) view.findViewById(R.id.am_tutorial_text)).setText(getResources().getStringArray(R.array.am_tutorial_texts)[pos]);
        // Called after both texts are set, so the callback gets a complete page.
        if (callback != null) callback.onPageCreated(view, pos);
        return view;
    }
}
