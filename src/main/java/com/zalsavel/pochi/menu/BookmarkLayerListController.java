/*
 * Shows bookmarked layers in a swipable list where each row can be checked by a tap menu or a
 * swipe, and the checked ids are kept so recycled rows can be restored. setup(List) copies the
 * results, installs LayerItemAdapter and registers the click, swipe and drag listeners; it must
 * run before rows are drawn or selections are changed. getView inflates and sizes a row once, then
 * binds it on a worker thread that posts the view updates through handler. Selection lives in
 * selectedLayerItems, keyed by layer id. Row layout callbacks read this map to put each row's
 * anchor and check mark back where they belong.
 */
package com.zalsavel.pochi.menu;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.Message;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.models.Layer;
import com.zalsavel.util.Log;
import com.zalsavel.util.ScreenUtils;
import com.zalsavel.widget.BackAnimation;
import com.zalsavel.widget.SwipableListView;
import com.zalsavel.widget.SwipableListView.Anchor;
import com.zalsavel.widget.SwipableListView.Direction;
import com.zalsavel.widget.SwipableListViewCell;
import com.zalsavel.widget.SwipableListViewCellBackground;
import com.zalsavel.widget.TailTruncatedTextView;
import com.zalsavel.widget.WebImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BookmarkLayerListController {
	private static final String TAG = "BookmarkLayerListView";
	
	/**
	 * Supplies strings, dip conversion, the detail screen and the flag that makes a tap skip the
	 * action menu.
	 */
	private BookmarkActivity activity = null;
	private SwipableListView listView = null;
	/**
	 * Receives every view update made by the worker thread started in getView and by the row
	 * background's layout listener.
	 */
	private Handler handler = null;	
	/**
	 * Copy of the results built by setup; it is the same list the adapter was created with, and
	 * getItems returns it.
	 */
	private ArrayList<Layer> items = null;
	/**
	 * Created on the first animated move and then shared by check and delete marks.
	 */
	private BackAnimation backAnimation = null;
	/**
	 * Maps layer id to anchor; it is null until setup runs. Only LeftAnchor values are ever stored
	 * (tap menu and left swipe); a neutral swipe or an uncheck removes the key, and right-anchor
	 * swipes are never recorded.
	 */
	private HashMap<String, Anchor> selectedLayerItems = null;
	
	/**
	 * Builds rows whose foreground slides over a background, and whose content is filled in
	 * asynchronously by the controller's setup(View, Layer).
	 */
	class LayerItemAdapter extends ArrayAdapter<Layer> {
		private LayoutInflater inflater;
		
		public LayerItemAdapter(Context context, int textViewResourceId, ArrayList<Layer> items) {
			super(context, textViewResourceId, items);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG, "getView");
			
			View v = convertView;
						
			// Sizing and listeners are applied only to freshly inflated rows; a recycled
			// convertView keeps both from its first inflation.
			if (v == null) {
				final int appearWidth = ScreenUtils.dipToPixel(activity, 100f);
				
				v = inflater.inflate(R.layout.bookmark_layer_cell, null);
				
				{
					SwipableListViewCell swipableCell = (SwipableListViewCell)v.findViewById(R.id.bookmark_list_cell_fore);
					FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams)swipableCell.getLayoutParams();
					// The foreground is wider than the list so it has room to slide; e.g. a 720 px
					// list with 100dp = 200 px gives a 920 px cell.
					layoutParam.width = listView.getWidth() + appearWidth;
					swipableCell.setLayoutParams(layoutParam);
				}
				
				{
					View anchor = v.findViewById(R.id.bookmark_cell_left_anchor);
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)anchor.getLayoutParams();
					// Each anchor covers half the list width, rounded: 720 gives 360.0 + 0.5,
					// truncated to 360; 721 gives 360.5 + 0.5 = 361.
					layoutParams.width = (int)((float)listView.getWidth() * 0.5f + 0.5);
					layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					anchor.setLayoutParams(layoutParams);
				}
				
				{
					View anchor = v.findViewById(R.id.bookmark_cell_right_anchor);
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)anchor.getLayoutParams();
					layoutParams.width = (int)((float)listView.getWidth() * 0.5f + 0.5);
					layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					anchor.setLayoutParams(layoutParams);
				}
		
				{
					SwipableListViewCell swipableCell = (SwipableListViewCell)v.findViewById(R.id.bookmark_list_cell_fore);
					LinearLayout innerWrapper = (LinearLayout)swipableCell.findViewById(R.id.bookmark_list_cell_inner);					
					FrameLayout.LayoutParams innerWrapperLayoutParam = (FrameLayout.LayoutParams)innerWrapper.getLayoutParams();
					// The visible content keeps the list's own width inside the wider foreground.
					innerWrapperLayoutParam.width = listView.getWidth();
					innerWrapper.setLayoutParams(innerWrapperLayoutParam);
					
					// The null check keeps a single listener per cell.
					if (swipableCell.getLayoutListener() == null) {
						swipableCell.setLayoutListener(new SwipableListViewCell.OnLayoutListener() {
							@Override
							public void onLayout(SwipableListViewCell cell, boolean changed, int left, int top, int right, int bottom) {
					        	// Places the content 50dp in from the foreground's left edge, half
					        	// of its 100dp extra width. Only top and bottom are taken from the
					        	// callback; the horizontal span is always offset to list width +
					        	// offset.
					        	final int offset = ScreenUtils.dipToPixel(activity, 50f);
								LinearLayout wrapper = (LinearLayout)cell.findViewById(R.id.bookmark_list_cell_inner);
					        	wrapper.layout(offset, top, listView.getWidth() + offset, bottom);
							}
						});
					}
				}
				
				// The inflated root must be a SwipableListViewCellBackground, because the anchor
				// state and the restore listener are set on it.
				SwipableListViewCellBackground cell = (SwipableListViewCellBackground)v;
				if (cell.getLayoutListener() == null) {
					cell.setLayoutListener(new SwipableListViewCellBackground.OnLayoutListener() {
						@Override
						public void onLayout(SwipableListViewCellBackground cell, boolean changed, int left, int top, int right, int bottom) {
				        	// On every layout of the row, its anchor is rebuilt from
				        	// selectedLayerItems using the layer tagged in getView. The change is
				        	// posted, so it runs after this layout callback returns; both branches
				        	// lock the same cell object.
				        	final Layer layer = (Layer)cell.getTag();
				        	final String layerId = layer.getLayerId();
							if (isLeftAnchor(layerId)) {
								Log.v(TAG, layerId + " is selected");
								
								handler.post(new Runnable() {
									@Override
									public void run() {
										synchronized (cell) {
							        		// Restores a checked row without animation, so
							        		// scrolling it back into view shows the mark already
							        		// in place.
							        		cell.setAnchorState(Anchor.LeftAnchor, false);	
							        		setCheckState(cell, true, false);
										}
									}
								});
							} else {
								Log.v(TAG, layerId + " is not selected");
								
								handler.post(new Runnable() {
									@Override
									public void run() {
										synchronized (cell) {
								    		// Any layer that is not recorded as left-anchored,
								    		// including one left at the right anchor by a swipe,
								    		// is returned to neutral.
								    		cell.setAnchorState(Anchor.Neutral, false);
								    		setCheckState(cell, false, false);
										}
									}
								});
							}
						}
					});
				}
				
	        	cell.setRightAnchorAvailable(false);
			}

			// The tag is set before the worker starts. If the row is rebound before the posted
			// update runs, the tag no longer matches and that stale update is dropped.
			Layer layer = getItem(position);
			v.setTag(layer);
			final View threadV = v;
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					setup(threadV, layer);
				}
			}).start();
			
			return v;
		}

	}
	
	/**
	 * True only when the id is present and mapped to LeftAnchor.
	 */
	private boolean isLeftAnchor(String layerId) {
		if (selectedLayerItems.containsKey(layerId) && selectedLayerItems.get(layerId) == Anchor.LeftAnchor) {
			return true;
		} else {
			return false;
		}
	}	
	
	/**
	 * True when the id is absent or mapped to Neutral. Since only LeftAnchor is stored, each id
	 * makes exactly one of the two checks true.
	 */
	private boolean isNeutralAnchor(String layerId) {
		if (!selectedLayerItems.containsKey(layerId) || selectedLayerItems.get(layerId) == Anchor.Neutral) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Runs on the worker thread from getView. It looks up views and reads the layer's fields
	 * there, then posts all view changes to handler.
	 */
	private void setup(View view, Layer layer) {
		// icon
		final WebImageView wiv = (WebImageView)view.findViewById(R.id.icon);
        final String imgUrl = layer.getThumbnailUrlList();   

        // title
		final TailTruncatedTextView title = (TailTruncatedTextView)view.findViewById(R.id.title);
		final String titleText = layer.getTitle();
			
		// subtitle 
		final TailTruncatedTextView subtitle = (TailTruncatedTextView)view.findViewById(R.id.subtitle);

		// date
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
		TextView date = (TextView)view.findViewById(R.id.date);
		final String dateText = sdf.format(layer.getCreatedAt()); 

		// selection
		final ImageView checkLabel = (ImageView)view.findViewById(R.id.check_label);
		final ImageView checkMark = (ImageView)view.findViewById(R.id.check_mark);
		
		final ImageView deleteLabel = (ImageView)view.findViewById(R.id.delete_label);
		final ImageView deleteMark = (ImageView)view.findViewById(R.id.delete_mark);
		
		handler.post(new Runnable() {
			@Override
			public void run() {
		    	// A recycled row has since been bound to another layer; that bind will update it.
		    	if (view.getTag() != layer) {
		    		return;
		    	}
		    	
		    	// icon
		        wiv.setVisibility(View.VISIBLE);		        
		        // A null or empty URL shows the no-image drawable; otherwise the image is fetched
		        // using the app's download cache directory.
		        if (imgUrl != null && imgUrl.length() != 0) {
		        	wiv.setImageURL(imgUrl, AppDir.getDownloadCacheDir().getPath());
		        } else {
		        	wiv.setImageDrawable(listView.getResources().getDrawable(R.drawable.menu_icon_noimage));
		        }
		        
		        // title
		        title.setText(titleText);
		        
		        // subtitle
		        subtitle.setText("");

		        // date
		        date.setText(dateText);

		        // checkLabel
		        checkLabel.setAlpha(128);
		        
		        // checkMark
		        checkMark.setAlpha(128);
		        
		        // deleteLabel
		        deleteLabel.setAlpha(128);
		        
		        // deleteMark
		        deleteMark.setAlpha(128);
		        
		        final String layerId = layer.getLayerId();
		        final SwipableListViewCellBackground cell = (SwipableListViewCellBackground)view;
		        // A layout is requested only when the cell's anchor disagrees with the stored
		        // selection. That layout fires the background listener, which posts the correcting
		        // anchor and check state.
		        if ((isLeftAnchor(layerId) && cell.getAnchorState() != Anchor.LeftAnchor) ||
		        	(isNeutralAnchor(layerId) && cell.getAnchorState() != Anchor.Neutral)) {
					view.requestLayout();
		        }
			}
		});
	}
	
	
	//
	// Constructor
	//
	
	public BookmarkLayerListController(BookmarkActivity activity, SwipableListView listView, Handler handler) {		
		this.activity = activity;
		this.listView = listView;
		this.handler = handler;
	}

	//
	// Getter/Setter
	//

	public List<Layer> getSelectedLayers() {
		List<Layer> selectedLayers = new ArrayList<Layer>();
		
		if (selectedLayerItems != null) {
			Enumeration<String> enumerator = Collections.enumeration(selectedLayerItems.keySet());
			
			while (enumerator.hasMoreElements()) {
				String lid = enumerator.nextElement();
				
				Layer l = new Layer().findByLayerId(lid);
				
				if (selectedLayerItems.get(lid) == Anchor.LeftAnchor) {
					selectedLayers.add(l);
				}
			}
		}
		
		return selectedLayers;
	}
	
	/**
	 * Calling this again replaces the selection map, so every previous check is cleared along with
	 * the old adapter.
	 */
	public void setup(List<Layer> results) {
		Log.v(TAG, "setup:" + results.size());
	
		this.selectedLayerItems = new HashMap<String, Anchor>();

		this.items = new ArrayList<Layer>(results);
		
		LayerItemAdapter itemAdapter = new LayerItemAdapter(listView.getContext(), 0, items);
		listView.setAdapter(itemAdapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				final Layer layer = (Layer)parent.getItemAtPosition(position);
			
				Log.d(TAG, "onItemClick: " + layer + "(" + position + ")");
				
				// Once the flag is set, a tap opens the detail screen directly and no menu is
				// shown.
				if (activity.getDisableItemTapAction()) {
					activity.showDetail(layer);
					return;
				}

				Message message = new Message(listView.getContext());
				// Menu entry 0 checks or unchecks, entry 1 opens detail; the single checkbox,
				// index 0, turns the menu off for later taps.
				String[] items = { activity.getString(R.string.bookmark_action_check), activity.getString(R.string.bookmark_action_detail) };
				String[] checks = { activity.getString(R.string.bookmark_action_disable_menu) };

				final String layerId = layer.getLayerId();
				
				// Any stored id means the row is checked, so entry 0 is offered as uncheck.
				if (selectedLayerItems.containsKey(layerId)) {
					items[0] = activity.getString(R.string.bookmark_action_uncheck);
				}
				
				Message.OnSelectItemListener onSelectItemListener = new Message.OnSelectItemListener() {	
					@Override
					public void onSelect(Message message, int index) {
						Log.v(TAG, "selected:" + index);
				
						// Entry 0 toggles with animation and keeps the map in step with the row.
						// Any choice, even one not handled here, dismisses the menu.
						if (index == 0) {
							SwipableListViewCellBackground cell = (SwipableListViewCellBackground)view;
							if (selectedLayerItems.containsKey(layerId)) {
					    		cell.setAnchorState(Anchor.Neutral, true);
					    		setCheckState(cell, false, true);
					    		selectedLayerItems.remove(layerId);
							} else {
					    		cell.setAnchorState(Anchor.LeftAnchor, true);
					    		setCheckState(cell, true, true);
					    		selectedLayerItems.put(layerId, Anchor.LeftAnchor);
							}
						} else if (index == 1) {
							activity.showDetail(layer);
						}
			
						message.dismiss();
					}
				};

				Message.OnCheckedChangeListener onCheckedChangeListener = new Message.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(Message message, int index, boolean isChecked) {
						Log.v(TAG, "checked changed! index:" + index + " checked:" + isChecked);
						
						if (index == 0) {
							// Setting this flag routes every later tap through the early return
							// above.
							activity.setDisableItemTapAction(isChecked);
						}
					}
				};
				
				message.show(activity.getString(R.string.bookmark_action_title), items, onSelectItemListener, checks, onCheckedChangeListener, activity.getString(R.string.bookmark_action_cancel));
			}
		});

		listView.setOnItemSwipeListener(new SwipableListView.OnItemSwipeListener() {
			@Override
			public void onItemSwipe(SwipableListView parent, View view, int position, long id, Direction direction, Anchor anchor) {
				Log.v(TAG, "onItemSwipe anchor:" + anchor);

				Layer layer = (Layer)parent.getItemAtPosition(position);
				final String layerId = layer.getLayerId();
				
				// LeftAnchor records the selection and animates the mark in. Neutral clears the
				// selection and resets both marks without animation. RightAnchor only shows the
				// delete mark and records nothing, so the next layout of the row brings it back to
				// neutral.
				if (anchor == Anchor.LeftAnchor) {
					selectedLayerItems.put(layerId, anchor);
					setCheckState(view, true, true);
				} else if (anchor == Anchor.Neutral) {
					selectedLayerItems.remove(layerId);
					setCheckState(view, false, false);
					setDeleteState(view, false, false);
				} else if (anchor == Anchor.RightAnchor) {
					setDeleteState(view, true, true);
				}
			}
		});
		
		listView.setOnItemDragListener(new SwipableListView.OnItemDragListener() {
			@Override
			public void onItemDraggedToEnd(SwipableListView parent, View view, int position, long id, Direction direction, Anchor anchor) {
				Log.v(TAG, "onItemDraggedToEnd anchor:" + anchor);
				
				// When a drag reaches its end, the label and mark on the side it moved toward
				// become fully opaque (255) if the row was neutral, and half opaque (128)
				// otherwise. Rightward drags affect the check side and leftward drags the delete
				// side.
				if (direction == Direction.Right) {
					final ImageView checkLabel = (ImageView)view.findViewById(R.id.check_label);
					if (checkLabel != null) {
						if (anchor == Anchor.Neutral) {
							checkLabel.setAlpha(255);
						} else {
							checkLabel.setAlpha(128);
						}
					}	
					
					final ImageView checkMark = (ImageView)view.findViewById(R.id.check_mark);
					if (checkMark != null) {
						if (anchor == Anchor.Neutral) {
							checkMark.setAlpha(255);
						} else {
							checkMark.setAlpha(128);
						}
					}
				} else if (direction == Direction.Left) {
					final ImageView deleteLabel = (ImageView)view.findViewById(R.id.delete_label);
					if (deleteLabel != null) {
						if (anchor == Anchor.Neutral) {
							deleteLabel.setAlpha(255);
						} else {
							deleteLabel.setAlpha(128);
						}
					}	
					
					final ImageView deleteMark = (ImageView)view.findViewById(R.id.delete_mark);
					if (deleteMark != null) {
						if (anchor == Anchor.Neutral) {
							deleteMark.setAlpha(255);
						} else {
							deleteMark.setAlpha(128);
						}
					}
				}
			}
			
			@Override
			public void onItemDrag(SwipableListView parent, View view, final int position, long id, Direction direction, Anchor anchor) {
				// While dragging out of an anchored state, the mark follows the foreground 8dp
				// inside its moving edge. For example, foreground left 40 px and 8dp = 16 px put
				// the check mark's left at 56 px.
				final int offset = ScreenUtils.dipToPixel(activity, 8f);
				
				if (anchor == Anchor.LeftAnchor) {
					if (direction == Direction.Right) {	
						final ImageView checkMark = (ImageView)view.findViewById(R.id.check_mark);
						final View moveView = view.findViewById(R.id.bookmark_list_cell_fore);
						if (checkMark != null && moveView != null) {
							int l = moveView.getLeft() + offset;
							int r = l + checkMark.getWidth();
							int t = checkMark.getTop();
							int b = checkMark.getBottom();
							checkMark.setVisibility(View.INVISIBLE);
							checkMark.layout(l, t, r, b);
							checkMark.setVisibility(View.VISIBLE);
						}
					}
				} else if (anchor == Anchor.Neutral) {
				} else if (anchor == Anchor.RightAnchor) {
					if (direction == Direction.Left) {
						final ImageView deleteMark = (ImageView)view.findViewById(R.id.delete_mark);
						final View moveView = view.findViewById(R.id.bookmark_list_cell_fore);
						if (deleteMark != null && moveView != null) {
							// The delete mark's right edge sits 8dp inside the foreground's right
							// edge: right = getRight() - offset, left = right - width.
							int l = moveView.getRight() - offset - deleteMark.getWidth();
							int r = l + deleteMark.getWidth();
							int t = deleteMark.getTop();
							int b = deleteMark.getBottom();
							deleteMark.setVisibility(View.INVISIBLE);
							deleteMark.layout(l, t, r, b);
							deleteMark.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Checked hides the label (alpha 0) and puts an opaque mark 5dp from the left. Unchecked makes
	 * both half opaque and puts the mark at 73dp. With animation the mark is moved by
	 * backAnimation; without it, the mark is laid out directly at that x, keeping its width, top
	 * and bottom.
	 */
	private void setCheckState(View view, boolean checked, boolean animation) {
		if (checked) {
			// check label
			{
				final ImageView checkLabel = (ImageView)view.findViewById(R.id.check_label);
				if (checkLabel != null) {
					checkLabel.setAlpha(0);
				}	
			}
			
			// check mark
			{
		    	final ImageView checkMark = (ImageView)view.findViewById(R.id.check_mark);
		    	if (checkMark != null) {
	        		checkMark.setAlpha(255);
	  	    		final int marginLeft = ScreenUtils.dipToPixel(activity, 5f);
	        		if (animation) {
	        			if (backAnimation == null) {
	        				backAnimation = new BackAnimation();
	        			}
	        			backAnimation.move(checkMark, marginLeft);
	        		} else {
	        			int l = marginLeft;
	        			int r = l + checkMark.getWidth();
	        			int t = checkMark.getTop();
	        			int b = checkMark.getBottom();
		    			checkMark.setVisibility(View.INVISIBLE);
	        			checkMark.layout(l, t, r, b);
	        			checkMark.setVisibility(View.VISIBLE);
	        		}
		    	}
			}
		} else {
			// check label
			{
				final ImageView checkLabel = (ImageView)view.findViewById(R.id.check_label);
				if (checkLabel != null) {
					checkLabel.setAlpha(128);
				}	
			}
			
			// check mark
	    	{
		    	final ImageView checkMark = (ImageView)view.findViewById(R.id.check_mark);
		    	if (checkMark != null) {
		    		checkMark.setAlpha(128);
		    		final int marginLeft = ScreenUtils.dipToPixel(activity, 73f);
	        		if (animation) {
	        			if (backAnimation == null) {
	        				backAnimation = new BackAnimation();
	        			}
	        			backAnimation.move(checkMark, marginLeft);	
	        		} else {
	        			int l = marginLeft;
	        			int r = l + checkMark.getWidth();
	        			int t = checkMark.getTop();
	        			int b = checkMark.getBottom();
		    			checkMark.setVisibility(View.INVISIBLE);
	        			checkMark.layout(l, t, r, b);
	        			checkMark.setVisibility(View.VISIBLE);
	        		}
		    	}	
	    	}
		}
	}
	
	/**
	 * Mirrors setCheckState on the right edge: the mark's left is the view width minus the margin
	 * minus the mark width. For example, a 720 px row with a 10 px margin and a 40 px mark gives
	 * 670 px.
	 */
	private void setDeleteState(View view, boolean deleted, boolean animation) {
		if (deleted) {
			// delete label
			{
				final ImageView deleteLabel = (ImageView)view.findViewById(R.id.delete_label);
				if (deleteLabel != null) {
					deleteLabel.setAlpha(0);
				}	
			}
			
			// delete mark
			{
				final ImageView deleteMark = (ImageView)view.findViewById(R.id.delete_mark);
				if (deleteMark != null) {
					deleteMark.setAlpha(255);
					final int marginRight = ScreenUtils.dipToPixel(activity, 5f);
					if (animation) {
						if (backAnimation == null) {
							backAnimation = new BackAnimation();
						}
						backAnimation.move(deleteMark, view.getWidth() - marginRight - deleteMark.getWidth());
					} else {
						int l = view.getWidth() - marginRight - deleteMark.getWidth();
						int r = l + deleteMark.getWidth();
						int t = deleteMark.getTop();
						int b = deleteMark.getBottom();
						deleteMark.setVisibility(View.INVISIBLE);
						deleteMark.layout(l, t, r, b);
						deleteMark.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			// delete label
			{
				final ImageView deleteLabel = (ImageView)view.findViewById(R.id.delete_label);
				if (deleteLabel != null) {
					deleteLabel.setAlpha(128);
				}
			}
			
			// delete mark
			{
				final ImageView deleteMark = (ImageView)view.findViewById(R.id.delete_mark);
				if (deleteMark != null) {
					deleteMark.setAlpha(128);
					final int marginRight = ScreenUtils.dipToPixel(activity, 73f);
					if (animation) {
						if (backAnimation == null) {
							backAnimation = new BackAnimation();
						}
						backAnimation.move(deleteMark, view.getWidth() - marginRight - deleteMark.getWidth());
					} else {
						int l = view.getWidth() - marginRight - deleteMark.getWidth();
						int r = l + deleteMark.getWidth();
						int t = deleteMark.getTop();
						int b = deleteMark.getBottom();
						deleteMark.setVisibility(View.INVISIBLE);
						deleteMark.layout(l, t, r, b);
						deleteMark.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	
	/**
	 * Returns 0 before a list or adapter exists; otherwise it returns the adapter's count.
	 */
	public int getListSize() {
		if (listView != null && listView.getAdapter() != null) {
			return listView.getAdapter().getCount();
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns the list the adapter was built on, or null before setup.
	 */
	public ArrayList<Layer> getItems() {
		return this.items;
	}
}
