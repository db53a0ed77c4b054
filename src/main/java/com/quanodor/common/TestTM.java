package com.quanodor.common;

public class TestTM {
    int m_testid;
    int m_kmid;
    int m_tmid;
    int m_score;
    int m_identified;	//识别 0: 未答  1：录音， 2：已识别
    /**
     * A double here, unlike TM's int m_jifen, so fractional scores are kept.
     */
    double m_jifen;	    //可能有f浮点分数
    int m_tmindex;
    TM m_pTM;
    PaperPart m_pPart;
}
