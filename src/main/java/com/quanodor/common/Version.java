package com.quanodor.common;

/**
 * VER_SHARE is what Register returns when no license code matches, and NextTM limits it to 40 TMs.
 */
public enum Version {
    VER_SHARE,	//试做(Share)
    VER_MINI,	//短时间使用
    VER_PART,	//部分试做(Part)
    VER_FULL,   //全用
    VER_SENIOR, //老用户
    VER_MOBI,   //新一代
}
