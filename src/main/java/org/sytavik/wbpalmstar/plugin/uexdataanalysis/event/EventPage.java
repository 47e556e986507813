/*
 * A page-view event: which page, its visit index in the session, the next page and the time spent
 * there. Start and end times are kept in memory only to compute the stay duration, and just the
 * summary fields go to JSON. Equality uses the visit index alone, which is what lets
 * EventAppReport replace a repeated last page.
 */
package org.sytavik.wbpalmstar.plugin.uexdataanalysis.event;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.LogUtils;

public class EventPage extends EventBase implements IAppEvent {

    public static final String TAG = "EventPage";

    /**
     * Timestamps default to construction time and counters to zero, so a fresh event serializes
     * without null numbers.
     */
    private Long createdAtMs = System.currentTimeMillis();
    private int pageViewCntInSession = 0;
    private String pageId;
    private int visitIndex = 0;
    private String nextPage;
    private Long stayDurationSecs = 0L;
    /**
     * pageStartAtMillis and pageEndAtMillis are never written to or read from JSON; they feed only
     * the duration calculation.
     */
    private long pageEndAtMillis = System.currentTimeMillis();
    private long pageStartAtMillis = System.currentTimeMillis();

    public EventPage() {
        super();
    }

    public EventPage(EventBase baseEvent) {
        super(baseEvent);
        eventTypeName = TAG;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put(JK_CREATED_AT_MILLIS, createdAtMs);
            jo.put(JK_PAGE_VIEW_COUNT_IN_SESSION, pageViewCntInSession);
            jo.put(JK_PAGE_ID, pageId);
            jo.put(JK_VISIT_INDEX, visitIndex);
            jo.put(JK_NEXT_PAGE, nextPage);
            jo.put(JK_STAY_DURATION_SECONDS, stayDurationSecs);
        } catch (JSONException e) {
            LogUtils.oe(TAG + " toJSONObject", e);
        }

        return jo;
    }

    @Override
    public void initWithJSONObject(JSONObject jsonObject) throws Exception {
        try {
            createdAtMs = jsonObject.getLong(JK_CREATED_AT_MILLIS);
            pageViewCntInSession = jsonObject.getInt(JK_PAGE_VIEW_COUNT_IN_SESSION);
            pageId = jsonObject.getString(JK_PAGE_ID);
            visitIndex = jsonObject.getInt(JK_VISIT_INDEX);
            // nextPage is optional, so a missing key here does not stop the read, unlike the
            // required keys around it.
            nextPage = jsonObject.optString(JK_NEXT_PAGE);
            // If any required key before this line is missing, the read stops early and
            // stayDurationSecs keeps its previous value.
            stayDurationSecs = jsonObject.getLong(JK_STAY_DURATION_SECONDS);
        } catch (Exception e) {
            LogUtils.oe(TAG + " initWithJSONObject", e);
        }
    }

    public int getPageViewCntInSession() {
        return pageViewCntInSession;
    }

    public void setPageViewCntInSession(int pageViewCntInSession1) {
        pageViewCntInSession = pageViewCntInSession1;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId1) {
        pageId = pageId1;
    }

    public int getVisitIndex() {
        return visitIndex;
    }

    public void setVisitIndex(int visitIndex1) {
        visitIndex = visitIndex1;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage1) {
        nextPage = nextPage1;
    }

    public Long getStayDurationSecs() {
        return stayDurationSecs;
    }

    public void setStayDurationSecs(Long stayDurationSecs1) {
        stayDurationSecs = stayDurationSecs1;
    }

    public long getPageStartAtMillis() {
        return pageStartAtMillis;
    }

    public void setPageStartAtMillis(long pageStartAtMillis1) {
        pageStartAtMillis = pageStartAtMillis1;
    }

    /**
     * Adds the elapsed whole seconds to stayDurationSecs instead of overwriting it, so repeated
     * start and end pairs add up. Integer division truncates: a start of 1000 and an end of 4500
     * add 3, not 3.5. An end before the start subtracts.
     */
    public void setPageEndAtMillisAndComputeDurationSecs(long pageEndAtMillis1) {
        pageEndAtMillis = pageEndAtMillis1;
        stayDurationSecs += (pageEndAtMillis - pageStartAtMillis) / 1000;
    }

    @Override
    public boolean equals(Object obj) {
        boolean r = false;
        if (obj != null) {
            if (obj instanceof EventPage) {
                EventPage other = (EventPage) obj;
                if (other.visitIndex == this.visitIndex) {
                    r = true;
                }
            }
        }

        LogUtils.i(TAG, "equals?" + r);
        return r;
    }

}
