/*
 * Plain record of one video's file name, description, position range, length, time used, score,
 * start and stop times, and dirty and existence flags.
 */
package com.quanodor.common;

public class Video {
    public int m_kmid;
    public int m_zjid;
    public ZJ zj;
    public int m_zsdid;
    public String m_filename;
    public String m_desc;
    public int m_startpos;
    public int m_endpos;
    public int m_length;					//总长
    public int m_timeused;					//用时
    public int m_jifen;						//得分
    public int m_status;					//0 接收 1 观摩
    public long m_starttime;				//开始
    public long m_endtime;					//停止
    public boolean m_existed;
    public boolean m_isDirty;
    public long m_lastchange;
}
