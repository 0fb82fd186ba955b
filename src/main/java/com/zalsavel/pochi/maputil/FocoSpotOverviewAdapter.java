/*
 * Fills each overview page for a Spot. It sets the category label, the bookmark marker, and an
 * accessory row with SNS, notification, coupon, stamp card and questionnaire icons for shop spots.
 * It also sets the navigate button, and hides category and navigate for the spot whose id equals
 * FocoAppDefs.focoSpotId. Flag icons read from an optional SpotContentFlagsFetcher; when none is
 * set, all four flag icons are hidden. Button listeners and per-page button states go to the
 * parent class through initAction and the setAction methods, keyed by the CLOSE, DETAIL and
 * NAVIGATE constants.
 */
package com.zalsavel.pochi.maputil;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsavel.pochi.models.FocoSpot;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Spot;

import java.util.List;

import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.fetcher.SpotContentFlagsFetcher;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;

public class FocoSpotOverviewAdapter extends OverviewAdapter {
    private final String TAG = FocoSpotOverviewAdapter.class.getSimpleName();

	/**
	 * Keys for per-page action views in the parent's action map. CLOSE_BUTTON is used here only
	 * for visibility changes; setupAction binds DETAIL and NAVIGATE.
	 */
	protected static final int CLOSE_BUTTON = 1;
	protected static final int DETAIL_BUTTON = 2;
	protected static final int NAVIGATE_BUTTON = 3;
	protected static final int BUTTON_TAP_MARGIN = 30;

	private View.OnClickListener closeButtonListener;
	private View.OnClickListener detailButtonListener;
	private View.OnClickListener navigateButtonListener;
    
	private SpotContentFlagsFetcher spotContentFlagsFetcher = null;

	/**
	 * 詳細イメージ画像を更新するためのメソッドを持つインターフェイス
	 */
	public static interface DetailButtonImageResolver {
		Integer getImage(Place place);
	}

	public FocoSpotOverviewAdapter(Context context, List<Place> resultPlaces) {
		super(context, resultPlaces);

		// noimage is a parent field; this sets the default thumbnail to common_thumbnail_default.
		noimage = context.getResources().getDrawable(R.drawable.common_thumbnail_default);
	}

	@Override
	protected void setupView(View view, Place place, final int position) {
		// Places that are not a Spot are left as the layout makes them.
		if (place instanceof Spot) {
			final Spot spot = (Spot) place;
			final boolean isFoco = FocoAppDefs.focoSpotId.equals(spot.getSpotId());
			
			TextView categoryView = (TextView) view.findViewById(R.id.spot_category);
			if (categoryView != null) {
				// INVISIBLE rather than GONE keeps the label's space, so the page layout does not
				// shift for the Foco spot.
				categoryView.setVisibility(isFoco ? View.INVISIBLE : View.VISIBLE);
				if (place instanceof Spot)
					categoryView.setText(spot.getCategoryName());
			}
			
			// Bookmark state is read from the shared Bookmarker each time a page is set up.
			if( Bookmarker.getInstance().isBookmarked(spot.getSpotId()) ) {
				view.findViewById(R.id.overview_bookmark).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.overview_bookmark).setVisibility(View.GONE);
			}
			
			// A Spot that is not a FocoSpot counts as a shop. A FocoSpot counts as one unless its
			// content type is EQUIPMENT or PARKINGSPACE.
			boolean isShop = true ;
			if(spot instanceof FocoSpot){
				FocoSpot s = (FocoSpot)spot;
				if(s.getContentType() == StaticTables.ContentType.EQUIPMENT ||
						s.getContentType() == StaticTables.ContentType.PARKINGSPACE) isShop = false ;
			}
			
			if(isShop) {
				view.findViewById(R.id.bottom_accessories).setVisibility(View.VISIBLE);

				// This cast requires every spot that reaches the shop branch to be a FocoSpot.
				FocoSpot s = (FocoSpot)spot;
				// The SNS icon shows when either the Facebook id or the Twitter id is non-empty.
				// Null and empty strings both count as absent.
				if( ( s.getSnsFacebookId() != null && !s.getSnsFacebookId().isEmpty() )
					|| ( s.getSnsTwitterId() != null && !s.getSnsTwitterId().isEmpty() ) )
				{
					view.findViewById(R.id.icon_sns).setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.icon_sns).setVisibility(View.GONE);
				}
				
				// Each flag icon is hidden when no fetcher is set, so a page set up before the
				// fetcher arrives shows none of them until it is set up again.
				if( spotContentFlagsFetcher != null && spotContentFlagsFetcher.isUsingInformation(spot.getSpotId()) ){
					view.findViewById(R.id.icon_notification).setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.icon_notification).setVisibility(View.GONE);
				}
				if( spotContentFlagsFetcher != null && spotContentFlagsFetcher.isUsingCoupon(spot.getSpotId()) ){
					view.findViewById(R.id.icon_coupon).setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.icon_coupon).setVisibility(View.GONE);
				}
				if( spotContentFlagsFetcher != null && spotContentFlagsFetcher.isUsingStampCard(spot.getSpotId()) ){
					view.findViewById(R.id.icon_stampcard).setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.icon_stampcard).setVisibility(View.GONE);
				}
				if( spotContentFlagsFetcher != null && spotContentFlagsFetcher.isUsingQuestionnaire(spot.getSpotId()) ){
					view.findViewById(R.id.icon_questionnaire).setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.icon_questionnaire).setVisibility(View.GONE);
				}
			}
			else {
				view.findViewById(R.id.bottom_accessories).setVisibility(View.GONE);
			}
			
			// INVISIBLE keeps the button's place in the layout for the Foco spot.
			Button navigateButton = (Button) view.findViewById(R.id.spot_navigate_button);
			if (navigateButton != null) {
				navigateButton.setVisibility(isFoco ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}
	
	/**
	 * Grows the touch area of view by margin pixels on every side by installing a TouchDelegate on
	 * its parent. This applies only when the parent is a View. The work is posted so that
	 * getHitRect runs after layout, when the button has real bounds. For example, with a margin of
	 * 30, a hit rect of (100,200)-(180,240) becomes (70,170)-(210,270). A parent holds one
	 * TouchDelegate, so a later call for a sibling replaces this one.
	 */
	private void expandTouchArea(View view, int margin) {
		if (View.class.isInstance(view.getParent())) {
			final View parent = (View) view.getParent();
			final View button = view;
			final int margin2 = margin;
			view.post(new Runnable() {
               public void run() {
                   // Hit rect of the button in the parent's coordinates
                   Rect delegateArea = new Rect();
                   button.getHitRect(delegateArea);
                       
                   // Extend the touch area on every side by the margin
                   delegateArea.top    -= margin2;
                   delegateArea.bottom += margin2;
                   delegateArea.left   -= margin2;
                   delegateArea.right  += margin2;
                       
                   // Route touches within the extended area to the button
                   TouchDelegate touchDelegate = new TouchDelegate(delegateArea, button);
                   parent.setTouchDelegate(touchDelegate);
               }
           });
		}
	}

	/**
	 * Binds the detail and navigate buttons by resource id under their keys, using the listeners
	 * held at this moment. The place argument is not read.
	 */
	@Override
	protected void setupAction(View view, final Place place, SparseArray<View> actionMap) {
		initAction(view, actionMap, DETAIL_BUTTON, R.id.spot_detail_button, detailButtonListener);
		initAction(view, actionMap, NAVIGATE_BUTTON, R.id.spot_navigate_button, navigateButtonListener);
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
	 * position is the page index in this adapter.
	 */
	public void setNavigateButtonState(int position, boolean enabled, boolean checked) {
		setActionChecked(position, NAVIGATE_BUTTON, checked);
		setActionEnabled(position, NAVIGATE_BUTTON, enabled);
	}

	public void setDetailButtonState(int position, boolean enabled) {
		setActionEnabled(position, DETAIL_BUTTON, enabled);
	}

	public void setDetailButtonVisibility(int position, int visibility) {
		setActionVisibility(position, DETAIL_BUTTON, visibility);
	}
	
	/**
	 * Affects pages set up after this call; pages already drawn keep their icons until setupView
	 * runs for them again.
	 */
	public void setSpotContentFlagsFetcher(SpotContentFlagsFetcher spotContentFlagsFetcher) {
		this.spotContentFlagsFetcher = spotContentFlagsFetcher;
	}
	
	/**
	 * Covers every page from 0 to getCount() - 1, not just the visible one.
	 */
	public void showCloseButton() {
		int count = getCount();
		for (int i = 0; i < count; ++i) {
			setActionVisibility(i, CLOSE_BUTTON, View.VISIBLE);
		}
	}
	
	public void hideCloseButton() {
		int count = getCount();
		for (int i = 0; i < count; ++i) {
			setActionVisibility(i, CLOSE_BUTTON, View.INVISIBLE);
		}
	}
}
