/*
 * An empty overlay fragment. It inflates fragment_deem_loading and gives its root a click listener
 * that does nothing, so touches stop there. The sign-in fragments lay it over their layout while a
 * request runs.
 */
package org.alvalix.velvalin.provisioning.sdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.alvalix.velvalin.provisioning.sdk.R;

public class FragmentDeemLoading extends BaseFragment {

	public final static String	TAG	= FragmentDeemLoading.class.getCanonicalName();
	private View				mRootView;
	
	
	/**
	 * Empty, because the overlay has no views to bind.
	 */
	@Override
	protected void init() {
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_deem_loading, container, false);
		init();
		
		// Swallow clicks so views underneath the overlay are not reachable
		mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
			}
		});
		
		return mRootView;
	}

}
