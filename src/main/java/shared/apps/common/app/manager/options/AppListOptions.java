package shared.apps.common.app.manager.options;

/** How an app list looks: background, layout, and what each item shows. */
public class AppListOptions {

    public enum Background { Transparent, Gradient }

    public enum Layout { Simple_List, Detailed_List, Simple_Grid, Detailed_Grid }

    public Background background = Background.Transparent;
    public Layout layout = Layout.Detailed_List;
    public boolean showDetails = true, showCheckBoxes = true, showSize = true, tintIcons;
}
