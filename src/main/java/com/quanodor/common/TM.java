package com.quanodor.common;

/**
 * One question. m_id is the key passed to Global.loadTm and genTm.
 */
public class TM {
    public int m_id;
    public int m_kmid;
    public int m_zjid;
    public int m_zsdid;
    public int m_index;//题目在章节中顺序
    public String m_displayindex = ""; //题目显示序号
    public ZSD m_pZSD;
    public int m_diff;  //0 secret 1 easy 2 normal 3 hard 4 superhard
    public int m_type;  //0 <选择 1 多选 2 填空 3 判断 4 问答 5 问答 >
    public int m_pscore;   //实做分数
    public String m_zsddesc = ""; //题目知识点
    public String m_tmdesc = "";  //题目描述
    public String m_opt = "";	  //选择题选择项
    public String m_ans = "";	  //学生答案
    public String m_key = "";	  //正确答案
    public String m_fenxi = "";   //题目分析
    public int m_fscore;   //标准分数
    public int m_result;  //判对、半对、判错(m_right)，False不参分、True参分(m_score)
    public int m_jifen;  //实做结果（学生答案）分(只有新需记分题目)
    public int m_rights; //规则次数
    //m_isFav m_isError等标识点错题、识记、掌握
    public boolean m_isFav;  //true if it's a element in the Fav
    public boolean m_isError; //true if it's a element in the Error
    public boolean m_isMastered; //true if it's a elements in the Mastered
    public boolean m_isFavReviewed; //true if it's reviewed
    public boolean m_isErrorReviewed; //true if it's reviewed
    public int m_isDone;   //0: never; 1. right; 2. partial; 3. wrong
    public boolean m_isTestScored;	//是否考试评分了
    public boolean m_isTiyan;	    //如果是试做，没有修改做法,false.
    public boolean m_isDirty;
    public boolean m_existed;
    public boolean m_firstright; //是否是首次做对
    public boolean m_score;      //是否参分
    public int m_posx;
    public int m_posy;
    public long m_starttime;
    public long m_endtime;
    public int m_status; //0: 做题中 1: 考试中 2: 抄题回忆
    public KM m_pKM;

    /**
     * Counts as mastered after 3 or more rights, or if the first attempt was right.
     */
    public boolean isMaster() {
        return this.m_rights >= 3 || this.m_firstright;
    }
}
