/*
 * Declares a fixed set of course constants, starting with a value for no course. Each constant's
 * ordinal follows its declaration order, so inserting one mid-list shifts the ordinals of all
 * later ones.
 */
package com.quanodor.common;

public enum Course{
    /*无科目的情况*/ KM_NONE,
    KM_WINDOWSXP,
    KM_WORD2003,
    KM_PPT2003,
    KM_EXCEL2003,
    KM_INTERNET,
    KM_FRONTPAGE,
    KM_WPSOFFICE,
    KM_JSWZ,
    KM_JSYS,
    KM_JSBG,
    KM_CAD2004,
    KM_CADR14,
    KM_PHOTOCS,
    KM_PHOTO6,
    KM_FLASHMX,
    KM_AUTHWARE,
    KM_DREAMWEAVER,
    KM_ACCESS,
    KM_FOXPRO,
    KM_YYT3,
    KM_YYU8,
    KM_PROJECT2000,
    KM_WORD2010,
    KM_PPT2010,
    KM_EXCEL2010,
    KM_WIN7,
    KM_WIN8,
    KM_FRONTPAGE2003,
    KM_REDHAT,
    KM_MYSQL,
    KM_WORD2007,
    KM_PPT2007,
    KM_EXCEL2007,
    KM_REDFLAG,
    KM_MYSQL5,
    KM_TAOBAO,
    KM_TAGENTELEC,
    KM_MATECHEX,
    KM_SITEVIEWECC,
    KM_SEEYONV5,
    KM_KINGDEE12,
    KM_3DERP,
    KM_CNPCAUDIT,
    KM_WINDOWS7,
    KM_INTERWIN7,
    KM_HBCJ, // 河北初级
    KM_HBZJ, // 河北中级
    KM_HBGJ, // 河北高级
    KM_SXZCJSJ, //陕西中初
    KM_JSZCJSJ,//江苏中初
    //江苏科目
    KM_JSAUTOCAD,
    KM_JSINTERNET,
    KM_JSPS,
    /**
     * Adding new constants after this one leaves every existing ordinal unchanged.
     */
    KM_JSOFFICE;
}
