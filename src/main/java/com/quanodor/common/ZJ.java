/*
 * Holds an id, name, parent KM, video name and a Vector of ZSD entries, which the constructor
 * creates empty.
 */
package com.quanodor.common;

import java.util.Vector;

public class ZJ {
    public int m_id;
    public int m_kmid;
    public String m_name;
    public KM m_pParent;
    public String m_video;

    public Vector m_ZSDs;

    public ZJ() {
        m_ZSDs = new Vector();
    }
}
