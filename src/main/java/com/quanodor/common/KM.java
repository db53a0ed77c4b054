/*
 * Holds one course: its Course identity and ordinal code, name, data folder, registration object,
 * the chapters, questions and videos filled by Global, and flags for loaded, downloaded full bank
 * and built-in bank.
 */
package com.quanodor.common;

import java.util.Vector;

public class KM {
    public Course course;
    public int m_bianma;            //科目编码(course.ordinal())
    public String m_name = "";
    public String m_root = "";      //题库目录
    public int apksize;             //题库大小(MB)
    public Version m_version = Version.VER_SHARE;
    public RegMaster m_regMaster = new RegMaster();

    public Vector<ZJ> m_ZJs = new Vector<ZJ>();
    public Vector<TM> m_TMs = new Vector<TM>();
    public Vector<Video> m_Videos = new Vector<Video>();
    public int m_tmIndex;           //上次练习到第几题(从1开始)

    public boolean m_isload;
    public boolean m_isFullTk;      //已下载完整题库
    public boolean m_isBuiltIn;     //内置题库

    /**
     * Links the registration object back to its course.
     */
    public KM() {
        m_regMaster.km = this;
    }
}
