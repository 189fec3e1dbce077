/*
 * Gson maps each JSON key named in @SerializedName to its field; FromDate and ToDate stay as
 * unparsed strings.
 */
package com.lorrevio.ilc;

import com.google.gson.annotations.SerializedName;

public class NotificationAlertModel {

    @SerializedName("NotificationId")
    public int notification_id;

    @SerializedName("NotificationMessage")
    public String notification_msg;

    @SerializedName("FromDate")
    public String fromDate;

    @SerializedName("ToDate")
    public String toDate;

}
