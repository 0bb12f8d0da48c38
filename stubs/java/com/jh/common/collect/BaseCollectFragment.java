// Stand-in for the maker's common component: com.jh.common.collect.BaseCollectFragment
// (the base fragment of the maker's apps that collects usage statistics; the statistics are not
// collected here). The support library that is served (r7) predates Fragment.getContext() and
// nested fragments, which its subclasses call: the context is the activity's, and child fragments
// go to the activity's fragment manager, into containers inside this fragment's view.
package com.jh.common.collect;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class BaseCollectFragment extends Fragment {

	public Context getContext() {
		return getActivity();
	}

	public FragmentManager getChildFragmentManager() {
		return getFragmentManager();
	}
}
