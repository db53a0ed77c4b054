/*
 * Holds the picture URL and explanation text for each playback step of one question, plus the step
 * count and the current step.
 */
package com.quanodor.common;

import java.util.Vector;

public class FrameMgr {
    public int m_id;            //题目ID
    public int m_Current;       //当前步骤(从1开始)
    public int m_framecount;
    public Vector<String> m_pics = new Vector<String>();   //每步的图片
    public Vector<String> m_texts = new Vector<String>();  //每步的说明
}
