/*
 * Holds one test session: its records, questions and parts as untyped Vectors, which the
 * constructor creates empty, plus timing, score and status fields.
 */
package com.quanodor.common;

import java.util.Vector;

public class Test {
    int m_testid;
    String m_name;
    int m_kmid;
    int m_type;
    String m_file;									    //文件
    public Vector m_Records;							//试记录
    public Vector m_TMs;
    public Vector m_Parts;
    long m_start;										//开始时间
    long m_lastchange;
    long m_end;											//结束时间
    int m_timeused;
    int m_score;										    //个人得分
    int m_lastscore;
    int m_totalscore;									//答题总分
    boolean m_isCheat;									//作弊
    boolean m_existed;
    boolean m_isDirty;

    public Test() {
        m_Records = new Vector();
        m_TMs = new Vector();
        m_Parts = new Vector();
    }
}
