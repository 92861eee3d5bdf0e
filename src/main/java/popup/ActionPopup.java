/*
 * Builds an action popup whose items are laid out horizontally when orientation is 0 and
 * vertically otherwise, and places it next to an anchor view. Construction inflates the layout for
 * that orientation, which fills contentView, container, both arrows and one scroll view. addItem
 * inflates one row per ActionItem, puts a separator before each horizontal item after the first,
 * and routes clicks to the item listener. show measures the content, picks an x offset and whether
 * to open above or below the anchor, caps the scroll height when space is short, then places the
 * arrow and sets the animation before showing the window.
 */
package popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jrummyapps.ui.R;

public class ActionPopup extends QuickPopup {

  /**
   * 0 means not measured yet; show stores the first measured width and reuses it on every later
   * show.
   */
  private int popupWidth = 0;
  private ScrollView verticalScroll;
  // 0 = horizontal, otherwise vertical
  private int orientation;
  private HorizontalScrollView horizontalScroll;
  /**
   * Next child index in the container; it advances past separators as well as items, while
   * itemCount counts items only.
   */
  private int insertIndex;


  public ActionPopup(Context context) {
    // Orientation 1 gives the vertical layout.
    this(context, 1);
  }

  public ActionPopup(Context context, int orientation) {
    // The QuickPopup constructor already calls initViews while orientation still holds its default
    // 0, so that call inflates the horizontal layout.
    super(context);
    this.orientation = orientation;
    // Called again now that orientation is set, so the content is replaced by the layout for the
    // requested orientation.
    initViews();
  }

  /**
   * Add action item
   *
   * @param action  {@link ActionItem}
   */
  @Override
  public void addItem(ActionItem action) {
    items.add(action);

    String title = action.getTitle();
    Drawable icon = action.getIcon();
    int imageResId = action.getImageResId();
    int titleResId = action.getTitleResId();

    final View itemView;
    if (orientation == 0) {
        itemView = inflater.inflate(R.layout.a, null);
    } else {
        itemView = inflater.inflate(R.layout.b, null);
    }

    final ImageView img = (ImageView)itemView.findViewById(R.id.x);
    TextView text = (TextView)itemView.findViewById(R.id.g0);
    // index is the item's zero-based order of addition and matches its slot in items, so
    // getItem(index) in the click handler returns this action; it is passed as pos, and position
    // as actionId.
    final int index = itemCount;
    final int position = action.getPosition();

    // itemBackground, textSize and iconSize are popup-wide settings where -1 keeps the layout's
    // own value.
    if (itemBackground != -1) {
      View listItemView = itemView.findViewById(R.id.a);
      listItemView.setBackgroundResource(itemBackground);
    }

    if (textSize != -1) {
      text.setTextSize(textSize);
    }

    if (iconSize != -1) {
      // The params object is changed in place before the row joins the container, so the new size
      // takes effect at its first layout.
      ViewGroup.LayoutParams layout = img.getLayoutParams();
      layout.height = iconSize;
      layout.width = iconSize;
    }

    if (action.getTextColor() != -1) {
      text.setTextColor(action.getTextColor());
    }

    // A drawable takes priority over a resource id; with neither, the image is INVISIBLE, so it
    // still takes up its space in the row.
    if (icon != null) {
      img.setImageDrawable(icon);
    } else if (imageResId != -1) {
      img.setImageResource(imageResId);
    } else {
      img.setVisibility(View.INVISIBLE);
    }

    if (action.getIconColor()!=-1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
      img.setColorFilter( action.getIconColor() );

    // The typeface is applied only to string titles; a resource title of 0 or -1 counts as unset
    // and hides the text.
    if (title != null) {
      text.setText(title);
      if (typeface != null) text.setTypeface(typeface);

    } else if (titleResId != -1 && titleResId != 0) {
      text.setText(titleResId);

    } else {
      text.setVisibility(View.INVISIBLE);
    }

    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (itemListener != null) {
          itemListener.onItemClick(ActionPopup.this, index, position);
        }

        // Sticky items keep the popup open; otherwise itemSelected is set before dismissing so
        // that onDismiss, when it runs, skips the dismiss listener.
        if (!getItem(index).isSticky()) {
          itemSelected = true;
          ActionPopup.this.dismiss();
        }
      }
    });

    itemView.setFocusable(true);
    itemView.setClickable(true);

    // Separator 2 dp wide and full height, e.g. 2 * 320 / 160 = 4 px at 320 dpi; it goes before
    // every horizontal item except the first.
    if (orientation == 0 && itemCount != 0) {
        View separator = new LinearLayout(context);

        int pixels = (int)DensityUtils.toPixels(2,context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pixels, RelativeLayout.LayoutParams.MATCH_PARENT);

        separator.setLayoutParams(params);
        // Padding is in raw pixels, not dp.
        separator.setPadding(5, 0, 5, 0);
        separator.setBackgroundColor(0xFF191919);

        container.addView(separator, insertIndex);

        insertIndex++;
    }

    // The row takes the slot after any separator just added; both counters then advance.
    container.addView(itemView, insertIndex);
    action.setView(itemView);

    itemCount++;
    insertIndex++;
  }


  @Override
  protected void initViews() {
    if (orientation == 0) {
      inflateContent(R.layout.e);
    } else {
      inflateContent(R.layout.f);
    }
  }


  @Override
  public void show(View anchor) {
    // Throws IllegalStateException when no content view was set, and resets the window's size,
    // touch and focus flags.
    preShow();

    // Cleared so that a dismiss with no item click is reported to the dismiss listener.
    itemSelected = false;
    int xPos, yPos;
    int[] location = new int[2];

    anchor.getLocationOnScreen(location);

    Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
      + anchor.getHeight());

    // Auto size for popup window
    contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    int rootHeight = contentView.getMeasuredHeight();
    if (popupWidth == 0) popupWidth = contentView.getMeasuredWidth();
    int screenWidth = windowManager.getDefaultDisplay().getWidth();
    int screenHeight = windowManager.getDefaultDisplay().getHeight();

    // Check Popup size versus anchor view for arrows placement
    if (anchorRect.left + popupWidth > screenWidth) {
      xPos = anchorRect.left - (popupWidth - anchor.getWidth());
      xPos = (xPos < 0) ? 0 : xPos;
    } else {
      if (anchor.getWidth() > popupWidth) {
        xPos = anchorRect.centerX() - (popupWidth / 2);
      } else {
        xPos = anchorRect.left;
      }
    }

    // Position popup window
    boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;
    if (onTop) {
      // If the content is taller than the room above, the popup is placed at y 15 and the scroll
      // area is limited to the anchor's top minus its height.
      if (rootHeight > anchorRect.top) {
        yPos = 15;
        // Limit the scroll area to the space above the anchor
        if (orientation == 0) {
            horizontalScroll.getLayoutParams().height = anchorRect.top - anchor.getHeight();
        } else {
            verticalScroll.getLayoutParams().height = anchorRect.top - anchor.getHeight();
        }
      } else {
        yPos = anchorRect.top - rootHeight;
      }
    } else {
      // Below the anchor the popup starts at its bottom edge, and the scroll area is capped to the
      // height left on screen.
      yPos = anchorRect.bottom;

      if (rootHeight > screenHeight - anchorRect.bottom) {
          if (orientation == 0) {
              horizontalScroll.getLayoutParams().height = screenHeight - anchorRect.bottom;
          } else {
              verticalScroll.getLayoutParams().height = screenHeight - anchorRect.bottom;
          }
      }
    }

    // R.id.b is the down arrow and R.id.c the up arrow: a popup above the anchor points down at
    // it.
    int arrowPosition = onTop ? R.id.b : R.id.c;
    int centerX = anchorRect.centerX();

    // The anchor's center converted to an x offset inside the popup; positionArrows subtracts half
    // the arrow width from it.
    positionArrows(arrowPosition, centerX - xPos);
    applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
    window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
  }


  /**
   * Inflate current layout
   *
   * @param resourceId
   */
  public void inflateContent(int resourceId) {
    // Each call replaces the content view and looks up the container, both arrows and the scroll
    // view for the current orientation again.
    contentView = (ViewGroup)inflater.inflate(resourceId, null);
    container = (ViewGroup)contentView.findViewById(R.id.f0);

    arrowDown = (ImageView)contentView.findViewById(R.id.b);
    arrowUp = (ImageView)contentView.findViewById(R.id.c);

    if (orientation == 0) {
      horizontalScroll = (HorizontalScrollView) contentView.findViewById(R.id.U);
    } else {
      verticalScroll = (ScrollView) contentView.findViewById(R.id.U);
    }

    contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Stores the view and hands it to the window, so preShow finds it set.
    setContentView(contentView);
  }
}
