/*
 * OverviewView variant that builds a FocoSpotOverviewAdapter and hands it the listeners and flags
 * fetcher stored on the view. createAdapter copies these values when it runs, so listener setters
 * reach only adapters created afterward. The fetcher setter also updates the current adapter.
 * Button state setters act on the current page, and showing or hiding the arrow buttons also shows
 * or hides the close button on every page.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalsavel.pochi.models.Place;

import java.util.List;

import jp.co.prinera.fooop.connect.base.fetcher.SpotContentFlagsFetcher;

public class FocoSpotOverviewView extends OverviewView {

	private View.OnClickListener closeButtonListener;
	private View.OnClickListener detailButtonListener;
	private View.OnClickListener navigateButtonListener;
	private SpotContentFlagsFetcher spotContentFlagsFetcher = null;

	public FocoSpotOverviewView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 見出しを省く
		this.slideHeight = 0;
	}

	/**
	 * Any listener still null at this point stays null in the new adapter.
	 */
	@Override
	protected OverviewAdapter createAdapter(List<Place> placeList) {
		FocoSpotOverviewAdapter adapter = new FocoSpotOverviewAdapter(getContext(), placeList);
		adapter.setCloseButtonListener(closeButtonListener);
		adapter.setDetailButtonListener(detailButtonListener);
		adapter.setNavigateButtonListener(navigateButtonListener);
		adapter.setSpotContentFlagsFetcher(spotContentFlagsFetcher);
		return adapter;
	}

	public void setCloseButtonListener(View.OnClickListener listener) {
		this.closeButtonListener = listener;
	}

	public void setDetailButtonListener(View.OnClickListener listener) {
		this.detailButtonListener = listener;
	}

	public void setNavigateButtonListener(View.OnClickListener listener) {
		this.navigateButtonListener = listener;
	}

	/**
	 * Does nothing unless the current adapter is a FocoSpotOverviewAdapter; a null adapter fails
	 * the instanceof check.
	 */
	public void setNavigateButtonState(boolean enabled, boolean checked) {
		if (getAdapter() instanceof FocoSpotOverviewAdapter) {
			FocoSpotOverviewAdapter adapter = (FocoSpotOverviewAdapter) getAdapter();
			adapter.setNavigateButtonState(getCurrentPosition(), enabled, checked);
		}
	}

	/**
	 * Acts only on the page at getCurrentPosition().
	 */
	public void setDetailButtonState(boolean enabled) {
		if (getAdapter() instanceof FocoSpotOverviewAdapter) {
			FocoSpotOverviewAdapter adapter = (FocoSpotOverviewAdapter) getAdapter();
			adapter.setDetailButtonState(getCurrentPosition(), enabled);
		}
	}

	public void setDetailButtonVisibility(int visibility) {
		if (getAdapter() instanceof FocoSpotOverviewAdapter) {
			FocoSpotOverviewAdapter adapter = (FocoSpotOverviewAdapter) getAdapter();
			adapter.setDetailButtonVisibility(getCurrentPosition(), visibility);
		}
	}
	
	/**
	 * Storing the fetcher covers adapters created later, and pushing it to the current adapter
	 * covers the one already shown.
	 */
	public void setSpotContentFlagsFetcher(SpotContentFlagsFetcher spotContentFlagsFetcher) {
		this.spotContentFlagsFetcher = spotContentFlagsFetcher;
		if (getAdapter() instanceof FocoSpotOverviewAdapter) {
			((FocoSpotOverviewAdapter) getAdapter()).setSpotContentFlagsFetcher(spotContentFlagsFetcher);
		}
	}
	
	/**
	 * super runs first; then the close buttons on all pages follow the arrow state.
	 */
	@Override
	protected void showArrowButton() {
		super.showArrowButton();
		if (getAdapter() instanceof FocoSpotOverviewAdapter) {
			((FocoSpotOverviewAdapter) getAdapter()).showCloseButton();
		}
	}
	
	/**
	 * Mirrors showArrowButton: the close buttons become INVISIBLE on every page.
	 */
	@Override
	protected void hideArrowButton() {
		super.hideArrowButton();
		if (getAdapter() instanceof FocoSpotOverviewAdapter) {
			((FocoSpotOverviewAdapter) getAdapter()).hideCloseButton();
		}
	}
}
