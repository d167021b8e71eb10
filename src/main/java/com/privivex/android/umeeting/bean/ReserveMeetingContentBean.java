/*
 * Result of reserving a meeting, wrapping the reserved meeting details.
 */
package com.privivex.android.umeeting.bean;

import com.privivex.android.umeeting.model.MeetingInfo;

public class ReserveMeetingContentBean extends ResultBean{
	public MeetingInfo content;
}
