package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.Date;

/**
 * A row of the meet list: a meet on a day, or a day's placeholder (no meet).
 */
public class MeetListItem {
    private Date date;
    private String dateKey;
    private final UserBinder meet;

    public MeetListItem(Date date, String dateKey, UserBinder meet) {
        this.date = date;
        this.dateKey = dateKey;
        this.meet = meet;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDateKey() {
        return dateKey;
    }

    public void setDateKey(String dateKey) {
        this.dateKey = dateKey;
    }

    public UserBinder getMeet() {
        return meet;
    }
}
