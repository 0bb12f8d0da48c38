// Stand-in for the maker's common component: com.jh.common.collect.BaseCollectActivity
// (the base activity of the maker's apps that collects usage statistics; the statistics are not
// collected here, so it adds nothing to com.jh.app.util.BaseActivity).
package com.jh.common.collect;

import com.jh.app.util.BaseActivity;

public class BaseCollectActivity extends BaseActivity {
}
