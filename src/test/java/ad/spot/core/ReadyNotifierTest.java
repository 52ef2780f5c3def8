/*
 * Checks that ReadyNotifier looks up the spot's loader when it runs: without one it does nothing,
 * and a loader set afterwards runs once.
 */
package ad.spot.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReadyNotifierTest {
    @Test
    public void runsTheLoaderTheSpotHasWhenItRunsAndNothingWithoutOne() {
        AdSpot spot = new AdSpot("p", "m", "a");
        ReadyNotifier notifier = new ReadyNotifier(new SpotContainer(spot));
        notifier.run();
        int[] runs = {0};
        spot.loader = () -> runs[0]++;
        notifier.run();
        assertEquals(1, runs[0]);
    }
}
