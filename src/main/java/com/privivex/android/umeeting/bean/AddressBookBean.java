/*
 * Result holding the address book as a list of groups; the list stays null until setList is
 * called.
 */
package com.privivex.android.umeeting.bean;

import com.privivex.android.umeeting.model.AddressBookGroup;

import java.util.ArrayList;

public class AddressBookBean extends ResultBean {
	private ArrayList<AddressBookGroup> list = null;
	
	public ArrayList<AddressBookGroup> getList() {
		return list;
	}
	
	public void setList(ArrayList<AddressBookGroup> list) {
		this.list = list;
	}
	
}
