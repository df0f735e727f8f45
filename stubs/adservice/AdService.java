package adservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the ad service, which is not rebuilt here: it starts for the running app, tells the
 * caller when it is ready, and then answers every banner request with no ad.
 */
public final class AdService {
  private static Context startedFor;

  private AdService() { }

  public static boolean isStarted(Context context) {
    return startedFor == context.getApplicationContext();
  }

  public static void start(Context context, Runnable onReady) {
    Context application = context.getApplicationContext();
    new Handler(Looper.getMainLooper()).post(() -> {
      startedFor = application;
      onReady.run();
    });
  }

  public static View requestBanner(Context context, String placement) {
    return null;
  }
}
