package shared.apps.common.task.manager.options;

/** How the task list looks: background, layout, icon tint and the detail line. */
public class TaskListOptions {

    public enum Background { Transparent, Gradient }

    public enum Layout { Simple_List, Detailed_List, Simple_Grid, Detailed_Grid }

    public Background background = Background.Transparent;
    public Layout layout = Layout.Detailed_List;
    public boolean tintIcons, showDetails = true;
}
