/*
 * Turns reception reply edits, additions, listing and deletion into netApi requests; empty text or
 * an empty id list returns -1 without a request.
 */
package com.selrilia.dabao.manager.data;

import android.text.TextUtils;

import com.selrilia.dabao.manager.group.dao.ResultStore;
import com.veldevel.net.ReceptionReply;

import java.util.List;

public class ReceptionReplyImp extends BaseManager implements ResultStore {

	@Override
	public int editReceptionReply(int id, int seq, String res, long requestId)
	{
		if(TextUtils.isEmpty(res)) {
			return -1;
		}

		ReceptionReply reply = new ReceptionReply();
		// The id argument is stored as the reply's type and seq as its sequence.
		reply.setType(id);
		reply.setText(res);
		reply.setSeq(seq);
		return netApi.editReceptionReplyInfo(reply,requestId);
	}

	@Override
	public int addReceptionReply(int state, String text, long requestId)
	{
		if(TextUtils.isEmpty(text)) {
			return -1;
		}

		ReceptionReply reply = new ReceptionReply();
		// New replies carry state as their type and no sequence.
		reply.setType(state);
		reply.setText(text);
		return netApi.addReceptionReplyInfo(reply, requestId);
	}

	@Override
	public int requestReceptionReplies(long requestId)
	{
		return netApi.getReceptionReplys(requestId);
	}

	@Override
	public int deleteReceptionReplies(List<Integer> ids, long requestId) {
		// A null or empty list yields -1 and no request.
		return (ids == null || ids.isEmpty()
			? -1
			: netApi.deleteReceptionReplyInfo(ids, requestId));
	}
}
