package app.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.res.AssetManager;
import android.net.Uri;

import datasource.SourceInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

import loader.LoaderRegistry;
import loader.SizedCache;

import manifest.StreamManifest;

import media.ParseError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestAndLoaderTest {
    private static final Uri MANIFEST_URI = Uri.parse("https://example.test/live/manifest.xml");

    private static Object parse(InputStream in) throws IOException {
        // The input is wrapped in a SourceInputStream, and the manifest URI becomes the manifest's
        // base URI.
        return new ChannelHandler(7).parseXml(MANIFEST_URI, new SourceInputStream(in));
    }

    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parseXmlReadsTheRootAndItsStreams() throws Exception {
        StreamManifest manifest = (StreamManifest) parse(xml("<?xml version=\"1.0\"?>"
                + "<Media duration=\"60\" live=\"true\">"
                + "<Stream type=\"video\" bitrate=\"800\"><Chunk t=\"0\"/></Stream>"
                + "<Stream type=\"audio\"/></Media>"));

        assertEquals(MANIFEST_URI.toString(), manifest.baseUri);
        // Only Stream elements become entries, each as a map of its attributes in document order;
        // the nested Chunk element adds no stream of its own.
        assertEquals(Map.of("duration", "60", "live", "true"), manifest.attributes);
        assertEquals(2, manifest.streams.size());
        assertEquals(Map.of("type", "video", "bitrate", "800"), manifest.streams.get(0));
        assertEquals(Map.of("type", "audio"), manifest.streams.get(1));
    }

    @Test
    public void malformedXmlIsAParseErrorAndAStreamFailureStaysItself() throws Exception {
        try {
            parse(xml("<Media><Stream></Media>"));
            // fail() throws AssertionError, which neither catch block takes, so reaching it fails
            // the test.
            fail();
        } catch (ParseError expected) {
        }
        IOException failure = new IOException("connection reset");
        try {
            parse(new InputStream() {
                @Override
                public int read() throws IOException {
                    throw failure;
                }
            });
            fail();
        } catch (IOException e) {
            // The very same exception object comes back, so a read failure is rethrown unchanged
            // and is not turned into a ParseError.
            assertSame(failure, e);
        }
    }

    @Test
    public void anAssetUriLoadsTheAssetsBytes() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        String path = "images/android-logo-mask.png";
        byte[] expected;
        // The expected bytes come straight from the AssetManager, so the comparison needs no fixed
        // copy of the asset.
        try (InputStream in = assets.open(path)) {
            expected = in.readAllBytes();
        }

        ChannelHandler factory = new ChannelHandler(assets, 12);
        try (InputStream in = factory.createDecoder(new LoaderRegistry()).load(Uri.parse("file:///android_asset/" + path)).a()) {
            assertArrayEquals(expected, in.readAllBytes());
        }
    }

    @Test
    public void aUrlModelLoadsThroughTheModelCache() throws Exception {
        File file = File.createTempFile("model", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        String model = file.toURI().toString();
        ChannelHandler factory = new ChannelHandler(18);
        // The factory's target is itself a ChannelHandler whose target is the cache, which lets
        // the test inspect the cache and seed it directly.
        SizedCache cache = (SizedCache) ((ChannelHandler) factory.target).target;

        try (InputStream in = factory.createDecoder(new LoaderRegistry()).load(model).a()) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
        // Loading a model stores its parsed URL under the model string.
        assertEquals(new URL(model), cache.get(model));
        // A cached model is not parsed again: its URL comes from the cache.
        cache.put("cached-model", new URL(model));
        try (InputStream in = factory.createDecoder(new LoaderRegistry()).load("cached-model").a()) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
    }

    @Test
    public void theModelCacheDropsTheLeastRecentlyUsedUrl() {
        SizedCache cache = new SizedCache(2);
        cache.put("a", 1);
        cache.put("b", 2);
        cache.get("a");
        // With room for two entries, reading "a" makes it the most recently used, so adding "c"
        // drops "b".
        cache.put("c", 3);
        assertEquals(Set.of("a", "c"), cache.keySet());
    }
}
