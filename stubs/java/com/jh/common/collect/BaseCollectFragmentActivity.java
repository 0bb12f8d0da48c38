// Stand-in for the maker's common component: com.jh.common.collect.BaseCollectFragmentActivity
// (the base fragment activity of the maker's apps that collects usage statistics; the statistics
// are not collected here, so it adds nothing to com.jh.fragment.JHFragmentActivity).
package com.jh.common.collect;

import com.jh.fragment.JHFragmentActivity;

public class BaseCollectFragmentActivity extends JHFragmentActivity {
}
