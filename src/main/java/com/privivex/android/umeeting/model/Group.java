/*
 * Stores a named contact group as parallel name and phone arrays and flattens it to and from one
 * text string joined by ",,". getString writes isDel, the group name, then each array as a count
 * followed by its items. getInstance reads the fields back in that same order, so the two methods
 * must change together.
 */
package com.privivex.android.umeeting.model;

/**
 * 分组实体
 * 
 */
public class Group
{
	public int num;
	public boolean isDel;
	public String groupName;
	public String[] nameStr;
	public String[] phoneStr;

	public Group(String groupName, String[] nameStr, String[] phoneStr)
	{
		this(false, groupName, nameStr, phoneStr);
	}

	public Group(boolean isDel, String groupName, String[] nameStr,
			String[] phoneStr)
	{
		this.isDel = isDel;
		this.groupName = groupName;
		this.nameStr = nameStr;
		this.phoneStr = phoneStr;
	}
	
	/**
	 * Example: isDel false, name "A", names {"x"}, phones {"1"} gives "false,,A,,1,,x,,1,,1,,". A
	 * null or empty array writes only the count 0. Values that themselves contain ",," would split
	 * into extra fields on reading.
	 */
	public String getString()
	{
		String str = "";
		str += isDel + ",,";
		str += groupName + ",,";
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
	 * Returns null for null or empty input, or if any parse or index step throws, such as a count
	 * larger than the fields that follow. String.split drops the trailing empty token left by the
	 * final ",,". The num field is never set here.
	 */
	public static Group getInstance(String str)
	{
		Group group = null;
		if(str == null || str.length() == 0)
		{
			return group;
		}
		try
		{
			String[] tempStr = str.split(",,");
			int tempInt = 0;
			boolean isDel = Boolean.parseBoolean(tempStr[tempInt++]);
			String groupName = tempStr[tempInt++];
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
			group = new Group(isDel, groupName, nameStr, phoneStr);
		}
		catch(Exception e)
		{
		}
		return group;
	}
}
