/*
 * Tests the hot-topic and hot-data DAO singletons against the app database. Before each test a new
 * process is simulated and a uniquely named user signs in, so the tests do not share rows with
 * each other or with earlier runs.
 */
package com.jh.square.db.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jh.mvp.TestServer;
import com.jh.square.SquareScreens;
import com.jh.square.bean.HotData;
import com.jh.square.bean.HotTopicDTO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The square's cached hot topics and hot data, as a refresh reads and replaces them. */
@RunWith(RobolectricTestRunner.class)
public class HotCacheDaoTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Before
    public void newProcess() {
        // A new process and a fresh user name come before every test, so no DAO rows or singleton
        // state carry over from another test.
        SquareScreens.newProcess();
        SquareScreens.signIn(SquareScreens.uniqueName("cache"));
    }

    @Test
    public void aRefreshReadsEveryTopicAboveTheShownOne() {
        HotTopicDao dao = HotTopicDao.getInstance(RuntimeEnvironment.getApplication());
        List<HotTopicDTO> topics = new ArrayList<HotTopicDTO>();
        for (int count = 1; count <= 5; count++) {
            HotTopicDTO topic = new HotTopicDTO();
            topic.setId("t" + count);
            topic.setTopicId("t" + count);
            topic.setTopicName("Topic " + count);
            topic.setCount(count);
            topics.add(topic);
        }
        // Stores five topics, t1 to t5, whose counts are 1 to 5.
        dao.insertHotTopDataBat(topics);

        // Topic 1 is shown and the server's page held two, but four topics rank above it.
        List<HotTopicDTO> newer = dao.getHotTopic(1, 2, 0);
        // All four topics that rank above t1 are returned, not just two, with the highest count
        // (t5) first.
        assertEquals(4, newer.size());
        assertEquals("t5", newer.get(0).getTopicId());
    }

    @Test
    public void clearingHotDataEmptiesTheTableAfterAnUpdate() {
        HotDataDao dao = HotDataDao.getInstance(RuntimeEnvironment.getApplication());
        List<HotData> items = new ArrayList<HotData>();
        for (int i = 1; i <= 2; i++) {
            HotData item = new HotData();
            item.setId("h" + i);
            item.setRecommendId("r" + i);
            item.setTitle("Hot " + i);
            items.add(item);
        }
        dao.insertHotDataBat(items);
        // An update comes before the clear, so the test checks that clear still empties the table
        // once a row has been updated.
        dao.updateHotData(items.get(0));

        dao.clear();
        assertTrue(dao.getHotData().isEmpty());
    }
}
