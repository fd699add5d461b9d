/*
 * A fragment that supplies its layout and its title by resource name to BaseFragment; create adds
 * no behaviour, so the screen is just that layout.
 */
package com.prilevio.plat.support.cs.fragment;

import android.os.Bundle;
import android.view.View;

import com.core.base.utils.ResUtil;
import com.prilevio.plat.base.BaseFragment;

public class CsFAQFragment extends BaseFragment{

	
	@Override
	protected int LayoutId() {
		return ResUtil.findLayoutIdByName(getLifecycleActivity(), "efun_pd_cs_faq");
	}

	@Override
	protected String initTitle() {
		
		return ResUtil.findStringByName(getLifecycleActivity(), "cs_title_nav_saq");
	}

	@Override
	protected void create(View view, Bundle savedInstanceState) {
		
		
		
	}
}
