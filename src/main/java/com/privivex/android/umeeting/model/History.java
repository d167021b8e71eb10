/*
 * Records one past meeting: an entry name, the meeting title, the host phone, and parallel
 * participant name and phone arrays. getString and getInstance use the same ",,"-joined,
 * count-prefixed format as Group, with the title and host phone added after the name. On reading,
 * a repeated first phone number is removed.
 */
package com.privivex.android.umeeting.model;

/**
 * 历史实体
 */
public class History
{
	public int num;
	public boolean isDel;
	public String historyName;
	public String meetingTitle;
	public String hostTel;
	public String[] nameStr;
	public String[] phoneStr;

	public History(String historyName, String meetingTitle, String hostTel, String[] nameStr, String[] phoneStr)
	{
		this(false, historyName, meetingTitle, hostTel, nameStr, phoneStr);
	}

	public History(boolean isDel, String historyName, String meetingTitle, String hostTel, String[] nameStr,
			String[] phoneStr)
	{
		this.isDel = isDel;
		this.historyName = historyName;
		this.meetingTitle = meetingTitle;
		this.hostTel = hostTel;
		this.nameStr = nameStr;
		this.phoneStr = phoneStr;
	}
	
	/**
	 * Field order is isDel, historyName, meetingTitle, hostTel, then the name count and names,
	 * then the phone count and phones. For example, empty arrays end the string with "0,,0,,".
	 */
	public String getString()
	{
		String str = "";
		str += isDel + ",,";
		str += historyName + ",,";
		str += meetingTitle + ",,";
		str += hostTel + ",,";
		if(nameStr == null || nameStr.length == 0)
		{
			str += "0" + ",,";
		}
		else
		{
			str += nameStr.length + ",,";
			for(int i = 0; i < nameStr.length; i++)
			{
				str += nameStr[i] + ",,";
			}
		}
		if(phoneStr == null || phoneStr.length == 0)
		{
			str += "0" + ",,";
		}
		else
		{
			str += phoneStr.length + ",,";
			for(int i = 0; i < phoneStr.length; i++)
			{
				str += phoneStr[i] + ",,";
			}
		}
		return str;
	}
	
	/**
	 * Returns null for null or empty input, or when parsing or indexing throws partway through. In
	 * either case no partial History is returned.
	 */
	public static History getInstance(String str)
	{
		History history = null;
		if(str == null || str.length() == 0)
		{
			return history;
		}
		try
		{
			String[] tempStr = str.split(",,");
			int tempInt = 0;
			boolean isDel = Boolean.parseBoolean(tempStr[tempInt++]);
			String historyName = tempStr[tempInt++];
			String meetingTitle = tempStr[tempInt++];
			String hostTel = tempStr[tempInt++];
			int num = Integer.parseInt(tempStr[tempInt++]);
			String[] nameStr = new String[num];
			for(int i = 0; i < num; i++)
			{
				nameStr[i] = tempStr[tempInt++];
			}
			num = Integer.parseInt(tempStr[tempInt++]);
			String[] phoneStr = new String[num];
			for(int i = 0; i < num; i++)
			{
				phoneStr[i] = tempStr[tempInt++];
			}
			
			//首两个号码相同时去掉第一个成员
			if(phoneStr != null && phoneStr.length > 2 && phoneStr[0].equals(phoneStr[1]))
			{
				// Applies only when there are more than two phones and the first two are equal, so
				// a pair like {"5","5"} is kept. For example, phones {"5","5","7"} become
				// {"5","7"}, and the first name is dropped along with the first phone. Both new
				// arrays are sized and filled from nameStr's length, so this step assumes the name
				// and phone counts are equal.
				String[] temp_nameStr = new String[nameStr.length - 1];
				String[] temp_phoneStr = new String[nameStr.length - 1];
				for(int i = 1; i < nameStr.length; i++)
				{
					temp_nameStr[i - 1] = nameStr[i];
					temp_phoneStr[i - 1] = phoneStr[i];
				}
				nameStr = temp_nameStr;
				phoneStr = temp_phoneStr;
			}
			
			history = new History(isDel, historyName, meetingTitle, hostTel, nameStr, phoneStr);
		}
		catch(Exception e)
		{
		}
		return history;
	}
}
