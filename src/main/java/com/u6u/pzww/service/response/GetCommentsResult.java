package com.u6u.pzww.service.response;

import com.u6u.pzww.bo.GetCommentData;

/**
 * 评论列表的返回
 */
public class GetCommentsResult extends BaseResult<GetCommentData> {
}
