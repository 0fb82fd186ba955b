/*
 * Overlays a message bubble on a given ViewGroup, inflated from a normal or notification layout
 * and placed by Direction through gravity and padding. makeText builds the toast and sets its
 * text. show adds it to the parent and plays the enter animation, and only when that ends is the
 * hide posted after displayTime. hide, or that timer, plays the exit animation, then calls the
 * closed listener and removes the view on a later handler message. parentView is nulled on removal
 * or detach, and the hide, exit and removal steps check it so they do nothing afterwards.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalsavel.pochi.R;
import com.zalsavel.util.FontUtil;
import com.zalsavel.util.ScreenUtils;

public class ToastView extends FrameLayout {
  /**
   * Milliseconds, passed to postDelayed once the enter animation ends.
   */
  public static final int LENGTH_SHORT    = 2000;
  public static final int LENGTH_LONG     = 4000;
  public static final int LENGTH_TACHABLE = 6000;

  public static interface OnClosedListener {
    public void onClosed(ToastView toast);
  }

  /**
   * Placement for one direction: child gravity plus multipliers choosing which padding side
   * receives the x or y offset.
   */
  private static class SideParam {
    public int gravity;
    public int[] padding;

    public SideParam(int gravity, int[] padding) {
      this.gravity = gravity;
      this.padding = padding;
    }
  }

  /**
   * Indexed by Direction.toInt, so entry order must match the enum values 0 to 4.
   */
  private static final SideParam[] sideParams = new SideParam[]{
    new SideParam(Gravity.CENTER,       new int[]{0,0,0,0}),
    new SideParam(Gravity.CENTER_VERTICAL | Gravity.LEFT, new int[]{1,0,0,0}),
    new SideParam(Gravity.CENTER_HORIZONTAL | Gravity.TOP, new int[]{0,1,0,0}),
    new SideParam(Gravity.CENTER_VERTICAL | Gravity.RIGHT, new int[]{0,0,1,0}),
    new SideParam(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, new int[]{0,0,0,1}),
  };

  private ViewGroup parentView;
  private Animation enterAnim;
  private OnClosedListener closedListener;
  private long displayTime = LENGTH_SHORT;
  /**
   * Created without a Looper, so it is bound to the constructing thread's looper; timed hides and
   * removals run there.
   */
  private Handler handler = new Handler();
  private View layout;
  private Context context;

  public static enum Direction {
    Center(0),
    Left(1),
    Top(2),
    Right(3),
    Bottom(4);

    private int value;
    Direction(int v) {this.value = v;}
    public int toInt() {return value;}
  }

  public static enum Type {
    Normal,
    Notification
  }

  protected ToastView(Context context, ViewGroup viewGroup, int duration, Direction dir, float dipx, float dipy) {
    this(context, viewGroup, duration, dir, dipx, dipy, Type.Normal);
  }
  
  
  protected ToastView(Context context, ViewGroup viewGroup, int duration, Direction dir, float dipx, float dipy, Type type) {
    super(context);
    this.context = context;
    this.displayTime = duration;
    // 枠のインフレート
    LayoutInflater inflater = LayoutInflater.from(context);

    layout = null;
    if (type == Type.Notification) {
      layout = inflater.inflate(R.layout.custom_toast_notification, null);
    } else {
      layout = inflater.inflate(R.layout.custom_toast, null);
    }

    // レイアウトの設定
    FontUtil.setFont2TextView(layout);
    // The bubble wraps its content and sits inside this frame by the direction's gravity.
    addView(layout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, sideParams[dir.toInt()].gravity));

    // The offset applies only on the attached side: Top with dipy 10 gives padding (0, 10 dp in
    // px, 0, 0), and Center ignores both offsets.
    int x = ScreenUtils.dipToPixel(context, dipx);
    int y = ScreenUtils.dipToPixel(context, dipy);
    setPadding(sideParams[dir.toInt()].padding[0] * x,
               sideParams[dir.toInt()].padding[1] * y,
               sideParams[dir.toInt()].padding[2] * x,
               sideParams[dir.toInt()].padding[3] * y);

    // Stays invisible until show starts the enter animation.
    layout.setVisibility(View.INVISIBLE);

    this.parentView = viewGroup;
    this.closedListener = null;
  }

  public void setText(CharSequence s) {
    // Expects the inflated layout to contain a TextView with id text.
    TextView tv = (TextView)layout.findViewById(R.id.text);
    tv.setText(s);
  }

  public static ToastView makeText(Context context, ViewGroup viewGroup, CharSequence s, int duration, Direction dir, float dipx, float dipy) {
    return makeText(context, viewGroup, s, duration, dir, dipx, dipy, Type.Normal);
  }

  public static ToastView makeText(Context context, ViewGroup viewGroup, CharSequence s, int duration, Direction dir, float dipx, float dipy, Type type) {
    ToastView tv = new ToastView(context, viewGroup, duration, dir, dipx, dipy, type);
    tv.setText(s);
    return tv;
  }

  /*******************************************************
   * Toastを画面に出す
   */
  public void show() {
    // The hide timer is posted only from the enter animation's end, so displayTime excludes the
    // animation itself.
    parentView.addView(this);
    enterAnim = AnimationUtils.loadAnimation(context, R.anim.toast_enter);
    enterAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        handler.postDelayed(hideRunner, displayTime);
      }
    });
    layout.setVisibility(View.VISIBLE);
    layout.startAnimation(enterAnim);
  }

  private Runnable hideRunner = new Runnable() {
    @Override
    public void run() {
      removeAnimation();
    }
  };


  public void hide() {
    // Dropping the pending timer and posting the runner starts the exit on the next handler turn;
    // this does nothing once parentView is null.
    if(layout != null && parentView != null) {
      handler.removeCallbacks(hideRunner);
      handler.post(hideRunner);
    }
  }

  private void removeAnimation() {
    if(layout != null && parentView != null) {
      Animation exitAnim = AnimationUtils.loadAnimation(context, R.anim.toast_exit);
      // Keeps the exit end state so the bubble does not reappear before it is removed.
      exitAnim.setFillAfter(true);
      exitAnim.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // The listener runs before removal, while the toast is still in its parent.
          if(closedListener != null) {
            closedListener.onClosed(ToastView.this);
          }
          // Removal is deferred to a handler message instead of being done inside the animation
          // callback. parentView is nulled before removeView, so the resulting
          // onDetachedFromWindow finds it null and posts no second removal.
          handler.post(new Runnable() {
            public void run() {
              hideArrow();
              if(parentView != null){
                ViewGroup vgTmp = parentView;
                parentView = null;
                vgTmp.removeView(ToastView.this);
              }
            }
          });
        }
      });
      layout.startAnimation(exitAnim);
    }
  }

  /*******************************************************
   * アニメーションを破棄か何かする
   */
  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Detached while still open: the animation is stopped and layout dropped, so a pending
    // hideRunner finds nothing to animate. The removal from the parent is posted using a captured
    // reference, because parentView is nulled first.
    if(layout != null && parentView != null) {
      layout.clearAnimation();
      layout = null;
      final ViewGroup vgTmp = parentView;
      parentView = null;
      handler.post(new Runnable() {
        public void run() {
          vgTmp.removeView(ToastView.this);
        }
      });
    }
  }

  /*******************************************************
   * クローズメソッドのリスナーをセットする
   */
  public void setOnClosedListener(OnClosedListener listener) {
    closedListener = listener;
  }

  public void showArrow() {
    // Lookups tolerate layouts that lack the arrow views.
    if (this.layout != null) {
      View arrowBg = this.layout.findViewById(R.id.arrow_bg);
      if (arrowBg != null) {
        arrowBg.setVisibility(View.VISIBLE);
      }
      View arrow = this.layout.findViewById(R.id.arrow);
      if (arrow != null) {
        arrow.setVisibility(View.VISIBLE);
      }
    }
  }

  public void hideArrow() {
    if (this.layout != null) {
      View arrowBg = this.layout.findViewById(R.id.arrow_bg);
      if (arrowBg != null) {
        arrowBg.setVisibility(View.INVISIBLE);
      }
      View arrow = this.layout.findViewById(R.id.arrow);
      if (arrow != null) {
        arrow.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * The listener goes on the inner bubble, not on this frame, so taps on the padding area do not
   * reach it; passing null also removes the press feedback.
   */
  @Override
  public void setOnClickListener(View.OnClickListener onClickListener) {
    this.layout.setOnClickListener(onClickListener);

    if (onClickListener == null) {
      this.layout.setOnTouchListener(null);

    } else {
    // Press feedback: gray text and hidden arrow on down, pink text and arrow again on up or cancel.
    // Returning false lets the click listener still fire.
    this.layout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          ((TextView) ToastView.this.layout.findViewById(R.id.text)).setTextColor(Color.GRAY);
          ToastView.this.layout.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
          ((TextView) ToastView.this.layout.findViewById(R.id.text)).setTextColor(Color.rgb(255, 86, 137));
          ToastView.this.layout.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
        }

          return false;
        }
      });
    }
  }
}
