package popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base class providing a well behaving PopupWindow.
 * Basically this will allow you to use a PopupWindow the same way as you
 * use regular dialogs: set a content view and show it when you want.
 *
 */
public class BasePopup {

  protected PopupWindow window;
  protected View contentView;
  protected Context context;
  protected Drawable background = null;
  protected WindowManager windowManager;


  /* -------------------- Constructor -------------------- */

  public BasePopup(Context context) {
    this.context = context;
    window = new PopupWindow(context);
    // Outside touches dismiss the popup and are consumed. Other events return false, so the window
    // handles them as usual.
    window.setTouchInterceptor(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
          window.dismiss();
          return true;
        }
        return false;
      }
    });

    windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
  }


  /**
   * Anything you want to have executed prior to the pop up being displayed.
   */
  protected void onPreShow() {
  }

  protected void preShow() {
    // setContentView must be called before the first show.
    if (contentView == null) throw new IllegalStateException("setContentView was not called with a view to display.");
    onPreShow();

    // An empty BitmapDrawable still counts as a background. PopupWindow needs one before it reacts
    // to outside touches and the back key.
    if (background == null) {
      window.setBackgroundDrawable(new BitmapDrawable());
    } else {
      window.setBackgroundDrawable(background);
    }

    window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
    window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    window.setTouchable(true);
    window.setFocusable(true);
    window.setOutsideTouchable(true);
    // Set again so the window holds whatever contentView is after onPreShow.
    window.setContentView(contentView);
  }

  public void setContentView(View view) {
    contentView = view;
    window.setContentView(contentView);
  }

  public void dismiss() {
    window.dismiss();
  }

}
