package lib.apps.core.app.manager.util;

import com.valdaza.apps.app.manager.types.AppInfo;

import java.util.List;

/** How a list hears of its apps loading. */
public class AppLoader {

    public interface LoadListener {
        void onStart();

        void onSize(int size);

        /** percent: how much of the list has loaded, 0 to 100. */
        void onProgress(AppInfo appInfo, int percent);

        void onFinished(List<AppInfo> appInfo);
    }
}
