/*
 * Exercises the exercise list and the question player: answering and judging, moving between
 * questions and step frames, showing keys, the resume prompt, saving answers and ConfigReader
 * parsing. excel() moves to course 33, whose bank is built in. word() stays on the start course
 * and dismisses the no-bank alert. Assertions read the shared state in Global.s_pKM and
 * Global.s_FrameMgr.
 */
package com.quanodor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExerTest {
    /** The phone on excel2007, whose bank is built in. */
    static Phone excel() {
        Phone phone = new Phone();
        // Course 33 is chosen first, then back returns to the index, where ShowExer opens that
        // course's list.
        phone.tap("ShowCourse", "33");
        phone.back();
        phone.tap("ShowExer");
        return phone;
    }

    /** The phone on word2007, without a bank: ShowExer loads it, then alerts. */
    static Phone word() {
        Phone phone = new Phone();
        phone.tap("ShowExer");
        phone.click(DialogInterface.BUTTON_POSITIVE);
        return phone;
    }

    static TM tm(int index) {
        // PlayTM numbers start at 1 while m_TMs starts at 0, so question 1 is element 0.
        return Global.s_pKM.m_TMs.get(index - 1);
    }

    @org.junit.Test
    public void exerciseListNeedsABank() {
        Phone phone = new Phone();
        // Without a bank on the start course, ShowExer only raises a dialog and the page stays on
        // the index.
        phone.tap("ShowExer");
        assertNotNull(phone.dialog());
        assertEquals(".index.htm", phone.page());
        phone = excel();
        assertEquals(".exer.htm", phone.page());
        String html = phone.html();
        assertTrue(html.contains("PlayTM('1')") && html.contains("PlayTM('5')") && html.contains("[问答题]"));
        assertTrue(html.contains("SetDefaultShowKey"));
    }

    @org.junit.Test
    public void choiceAnswersAreJudgedAgainstTheKey() {
        Phone phone = excel();
        // Each row holds the question number, the answer passed to NextTM, the expected m_isDone
        // and the expected m_key. For question 2, answer "1" gives 2 with key "B", "0" gives -1
        // with key "A", and "-1" gives -1 with an empty key. For question 3, "DB" is judged right
        // against the key BD shown below and is stored as typed.
        String[][] answers = {{"2", "1", "2", "B"}, {"2", "0", "-1", "A"}, {"2", "-1", "-1", ""},
                {"3", "DB", "2", "DB"}, {"3", "B", "-1", "B"}, {"3", "ABD", "-1", "ABD"}, {"3", "BC", "-1", "BC"}};
        for (String[] answer : answers) {
            phone.tap("PlayTM", answer[0]);
            phone.tap("NextTM", answer[1]);
            phone.back();
            TM tm = tm(Integer.parseInt(answer[0]));
            assertEquals(Arrays.toString(answer), Integer.parseInt(answer[2]), tm.m_isDone);
            assertEquals(Arrays.toString(answer), answer[3], tm.m_key);
            assertEquals(tm.m_isDone == 2, tm.m_isMastered);
        }
        phone.tap("PlayTM", "2");
        // Rows run in order, so question 2's last answer was "-1", which both the player and the
        // list report as wrong.
        assertTrue(phone.html().contains("上次作答：（错误）"));
        phone.tap("ShowExer");
        assertTrue(phone.html().contains("错误"));
    }

    @org.junit.Test
    public void prevAndNextWalkAcrossTypes() {
        Phone phone = word();
        phone.tap("PlayTM", "1");
        // Without a bank, question 1 shows its text together with a download notice.
        assertTrue(phone.html().contains("新建一个空白文档") && phone.html().contains("下载题库后"));
        // An empty answer still moves on to question 2.
        phone.tap("NextTM", "");
        assertEquals(".tm.htm", phone.page());
        assertTrue(phone.html().contains("第2题（单选题）"));
        phone.tap("PlayTM", "4");
        phone.tap("NextTM", "-1");
        // Moving on from question 4 lands in PlayTMActivity; Finish leaves it again.
        assertTrue(phone.front() instanceof PlayTMActivity);
        assertTrue(phone.html().contains("将当前文档切换为大纲视图"));
        phone.tap("Finish");
        phone.tap("PlayTM", "7");
        phone.tap("NextTM", "A");
        // Next and prev cross from a multi-choice question to a question-and-answer one and back.
        assertTrue(phone.html().contains("第8题（问答题）") && phone.html().contains("参考答案：在文档中查找"));
        phone.tap("PrevTM", "");
        assertTrue(phone.html().contains("第7题（多选题）"));
    }

    @org.junit.Test
    public void autoShowKeyShowsTheRightAnswer() {
        Phone phone = excel();
        phone.tap("PlayTM", "3");
        // Keys stay hidden by default; once SetDefaultShowKey is set to 1, the next PlayTM shows
        // the right answer and its explanation.
        assertFalse(phone.html().contains("正确答案"));
        phone.tap("SetDefaultShowKey", "1");
        phone.tap("PlayTM", "3");
        assertTrue(phone.html().contains("正确答案：BD") && phone.html().contains("IF 是逻辑函数"));
    }

    @org.junit.Test
    public void lastIndexOverTenOffersToGoOn() {
        Phone phone = word();
        phone.tap("PlayTM", "14");
        assertTrue(phone.html().contains("第14题（问答题）"));
        phone.tap("PlayTM", "2");
        // After question 14 has been opened, tapping any other question first asks whether to go
        // back to 14.
        assertTrue(org.robolectric.Shadows.shadowOf(phone.dialog()).getMessage().toString().contains("第14题"));
        phone.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(phone.html().contains("第14题（问答题）"));
        phone.tap("PlayTM", "3");
        // Declining opens the tapped question and moves m_tmIndex to it.
        phone.click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(phone.html().contains("第3题"));
        assertEquals(3, Global.s_pKM.m_tmIndex);
    }

    @org.junit.Test
    public void answersSavedByShowCourseShowAfterANewStart() {
        Phone phone = excel();
        phone.tap("PlayTM", "2");
        phone.tap("NextTM", "1");
        // Switching course with ShowCourse saves the answer, so it survives onCreate. m_tmIndex
        // comes back as 3, one past the answered question 2.
        phone.tap("ShowCourse", "31");
        phone.app.onCreate();
        phone = excel();
        assertTrue(phone.html().contains("Excel 2007 工作簿默认的扩展名…</a></p><p>正确"));
        assertEquals(3, Global.s_pKM.m_tmIndex);
        assertEquals("B", tm(2).m_key);
    }

    @org.junit.Test
    public void stepPlayerWalksFramesAndQuestions() {
        Phone phone = excel();
        phone.tap("PlayTM", "4");
        assertTrue(phone.front() instanceof PlayTMActivity);
        assertTrue(phone.html().contains("excel2007/data/2004_1.png") && phone.html().contains("1 / 3"));
        phone.tap("NextStep");
        assertTrue(phone.html().contains("2004_2.png") && phone.html().contains("输入 =SUM(A2:C2)"));
        phone.tap("PrevStep");
        // m_Current counts from 1: NextStep reached frame 2 and PrevStep brought it back to 1.
        assertEquals(1, Global.s_FrameMgr.m_Current);
        phone.tap("ShowSBS");
        phone.tap("NextStep");
        // With the step text toggled off by ShowSBS, the next frame renders that text hidden.
        assertTrue(phone.html().contains("<div id=\"sbs\" style=\"display:none\"><p>输入"));
        phone.tap("ShowSBS");
        phone.tap("ShowSlide");
        // ShowSlide restarts the player at frame 1 even though it was on frame 2.
        assertEquals(1, Global.s_FrameMgr.m_Current);
        assertTrue(phone.html().contains("2004_1.png"));
        phone.tap("NextTM");
        assertTrue(phone.html().contains("简述相对引用"));
        phone.tap("NextTM");
        // Question 5 is the last one, so NextTM from it returns to MainActivity.
        assertTrue(phone.front() instanceof MainActivity);
        phone.tap("PlayTM", "1");
        phone.tap("NextTM");
        phone.tap("NextTM");
        assertTrue(phone.html().contains("属于统计函数"));
        phone.tap("PrevTM");
        assertTrue(phone.html().contains("工作簿默认的扩展名"));
        // Two NextTM taps from question 1 reach question 3, and PrevTM returns to 2, which
        // m_tmIndex records.
        assertEquals(2, Global.s_pKM.m_tmIndex);
        phone.tap("Finish");
        assertTrue(phone.front() instanceof MainActivity);
        assertEquals(".exer.htm", phone.page());
    }

    @org.junit.Test
    public void configReaderRulesThatStepFilesRestOn() throws Exception {
        // Creating the Phone sets up Global.s_dataroot for the ini file.
        new Phone();
        File ini = new File(Global.s_dataroot, "rules.ini");
        FileOutputStream out = new FileOutputStream(ini);
        // The file is GB2312 text. Section names are lower-cased and keys are matched without
        // regard to case, with values trimmed. Lines starting with # are skipped. Repeated keys
        // collect in order, and a value splits at its first '='. A repeated [step1] header adds to
        // the earlier section. [a b] is not a section, so x=y falls into step1, and free=1, which
        // comes before any section, belongs to none.
        out.write(("free=1\n# [step9]\n[Step1]\n  Pic = a.png  \ntext=第一行\nTEXT=a=b\n[step2]\n[step1]\nk=v\n[a b]\nx=y\n").getBytes("GB2312"));
        out.close();
        ConfigReader reader = new ConfigReader(ini.getPath());
        assertEquals(Arrays.asList("a.png"), reader.get("STEP1", "pic"));
        assertEquals(Arrays.asList("第一行", "a=b"), reader.get("step1", "text"));
        assertNull(reader.get("step9"));
        assertEquals(Arrays.asList("step1", "step2"), new java.util.ArrayList<String>(new java.util.TreeSet<String>(reader.get().keySet())));
        assertEquals(Arrays.asList("v"), reader.get("step1", "k"));
        assertEquals(Arrays.asList("y"), reader.get("step1", "x"));
        assertTrue(reader.get("step2").isEmpty());
        assertNull(reader.get("step1", "missing"));
    }
}
