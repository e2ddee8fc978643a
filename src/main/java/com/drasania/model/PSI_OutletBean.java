/*
 * Describes one store in the PSI module: ids, name, category and channel codes with their display
 * names, and whether it was visited today. Nothing here keeps a code and its display name in step,
 * so each pair is set by separate calls.
 */
package com.drasania.model;

/**
 * 进销存门店
 */
public class PSI_OutletBean {

	// 唯一Id
	private Integer id;
	// 门店Id
	private Integer outletid;
	// 门店名称
	private String name;
	// 门店类别
	private Long category;
	// 门店类别名称
	private String categoryname;
	// 门店渠道
	private String channel;
	// 门店渠道名称
	private String channelname;
	// 今天是否已拜访 Y/N
	private String visited;

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getOutletid() {
		return outletid;
	}

	public void setOutletid(Integer outletid) {
		this.outletid = outletid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getCategory() {
		return category;
	}

	public void setCategory(Long category) {
		this.category = category;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannelname() {
		return channelname;
	}

	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	public String getVisited() {
		return visited;
	}

	public void setVisited(String visited) {
		this.visited = visited;
	}

}
