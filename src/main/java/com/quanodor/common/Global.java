/*
 * Keeps app-wide static state: storage roots, the course list, the selected course and step
 * playback. It also writes every HTML page under s_root; each page's links call methods on a
 * JavaScript object named quanodor. initKMs builds one KM per course whose assets km.xml opens,
 * and sets s_pKM to the WORD2007 course. The syllabus, guide and video pages call load, which
 * parses chapters, points and questions on first use and then restores saved progress from a .tms
 * file. The other generators read s_pKM directly, so the course must be set, and for question
 * pages already loaded. loadTm must fill s_FrameMgr before genTm draws a step.
 */
package com.quanodor.common;

import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

public class Global {
    public static String s_root = "";          //生成的页面
    public static String s_dataroot = "";      //程序数据
    public static String s_privateroot = "";   //注册信息与做题记录
    public static float density = 1;
    public static int s_screenWidth;
    public static int s_screenHeight;

    public static Vector<KM> s_KMs = new Vector<KM>();
    public static KM s_pKM = null;
    public static Course s_course = Course.KM_NONE;
    public static FrameMgr s_FrameMgr = new FrameMgr();
    public static boolean s_b_autoshowkey = false;   //自动显示答案
    public static boolean s_showsbsdefault = true;   //显示步骤说明

    /**
     * Indexed by TM.m_type, so a type outside 0..4 throws when labelling or counting. Slot 3 has
     * an empty label.
     */
    private static final String[] TYPES = {"操作题", "单选题", "多选题", "", "问答题"};

    //KM_WORD2007 -> WORD2007
    public static String GetCourseName(Course course) {
        return course.name().substring(3);
    }

    //每个带 assets/<course>/km.xml 的科目一个KM
    public static void initKMs() {
        s_KMs.clear();
        // Every Course constant is tried, including KM_NONE. A course whose km.xml is missing, or
        // lacks a numeric size attribute, is skipped by the catch, so s_KMs only holds courses
        // that have the asset.
        for (Course course : Course.values()) {
            String name = GetCourseName(course).toLowerCase();
            KM km = new KM();
            try {
                XmlPullParser parser = openKM(name);
                km.m_name = parser.getAttributeValue(null, "name");
                km.apksize = Integer.parseInt(parser.getAttributeValue(null, "size"));
            } catch (Exception e) {
                continue;
            }
            km.course = course;
            km.m_bianma = course.ordinal();
            km.m_root = s_dataroot + "/" + name;
            // Tests for builtin.flag by opening and closing it. Any exception, such as the file
            // being absent, means the course is not built in.
            try {
                word2007app.myapp.getAssets().open(name + "/builtin.flag").close();
                km.m_isBuiltIn = true;
            } catch (Exception e) {
                km.m_isBuiltIn = false;
            }
            km.m_isFullTk = new File(km.m_root + "/fulltk.flag").exists();
            km.m_regMaster.isReged();
            s_KMs.add(km);
            // If the WORD2007 asset fails to parse, s_pKM keeps its previous value, which is null
            // on the first run. s_course is still set to WORD2007 below.
            if (course == Course.KM_WORD2007) s_pKM = km;
        }
        s_course = Course.KM_WORD2007;
    }

    //打开km.xml, 停在根元素上
    private static XmlPullParser openKM(String name) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(word2007app.myapp.getAssets().open(name + "/km.xml"), "UTF-8");
        // Moves to the root start tag so the caller can read its attributes directly.
        parser.nextTag();
        return parser;
    }

    /**
     * Throws NumberFormatException when the attribute is missing. attr below returns an empty
     * string instead.
     */
    private static int intAttr(XmlPullParser parser, String name) {
        return Integer.parseInt(parser.getAttributeValue(null, name));
    }

    private static String attr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? "" : value;
    }

    /**
     * Clears the three lists first so a reload does not duplicate them. Nesting comes from
     * document order alone: a zsd attaches to the most recent zj and a tm to the most recent zsd.
     * A zsd before any zj, or a tm before any zsd, throws NullPointerException. The catch then
     * leaves the lists partly filled and m_isload false.
     */
    public static void LoadKMFromXML(KM km) {
        km.m_ZJs.clear();
        km.m_TMs.clear();
        km.m_Videos.clear();
        try {
            XmlPullParser parser = openKM(GetCourseName(km.course).toLowerCase());
            ZJ zj = null;
            ZSD zsd = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                String tag = parser.getName();
                if (tag.equals("zj")) {
                    zj = new ZJ();
                    zj.m_id = intAttr(parser, "id");
                    zj.m_kmid = km.m_bianma;
                    zj.m_name = attr(parser, "name");
                    zj.m_video = attr(parser, "video");
                    zj.m_pParent = km;
                    km.m_ZJs.add(zj);

                    // Each chapter yields exactly one Video, named after the chapter, with the
                    // chapter's video filename.
                    Video video = new Video();
                    video.m_kmid = km.m_bianma;
                    video.m_zjid = zj.m_id;
                    video.zj = zj;
                    video.m_filename = zj.m_video;
                    video.m_desc = zj.m_name;
                    km.m_Videos.add(video);
                } else if (tag.equals("zsd")) {
                    zsd = new ZSD();
                    zsd.m_id = intAttr(parser, "id");
                    zsd.m_zjid = zj.m_id;
                    zsd.m_kmid = km.m_bianma;
                    zsd.m_pParent = zj;
                    zsd.m_desc = attr(parser, "desc");
                    zj.m_ZSDs.add(zsd);
                } else if (tag.equals("tm")) {
                    TM tm = new TM();
                    tm.m_id = intAttr(parser, "id");
                    tm.m_type = intAttr(parser, "type");
                    tm.m_kmid = km.m_bianma;
                    tm.m_zjid = zj.m_id;
                    tm.m_zsdid = zsd.m_id;
                    tm.m_pZSD = zsd;
                    tm.m_pKM = km;
                    tm.m_zsddesc = zsd.m_desc;
                    tm.m_tmdesc = attr(parser, "desc");
                    tm.m_opt = attr(parser, "opt");
                    tm.m_ans = attr(parser, "ans");
                    tm.m_fenxi = attr(parser, "fenxi");
                    zsd.m_TMs.add(tm);
                    // m_index is the 1-based position within the point; m_displayindex is the
                    // 1-based position in the whole course. For example, the third question
                    // overall that is first in its point gets m_index 1 and display "3".
                    tm.m_index = zsd.m_TMs.size();
                    km.m_TMs.add(tm);
                    tm.m_displayindex = "" + km.m_TMs.size();
                }
            }
            // Set only when the whole document parsed, so a failed parse is retried on the next
            // load call.
            km.m_isload = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //未加载的科目先加载
    private static void load(KM km) {
        if (!km.m_isload) {
            LoadKMFromXML(km);
            // Status is restored after parsing because loadTMStatus matches saved lines to m_TMs
            // by position.
            loadTMStatus(km);
        }
    }

    private static File statusFile(KM km) {
        return new File(s_privateroot + "/" + GetCourseName(km.course).toLowerCase() + ".tms");
    }

    //做题记录: 第一行 m_tmIndex, 之后每题一行 "m_isDone m_isMastered m_key"
    public static void saveTMStatus(KM km) {
        // Without this check, an unloaded course has empty m_TMs and would overwrite its file with
        // the index line alone.
        if (!km.m_isload) return;
        StringBuilder sb = new StringBuilder();
        sb.append(km.m_tmIndex).append('\n');
        for (TM tm : km.m_TMs) {
            // Example line: "2 0 AC". m_isMastered is written as 1 or 0, and the key comes last so
            // it may contain spaces.
            sb.append(tm.m_isDone).append(' ').append(tm.m_isMastered ? 1 : 0).append(' ').append(tm.m_key).append('\n');
        }
        try {
            FileOutputStream out = new FileOutputStream(statusFile(km));
            out.write(sb.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadTMStatus(KM km) {
        File file = statusFile(km);
        // With no file, the defaults from KM and TM stay in place.
        if (!file.exists()) return;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            // An empty file makes readLine return null; the resulting exception is caught and
            // nothing is restored.
            km.m_tmIndex = Integer.parseInt(br.readLine().trim());
            for (TM tm : km.m_TMs) {
                String line = br.readLine();
                // Fewer lines than questions leaves the remaining questions unchanged. Records
                // follow question order, so reordering km.xml shifts them onto other questions.
                if (line == null) break;
                // A limit of 3 keeps any spaces inside the key. A line with fewer fields throws,
                // and the catch stops at that question.
                String[] fields = line.split(" ", 3);
                tm.m_isDone = Integer.parseInt(fields[0]);
                tm.m_isMastered = fields[1].equals("1");
                tm.m_key = fields[2];
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void writePage(String file, String body) {
        // Every page gets the v(id) helper, which link calls such as AutoReg(v('serial')) use to
        // read an input's value.
        String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
                + "<script>function v(id){return document.getElementById(id).value;}</script></head><body>"
                + body + "</body></html>";
        try {
            FileOutputStream out = new FileOutputStream(s_root + "/" + file);
            out.write(html.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //调用 quanodor 接口的链接
    private static String link(String call, String text) {
        // The call text is inserted verbatim as JavaScript on the quanodor object. Returning false
        // stops the "#" href from navigating.
        return "<p><a href=\"#\" onclick=\"quanodor." + call + ";return false;\">" + text + "</a></p>";
    }

    private static final String RETURN = link("OnReturn('')", "返回");

    private static String version(KM km) {
        // Any version other than VER_SHARE shows the full-version label.
        return km.m_version == Version.VER_SHARE ? "试用版" : "正式版";
    }

    public static void genIndex() {
        String body = "<h2>" + s_pKM.m_name + "</h2><p>" + version(s_pKM) + "</p>"
                + link("ShowVideo()", "视频讲解") + link("ShowExer()", "题库练习")
                + link("ShowKSDG()", "考试大纲") + link("ShowKSZN()", "考试指南")
                + link("ShowKSJQ()", "考试技巧") + link("ShowKM()", "选择科目")
                + link("ShowReg()", "注册");
        // A built-in course without the full bank gets neither the remove link nor the download
        // link.
        if (s_pKM.m_isFullTk) body += link("RemoveTk()", "卸载题库");
        else if (!s_pKM.m_isBuiltIn) body += link("Download()", "下载题库");
        writePage(".index.htm", body);
    }

    public static void genKmlist() {
        String body = "<h2>选择科目</h2>";
        for (KM km : s_KMs) {
            // The argument is m_bianma, the Course ordinal, as a string.
            body += link("ShowCourse('" + km.m_bianma + "')", km.m_name) + "<p>" + version(km) + "</p>";
        }
        writePage(".kmlist.htm", body);
    }

    public static void genKsdg(KM km) {
        load(km);
        String body = "<h2>" + km.m_name + " 考试大纲</h2>";
        for (ZJ zj : km.m_ZJs) {
            body += "<h3>第" + zj.m_id + "章 " + zj.m_name + "</h3><ul>";
            for (Object o : zj.m_ZSDs) {
                ZSD zsd = (ZSD) o;
                // The count shown for each point is the number of questions parsed under it.
                body += "<li>" + zsd.m_desc + "（" + zsd.m_TMs.size() + "题）</li>";
            }
            body += "</ul>";
        }
        writePage(".ksdg.htm", body + RETURN);
    }

    private static void genKszn(String notes) {
        load(s_pKM);
        // Array sized to TYPES. Types with a zero count are left out of the list below, so the
        // empty slot 3 only appears if some question has type 3.
        int[] counts = new int[TYPES.length];
        for (TM tm : s_pKM.m_TMs) counts[tm.m_type]++;
        String body = "<h2>" + s_pKM.m_name + " 考试指南</h2><p>本科目共" + s_pKM.m_ZJs.size() + "章，"
                + s_pKM.m_TMs.size() + "题：</p><ul>";
        for (int i = 0; i < TYPES.length; i++) {
            if (counts[i] > 0) body += "<li>" + TYPES[i] + " " + counts[i] + "题</li>";
        }
        writePage(".kszn.htm", body + "</ul><h3>考试须知</h3><p>" + notes + "</p>" + RETURN);
    }

    public static void genKszn() {
        genKszn("考试在计算机上进行，由系统自动评分。操作题须在指定的软件中完成，请按题目要求操作后再做下一题。");
    }

    public static void genKszn_hb() {
        genKszn("河北考区：考试分初级、中级、高级，请按报考级别选择科目，考试时请携带准考证与身份证。");
    }

    public static void genKszn_js() {
        genKszn("江苏考区：考试采用无纸化方式，请在规定时间内完成全部题目，提前交卷后不能再次进入。");
    }

    public static void genVideo() {
        load(s_pKM);
        String body = "<h2>" + s_pKM.m_name + " 视频讲解</h2>";
        for (Video video : s_pKM.m_Videos) {
            body += link("PlayVideo('" + video.m_filename + "')", "第" + video.m_zjid + "章 " + video.m_desc);
            // The notice is text only; the play link is still written. For example, in the trial
            // word2007.1.mp4 gets no notice but word2007.2.mp4 does.
            if (s_pKM.m_version == Version.VER_SHARE && video.m_filename.indexOf(".1.") < 0) body += "<p>（注册后观看）</p>";
        }
        writePage(".video.htm", body + RETURN);
    }

    public static void genReg(String msg) {
        // The serial input is prefilled from the course's RegMaster and limited to 15 characters.
        String body = "<h2>注册 " + s_pKM.m_name + "</h2><p>注册科目：" + GetCourseName(s_pKM.course) + "</p><p>"
                + version(s_pKM) + "</p><p>机器码：" + RegMaster.m_machine + "</p><p><font color=\"red\">" + msg + "</font></p>"
                + "<p>注册码：<input id=\"serial\" maxlength=\"15\" value=\"" + s_pKM.m_regMaster.serial + "\"></p>"
                + link("AutoReg(v('serial'))", "在线注册") + link("ShowRegManual(v('serial'))", "离线注册")
                + link("CopyReg('')", "复制注册信息");
        writePage(".reg.htm", body);
    }

    public static void genRegProgress() {
        writePage(".regprogress.htm", "<h2>正在注册</h2><p>注册码：" + s_pKM.m_regMaster.serial
                + "</p><p>正在连接注册服务器，请稍候……</p>");
    }

    public static void genRegOffline() {
        String serial = s_pKM.m_regMaster.serial;
        // Keeps the first five and last five characters, so a machine code shorter than five
        // throws. For an 11-character code, only the sixth character drops out.
        String machine = RegMaster.m_machine.substring(0, 5) + RegMaster.m_machine.substring(RegMaster.m_machine.length() - 5);
        // The serial is fixed into the link when the page is built; the authorisation code is read
        // from the input with v('zcm') at click time.
        String body = "<h2>离线注册</h2><p>注册码：" + serial + "</p><p>机器码：" + machine + "</p>"
                + "<p>请将注册码和机器码发给客服，取得10位授权码后填入：</p>"
                + "<p>授权码：<input id=\"zcm\" maxlength=\"10\"></p>"
                + link("RegOffline('" + serial + "',v('zcm'))", "注册");
        writePage(".regoffline.htm", body);
    }

    private static String state(TM tm) {
        // Only 2 counts as correct and -1 as wrong; every other value, including 0, shows as not
        // done.
        return tm.m_isDone == 2 ? "正确" : tm.m_isDone == -1 ? "错误" : "未做";
    }

    public static void genExer() {
        String body = "<h2>" + s_pKM.m_name + " 题库练习</h2><p><label><input type=\"checkbox\""
                + (s_b_autoshowkey ? " checked" : "") + " onclick=\"quanodor.SetDefaultShowKey(this.checked?'1':'0')\">自动显示答案："
                + (s_b_autoshowkey ? "开" : "关") + "</label></p>";
        // i is 1-based because it is the number passed to PlayTM; the list index is i - 1.
        for (int i = 1; i <= s_pKM.m_TMs.size(); i++) {
            TM tm = s_pKM.m_TMs.get(i - 1);
            // Descriptions longer than 20 characters are cut to 20 and followed by an ellipsis.
            String desc = tm.m_tmdesc.length() > 20 ? tm.m_tmdesc.substring(0, 20) + "…" : tm.m_tmdesc;
            body += link("PlayTM('" + i + "')", i + ". [" + TYPES[tm.m_type] + "] " + desc) + "<p>" + state(tm) + "</p>";
        }
        writePage(".exer.htm", body + RETURN);
    }

    //"13" -> "AC"
    private static String letters(String ans) {
        String s = "";
        // '0' maps to '@', because the digit is offset from '1'.
        for (int i = 0; i < ans.length(); i++) s += (char) ('A' + ans.charAt(i) - '1');
        return s;
    }

    private static String head(TM tm) {
        return "<h3>第" + tm.m_displayindex + "题（" + TYPES[tm.m_type] + "）</h3><p>" + tm.m_tmdesc + "</p>";
    }

    private static String fenxi(TM tm) {
        return "<p>分析：" + tm.m_fenxi + "</p>";
    }

    private static String moves(String key) {
        return link("PrevTM(" + key + ")", "上一题") + link("NextTM(" + key + ")", "下一题") + link("ShowExer()", "返回列表");
    }

    //单选题传所选项的序号(从0开始,-1未选), 多选题传所选项的字母
    private static void genChoice(int index, boolean multi) {
        TM tm = s_pKM.m_TMs.get(index - 1);
        // key() returns, as a string, the checked option's 0-based index or "-1" for a single
        // choice, or the checked letters (for example "AC") for a multiple choice. moves then
        // passes that result to PrevTM or NextTM.
        String body = head(tm) + "<script>function key(){var o=document.getElementsByName('opt'),k=" + (multi ? "''" : "-1")
                + ";for(var i=0;i<o.length;i++)if(o[i].checked)" + (multi ? "k+=String.fromCharCode(65+i)" : "k=i")
                + ";return ''+k;}</script>";
        // Options are separated by '|', which is escaped because split takes a regex.
        String[] opts = tm.m_opt.split("\\|");
        for (int i = 0; i < opts.length; i++) {
            String letter = String.valueOf((char) ('A' + i));
            // An option is pre-checked when its letter appears anywhere in the stored m_key.
            body += "<p><label><input type=\"" + (multi ? "checkbox" : "radio") + "\" name=\"opt\""
                    + (tm.m_key.indexOf(letter) >= 0 ? " checked" : "") + ">" + letter + ". " + opts[i] + "</label></p>";
        }
        // The previous answer is shown whenever m_isDone is nonzero.
        if (tm.m_isDone != 0) body += "<p>上次作答：" + tm.m_key + "（" + state(tm) + "）</p>";
        // The answer digits are converted to letters with letters, for example "24" to "BD".
        if (s_b_autoshowkey) body += "<p>正确答案：" + letters(tm.m_ans) + "</p>" + fenxi(tm);
        writePage(".tm.htm", body + moves("key()"));
    }

    public static void genTmSingle(int index) {
        genChoice(index, false);
    }

    public static void genTmMulti(int index) {
        genChoice(index, true);
    }

    public static void genTmReal(int index) {
        TM tm = s_pKM.m_TMs.get(index - 1);
        // The reference answer is always shown here, and navigation sends an empty key.
        writePage(".tm.htm", head(tm) + "<p>参考答案：" + tm.m_ans + "</p>" + fenxi(tm) + moves("''"));
    }

    private static TM findTM(String tmid) {
        for (TM tm : s_pKM.m_TMs) {
            // Matches m_id written in decimal against the string argument; returns null when
            // nothing matches.
            if (String.valueOf(tm.m_id).equals(tmid)) return tm;
        }
        return null;
    }

    //无题库时的操作题: 题目与分析
    public static void genTmText(String tmid) {
        TM tm = findTM(tmid);
        writePage(".tm.htm", head(tm) + fenxi(tm) + "<p>下载题库后可看操作步骤。</p>" + moves("''"));
    }

    //读取 data/<tmid>.ini, 每个 [stepN] 一步: pic 图片, text 说明(可多行)
    public static void loadTm(String tmid) {
        String base = s_pKM.m_isBuiltIn ? GetCourseName(s_pKM.course).toLowerCase() + "/data/" : s_pKM.m_root + "/data/";
        FrameMgr mgr = new FrameMgr();
        mgr.m_id = Integer.parseInt(tmid);
        ConfigReader reader = new ConfigReader(base + tmid + ".ini");
        // Steps are read from step1 upward until the first missing section, so a gap such as a
        // missing step3 ends the list at step2.
        for (int i = 1; reader.get("step" + i) != null; i++) {
            // Only the first pic value of a step is used.
            mgr.m_pics.add((s_pKM.m_isBuiltIn ? "file:///android_asset/" : "file://") + base + reader.get("step" + i, "pic").get(0));
            List<String> text = reader.get("step" + i, "text");
            // Multi-line text is joined with <br>; a step without text gets an empty string.
            mgr.m_texts.add(text == null ? "" : TextUtils.join("<br>", text));
        }
        mgr.m_framecount = mgr.m_pics.size();
        // The previous manager is replaced entirely, so m_Current starts at 0 for the new
        // question.
        s_FrameMgr = mgr;
    }

    //第n步的播放页; 无步骤文件时显示题目
    public static void genTm(String tmid, int n) {
        TM tm = findTM(tmid);
        String body = head(tm);
        // With no steps loaded, the page shows only the question head and navigation.
        if (s_FrameMgr.m_framecount > 0) {
            // n is 1-based; a value outside 1..m_framecount throws from the list lookups below.
            s_FrameMgr.m_Current = n;
            // s_showsbsdefault decides whether the explanation div starts hidden.
            body += "<p><img src=\"" + s_FrameMgr.m_pics.get(n - 1) + "\" width=\"100%\"></p><div id=\"sbs\""
                    + (s_showsbsdefault ? "" : " style=\"display:none\"") + "><p>" + s_FrameMgr.m_texts.get(n - 1) + "</p></div>"
                    + "<p>" + n + " / " + s_FrameMgr.m_framecount + "</p>"
                    + link("PrevStep()", "上一步") + link("NextStep()", "下一步") + link("ShowSlide()", "自动播放")
                    + link("ShowSBS();var d=document.getElementById('sbs').style;d.display=d.display=='none'?'':'none'", "显示/隐藏说明");
        }
        // These navigation calls carry no arguments, unlike the answer pages' moves.
        writePage(".step.htm", body + link("PrevTM()", "上一题") + link("NextTM()", "下一题") + link("Finish()", "返回列表"));
    }
}
