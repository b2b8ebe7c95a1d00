/*
 * Robolectric tests of the related-apps screen and its adapter. cache seeds the screen's own
 * preference file with an update date and project XML; the screen shows that cache while it is
 * fresh and otherwise tries the feed, falling back to a bundled list of seven apps when offline or
 * when the fetch fails. open waits on the main looper for the list, because that fallback arrives
 * later. One test serves icons from a local HTTP server to check that recycled rows never show
 * another project's late icon and that icon loading shares a bounded set of Volley worker threads;
 * others check install links and XML parsing.
 */
package com.taltalix.beading_braceletes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OurProjectsActivityTest {

    /**
     * Two projects: one with every tag and an icon under the reserved .invalid domain, so it never
     * loads, and one whose store link names this app, which the adapter leaves out of the shown
     * list.
     */
    private static final String CACHED = "<Projects><Project><Order>1</Order><Name>Cached App</Name>"
            + "<Description>From the cache</Description><Icon>http://icons.invalid/a.png</Icon>"
            + "<Url>https://play.google.com/store/apps/details?id=com.example.cached</Url>"
            + "<StoreUrl>market://details?id=com.example.cached</StoreUrl></Project>"
            + "<Project><Name>This App</Name><StoreUrl>market://details?id=com.taltalix.beadingjewelrymaking</StoreUrl></Project></Projects>";

    private final Application app = RuntimeEnvironment.getApplication();

    private void cache(int daysAgo, String xml) {
        Calendar day = Calendar.getInstance();
        // Moving back daysAgo whole days from today lets the tests put the stored date on either
        // side of the 30-day limit.
        day.add(Calendar.DATE, -daysAgo);
        app.getSharedPreferences(OurProjectsActivity.class.getName(), Context.MODE_PRIVATE).edit()
                .putString(OurProjectAdapter.LastUpdatedDate, new SimpleDateFormat("dd.MM.yy").format(day.getTime()))
                .putString(OurProjectAdapter.LastRelatedProjects, xml).commit();
    }

    private static void goOffline(Context context) {
        // A null active network makes connectivity checks report no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until done holds, for up to 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms give the 10 s bound, and each round idles the main looper so
        // results posted from worker threads get delivered; on timeout it returns quietly and the
        // caller's assertions fail instead.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the screen and waits for the list, which a failed fetch fills later. */
    private OurProjectAdapter open() throws InterruptedException {
        OurProjectsActivity activity = Robolectric.setupActivity(OurProjectsActivity.class);
        OurProjectAdapter adapter = (OurProjectAdapter) ((RecyclerView) activity.findViewById(R.id.lvProjects)).getAdapter();
        await(() -> adapter.getItemCount() > 0);
        return adapter;
    }

    private static void assertBundled(OurProjectAdapter adapter) {
        // The bundled list has seven apps whose icons are drawable resources, palm first and yoga
        // last.
        assertEquals(7, adapter.getItemCount());
        assertEquals("Palm Reading Personality Test", adapter.projectList.get(0).name);
        assertEquals(R.drawable.palm, adapter.projectList.get(0).iconid);
        assertEquals(R.drawable.yoga, adapter.projectList.get(6).iconid);
    }

    @Test
    public void offlineWithoutCacheShowsTheBundledApps() throws Exception {
        goOffline(app);
        assertBundled(open());
    }

    @Test
    public void freshCacheIsShownWithoutThisApp() throws Exception {
        cache(0, CACHED);
        OurProjectAdapter adapter = open();
        assertEquals(1, adapter.getItemCount());
        assertEquals("Cached App", adapter.projectList.get(0).name);
        // A cached project carries iconid -1, unlike the bundled ones, which name drawable
        // resources.
        assertEquals(-1, adapter.projectList.get(0).iconid);
    }

    @Test
    public void cacheIsKeptFor30DaysThenTheFeedIsTried() throws Exception {
        cache(29, CACHED);
        assertEquals("Cached App", open().projectList.get(0).name);
        // 31 days is past the limit, so the screen turns to the feed instead of the cache.
        cache(31, CACHED);
        // the feed can't be reached here, so the bundled list stands in
        assertBundled(open());
    }

    private static long dispatchers() {
        // Counts live Volley NetworkDispatcher threads in the whole JVM; Volley starts four per
        // request queue by default, so a rise of at most four means the rows share one queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    private static ImageView icon(OurProjectAdapter.ViewHolder row) {
        return row.getCardView().findViewById(R.id.ProjectImage);
    }

    /** Waits until the row shows a downloaded icon. */
    private static void awaitIcon(OurProjectAdapter.ViewHolder row) throws InterruptedException {
        await(() -> icon(row).getDrawable() != null);
        assertNotNull(icon(row).getDrawable());
    }

    @Test
    public void reusedRowsShowOnlyTheirOwnProjectsIcon() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/palm.png"));
        CountDownLatch late = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The handler runs on a thread pool, so the held request for a.png does not block the
        // others; c.png gets a 404 with a length of -1, meaning no body.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try {
                // Requests for a's icon wait on the latch, so its response can be made to arrive
                // after its row has been reused.
                if (path.equals("/a.png")) late.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            boolean found = !path.equals("/c.png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String icons = "http://localhost:" + server.getAddress().getPort();
        StringBuilder xml = new StringBuilder("<Projects>");
        for (String name : new String[] {"a", "b", "c"})
            xml.append("<Project><Name>").append(name).append("</Name><Icon>").append(icons).append('/').append(name)
                    .append(".png</Icon><StoreUrl>market://details?id=").append(name).append("</StoreUrl></Project>");
        cache(0, xml.append("</Projects>").toString());
        try {
            OurProjectAdapter adapter = open();
            FrameLayout list = new FrameLayout(app);
            // Both holders are created straight from the adapter inside a throwaway parent, so the
            // test decides itself when each one is bound and reused.
            OurProjectAdapter.ViewHolder row = adapter.onCreateViewHolder(list, 0);
            OurProjectAdapter.ViewHolder other = adapter.onCreateViewHolder(list, 0);
            long before = dispatchers();
            // Position 1 is b, whose icon is served at once.
            adapter.onBindViewHolder(row, 1);
            awaitIcon(row);
            // reused for a, whose icon comes later: b's icon goes at once
            adapter.onBindViewHolder(row, 0);
            // Rebinding must clear the previous icon at once rather than leave b's image on a row
            // that now shows a.
            assertNull(icon(row).getDrawable());
            // reused again for c, whose icon never comes: a's late icon must not show in it
            adapter.onBindViewHolder(row, 2);
            // other also asks for a's icon, so waiting for other's icon proves that a's late
            // response has come back; row, now bound to c, whose request fails, must still be
            // empty afterwards.
            adapter.onBindViewHolder(other, 0);
            late.countDown();
            awaitIcon(other);
            // One more idle delivers any callbacks still queued before the final check.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(icon(row).getDrawable());
            // the rows share one queue of worker threads
            assertTrue(dispatchers() - before <= 4);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void installOpensTheStoreLinkElseTheWebLink() throws Exception {
        goOffline(app);
        OurProjectsActivity activity = Robolectric.setupActivity(OurProjectsActivity.class);
        RecyclerView list = activity.findViewById(R.id.lvProjects);
        // Offline, row 0 is the bundled palm app; Robolectric does not check activities by
        // default, so the market intent is started even though nothing resolves it.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnInstallRelated).performClick();
        assertEquals(Uri.parse("market://details?id=com.taltalix.palmreadingpersonalitytest&referrer=utm_source%3Dbead"),
                shadowOf(app).getNextStartedActivity().getData());

        String web = "https://play.google.com/store/apps/details?id=com.taltalix.palmreadingpersonalitytest&referrer=utm_source%3Dbead";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web link gets a resolving activity; with activity checks on, the market intent
        // has no handler and fails, so the tap falls back to the web link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnInstallRelated).performClick();
        assertEquals(Uri.parse(web), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void parseFillsProjectsFromTheirTags() throws Exception {
        // A Name outside any Project is dropped, the tags the second project lacks stay null, and
        // a document without Project elements gives an empty list.
        List<OurProject> projects = MyTestUtils.ParseOurProjectsXML(
                "<Projects><Name>Before</Name><Project><Order>3</Order><Name>A</Name><Description>D</Description>"
                        + "<Icon>I</Icon><Url>U</Url><StoreUrl>S</StoreUrl></Project><Project><Name>B</Name></Project></Projects>");
        assertEquals(2, projects.size());
        OurProject a = projects.get(0);
        assertEquals("A|D|I|U|S|3", a.name + "|" + a.description + "|" + a.icon + "|" + a.url + "|" + a.storeurl + "|" + a.order);
        assertEquals("B", projects.get(1).name);
        assertNull(projects.get(1).storeurl);
        assertTrue(MyTestUtils.ParseOurProjectsXML("<Projects><Name>Alone</Name></Projects>").isEmpty());
    }
}
