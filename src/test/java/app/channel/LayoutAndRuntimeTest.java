/*
 * Checks several single-purpose behaviors of ChannelHandler under Robolectric, each test building
 * it with a different target and int: counting spans, reading a child's layout bounds, building a
 * DeliveryRuntime from a ProviderBundle, counting a latch down per completed task, and setting and
 * clearing a stream sink.
 */
package app.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import inject.Dependency;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reply.SinkHolder;

import startup.Initializer;

import support.ProviderBundle;

import tasks.PendingTask;

import transport.DeliveryRuntime;
import transport.Job;

import widget.ItemLayout;
import widget.ItemLayoutParams;

@RunWith(RobolectricTestRunner.class)
public class LayoutAndRuntimeTest {
    @Test
    public void countSpansCountsOnlyCompleteLines() {
        // Only whole spans count: 5 items at 2 per span make 2 full spans and the leftover item is
        // dropped, while 6 make 3 and 0 make 0.
        assertEquals(2, ChannelHandler.countSpans(5, 2));
        assertEquals(3, ChannelHandler.countSpans(6, 2));
        assertEquals(0, ChannelHandler.countSpans(0, 2));
    }

    @Test
    public void childBoundsIncludeDecorInsetsMarginsAndPadding() {
        ItemLayout layout = new ItemLayout(RuntimeEnvironment.getApplication());
        layout.setPaddingRelative(24, 0, 16, 0);
        View child = new View(RuntimeEnvironment.getApplication());
        ItemLayoutParams params = new ItemLayoutParams(200, 50);
        params.decorInsets.set(8, 0, 8, 0);
        params.setMargins(4, 0, 4, 0);
        layout.addView(child, params);
        layout.layout(0, 0, 1080, 100);
        // The child is placed after the parent's layout call, so its bounds are 100 to 300 when
        // the offsets are read.
        child.layout(100, 0, 300, 50);

        ChannelHandler bounds = new ChannelHandler(layout, 0);
        // The start offset takes the decor inset and the start margin off the child's left edge,
        // 100 - 8 - 4 = 88, and the end offset adds them to its right edge, 300 + 8 + 4 = 312.
        assertEquals(88, bounds.getStartOffset(child));
        assertEquals(312, bounds.getEndOffset(child));
        // The expected count equals the start padding of 24, and the remaining extent is the width
        // less the end padding, 1080 - 16 = 1064.
        assertEquals(24, bounds.getItemCount());
        assertEquals(1064, bounds.getRemainingExtent());
        assertSame(child, bounds.getViewAt(0));
    }

    @Test
    public void createStateBuildsTheRuntimeFromTheBundleInOrder() {
        Dependency[] dependencies = {new Dependency(), new Dependency(), new Dependency(), new Dependency()};
        Job[] jobs = {new Job(), new Job()};
        Initializer initializer = new Initializer();
        ProviderBundle bundle = new ProviderBundle(dependencies[0], dependencies[1], dependencies[2], dependencies[3],
                jobs[0], jobs[1], initializer);

        DeliveryRuntime runtime = (DeliveryRuntime) new ChannelHandler(bundle, 0).createState();
        // The arrays must match element by element, so the bundle's four dependencies and two jobs
        // must come out in the order they went in.
        assertArrayEquals(dependencies, runtime.dependencies);
        assertArrayEquals(jobs, runtime.jobs);
        assertSame(initializer, runtime.initializer);
    }

    @Test
    public void eachCompletedTaskCountsTheLatchDown() {
        CountDownLatch latch = new CountDownLatch(2);
        ChannelHandler listener = new ChannelHandler(latch, 0);
        listener.onComplete(new PendingTask());
        // Each onComplete counts the latch down by one, from 2 to 1 and then to 0.
        assertEquals(1, latch.getCount());
        listener.onComplete(new PendingTask());
        assertEquals(0, latch.getCount());
    }

    @Test
    public void listeningSetsTheSinkAndCancelClearsIt() {
        SinkHolder holder = new SinkHolder();
        ChannelHandler stream = new ChannelHandler(holder, 0);
        channel.StreamSink sink = event -> { };
        stream.setHandler(sink);
        assertSame(sink, holder.sink);
        stream.onCancel();
        assertNull(holder.sink);
    }
}
