package com.valdaza.apps.gooim.ui;

import androidx.fragment.app.Fragment;

/** The Goo screen's sliding menu frame. */
public class MenuFragment extends Fragment {
}
