// Stand-in for StandOut (wei.mark.standout, floating windows for services), which no registry
// serves. Written from the project's calls, with StandOut's member names, on plain WindowManager:
// a window per id with a title bar (hide, close), moved by dragging, and a notification while
// windows run or are hidden.
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StandOutWindow extends Service {

    public static final int DEFAULT_ID = 0;
    public static final String ACTION_SHOW = "SHOW";
    public static final String ACTION_HIDE = "HIDE";
    public static final String ACTION_CLOSE = "CLOSE";
    private static final String CHANNEL = "standout";

    /** The windows of each StandOutWindow class, shown or hidden, by id. */
    private static final Map<Class<?>, SparseArray<Window>> windows = new HashMap<Class<?>, SparseArray<Window>>();

    /** Bits returned by {@link #getFlags}. */
    public static class StandOutFlags {
        /** A title bar with the title, hide and close buttons. */
        public static final int FLAG_DECORATION_SYSTEM = 1;
        /** Dragging the body moves the window. */
        public static final int FLAG_BODY_MOVE_ENABLE = 1 << 1;
        /** The window can be hidden to the notification. */
        public static final int FLAG_WINDOW_HIDE_ENABLE = 1 << 2;
        /** A tap raises the window above the others. */
        public static final int FLAG_WINDOW_BRING_TO_FRONT_ON_TAP = 1 << 3;
        /** The window stays inside the screen. */
        public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 4;
        /** Not acted on by this stand-in. */
        public static final int FLAG_WINDOW_PINCH_RESIZE_ENABLE = 1 << 5;
        /** Not acted on by this stand-in. */
        public static final int FLAG_WINDOW_FOCUS_INDICATOR_DISABLE = 1 << 6;
        /** Not acted on by this stand-in. */
        public static final int FLAG_ADD_FUNCTIONALITY_DROP_DOWN_DISABLE = 1 << 7;
    }

    /** An item of the title bar's drop-down menu. */
    public static class DropDownListItem {
    }

    // ---- what a floating window tells about itself ----

    /** Puts the window's content into its body. */
    protected abstract void createAndAttachView(int id, FrameLayout frame);

    /** getAppIcon */
    protected abstract int getAppIcon();

    /** getAppName */
    protected abstract String getAppName();

    /** getParams */
    protected abstract LayoutParams getParams(int id, Window window);

    /** getFlags */
    protected int getFlags(int id) {
        return 0;
    }

    /** getTitle */
    protected String getTitle(int id) {
        return getAppName();
    }

    /** getThemeStyle */
    protected int getThemeStyle() {
        return 0;
    }

    /** getHiddenIcon */
    protected int getHiddenIcon() {
        return getAppIcon();
    }

    /** getDropDownItems */
    protected List<DropDownListItem> getDropDownItems(int id) {
        // Nothing in this stub reads these items: its title bar has no drop-down menu, while
        // StandOut opens one from the window's icon.
        return new ArrayList<DropDownListItem>();
    }

    /** getShowAnimation */
    protected Animation getShowAnimation(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    }

    /** getHideAnimation */
    protected Animation getHideAnimation(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    /** getPersistentNotificationTitle */
    protected String getPersistentNotificationTitle(int id) {
        return getAppName() + " Running";
    }

    /** getPersistentNotificationMessage */
    protected String getPersistentNotificationMessage(int id) {
        return "";
    }

    /** getPersistentNotificationIntent */
    protected Intent getPersistentNotificationIntent(int id) {
        return null;
    }

    /** getHiddenNotificationTitle */
    protected String getHiddenNotificationTitle(int id) {
        return getAppName() + " Hidden";
    }

    /** getHiddenNotificationMessage */
    protected String getHiddenNotificationMessage(int id) {
        return "";
    }

    /** getHiddenNotificationIntent */
    protected Intent getHiddenNotificationIntent(int id) {
        return null;
    }

    /** Data sent by another window. */
    protected void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
    }

    // ---- ids and intents ----

    /** Shows window id of the class, or brings it back from hidden. */
    public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_SHOW).putExtra("id", id)
                .setData(Uri.parse("standout://" + cls.getName() + "/" + id));
    }

    private Intent intent(String action, int id) {
        return getShowIntent(this, getClass(), id).setAction(action);
    }

    private SparseArray<Window> myWindows() {
        SparseArray<Window> mine = windows.get(getClass());
        if (mine == null) windows.put(getClass(), mine = new SparseArray<Window>());
        return mine;
    }

    /** Whether window id is open (shown or hidden). */
    public boolean isExistingId(int id) {
        return myWindows().get(id) != null;
    }

    /** The lowest id no window of this class has. */
    public int getUniqueId() {
        int id = DEFAULT_ID;
        while (isExistingId(id)) id++;
        return id;
    }

    // ---- the service ----

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int id = intent.getIntExtra("id", DEFAULT_ID);
            if (ACTION_SHOW.equals(intent.getAction())) show(id);
            else if (ACTION_HIDE.equals(intent.getAction())) hide(id);
            else if (ACTION_CLOSE.equals(intent.getAction())) close(id);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        SparseArray<Window> mine = myWindows();
        for (int i = mine.size() - 1; i >= 0; i--) close(mine.keyAt(i));
        super.onDestroy();
    }

    private WindowManager windowManager() {
        return (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    public void show(int id) {
        Window window = myWindows().get(id);
        if (window == null) {
            window = new Window(id);
            myWindows().put(id, window);
        } else if (window.shown) {
            return;
        }
        windowManager().addView(window, window.params);
        window.shown = true;
        Animation animation = getShowAnimation(id);
        if (animation != null) window.body.startAnimation(animation);
        // Only an ongoing notification is posted; StandOut passes it to startForeground, so there
        // the service runs in the foreground and here it does not.
        notify(id, getPersistentNotificationTitle(id), getPersistentNotificationMessage(id), getPersistentNotificationIntent(id), getAppIcon());
    }

    public void hide(int id) {
        Window window = myWindows().get(id);
        if (window == null || !window.shown || (getFlags(id) & StandOutFlags.FLAG_WINDOW_HIDE_ENABLE) == 0) return;
        Animation animation = getHideAnimation(id);
        if (animation != null) window.body.startAnimation(animation);
        windowManager().removeView(window);
        window.shown = false;
        notify(id, getHiddenNotificationTitle(id), getHiddenNotificationMessage(id), getHiddenNotificationIntent(id), getHiddenIcon());
    }

    public void close(int id) {
        Window window = myWindows().get(id);
        if (window == null) return;
        if (window.shown) windowManager().removeView(window);
        myWindows().remove(id);
        if (myWindows().size() == 0) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getClass().hashCode());
            stopSelf();
        }
    }

    private void notify(int id, String title, String message, Intent intent, int icon) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, getAppName(), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(message).setOngoing(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getService(this, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(getClass().hashCode(), builder.build());
    }

    // ---- the window ----

    /** StandOutLayoutParams: size, position and minimum size of a window, in pixels. */
    public class LayoutParams extends WindowManager.LayoutParams {
        /** AUTO_POSITION: the window is placed by its id, cascading from the top left. */
        public static final int AUTO_POSITION = Integer.MIN_VALUE + 1;
        /**
         * Stored but never read in this stub; StandOut keeps a window it resizes at least this
         * size.
         */
        public int minWidth, minHeight;

        public LayoutParams(int id, int w, int h, int xpos, int ypos, int minWidth, int minHeight) {
            super(w, h, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_TOUCH_MODAL | FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
            DisplayMetrics display = getResources().getDisplayMetrics();
            x = xpos != AUTO_POSITION ? xpos : (id * 100) % Math.max(1, display.widthPixels - w);
            y = ypos != AUTO_POSITION ? ypos : (id * 100) % Math.max(1, display.heightPixels - h);
            this.minWidth = minWidth;
            this.minHeight = minHeight;
        }
    }

    /** A floating window: its decoration and the body the subclass fills. */
    public class Window extends FrameLayout {
        public final int id;
        public final FrameLayout body;
        final StandOutWindow.LayoutParams params;
        boolean shown;
        private float touchX, touchY;
        private int startX, startY;

        Window(final int id) {
            super(getThemeStyle() != 0 ? new ContextThemeWrapper(StandOutWindow.this, getThemeStyle()) : StandOutWindow.this);
            this.id = id;
            int flags = getFlags(id);
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            body = new FrameLayout(getContext());
            if ((flags & StandOutFlags.FLAG_DECORATION_SYSTEM) != 0) {
                LinearLayout titleBar = new LinearLayout(getContext());
                titleBar.setBackgroundColor(Color.DKGRAY);
                TextView title = new TextView(getContext());
                title.setText(getTitle(id));
                title.setTextColor(Color.WHITE);
                titleBar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
                if ((flags & StandOutFlags.FLAG_WINDOW_HIDE_ENABLE) != 0) {
                    titleBar.addView(button(android.R.drawable.arrow_down_float, ACTION_HIDE));
                }
                titleBar.addView(button(android.R.drawable.ic_menu_close_clear_cancel, ACTION_CLOSE));
                titleBar.setOnTouchListener(mover);
                column.addView(titleBar, new LinearLayout.LayoutParams(-1, -2));
            }
            if ((flags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0) body.setOnTouchListener(mover);
            column.addView(body, new LinearLayout.LayoutParams(-1, 0, 1));
            addView(column, new FrameLayout.LayoutParams(-1, -1));
            createAndAttachView(id, body);
            params = getParams(id, this);
        }

        private View button(int icon, final String action) {
            ImageButton button = new ImageButton(getContext());
            button.setImageResource(icon);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startService(intent(action, id));
                }
            });
            return button;
        }

        private final OnTouchListener mover = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP) != 0 && shown) {
                            windowManager().removeView(Window.this);
                            windowManager().addView(Window.this, params);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        params.x = startX + (int) (event.getRawX() - touchX);
                        params.y = startY + (int) (event.getRawY() - touchY);
                        if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE) != 0) {
                            DisplayMetrics display = getResources().getDisplayMetrics();
                            params.x = Math.max(0, Math.min(params.x, display.widthPixels - params.width));
                            params.y = Math.max(0, Math.min(params.y, display.heightPixels - params.height));
                        }
                        windowManager().updateViewLayout(Window.this, params);
                        return true;
                    default:
                        return false;
                }
            }
        };
    }
}
