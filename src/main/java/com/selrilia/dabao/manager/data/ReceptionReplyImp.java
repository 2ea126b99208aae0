package com.selrilia.dabao.manager.data;

import android.text.TextUtils;

import com.selrilia.dabao.manager.group.dao.ResultStore;
import com.veldevel.net.ReceptionReply;

import java.util.List;

public class ReceptionReplyImp extends BaseManager implements ResultStore {

	@Override
	public int updateResult(int id, int seq, String res, long updateTime)
	{
		if(TextUtils.isEmpty(res)) {
			return -1;
		}

		ReceptionReply reply = new ReceptionReply();
		reply.setType(id);
		reply.setText(res);
		reply.setSeq(seq);
		return netApi.editReceptionReplyInfo(reply,updateTime);
	}

	@Override
	public int updateResultText(int state, String text, long updateTime)
	{
		if(TextUtils.isEmpty(text)) {
			return -1;
		}

		ReceptionReply reply = new ReceptionReply();
		reply.setType(state);
		reply.setText(text);
		return netApi.addReceptionReplyInfo(reply, updateTime);
	}

	@Override
	public int getResult(long updateTime)
	{
		return netApi.getReceptionReplys(updateTime);
	}

	@Override
	public int updateResults(List<Integer> ids, long updateTime) {
		return (ids == null || ids.isEmpty()
			? -1
			: netApi.deleteReceptionReplyInfo(ids, updateTime));
	}
}
