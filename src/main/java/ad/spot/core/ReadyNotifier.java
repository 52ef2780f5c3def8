package ad.spot.core;

/**
 * Calls the spot's loader, if one is set.
 */
public final class ReadyNotifier implements Runnable{
    public final SpotContainer holder;

    public ReadyNotifier(SpotContainer holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        // The loader is read when run() executes, not at construction, so a loader set later is
        // still called.
        SpotLoader loader = holder.spot.loader;
        if (loader != null) {
            loader.load();
        }
    }
}
