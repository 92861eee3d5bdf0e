package popup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jrummyapps.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup window that shows a list of action items as icon and text.
 *
 */
public class QuickPopup extends BasePopup implements PopupWindow.OnDismissListener {

  protected ViewGroup container;
  protected ImageView arrowDown, arrowUp;
  protected LayoutInflater inflater;
  protected DismissListener dismissListener;
  protected ItemClickListener itemListener;

  protected List<ActionItem> items = new ArrayList<>();
  protected boolean itemSelected;
  protected int textSize = -1;
  protected int iconSize = -1;
  protected int itemBackground = -1;
  /**
   * 1 to 4 pick a fixed animation style. 5 picks one from the arrow position. Any other value
   * leaves the window's style unchanged.
   */
  protected int animationPosition = 5;
  protected Typeface typeface;
  /**
   * Grows once per added item, so it always equals items.size() and gives the index passed to
   * click callbacks.
   */
  protected int itemCount = 0;


  /* -------------------- Constructor -------------------- */

  public QuickPopup(Context context) {
    super(context);
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // This runs the subclass override before the subclass constructor body, so subclass fields
    // still hold their defaults. ActionPopup calls initViews again once its orientation is set.
    initViews();
  }


  /**
   * Inflates the popup's views; implemented by subclasses.
   */
  protected void initViews() {
    throw null;
  }

  protected void positionArrows(int whichArrow, int requestedX) {
    // R.id.c is the up arrow, which is shown when the popup sits below the anchor.
    View showArrow = (whichArrow == R.id.c) ? arrowUp : arrowDown;
    View hideArrow = (whichArrow == R.id.c) ? arrowDown : arrowUp;
    int arrowWidth = arrowUp.getMeasuredWidth();
    showArrow.setVisibility(View.VISIBLE);
    ((ViewGroup.MarginLayoutParams)showArrow.getLayoutParams()).leftMargin = requestedX - arrowWidth / 2;
    hideArrow.setVisibility(View.INVISIBLE);
  }

  protected void applyAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
    int arrowPos = requestedX - arrowUp.getMeasuredWidth() / 2;

    switch (animationPosition) {
      case 1:
        window.setAnimationStyle(onTop ? R.style.f : R.style.b);
        break;

      case 2:
        window.setAnimationStyle(onTop ? R.style.h : R.style.d);
        break;

      case 3:
        window.setAnimationStyle(onTop ? R.style.e : R.style.a);
        break;

      case 4:
        window.setAnimationStyle(onTop ? R.style.g : R.style.c);
        break;

      case 5:
        // pick the style by where the arrow sits on the screen
        if (arrowPos <= screenWidth / 4) {
          window.setAnimationStyle(onTop ? R.style.f : R.style.b);
        } else if (arrowPos > screenWidth / 4 && arrowPos < 3 * (screenWidth / 4)) {
          window.setAnimationStyle(onTop ? R.style.e : R.style.a);
        } else {
          window.setAnimationStyle(onTop ? R.style.h : R.style.d);
        }
        break;
    }
  }

  /**
   * Show the popup anchored to a view; implemented by subclasses.
   */
  public void show(View view) {
    throw null;
  }

  /**
   * Add action item; implemented by subclasses.
   *
   * @param action  {@link ActionItem}
   */
  public void addItem(ActionItem action) {
    throw null;
  }

  /**
   * Get action item at an index
   *
   * @param index   Index of item (position from callback)
   *
   * @return  Action Item at the position
   */
  public ActionItem getItem(int index) {
    // Index is the add order, not ActionItem position. Out of range throws
    // IndexOutOfBoundsException.
    return items.get(index);
  }

  /**
   * Set icon size
   *
   * @param iconSize
   */
  public void setIconSize(int iconSize) {
    this.iconSize = iconSize;
  }

  /**
   * Set on action item click listener
   *
   * @param listener  Listener
   */
  public void setItemClickListener(ItemClickListener listener) {
    this.itemListener = listener;
  }

  /**
   * Listener for item click
   *
   */
  public interface ItemClickListener {

    void onItemClick(QuickPopup source, int pos, int actionId);
  }

  /**
   * Listener for window dismiss
   */
  public interface DismissListener {
    void onDismiss();
  }

  /**
   * on dismiss
   */
  @Override
  public void onDismiss() {
    // Skipped when an item click caused the dismissal. show resets itemSelected each time.
    if (!itemSelected && dismissListener != null) dismissListener.onDismiss();
  }

  /**
   * Set typeface.
   * @param t
   */
  public void setTypeface(final Typeface t) {
    typeface = t;
  }
}
