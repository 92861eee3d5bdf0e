/*
 * Serves the builder's item list to a list or grid as CheckedTextView rows, reading builder.items
 * on every call, so count, items and enabled state follow whatever the builder holds at that
 * moment. Each row uses the multiple-choice layout in multi-choice mode and the single-choice
 * layout otherwise, and shows the item's text, subtext, leading icon, enabled state and check
 * state. An item's own text color and size take precedence over the adapter-wide ones, and -1 at
 * both levels leaves the layout's themed value.
 */
package app.dialog;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * The rows of an AlertDialog's list or grid: an item's icon and text, its subtext on a second
 * line, and a check mark for items with a check state. -1 leaves a color or size as themed.
 */
class ItemAdapter extends BaseAdapter {

    /**
     * Adapter-wide fallbacks, used only for items whose own value is -1; the size is applied in
     * sp.
     */
    int itemTextColor = -1;
    int itemTextSize = -1;

    private final AlertDialog.Builder builder;

    ItemAdapter(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    List<AlertDialog.ListItem> getItems() {
        return builder.items;
    }

    @Override
    public int getCount() {
        return builder.items.size();
    }

    @Override
    public AlertDialog.ListItem getItem(int position) {
        return builder.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlertDialog.ListItem item = getItem(position);
        int layout = builder.listMode == AlertDialog.LIST_MODE_MULTI_CHOICE
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice;
        CheckedTextView view = (CheckedTextView) LayoutInflater.from(builder.context).inflate(layout, parent, false);
        // The subtext goes on a second line of the same view, so one CheckedTextView holds both.
        view.setText(item.subtext == null ? item.text : item.text + "\n" + item.subtext);
        view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        view.setEnabled(item.enabled);
        // A null check state means the item has no check mark, so the drawable is removed rather
        // than shown unchecked.
        if (item.checked == null) {
            view.setCheckMarkDrawable(null);
        } else {
            view.setChecked(item.checked);
        }
        // Example: an item color of -1 with an adapter color set takes the adapter color; with
        // both -1 no color is set.
        int color = item.primaryTextColor != -1 ? item.primaryTextColor : itemTextColor;
        if (color != -1) view.setTextColor(color);
        int size = item.primaryTextSize != -1 ? item.primaryTextSize : itemTextSize;
        if (size != -1) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        if (item.primaryTypeface != null) view.setTypeface(item.primaryTypeface);
        return view;
    }
}
