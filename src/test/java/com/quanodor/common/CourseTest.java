/*
 * Robolectric tests that start the app through Phone, tap interface methods and read the generated
 * HTML. They check the course list's codes, the syllabus chapters and point counts, and the
 * guide's per-type counts and regional notes. They also check the video list's trial lock, the
 * playback path and the return from the player.
 */
package com.quanodor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.quanodor.word2007.R;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {
    @org.junit.Test
    public void courseListLinksEachCourseByItsCode() {
        Phone phone = new Phone();
        phone.tap("ShowKM");
        String html = phone.html();
        // (?s) lets .* span line breaks; [^>]* keeps the code and the course name inside one link
        // tag.
        assertTrue(html.matches("(?s).*ShowCourse\\('31'\\)[^>]*>Word 2007 中文字处理.*"));
        assertTrue(html.matches("(?s).*ShowCourse\\('33'\\)[^>]*>Excel 2007 电子表格.*"));
        phone.back();
        assertEquals(".index.htm", phone.page());
    }

    @org.junit.Test
    public void syllabusListsChaptersAndPointsFromKmXml() {
        Phone phone = new Phone();
        phone.tap("ShowKSDG");
        String html = phone.html();
        assertTrue(html.contains("第1章 文档的基本操作") && html.contains("第3章 表格与页面设置"));
        assertTrue(html.contains("字体与段落格式（3题）"));
    }

    @org.junit.Test
    public void guideCountsTheCourseAndGivesItsRegionsNotes() {
        Phone phone = new Phone();
        phone.tap("ShowKSZN");
        String html = phone.html();
        assertTrue(html.contains("共3章，15题") && html.contains("操作题 4题") && html.contains("单选题 5题")
                && html.contains("多选题 4题") && html.contains("问答题 2题"));
        // The test expects ShowKSZN to choose its regional notes from Global.s_course.
        Global.s_course = Course.KM_HBZJ;
        phone.tap("ShowKSZN");
        assertTrue(phone.html().contains("河北"));
        Global.s_course = Course.KM_JSAUTOCAD;
        phone.tap("ShowKSZN");
        assertTrue(phone.html().contains("江苏"));
    }

    @org.junit.Test
    public void videoListPlaysTheFirstChapterAndBackReturnsToIt() {
        Phone phone = new Phone();
        phone.tap("ShowVideo");
        String html = phone.html();
        assertTrue(html.contains("PlayVideo('word2007.1.mp4')") && html.contains("PlayVideo('word2007.3.mp4')"));
        assertTrue(html.contains("注册后观看"));
        // The second argument fills the filename parameter of PlayVideo.
        phone.tap("PlayVideo", "word2007.1.mp4");
        VideoView video = (VideoView) phone.front().findViewById(R.id.videoView);
        // The video is expected to play from the course's data folder under video/.
        assertEquals(Global.s_pKM.m_root + "/video/word2007.1.mp4", shadowOf(video).getVideoURIString());
        // Back from the player returns to MainActivity, still on the video list page.
        phone.back();
        assertTrue(phone.front() instanceof MainActivity);
        assertEquals(".video.htm", phone.page());
    }
}
