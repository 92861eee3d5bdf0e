/*
 * Holds the data for one popup menu entry: a title string or title resource id, an icon drawable
 * or image resource id, text and icon colors, a caller-chosen position, and the row View built for
 * it. ActionPopup reads these values when it builds the row and stores the row back with setView.
 */
package popup;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Action item, displayed as menu with icon and text.
 *
 */
public class ActionItem {

  private String title;
  private Drawable icon;
  private View view;
  /**
   * ActionPopup treats -1 as "not set" for the image id, text color and icon color and skips
   * applying them; titleResId starts at 0, which ActionPopup also treats as unset.
   */
  private int imageResId = -1, titleResId, position = -1, textColor = -1, iconColor = -1;
  /**
   * While false, which is the default, a click on the item marks it selected and dismisses the
   * popup.
   */
  private boolean sticky;


  /* -------------------- Constructor -------------------- */
  public ActionItem(int position, String title, Drawable icon) {
    this.title = title;
    this.icon = icon;
    this.position = position;
  }
  public ActionItem() {
    // Position -1 and no title or icon, so ActionPopup shows an empty row until a title or image
    // is set.
    this(-1, null, null);
  }


  /* -------------------- Getters -------------------- */

  public int getPosition() {
    return position;
  }
  public int getImageResId() {
    return imageResId;
  }
  public Drawable getIcon() {
    return icon;
  }
  public int getIconColor() {
    return iconColor;
  }
  public int getTitleResId() {
    return titleResId;
  }
  public int getTextColor() {
    return textColor;
  }
  public String getTitle() {
    return title;
  }
  public View getView() {
    return view;
  }
  public boolean isSticky() {
    return sticky;
  }


  /* -------------------- Setters -------------------- */

  public void setImageResId(int imageResId) {
    this.imageResId = imageResId;
  }
  public void setIcon(Drawable icon) {
    this.icon = icon;
  }
  public void setIconColor(int iconColor) {
    this.iconColor = iconColor;
  }
  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }
  public void setTitleResId(int titleResId) {
    this.titleResId = titleResId;
  }
  public void setView(View view) {
    // ActionPopup stores the inflated row here right after adding it to its container.
    this.view = view;
  }
}
