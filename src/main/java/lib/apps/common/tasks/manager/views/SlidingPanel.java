/*
 * setup wires two header/body pairs inside menu, the memory section and the minfree section. Each
 * header click switches its body between VISIBLE and GONE and plays a slide animation in the
 * matching direction. menu must already contain all four ids when setup runs.
 */
package lib.apps.common.tasks.manager.views;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.jrummyapps.rominstaller.R;

/** The side menu's sections: a tap on a section's header slides its body open or closed. */
public class SlidingPanel {

    private final Activity activity;
    private final View menu;

    public SlidingPanel(Activity activity, View menu) {
        this.activity = activity;
        this.menu = menu;
    }

    public void setup() {
        toggles(R.id.task_memory_header, R.id.task_memory_section);
        toggles(R.id.task_minfree_header, R.id.task_minfree_section);
    }

    private void toggles(int headerId, int bodyId) {
        // The body is looked up once, at setup time, and captured by the listener.
        final View body = menu.findViewById(bodyId);
        menu.findViewById(headerId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than VISIBLE, including INVISIBLE, counts as closed, so the tap
                // opens the body.
                boolean open = body.getVisibility() != View.VISIBLE;
                body.setVisibility(open ? View.VISIBLE : View.GONE);
                // Opening slides in from the left and closing slides out to the right.
                body.startAnimation(AnimationUtils.loadAnimation(activity,
                        open ? android.R.anim.slide_in_left : android.R.anim.slide_out_right));
            }
        });
    }
}
