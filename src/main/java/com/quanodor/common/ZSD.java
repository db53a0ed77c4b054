/*
 * Holds one ZSD entry with its parent ZJ, description, video and read progress, plus a Vector of
 * TM items that the constructor creates empty.
 */
package com.quanodor.common;

import java.util.Vector;

public class ZSD {
    int m_id;
    int m_zjid;
    int m_kmid;
    int m_require;  //字数或时间
    ZJ m_pParent;
    String m_desc;
    long m_videolen; //视频文件长度
    long m_videoread; //视频文件已读长度
    String m_video;

    public Vector m_TMs;  //题指针，用于记录每题难度等标识 ...

    public ZSD() {
        m_TMs = new Vector();
    }
}
