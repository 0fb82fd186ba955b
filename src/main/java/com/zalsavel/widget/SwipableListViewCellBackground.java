/*
 * Hosts one SwipableListViewCell child and lets the user drag it sideways, then settles it at a
 * left anchor, a right anchor or a neutral position. onTouchEvent records the first touch on
 * ACTION_DOWN and decides on later moves whether the gesture is a horizontal swipe. While
 * dragging, it lays out the child directly, capped at maxDragLength from offsetX. On release it
 * either animates the child through backToPositionSmoothly and reports a swipe, or reports a tap,
 * and both go through the listeners of the parent SwipableListView. Gesture flags are cleared 100
 * ms later on the Handler's thread, and a new touch cancels that pending reset first.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.zalsavel.util.Log;
import com.zalsavel.util.ScreenUtils;
import com.zalsavel.widget.SwipableListView.Anchor;
import com.zalsavel.widget.SwipableListView.Direction;

import java.util.Timer;
import java.util.TimerTask;

public class SwipableListViewCellBackground extends FrameLayout {

    static final float SWIPE_VELOCITY_THRETHOLD = 120.0f;
    static final float SWIPE_ACCELERATION_THRETHOLD = 2000.0f;
    /**
     * Raw screen pixels the finger must move from the first touch before a move counts as a swipe.
     */
    static final float SWIPE_DETECTION_THRETHOLD = 15.0f;
    static final String TAG = "SwipableListViewCellBackground";
    /**
     * maybeSwiped is armed on the first move event; swiped becomes true once the threshold is
     * passed in an allowed direction. Both are cleared by the delayed reset, or when a new touch
     * cancels that reset.
     */
    private  boolean maybeSwiped;
    private  boolean swiped;
    private  boolean draggable = true;
    /**
     * Makes onReachDragEnd fire at most once per gesture; reset on ACTION_DOWN.
     */
    private  boolean isDraggedToEnd;
    /**
     * The child's left at touch down. Drags start from it, so dragging an anchored cell continues
     * from the anchor.
     */
    private  int firstTouchLeft;
    private  int moveEventCount;
    private  long firstTouchTime;
    private  float firstTouchX;
    /**
     * Stays null until setAnchorState or backToPositionSmoothly assigns it; listeners receive it
     * as is.
     */
    private SwipableListView.Anchor anchor;
    private SwipableListView.Direction direction;

    private Timer delayTimer = null;
    private Handler handler = new Handler();
    private BackAnimation backAnimation = null;

    private SwipableListViewCell movedView = null;

    /**
     * Anchor offsets in pixels, null when the attribute is absent. setAnchorState unboxes the one
     * it needs, so that anchor requires its attribute.
     */
    private Integer leftAnchor = null;
    private Integer rightAnchor = null;

    private View leftAnchorView = null;
    private View rightAnchorView = null;

    /**
     * The child's left at the neutral position, which centres a child wider than this view.
     * Example: child 720 px, this view 480 px gives -(240)/2 = -120.
     */
    private int offsetX = 0;
    /**
     * Integer.MAX_VALUE means no cap; backToPositionSmoothly checks for exactly this value to
     * choose its snap threshold.
     */
    private Integer maxDragLength = Integer.MAX_VALUE;

    private boolean leftAnchorAvailable = true;
    private boolean rightAnchorAvailable = true;

    private OnLayoutListener layoutListener = null;

    public SwipableListViewCellBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Attributes are read with a null namespace, so they are plain unprefixed names. Dip
        // strings are converted to pixels by ScreenUtils.
        if(attrs != null) {
            String value;
            value = attrs.getAttributeValue(null, "anchorLeft");
            if(value != null) {
                leftAnchor = ScreenUtils.parseDipAndToPixel(getContext(), value);
            }
            value = attrs.getAttributeValue(null, "anchorRight");
            if(value != null) {
                rightAnchor = ScreenUtils.parseDipAndToPixel(getContext(), value);
            }
            value = attrs.getAttributeValue(null, "anchorLeftView");
            if(value != null) {
                // The anchor views are inflated by layout name and added here, so they come before
                // the children declared in XML and are drawn beneath the cell.
                LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                int resId = getResources().getIdentifier(value, "layout", context.getPackageName());
                leftAnchorView = inflater.inflate(resId, null);
                addView(leftAnchorView);
            }
            value = attrs.getAttributeValue(null, "anchorRightView");
            if(value != null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                int resId = getResources().getIdentifier(value, "layout", context.getPackageName());
                rightAnchorView = inflater.inflate(resId, null);
                addView(rightAnchorView);
            }
            value = attrs.getAttributeValue(null, "maxDragLength");
            if(value != null) {
                maxDragLength = ScreenUtils.parseDipAndToPixel(getContext(), value);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super runs first, so the listener sees children that are already laid out.
        super.onLayout(changed, l, t, r, b);
        if(layoutListener != null) {
            layoutListener.onLayout(this, changed, l, t, r, b);
        }
    }

    public void setLayoutListener(OnLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    public OnLayoutListener getLayoutListener() {
        return layoutListener;
    }

    /**
     * Moves the child to the given anchor, either animated or by laying it out at once. offsetX is
     * recomputed on every call, because widths can change after the first layout. The anchor field
     * is updated right away, even while an animation is still running.
     */
    public void setAnchorState(Anchor anchor, boolean animation) {
        if(movedView == null) {
            movedView = searchChild(this);
            if(movedView == null) {
                throw new RuntimeException("need SwipableListViewCell in child view");
            }
            offsetX = -(movedView.getWidth()-this.getWidth())/2;
        }

        Log.v(TAG, "movedView:" + movedView.getWidth() + " this:" + this.getWidth() + " anchor:"+anchor);
        offsetX = -(movedView.getWidth()-this.getWidth())/2;

        int left = offsetX;
        if(anchor == Anchor.LeftAnchor) {
            left = leftAnchor;
        } else if(anchor == Anchor.RightAnchor) {
            // Right anchor position: -rightAnchor + 2*offsetX. Example: rightAnchor 200, offsetX
            // -120 gives -200 - 240 = -440.
            left = -rightAnchor + (offsetX*2);
        }
        if(animation) {
            if(backAnimation == null) {
                backAnimation = new BackAnimation();
            }
            backAnimation.move(movedView, left);
        } else {
            int r = left + movedView.getWidth();
            int t = movedView.getTop();
            int b = movedView.getBottom();
            // The child is hidden while its bounds change and shown again afterwards. layout() is
            // called directly, without requestLayout.
            movedView.setVisibility(View.INVISIBLE);
            movedView.layout(left, t, r, b);
            movedView.setVisibility(View.VISIBLE);
        }
        this.anchor = anchor;
    }

    public final Anchor getAnchorState() {
        return this.anchor;
    }

    /**
     * Searches direct children only and returns the first match, or null when there is none.
     */
    private SwipableListViewCell searchChild(ViewGroup view) {
        SwipableListViewCell cell = null;
        int childCnt = view.getChildCount();
        for(int i=0; i<childCnt; ++i) {
            View v = view.getChildAt(i);
            if(v instanceof SwipableListViewCell) {
                cell = (SwipableListViewCell)v;
                break;
            }
        }
        return cell;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        // A touch that arrives before the 100 ms reset has fired cancels it and does the reset
        // now, so the new gesture starts with cleared flags.
        if(delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
            this.setPressed(false);
            this.setSelected(false);
            maybeSwiped = swiped = false;
        }

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if(movedView == null) {
                movedView = searchChild(this);
                if(movedView == null) {
                    throw new RuntimeException("need SwipableListViewCell in child view");
                }
                offsetX = -(movedView.getWidth()-this.getWidth())/2;
            }
            moveEventCount = 0;
            // Raw screen coordinates, so the value does not shift as this view's content moves.
            firstTouchX = event.getRawX();
            firstTouchTime = event.getEventTime();
            firstTouchLeft = movedView.getLeft();
            isDraggedToEnd = false;
            res = true;
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            // The first move event only arms swipe detection; the child is not moved on it.
            if(moveEventCount == 0) {
                float diffX = event.getRawX() - firstTouchX;
                float diffTime = (event.getEventTime() - firstTouchTime) / 1000.0f;
                float acceleration = Math.abs(diffX / (diffTime*diffTime));
                float velocity = Math.abs(diffX / diffTime);
                if(acceleration > SWIPE_ACCELERATION_THRETHOLD || velocity > SWIPE_VELOCITY_THRETHOLD){
                    maybeSwiped = true;
                } else {
                    maybeSwiped = true;
                }
            } else {
                float diffX = event.getRawX() - firstTouchX;
                // While swiped is false, this is checked again on every move. A direction refused
                // by the availability flags can therefore be followed by a swipe the other way
                // once the threshold is crossed.
                if(maybeSwiped && !swiped && Math.abs(diffX) > SWIPE_DETECTION_THRETHOLD){
                    swiped = true;
                    this.direction = diffX < 0.0f ? Direction.Left : Direction.Right;
                    // Interception is disallowed before the availability check, so even a refused
                    // direction stops the list from taking the gesture until UP or another action
                    // allows it again.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if(swiped && direction == Direction.Right && !leftAnchorAvailable) {
                        swiped = false;
                    }
                    if(swiped && direction == Direction.Left && !rightAnchorAvailable) {
                        swiped = false;
                    }
                }

                if(swiped && draggable){
                    // The drag follows the finger at 70 percent. Example: firstTouchLeft -120 and
                    // diffX 100 give left -50.
                    int left = firstTouchLeft + (int)(diffX*0.7f);
                    // Past the cap, the child is pinned at the cap edge on the swipe side.
                    // Example: maxDragLength 60, offsetX -120 and a right swipe give left -60.
                    if(Math.abs(left-offsetX) <= maxDragLength) {
                            int right = left + movedView.getWidth();
                            int top = movedView.getTop();
                            int bottom = movedView.getBottom();

                            movedView.setVisibility(View.INVISIBLE);
                            movedView.layout(left, top, right, bottom);
                            movedView.setVisibility(View.VISIBLE);
                            onDrag();
                    } else {
                        left = 0;
                        if(direction == Direction.Right) {
                            left = offsetX + maxDragLength;
                        } else if(direction == Direction.Left) {
                            left = offsetX - maxDragLength;
                        }

                        int right = left + movedView.getWidth();
                        int top = movedView.getTop();
                        int bottom = movedView.getBottom();

                        movedView.setVisibility(View.INVISIBLE);
                        movedView.layout(left, top, right, bottom);
                        movedView.setVisibility(View.VISIBLE);
                        onDrag();
                        if(!isDraggedToEnd) {
                            isDraggedToEnd = true;
                            onReachDragEnd();
                        }
                    }
                }
            }
            moveEventCount++;
            res = true;
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            // backToPositionSmoothly sets anchor to the target before onSwiped runs, so the swipe
            // listener receives the destination anchor.
            if(swiped) {
                if(draggable) {
                    backToPositionSmoothly(event);
                }
                onSwiped(this);
            } else {
                // A gesture that never became a swipe counts as a tap. Selection is only shown
                // when the view is clickable.
                if(isClickable()) {
                    setSelected(true);
                }
                onTapped(this);
            }
            // swiped stays true until the delayed reset runs, so isSwiped still reports the
            // finished swipe for about 100 ms.
            delayTouchEnd();
            res = true;
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            if(swiped) {
                backToPositionSmoothly(event);
                onSwiped(this);
            }
            delayTouchEnd();
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return res;
    }

    private void delayTouchEnd() {
        //キャンセルされた場合にすぐに離すと選択処理が行われない。
        //選択処理の判定の間隔を取るために遅らせて離す。
        delayTimer = new Timer(true);
        // The daemon Timer runs the task on its own thread. It posts to the Handler, created with
        // this view, so the view state is changed on that Handler's thread.
        delayTimer.schedule( new TimerTask(){
            public void run() {
                // ハンドラーを使って処理をキューイングする
                handler.post(
                        new Runnable(){public void run(){
                            setPressed(false);
                            setSelected(false);

                            maybeSwiped = swiped = false;
                        }
                        });
            }
        }, 100 );
    }

    /**
     * Only the direct parent is checked. If it is not a SwipableListView, the caller's listener
     * calls are skipped.
     */
    private SwipableListView getParentListView(SwipableListViewCellBackground view){
        SwipableListView listview = null;
        ViewParent p = view.getParent();
        if(p instanceof SwipableListView){
            listview = (SwipableListView)p;
        }
        return listview;
    }

    private void onTapped(SwipableListViewCellBackground view){
        SwipableListView listview = getParentListView(view);
        if(listview != null) {
            int pos = listview.getPositionForView(view);
            long id = listview.getItemIdAtPosition(pos);

            if(view.isClickable()) {
                AdapterView.OnItemClickListener clickListener = listview.getOnItemClickListener();
                if(clickListener != null) {
                    // The clicked view passed on is this background, not the inner cell.
                    clickListener.onItemClick(listview, this, pos, id);
                }
            }
        }
    }

    private void onSwiped(SwipableListViewCellBackground view){
        SwipableListView listview = getParentListView(view);
        if(listview != null) {
            int pos = listview.getPositionForView(view);
            long id = listview.getItemIdAtPosition(pos);

            SwipableListView.OnItemSwipeListener swipeListener = listview.getOnItemSwipeListener();
            if(swipeListener != null) {
                // direction is the one fixed when the swipe was detected.
                swipeListener.onItemSwipe(listview, this, pos, id, this.direction, this.anchor);
            }
        }
    }

    private void onReachDragEnd() {
        SwipableListView listview = getParentListView(this);
        if(listview != null) {
            int pos = listview.getPositionForView(this);
            long id = listview.getItemIdAtPosition(pos);

            SwipableListView.OnItemDragListener dragListener = listview.getOnItemDragListener();
            if(dragListener != null) {
                dragListener.onItemDraggedToEnd(listview, this, pos, id, this.direction, this.anchor);
            }
        }
    }

    private void onDrag() {
        SwipableListView listview = getParentListView(this);
        if(listview != null) {
            int pos = listview.getPositionForView(this);
            long id = listview.getItemIdAtPosition(pos);

            SwipableListView.OnItemDragListener dragListener = listview.getOnItemDragListener();
            if(dragListener != null) {
                dragListener.onItemDrag(listview, this, pos, id, this.direction, this.anchor);
            }
        }
    }

    public boolean isSwiped() {
        return swiped;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isDraggable() {
        return this.draggable;
    }

    public void setLeftAnchorAvailable(boolean available) {
        this.leftAnchorAvailable = available;
    }
    public boolean getLeftAnchorAvailable() {
        return this.leftAnchorAvailable;
    }

    public void setRightAnchorAvailable(boolean available) {
        this.rightAnchorAvailable = available;
    }

    public boolean getRightAnchorAvailable() {
        return this.rightAnchorAvailable;
    }

    /**
     * Picks the resting position from the swipe direction, the anchor before the gesture, the
     * child's current left and the time since touch down, then animates the child there. anchor is
     * reset to Neutral first, so it ends as Neutral unless a branch below picks an anchor.
     */
    public void backToPositionSmoothly(MotionEvent event) {
        if(backAnimation == null) {
            backAnimation = new BackAnimation();
        }

        Anchor currentAnchor = anchor;
        anchor = Anchor.Neutral;

        // Neutral is the default target. Any case that sets nothing leaves left at offsetX and
        // anchor at Neutral.
        int left = offsetX;
        if(leftAnchor != null && direction == Direction.Right) {
            // The snap threshold is 70 percent of the anchor; with a drag cap it is the cap edge
            // instead. Example: leftAnchor 200 gives 140; a cap of 60 with offsetX -120 gives -60.
            int thresh = (int)(leftAnchor*0.7f);
            if(maxDragLength != Integer.MAX_VALUE) {
                thresh = offsetX+maxDragLength;
            }
            if(currentAnchor == Anchor.Neutral) {
                Log.v(TAG, "1 left:"+movedView.getLeft()+" thresh:"+thresh);
                // From neutral, reaching the threshold snaps to the left anchor. Short of the
                // anchor, a gesture under 500 ms since touch down still snaps there.
                if(movedView.getLeft() >= thresh) {
                    left = leftAnchor;
                    anchor = Anchor.LeftAnchor;
                } else if(movedView.getLeft() < leftAnchor) {
                    long diffTime = event.getEventTime() - firstTouchTime;
                    if(diffTime < 500 && direction == Direction.Right) {
                        left = leftAnchor;
                        anchor = Anchor.LeftAnchor;
                    }
                }
            } else {
                // From an anchored state, reaching the threshold or a quick gesture below
                // leftAnchor returns to neutral. A slow gesture below leftAnchor also ends at
                // neutral through the defaults, and any other position stays at the left anchor.
                if(movedView.getLeft() >= thresh) {
                    left = offsetX;
                    anchor = Anchor.Neutral;
                } else if(movedView.getLeft() < leftAnchor){
                    long diffTime = event.getEventTime() - firstTouchTime;
                    if(diffTime < 500 && direction == Direction.Right) {
                        left = offsetX;
                        anchor = Anchor.Neutral;
                    }
                } else {
                    anchor = Anchor.LeftAnchor;
                    left = leftAnchor;
                }
            }
        }
        if(rightAnchor != null && direction == Direction.Left) {
            // Mirrors the left-side logic with negative positions. Example: rightAnchor 200 and no
            // cap give a threshold of -140.
            int thresh = (int)(-rightAnchor*0.7f);
            if(maxDragLength != Integer.MAX_VALUE) {
                thresh = offsetX-maxDragLength;
            }
            if(currentAnchor == Anchor.Neutral) {
                Log.v(TAG, "2 left:"+movedView.getLeft()+" thresh:"+thresh);
                if(movedView.getLeft() <= thresh) {
                    // Uses the same right-anchor position formula as setAnchorState.
                    left = -rightAnchor + (offsetX*2);
                    anchor = Anchor.RightAnchor;
                } else if(movedView.getLeft() < -rightAnchor) {
                    long diffTime = event.getEventTime() - firstTouchTime;
                    if(diffTime < 500 && direction == Direction.Left) {
                        left = -rightAnchor + (offsetX*2);
                        anchor = Anchor.RightAnchor;
                    }
                }
            } else {
                if(movedView.getLeft() >= thresh) {
                    left = offsetX;
                    anchor = Anchor.Neutral;
                } else if(movedView.getLeft() < rightAnchor){
                    long diffTime = event.getEventTime() - firstTouchTime;
                    if(diffTime < 500 && direction == Direction.Left) {
                        left = offsetX;
                        anchor = Anchor.Neutral;
                    }
                } else {
                    anchor = Anchor.RightAnchor;
                    left = -rightAnchor + (offsetX*2);
                }
            }
        }
        // The anchor field already holds the target here, so callers that read it straight after
        // this call see the destination.
        backAnimation.move(movedView, left);
    }

    /**
     * Called after every layout pass of this view, with its new bounds and the changed flag from
     * onLayout.
     */
    public interface OnLayoutListener{
        public void onLayout(SwipableListViewCellBackground v, boolean changed, int l, int t, int r, int b);
    }
}
