package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

/** A custom analytics event: its type, start time, clicks, attributes and total time. */
public class Event {
    public int m_type;
    public long m_beginTime_int;
    public int m_clickNum;
    public String m_dict;
    public long m_totalTime;
}
