/*
 * Shows saved favorites (sites, spots and layers) in a swipeable list, tracks which rows are
 * checked, and deletes favorites on the server before removing them locally. setup(List) must run
 * before anything else: it creates the selection map, the backing list and the adapter, and it
 * registers the tap, swipe and drag listeners. update() reloads favorites on a worker thread and
 * then either refreshes the existing adapter or calls setup(List). Row data is looked up on worker
 * threads, and every widget change is posted through the handler, so that handler must run on the
 * list's UI thread.
 */
package com.zalsavel.pochi.menu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavel.http.HttpWeb;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.Message;
import com.zalsavel.pochi.Message.OnCheckedChangeListener;
import com.zalsavel.pochi.Message.OnSelectItemListener;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.UUIDInfoProvider;
import com.zalsavel.pochi.models.Favorite;
import com.zalsavel.pochi.models.Layer;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.models.Spot;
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
import java.util.HashSet;
import java.util.List;

public class BookmarkFavoriteListController {
	private static final String TAG = "BookmarkFavoriteListView";
	
	private BookmarkActivity activity = null;
	private SwipableListView listView = null;
	private Handler handler = null;
	/**
	 * Maps favorite id to the anchor the row was left at. Only LeftAnchor entries count as
	 * checked, and Neutral removes the entry. The map is null until setup(List) runs, so the
	 * anchor helpers throw before then.
	 */
	private HashMap<String, SwipableListView.Anchor> selectedFavoriteItems;
	
	private FavoriteItemAdapter adapter = null;
	/**
	 * This is the same list instance the adapter wraps, so update() and getItems() callers change
	 * what the adapter shows after notifyDataSetChanged.
	 */
	private ArrayList<Favorite> items = null;
	
	/**
	 * Created on first use and shared by setCheckState and setDeleteState.
	 */
	private BackAnimation backAnimation = null;
	
	/**
	 * Holds favorites whose server delete is still pending. Each is added before the request
	 * starts and removed in the handler callback on both success and failure. Taps on these rows
	 * are ignored.
	 */
	private HashSet<Favorite> deletingFavorites = new HashSet<Favorite>();
	
	public BookmarkFavoriteListController(BookmarkActivity act, SwipableListView view, Handler handler) {
		activity = act;
		listView = view;
		this.handler = handler;
	}
	
	/**
	 * True only when the id is recorded as LeftAnchor, which is the checked state.
	 */
	private boolean isLeftAnchor(String favoriteId) {
		return selectedFavoriteItems.containsKey(favoriteId) && selectedFavoriteItems.get(favoriteId) == SwipableListView.Anchor.LeftAnchor;
	}
	
	/**
	 * An id with no entry counts as neutral, so rows nobody has touched start unchecked.
	 */
	private boolean isNeutralAnchor(String favoriteId) {
		return !selectedFavoriteItems.containsKey(favoriteId) || selectedFavoriteItems.get(favoriteId) == SwipableListView.Anchor.Neutral;
	}

	/**
	 * Rows inflate bookmark_favorite_cell. Sizing and listeners are applied only to newly inflated
	 * views, and recycled views keep them.
	 */
	private class FavoriteItemAdapter extends ArrayAdapter<Favorite> {

		private LayoutInflater inflater;
		
		public FavoriteItemAdapter(Context context, int textViewResourceId, ArrayList<Favorite> objects) {
			super(context, textViewResourceId, objects);
			
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			if (view == null) {
				// The foreground cell is the list width plus 100dp. For example, a 1080px list at
				// density 3 gives 1080 + 300 = 1380px.
				int appendWidth = ScreenUtils.dipToPixel(activity, 100);
				view = inflater.inflate(R.layout.bookmark_favorite_cell, null);
				
				SwipableListViewCell cell = (SwipableListViewCell)view.findViewById(R.id.bookmark_list_cell_fore);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)cell.getLayoutParams();
				lp.width = listView.getWidth() + appendWidth;
				cell.setLayoutParams(lp);
				
				// Each anchor area is half the list width, rounded to the nearest pixel. A 1081px
				// list gives (int)(540.5 + 0.5) = 541.
				View leftAnchor = view.findViewById(R.id.bookmark_cell_left_anchor);
				FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams)leftAnchor.getLayoutParams();
				lp1.width = (int)(listView.getWidth() * 0.5f + 0.5f);
				lp1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				leftAnchor.setLayoutParams(lp1);
				
				View rightAnchor = view.findViewById(R.id.bookmark_cell_right_anchor);
				FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams)rightAnchor.getLayoutParams();
				lp2.width = (int)(listView.getWidth() * 0.5f + 0.5f);
				lp2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				rightAnchor.setLayoutParams(lp2);
				
				LinearLayout inner = (LinearLayout)cell.findViewById(R.id.bookmark_list_cell_inner);
				FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams)inner.getLayoutParams();
				lp3.width = listView.getWidth();
				inner.setLayoutParams(lp3);
				
				// Both layout listeners read the view's current tag when they fire, so a recycled
				// view follows whichever favorite it is now bound to.
				if (cell.getLayoutListener() == null) {
					cell.setLayoutListener(new SwipableListViewCell.OnLayoutListener() {
						@Override
						public void onLayout(SwipableListViewCell v, boolean changed, int left, int top, int right, int bottom) {
							// On every layout of the foreground cell, the inner content is placed
							// 50dp from the cell's left edge.
							int offset = ScreenUtils.dipToPixel(activity, 50);
							LinearLayout inner = (LinearLayout)v.findViewById(R.id.bookmark_list_cell_inner);
							inner.layout(offset, top, inner.getWidth() + top + offset, bottom);
						}
					});
				}
				if (((SwipableListViewCellBackground)view).getLayoutListener() == null) {
					((SwipableListViewCellBackground)view).setLayoutListener(new SwipableListViewCellBackground.OnLayoutListener() {
						@Override
						public void onLayout(final SwipableListViewCellBackground v, boolean changed, int left, int top, int right, int bottom) {
							Favorite f = (Favorite)v.getTag();
							final String favoriteId = f.getFavoriteId();
							if (isLeftAnchor(favoriteId)) {
								Log.v(TAG, "Favorite " + favoriteId + " is selected");
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Both posted runnables lock the view, so one
										// anchor-and-check update finishes before the other starts
										// on the same view.
										synchronized (v) {
											v.setAnchorState(SwipableListView.Anchor.LeftAnchor, false);
											setCheckState(v, true, false);
										}
									}
								});
							} else {
								Log.v(TAG, "Favorite " + favoriteId + " is not selected");
								handler.post(new Runnable() {
									@Override
									public void run() {
										synchronized (v) {
											v.setAnchorState(SwipableListView.Anchor.Neutral, false);
											setCheckState(v, false, false);
										}
									}
								});
							}
						}
					});
				}
			}
			
			// The tag is set before the loader thread starts. setup(View, Favorite) compares the
			// tag against its favorite to detect that the view was rebound in the meantime.
			final Favorite favorite = getItem(position);
			view.setTag(favorite);
			final View v = view;
			// Each getView call starts its own thread for the model lookups and returns the view
			// right away with its old contents.
			new Thread(new Runnable() {
				@Override
				public void run() {
					setup(v, favorite);
				}
			}).start();
			
			return view;
		}

	}
	
	/**
	 * Runs on a worker thread. Only the lookup for the favorite's target is done here, and the
	 * other lookups stay null. Widgets are touched only inside the posted runnable.
	 */
	private void setup(final View view, final Favorite favorite) {
		final WebImageView wiv = (WebImageView)view.findViewById(R.id.icon);
		final TailTruncatedTextView title = (TailTruncatedTextView)view.findViewById(R.id.title);
		final TailTruncatedTextView subtitle = (TailTruncatedTextView)view.findViewById(R.id.subtitle);
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		final TextView date = (TextView)view.findViewById(R.id.date);
		
		final Favorite.Target target = favorite.getTarget();
		
		final Site site = target == Favorite.Target.SITE ? favorite.getSite() : null;
		final Spot spot = target == Favorite.Target.SPOT ? favorite.getSpot() : null;
		// For spots, the parent site is looked up by the spot's site id to supply the subtitle.
		final Site parentSite = spot != null && target == Favorite.Target.SPOT ? Site.newInstance().findBySiteId(spot.getSiteId()) : null;
		final Layer layer = target == Favorite.Target.LAYER ? favorite.getLayer() : null;
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Drops the result if the view was rebound to another favorite while the lookups
				// ran.
				if (view.getTag() != favorite) return;
				Resources res = listView.getResources();
				
				// Every field is reset first, so a recycled row never keeps the previous
				// favorite's image or text.
				wiv.setImageDrawable(res.getDrawable(R.drawable.menu_icon_noimage));
				title.setText("");
				subtitle.setText("");
				date.setText("");
				subtitle.setVisibility(View.GONE);
				
				if (target == Favorite.Target.SITE) {
					if (site != null) {
						String imgUrl = site.getThumbnailUrlList();
						// A null or empty thumbnail URL keeps the placeholder. Otherwise
						// WebImageView loads the image using the download cache directory.
						if (imgUrl != null && imgUrl.length() != 0) {
							wiv.setImageURL(imgUrl, AppDir.getDownloadCacheDir().getPath());
						} else {
							wiv.setImageDrawable(res.getDrawable(R.drawable.menu_icon_noimage));
						}
						title.setText(site.getName());
						date.setText(sdf.format(favorite.getCreatedAt()));
					} else {
						// When the target record is gone, the favorite is removed from the adapter
						// only, not from storage, so the row disappears from this list.
						Log.v(TAG, "site not exists. " + favorite.getSiteId());
						adapter.remove(favorite);
					}
					
				} else if (target == Favorite.Target.SPOT) {
					if (spot != null) {
						String imgUrl = spot.getThumbnailUrlList();
						if (imgUrl != null && imgUrl.length() != 0) {
							wiv.setImageURL(imgUrl, AppDir.getDownloadCacheDir().getPath());
						} else {
							wiv.setImageDrawable(res.getDrawable(R.drawable.menu_icon_noimage));
						}
						title.setText(spot.getName());
						if (parentSite != null) {
							subtitle.setText(parentSite.getName());
						}
						date.setText(sdf.format(favorite.getCreatedAt()));
						// The subtitle is shown only for spots. It stays empty when the parent
						// site was not found.
						subtitle.setVisibility(View.VISIBLE);
					} else {
						Log.v(TAG, "spot not exists. " + favorite.getSpotId());
						adapter.remove(favorite);
					}
				} else if (target == Favorite.Target.LAYER) {
					if (layer != null) {
						String imgUrl = layer.getThumbnailUrlList();
						if (imgUrl != null && imgUrl.length() != 0) {
							wiv.setImageURL(imgUrl, AppDir.getDownloadCacheDir().getPath());
						} else {
							wiv.setImageDrawable(res.getDrawable(R.drawable.menu_icon_noimage));
						}
						title.setText(layer.getTitle());
						date.setText(sdf.format(favorite.getCreatedAt()));
					} else {
						Log.v(TAG, "layer not exists. " + favorite.getLayerId());
						adapter.remove(favorite);
					}
				}
				
				// If the view's anchor state disagrees with the stored state, requestLayout makes
				// the background's onLayout listener reapply the stored state.
				final String favoriteId = favorite.getFavoriteId();
				SwipableListViewCellBackground cell = (SwipableListViewCellBackground)view;
				if ((isLeftAnchor(favoriteId) && cell.getAnchorState() != SwipableListView.Anchor.LeftAnchor)
						|| (isNeutralAnchor(favoriteId) && cell.getAnchorState() != SwipableListView.Anchor.Neutral)) {
					view.requestLayout();
				}
			}
		});
	}
	
	/**
	 * Re-reads each checked id from storage. The order follows the map's key order, not the list
	 * order. Returns an empty list before setup(List).
	 */
	public List<Favorite> getSelectedFavorites() {
		ArrayList<Favorite> favorites = new ArrayList<Favorite>();
		
		if (selectedFavoriteItems != null) {
			Enumeration<String> enumerator = Collections.enumeration(selectedFavoriteItems.keySet());
			while (enumerator.hasMoreElements()) {
				String fid = enumerator.nextElement();
				if (selectedFavoriteItems.get(fid) == SwipableListView.Anchor.LeftAnchor) {
					Favorite f = new Favorite().findByFavoriteId(fid);
					favorites.add(f);
				}
			}
		}

		return favorites;
	}
	
	/**
	 * Copies the results, so later clears of items never touch the caller's list. Calling this
	 * again discards all previous selections.
	 */
	public void setup(List<Favorite> results) {
		selectedFavoriteItems = new HashMap<String, SwipableListView.Anchor>();
		
		items = new ArrayList<Favorite>(results);
		adapter = new FavoriteItemAdapter(listView.getContext(), 0, items);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Favorite favorite = (Favorite)parent.getItemAtPosition(position);
				final String favoriteId = favorite.getFavoriteId();
				Log.d(TAG, "onItemClick: " + favorite.toString() + " (favorite id: " + favoriteId + " position:" + position + ")");
				
				if (deletingFavorites.contains(favorite)) return;
				
				// When the activity's tap flag is set, a tap opens the detail view directly and
				// skips the menu.
				if (activity.getDisableItemTapAction()) {
					activity.showDetail(favorite);
					return;
				}
				
				// The menu indexes 0 to 2 must match the branches in onSelect: check or uncheck,
				// detail, delete.
				final Message message = new Message(listView.getContext());
				String ss[] = {
						activity.getString(R.string.bookmark_action_check),
						activity.getString(R.string.bookmark_action_detail),
						activity.getString(R.string.bookmark_action_delete)
					};
				String cs[] = { 
						activity.getString(R.string.bookmark_action_disable_menu)
					};
				// The first action reads as uncheck when the favorite is already checked.
				if (isLeftAnchor(favoriteId)) {
					ss[0] = activity.getString(R.string.bookmark_action_uncheck);
				}
				OnSelectItemListener onSelectItemListener = new OnSelectItemListener() {
					@Override
					public void onSelect(Message v, int index) {
						Log.v(TAG, "selected:" + index);
						
						if (index == 0) {
							// check / uncheck
							SwipableListViewCellBackground cell = null;
							for (int i=0; i<listView.getChildCount(); i++) {
								SwipableListViewCellBackground tmp = (SwipableListViewCellBackground)listView.getChildAt(i);
								if (tmp.getTag() == favorite) {
									cell = tmp;
									break;
								}
							}
							if (cell != null) {
								if (isLeftAnchor(favoriteId)) {
									cell.setAnchorState(SwipableListView.Anchor.Neutral, true);
									setCheckState(cell, false, true);
									selectedFavoriteItems.remove(favoriteId);
									Log.d(TAG, "Favorite " + favoriteId + " unchecked.");
								} else {
									cell.setAnchorState(SwipableListView.Anchor.LeftAnchor, true);
									setCheckState(cell, true, true);
									selectedFavoriteItems.put(favoriteId, SwipableListView.Anchor.LeftAnchor);
									Log.d(TAG, "Favorite " + favoriteId + " checked.");
								}
							}
						} else if (index == 1) {
							// show detail
							activity.showDetail(favorite);
						} else if (index == 2) {
							// delete
							deletingFavorites.add(favorite);
							
							// The request runs on a worker thread. The local record and the row are
							// removed only after the server reports success.
							new Thread(new Runnable() {
								@Override
								public void run() {
									final boolean result = removeFavoriteFromCMS(favorite);
									handler.post(new Runnable() {
										@Override
										public void run() {
							// On success, the stored record is deleted and the row is removed. On
							// failure, the row stays and a message is shown. In both cases the
							// pending mark is then cleared.
							if (result) {
								favorite.delete();
								adapter.remove(favorite);
								adapter.notifyDataSetChanged();
							} else {
								final Message msg = new Message(activity);
								msg.show(activity.getString(R.string.message_delete_favorite_failure),
										new View.OnClickListener() { public void onClick(View v) { msg.dismiss(); }
								});
				
							}
							
							deletingFavorites.remove(favorite);
										}
									});
								}
							}).start();
						}

						// The menu closes after every choice, including a delete whose request is
						// still running.
						message.dismiss();
					}
				};
				OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(Message v, int index, boolean checked) {
						Log.v(TAG, "checked changed! index:" + index + " checked:" + checked);
						
						// Checkbox 0 sets the flag read at the top of onItemClick.
						if (index == 0) {
							// disable tap action
							activity.setDisableItemTapAction(checked);
						}
					}
				};
				message.show(activity.getString(R.string.bookmark_action_title), ss, onSelectItemListener, cs, onCheckedChangeListener, activity.getString(R.string.bookmark_action_cancel));
			}
		});

		listView.setOnItemSwipeListener(new SwipableListView.OnItemSwipeListener() {
			
			public void onItemSwipe(final SwipableListView parent, final View view, int position, long id, Direction direction, SwipableListView.Anchor anchor) {
				Log.v(TAG, "onItemSwipe anchor:" + anchor);
				
				// check item
				Favorite item;
				// getItemAtPosition can throw, for example on a position outside the adapter. The
				// swipe is then ignored.
				try {
					item = (Favorite)parent.getItemAtPosition(position);
				} catch (Exception e) {
					Log.w(TAG, e.getLocalizedMessage());
					return ;
				}
				final Favorite favorite = item;
				final String favoriteId = item.getFavoriteId();
				
				// LeftAnchor checks the row. Neutral unchecks it and resets both the check and
				// delete visuals. RightAnchor deletes the favorite.
				if (anchor == SwipableListView.Anchor.LeftAnchor) {
					selectedFavoriteItems.put(favoriteId, anchor);
					setCheckState(view, true, true);
				} else if (anchor == SwipableListView.Anchor.Neutral) {
					selectedFavoriteItems.remove(favoriteId);
					setCheckState(view, false, false);
					setDeleteState(view, false, false);
				} else if (anchor == SwipableListView.Anchor.RightAnchor) {
					setDeleteState(view, true, true);
					
					final Favorite f = favorite;
					final SwipableListViewCellBackground v = (SwipableListViewCellBackground)view;
					final SwipableListView l = parent;
					// Stops the list from taking over touches while the delete runs. This is
					// released in the result callback.
					l.requestDisallowInterceptTouchEvent(true);
					
					deletingFavorites.add(favorite);
					
					// The request starts 800 ms after the swipe, on its own thread. On success,
					// the row is removed and the view is reset to neutral without animation for
					// reuse. On failure, the view animates back to neutral and a message is shown.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new Thread(new Runnable() {
								@Override
								public void run() {
									final boolean result = removeFavoriteFromCMS(f);
									handler.post(new Runnable() {
										@Override
										public void run() {
							if (result) {
								f.delete();
								adapter.remove(f);
								setDeleteState(v, false, false);
								v.setAnchorState(SwipableListView.Anchor.Neutral, false);
								adapter.notifyDataSetChanged();
							} else {
								setDeleteState(v, false, true);
								v.setAnchorState(SwipableListView.Anchor.Neutral, true);
								
								final Message msg = new Message(activity);
								msg.show(activity.getString(R.string.message_delete_favorite_failure),
										new View.OnClickListener() { public void onClick(View v) { msg.dismiss(); }
								});
				
							}
							
							deletingFavorites.remove(f);
							
							l.requestDisallowInterceptTouchEvent(false);
										}
									});
								}
							}).start();
						}
					}, 800 /*msec*/);
				}
			}
		});
		
		listView.setOnItemDragListener(new SwipableListView.OnItemDragListener() {
			
			@Override
			public void onItemDraggedToEnd(SwipableListView parent, View view, int position, long id, Direction direction, Anchor anchor) {
				Log.v(TAG, "onItemDraggedToEnd anchor:" + anchor);
				
				if (direction == Direction.Right) {
					ImageView checkLabel = (ImageView)view.findViewById(R.id.check_label);
					if (checkLabel != null) {
						if (anchor == SwipableListView.Anchor.Neutral) {
							checkLabel.setAlpha(255);
						} else {
							checkLabel.setAlpha(128);
						}
					}
					ImageView checkMark = (ImageView)view.findViewById(R.id.check_mark);
					if (checkMark != null) {
						if (anchor == SwipableListView.Anchor.Neutral) {
							checkMark.setAlpha(255);
						} else {
							checkMark.setAlpha(128);
						}
					}
				} else if (direction == Direction.Left) {
					ImageView deleteLabel = (ImageView)view.findViewById(R.id.delete_label);
					if (deleteLabel != null) {
						if (anchor == SwipableListView.Anchor.Neutral) {
							deleteLabel.setAlpha(255);
						} else {
							deleteLabel.setAlpha(128);
						}
					}
					ImageView deleteMark = (ImageView)view.findViewById(R.id.delete_mark);
					if (deleteMark != null) {
						if (anchor == SwipableListView.Anchor.Neutral) {
							deleteMark.setAlpha(255);
						} else {
							deleteMark.setAlpha(128);
						}
					}
				}
			}
			
			@Override
			public void onItemDrag(SwipableListView parent, View view, int position, long id, Direction direction, Anchor anchor) {
				// Keeps the mark 8dp inside the moving foreground's edge. For the check mark, l =
				// fore.left + 8dp: with left 200px and density 3, l = 224 and r = 224 + width. The
				// delete mark's right edge sits 8dp inside fore.right.
				int offset = ScreenUtils.dipToPixel(activity, 8);
				
				if (anchor == Anchor.LeftAnchor) {
					if (direction == Direction.Right) {
						ImageView checkMark = (ImageView)view.findViewById(R.id.check_mark);
						View moveView = view.findViewById(R.id.bookmark_list_cell_fore);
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
					;
				} else if (anchor == Anchor.RightAnchor) {
					if (direction == Direction.Left) {
						ImageView deleteMark = (ImageView)view.findViewById(R.id.delete_mark);
						View moveView = view.findViewById(R.id.bookmark_list_cell_fore);
						if (deleteMark != null && moveView != null) {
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
	
	public void update() {
		Log.v(TAG, "update");
		
		// Loads all favorites sorted by date on a worker thread, then applies them on the handler
		// 150 ms later.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final List<Favorite> favorites = new Favorite().findAllSortByDate();

				Log.v(TAG, "items:" + favorites.size());
				
				handler.postDelayed(new Runnable() { 
					@Override
					public void run() {
						// An empty result leaves the old items in place but still notifies. With
						// no adapter yet, setup(favorites) builds everything.
						if (adapter != null && favorites.size() > 0) {
							if (items.size() > 0) {
								items.clear();
							}
							items.addAll(favorites);
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						} else {
							setup(favorites);
						}
					}
				}, 150 /* msec */);
				
			}
		}).start();
	}
	
	/**
	 * Checked hides the label (alpha 0) and puts the mark at full alpha 5dp from the left.
	 * Unchecked sets both to alpha 128 with the mark at 73dp. At density 2, the targets are 10px
	 * and 146px. The animated path moves the mark with BackAnimation, and the other path lays it
	 * out directly.
	 */
	private void setCheckState(View cell, boolean checked, boolean animated) {
		if (checked) {
			int offset = ScreenUtils.dipToPixel(activity, 5);
			
			ImageView checkLabel = (ImageView)cell.findViewById(R.id.check_label);
			if (checkLabel != null) {
				checkLabel.setAlpha(0);
			}
			ImageView checkMark = (ImageView)cell.findViewById(R.id.check_mark);
			if (checkMark != null) {
				checkMark.setAlpha(255);
				if (animated) {
					if (backAnimation == null) {
						backAnimation = new BackAnimation();
					}
					backAnimation.move(checkMark, offset);
				} else {
					int l = offset;
					int r = l + checkMark.getWidth();
					int t = checkMark.getTop();
					int b = checkMark.getBottom();
					checkMark.setVisibility(View.INVISIBLE);
					checkMark.layout(l, t, r, b);
					checkMark.setVisibility(View.VISIBLE);
				}
			}
		} else {
			int offset = ScreenUtils.dipToPixel(activity, 73);
			
			ImageView checkLabel = (ImageView)cell.findViewById(R.id.check_label);
			if (checkLabel != null) {
				checkLabel.setAlpha(128);
			}
			ImageView checkMark = (ImageView)cell.findViewById(R.id.check_mark);
			if (checkMark != null) {
				checkMark.setAlpha(128);
				if (animated) {
					if (backAnimation == null) {
						backAnimation = new BackAnimation();
					}
					backAnimation.move(checkMark, offset);
				} else {
					int l = offset;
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
	
	/**
	 * The mark's target left is half the cell width minus the offset minus the mark width. With a
	 * 1080px cell, a 60px mark and density 2, deleted gives 540 − 10 − 60 = 470 and not deleted
	 * gives 540 − 146 − 60 = 334.
	 */
	private void setDeleteState(View cell, boolean deleted, boolean animated) {
		if (deleted) {
			int offset = ScreenUtils.dipToPixel(activity, 5);
			
			ImageView deleteLabel = (ImageView)cell.findViewById(R.id.delete_label);
			if (deleteLabel != null) {
				deleteLabel.setAlpha(0);
			}
			ImageView deleteMark = (ImageView)cell.findViewById(R.id.delete_mark);
			if (deleteMark != null) {
				deleteMark.setAlpha(255);
				if (animated) {
					if (backAnimation == null) {
						backAnimation = new BackAnimation();
					}
					backAnimation.move(deleteMark, cell.getWidth()/2 - offset - deleteMark.getWidth());
				} else {
					int l = cell.getWidth()/2 - offset - deleteMark.getWidth();
					int r = l + deleteMark.getWidth();
					int t = deleteMark.getTop();
					int b = deleteMark.getBottom();
					deleteMark.setVisibility(View.INVISIBLE);
					deleteMark.layout(l, t, r, b);
					deleteMark.setVisibility(View.VISIBLE);
				}
			}
		} else {
			int offset = ScreenUtils.dipToPixel(activity, 73);
			
			ImageView deleteLabel = (ImageView)cell.findViewById(R.id.delete_label);
			if (deleteLabel != null) {
				deleteLabel.setAlpha(128);
			}
			ImageView deleteMark = (ImageView)cell.findViewById(R.id.delete_mark);
			if (deleteMark != null) {
				deleteMark.setAlpha(128);
				if (animated) {
					if (backAnimation == null) {
						backAnimation = new BackAnimation();
					}
					backAnimation.move(deleteMark, cell.getWidth()/2 - offset - deleteMark.getWidth());
				} else {
					int l = cell.getWidth()/2 - offset - deleteMark.getWidth();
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
	
	/**
	 * Returns 0 until an adapter is set.
	 */
	public int getListSize() {
		if (listView != null && listView.getAdapter() != null) {
			return listView.getAdapter().getCount();
		}
		return 0;
	}

	/**
	 * Returns the live list the adapter wraps, not a copy.
	 */
	public ArrayList<Favorite> getItems() {
		return items;
	}
	
	/**
	 * Blocks until the request ends because it calls start and then join, so callers run it on
	 * worker threads. Only one id is sent, picked in the order spot, site, layer. A favorite with
	 * both a spot id and a site id sends only the spot id, and one with no id sends no query.
	 */
	public boolean removeFavoriteFromCMS(Favorite f) {
		String url = AppDefs.kUserMmgUrl + "users/" + UUIDInfoProvider.getInstance().getUUID() + "/favorites/";
		Log.v(TAG, "remove favorite:" + f.getFavoriteId() + " siteId:" + f.getSiteId() + " spotId:" + f.getSpotId() + " layerId:" + f.getLayerId());
		
		HttpWeb http = new HttpWeb(url);
		if (f.getSpotId() != null) {
			http.addQuery("spot_ids", f.getSpotId());
		} else if (f.getSiteId() != null) {
			http.addQuery("site_ids", f.getSiteId());
		} else if (f.getLayerId() != null) {
			http.addQuery("layer_ids", f.getLayerId());
		}
		http.addHeader("Accept", "*/*");
		http.enableToReadMemory(null);
		http.setMethod("DELETE");
		
		http.start();
		http.join();
		// Success requires no error and a status of exactly 200. Any other status, including other
		// 2xx codes, counts as failure.
		return http.getLastError() == null && http.getStatusCode() == 200;
	}
}
