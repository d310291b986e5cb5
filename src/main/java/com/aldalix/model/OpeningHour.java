/*
 * One opening-hours entry: a day with an open time and a close time, an hours type and a status.
 * All values are strings that default to empty.
 */
package com.aldalix.model;

public class OpeningHour {

    private String id = "";
    private String hoursType = "";
    private String day = "";
    private String openTime = "";
    private String closeTime = "";
    private String status = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setHoursType(String hoursType) {
        this.hoursType = hoursType;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDay() {
        return day;
    }

    /**
     * Returns the same day value as getDay.
     */
    public String getDayName() {
        return day;
    }

    /**
     * setStartTime and setOpenTime write the same openTime field, so whichever call runs last
     * wins.
     */
    public void setStartTime(String startTime) {
        this.openTime = startTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getOpenTime() {
        return openTime;
    }

    /**
     * Likewise, setEndTime and setCloseTime share the closeTime field.
     */
    public void setEndTime(String endTime) {
        this.closeTime = endTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
