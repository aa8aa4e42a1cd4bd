/*
 * Holds one bus-stop entry for a route: its place in the stop order, a title, the stop name, the
 * route code and a reminder count. The class has only plain getters and setters.
 */
package com.ralnozo.sjtvim.bybus.model;

public class BusRecord{
	
	// 站序
	private int position;
	
	private String title;
	
	// 站名
	private String name;
	
	// 线路编码
	private String number;
	
	// 提醒次数
	private int count;
	
	/**
	 * Both of these strings start as empty rather than null.
	 */
	private String remark = "";
	
	private String memo = "";

	public int getPosition()
	{
	  return this.position;
	}

	public void setPosition(int position)
	{
	  this.position = position;
	}

	public String getName()
	{
	  return this.name;
	}

	public void setName(String name)
	{
	  this.name = name;
	}

	public void setCount(int count)
	{
	  this.count = count;
	}

	public String getNumber()
	{
	  return this.number;
	}

	public void setNumber(String number)
	{
	  this.number = number;
	}

	public String getTitle()
	{
	  return this.title;
	}

	public void setTitle(String title)
	{
	  this.title = title;
	}
}
