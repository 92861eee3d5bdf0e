package com.valdaza.file.manager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.valdaza.file.manager.browser.FileBrowser;

/**
 * One panel of the root browser: a file browser opened at its home folder, registered in
 * {@link RootBrowser#browsers} under its page position.
 */
public class BrowserFragment extends Fragment {

    public static Fragment newInstance(String path, int position) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        FileBrowser browser = new FileBrowser(getActivity(), frame);
        RootBrowser.browsers.put(getArguments().getInt("position"), browser);
        browser.browseTo(getArguments().getString("path"));
        return frame;
    }
}
