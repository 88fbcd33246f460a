/*
 * Response bean that adds a list of PaychannelV2 entries to BaseResp; the setter stores the given
 * list reference and the getter returns that same reference.
 */
package com.evsarel.merchants.bean;

import java.util.List;

public class PaychannelRespV2 extends BaseResp{
	
	private static final long serialVersionUID = -7135238170630940486L;
	
	private List<PaychannelV2> channelList;

	public List<PaychannelV2> getChannelList() {
		return channelList;
	}

	public void setChannelList(List<PaychannelV2> channelList) {
		this.channelList = channelList;
	}

}
