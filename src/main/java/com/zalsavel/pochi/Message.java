/*
 * A custom-layout dialog that shows a message with an optional title and either OK/Cancel-style
 * buttons or item buttons and checkboxes that are added at run time. The five-argument show is the
 * hub that the convenience overloads call. It wraps each caller callback so that a button click
 * runs the callback and then dismisses. It also installs a DismissListener so that dismissing by
 * back key or outside touch replays the callback of the matching button. The dismissListener field
 * is shared by show and setOnDismissListener, so a listener the caller sets beforehand keeps show
 * from installing its own. The item and checkbox variants append views to one container and report
 * choices through the two listener interfaces.
 */
package com.zalsavel.pochi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavel.util.FontUtil;
import com.zalsavel.util.Log;

public class Message extends Dialog {
  private final static String TAG = "com.zalsavel.pochi.Message";

  /**
   * Holds the dismiss listener installed by show or setOnDismissListener; show creates a
   * DismissListener only while this is null, so repeated show calls on one dialog keep the first
   * mapping.
   */
  private OnDismissListener dismissListener;
  /**
   * Set only by the item-showing overloads; when null, tapping an item simply dismisses the
   * dialog.
   */
  private OnSelectItemListener selectItemListener = null;
  private OnCheckedChangeListener checkedChangeListener = null;

  public Message(Context context) {
    super(context, R.style.Theme_CustomDialog);
    initMessage(context);
  }

  public Message(Context context, int theme) {
    super(context, theme);
    initMessage(context);
  }

  /**
   * Runs in both constructors, so the layout and fonts exist before any setter looks up views;
   * being cancellable lets the back key dismiss the dialog, which fires the dismiss listener.
   */
  protected void initMessage(Context context) {
    setContentView(R.layout.custom_dialog);
    ViewGroup vg = (ViewGroup)findViewById(android.R.id.content);
    FontUtil.setFont2TextView(vg);

    setCancelable(true);
  }

  @Override
  public void setTitle(int titleId) {
    // Either setTitle overload is what makes the title row visible; the null check covers only the
    // text view, not the row.
    showTitle();
    TextView tvTitleMsg = (TextView)findViewById(R.id.tvTitleMsg);
    if (tvTitleMsg != null)
      tvTitleMsg.setText(titleId);
  }

  @Override
  public void setTitle(CharSequence title) {
    showTitle();
    TextView tvTitleMsg = (TextView)findViewById(R.id.tvTitleMsg);
    if (tvTitleMsg != null)
      tvTitleMsg.setText(title);
  }

  private void showTitle() {
    findViewById(R.id.titlelayout).setVisibility(View.VISIBLE);
  }

  public void setMessage(int msgId) {
    TextView tvMsg = (TextView)findViewById(R.id.tvMsg);
    tvMsg.setText(msgId);
  }

  public void setMessage(CharSequence msg) {
    TextView tvMsg = (TextView)findViewById(R.id.tvMsg);
    tvMsg.setText(msg);
  }

  public void setMessageGravity(int gravity) {
    TextView tvMsg = (TextView)findViewById(R.id.tvMsg);
    tvMsg.setGravity(gravity);
  }

  /**
   * A null label keeps the button text from the layout, but the button is still made visible.
   */
  private void setPositiveButton(CharSequence btnName) {
    Button btnOk = (Button)findViewById(R.id.btnOK);
    if (btnName != null)
      btnOk.setText(btnName);
    btnOk.setVisibility(View.VISIBLE);
  }

  private void setPositiveListener(View.OnClickListener ocl) {
    Button btnOk = (Button)findViewById(R.id.btnOK);
    btnOk.setOnClickListener(createCloseListener(ocl));
  }

  private void setNegativeButton(CharSequence btnName) {
    Button btnCancel = (Button)findViewById(R.id.btnCancel);
    if (btnName != null)
      btnCancel.setText(btnName);
    btnCancel.setVisibility(View.VISIBLE);
  }

  private void setNegativeListener(View.OnClickListener ocl) {
    Button btnCancel = (Button)findViewById(R.id.btnCancel);
    btnCancel.setOnClickListener(createCloseListener(ocl));
  }

  /**
   * Every button click runs the caller's listener first and then dismisses. When the installed
   * listener is the internal DismissListener, it is detached first, because dismiss would
   * otherwise replay a button callback a second time. A listener the caller supplied stays
   * attached and still fires.
   */
  private View.OnClickListener createCloseListener(final View.OnClickListener ocl) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ocl != null)
          ocl.onClick(v);
        if (dismissListener instanceof DismissListener) {
          Message.super.setOnDismissListener(null); // don't call backKeyListener twice
        }
        dismiss();
      }
    };
  }

  public void show(CharSequence message) {
    show(message, getContext().getString(R.string.kCaption_OK), null, null, null);
  }

  public void show(CharSequence message, View.OnClickListener listener) {
    show(message, getContext().getString(R.string.kCaption_OK), listener, null, null);
  }

  public void show(AppException ex) {
    show(ex.message(), getContext().getString(R.string.kCaption_OK), null, null, null);
  }

  public void show(AppException ex, View.OnClickListener listener) {
    show(ex.message(), getContext().getString(R.string.kCaption_OK), listener, null, null);
  }

  public void show(CharSequence message, CharSequence positiveLabel, View.OnClickListener listener) {
    show(message, positiveLabel, listener, null, null);
  }

  public void showOkCancel(CharSequence message, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
    show(message, getContext().getString(R.string.kCaption_OK), positiveListener,
      getContext().getString(R.string.kCaption_Cancel), negativeListener);
  }

  public void showYesNo(CharSequence message, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
    show(message, getContext().getString(R.string.kCaption_Yes), positiveListener,
      getContext().getString(R.string.kCaption_No), negativeListener);
  }

  public void show(CharSequence message, CharSequence positiveLabel, View.OnClickListener positiveListener,
    CharSequence negativeLabel, View.OnClickListener negativeListener) {
    // A null message leaves whatever text the view already has.
    if (message != null)
      setMessage(message);

    // Picks the callback that a non-button dismissal replays. With a negative label, that is the
    // negative listener, paired with btnCancel. Otherwise it is the positive listener, paired with
    // btnOK. Otherwise it is a listener that does nothing. For example, showYesNo(msg, yes, no)
    // maps the back key to no, with btnCancel passed as the clicked view.
    if (dismissListener == null) {
      if (negativeLabel != null)
        dismissListener = new DismissListener(findViewById(R.id.btnCancel), negativeListener);
      else if (positiveListener != null)
        dismissListener = new DismissListener(findViewById(R.id.btnOK), positiveListener);
      else
        dismissListener = new DismissListener();
      super.setOnDismissListener(dismissListener);
    }

    // Both buttons get close listeners even when their label is null; only a non-null label makes
    // a button visible here.
    setPositiveListener(positiveListener);
    setNegativeListener(negativeListener);
    if (positiveLabel != null) {
      setPositiveButton(positiveLabel);
    }
    if (negativeLabel != null) {
      setNegativeButton(negativeLabel);
    }
    // BadTokenException is thrown when the window's token is no longer valid, for example when the
    // owning activity has gone; it is logged and the dialog is simply not shown.
    try {
      show();
    } catch (WindowManager.BadTokenException ex) {
      Log.v(TAG, "Failed to show Message but ignored.", ex);
    }
  }

  /**
   * Recording the listener in the field stops show from replacing it, and makes
   * createCloseListener leave it attached because it is not a DismissListener.
   */
  @Override
  public void setOnDismissListener(OnDismissListener listener) {
    super.setOnDismissListener(listener);
    dismissListener = listener;
  }

  /**
   * Replays a button callback on dismissal and passes that button's view as if it had been
   * clicked; the no-argument form does nothing on dismiss.
   */
  private static class DismissListener implements OnDismissListener {
    private View.OnClickListener backKeyListener = null;
    private View buttonView = null;

    public DismissListener() {
    }

    public DismissListener(View negativeView, View.OnClickListener backKeyListener) {
      this.buttonView = negativeView;
      this.backKeyListener = backKeyListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      if (backKeyListener != null) {
        backKeyListener.onClick(buttonView);
      }
    }
  }

  /**
   * The touch listener turns the text pink on press and restores it on release; it returns false
   * so that the click listener still gets the tap.
   */
  private void addButton(CharSequence title, LinearLayout layout, final Resources res, View.OnClickListener listener) {
    Button btn = new Button(getContext());
    btn.setBackgroundDrawable(res.getDrawable(R.drawable.customdialog_btn_bg_image));
    btn.setText(title);
    btn.setTextColor(res.getColor(R.color.custom_tag_text));
    btn.setTextSize(12.0f);
    btn.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          ((Button)v).setTextColor(res.getColor(R.color.text_pink));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
          ((Button)v).setTextColor(res.getColor(R.color.custom_tag_text));
        }
        return false;
      }
    });
    btn.setOnClickListener(listener);
    layout.addView(btn);
  }

  public interface OnSelectItemListener {
    void onSelect(Message dialog, int which);
  }

  /**
   * Each item button captures its own index. With a select listener, the dialog stays open and the
   * listener decides what happens next; without one, a tap only dismisses.
   */
  private void setItems(CharSequence[] items) {
    LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout2);
    final Resources res = getContext().getResources();
    for (int i = 0; i < items.length; i++) {
      final int index = i;
      addButton(items[index], layout, res, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((Button)v).setTextColor(res.getColor(R.color.custom_tag_text));
          if (selectItemListener != null) {
            selectItemListener.onSelect(Message.this, index);
          } else {
            dismiss();
          }
        }
      });
    }
    FontUtil.setFont2TextView(layout);
  }

  /**
   * Unlike the button variant, this installs no dismiss listener and touches neither OK nor
   * Cancel; with null items, only the message is shown.
   */
  public void show(CharSequence message, CharSequence[] items, OnSelectItemListener selectItemListener) {
    if (message != null)
      setMessage(message);
    if (items != null) {
      this.selectItemListener = selectItemListener;
      setItems(items);
    }

    show();
  }

  public interface OnCheckedChangeListener {
    void onCheckedChanged(Message dialog, int index, boolean isChecked);
  }

  /**
   * Each checkbox reports its index and new state through checkedChangeListener; toggling never
   * dismisses the dialog.
   */
  private void setChecks(CharSequence[] items) {
    LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout2);
    Resources res = getContext().getResources();
    for (int i = 0; i < items.length; i++) {
      final int index = i;
      CheckBox check = new CheckBox(getContext());
      check.setButtonDrawable(res.getDrawable(R.drawable.checkbox_button));
      check.setText(items[index]);
      check.setTextColor(res.getColor(R.color.text_pink));
      check.setTextSize(12.0f);
      check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(Message.this, index, isChecked);
          }
        }
      });
      layout.addView(check);
    }
    FontUtil.setFont2TextView(layout);
  }

  /**
   * Views are appended in a fixed order: item buttons, then checkboxes, then an optional cancel
   * button that only dismisses. They all go into the same container, so they appear in that order.
   */
  public void show(CharSequence message, CharSequence[] items, OnSelectItemListener selectItemListener,
                   CharSequence[] checks, OnCheckedChangeListener checkedChangeListener, CharSequence cancel) {
    if (message != null)
      setMessage(message);
    if (items != null) {
      this.selectItemListener = selectItemListener;
      setItems(items);
    }
    if (checks != null) {
      this.checkedChangeListener = checkedChangeListener;
      setChecks(checks);
    }
    if (cancel != null) {
      LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout2);
      Resources res = getContext().getResources();
      addButton(cancel, layout, res, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
      FontUtil.setFont2TextView(layout);
    }

    show();
  }
}
